/*
 * Decodes the reply to a pause call, whose only field is an ErrorInfo with id 1. read loops until
 * the stop marker. A reply carrying just the stop marker leaves error null.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class PauseResult implements Serializable
{
    private static final TField UE_FIELD_DESC;
    public ErrorInfo error;
    
    
    public PauseResult() {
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
                case 1: {
                    // Only a struct-typed field 1 fills error. Any other id or type is skipped so
                    // that later fields still line up.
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
        UE_FIELD_DESC = new TField("ue", (byte)12, (short)1);
    }
}
