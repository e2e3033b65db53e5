/*
 * The caller wires the button with setFragmentManager, setPrompt and setItems. The selection index
 * then sets the text, and a tap hands the list and the current item to a SingleChoiceDialog.
 * setPrompt does not refresh the text, so a prompt set after setItems shows only after the next
 * setSelection.
 */
package se.ixdelio.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentManager;

import com.player.castdevice.ChoiceItem;
import com.player.castdevice.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A button showing the chosen item of a list; a tap opens the list to choose another, and the
 * chosen item's onSelected runs.
 */
public final class ItemSelectButton extends AppCompatButton implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private String prompt;
    private List<ChoiceItem<?>> items = new ArrayList<>();
    /**
     * -1 means nothing is chosen; any index outside the list is treated the same way.
     */
    private int selection = -1;

    public ItemSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setItems(List<ChoiceItem<?>> items, int selection) {
        // A null list becomes an empty one and disables the button; a given list is kept as it is,
        // not copied, and getItems returns that same list.
        this.items = items != null ? items : new ArrayList<>();
        setEnabled(!this.items.isEmpty());
        setSelection(selection);
    }

    public void setSelection(int selection) {
        this.selection = selection;
        // Out-of-range indexes are stored as given; with three items, both 3 and -1 show the
        // prompt.
        setText(selection >= 0 && selection < items.size() ? items.get(selection).getTitle() : prompt);
    }

    public List<ChoiceItem<?>> getItems() {
        return items;
    }

    @Override
    public void onClick(View view) {
        // Does nothing until a fragment manager is set, or while the list is empty; an
        // out-of-range selection opens the dialog with no item marked.
        if (fragmentManager != null && !items.isEmpty()) {
            new SingleChoiceDialog().showChoices(fragmentManager, prompt, items,
                    selection >= 0 && selection < items.size() ? items.get(selection) : null);
        }
    }
}
