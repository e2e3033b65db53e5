/*
 * Accepts in-process connections for one service ID. The registry pushes client transports in
 * through offerConnection, and the blocking accept b() takes them from a bounded queue, applies
 * the stored timeout, opens each client and returns it. Start e() must run first, because both
 * accept and offer fail with code 1 while not running. Close c() unregisters the server, clears
 * the running flag and enqueues a shared sentinel so that a thread blocked in accept wakes up.
 */
package app.transport.memory;

import app.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import o.a.b.p.e;
import o.a.b.p.f;

public class MemoryServerTransport extends o.a.b.p.c {
    /**
     * One shared sentinel instance, recognised by identity in the queue rather than by content.
     */
    private static final MemoryTransport POISON = new MemoryTransport(null, "poison", 0, false);
    private final MemoryServerRegistry registry;
    private final String serviceId;
    private int backlog;
    /**
     * At most 200 connections can wait to be accepted.
     */
    private BlockingQueue<MemoryTransport> queue = new LinkedBlockingQueue<MemoryTransport>(200);
    private volatile boolean running = false;

    MemoryServerTransport(MemoryServerRegistry registry, String serviceId, int backlog) {
        this.registry=registry;
        this.serviceId = serviceId;
        this.backlog = backlog;
    }

    @Override
    protected e b() throws f {
        if (!running) {
            throw new f(1, "Server socket is not running");
        }
        try {
            // Blocks with no time limit. The method returns null for the sentinel, after close, or
            // on interrupt, and only returns a client otherwise.
            MemoryTransport client = queue.take();
            if (!running || (client == POISON)) {
                /* This is a poison in the queue. */
                queue.clear();
            } else {
                client.setTimeout(backlog);
                client.i();
                return client;
            }
        } catch (InterruptedException ie) {
            Logger.logWarn("TWpMemoryServerTransport", "Server socket interrupted");
        }
        return null;
    }

    public void offerConnection (MemoryTransport client) throws f {
        if (!running) {
            throw new f(1, "Server socket is not running");
        }
        try {
            // Waits up to one second for queue space. A queue still full of 200 waiting clients
            // after that gives a busy error.
            if (!queue.offer(client, 1000, TimeUnit.MILLISECONDS)) {
                throw new f("Connection failed. Server transport is busy.");
            }
        } catch (InterruptedException e) {
            throw new f("Interrupted when making connection");
        } catch (java.lang.NullPointerException e) {
            throw new f("Transport is null");
        }
    }

    @Override
    public void c() {
        if (running) {
            Logger.logTrace("TWpMemoryServerTransport", "Closing server transport " + serviceId);
            registry.unregister(this);
            running = false;
            queue.offer(POISON);
        }
    }

    @Override
    public void d() {
        c();
    }

    @Override
    public void e() {
        // The running flag is set before registering, so an offer arriving right after
        // registration is not rejected.
        running = true;
        registry.register(this);
    }

    public String getServiceId() {
        return serviceId;
    }

}
