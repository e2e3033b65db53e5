/*
 * Holds a string-to-string levels map, a long nonce and an optional manual-approval flag, and
 * moves them to and from an o.a.b.n.i_2 stream as fields 1 to 3. Reading loops over incoming field
 * descriptors and fills the fields whose id and type byte match the descriptor constants; writing
 * emits the same descriptors in id order. Presence is tracked by null for levels and by issetFlags
 * for the primitives, and equals, hashCode and toString follow those same presence rules.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AuthParameters
        implements o.a.b.d, Serializable {
    /**
     * Each descriptor pairs a field name with a type byte and the short id that read matches in
     * its switch; read accepts levels only under type byte 13, where it reads a map header.
     */
    private static final o.a.b.n.d LEVELS_FIELD_DESC = new o.a.b.n.d(
            "levels",
            (byte) 13,
            (short) 1);

    private static final o.a.b.n.d NONCE_FIELD_DESC = new o.a.b.n.d(
            "nonce",
            (byte) 10,
            (short) 2);

    private static final o.a.b.n.d USE_MANUAL_APPROVAL_FIELD_DESC = new o.a.b.n.d(
            "useManualApproval",
            (byte) 2,
            (short) 3);

    public Map<String, String> levels;
    public long nonce;
    public boolean useManualApproval;
    /**
     * Slot 0 marks nonce and slot 1 useManualApproval, but only slot 1 is consulted by write,
     * matchesFields, hashCode and toString, so nonce is always treated as present.
     */
    private boolean[] issetFlags = new boolean[2];

    public AuthParameters() {
    }

    /**
     * Marks nonce as set but leaves useManualApproval unset, so that flag is neither written nor
     * compared until setUseManualApproval runs.
     */
    public AuthParameters(
            Map<String, String> levels,
            long nonce) {
        this();
        this.levels = levels;
        this.nonce = nonce;
        this.issetFlags[0] = true;
    }

    // Reads the struct from the protocol
    @Override
    public void a(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        // Stops at a descriptor with type byte 0; every other descriptor is matched on its id d.b
        // and then its type byte d.a, and oprot.g() follows each field whichever branch ran.
        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                case 1:
                    if (d.a == (byte) 13) {
                        o.a.b.n.g_2 mapHeader = oprot.m();
                        // Twice the entry count keeps a HashMap under its default 0.75 load
                        // factor, and a negative count makes the constructor throw
                        // IllegalArgumentException. A repeated key keeps the later value, and a
                        // repeated field 1 replaces the whole map.
                        this.levels = new HashMap<>(2 * mapHeader.c);
                        for (int i = 0; i < mapHeader.c; ++i) {
                            String key;
                            String value;
                            key = oprot.s();
                            value = oprot.s();
                            this.levels.put(key, value);
                        }
                        oprot.n();
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                case 2:
                    if (d.a == (byte) 10) {
                        this.nonce = oprot.j();
                        this.issetFlags[0] = true;
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                case 3:
                    if (d.a == (byte) 2) {
                        this.useManualApproval = oprot.c();
                        this.issetFlags[1] = true;
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                // Unknown ids go to l_2.a with their type byte and change no field of this object.
                default:
                    o.a.b.n.l_2.a(oprot,
                            d.a);
                    break;
            }

            oprot.g();
        }

        oprot.u();
        validate();
    }

    public void setUseManualApproval(boolean aUseManualApproval) {
        this.useManualApproval = aUseManualApproval;
        this.issetFlags[1] = true;
    }

    public boolean isUseManualApprovalSet() {
        return this.issetFlags[1];
    }

    /**
     * Two null maps pass, and non-null maps compare with Map.equals regardless of order.
     * useManualApproval compares presence first: a default instance against one after
     * setUseManualApproval(false) returns false although both values are false.
     */
    public boolean matchesFields(
            AuthParameters that) {
        if (that == null) {
            return false;
        }

        if (this.levels != null || that.levels != null) {
            boolean _this_isset = this.levels != null;
            boolean _that_isset = that.levels != null;
            if (_this_isset || _that_isset) {
                if (!_this_isset || !_that_isset) {
                    return false;
                }

                if (!this.levels.equals(that.levels)) {
                    return false;
                }
            }
        }

        if (this.nonce != that.nonce) {
            return false;
        }

        boolean _this_useManualApproval_isset = this.issetFlags[1];
        boolean _that_useManualApproval_isset = that.issetFlags[1];
        if (_this_useManualApproval_isset || _that_useManualApproval_isset) {
            if (!_this_useManualApproval_isset || !_that_useManualApproval_isset) {
                return false;
            }

            if (this.useManualApproval != that.useManualApproval) {
                return false;
            }
        }

        return true;
    }

    // Writes the struct to the protocol
    @Override
    public void b(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        this.validate();

        oprot.a(new o.a.b.n.n_2(
                "AuthParameters"));

        // A null map sends no field 1, so the reader keeps levels null; entries go out key then
        // value, the order read takes them back with two oprot.s() calls.
        if (null != this.levels) {
            oprot.a(LEVELS_FIELD_DESC);
            oprot.a(new o.a.b.n.g_2(
                    (byte) 11,
                    (byte) 11, this.levels.size()));

            for (Map.Entry<String, String> entry : this.levels.entrySet()) {
                oprot.a(entry.getKey());
                oprot.a(entry.getValue());
            }

            oprot.y();
            oprot.v();
        }

        // Written unconditionally, so a nonce never assigned still goes out as 0.
        oprot.a(NONCE_FIELD_DESC);
        oprot.a(this.nonce);
        oprot.v();

        if (this.issetFlags[1]) {
            oprot.a(USE_MANUAL_APPROVAL_FIELD_DESC);
            oprot.a(this.useManualApproval);
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }

    public boolean getUseManualApproval() {
        return this.useManualApproval;
    }

    public void validate() {
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }

        if (that instanceof AuthParameters) {
            return this.matchesFields((AuthParameters) that);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Each presence flag is fed before its value, mirroring matchesFields: nonce always adds a
        // true flag, and useManualApproval adds its value only when slot 1 is set.
        o.a.b.a _hash_builder = new o.a.b.a();

        boolean _levels_isset = levels != null;
        _hash_builder.a(_levels_isset);
        if (_levels_isset) {
            _hash_builder.a(levels);
        }

        boolean __nonce_isset = true;
        _hash_builder.a(__nonce_isset);
        _hash_builder.a(nonce);

        boolean __useManualApproval_isset = this.issetFlags[1];
        _hash_builder.a(__useManualApproval_isset);
        if (__useManualApproval_isset) {
            _hash_builder.a(useManualApproval);
        }

        return _hash_builder.a();
    }

    @Override
    public String toString() {
        // For new AuthParameters(null, 5) this gives "AuthParameters(levels:null, nonce:5)";
        // useManualApproval appears only once its flag is set.
        StringBuffer _builder = new StringBuffer("AuthParameters(");
        _builder.append("levels:");
        if (this.levels == null) {
            _builder.append("null");
        } else {
            _builder.append(levels);
        }
        _builder.append(", ");
        _builder.append("nonce:");
        _builder.append(this.nonce);
        if (this.issetFlags[1]) {
            _builder.append(", ");
            _builder.append("useManualApproval:");
            _builder.append(this.useManualApproval);
        }
        _builder.append(")");
        return _builder.toString();
    }

}
