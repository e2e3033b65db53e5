package net.talribex;

import discovery.rpc.Route;
import app.util.StringUtil;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Builds Route objects from a hardware address and an IP address given as strings.
 */
public class EndpointFactory
{
    /**
     * Creates a route for the given IP address, with no hardware address.
     *
     * @return the route, or null if the address is neither a valid IPv4 nor
     * a valid IPv6 address.
     */
    public static Route createFromHost(final String host)
    {
        return createFromHostAndAddress(null, host);
    }

    /**
     * Creates a route from a hardware address and an IP address. The IP
     * address is stored as IPv4 or IPv6 depending on its form; any other
     * value is dropped.
     *
     * @return the route, or null if neither a hardware address nor a valid
     * IP address is given.
     */
    public static Route createFromHostAndAddress(final String machineId, final String ip)
    {

        String v4Address = null;
        String v6Address = null;

        // Sort the address into IPv4 or IPv6; anything else is ignored
        if ( null != ip )
        {
            // An IPv4 check is done first, so a string that passes it is never stored as IPv6 as
            // well.
            if (InetAddressUtils.isIPv4Address(ip))
            {
                v4Address = ip;
            }
            else if (InetAddressUtils.isIPv6Address(ip))
            {
                v6Address = ip;
            }
        }

        // If we have at least one of either IP address
        // or a device Id return a new Route
        if ( StringUtil.isNullOrEmpty(v4Address) &&
             StringUtil.isNullOrEmpty(v6Address) &&
             StringUtil.isNullOrEmpty(machineId)           )
        {
            return null;
        }

        final Route rc = new Route();
        // The hardware address is set even when null, so an IP-only route has no hardware address.
        rc.setHardwareAddr(machineId);
        rc.setIpv4(v4Address);
        rc.setIpv6(v6Address);
        return rc;
    }
}
