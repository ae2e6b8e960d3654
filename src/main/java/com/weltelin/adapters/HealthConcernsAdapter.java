package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltelin.R;
import com.weltelin.items.HealthConcernsItems;

import java.util.ArrayList;

/**
 * Health topic rows (the topic's name). Taps are handled by the list's OnItemClickListener, so
 * the rows themselves take no clicks.
 */
public class HealthConcernsAdapter extends ArrayAdapter<HealthConcernsItems> {
    private Context context;

    public HealthConcernsAdapter(Context context, int resource, ArrayList<HealthConcernsItems> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_health_concerns, parent, false);
        }
        TextView concernName = (TextView) convertView.findViewById(R.id.concernName);
        concernName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf"));
        concernName.setText(getItem(position).ConcernName);
        return convertView;
    }
}
