/*
 * Holds a short version and a map of string keys to string values, and moves them through a
 * protocol. b writes version always and entries only when non-null. a reads each field whose
 * header's b and a match 1 and 6 or 2 and 13, passes any other to o.a.b.n.l_2.a, and then calls
 * validate. equals compares version and entries, and hashCode feeds the same two into o.a.b.a, so
 * issetFlags takes part in neither.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A versioned map of string entries, serialized as the "Dictionary" struct.
 */
@SuppressWarnings("unchecked")
public class Dictionary implements o.a.b.d, Serializable {
    
    private static final o.a.b.n.d VERSION_FIELD = new o.a.b.n.d("version", (byte) 6, (short)1);
    private static final o.a.b.n.d ENTRIES_FIELD = new o.a.b.n.d("entries", (byte) 13, (short)2);
    

    /**
     * Index 0 tracks version, which as a short cannot be null; entries needs no flag because null
     * marks it absent.
     */
    private boolean[] issetFlags = new boolean[1];

    /* The dictionary version. */
    public short version;
    /* The string entries. */
    public Map<String, String> entries;

    public Dictionary() { }

    /**
     * Builds a separate HashMap that holds the same key and value references; String is immutable,
     * so later puts on either map do not show in the other. A null src.entries leaves entries
     * null, and a null src throws NullPointerException.
     */
    public Dictionary(Dictionary src) {
        this.issetFlags = new boolean[1];
        System.arraycopy(src.issetFlags, 0, this.issetFlags, 0, src.issetFlags.length);
        this.version = src.version;
        if (src.entries != null) {
            Map<String, String> entriesCopy = new HashMap<String, String>();
            for (final Map.Entry<String, String> srcEntry : src.entries.entrySet()) {
                final String srcKey = srcEntry.getKey();
                final String srcValue = srcEntry.getValue();
                String copyKey = srcKey;
                String copyValue = srcValue;
                entriesCopy.put(copyKey, copyValue);
            }
            this.entries = entriesCopy;
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it change this dictionary and what
     * b writes next.
     */
    public Map<String, String> getEntries() {
        return this.entries;
    }

    /**
     * Creates the map on first use, so after a put on a dictionary with null entries, b writes the
     * entries field; putting an existing key replaces its value.
     */
    public void putEntry(String key, String val) {
        if(this.entries == null) {
            this.entries = new HashMap<String, String>();
        }

        this.entries.put(key, val);
    }

    /**
     * Keeps the caller's map itself; null makes b omit the entries field.
     */
    public void setEntries(Map<String,String> d) {
        this.entries = d;
    }

    @Override
    public void a(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {
        
        iprot.t();
        while (true) {
            o.a.b.n.d field = iprot.f();
            if (field.a == 0) { break; }

            switch (field.b) {
                case 1:
                    if (field.a == 6) {
                        // Only this path sets issetFlags[0], so a stream without field 1 leaves
                        // both version and the flag as they were.
                        this.version = iprot.h();
                        this.issetFlags[0] = true;
                    } else {
                        o.a.b.n.l_2.a(iprot, field.a);
                    }
                    break;
                case 2:
                    if (field.a == 13) {
                        o.a.b.n.g_2 mapHeader = iprot.m();
                        // The map is sized at twice the announced count, and exactly that many key
                        // and value pairs are read in order; a repeated key keeps the later value.
                        // Example: a count of 3 gives an initial capacity of 6 and reads three
                        // pairs.
                        this.entries = new HashMap<String, String>(2*mapHeader.c);
                        for(int i = 0; i < mapHeader.c; ++i) {
                            final String key = iprot.s();
                            final String value = iprot.s();
                            this.entries.put(key, value);
                        }
                        iprot.n();
                    } else {
                        o.a.b.n.l_2.a(iprot, field.a);
                    }
                    break;
                default:
                    o.a.b.n.l_2.a(iprot, field.a);
                    break;
            }
            iprot.g();
        }
        iprot.u();

        this.validate();
    }

    @SuppressWarnings("all")
    public boolean matches(Dictionary other) {
    
        if (other == null) {
            return false;
        }

        if (this.version != other.version) {
            return false;
        }

        boolean this_present_entries = this.entries != null;
        boolean other_present_entries = other.entries != null;
        if (this_present_entries || other_present_entries) {
        
            if (!(this_present_entries && other_present_entries)) {
                return false;
            }

            if (!this.entries.equals(other.entries)) {
                return false;
            }
        }

        return true;
    }

    public void validate() { }

    @Override
    public void b(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        
        validate();

        oprot.a(new o.a.b.n.n_2("Dictionary"));
        oprot.a(VERSION_FIELD);
        // version is written even when issetFlags[0] is false, so a default 0 goes out like any
        // set value.
        oprot.a(this.version);
        oprot.v();
        if (this.entries != null) {
            oprot.a(ENTRIES_FIELD);
            // The key and value bytes are both 11, and the count is size(), which must equal the
            // pairs the loop writes, so the map must not change while b runs.
            oprot.a(new o.a.b.n.g_2((byte) 11, (byte) 11, this.entries.size()));
            for (final Map.Entry<String, String> entry : this.entries.entrySet()) {
                oprot.a(entry.getKey());
                oprot.a(entry.getValue());
            }
            oprot.y();
            oprot.v();
        }
        oprot.w();
        oprot.A();
    }

    @Override
    public boolean equals(Object _that) {
        if (_that == null)
            return false;
        if (_that instanceof Dictionary)
            return matches((Dictionary)_that);
        return false;
    }

    @Override
    public int hashCode() {
        o.a.b.a builder = new o.a.b.a();
        builder.a(true);
        {
            builder.a(this.version);
        }
        {
            boolean present_entries = this.entries != null;
            builder.a(present_entries);
            if (present_entries)
                builder.a(this.entries);
        }
        return builder.a();
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer("Dictionary");
        buff.append("(");
        boolean first = true;

        if (!first) { buff.append(", "); }
        buff.append("version");
        buff.append(":");
        buff.append(this.version);
        first = false;
        if (!first) { buff.append(", "); }
        buff.append("entries");
        buff.append(":");
        if (this.entries == null) {
            buff.append("null");
        } else {
            buff.append(this.entries);
        }
        first = false;
        buff.append(")");
        return buff.toString();
    }

}
