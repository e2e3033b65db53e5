/*
 * Decodes the reply to a getDuration call, where field 0 holds the duration as a 64-bit integer
 * and field 1 holds an ErrorInfo. read loops over fields until the stop marker. durationSet[0]
 * records whether a duration actually arrived, since a primitive long cannot be null.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class GetDurationResult implements Serializable
{
    private static final TField SUCCESS_FIELD_DESC;
    private static final TField UE_FIELD_DESC;
    public long duration;
    public ErrorInfo error;
    /**
     * This is the presence flag for duration. For example, a reply carrying only field 1 leaves
     * duration at 0 and durationSet[0] false, which tells it apart from a real zero duration.
     */
    boolean[] durationSet;
    
    public GetDurationResult() {
        this.durationSet = new boolean[1];
    }
    
    public void read(final TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            final TField schemeField = protocol.readFieldBegin();
            final byte fieldType = schemeField.type;
            if (fieldType == 0) {
                break;
            }
            switch (schemeField.id) {
                default: {
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 0: {
                    // Type 10 is a Thrift i64. A field 0 sent with any other type is skipped and
                    // the flag stays false.
                    if (fieldType == 10) {
                        this.duration = protocol.readI64();
                        this.durationSet[0] = true;
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 1: {
                    if (fieldType == 12) {
                        (this.error = new ErrorInfo()).read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }
    
    static {
        SUCCESS_FIELD_DESC = new TField("success", (byte)10, (short)0);
        UE_FIELD_DESC = new TField("ue", (byte)12, (short)1);
    }
}
