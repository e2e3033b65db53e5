/*
 * Decodes the reply to a getStatus call, where field 0 holds a SimplePlayerStatus and field 1
 * holds an ErrorInfo. read walks the fields until the stop marker and hands each struct field to
 * that type's own read. It skips unknown or mistyped fields so the stream stays aligned.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class GetStatusResult implements Serializable
{
    private static final TField SUCCESS_FIELD_DESC;
    private static final TField UE_FIELD_DESC;
    public SimplePlayerStatus status;
    public ErrorInfo error;
    
    
    public GetStatusResult() {
    }
    
    public void read(final TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            final TField schemeField = protocol.readFieldBegin();
            final byte fieldType = schemeField.type;
            // When neither field arrives before the stop marker, status and error both remain
            // null.
            if (fieldType == 0) {
                break;
            }
            switch (schemeField.id) {
                default: {
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 0: {
                    // SimplePlayerStatus.read maps the enum codes and records which of mute and
                    // volume were present.
                    if (fieldType == 12) {
                        (this.status = new SimplePlayerStatus()).read(protocol);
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
        SUCCESS_FIELD_DESC = new TField("success", (byte)12, (short)0);
        UE_FIELD_DESC = new TField("ue", (byte)12, (short)1);
    }
}
