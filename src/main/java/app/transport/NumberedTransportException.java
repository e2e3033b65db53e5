/*
 * TransportException that stores an index, 0 unless one is given, and increments a static counter
 * on every construction.
 */
package app.transport;

/**
 * TransportException that carries an index and counts created instances.
 */
public class NumberedTransportException extends TransportException {
    /**
     * Counts constructions across all instances of this class.
     */
    private static int instanceCount;
    private int index;

    public NumberedTransportException(String message) {
        super(message);
        instanceCount++;
        this.index = 0;
    }

    public NumberedTransportException(String message, int index) {
        super(message);
        instanceCount++;
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

}
