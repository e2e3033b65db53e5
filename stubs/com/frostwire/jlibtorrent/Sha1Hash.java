// Stand-in for jlibtorrent's Sha1Hash: a torrent's 20-byte info-hash, written as 40 hex digits.
package com.frostwire.jlibtorrent;

import java.util.Locale;

public final class Sha1Hash {
    private final String hex;

    public Sha1Hash(String hex) {
        if (hex == null || !hex.matches("[0-9a-fA-F]{40}")) {
            throw new IllegalArgumentException("not a sha1 hash: " + hex);
        }
        this.hex = hex.toLowerCase(Locale.ROOT);
    }

    public String toHex() {
        return hex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Sha1Hash && hex.equals(((Sha1Hash) o).hex);
    }

    @Override
    public int hashCode() {
        return hex.hashCode();
    }

    @Override
    public String toString() {
        return hex;
    }
}
