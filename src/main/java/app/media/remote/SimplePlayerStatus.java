/*
 * Holds a player status struct with four optional fields: state and condition as enum codes, plus
 * mute and volume. It converts this struct to and from the Thrift wire format. read decodes fields
 * until the stop marker, and write emits only the fields that are present. equalsTo and toString
 * treat an absent field differently from one holding a default value. Presence is tracked by null
 * for the two enums and by setFlags for the two primitives, so read, write, equalsTo and the
 * presence getters all share that array.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class SimplePlayerStatus implements TBase, Serializable
{
    private static final TField STATE_FIELD_DESC;
    private static final TField CONDITION_FIELD_DESC;
    private static final TField MUTE_FIELD_DESC;
    private static final TField VOLUME_FIELD_DESC;
    public PlayerState state;
    public PlayerCondition condition;
    public boolean mute;
    public double volume;
    /**
     * Index 0 marks mute as present and index 1 marks volume. Without these flags, a received
     * false or 0.0 could not be told apart from a field that never arrived.
     */
    private boolean[] setFlags;
    
    public SimplePlayerStatus() {
        this.setFlags = new boolean[2];
    }
    
    public PlayerCondition getCondition() {
        return this.condition;
    }
    
    /**
     * read fills the fields from the protocol. Missing fields keep their previous values and
     * flags, so reading into a reused instance can mix old and new data.
     */
    @Override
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
                    if (fieldType == 8) {
                        // fromValue returns null for an unknown code, so an unrecognised state
                        // such as 9 leaves state null and a later write omits field 1.
                        this.state = PlayerState.fromValue(protocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 2: {
                    if (fieldType == 8) {
                        this.condition = PlayerCondition.fromValue(protocol.readI32());
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 3: {
                    if (fieldType == 2) {
                        // Type 2 is a Thrift bool. The flag is set only after the value is read,
                        // so a mistyped field 3 leaves mute absent.
                        this.mute = protocol.readBool();
                        this.setFlags[0] = true;
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
                case 4: {
                    if (fieldType == 4) {
                        // Type 4 is a Thrift double, and the volume is stored exactly as sent,
                        // with no range check.
                        this.volume = protocol.readDouble();
                        this.setFlags[1] = true;
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                }
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
        this.validate();
    }
    
    /**
     * Compares field by field using presence rules. If both sides are absent they count as equal,
     * if one is present and one absent they are unequal, and if both are present the values are
     * compared. For example, two statuses that match except that only one has volume set to 0.0
     * are unequal.
     */
    public boolean equalsTo(final SimplePlayerStatus simplePlayerStatus) {
        if (simplePlayerStatus == null) {
            return false;
        }
        final boolean thisHasState = this.state != null;
        final boolean thatHasState = simplePlayerStatus.state != null;
        // The enum constants are singletons, so equals holds exactly when both sides decoded the
        // same code.
        if ((thisHasState || thatHasState) && (!thisHasState || !thatHasState || !this.state.equals(simplePlayerStatus.state))) {
            return false;
        }
        final boolean thisHasCondition = this.condition != null;
        final boolean thatHasCondition = simplePlayerStatus.condition != null;
        if ((thisHasCondition || thatHasCondition) && (!thisHasCondition || !thatHasCondition || !this.condition.equals(simplePlayerStatus.condition))) {
            return false;
        }
        final boolean thisHasMute = this.setFlags[0];
        final boolean thatHasMute = simplePlayerStatus.setFlags[0];
        if ((thisHasMute || thatHasMute) && (!thisHasMute || !thatHasMute || this.mute != simplePlayerStatus.mute)) {
            return false;
        }
        final boolean thisHasVolume = this.setFlags[1];
        final boolean thatHasVolume = simplePlayerStatus.setFlags[1];
        // Volumes are compared with ==, so two NaN volumes are unequal and 0.0 equals -0.0.
        return (!thisHasVolume && !thatHasVolume) || (thisHasVolume && thatHasVolume && this.volume == simplePlayerStatus.volume);
    }
    
    public PlayerState getState() {
        return this.state;
    }
    
    /**
     * write emits the struct, leaving out a null enum or a primitive whose flag is clear. After
     * read, the fields that arrived with known codes are written back.
     */
    @Override
    public void write(final TProtocol protocol) throws TException {
        this.validate();
        protocol.writeStructBegin(new TStruct("SimplePlayerStatus"));
        if (this.state != null) {
            protocol.writeFieldBegin(SimplePlayerStatus.STATE_FIELD_DESC);
            protocol.writeI32(this.state.getValue());
            protocol.writeFieldEnd();
        }
        if (this.condition != null) {
            protocol.writeFieldBegin(SimplePlayerStatus.CONDITION_FIELD_DESC);
            protocol.writeI32(this.condition.getValue());
            protocol.writeFieldEnd();
        }
        if (this.setFlags[0]) {
            protocol.writeFieldBegin(SimplePlayerStatus.MUTE_FIELD_DESC);
            protocol.writeBool(this.mute);
            protocol.writeFieldEnd();
        }
        if (this.setFlags[1]) {
            protocol.writeFieldBegin(SimplePlayerStatus.VOLUME_FIELD_DESC);
            protocol.writeDouble(this.volume);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
    
    /**
     * Returns 0.0 when no volume arrived. Use isVolumeSet to tell that case apart from a real
     * zero.
     */
    public double getVolume() {
        return this.volume;
    }
    
    /**
     * Returns false when mute is absent, and isMuteSet reports whether it is present.
     */
    public boolean isMute() {
        return this.mute;
    }
    
    public boolean isMuteSet() {
        return this.setFlags[0];
    }
    
    @Override
    public boolean equals(final Object o) {
        // Delegates to equalsTo once the argument is known to be a SimplePlayerStatus.
        return o != null && o instanceof SimplePlayerStatus && this.equalsTo((SimplePlayerStatus)o);
    }
    
    public boolean isVolumeSet() {
        return this.setFlags[1];
    }
    
    @Override
    public int hashCode() {
        // A constant value keeps equal statuses hashing alike, as equals requires, and every
        // instance gets the same hash.
        return 0;
    }
    
    @Override
    public String toString() {
        // Always prints state and condition, showing null when absent, but adds mute and volume
        // only when their flags are set. For example, a fresh instance prints
        // "SimplePlayerStatus(state:null, condition:null)".
        final StringBuffer sb = new StringBuffer("SimplePlayerStatus(");
        sb.append("state:");
        if (this.state == null) {
            sb.append("null");
        }
        else {
            sb.append(this.state);
        }
        sb.append(", ");
        sb.append("condition:");
        if (this.condition == null) {
            sb.append("null");
        }
        else {
            sb.append(this.condition);
        }
        if (this.setFlags[0]) {
            sb.append(", ");
            sb.append("mute:");
            sb.append(this.mute);
        }
        if (this.setFlags[1]) {
            sb.append(", ");
            sb.append("volume:");
            sb.append(this.volume);
        }
        sb.append(")");
        return sb.toString();
    }
    
    public void validate() {
    }
    
    static {
        // The field ids are 1 to 4, with Thrift types i32, i32, bool and double. read checks
        // incoming types against these same codes.
        STATE_FIELD_DESC = new TField("state", (byte)8, (short)1);
        CONDITION_FIELD_DESC = new TField("condition", (byte)8, (short)2);
        MUTE_FIELD_DESC = new TField("mute", (byte)2, (short)3);
        VOLUME_FIELD_DESC = new TField("volume", (byte)4, (short)4);
    }
}
