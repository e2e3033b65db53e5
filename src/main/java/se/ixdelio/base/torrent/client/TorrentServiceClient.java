/*
 * Base client holding a binding to the local torrent service, and it forwards calls only while
 * bound. bind sends the request; the connection callback then stores the service, sets bound and
 * notifies the optional listener, and a lost connection clears both and notifies again. Until the
 * connection arrives, queries return fallback values: 0, null, "0B/s", -1 or false. unbind
 * releases the binding only after a bind request was accepted.
 */
package se.ixdelio.base.torrent.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import se.ixdelio.base.torrent.TorrentService;
import se.ixdelio.base.torrent.TorrentUtils;

/**
 * Torrent service client
 */
public class TorrentServiceClient {

    /**
     * Set by the connection callbacks and cleared by unbind; subclasses check it before touching
     * service.
     */
    protected boolean bound = false;
    protected TorrentService service;
    protected Context context;
    private ServiceCallback listener;
    /**
     * Records whether bindService accepted the request, which unbind depends on.
     */
    private boolean bindRequested = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder localBinder) {
            service = ((TorrentService.LocalBinder) localBinder).getService();
            bound = true;
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bound = false;
            service = null;
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    };

    public TorrentServiceClient(Context context) {
        this.context = context;
    }

    /**
     * Get the downloaded size of a torrent
     *
     * @return downloaded bytes, or 0 if not bound
     */
    public long getDownloadedBytes(String mediaURI, String code) {
        if (!bound) {
            return 0L;
        }
        return service.getDownloadedSize(mediaURI, code);
    }

    /**
     * Find the first of the given identifiers that the service knows.
     *
     * @return that identifier or null
     */
    public String findTorrentPath(String filePath, String hash, String magnet) {
        if (!bound) {
            return null;
        }
        return TorrentUtils.pickExistingPath(service, filePath, hash, magnet);
    }

    /**
     * Set up a listener
     */
    public void setListener(ServiceCallback listener) {
        this.listener = listener;
    }

    /**
     * Bind to Torrent service
     */
    public final boolean bind() {
        // BIND_AUTO_CREATE creates the service if it is not running. The result only says whether
        // the request was accepted, and bound stays false until onServiceConnected runs.
        bindRequested = context.bindService(TorrentService.createIntent(context), connection, Context.BIND_AUTO_CREATE);
        return bindRequested;
    }

    /**
     * Get current downloading speed
     */
    public String getDownloadRate(String mediaURI, String mediaName) {
        if (!bound) {
            return "0B/s";
        }
        return service.getDownloadSpeed(mediaURI, mediaName);
    }

    /**
     * The left check short-circuits, so service is never asked while unbound.
     */
    public boolean isServiceReady() {
        return bound && service.isReady();
    }

    public int getTorrentState(String mediaURI, String mediaName) {
        if (!bound) {
            return -1;
        }
        return service.getState(mediaURI, mediaName);
    }

    public final void unbind() {
        // Without this guard, unbinding when no bind was requested would throw.
        if (bindRequested) {
            context.unbindService(connection);
            bindRequested = false;
            // bound is cleared here because an explicit unbind does not trigger
            // onServiceDisconnected.
            bound = false;
        }
    }

    public void pauseTorrent(String mediaURI, String mediaName) {
        if (!bound) return;
        service.pause(mediaURI, mediaName);
    }

    public String removeTorrent(String mediaURI, String mediaName) {
        if (!bound) return null;
        return service.removeTorrent(mediaURI, mediaName);
    }

    public void resumeTorrent(String mediaURI, String mediaName) {
        if (!bound) return;
        service.resume(mediaURI, mediaName);
    }

}
