// Stand-in for jlibtorrent's SWIG class torrent_status (the native engine cannot load here): only
// its state enum, with libtorrent 1.2's values.
package com.frostwire.jlibtorrent.swig;

public class torrent_status {

    public enum state_t {
        checking_files(1),
        downloading_metadata(2),
        downloading(3),
        finished(4),
        seeding(5),
        allocating(6),
        checking_resume_data(7);

        private final int swigValue;

        state_t(int swigValue) {
            this.swigValue = swigValue;
        }

        public final int swigValue() {
            return swigValue;
        }
    }
}
