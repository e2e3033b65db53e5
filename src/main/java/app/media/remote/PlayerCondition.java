/*
 * Defines a Thrift enum with six condition codes, 0 to 5. The constructor is private, so these
 * constants are the only instances and decoded values can be compared by reference.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TEnum;

public class PlayerCondition implements TEnum, Serializable {

    private final int value;

    private PlayerCondition(int value) {
        this.value = value;
    }

    public static final PlayerCondition NORMAL = new PlayerCondition(0);
    public static final PlayerCondition LOW = new PlayerCondition(1);
    public static final PlayerCondition MEDIUM = new PlayerCondition(2);
    public static final PlayerCondition HIGH = new PlayerCondition(3);
    public static final PlayerCondition CRITICAL = new PlayerCondition(4);
    public static final PlayerCondition UNKNOWN = new PlayerCondition(5);

    /**
     * Maps a wire code to its shared constant. Any code outside 0 to 5, for example 9, yields null
     * rather than an exception.
     */
    public static PlayerCondition fromValue(int value) {
        switch(value) {
            case 0:
                return NORMAL;
            case 1:
                return LOW;
            case 2:
                return MEDIUM;
            case 3:
                return HIGH;
            case 4:
                return CRITICAL;
            case 5:
                return UNKNOWN;
            default:
                return null;
        }
    }


    /**
     * Returns the integer code that is written on the wire.
     */
    @Override
    public int getValue() {
        return this.value;
    }

}
