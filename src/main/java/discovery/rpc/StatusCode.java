/*
 * Holds a fixed int exposed through getValue. The private constructor means every instance is made
 * inside this class, and ZERO and FIVE are the ones kept in public constants.
 */
package discovery.rpc;

public class StatusCode implements o.a.b.g_2, java.io.Serializable
{
    public static final StatusCode ZERO = new StatusCode(0);
    public static final StatusCode FIVE;

    static {
        new StatusCode(1);
        new StatusCode(2);
        new StatusCode(3);
        new StatusCode(4);
        FIVE = new StatusCode(5);
        new StatusCode(6);
        new StatusCode(7);
        new StatusCode(8);
    }

    private final int value;

    private StatusCode(int value) { this.value = value; }

    @Override
    public int getValue() { return value; }

}
