/*
 * Shows shopping-list categories as rows, each with the category's catName and a delete icon. The
 * activity given to the constructor is kept so that tapping a row's delete icon calls its
 * deleteCat with that row's catID. The adapter never removes items itself. Each row is inflated
 * once and reused afterwards, with its views kept in a ViewHolder stored in the view's tag.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltelin.R;
import com.weltelin.ShoppingListCategoryActivity;
import com.weltelin.items.RecipeItem;
import com.weltelin.items.ShoppingListCategories;

import java.util.ArrayList;

public class ShoppingListCategoryAdapter extends ArrayAdapter<ShoppingListCategories> {


    /**
     * This is the same list object passed to the superclass, so getCount and getView both read the
     * caller's current contents.
     */
    private ArrayList<ShoppingListCategories> ShoppingListCategories;
    /**
     * The field is static, so all instances share it, and each new adapter's constructor
     * overwrites it.
     */
    private static LayoutInflater inflater;
    private Context context;
    ShoppingListCategoryActivity act;

    public ShoppingListCategoryAdapter(Context context, int textViewResourceId, ArrayList<ShoppingListCategories> categories, ShoppingListCategoryActivity act) {
        super(context, textViewResourceId, categories);
        try {
            this.context = context;
            ShoppingListCategories = categories;
            this.act =act;
            // Any exception in this block is swallowed, so a failed lookup leaves the inflater
            // unset and the adapter still gets built.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
    }


    @Override
    public int getCount() {


        // The count comes from this field rather than from the superclass's copy of the list.
        return ShoppingListCategories.size();

    }

    /**
     * This overload doesn't override ArrayAdapter.getItem(int) and returns its argument unchanged.
     */
    public RecipeItem getItem(RecipeItem position) {
        return position;
    }

    /**
     * Row ids equal positions, so an id follows the slot and not the category when items shift.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is inflated only when the ListView has no recycled view to offer.
                convertView = inflater.inflate(R.layout.item_category,
                        null);
                holder = new ViewHolder();

                holder.categoryName = (TextView) convertView
                        .findViewById(R.id.categoryName);


                holder.catDelete = (ImageView) convertView
                        .findViewById(R.id.catDelete);
                convertView.setTag(holder);
            } else {
                // A recycled row already holds its views in the tag set when it was first
                // inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            final Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTStd-Bd_0.otf");

            Typeface typeface2 = Typeface.createFromAsset(context.getAssets(),
                    "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");


            holder.categoryName.setText(ShoppingListCategories.get(position).catName);
            // The listener is replaced on every bind and captures this call's position. A recycled
            // row therefore deletes the category it now shows.
            holder.catDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    act.deleteCat(ShoppingListCategories.get(position).catID);
                }
            });

        } catch (Exception e) {
        }
        // If binding throws, the exception is swallowed and convertView is returned as it stood,
        // which may be a row still showing old data.
        return convertView;
    }


    public static class ViewHolder {
        public TextView categoryName;
        public ImageView catDelete;
        public TextView listNotes;
    }
}
