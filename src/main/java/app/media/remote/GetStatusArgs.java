/*
 * Writes the argument struct for a getStatus call, which carries no parameters.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class GetStatusArgs implements Serializable
{
    
    

    public GetStatusArgs() {
    }
    
    public void write(final TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct("getStatus_args"));
        // Only the stop marker is emitted, which closes a struct with zero fields.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
