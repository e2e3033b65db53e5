package app.transport;

import java.util.Hashtable;

/**
 * Transport to a cached service; it can't be read from or written to.
 *
 */
public class CacheTransport extends o.a.b.p.e {

    /** Address of the cached service. */
    private String address;

    /**
     * Static and shared by all instances; Hashtable rejects a null address or service with a
     * NullPointerException.
     */
    private static final Hashtable<String, Object> cache = new Hashtable<>();

    public CacheTransport(String address) {
        this.address = address;
    }

    public static Object lookup(String address) {
        return cache.get(address);
    }

    public static void store(String address, Object service) {
        cache.put(address, service);
    }

    public static void evict(String address) {
        cache.remove(address);
    }

    @Override
    public boolean h() {
        // Always reports open, as there is no connection behind it.
        return true;
    }

    @Override
    public void i() {
        //nothing to do
    }

    @Override
    public int a(byte[] buf, int off, int len) throws o.a.b.p.f {
        // All service access goes through lookup and store; any byte read or write fails.
        throw new o.a.b.p.f("Should not be read!!");
    }

    @Override
    public void c(byte[] buf, int off, int len) throws o.a.b.p.f {
        throw new o.a.b.p.f("Should not be written to!!");
    }

    @Override
    public void a() {
        //nothing to do
    }

    public String getAddress() {
        return address;
    }
}
