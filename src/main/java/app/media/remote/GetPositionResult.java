/*
 * Decodes the reply to a getPosition call, where field 0 holds the position as a 64-bit integer
 * and field 1 holds an ErrorInfo. read consumes fields until the stop marker. positionSet[0]
 * records whether a position really arrived, because the primitive long defaults to 0.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class GetPositionResult implements Serializable
{
    private static final TField SUCCESS_FIELD_DESC;
    private static final TField UE_FIELD_DESC;
    public long position;
    public ErrorInfo error;
    /**
     * This is the presence flag for position. For example, a reply with only an error leaves
     * position at 0 and positionSet[0] false, which is distinct from a real position of 0.
     */
    boolean[] positionSet;
    
    public GetPositionResult() {
        this.positionSet = new boolean[1];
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
                    // Type 10 is a Thrift i64. A mistyped field 0 is skipped, so position and its
                    // flag stay untouched.
                    if (fieldType == 10) {
                        this.position = protocol.readI64();
                        this.positionSet[0] = true;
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
