/*
 * Converts between byte arrays and lists of Service objects through one shared encoder and one
 * shared decoder, both working on a ValueContainer.
 */
package app.util;

import discovery.rpc.Service;
import discovery.rpc.ValueContainer;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SerializationUtil {
    /**
     * Each lock guards one shared codec instance, so concurrent calls in the same direction wait
     * their turn while an encode and a decode can run together.
     */
    private static final Lock encodeLock = new ReentrantLock();
    private static final Lock decodeLock = new ReentrantLock();
    private static final o.a.b.k_2 encoder = new o.a.b.k_2(new o.a.b.n.c.a());
    private static final o.a.b.f decoder = new o.a.b.f(new o.a.b.n.c.a());

    public static List<Service> deserialize(final byte[] ebytes) throws o.a.b.h_2 {
        final ValueContainer container = new ValueContainer();
        decodeLock.lock();
        try {
            decoder.a(container, ebytes);
        } finally {
            decodeLock.unlock();
        }
        return container.getServices();
    }

    public static byte[] serialize(final List<Service> services) throws o.a.b.h_2 {
        encodeLock.lock();
        try {
            final ValueContainer container = new ValueContainer(services);
            return encoder.a(container);
        } finally {
            encodeLock.unlock();
        }
    }
}
