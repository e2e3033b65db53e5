/*
 * Writes the argument struct for a getDuration call, which carries no parameters.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class GetDurationArgs implements Serializable
{
    
    

    public GetDurationArgs() {
    }
    
    public void write(final TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct("getDuration_args"));
        // Only the stop marker is written, which ends a struct with zero fields.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
