/*
 * Lists shopping-list entries, each row showing the item's name and notes with three tappable
 * icons: a check, an edit and a delete. Rows are recycled through a ViewHolder stored as the row's
 * tag. Every bind installs fresh click listeners that read the entry at their position when
 * tapped. They hand its id, or for edit all of its fields, to the ShopListActivity given to the
 * constructor, and the adapter itself never changes the list.
 */
package com.weltelin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelin.R;
import com.weltelin.ShopListActivity;
import com.weltelin.items.RecipeItem;
import com.weltelin.items.ShoppingListItems;

import java.util.ArrayList;

public class CartListAdapter extends ArrayAdapter<ShoppingListItems> {
    /**
     * Receiver of all row actions; it must be non-null before any icon is tapped.
     */
    ShopListActivity act;
    /**
     * Static, so it is shared by every instance and reset by each constructor.
     */
    private static LayoutInflater inflater=null;
    private Context context;
    /**
     * The caller's list, kept by reference; positions index into it both at bind time and when a
     * listener fires.
     */
    private ArrayList<ShoppingListItems> ShoppingListItems;
    public CartListAdapter(Context context, int textViewResourceId,
                                         ArrayList<ShoppingListItems> ShoppingListItems, ShopListActivity act)
    {
        super(context, textViewResourceId, ShoppingListItems);
        try
        {
            this.context = context;
            this.ShoppingListItems = ShoppingListItems;
            this.act = act;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e)
        {

        }
    }
    public static class ViewHolder
    {
        public TextView itemName, itemNotes;
        public LinearLayout itemCell;
        public ImageView deleteItem, editItem, shoppingCheck;
    }
    @Override
    public int getCount()
    {
        return ShoppingListItems.size();
    }
    public RecipeItem getItem(RecipeItem position)
    {
        return position;
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        ViewHolder holder;
        try
        {
            if (vi == null)
            {
                // Inflated only when no recycled row is given; otherwise the cached holder is read
                // back from the tag.
                vi = inflater.inflate(R.layout.item_cart, null);
                holder = new ViewHolder();
                holder.shoppingCheck = (ImageView) vi.findViewById(R.id.shoppingCheck);
                holder.itemName = (TextView) vi.findViewById(R.id.itemName);
                holder.itemNotes = (TextView) vi.findViewById(R.id.itemNotes);
                holder.editItem = (ImageView) vi.findViewById(R.id.editItem);
                holder.deleteItem = (ImageView) vi.findViewById(R.id.deleteItem);
                holder.itemCell = (LinearLayout) vi.findViewById(R.id.itemCell);
                vi.setTag(holder);
            }else {
                holder=(ViewHolder)vi.getTag();
            }
            Typeface fontBold= Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTStd-Bd_0.otf");
            Typeface fontMedium= Typeface.createFromAsset(context.getAssets(),
                    "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
            // Name and notes are set on every bind, so a recycled row never keeps another entry's
            // text.
            holder.itemName.setText(ShoppingListItems.get(position).itemName);
            holder.itemNotes.setText(ShoppingListItems.get(position).notes);
            // Tapping the check passes only the entry's id to the activity.
            holder.shoppingCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up when tapped, not when bound, so it is whatever sits
                    // at this position in the list at that moment.
                    act.removeToCart(ShoppingListItems.get(position).id);
                }
            });
            holder.editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes id, name, quantity, unit, category id and notes, in that order, to
                    // the activity.
                    act.editItem(ShoppingListItems.get(position).id,
                            ShoppingListItems.get(position).itemName,
                            ShoppingListItems.get(position).quantity,
                            ShoppingListItems.get(position).unit,
                            ShoppingListItems.get(position).catID,
                            ShoppingListItems.get(position).notes);
                }
            });
            holder.deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete also passes just the id.
                    act.deleteItem(ShoppingListItems.get(position).id);
                }
            });
        } catch (Exception e){}
        return vi;
    }
}
