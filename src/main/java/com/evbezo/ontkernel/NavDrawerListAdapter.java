/*
 * Adapts the nav drawer items for a ListView. It copies only the items visible at construction
 * into its own list, so positions count visible rows only. Each row is the platform's single-line
 * list layout, with the item's icon drawn left of the title.
 */
package com.evbezo.ontkernel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbezo.ontkernel.navdrawer.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the nav drawer: icon and title of each item visible when the adapter is built. The item
 * id of a row is the item's code.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<NavDrawerItem> mItems = new ArrayList<NavDrawerItem>();

    public NavDrawerListAdapter(Context context, List<NavDrawerItem> items) {
        mContext = context;
        // Visibility is read once here; an item hidden or shown later changes the rows only when a
        // new adapter is built.
        for (NavDrawerItem item : items) {
            if (item.isVisible()) {
                mItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the code lets a click handler tell items apart without relying on the
        // position, which shifts as items are hidden.
        return mItems.get(position).getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            // The cast relies on simple_list_item_1 having a TextView as its root; a recycled row
            // is reused as it is.
            row = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        NavDrawerItem item = mItems.get(position);
        row.setText(item.getTitle());
        // The icon resource id is drawn on the left; the three zeros leave the other sides empty.
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        // The padding of 16 is in pixels, not density-independent units.
        row.setCompoundDrawablePadding(16);
        return row;
    }
}
