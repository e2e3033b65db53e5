/*
 * show stores the event as an argument, and onCreate reads it back and binds a
 * TorrentWatchControl. Once the service connects, the event and the listener go to
 * configureTorrent, and the listener's callbacks then update the dialog's views. The launched flag
 * is shared by the listener and onDismiss: it lets onPrepared start the player only once, and it
 * stops a dismissal after that start from cancelling the torrent. The bind in onCreate is paired
 * with the unbind in onDestroy.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import dp.ws.popcorntime.R;

import se.ixdelio.base.torrent.client.ServiceCallback;
import se.ixdelio.base.torrent.client.TorrentWatchControl;
import se.ixdelio.base.torrent.progress.TorrentFileAdapter;
import se.ixdelio.base.torrent.progress.TorrentProgress;
import se.ixdelio.base.torrent.progress.TorrentStatus;
import se.ixdelio.features.HoldOnChecker;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.player.PlayerActivity;
import se.ixdelio.model.PlaybackEvent;

/**
 * Streams the chosen torrent: has the service add it and download it in order, shows the
 * buffering progress, and once enough is there has its target fragment start the player on the
 * file for the target request code. Cancel stops the stream.
 */
public final class WatchViewDialog extends DialogFragment {

    private PlaybackEvent event;
    private TorrentWatchControl control;
    private ProgressBar progressBar;
    private TextView statusView;
    /**
     * Set once onPrepared has started the player and never cleared again.
     */
    private boolean launched;

    /**
     * Each callback first checks isAdded and the views, so a report that arrives while the
     * fragment is detached, or before onCreateDialog has built the views, changes nothing.
     */
    private final TorrentFileAdapter listener = new TorrentFileAdapter() {
        @Override
        public void onStarted() {
            if (isAdded() && statusView != null) {
                statusView.setText(getString(R.string.watch_buffering, 0));
            }
        }

        @Override
        public void onProgress(TorrentProgress progress) {
            if (isAdded() && TorrentStatus.BUFFERING == progress.status && progressBar != null) {
                // Whole percent of the buffer: 30 downloaded of a total of 120 gives 3000 / 120 =
                // 25, which both the bar (max 100) and the status text show.
                int percent = progress.downloaded * 100 / progress.total;
                progressBar.setIndeterminate(false);
                progressBar.setProgress(percent);
                statusView.setText(getString(R.string.watch_buffering, percent));
            }
        }

        @Override
        public void onPrepared() {
            if (!isAdded() || launched) {
                return;
            }
            // Set before the player starts, so a repeated onPrepared returns early and the
            // dismissal below does not cancel the torrent.
            launched = true;
            // The details screen that showed this dialog starts the player and gets its result.
            PlayerActivity.startPlayer(getTargetFragment(), new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(event.directory, event.streamUrl))),
                    new HoldOnChecker(((ComponentProvider) requireContext().getApplicationContext()).getPrimaryComponent()).isHoldOnActive(),
                    getTargetRequestCode(), null, event);
            // Uses dismissAllowingStateLoss so that a callback arriving after the activity has
            // saved its state does not throw.
            dismissAllowingStateLoss();
        }
    };

    /**
     * The event goes in as an argument parcel so that onCreate finds it again after the fragment
     * is recreated; use this rather than the plain show, which leaves the arguments unset and
     * makes requireArguments throw.
     */
    public void show(FragmentManager manager, PlaybackEvent event, String tag) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("watch-info", event);
        setArguments(arguments);
        show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = requireArguments().getParcelable("watch-info");
        control = new TorrentWatchControl(requireContext().getApplicationContext());
        // The listener is set before bind so that onConnected, the only callback that acts, can
        // pass the event and the progress listener to the service.
        control.setListener(new ServiceCallback() {
            @Override
            public void onConnected() {
                control.configureTorrent(event, listener);
            }

            @Override
            public void onDisconnected() {
            }
        });
        control.bind();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.view_watch, null);
        ((TextView) view.findViewById(R.id.watch_title)).setText(event.overview);
        statusView = view.findViewById(R.id.watch_status);
        progressBar = view.findViewById(R.id.watch_progress);
        // A max of 100 matches the whole percent that onProgress computes.
        progressBar.setMax(100);
        statusView.setText(R.string.watch_connecting);
        // The cancel button has no listener of its own: pressing it dismisses the dialog, and
        // onDismiss then cancels the torrent.
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissed before the player opened, and not for a rotation: the stream is not wanted.
        if (!launched && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            control.cancelTorrent(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the bind in onCreate; each recreated fragment builds and binds its own control.
        control.unbind();
    }
}
