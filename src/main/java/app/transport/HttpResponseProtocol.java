package app.transport;

import java.io.UnsupportedEncodingException;

/**
 * Reads the status line and headers of an HTTP response as a string. Does no encoding or decoding of data.
 *
 */
public class HttpResponseProtocol extends o.a.b.n.i_2 {

    public HttpResponseProtocol(o.a.b.p.e trans) {
        super(trans);
    }

    @Override
    public void l() {
    }

    @Override
    public void a(String s) throws o.a.b.h_2 {
        try {
            // The limit counts chars before UTF-8 encoding, so the bytes sent may be more than
            // 8192.
            if (s.length() > 8192) {
                throw new o.a.b.h_2("String write contains more than max chars. Size:" + s.length() + ". Max:8192");
            }

            byte[] ar = s.getBytes("UTF-8");
            a_4.c(ar, 0, ar.length);
        } catch (UnsupportedEncodingException ex) {
            throw new o.a.b.h_2("JVM does not support UTF-8");
        }
    }

    @Override
    public void A() {
        //does nothing
    }

    @Override
    public void v() {
        //does nothing
    }

    @Override
    public void n() {
        //does nothing
    }

    @Override
    public void x() {
        //does nothing
    }

    @Override
    public o.a.b.n.f k() {
        return null; //no list in headers
    }

    @Override
    public void g() {
        //does nothing
    }

    @Override
    public void u() {
        //does nothing
    }

    @Override
    public void w() {
        //does nothing
    }

    @Override
    public void p() {
        //does nothing
    }

    @Override
    public void z() {
        //does nothing
    }

    @Override
    public void y() {
        //does nothing
    }

    @Override
    public o.a.b.n.g_2 m() {
        return null; //no sets in headers
    }

    @Override
    public void r() {
        //does nothing
    }

    @Override
    public void a(int i) throws o.a.b.n.j_2 {
        throw new o.a.b.n.j_2(5,"Cannot write i32 to headers");
    }

    @Override
    public void a(long l) {
        // The i64 writer has no throws clause, so the checked exception is rethrown through
        // sneakyThrow.
        throw sneakyThrow(new o.a.b.n.j_2(5,"Cannot write i64 to headers"));
    }

    @Override
    public void a(short i) throws o.a.b.n.j_2 {
        throw new o.a.b.n.j_2(5,"Cannot write i16 to headers");
    }

    @Override
    public void a(double d) {
        // A double is written as its long bits, so it fails with the same i64 error.
        a(Double.doubleToLongBits(d));
    }

    @Override
    public void a(boolean b) throws o.a.b.n.j_2 {
        throw new o.a.b.n.j_2(5,"Cannot write boolean to headers");
    }

    private StringBuffer readStatusLine(){
        try{
            try{
                StringBuffer ret = new StringBuffer(32);

                byte [] b = new byte[1];
                // first char should be H
                a_4.b(b,0,1);
                // Only the first byte 'H' (0x48) is checked; the rest of "HTTP" is read without
                // checks.
                if(b[0] != 0x48)
                    throw new HeaderFormatException(b[0], 1, "Response header must start with HTTP");
                ret.append(new String(b, "UTF-8"));

                // read next 12 bytes (TTP/1.1 and status code)
                byte[] versionAndStatus = new byte[12];
                // The 12 bytes are taken as "TTP/1.1 " plus the 3-digit status code, so a
                // different version length puts the line out of step.
                a_4.b(versionAndStatus,0,12);
                ret.append(new String(versionAndStatus, "UTF-8"));

                // now read to CR LF
                int state = 0;
                int count = 0;
                // The pre-increment means at most 8191 bytes of reason phrase are read before the
                // too-long error.
                while(++count < 8192) {
                    a_4.b(b, 0, 1);
                    ret.append(new String(b, "UTF-8"));
                    switch(state){
                        // A CR in state 1 resets to 0, so "CR CR LF" does not end the status line.
                        case 0: if(b[0] == 0xD){state = 1;}
                            break;
                        // Returning on the first CR LF leaves the header block for readHeaders.
                        case 1: if(b[0] == 0xA){return ret;}else{state = 0;}
                            break;
                        default:
                            throw new o.a.b.h_2("Unknown state reading header.");
                    }
                }
                throw new o.a.b.n.j_2(1, "Response header text too long");
            }catch(UnsupportedEncodingException ex){throw new o.a.b.h_2("JVM does not support UTF-8");}
        }catch(Throwable t){throw sneakyThrow(t);}
    }

