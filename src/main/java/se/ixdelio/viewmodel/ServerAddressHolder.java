package se.ixdelio.viewmodel;

/**
 * Persists and returns the VPN server address.
 */
public interface ServerAddressHolder {

    String getServerAddress();

    void setServerAddress(String address);
}
