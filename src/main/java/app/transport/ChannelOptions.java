/*
 * Holds channel settings in a map keyed by Option and orders channels by priority. The reliability
 * and data-channel setters return this so calls can be chained, while setPriority returns nothing.
 */
package app.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of a transport channel, compared by priority.
 *
 */
public class ChannelOptions implements Comparable<ChannelOptions> {
    private static int defaultPriority = 10;

    private Map<Option,Object> options = new HashMap<>();

    /**
     * Compare channel options by priority.
     */
    @Override
    public int compareTo(ChannelOptions other) {
        // Ascending by priority. For example, 1 against 10 gives -9, so the lower number sorts
        // first.
        return this.getPriority() - other.getPriority();
    }

    public ChannelOptions setReliability(boolean isReliable) {
        options.put(Option.DATA_CHANNEL_RELIABILITY, Boolean.valueOf(isReliable));
        return this;

    }

    public void setPriority(int priority) {
        options.put(Option.PRIORITY, new Integer(priority));
    }

    public ChannelOptions setDataChannel(boolean isDataChannel) {
        options.put(Option.DATA_CHANNEL, Boolean.valueOf(isDataChannel));
        return this;
    }

    public int getPriority() {
        if(options.containsKey(Option.PRIORITY)) {
            Object priority = options.get(Option.PRIORITY);
            // Falls back to 10 when no priority is stored or the stored value is not an Integer.
            return priority instanceof Integer ? (Integer)priority : defaultPriority;
        }else return defaultPriority;
    }

    /**
     * Channel options.
     */
    public enum Option {
        PRIORITY ("priority"),
        DATA_CHANNEL ("dataChannel"),
        DATA_CHANNEL_RELIABILITY ("dataChannelReliability");

        private final String label;
        Option(String label) {
            this.label = label;
        }
        @Override
        public String toString() {
            return label;
        }
    }
}
