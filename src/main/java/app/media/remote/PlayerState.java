/*
 * Defines a Thrift enum for the playback state with eight codes, 0 to 7. The constructor is
 * private, so these constants are the only instances and a reference comparison matches a
 * comparison by code.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TEnum;

public class PlayerState implements TEnum, Serializable {

    private final int value;

    private PlayerState(int value) {
        this.value = value;
    }

    public static final PlayerState IDLE = new PlayerState(0);
    public static final PlayerState PREPARING = new PlayerState(1);
    public static final PlayerState READY = new PlayerState(2);
    public static final PlayerState PLAYING = new PlayerState(3);
    public static final PlayerState PAUSED = new PlayerState(4);
    public static final PlayerState BUFFERING = new PlayerState(5);
    public static final PlayerState ENDED = new PlayerState(6);
    public static final PlayerState ERROR = new PlayerState(7);

    /**
     * Decodes a wire code. Codes 0 to 7 return the shared constant, and anything else, such as -1
     * or 8, returns null, which SimplePlayerStatus stores as an absent state.
     */
    public static PlayerState fromValue(int value) {
        switch(value) {
            case 0:
                return IDLE;
            case 1:
                return PREPARING;
            case 2:
                return READY;
            case 3:
                return PLAYING;
            case 4:
                return PAUSED;
            case 5:
                return BUFFERING;
            case 6:
                return ENDED;
            case 7:
                return ERROR;
            default:
                return null;
        }
    }


    @Override
    public int getValue() {
        return this.value;
    }

}
