/*
 * Browses folders through a list that refresh rebuilds from the current field: null means the
 * storage volume list, and otherwise that folder's subfolders. Tapping a row opens the folder
 * tagged on it. Back climbs one level, stopping at the volume list. Choose returns the current
 * path as EXTRA_FOLDER with RESULT_OK.
 */
package se.ixdelio.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dp.ws.popcorntime.R;
import se.ixdelio.settings.StorageVolume;
import se.ixdelio.settings.StorageVolumeFinder;

/**
 * Lets the user pick the folder that holds the cache and the downloads: it starts at the storage
 * volumes, opens a folder on a tap, and returns the folder in view on "choose".
 */
public final class FolderChooserActivity extends BaseLocalizedActivity {

    public static final String EXTRA_FOLDER = "folder";

    private LinearLayout list;
    private TextView pathView;
    /**
     * Null while the volume list is shown, and choose is disabled then.
     */
    private File current;

    /**
     * Compares by name only, ignoring case, so "movies" sorts before "Music".
     */
    static int compareFiles(File one, File two) {
        return one.getName().compareToIgnoreCase(two.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_folder_chooser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cache_folder);
        list = findViewById(R.id.folders);
        pathView = findViewById(R.id.path);
        findViewById(R.id.choose).setOnClickListener(v -> choose());
        // Posted to this thread's looper, so it runs after onCreate has returned.
        new Handler().post(new FolderRefreshRunnable(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (current != null) {
            File parent = current.getParentFile();
            // At a volume root, back returns to the volume list instead of climbing above it;
            // elsewhere it goes to the parent, and a null parent also ends at the list.
            current = isVolume(current) ? null : parent;
            refresh();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isVolume(File folder) {
        // The volumes are looked up again on each call; a match uses File.equals, so both paths
        // must be written the same way.
        for (StorageVolume volume : StorageVolumeFinder.findStorageVolumes(this)) {
            if (volume.directory.equals(folder)) {
                return true;
            }
        }
        return false;
    }

    void refresh() {
        list.removeAllViews();
        pathView.setText(current != null ? current.getAbsolutePath() : null);
        findViewById(R.id.choose).setEnabled(current != null);
        List<File> folders = new ArrayList<>();
        if (current == null) {
            for (StorageVolume volume : StorageVolumeFinder.findStorageVolumes(this)) {
                folders.add(volume.directory);
            }
        } else {
            // listFiles returns null when the folder cannot be read, which leaves the list empty.
            File[] children = current.listFiles(File::isDirectory);
            if (children != null) {
                folders.addAll(Arrays.asList(children));
            }
            // Only subfolders are sorted; volumes keep the order StorageVolumeFinder returns.
            Collections.sort(folders, FileNameComparator.INSTANCE);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (File folder : folders) {
            TextView item = (TextView) inflater.inflate(R.layout.item_folder, list, false);
            // Volumes show their full path and subfolders only their name; the tag keeps the File
            // that handleClick reads back.
            item.setText(current == null ? folder.getAbsolutePath() : folder.getName());
            item.setTag(folder);
            item.setOnClickListener(new FolderClickListener(this));
            list.addView(item);
        }
    }

    void handleClick(View view) {
        current = (File) view.getTag();
        refresh();
    }

    private void choose() {
        // Does nothing while no folder is open.
        if (current != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FOLDER, current.getAbsolutePath()));
            finish();
        }
    }
}
