/*
 * Serializable record of a device's authentication state: a secret string, an int highestLevel and
 * a createdLocally flag. Method a reads fields from an i_2 protocol until it meets a header whose
 * a is 0. Method b writes them back as three numbered fields under the struct name
 * DeviceAuthenticationRecord. Equality and hashing compare the three values directly and ignore
 * the isset flags.
 */
package platform.auth;

import java.io.Serializable;

import o.a.b.d;
import o.a.b.h_2;
import o.a.b.n.i_2;
import o.a.b.n.l_2;
import o.a.b.n.n_2;

public class DeviceAuthRecord implements d, Serializable {
    /**
     * Each constant pairs a name with a type code and a field id; method a checks incoming headers
     * against these same pairs.
     */
    private static final o.a.b.n.d SECRET_FIELD = new o.a.b.n.d("secret", (byte) 11, (short) 1);
    private static final o.a.b.n.d HIGHEST_LEVEL_FIELD = new o.a.b.n.d("highestLevel", (byte) 8, (short) 2);
    private static final o.a.b.n.d CREATED_LOCALLY_FIELD = new o.a.b.n.d("createdLocally", (byte) 2, (short) 3);
    /**
     * Index 0 tracks highestLevel and index 1 tracks createdLocally; secret has no flag, and a
     * non-null value marks it as present.
     */
    private boolean[] __isset_vector;
    public boolean createdLocally;
    public int highestLevel;
    public String secret;

    /**
     * All fields start at their Java defaults of null, 0 and false, with both flags unset.
     */
    public DeviceAuthRecord() {
        this.__isset_vector = new boolean[2];
    }

    public DeviceAuthRecord(String secret, int highestLevel, boolean createdLocally) {
        this();
        this.secret = secret;
        this.highestLevel = highestLevel;
        boolean[] __isset_vector = this.__isset_vector;
        __isset_vector[0] = true;
        this.createdLocally = createdLocally;
        __isset_vector[1] = true;
    }

    /**
     * Empty, so neither reading nor writing rejects a record with missing fields.
     */
    public void validate() {
    }

    @Override
    public void a(i_2 iprot) throws h_2 {
        iprot.t();
        while (true) {
            o.a.b.n.d field = iprot.f();
            byte b = field.a;
            // An a of 0 ends the loop; any other value is a field that is dispatched on its id b.
            if (b != 0) {
                short s = field.b;
                if (s != 1) {
                    if (s != 2) {
                        if (s != 3) {
                            // An id other than 1, 2 or 3, or a known id with a different type
                            // code, goes to l_2.a and leaves this record's fields untouched.
                            l_2.a(iprot, b);
                        } else if (b == 2) {
                            this.createdLocally = iprot.c();
                            this.__isset_vector[1] = true;
                        } else {
                            l_2.a(iprot, b);
                        }
                    } else if (b == 8) {
                        this.highestLevel = iprot.i();
                        this.__isset_vector[0] = true;
                    } else {
                        l_2.a(iprot, b);
                    }
                } else if (b == 11) {
                    this.secret = iprot.s();
                } else {
                    l_2.a(iprot, b);
                }
                // Called after every field, matched or not, before the next header is read.
                iprot.g();
            } else {
                iprot.u();
                // Fields missing from the input keep their earlier values, e.g. a fresh record
                // that reads only id 2 still has a null secret and createdLocally false.
                validate();
                return;
            }
        }
    }

    public boolean isEqualTo(DeviceAuthRecord anotherStruct) {
        if (anotherStruct == null) {
            return false;
        }
        boolean this_present_secret = this.secret != null;
        boolean that_present_secret = anotherStruct.secret != null;
        // Secrets match when both are null, or both are non-null and equal; null against an empty
        // string is unequal.
        if ((this_present_secret || that_present_secret) && (!this_present_secret || !that_present_secret || !this.secret.equals(anotherStruct.secret))) {
            return false;
        }
        int thisHighestLevel = this.highestLevel;
        int thatHighestLevel = anotherStruct.highestLevel;
        if (thisHighestLevel != thatHighestLevel) {
            return false;
        }
        if (this.createdLocally != anotherStruct.createdLocally) {
            return false;
        }
        return true;
    }

    @Override
    public void b(i_2 oprot) throws h_2 {
        validate();
        oprot.a(new n_2("DeviceAuthenticationRecord"));
        // secret is written only when non-null, while highestLevel and createdLocally are always
        // written, even if never set.
        if (this.secret != null) {
            oprot.a(SECRET_FIELD);
            oprot.a(this.secret);
            oprot.v();
        }
        oprot.a(HIGHEST_LEVEL_FIELD);
        oprot.a(this.highestLevel);
        oprot.v();
        oprot.a(CREATED_LOCALLY_FIELD);
        oprot.a(this.createdLocally);
        oprot.v();
        oprot.w();
        oprot.A();
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DeviceAuthRecord) {
            return isEqualTo((DeviceAuthRecord) that);
        }
        return false;
    }

    public int hashCode() {
        o.a.b.a hcb = new o.a.b.a();
        boolean present_secret = this.secret != null;
        // The presence flag before secret makes null hash differently from any string, in line
        // with how isEqualTo treats null.
        hcb.a(present_secret);
        if (present_secret) {
            hcb.a(this.secret);
        }
        // The other two values always come with a true flag, matching the way they are always
        // compared and written.
        hcb.a(true);
        hcb.a(this.highestLevel);
        hcb.a(true);
        hcb.a(this.createdLocally);
        return hcb.a();
    }

    public String toString() {
        // Produces text such as DeviceAuthenticationRecord(secret:null, highestLevel:3,
        // createdLocally:true).
        StringBuffer sb = new StringBuffer("DeviceAuthenticationRecord(");
        sb.append("secret:");
        String str = this.secret;
        if (str == null) {
            sb.append("null");
        } else {
            sb.append(str);
        }
        sb.append(", ");
        sb.append("highestLevel:");
        sb.append(this.highestLevel);
        sb.append(", ");
        sb.append("createdLocally:");
        sb.append(this.createdLocally);
        sb.append(")");
        return sb.toString();
    }
}
