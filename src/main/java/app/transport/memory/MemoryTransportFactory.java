/*
 * Builds in-memory transports that all share one static registry, so servers and clients made by
 * any instance of this factory find each other by name. Both remote and local server creation
 * return a MemoryServerTransport, and both open methods return a MemoryTransport that connects
 * when opened. A timeout of zero or less is replaced by a fixed default.
 */
package app.transport.memory;

import app.transport.ChannelOptions;
import app.transport.InternalChannelFactory;
import app.transport.TransportChannel;

import o.a.b.p.e;

public class MemoryTransportFactory implements InternalChannelFactory {

    private final static MemoryServerRegistry registry = new MemoryServerRegistry();

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public String getName() {
        return "memory";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int compareTo(TransportChannel another) {
        // Ordering is by channel options only, where this factory reports priority 1.
        return getOptions().compareTo(another.getOptions());
    }

    @Override
    public o.a.b.p.c createTransport(String name, int timeoutMs) {
        return createRemoteTransport(name, timeoutMs);
    }

    @Override
    public e openTransport(String name, int timeoutMs) {
        int timeout = timeoutMs <= 0 ? 10800000 : timeoutMs;
        return new MemoryTransport(registry, name, timeout, true);
    }

    @Override
    public o.a.b.p.c createRemoteTransport(String name, int timeoutMs) {
        int timeout = timeoutMs <= 0 ? 10800000 : timeoutMs;
        // The timeout is passed into the backlog slot. The server applies that value as the read
        // and write timeout of each client it accepts.
        return new MemoryServerTransport(registry, name, timeout);
    }

    @Override
    public e openRemoteTransport(String name, int timeoutMs) {
        return openTransport(name, timeoutMs);
    }

    @Override
    public ChannelOptions getOptions() {
        ChannelOptions options = new ChannelOptions();
        options.setPriority(1);
        return options;
    }
}
