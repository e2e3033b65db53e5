/*
 * Server transport whose accept always throws, while its c and e methods do nothing.
 */
package app.transport;

/**
 * Server transport that never accepts connections.
 *
 */
public class NoAcceptServerTransport extends o.a.b.p.c {

    @Override
    protected o.a.b.p.e b() throws o.a.b.p.f {
        throw new o.a.b.p.f("Can't accept connections with this transport.");
    }

    @Override
    public void c() {
    }

    @Override
    public void e() {
    }
}
