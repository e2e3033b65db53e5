/*
 * Defines a Thrift enum with two constants, ABSOLUTE with code 0 and RELATIVE with code 1, whose
 * code SeekArgs writes as its field 1.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TEnum;

public class SeekMode implements TEnum, Serializable {

    private final int value;

    private SeekMode(int value) {
        this.value = value;
    }

    public static final SeekMode ABSOLUTE = new SeekMode(0);
    public static final SeekMode RELATIVE = new SeekMode(1);


    @Override
    public int getValue() {
        return this.value;
    }

}