    private StringBuffer readHeaders(){
        //look for CRLF CRLF -- if we read more than max chars throw exception
        try
        {
            try
            {
                StringBuffer ret = new StringBuffer(200);
                byte[] b = new byte[1];

                final int READ_START = 0;
                final int R1 = 1;
                final int R2 = 2;
                final int R3 = 3;

                // Starting in R2 means an immediate CR LF is read as the blank line, so a response
                // with no headers ends at once.
                int state = R2; //the status line already ended with CR LF so start in state 2

                int nextByte = 0;
                // The scan stops at the first CR LF CR LF or after 8192 bytes; the returned text
                // includes the terminator.
                while(nextByte < 8192){
                    a_4.b(b,0,1);
                    ret.append(new String(b, "UTF-8"));
                    switch(state){
                        case READ_START:
                            if(b[0] == 13){state = R1;}
                            break;
                        case R1: if(b[0] == 10){state = R2;}else{state = READ_START; }
                            break;
                        case R2: if(b[0] == 13){state = R3;}else{ state = READ_START; }
                            break;
                        case R3: if(b[0] == 10){return ret;}else{ state = READ_START; }
                            break;
                        default:
                            throw new o.a.b.h_2("Unknown state reading header");
                    }
                    nextByte++;
                }
                // Reaching 8192 bytes without the blank line fails the whole read.
                throw new o.a.b.n.j_2(1,"Header data too long.");
            }catch(UnsupportedEncodingException ex){throw new o.a.b.h_2("JVM does not support UTF-8");}
        }catch(Throwable t){throw sneakyThrow(t);}
    }

    @Override
    public o.a.b.n.m_2 q(){
        return null; //messages not read from headers
    }

    @Override
    public o.a.b.n.n_2 t(){
        //can't do this from headers
        //return empty struct
        return new o.a.b.n.n_2();
    }

	@Override
	public o.a.b.n.h_2 o() {
		//can't read from headers
		return null;
	}

	@Override
	public void a(o.a.b.n.h_2 field) {
        //can't write from headers
	}

	@Override
	public void a(o.a.b.n.n_2 struct) {
        //can't write from headers
	}

	@Override
	public o.a.b.n.d f() {
        //can't read from headers
		return null;
	}

	@Override
	public void a(o.a.b.n.d map) {
        //can't write from headers
	}


	@Override
	public void a(o.a.b.n.f list) {
        //can't write from headers
	}

	@Override
	public void a(o.a.b.n.g_2 set) {
        //can't write from headers
	}

	@Override
	public byte d() throws o.a.b.n.j_2 {
		throw new o.a.b.n.j_2(5,"Cannot read byte from headers");
	}

	@Override
	public boolean c() throws o.a.b.n.j_2 {
		throw new o.a.b.n.j_2(5,"Cannot read boolean from headers");
	}

	@Override
	public short h() throws o.a.b.n.j_2 {
        throw new o.a.b.n.j_2(5,"Cannot read i16 from headers");
	}

	@Override
	public int i() throws o.a.b.n.j_2 {
        throw new o.a.b.n.j_2(5,"Cannot read i32 from headers");
    }

	@Override
	public long j() {
        throw sneakyThrow(new o.a.b.n.j_2(5,"Cannot read i64 from headers"));
    }

	@Override
	public double e() {
        // A double is read as the long bits from j(), so it fails with the i64 error.
        return Double.longBitsToDouble(j());
	}

	@Override
	public byte[] b() throws o.a.b.n.j_2 {
        throw new o.a.b.n.j_2(5,"Cannot read binary data from headers");
	}

	@Override
	public String s() {
		//Get response line, headers
		return new StringBuffer(200).append(readStatusLine()).append(readHeaders()).toString();
	}

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so any Throwable passes out of a method that
        // declares none.
        throw (T) thrown;
    }

}
