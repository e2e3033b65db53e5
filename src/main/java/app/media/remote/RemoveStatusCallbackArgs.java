/*
 * Serializes the argument struct for a removeStatusCallback call. The callback is nested struct
 * field 1, named "cb", which is the same layout used when adding a callback.
 */
package app.media.remote;

import discovery.rpc.DeviceCallback;
import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class RemoveStatusCallbackArgs implements Serializable {

    public DeviceCallback callback;

    public RemoveStatusCallbackArgs(DeviceCallback callback) {
        this.callback = callback;
    }

    public void write(TProtocol outputProtocol) throws TException {
        TStruct struct = new TStruct("removeStatusCallback_args");
        outputProtocol.writeStructBegin(struct);
        // With a null callback the field is omitted, and only the stop marker follows the struct
        // header.
        if (this.callback != null) {
            outputProtocol.writeFieldBegin(CALLBACK_FIELD_DESC);
            this.callback.write(outputProtocol);
            outputProtocol.writeFieldEnd();
        }

        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
    }

    private static final TField CALLBACK_FIELD_DESC = new TField("cb", (byte)12, (short)1);
}
