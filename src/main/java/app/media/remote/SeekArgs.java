/*
 * Serializes the argument struct for a seek call. Field 1 is the seek mode as an i32 code and
 * field 2 is the target position in milliseconds as an i64.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class SeekArgs implements Serializable
{
    private static final TField SEEK_MODE_FIELD_DESC;
    private static final TField POSITION_FIELD_DESC;
    public SeekMode seekMode;
    public long positionMilliseconds;
    /**
     * The constructor sets isSet[0] once the position is assigned. write sends the position
     * without consulting it.
     */
    private boolean[] isSet;
    
    public SeekArgs(final SeekMode seekMode, final long positionMilliseconds) {
        this.isSet = new boolean[1];
        this.seekMode = seekMode;
        this.positionMilliseconds = positionMilliseconds;
        this.isSet[0] = true;
    }
    
    public void write(final TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct("seek_args"));
        // A null mode drops field 1 entirely, while the position is always written, so a zero
        // position is still sent.
        if (this.seekMode != null) {
            protocol.writeFieldBegin(SeekArgs.SEEK_MODE_FIELD_DESC);
            // The enum travels as its integer code, for example ABSOLUTE as 0 and RELATIVE as 1.
            protocol.writeI32(this.seekMode.getValue());
            protocol.writeFieldEnd();
        }
        protocol.writeFieldBegin(SeekArgs.POSITION_FIELD_DESC);
        protocol.writeI64(this.positionMilliseconds);
        protocol.writeFieldEnd();
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
    
    static {
        SEEK_MODE_FIELD_DESC = new TField("seekMode", (byte)8, (short)1);
        POSITION_FIELD_DESC = new TField("positionMilliseconds", (byte)10, (short)2);
    }
}
