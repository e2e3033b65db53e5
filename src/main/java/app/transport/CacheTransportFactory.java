/*
 * Supplies the channel named "cache". Both server-side factory methods hand out one shared
 * NoAcceptServerTransport, created lazily, which refuses every accept; both client-side methods
 * build a new CacheTransport for the given address. The port argument is ignored everywhere, start
 * and stop do nothing, and the channel always reports itself available.
 */
package app.transport;

/**
 * Transport channel for services held in a local cache.
 *
 */
public class CacheTransportFactory implements InternalChannelFactory {

    private static NoAcceptServerTransport sharedServerTransport;
    private ChannelOptions channelOptions;
    /**
     * Created on the first call and then reused by createTransport and createRemoteTransport, so
     * every caller gets the same instance.
     */
    private static o.a.b.p.c getSharedTransport() {
        if (sharedServerTransport == null) {
            sharedServerTransport = new NoAcceptServerTransport();
        }
        return sharedServerTransport;
    }

    @Override
    public String getName() {
        return "cache";
    }

    /**
     * Compare channels by their options.
     */
    @Override
    public int compareTo(TransportChannel other) {
        // Orders channels by priority. This channel uses priority 1, so against a channel left at
        // the default of 10 it sorts first (1 - 10 = -9).
        return this.getState().compareTo(other.getState());
    }

    @Override
    public o.a.b.p.c createTransport(String address, int port) {
        return getSharedTransport();
    }

    @Override
    public o.a.b.p.e openTransport(String address, int port) {
        return new CacheTransport(address);
    }

    @Override
    public o.a.b.p.c createRemoteTransport(String address, int port) {
        return getSharedTransport();
    }

    @Override
    public o.a.b.p.e openRemoteTransport(String address, int port) {
        return new CacheTransport(address);
    }

    @Override
    public ChannelOptions getState() {
        // Built on the first call with priority 1; later calls return the same object.
        if (channelOptions == null) {
            channelOptions = new ChannelOptions();
            channelOptions.setPriority(1);
        }
        return channelOptions;
    }

    @Override
    public void start() {
        //nothing to start
    }

    @Override
    public void stop() {
        //nothing to stop
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
