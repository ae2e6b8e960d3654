/*
 * Represents one shopping-list entry as a row for a list adapter that mixes row kinds. The
 * constructor copies the entry's fields and keeps the ShopListActivity that handles row actions.
 * getViewType reports the LIST_ITEM ordinal so the adapter recycles only matching rows. getView
 * binds the name and notes, then routes the check, edit and delete taps back to the activity with
 * this entry's id and values.
 */
package com.weltelin.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelin.R;
import com.weltelin.ShopListActivity;
import com.weltelin.adapters.TwoTextArrayAdapter;
import com.weltelin.database.DatabaseAdapter;

public class ListItem implements Item{

    /**
     * Entry values are final and fixed at construction; showing changed data needs a new ListItem.
     */
    private final String id;
    private final String listID;
    private final String itemName;
    private final String quantity;
    private final String unit;
    private final String catID;
    private final String notes;
    private final String Status;

    private final Context ctx;
    private final ShopListActivity act;

    DatabaseAdapter mDbHelper;

    public ListItem(String id, String listID, String itemName, String quantity, String unit, String catID, String notes, String Status, Context ctx, ShopListActivity act) {

        this.id = id;
        this.listID = listID;
        this.itemName = itemName;
        this.quantity = quantity;
        this.unit = unit;
        this.catID = catID;
        this.notes = notes;
        this.Status = Status;

        this.ctx = ctx;
        this.act = act;
        // Every instance makes its own DatabaseAdapter, left unopened: nothing here reads it, and a
        // row has no point at which to close it.
        mDbHelper = new DatabaseAdapter(ctx);
    }

    /**
     * The ordinal ties this row to the adapter's RowType enum, so reordering that enum changes the
     * number returned.
     */
    @Override
    public int getViewType() {
        return TwoTextArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // A recycled view is reused as is, so every child is looked up and rebound on each call.
        if (convertView == null) {
            view = inflater.inflate(R.layout.my_list_item, null);
        } else {
            view = convertView;
        }

        TextView text1 = (TextView) view.findViewById(R.id.list_content2);
        TextView text2 = (TextView) view.findViewById(R.id.note);
        ImageView editItem = (ImageView) view.findViewById(R.id.editItem);
        ImageView deleteItem = (ImageView) view.findViewById(R.id.deleteItem);
        ImageView shoppingCheck = (ImageView) view.findViewById(R.id.shoppingCheck);

        LinearLayout itemCell = (LinearLayout) view.findViewById(R.id.itemCell);

        text1.setText(itemName);
        text2.setText(notes);

        // Listeners are set on every bind, replacing any that another item left on a recycled
        // view, so taps always act on this item's id.
        shoppingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                act.addToCart(id);
            }
        });

        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                act.editItem(id, itemName, quantity, unit, catID, notes);
            }
        });

        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                act.deleteItem(id);
            }
        });

        return view;
    }

}
