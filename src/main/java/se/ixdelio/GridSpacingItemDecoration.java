/*
 * RecyclerView decoration for grids that splits a fixed gap between columns and adds top spacing
 * through an overridable spacingFor hook.
 */
package se.ixdelio;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    protected final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Top spacing only for items past the first row, whose positions are below the span count.
     */
    protected int spacingFor(int spanCount, int column, int position) {
        return position >= spanCount ? spacing : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This cast assumes the parent uses a GridLayoutManager; any other layout manager throws
        // ClassCastException.
        final int spanCount = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        final int column = lp.getSpanIndex();
        final int position = lp.getViewAdapterPosition();

        // Integer division spreads the gap evenly. With spacing 30 and 3 spans, the left/right
        // insets are 0/20, 10/10 and 20/0, so every column loses 20 and each gap is 30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = spacingFor(spanCount, column, position);
    }
}
