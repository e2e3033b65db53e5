/*
 * Lists the downloads stored in the torrent database and polls them while the screen is visible. A
 * ticker on the main looper reloads once a second between onStart and onStop. Each bind asks the
 * TorrentManager for that row's engine state, downloaded bytes and rate. Row buttons act by
 * position on the items list, which every reload rebuilds from scratch.
 */
package se.ixdelio.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import dp.ws.popcorntime.R;

import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.torrent.TorrentStates;
import se.ixdelio.base.torrent.client.TorrentManager;
import se.ixdelio.model.TorrentItem;
import se.ixdelio.util.StorageUtils;

/**
 * The downloads (drawer item 3), newest first, each with its state, progress and speed, refreshed
 * every second; a download can be paused, resumed and removed (with its files). Started with the
 * extra "video-url", the list scrolls to the download of that torrent url.
 */
public final class DownloadsActivity extends UpdateAwareActivity {

    /**
     * Main-looper handler, so the ticker and the posted runnables touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TorrentItem> items = new ArrayList<>();
    private final DownloadsAdapter adapter = new DownloadsAdapter();
    private TorrentManager torrentManager;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Reposts itself after each run, giving one reload per second until onStop removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            reload();
            handler.postDelayed(this, 1000);
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_downloads);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.downloads);

        emptyView = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        torrentManager = new TorrentManager(this);
        reload();
        String videoUrl = getIntent().getStringExtra("video-url");
        // The isEmpty test sits in the loop condition, so a missing or empty extra skips the
        // search; only the first matching row is scrolled to.
        for (int i = 0; i < items.size() && !TextUtils.isEmpty(videoUrl); i++) {
            if (videoUrl.equals(items.get(i).torrentUrl)) {
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        torrentManager.bind();
        handler.post(ticker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ticker is removed before unbinding, so no further tick runs after unbind.
        handler.removeCallbacks(ticker);
        torrentManager.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the rows again and redraws the list.
     */
    private void reload() {
        items.clear();
        // Null projection, selection and arguments read every column of every row; "_id DESC" puts
        // the highest id first.
        Cursor cursor = FavoritesDb.TorrentDatabase.query(this, null, null, null, "_id DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TorrentItem item = new TorrentItem();
                FavoritesDb.TorrentDatabase.fillFromCursor(item, cursor);
                items.add(item);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void refreshItem(int position) {
        // Positions outside the current list, for example after a reload shrank it, are ignored.
        if (position >= 0 && position < items.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    void pauseItem(int position) {
        // Acts on the row at the clicked position; the posted DownloadItemRunnable for that
        // position runs after this click handler returns.
        torrentManager.pauseDownloading(items.get(position));
        handler.post(new DownloadItemRunnable(this, position));
    }

    void resumeItem(int position) {
        torrentManager.restoreTorrent(items.get(position));
        handler.post(new DownloadItemRunnable(this, position));
    }

    void removeItem(int position) {
        torrentManager.removeTorrent(items.get(position));
        // Reloaded at once, so the removed row leaves the list before the next tick.
        reload();
    }

    /**
     * The row's state: paused and waiting for Wi-Fi come from the row, the rest from the engine.
     */
    private String stateText(TorrentItem item, int engineState) {
        // Checked before the engine state, so a row whose state is 1001 reads as paused even if
        // the engine still reports downloading.
        if (1001 == item.state) {
            return getString(R.string.download_paused);
        }
        if (1002 == item.state) {
            return getString(R.string.download_waiting_wifi);
        }
        if (engineState == TorrentStates.stateFinished || engineState == TorrentStates.stateSeeding) {
            return getString(R.string.download_done);
        }
        if (engineState == TorrentStates.stateDownloading) {
            return getString(R.string.download_downloading);
        }
        // Covers -1, which bind passes when no torrent was located for the row.
        if (engineState < 0) {
            return getString(R.string.download_queued);
        }
        // checking the files or fetching the metadata
        return getString(R.string.download_preparing);
    }

    private final class DownloadsAdapter extends RecyclerView.Adapter<DownloadHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DownloadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_download, parent, false));
        }

        @Override
        public void onBindViewHolder(DownloadHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }

    private final class DownloadHolder extends RecyclerView.ViewHolder {
        private final ImageView poster;
        private final TextView title;
        private final TextView status;
        private final ProgressBar progress;
        private final Button pauseResume;
        private final Button remove;

        DownloadHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.download_poster);
            title = view.findViewById(R.id.download_title);
            status = view.findViewById(R.id.download_status);
            progress = view.findViewById(R.id.download_progress);
            pauseResume = view.findViewById(R.id.download_pause_resume);
            remove = view.findViewById(R.id.download_remove);
            // Set once per holder, and it reads the position at click time, so it follows the row
            // across reloads; a row with NO_POSITION is ignored.
            remove.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) removeItem(getAdapterPosition());
            });
        }

        void bind(final TorrentItem item) {
            // Setting the placeholder directly when there is no url also replaces any image left
            // over from a recycled row.
            if (!TextUtils.isEmpty(item.backdropUrl)) {
                Picasso.with(poster.getContext()).load(item.backdropUrl).placeholder(R.drawable.poster).into(poster);
            } else {
                poster.setImageResource(R.drawable.poster);
            }
            // Both season and episode must be non-negative to use the episode title format;
            // otherwise the row shows the overview alone.
            title.setText(item.season >= 0 && item.episode >= 0
                    ? getString(R.string.download_episode_title, item.overview, item.season, item.episode)
                    : item.overview);

            String torrent = torrentManager.locateTorrent(item);
            // With no located torrent, the state is -1 and the bytes are 0, which stateText shows
            // as queued.
            int engineState = TextUtils.isEmpty(torrent) ? -1 : torrentManager.getTorrentState(torrent, item.name);
            long done = TextUtils.isEmpty(torrent) ? 0 : torrentManager.getDownloadedBytes(torrent, item.name);
            boolean complete = engineState == TorrentStates.stateFinished || engineState == TorrentStates.stateSeeding;
            // A finished or seeding torrent shows its full size even if the engine reports fewer
            // bytes.
            if (complete && item.size > 0) {
                done = Math.max(done, item.size);
            }
            progress.setMax(1000);
            // Progress is in thousandths: 1,000,000 of 4,000,000 bytes gives 250, computed as a
            // long and capped at 1000; an unknown size shows 1000 when complete and 0 otherwise.
            progress.setProgress(item.size > 0 ? (int) Math.min(1000, done * 1000 / item.size) : (complete ? 1000 : 0));
            // The rate is requested only when both the row state and the engine state are
            // downloading; otherwise speed stays empty.
            String speed = TorrentStates.stateDownloading == item.state && engineState == TorrentStates.stateDownloading
                    ? torrentManager.getDownloadRate(torrent, item.name) : "";
            // trim removes any whitespace left at the ends of the formatted status, such as after
            // an empty speed.
            status.setText(getString(R.string.download_status, stateText(item, engineState),
                    StorageUtils.formatSize(done), StorageUtils.formatSize(item.size), speed).trim());

            // Captured by the listener below, which is reset on every bind so it matches the state
            // last drawn.
            final boolean paused = 1001 == item.state;
            pauseResume.setText(paused ? R.string.download_resume : R.string.download_pause);
            // A paused row can always be resumed; otherwise the button works only while the row
            // state is downloading and the engine has not finished.
            pauseResume.setEnabled(paused || (TorrentStates.stateDownloading == item.state && !complete));
            pauseResume.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                if (paused) resumeItem(position);
                else pauseItem(position);
            });
        }
    }
}
