/*
 * Receive-only UDP transport. Opening starts a single-thread receive loop that appends each
 * datagram's payload to a shared 65536-byte buffer, and reads take bytes from readOffset up to the
 * buffer's write position. Both sides synchronize on lock. The loop calls notifyAll when data
 * arrives and when it stops, so a blocked read wakes up. Datagram boundaries are not kept, so
 * reads see one continuous byte stream.
 */
package app.transport.udp;

import app.util.Logger;
import app.util.TaskExecutor;

import java.net.DatagramPacket;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import o.a.b.p.f;

public class UdpServerTransport extends UdpSocketTransport {
    private final Object lock = new Object();
    private TaskExecutor reader = new TaskExecutor("TUdpReader");
    private ByteBuffer buffer;
    /**
     * Bytes between readOffset and the buffer position are unread. The position itself is where
     * the next datagram is appended.
     */
    private int readOffset;

    public UdpServerTransport() {
        // 64k buffer collecting the received data
        synchronized (lock) {
            buffer = ByteBuffer.wrap(new byte[65536]);
            readOffset = buffer.position();
        }
    }

    @Override
    public int a(byte[] buf, int off, int len) {
        synchronized (lock) {
            // With no data, the read waits once. If the buffer is still empty after waking, for
            // example because the loop stopped, it returns 0 instead of waiting again.
            if (queueSize() <= 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.logTrace("TUdpReader", "Exception when waiting for the data to become available");
                }
                if (queueSize() <= 0) {
                    return 0;
                }
            }
            int startSize = queueSize();
            // The write position is saved, the buffer is moved to the read offset for the copy,
            // and then the position is restored so the loop keeps appending at the end. For
            // example, with position 500, readOffset 200 and len 1000, the read returns 300 and
            // readOffset becomes 500.
            int s = buffer.position();
            ((Buffer) buffer).position(readOffset);
            if (len > startSize) {
                len = startSize; // Read only as much amount of data as is available
            }
            buffer.get(buf, off, len);
            readOffset = buffer.position();
            ((Buffer) buffer).position(s);
            return len;
        }
    }

    @Override
    public void c(byte[] buf, int off, int len) {
        throw new UnsupportedOperationException("Write operation is not supported on an UDP Server Socket");
    }

    @Override
    public void b() {

    }

    @Override
    public void a() {
        // Closing the socket first makes the blocked receive throw. The loop then sees h() false
        // and stops, so the executor shutdown can complete.
        super.a();
        reader.shutdown(2000L, 5000L);
    }

    @Override
    public void i() throws f {
        super.i();
        reader.initialize(1);
        reader.submitTask(new ReceiveLoop());
    }

    private class ReceiveLoop extends TaskExecutor.Task {
        private volatile boolean stopped = false;

        @Override
        protected void doWork() {
            while (!stopped) {
                // A fresh array for each datagram, because its contents are copied into the shared
                // buffer.
                byte[] requestBuffer = new byte[65536];
                DatagramPacket requestMsg =
                        new DatagramPacket(requestBuffer, 65536);
                try {
                    socket.receive(requestMsg);
                    if (requestMsg.getLength() <= 0) {
                        continue;
                    }
                    synchronized (lock) {
                        int startPosition = buffer.position();
                        // Too little space left: the unread region is moved to the start,
                        // discarding bytes already read. For example, with position 60000,
                        // readOffset 59000 and an 8000-byte packet, the 1000 unread bytes move to
                        // offset 0 and 64536 bytes become free.
                        if (requestMsg.getLength() > buffer.remaining()) {
                            ((Buffer) buffer).limit(buffer.position());
                            ((Buffer) buffer).position(readOffset);
                            buffer.compact();
                            readOffset = 0;
                        }
                        /* If the read size is still more than the buffer size, then discard the packet */
                        if (requestMsg.getLength() > buffer.remaining()) {
                            Logger.logInfo("TUdpReader",
                                    "Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" +
                                            requestMsg.getLength());
                        }
                        try {
                            // A payload that still does not fit throws on put without writing, so
                            // that datagram is lost.
                            buffer.put(requestMsg.getData(), 0, requestMsg.getLength());
                        } catch (BufferOverflowException e) {
                            Logger.logInfo("TUdpReader",
                                    "BufferOverflow: Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" +
                                            requestMsg.getLength());
                        }
                        // Readers are woken only when bytes were actually appended.
                        if (startPosition != buffer.position()) {
                            lock.notifyAll();
                        }
                    }
                } catch (Exception e) {
                    // Errors after the socket is closed end the loop. While the socket is open,
                    // errors are only logged and receiving continues.
                    if (!h()) {
                        stopped = true;
                        Logger.logTrace("TUdpReader", "Socket closed already. Stopping continuous receive thread");
                    } else {
                        Logger.logInfo("TUdpReader", "Exception when reading data from UDP Socket", e);
                    }
                }
            }
            synchronized (lock) {
                // If a reader is waiting on data, wake it up as the receive loop is not running any more
                lock.notifyAll();
            }
        }

        @Override
        public void onCancelled() {
            stopped = true;
            socket.close();
        }
    }

    int queueSize() {
        synchronized (lock) {
            // The number of unread bytes.
            return buffer.position() - readOffset;
        }
    }

    int getLocalPort() {
        // Returns -1 once the socket is closed, which describeTransport rejects.
        return socket.getLocalPort();
    }
}
