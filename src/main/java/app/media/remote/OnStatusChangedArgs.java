/*
 * Decodes the arguments of an incoming onStatusChanged call: field 1 is the device UUID string,
 * field 2 is a SimplePlayerStatus, and field 3 is the position as a 64-bit integer.
 * StatusListenerProcessor creates one, calls read on the request protocol and passes the three
 * values to its handler. A field that is absent or arrives with the wrong type leaves its member
 * at the default.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class OnStatusChangedArgs implements Serializable
{
    private static final TField DEVICE_UUID_FIELD_DESC;
    private static final TField STATUS_FIELD_DESC;
    private static final TField POSITION_FIELD_DESC;
    public String deviceUuid;
    public SimplePlayerStatus status;
    public long position;
    /**
     * This is the presence flag for position. A message without field 3 leaves position at 0 and
     * positionSet[0] false, but the processor passes that 0 on regardless.
     */
    private boolean[] positionSet;
    
    public OnStatusChangedArgs() {
        this.positionSet = new boolean[1];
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
                    // Type 11 is a Thrift string. If field 1 arrives as, say, an i32, it is
                    // skipped and deviceUuid stays null.
                    if (fieldType == 11) {
                        this.deviceUuid = protocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 2: {
                    if (fieldType == 12) {
                        (this.status = new SimplePlayerStatus()).read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 3: {
                    if (fieldType == 10) {
                        this.position = protocol.readI64();
                        this.positionSet[0] = true;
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
        DEVICE_UUID_FIELD_DESC = new TField("deviceUuid", (byte)11, (short)1);
        STATUS_FIELD_DESC = new TField("status", (byte)12, (short)2);
        POSITION_FIELD_DESC = new TField("position", (byte)10, (short)3);
    }
}
