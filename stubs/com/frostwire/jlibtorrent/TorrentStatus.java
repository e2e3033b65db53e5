// Stand-in for jlibtorrent's TorrentStatus: a snapshot of one torrent's state, progress, speed and
// sizes, as the stand-in engine measured them.
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.torrent_status;

public final class TorrentStatus {

    public enum State {
        CHECKING_FILES(torrent_status.state_t.checking_files.swigValue()),
        DOWNLOADING_METADATA(torrent_status.state_t.downloading_metadata.swigValue()),
        DOWNLOADING(torrent_status.state_t.downloading.swigValue()),
        FINISHED(torrent_status.state_t.finished.swigValue()),
        SEEDING(torrent_status.state_t.seeding.swigValue()),
        CHECKING_RESUME_DATA(torrent_status.state_t.checking_resume_data.swigValue()),
        UNKNOWN(-1);

        private final int swigValue;

        State(int swigValue) {
            this.swigValue = swigValue;
        }

        public int swig() {
            return swigValue;
        }
    }

    private final State state;
    private final long totalDone;
    private final long totalWanted;
    private final int downloadRate;
    private final boolean paused;

    TorrentStatus(State state, long totalDone, long totalWanted, int downloadRate, boolean paused) {
        this.state = state;
        this.totalDone = totalDone;
        this.totalWanted = totalWanted;
        this.downloadRate = downloadRate;
        this.paused = paused;
    }

    public State state() {
        return state;
    }

    /** Bytes of the wanted files that are downloaded and checked. */
    public long totalDone() {
        return totalDone;
    }

    /** Bytes of the files whose priority is not IGNORE; 0 while the metadata is unknown. */
    public long totalWanted() {
        return totalWanted;
    }

    public float progress() {
        return totalWanted > 0 ? (float) totalDone / totalWanted : 0f;
    }

    /** Bytes per second over the last second. */
    public int downloadRate() {
        return downloadRate;
    }

    public boolean isPaused() {
        return paused;
    }
}
