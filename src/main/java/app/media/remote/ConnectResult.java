/*
 * Decodes the reply to a connect call, where field 0 carries a TokenOptions on success and field 1
 * carries an ErrorInfo on failure. read walks the incoming fields until the stop marker. For each
 * known id it builds the matching nested object, and it skips anything else, so a reply with extra
 * or retyped fields still parses.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ConnectResult implements Serializable
{
    private static final TField SUCCESS_FIELD_DESC;
    private static final TField UE_FIELD_DESC;
    public TokenOptions success;
    public ErrorInfo error;
    
    
    public ConnectResult() {
    }
    
    public void read(final TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            final TField schemeField = protocol.readFieldBegin();
            final byte fieldType = schemeField.type;
            // Type 0 is the Thrift stop marker that ends the struct. If a reply holds neither
            // field, success and error both stay null.
            if (fieldType == 0) {
                break;
            }
            switch (schemeField.id) {
                default: {
                    // An unknown id is skipped whole, so the stream stays aligned on the next
                    // field.
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 0: {
                    // Field 0 is used only when it arrives as a struct (type 12). Any other type
                    // is skipped and success stays null.
                    if (fieldType == 12) {
                        (this.success = new TokenOptions()).read(protocol);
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
