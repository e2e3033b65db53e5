package app.discovery;

import app.transport.NumberedTransportException;
import app.util.EncryptionUtil;
import app.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Manages creation and validation of nonces
 *
 */
public class NonceManager {

    protected Map<String, SortedSet<Nonce>> localNonces;
    protected Map<String, SortedSet<Nonce>> remoteNonces;

    public NonceManager() {
        localNonces = new HashMap<String, SortedSet<Nonce>>();
        remoteNonces = new HashMap<String, SortedSet<Nonce>>();
    }

    /**
     * Logs a warning for any code above 0 and always throws.
     */
    private void reject(String reason, int code) throws NumberedTransportException {
        NumberedTransportException ex = new NumberedTransportException(reason, code);
        if (ex.getIndex() > 0) {
            Logger.logInfo("NonceManager", "Hacking attempt detected!");
        }
        throw ex;
    }

    /**
     * Checks whether two increments are out of order. For local nonces the
     * first increment must be smaller than the second, for remote ones it
     * must be larger.
     *
     * @param isLocal    If we are checking a local nonce or remote one
     * @param first      the increment expected first
     * @param everSecond the increment expected second
     * @return true if invalid, false if ok
     */
    private boolean isIncrementInvalid(boolean isLocal, int first, int everSecond) {
        if (isLocal) {
            return !(first < everSecond);
        } else {
            return !(everSecond < first);
        }
    }

    private void fail(String message) throws NumberedTransportException {
        reject(message, 0);
    }


    /**
     * Creates a new nonce given a session id and if the nonce is local or
     * remote
     *
     * @param sessionId
     * @param isLocal
     * @return the packed nonce
     * @throws NumberedTransportException
     */
    public synchronized long nextNonce(String sessionId, boolean isLocal)
            throws NumberedTransportException {
        Nonce newNonce;
        Map<String, SortedSet<Nonce>> nonceTable;
        if (isLocal) { // this is a local nonce (sender == us)
            nonceTable = localNonces;
        } else { // this is a remote system creating a nonce (sender == them)
            nonceTable = remoteNonces;
        }
        SortedSet<Nonce> nonceSet = nonceTable.get(sessionId);
        if (nonceSet == null) {
            nonceSet = new TreeSet<Nonce>();
        }
        // now to determine the increment we should use
        if (nonceSet.size() == 0) { // there are no nonces in the nonce pool
            // start a new valid sequence
            // pick a random location (0x00000-0x0FFFF) to start
            int startIncrement = EncryptionUtil.secureRandom.nextInt(0x10000);
            if (isLocal) { // positive increment for local
                startIncrement += 1;
            } else { // negative increment for remote
                startIncrement = -startIncrement - 1;
            }
            newNonce = new Nonce(startIncrement, System.currentTimeMillis());
        } else { // there are nonces in the nonce pool
            // Continues from the largest tracked nonce. The current time can only be earlier than
            // that nonce if the clock moved backward.
            Nonce largestNonce = nonceSet.last();
            int incrementValue = largestNonce.increment;
            if (isLocal) { // positive increment for local
                incrementValue += 1;
            } else { // negative increment for remote
                incrementValue -= 1;
            }
            newNonce = new Nonce(incrementValue, System.currentTimeMillis());
            if (newNonce.compareTo(largestNonce) < 0) {
                throw new NumberedTransportException(
                        "Attempted to create a nonce that was smaller than largest previous nonce");
            }
        }
        nonceSet.add(newNonce); // add the new nonce to the nonce set
        nonceTable.put(sessionId, nonceSet);
        return newNonce.toLong();
    }

    public synchronized void clearNonces(String sessionId) {
        localNonces.remove(sessionId);
        remoteNonces.remove(sessionId);
    }

