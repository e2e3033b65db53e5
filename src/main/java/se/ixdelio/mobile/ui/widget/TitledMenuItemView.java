/*
 * Changes only setText, putting in the item's title whenever a null text arrives; all else is
 * ActionMenuItemView's.
 */
package se.ixdelio.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.menu.ActionMenuItemView;

/**
 * A toolbar item that shows its title next to its icon on every screen size, so that a
 * placeholder icon has its word. Toolbars inflate it through layout/abc_action_menu_item_layout.
 */
public final class TitledMenuItemView extends ActionMenuItemView {

    public TitledMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // While no item data is set, the null is passed on unchanged.
        super.setText(text == null && getItemData() != null ? getItemData().getTitle() : text, type);
    }
}
