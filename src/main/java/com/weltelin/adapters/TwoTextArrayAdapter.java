/*
 * Shows a mixed list of plain rows and header rows built from Item objects. Each item's
 * getViewType picks the layout, my_list_item or header, when a row is created, and the item then
 * fills the row through its own getView. Reporting two view types lets ListView hand back only
 * recycled rows of the same type.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.weltelin.R;
import com.weltelin.items.Item;

import java.util.List;

public class TwoTextArrayAdapter extends ArrayAdapter<Item> {

    private LayoutInflater mInflater;
    /**
     * These are the values getItemViewType must return. They match the ordinals of RowType:
     * LIST_ITEM is 0 and HEADER_ITEM is 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public static enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    /**
     * The holder only records the last view an item returned. The binding itself is done by the
     * Item.
     */
    public static class ViewHolder {
        public View View;
    }

    public TwoTextArrayAdapter(Context context, List<Item> items) {
        super(context, 0, items);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // This returns 2, so every item's view type must be 0 or 1.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // ListView recycles only rows of the same type, so the reuse branch needs no layout check.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.my_list_item, null);
                    holder.View = getItem(position).getView(mInflater, convertView);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.header, null);
                    holder.View = getItem(position).getView(mInflater, convertView);
                    break;
            }
            // Any type other than the two cases leaves convertView null, and this call then throws
            // a NullPointerException.
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A recycled row is rebound by the item at the new position.
            holder.View = getItem(position).getView(mInflater, convertView);
        }

        return convertView;
    }

}
