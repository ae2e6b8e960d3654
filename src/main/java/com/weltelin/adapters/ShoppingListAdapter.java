/*
 * Lists ShoppingList entries with their name, notes and a check image. Each bind shows the ticked
 * or empty box based on the item's isCheck flag. A tap on the box flips that flag and redraws the
 * list through notifyDataSetChanged. The list given to the constructor is the one the adapter
 * reads and the ArrayAdapter superclass holds, so the caller sees every flag change.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltelin.R;
import com.weltelin.items.RecipeItem;
import com.weltelin.items.ShoppingList;

import java.util.ArrayList;

public class ShoppingListAdapter extends ArrayAdapter<ShoppingList> {
    /**
     * Static, so all instances share the inflater most recently set by a constructor.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<ShoppingList> shoppingLists = new ArrayList<>();
    private Context context;

    public ShoppingListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ShoppingList> objects) {
        super(context,resource,objects);
        try{
            this.context = context;
            this.shoppingLists = objects;
            inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }catch(Exception e){

        }
    }

    /**
     * This overload takes a RecipeItem and returns it unchanged; it does not replace
     * ArrayAdapter.getItem(int).
     */
    public RecipeItem getItem(RecipeItem position){
        return position;
    }

    @Override
    public long getItemId(int position){
        // The id is the position, so it moves with inserts and removals.
        return position;
    }

    @Override
    public int getCount(){
        return this.shoppingLists.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        try{
            final ViewHolder viewHolder;
            // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
            // returns its holder through getTag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_items, null);
                viewHolder = new ViewHolder();
                viewHolder.listName = (TextView)convertView.findViewById(R.id.listName);
                viewHolder.listNotes = (TextView)convertView.findViewById(R.id.listNotes);
                viewHolder.checkBox = (ImageView)convertView.findViewById(R.id.checkBox);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Bd_0.otf");
            Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");

            viewHolder.listName.setText(shoppingLists.get(position).listName);
            viewHolder.listNotes.setText(shoppingLists.get(position).listNotes);

            // Both branches set an image because a recycled row may still show the other state
            // from its previous item.
            if(shoppingLists.get(position).isCheck){
                viewHolder.checkBox.setImageResource(R.drawable.checked_shopping);
            }else{
                viewHolder.checkBox.setImageResource(R.drawable.checkbox_shopping);
            }

            // Replaced on every bind, so the captured position always refers to the item this row
            // now shows.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("checkBox", "Checkbox ticked..");

                    // Flips isCheck: true becomes false with the empty box, and false becomes true
                    // with the ticked box. The image is set at once, and notifyDataSetChanged then
                    // rebinds the visible rows from the flags.
                    if (shoppingLists.get(position).isCheck) {
                        viewHolder.checkBox.setImageResource(R.drawable.checkbox_shopping);
                        shoppingLists.get(position).setCheck(false);

                        notifyDataSetChanged();
                    } else {
                        viewHolder.checkBox.setImageResource(R.drawable.checked_shopping);
                        shoppingLists.get(position).setCheck(true);

                        notifyDataSetChanged();
                    }
                }
            });

        }catch(Exception e){

        }

        return convertView;
    }

    /**
     * Caches the row's check image and two texts so each view is found only once per inflated row.
     */
    public static class ViewHolder{
        public ImageView checkBox;
        public TextView listName,listNotes;
    }
}
