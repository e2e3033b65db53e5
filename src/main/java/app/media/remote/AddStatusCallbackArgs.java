/*
 * Serializes the argument struct for an addStatusCallback call. The device callback is carried as
 * nested struct field 1, named "cb", and is encoded by the callback's own write.
 */
package app.media.remote;

import discovery.rpc.DeviceCallback;
import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class AddStatusCallbackArgs implements Serializable
{
    private static final TField CALLBACK_FIELD_DESC;
    public DeviceCallback callback;
    
    public AddStatusCallbackArgs(final DeviceCallback callback) {
        this.callback = callback;
    }
    
    public void write(final TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct("addStatusCallback_args"));
        // A null callback leaves the field out, so the struct then holds only the stop marker and
        // the receiver sees no cb field.
        if (this.callback != null) {
            protocol.writeFieldBegin(AddStatusCallbackArgs.CALLBACK_FIELD_DESC);
            this.callback.write(protocol);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
    
    static {
        // Type 12 is the Thrift struct type, which matches the nested write of the callback.
        CALLBACK_FIELD_DESC = new TField("cb", (byte)12, (short)1);
    }
}
