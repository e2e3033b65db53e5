/*
 * Fixed level values 0, 1 and 2, each a shared constant because the constructor is private;
 * getValue returns the number.
 */
package app.media.remote;

import java.io.Serializable;
import o.a.b.g_2;

public class Level implements g_2, Serializable {
    public static final Level ZERO = new Level(0);
    public static final Level ONE = new Level(1);
    public static final Level TWO = new Level(2);

    private final int value;

    private Level(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Maps 0, 1 and 2 to the shared constants; any other value, such as 3 or -1, gives null, so
     * callers must check the result.
     */
    public static Level fromValue(int value) {
        switch (value) {
            case 0:
                return ZERO;
            case 1:
                return ONE;
            case 2:
                return TWO;
            default:
                return null;
        }
    }
}
