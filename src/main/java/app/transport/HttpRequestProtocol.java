package app.transport;

import app.core.errors.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Reads the request line and headers of an HTTP request as a string. Does no encoding or decoding of data.
 *
 */
public class HttpRequestProtocol extends o.a.b.n.i_2 {

    public HttpRequestProtocol(o.a.b.p.e trans) {
        super(trans);
    }

    @Override
    public void l() {
    }

    @Override
    public void a(String s) throws o.a.b.h_2 {
        try {
            // Writes larger than 8192 chars are rejected before encoding, so the limit counts
            // chars, not UTF-8 bytes; a 5000-char string of 3-byte chars still passes and sends
            // 15000 bytes.
            if (s.length() > 8192) {
                throw new o.a.b.h_2("String write contains more than max chars. Size:" + s.length() + ". Max:8192");
            }

            // The string goes out as raw UTF-8 bytes with no length prefix, so the reader must
            // find the end from the text itself.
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

    private StringBuffer readRequestLine(){
        try{
            try{
                StringBuffer ret = new StringBuffer(28);

                byte [] b = new byte[1];
                // first char should be ascii G(71) or P(80) if not throw failure
                a_4.b(b, 0, 1);
                // Only the first byte is checked, 'P' (80) or 'G' (71); a line starting "PUT" or
                // "PATCH" also passes this test.
                if (b[0] != 80 && b[0] != 71 ) {
                    throw new HeaderFormatException(b[0], 1, "HTTP request must start with POST or GET");
                }

                // Each byte is decoded alone, which is correct only for ASCII; a multi-byte UTF-8
                // character turns into replacement chars.
                ret.append(new String(b, "UTF-8"));

                // read until we reach second space then read 8 more bytes
                int count = 0;
                int cSpace = 0;
                // The request line is method, space, URI, space, version, so the second space
                // marks the start of the version.
                while (cSpace != 2) {
                    a_4.b(b, 0, 1);
                    if (b[0] == 0x20)
                        cSpace++;
                    ret.append(new String(b, "UTF-8"));
                    count++;
                    // Counting starts after the first method byte, so at most 264 more bytes,
                    // method rest plus URI plus both spaces, are allowed before 414 is thrown.
                    if (count > (64 + 200)) {
                        throw new ServiceException(HttpURLConnection.HTTP_REQ_TOO_LONG, "URI too long when reading HTTP header");
                    }
                }
                //read next 8 bytes (HTTP/1.1)
                b = new byte[8];
                // The version is taken as exactly 8 bytes ("HTTP/1.1"); the CR LF after it is left
                // for readHeaders.
                a_4.b(b, 0, 8);
                return ret.append(new String(b, "UTF-8"));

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

                int state = READ_START;

                int nextByte = 0;
                // The scan stops at the first CR LF CR LF or after 8192 bytes; the bytes read are
                // returned with the terminator included.
                while(nextByte < 8192){
                    a_4.b(b,0,1);
                    ret.append(new String(b, "UTF-8"));
                    switch(state){
                        case READ_START:
                            // State counts how much of CR LF CR LF has been matched in a row; any
                            // other byte drops back to the start.
                            if(b[0] == 13){state = R1;}
                            break;
                        // A CR in state R1 resets to READ_START instead of staying in R1, so "CR
                        // CR LF" is not taken as a line end.
                        case R1: if(b[0] == 10){state = R2;}else{state = READ_START; }
                            break;
                        case R2: if(b[0] == 13){state = R3;}else{ state = READ_START; }
                            break;
                        // Because the request line's CR LF is read here too, an empty header block
                        // ends after one more CR LF.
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
		//Get request line, headers
		return new StringBuffer(200).append(readRequestLine()).append(readHeaders()).toString();
	}

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so any Throwable passes out of a method that
        // declares none.
        throw (T) thrown;
    }

}
