/*
 * Declares, with no implementation, what a paging view needs from its page source: page count,
 * titles and widths; creating, destroying and matching page objects to views; the start and end of
 * an update; observer registration; and saving and restoring state. Every method is abstract, so
 * subclasses supply all behaviour.
 */
package view.paging;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a paging view and saves and restores their state.
 */

public abstract class PagerAdapter {
    public abstract int getCount ();
    public abstract int getItemPosition (Object object);
    public abstract CharSequence getPageTitle (int position);
    public abstract Object instantiateItem (ViewGroup container, int position);
    public abstract void startUpdate (ViewGroup container);
    public abstract void destroyItem (ViewGroup container, int position, Object object);
    public abstract boolean isViewFromObject (View view, Object object);
    public abstract float getPageWidth (int position);
    /**
     * Package-private, unlike the other methods, so only classes in view.paging can implement or
     * call it.
     */
    abstract void notifyDataSetObserver (DataSetObserver observer);
    public abstract void finishUpdate (ViewGroup container);
    public abstract void registerDataSetObserver (DataSetObserver observer);
    public abstract void setPrimaryItem (ViewGroup container, int position, Object object);
    public abstract Parcelable saveState ();
    public abstract void unregisterDataSetObserver (DataSetObserver observer);
    public abstract void restoreState (Parcelable state, ClassLoader loader);
}
