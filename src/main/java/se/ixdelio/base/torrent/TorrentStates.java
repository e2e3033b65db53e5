/*
 * Exposes the libtorrent state codes for finished, downloading and seeding as plain ints, read
 * once when the class is initialised.
 */
package se.ixdelio.base.torrent;

import com.frostwire.jlibtorrent.swig.torrent_status;

public class TorrentStates {
    public static final int stateFinished = torrent_status.state_t.finished.swigValue();
    public static final int stateDownloading = torrent_status.state_t.downloading.swigValue();
    public static final int stateSeeding = torrent_status.state_t.seeding.swigValue();
}
