/*
 * One end of an in-memory byte pipe. Opening a transport with connectOnOpen true builds a peer
 * whose input reads this side's output pipe and whose output feeds this side's input. The peer is
 * then delivered through the registry to the server for the same service ID. The peer is built
 * with connectOnOpen false, so opening it on the server side does not deliver again. Reads and
 * writes run as tasks on a private two-thread pool and wait at most timeoutMs for a result.
 * Timeouts become code 3, and other failures become code 0 or 4.
 */
package app.transport.memory;

import app.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o.a.b.p.f;

public class MemoryTransport extends o.a.b.p.a {
    /**
     * Two threads let a read that is blocked waiting for the peer coexist with a write on the same
     * transport.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final String serviceId;
    private final MemoryServerRegistry registry;
    private boolean connectOnOpen = true;
    private int timeoutMs;
    private volatile boolean open = false;

    MemoryTransport(MemoryServerRegistry registry, String serviceId, int timeoutMs, boolean connectOnOpen) {
        this.registry = registry;
        // Only the output pipe exists after construction. The input pipe a is set during pairing
        // in createPeer.
        b = new PipedOutputStream();
        this.timeoutMs = timeoutMs;
        this.serviceId = serviceId;
        this.connectOnOpen = connectOnOpen;
    }

    private void attachInput(OutputStream output) throws IOException {
        a = new PipedInputStream((PipedOutputStream) output);
    }

    private void registerWithRegistry() throws f {
        registry.deliverConnection(serviceId, createPeer());
    }

    /**
     * Cross-wires the pair: the peer's input connects to this side's output, and this side's input
     * connects to the peer's output. A piped stream constructor throws IOException when the output
     * end is already connected, which is reported as code 0.
     */
    private MemoryTransport createPeer() throws f {
        MemoryTransport retVal = new MemoryTransport(registry, serviceId, timeoutMs, false);
        try {
            retVal.attachInput(b);
            attachInput(retVal.b);
            return retVal;
        } catch (IOException e) {
            throw new f(0, "Error paring transport streams", e);
        }
    }

    @Override
    public int a(final byte[] buf, final int off, final int len) throws f {
        if (!open) {
            throw new f(1, "Transport is not open");
        }
        Future<Integer> readFuture = null;
        try {
            Callable<Integer> readTask = new Callable<Integer>() {
                @Override
                public Integer call() throws IOException {
                    // Piped streams block until the peer writes. The timeout below bounds that
                    // wait, and the task is interrupted when it expires.
                    return a.read(buf, off, len);
                }
            };
            readFuture = executor.submit(readTask);
            // The wait is bounded by timeoutMs. For example, with 5000 ms and no data written by
            // the peer, the caller gets code 3 after five seconds.
            return readFuture.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new f(0, "Interrupted when reading", e);
        } catch (ExecutionException e) {
            throw new f(0, "Execution exception when reading", e);
        } catch (TimeoutException e) {
            if (readFuture != null) {
                // cancel(true) interrupts the pool thread still blocked in the pipe read, so the
                // thread is freed.
                readFuture.cancel(true);
            }
            throw new f(3, "Timed out when reading", e);
        } catch (Exception e) {
            throw new f(4, "Exception when reading", e);
        }
    }

    @Override
    public void a() {
        // Closing a transport that is not open does nothing, so repeated close calls are harmless.
        if (!open) {
            return;
        }
        try {
            // Flushes pending output before closing the streams. A flush failure is only logged,
            // so close still completes.
            super.b();
        } catch (f e) {
            Logger.logTrace("TWpMemoryTransport", "Error when flushing");
        }
        executor.shutdown();
        super.a();
        open = false;
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void c(final byte[] buf, final int off, final int len) throws f {
        if (!open) {
            throw new f(1, "Transport is not open");
        }
        try {
            Callable<Integer> writeTask = new Callable<Integer>() {
                @Override
                public Integer call() throws IOException {
                    b.write(buf, off, len);
                    return 0;
                }
            };
            executor.submit(writeTask).get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new f(0, "Interrupted when writing", e);
        } catch (ExecutionException e) {
            throw new f(0, "Execution exception when writing", e);
        } catch (TimeoutException e) {
            throw new f(3, "Timed out when writing", e);
        } catch (Exception e) {
            throw new f(4, "Exception when writing", e);
        }
    }

    @Override
    public boolean h() {
        return open;
    }

    @Override
    public void i() throws f {
        // Opening is idempotent. Only the initiating side creates and delivers a peer, and a
        // delivery error propagates to the caller.
        if (open) return;
        super.i();
        open = true;
        if (connectOnOpen) {
            registerWithRegistry();
        }
    }

    public String getServiceId() {
        return serviceId;
    }
}
