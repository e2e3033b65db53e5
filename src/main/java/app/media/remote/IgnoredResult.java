/*
 * Reads and discards a whole reply struct. Every field up to the stop marker is skipped, so a
 * reply whose contents the caller does not use is still consumed from the stream.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class IgnoredResult implements Serializable
{
    

    public IgnoredResult() {}
    
    public void read(final TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            final TField schemeField = protocol.readFieldBegin();
            final byte fieldType = schemeField.type;
            if (fieldType == 0) {
                break;
            }
            final short fieldId = schemeField.id;
            // Skipping by type also consumes nested structs and containers, which keeps the
            // protocol positioned after the field.
            TProtocolUtil.skip(protocol, fieldType);
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
    }
}
