/*
 * Shows the current folder as a list in a dialog fragment; tapping a folder makes it current and
 * refills the list, tapping a file dismisses the dialog and reports the file. Callers set the
 * title, listener, extensions and folder names, then call show, which stores the start folder.
 * refresh builds the entries from the current folder, and the adapter draws them. The cancel
 * button and cancelling the dialog both report onCancelled.
 */
package com.player.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.player.LayoutRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user walk the folders from a start folder and pick a file with one of the given
 * extensions. The first row goes up to the parent folder; folders named in setFolderNames come
 * before the other folders, then the files follow, each group sorted by name.
 */
public class FileChooserDialog extends DialogFragment {

    public interface Listener {
        void onCancelled();

        void onFileSelected(File file);
    }

    private int titleRes;
    private Listener listener;
    /**
     * Empty means no file matches, so only folders show.
     */
    private String[] extensions = new String[0];
    private String[] folderNames = new String[0];
    /**
     * The folder being listed; null lists nothing.
     */
    private File folder;
    /**
     * Row order: the parent first if there is one, then folders, then files; the adapter and the
     * click handler index into it.
     */
    private final List<File> entries = new ArrayList<>();
    private EntryAdapter adapter;

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExtensions(String[] extensions) {
        this.extensions = extensions != null ? extensions : new String[0];
    }

    public void setFolderNames(String[] folderNames) {
        this.folderNames = folderNames != null ? folderNames : new String[0];
    }

    public void show(FragmentManager manager, File folder) {
        // Skips a second show while already added, and a show after the state was saved, where
        // committing the fragment would throw.
        if (!isAdded() && !manager.isStateSaved()) {
            this.folder = folder;
            show(manager, "custom_subs_dialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the listener, current folder and settings survive
        // a rotation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent row is a directory too, so tapping it goes up.
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    folder = entry;
                    refresh();
                } else {
                    // Dismissed before the listener hears of the file.
                    dismiss();
                    if (listener != null) {
                        listener.onFileSelected(entry);
                    }
                }
            }
        });
        // Fills the list for the start folder before the dialog is built.
        refresh();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // 0 means no title was set.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setView(listView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside tap lands here; the cancel button reports through its own handler.
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void refresh() {
        entries.clear();
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles returns null for an unreadable folder or a non-folder; the list then holds
        // only the parent row.
        File[] list = folder != null ? folder.listFiles() : null;
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    folders.add(file);
                } else if (hasExtension(file)) {
                    files.add(file);
                }
            }
        }
        final List<String> named = Arrays.asList(folderNames);
        Collections.sort(folders, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Example: names {"Subs"} put Subs before Alpha; two named folders, or two others,
                // sort by name ignoring case.
                boolean aNamed = named.contains(a.getName());
                boolean bNamed = named.contains(b.getName());
                if (aNamed != bNamed) {
                    return aNamed ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // A root folder has no parent, so it gets no up row.
        if (folder != null && folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
        }
        entries.addAll(folders);
        entries.addAll(files);
        // null until onCreateDialog has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean hasExtension(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            // Case doesn't matter on either side, and the dot is required. Example: "Movie.SRT"
            // matches "srt"; "notsrt" does not.
            if (name.endsWith("." + extension.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public File getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused; the layout root must be a TextView for the cast below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_item_layout, parent, false);
            }
            File entry = getItem(position);
            String text;
            // The parent row is found by comparing with the current folder's parent and shown as
            // "..".
            if (folder != null && entry.equals(folder.getParentFile())) {
                text = "..";
            } else if (entry.isDirectory()) {
                // Folders end with the separator to set them apart from files.
                text = entry.getName() + File.separator;
            } else {
                text = entry.getName();
            }
            ((TextView) convertView).setText(text);
            return convertView;
        }
    }
}
