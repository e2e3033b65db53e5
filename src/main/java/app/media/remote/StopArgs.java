/*
 * Writes the argument struct for a stop call, which carries no parameters.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class StopArgs implements Serializable
{
    
    

    public StopArgs() {
    }
    
    public void write(final TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct("stop_args"));
        // Only the stop marker is written, so the struct has zero fields.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
