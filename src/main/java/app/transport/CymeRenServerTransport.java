package app.transport;

import app.core.errors.ServiceException;
import app.util.Logger;

/**
 * Server transport that wraps each accepted connection in a HeaderTransport.
 *
 */
public class CymeRenServerTransport extends WrappingTransport {

    protected Authenticator authenticator;
    protected String name;
    protected boolean dataChannel;
    protected boolean reliable;
    /**
     * Set only by the reliability constructor, otherwise false, and applied to every accepted
     * HeaderTransport.
     */
    protected boolean reliability;

    /**
     * Construct the class with the wrapped transport and the auth class.
     */
    public CymeRenServerTransport(o.a.b.p.c transportFactory, Authenticator auth, String name, boolean dataChannel, boolean reliable) {
        super(transportFactory);
        this.authenticator = auth;
        this.name = name;
        this.dataChannel = dataChannel;
        this.reliable = reliable;
    }

    /**
     * Construct the class with the wrapped transport and a name.
     */
    public CymeRenServerTransport(o.a.b.p.c transport, String name, boolean dataChannel) {
        this(transport, null, name, dataChannel, false);
    }

    /**
     * Construct the class with the wrapped transport.
     */
    public CymeRenServerTransport(o.a.b.p.c transport, boolean reliability, boolean dataChannel, boolean reliable) {
        // This constructor passes no authenticator and no name; only it sets reliability.
        this(transport, null, null, dataChannel, reliable);
        this.reliability = reliability;
    }

    /**
     * Accepts a connection from the wrapped server transport and wraps it in a HeaderTransport.
     */
    @Override
    protected o.a.b.p.e b() throws o.a.b.p.f {
        // The connection is accepted from the delegate first, so a failure in setReliability must
        // close it before rethrowing.
        o.a.b.p.e transport = new HeaderTransport(delegate.a(), authenticator, name, reliable, dataChannel);

        try {
            ((HeaderTransport)transport).setReliability(reliability);
        } catch (ServiceException ex) {
            Logger.logInfo("TCymeRenServerTransport", "Fail to open TCymeRenTransport during TCymeRenServerTransport accept", ex);
            // Closing here keeps a failed accept from leaking the accepted connection.
            transport.a();
            throw new ServiceException(ex.getCode(), ex);
        } catch (o.a.b.p.f ex) {
            Logger.logInfo("TCymeRenServerTransport", "Fail to open TCymeRenTransport during TCymeRenServerTransport accept", ex);
            transport.a();
            throw new o.a.b.p.f(ex);
        }

        return transport;
    }
}
