// Stand-in for jlibtorrent's Priority: a file's download priority; IGNORE means not downloaded.
package com.frostwire.jlibtorrent;

public enum Priority {
    IGNORE(0), LOW(1), TWO(2), THREE(3), DEFAULT(4), FIVE(5), SIX(6), TOP_PRIORITY(7);

    private final int swigValue;

    Priority(int swigValue) {
        this.swigValue = swigValue;
    }

    public int swig() {
        return swigValue;
    }

    /** Values outside 0..7 are clamped. */
    public static Priority fromSwig(int swigValue) {
        // jlibtorrent's fromSwig throws IllegalArgumentException for an unknown value instead.
        return values()[Math.max(0, Math.min(7, swigValue))];
    }
}
