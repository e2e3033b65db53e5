/*
 * Writes the argument struct for a play call, which carries no parameters.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class PlayArgs implements Serializable
{
    
    

    public PlayArgs() {
    }
    
    public void write(final TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct("play_args"));
        // Only the stop marker is written, so the struct has zero fields.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
