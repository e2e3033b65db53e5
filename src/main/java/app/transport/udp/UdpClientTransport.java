/*
 * Send-only UDP transport. Writes accumulate in a 65536-byte buffer, and each flush sends
 * everything buffered since the previous flush as one datagram to the fixed remote address. Reads
 * are unsupported. The socket either comes from the constructor or is created when the base class
 * opens the transport.
 */
package app.transport.udp;

import app.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import o.a.b.p.f;

public class UdpClientTransport extends UdpSocketTransport {
    private final Object lock = new Object();
    protected InetSocketAddress remoteAddress;
    /**
     * Guarded by lock. Between flushes, its position is the number of bytes waiting to be sent.
     */
    private ByteBuffer buffer;

    public UdpClientTransport(String host, int port) {
        this(host, port, null);
    }

    UdpClientTransport(String host, int port, DatagramSocket socket) {
        if (StringUtil.isNullOrEmpty(host)) {
            throw new IllegalArgumentException("Remote host cannot be null");
        }
        this.remoteAddress = new InetSocketAddress(host, port);
        this.socket = socket;
        synchronized (lock) {
            buffer = ByteBuffer.wrap(new byte[65536]);
        }
    }

    @Override
    public int a(byte[] buf, int off, int len) {
        throw new UnsupportedOperationException("Read is not supported on an UDP Client");
    }

    @Override
    public void b() throws f {
        synchronized (lock) {
            try {
                ((Buffer) buffer).flip();
                // After flip, the limit equals the bytes written. For example, three writes of 100
                // bytes give a 300-byte datagram.
                int packetSize = buffer.limit();
                byte[] transferBuffer = new byte[packetSize];
                buffer.get(transferBuffer, 0, buffer.limit());
                DatagramPacket receivePacket =
                        new DatagramPacket(transferBuffer, 0, packetSize, remoteAddress);
                socket.send(receivePacket);
                ((Buffer) buffer).clear();
            } catch (IOException e) {
                ((Buffer) buffer).clear();
                throw new f("Exception when writing data from UDP Socket", e);
            }
        }
    }

    @Override
    public void c(byte[] buf, int off, int len) throws f {
        synchronized (lock) {
            try {
                // A put that does not fit writes nothing, so bytes buffered earlier stay in place
                // for the next flush.
                buffer.put(buf, off, len);
            } catch (BufferOverflowException e) {
                throw new f(
                        "Messages more than 65536 are not supported. " +
                                "Failed message size :" + len);
            }
        }
    }
}