    /**
     * Adds a nonce using a long value Creates a Nonce object from the long
     * value
     *
     * @param sessionId
     * @param isLocal
     * @param packedNonce
     * @throws NumberedTransportException
     */
    public synchronized void acceptNonce(String sessionId, boolean isLocal, long packedNonce)
            throws NumberedTransportException {
        Nonce nonce = new Nonce(packedNonce);

        // now check to make sure the nonce was properly incremented
        Map<String, SortedSet<Nonce>> nonceTable;
        // The isLocal argument here is reversed compared with nextNonce: local incoming nonces are
        // checked against the remote table and must be negative, and the other case must be
        // positive.
        if (isLocal) { // this is a local nonce (sender == them)
            if (nonce.increment >= 0) {
                fail("Invalid positive increment from local created secret: " +
                        nonce.increment);
            }
            nonceTable = remoteNonces;
        } else { // this is a remote system creating a nonce (sender == us)
            if (nonce.increment <= 0) {
                fail("Invalid negative increment from remote created secret: " +
                        nonce.increment);
            }
            nonceTable = localNonces;
        }

        SortedSet<Nonce> nonceSet = nonceTable.get(sessionId);
        if (nonceSet == null) {
            nonceSet = new TreeSet<Nonce>();
        }
        // Rejects nonces that are too new or too old, replays, and increments out of order. It
        // then trims the set by time window and size before adding.
        if (nonceSet.size() != 0) {
            Nonce latestNonce = nonceSet.last();
            Nonce oldestNonce = nonceSet.first();
            // if the nonce is super huge relative to the current set
            if (latestNonce.timestamp + Nonce.timespan < nonce.timestamp) {
                fail("Nonce too far beyond newest nonce");
            }

            // if the nonce is older than the oldest nonce we are tracking
            if (oldestNonce.timestamp > nonce.timestamp) {
                fail("Nonce too old");
            }

            // the closest tracked nonce smaller than the new one, if any
            Nonce nonceA = null;

            // if the latest nonce is greater than the nonce we are trying to
            // add
            if (latestNonce.compareTo(nonce) >= 0) {
                // search the set for a nonce the replayed nonce could go
                // (should be around)
                for (Iterator<Nonce> it = ((TreeSet<Nonce>) nonceSet).descendingIterator(); it.hasNext(); ) {
                    Nonce nonceItem = it.next();
                    // continue to hunt for a nonce A to make sure is incremented
                    // before B
                    if (nonceItem.equals(nonce)) { // replay! we already have a
                        // valid nonce in the table
                        reject("Nonce was used before!", 2);
                    } else if (nonceItem.compareTo(nonce) < 0) {
                        // we have found a place to fit the nonce!
                        nonceA = nonceItem;
                        break;
                    } else { // nonceItem.compareTo(nonce) > 0
                        if (isIncrementInvalid(isLocal, nonceItem.increment, nonce.increment)) {
                            // if the nonce provided is not incremental
                            fail("Nonce increment broken");
                        }
                    }
                }
            }

            // if we have found a position to fit the nonce into
            if (nonceA != null) {
                // if the nonce provided is not incremental
                if (isIncrementInvalid(isLocal, nonce.increment, nonceA.increment)) {
                    fail("Nonce not incremental");
                }
            }

            // if the oldest tracked nonce is outside the time window of the new nonce
            if (oldestNonce.timestamp + Nonce.timespan < nonce.timestamp) {
                // drop all nonces outside the time window
                for (Iterator<Nonce> it = nonceSet.iterator(); it.hasNext(); ) {
                    Nonce nonceItem = it.next();
                    if (nonceItem.timestamp + Nonce.timespan < nonce.timestamp) {
                        it.remove();
                    }
                }
            }

            Nonce front = nonceSet.first();
            // if the table has too many nonces
            if (nonceSet.size() >= Nonce.maxSize) {
                // if there is a tie in the timestamp
                if (front.timestamp == nonce.timestamp) {
                    // nothing can be dropped to make room
                    reject("Table full of nonces with same time values", 1);
                }

                // trash extra nonces at the front of the table (oldest)
                for (Iterator<Nonce> it = nonceSet.iterator(); it.hasNext(); ) {
                    Nonce ritem = it.next();
                    // remove all of the oldest items
                    if (ritem.timestamp == front.timestamp) {
                        it.remove();
                    }
                }
            }

        }
        // made it this far! add this nonce!
        nonceSet.add(nonce);
        nonceTable.put(sessionId, nonceSet);
    }

    // specific comparable type for Nonces
    class Nonce implements Comparable<Nonce> {

        public static final int maxSize = 256;
        /**
         * The window is 2102400 units of 4096 ms, about 8.6 million seconds, or roughly 100 days.
         */
        public static final int timespan = 2102400;
        protected final int increment; // sequentially increased integer
        protected final int timestamp; // time in units of 4096 ms

        /**
         * Creates a Nonce object from a increment and a timestamp
         *
         * @param passedIncrement
         * @param passedTime
         */
        public Nonce(int passedIncrement, long passedTime) {
            increment = passedIncrement;
            // time in units of 4096 ms, kept to 31 bits
            timestamp = (int) (passedTime >>> 12) & 0x7FFFFFFF;
        }

        public Nonce(long packedNonce) {
            // Layout: the timestamp is in the high 32 bits with the top bit cleared, and the
            // increment is in the low 32 bits.
            timestamp = ((int) (packedNonce >>> 32)) & 0x7FFFFFFF;
            // the low 32 bits hold the increment
            increment = (int) packedNonce;
        }

        /**
         * Compare Nonce with a nonce object
         */
        @Override
        public int compareTo(Nonce other) {
            // compare timestamp
            if (other.timestamp != timestamp) {
                return timestamp - other.timestamp;
            }
            // Positive increments sort in ascending order. Negative ones sort by how far they are
            // from zero, so -5 comes after -3.
            if (increment > 0) {
                // positive increment, the other one should be positive too
                if (other.increment <= 0) {
                    Logger.logInfo("NonceManager",
                            "Comparing increments of different sign!");
                }
                return increment - other.increment;
            } else {
                if (other.increment >= 0) {
                    Logger.logInfo("NonceManager",
                            "Comparing increments of different sign!");
                }
                return other.increment - increment;
            }
        }

        /**
         * Convert nonce to long
         *
         * @return the timestamp in the high and the increment in the low 32 bits
         */
        public long toLong() {
            long result = ((0xFFFFFFFFL & (long) (timestamp)) << 32);
            if (increment < 0) {
                // Addition binds tighter than &, so the mask is 0xFFFFFFFF and all 32 bits of a
                // negative increment are kept.
                result |= increment &
                        0x7FFFFFFFL + 0x80000000L;
            } else {
                result |= increment & 0x7FFFFFFFL;
            }
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal timestamp and increment mean the same nonce, which matches hashCode.
            return obj instanceof Nonce && compareTo((Nonce) obj) == 0;
        }

        @Override
        public int hashCode() {
            return Integer.valueOf(increment).hashCode() + Integer.valueOf(timestamp).hashCode() * 31;
        }

        @Override
        public String toString() {
            return timestamp + "|" + increment + " (" + toLong() + ")";
        }
    }
}
