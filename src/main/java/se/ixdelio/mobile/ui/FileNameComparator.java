/*
 * Stateless shared comparator that orders File objects by delegating to
 * FolderChooserActivity.compareFiles; each argument is cast to File, so any other type throws
 * ClassCastException.
 */
package se.ixdelio.mobile.ui;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator  {
    public static final FileNameComparator INSTANCE = new FileNameComparator();
    private FileNameComparator() {}
    @Override
    public final int compare(Object obj, Object another) { return FolderChooserActivity.compareFiles((File) obj, (File) another); }
}
