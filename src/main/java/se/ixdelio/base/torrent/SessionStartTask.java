/*
 * Runnable that starts the torrent session on the given service each time an executor or thread
 * runs it.
 */
package se.ixdelio.base.torrent;

public final class SessionStartTask implements Runnable {

    private final TorrentService service;

    public SessionStartTask(TorrentService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.startSession();
    }

}
