/*
 * Holds three optional strings, a user id and a first and last name, and moves them to and from an
 * o.a.b.n.i_2 stream as fields 1 to 3 under type byte 11. Null means absent throughout: write
 * skips null fields, read leaves unsent fields null, and equals, hashCode and toString use the
 * same rule. There is no constructor that takes values, so callers assign the public fields
 * directly.
 */
package discovery.rpc;

import java.io.Serializable;

public class UserInfo
        implements o.a.b.d, Serializable {
    private static final o.a.b.n.d USER_ID_FIELD_DESC = new o.a.b.n.d(
            "userId",
            (byte) 11,
            (short) 1);

    private static final o.a.b.n.d FIRST_NAME_FIELD_DESC = new o.a.b.n.d(
            "firstName",
            (byte) 11,
            (short) 2);

    private static final o.a.b.n.d LAST_NAME_FIELD_DESC = new o.a.b.n.d(
            "lastName",
            (byte) 11,
            (short) 3);

    /**
     * Any non-null value, whatever its content, counts as present for writing, equality and
     * hashing.
     */
    public String userId;
    public String firstName;
    public String lastName;

    public void validate() {
    }

    // Reads the struct from the protocol
    @Override
    public void a(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        // Loops until a type byte of 0. Ids 1 to 3 are taken only under type byte 11 and read with
        // oprot.s(), and a later copy of the same id overwrites the earlier one. Everything else
        // goes to l_2.a with no field changed.
        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                case 1:
                    if (d.a == (byte) 11) {
                        this.userId = oprot.s();
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                case 2:
                    if (d.a == (byte) 11) {
                        this.firstName = oprot.s();
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                case 3:
                    if (d.a == (byte) 11) {
                        this.lastName = oprot.s();
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                default:
                    o.a.b.n.l_2.a(oprot,
                            d.a);
                    break;
            }

            oprot.g();
        }

        oprot.u();
        // Runs after the loop, so validate sees every field that was read.
        validate();
    }

    /**
     * Compares each field with String.equals, so the check is case-sensitive; a field null on one
     * side only fails and two nulls pass. userId "u1" against "U1" returns false at the first
     * field, before the names are looked at.
     */
    public boolean matchesFields(
            UserInfo that) {
        if (that == null) {
            return false;
        }

        if (this.userId != null || that.userId != null) {
            boolean _this_isset = this.userId != null;
            boolean _that_isset = that.userId != null;
            if (_this_isset || _that_isset) {
                if (!_this_isset || !_that_isset) {
                    return false;
                }

                if (!this.userId.equals(that.userId)) {
                    return false;
                }
            }
        }

        if (this.firstName != null || that.firstName != null) {
            boolean _this_isset = this.firstName != null;
            boolean _that_isset = that.firstName != null;
            if (_this_isset || _that_isset) {
                if (!_this_isset || !_that_isset) {
                    return false;
                }

                if (!this.firstName.equals(that.firstName)) {
                    return false;
                }
            }
        }

        if (this.lastName != null || that.lastName != null) {
            boolean _this_isset = this.lastName != null;
            boolean _that_isset = that.lastName != null;
            if (_this_isset || _that_isset) {
                if (!_this_isset || !_that_isset) {
                    return false;
                }

                if (!this.lastName.equals(that.lastName)) {
                    return false;
                }
            }
        }

        return true;
    }

    // Writes the struct to the protocol
    @Override
    public void b(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        // If validate throws, nothing has yet been written to oprot.
        validate();

        oprot.a(new o.a.b.n.n_2(
                "UserInfo"));

        // Fields go out in id order and only when non-null, so an instance with every field null
        // writes an empty UserInfo struct.
        if (null != this.userId) {
            oprot.a(USER_ID_FIELD_DESC);
            oprot.a(this.userId);
            oprot.v();
        }

        if (null != this.firstName) {
            oprot.a(FIRST_NAME_FIELD_DESC);
            oprot.a(this.firstName);
            oprot.v();
        }

        if (null != this.lastName) {
            oprot.a(LAST_NAME_FIELD_DESC);
            oprot.a(this.lastName);
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }

        if (that instanceof UserInfo) {
            return this.matchesFields((UserInfo) that);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Presence flags come before values, in the order userId, firstName, lastName, matching
        // the order matchesFields checks, so instances that match feed the builder identical
        // sequences.
        o.a.b.a _hash_builder = new o.a.b.a();

        boolean _userId_isset = userId != null;
        _hash_builder.a(_userId_isset);
        if (_userId_isset) {
            _hash_builder.a(userId);
        }

        boolean _firstName_isset = firstName != null;
        _hash_builder.a(_firstName_isset);
        if (_firstName_isset) {
            _hash_builder.a(firstName);
        }

        boolean _lastName_isset = lastName != null;
        _hash_builder.a(_lastName_isset);
        if (_lastName_isset) {
            _hash_builder.a(lastName);
        }

        return _hash_builder.a();
    }

    @Override
    public String toString() {
        // userId is always printed, as null when absent, but the two name fields appear only when
        // non-null: userId "u1" with only lastName "L" gives UserInfo(userId:u1, lastName:L).
        StringBuffer _builder = new StringBuffer("UserInfo(");
        _builder.append("userId:");
        if (this.userId == null) {
            _builder.append("null");
        } else {
            _builder.append(userId);
        }
        if (null != this.firstName) {
            _builder.append(", ");
            _builder.append("firstName:");
            if (this.firstName == null) {
                _builder.append("null");
            } else {
                _builder.append(firstName);
            }
        }
        if (null != this.lastName) {
            _builder.append(", ");
            _builder.append("lastName:");
            if (this.lastName == null) {
                _builder.append("null");
            } else {
                _builder.append(lastName);
            }
        }
        _builder.append(")");
        return _builder.toString();
    }

}
