/*
 * Lists stores by lowercase name and narrows them by search text. The constructor copies the given
 * list into allStores. filter then rebuilds the displayed list from that copy and calls
 * notifyDataSetChanged, so getCount and getView reflect only the matches. The displayed list is
 * the caller's own list, also held by the superclass, so filter changes it in place.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltelin.R;
import com.weltelin.items.StoresItem;

import java.util.ArrayList;
import java.util.Locale;

public class StoreAdapter extends ArrayAdapter<StoresItem> {


    /**
     * Stores is the displayed list and the same object passed to super. allStores is the full set
     * that filter draws from.
     */
    private ArrayList<StoresItem> Stores,allStores;
    /**
     * The field is static, so all instances share it, and the latest constructor's value wins.
     */
    private static LayoutInflater inflater;
    private Context context;

    public StoreAdapter(Context context, int textViewResourceId, ArrayList<StoresItem> stores) {
        super(context, textViewResourceId, stores);
        try {
            this.context = context;
            Stores = stores;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The copy is taken once, so stores added to the caller's list later are lost the next
            // time filter clears it.
            this.allStores = new ArrayList<StoresItem>();
            this.allStores.addAll(Stores);
        } catch (Exception e) {
        }



    }


    @Override
    public int getCount() {


        // The count is the number of current matches, not the full set.
        return Stores.size();

    }

    /**
     * This overload doesn't override getItem(int) and returns its argument unchanged.
     */
    public StoresItem getItem(StoresItem position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_store,
                        null);

                holder = new ViewHolder();

                holder.storeName = (TextView) convertView
                        .findViewById(R.id.storeName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTStd-Bd_0.otf");

            final Typeface typeface2 = Typeface.createFromAsset(context.getAssets(),
                    "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

            // toLowerCase() with no argument uses the default locale, the same one filter matches
            // in.
            holder.storeName.setText(this.Stores.get(position).getStoreName().toLowerCase());
            holder.storeName.setTypeface(typeface2);

        } catch (Exception e) {
        }
        return convertView;
    }
    /**
     * Keeps stores whose name or address contains the text, ignoring case. Empty text restores all
     * of them. For example, "Mall" becomes "mall" and keeps a store whose address contains "MALL"
     * even if its name doesn't match. A null argument throws a NullPointerException here.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first stops repeated calls from adding duplicates.
        Stores.clear();
        if (charText.length() == 0) {
            Stores.addAll(allStores);
        }
        else
        {
            for (StoresItem wp : allStores)
            {
                if (wp.getStoreName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getAddress().toLowerCase(Locale.getDefault()).contains(charText)   )
                {
                    Stores.add(wp);
                }
            }
        }
        // Without this notification the list wouldn't redraw with the new count.
        notifyDataSetChanged();
    }




    public static class ViewHolder {
        public TextView storeName, storeAddress;
    }
}
