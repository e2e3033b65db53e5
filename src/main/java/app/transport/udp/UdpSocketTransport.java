/*
 * Shared base for UDP transports holding one DatagramSocket. Open creates a socket bound to an
 * ephemeral local port, but only if none was set, and marks it for low-delay traffic. The
 * transport counts as open while the socket exists and is not closed. Close releases the socket
 * and clears the field.
 */
package app.transport.udp;

import app.util.Logger;

import java.net.DatagramSocket;
import java.net.SocketException;

import o.a.b.p.e;
import o.a.b.p.f;

public abstract class UdpSocketTransport extends e {
    /**
     * Volatile because the server's receive thread reads the socket while other threads open or
     * close it.
     */
    protected volatile DatagramSocket socket = null;

    @Override
    public void a() {
        if (socket != null) {
            socket.close();
            socket = null;
            Logger.logTrace("TUdpBase", "Closing the Datagram socket");
        }
    }

    @Override
    public boolean h() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public void i() throws f {
        // Keeps a socket supplied earlier, for example through the client constructor.
        if (socket == null) {
            try {
                socket = new DatagramSocket();
                socket.setTrafficClass(0x10); /* ip_tos = IPTOS_LOWDELAY */
            } catch (SocketException e) {
                throw new f("Could not open a datagram socket");
            }
        }
    }
}
