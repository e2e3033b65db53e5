/*
 * Consumes a reply struct without keeping anything. Each field up to the stop marker is skipped,
 * so a reply with no payload the caller needs is still drained from the stream.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class VoidResult implements Serializable
{
    

    public VoidResult() {}
    
    public void read(final TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            final TField schemeField = protocol.readFieldBegin();
            final byte fieldType = schemeField.type;
            if (fieldType == 0) {
                break;
            }
            final short fieldId = schemeField.id;
            // A skip by type reads past nested structs and containers as well, which leaves the
            // protocol at the next field header.
            TProtocolUtil.skip(protocol, fieldType);
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }
}
