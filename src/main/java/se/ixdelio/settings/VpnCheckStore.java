/*
 * Boxed VPN check flag; a null read means nothing is saved.
 */
package se.ixdelio.settings;

public interface VpnCheckStore {

    void setVpnCheck(Boolean checkVpn);

    Boolean getVpnCheck();

}
