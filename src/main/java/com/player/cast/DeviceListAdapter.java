/*
 * Turns device items into two-line rows, with the name above the description, for the chooser
 * list. Recycled row views are reused through a holder stored in each view's tag.
 */
package com.player.cast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.player.LayoutRes;
import com.player.ViewIds;

public class DeviceListAdapter<Device> extends ArrayAdapter<DeviceItem<Device>> {

    /**
     * Caches both text views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public final TextView primaryText;
        public final TextView secondaryText;

        public ViewHolder(View itemView) {
            this.primaryText = itemView.findViewById(ViewIds.textPrimary);
            this.secondaryText = itemView.findViewById(ViewIds.textSecondary);
        }
    }

    public DeviceListAdapter(Context context) {
        // Passes resource 0 because getView inflates its own layout and never uses ArrayAdapter's
        // default one.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(LayoutRes.item_cast_device, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view always came from the branch above, so its tag is a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceItem item = getItem(position);
        holder.primaryText.setText(item.getName());
        holder.secondaryText.setText(item.getDescription());
        return convertView;
    }
}
