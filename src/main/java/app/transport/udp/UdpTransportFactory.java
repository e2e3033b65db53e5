/*
 * Factory for UDP transports that reports itself unavailable and describes its channel as an
 * unreliable data channel. findRoute turns a udp URI of the form device-UUID:port into a route
 * based on that device's inet route, using the URI port. newTransport builds a server transport
 * when no endpoint is given, or a client transport toward the route's IPv4 or IPv6 address.
 * describeTransport turns a server transport back into such a URI using the local UUID and bound
 * port. Most remaining members return null or false or do nothing.
 */
package app.transport.udp;

import discovery.rpc.Device;
import discovery.rpc.Route;
import app.platform.FlagUtils;
import app.transport.ChannelFactory;
import app.transport.ChannelOptions;
import app.transport.ConnectionConfig;
import app.transport.TransportChannel;
import app.util.DeviceUtil;
import app.util.Logger;
import app.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;

import o.a.b.p.e;
import o.a.b.p.f;

public class UdpTransportFactory implements ChannelFactory {

    @Override
    public String getName() {
        return "udp";
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int compareTo(TransportChannel another) {
        return getOptions().compareTo(another.getOptions());
    }

    @Override
    public ChannelOptions getOptions() {
        ChannelOptions options = new ChannelOptions();
        options.setDataChannel(true);
        options.setReliability(false);
        return options;
    }

    @Override
    public void close() {

    }

    @Override
    public Route getRoute() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public Route findRoute(String transportEndpoint) throws f {
        // An empty endpoint yields no route rather than an error. A malformed URI makes URI.create
        // throw an unchecked IllegalArgumentException.
        if (StringUtil.isNullOrEmpty(transportEndpoint)) {
            return null;
        }

        URI endpoint = URI.create(transportEndpoint);

        if (!getName().equals(endpoint.getScheme())) {
            throw new f(
                    "Communication channel id :" + endpoint.getScheme() + " is not supported by " + this);
        }

        // For example, given a udp URI with host abc and port 5000, the device with UUID abc is
        // looked up and 5000 becomes the plain port.
        String device = endpoint.getHost();
        Device reachableDevice = DeviceUtil.getDeviceByUuid(device);
        if (reachableDevice == null || reachableDevice.getRoutes() == null
                || !reachableDevice.getRoutes().containsKey("inet")) {
            throw new f("Device :" + device + " is not reacheable");
        }
        // Ports are set on a new Route built from the stored inet route. Only the plain port from
        // the endpoint is used, and the secure port is set to -1.
        Route route = reachableDevice.getRoutes().get("inet");
        Route newRoute = new Route(route);
        newRoute.setUnsecurePort(endpoint.getPort());
        newRoute.setSecurePort(-1);
        return newRoute;
    }

    @Override
    public Route bindRoute(String connectionString, e transport) {
        return null;
    }

    @Override
    public ChannelFactory.RouteKey resolveEndpoint(e transport) {
        return null;
    }

    @Override
    public String nameOf(Route route) {
        return null;
    }

    @Override
    public e transportFor(ConnectionConfig info) {
        return newTransport(info);
    }

    @Override
    public void register(Object context, FlagUtils flags) {
        Logger.logTrace("TUDPTransportFactory", "UDP Transport facotry initialized");
    }

    @Override
    public String describeTransport(e t) throws f {
        // Only server transports can be described, because only they report a bound local port.
        if ((t == null) || (!(t instanceof UdpServerTransport))) {
            throw new f("Unsupported class as param");
        } else {
            try {
                int port = ((UdpServerTransport)t).getLocalPort();
                if (port == -1) {
                    throw new f("Transport doesn't contain a valid port");
                } else {
                    // Scheme udp, the local device UUID as host, and the bound port. findRoute
                    // parses this same form back into a route.
                    return new URI(getName(), null, DeviceUtil.getLocalUuid(), port, null, null, null).toString();
                }
            } catch (URISyntaxException e) {
                throw new f("Could not create a String connection info", e);
            }
        }
    }

    @Override
    public e newTransport(ConnectionConfig info) {
        // No config or no endpoint means a listening server transport.
        Route endpoint = info == null ? null : info.getEndpoint();

        if (endpoint == null) {
            return new UdpServerTransport();
        }

        String ipv4 = endpoint.ipv4;
        String ipv6 = endpoint.ipv6;

        e retVal = null;

        // IPv4 is preferred over IPv6. With neither address set, the method returns null.
        if (!StringUtil.isNullOrEmpty(ipv4) || !StringUtil.isNullOrEmpty(ipv6)) {
            if (!StringUtil.isNullOrEmpty(ipv4)) {
                retVal = new UdpClientTransport(ipv4, endpoint.getUnsecurePort());
            } else if (!StringUtil.isNullOrEmpty(ipv6)) {
                retVal = new UdpClientTransport(ipv6, endpoint.getUnsecurePort());
            }
        }
        return retVal;
    }

    @Override
    public void stop() {
        Logger.logTrace("TUDPTransportFactory", "UDP Transport factory stopped");
    }

    @Override
    public void start() {
        Logger.logTrace("TUDPTransportFactory", "UDP Transport factory started");
    }

    @Override
    public o.a.b.p.c getTransportFactory() {
        return null;
    }

    @Override
    public o.a.b.p.c getDefaultTransport() {
        return null;
    }
}
