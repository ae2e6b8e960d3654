package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltelin.R;
import com.weltelin.items.RecipeCategoryItem;

import java.util.ArrayList;

/**
 * Recipe category rows (the category name). Taps are handled by the list's OnItemClickListener,
 * so the rows themselves take no clicks.
 */
public class CategoryRecipeAdapterv2 extends ArrayAdapter<RecipeCategoryItem> {
    private Context context;

    public CategoryRecipeAdapterv2(Context context, int resource, ArrayList<RecipeCategoryItem> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recipe_category, parent, false);
        }
        TextView categoryName = (TextView) convertView.findViewById(R.id.categoryName);
        categoryName.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf"));
        categoryName.setText(getItem(position).CategoryName);
        return convertView;
    }
}
