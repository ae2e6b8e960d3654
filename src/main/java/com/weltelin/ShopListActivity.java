/*
 * Manages one shopping list through DatabaseAdapter, which is opened in onCreate. reloadData reads
 * every item and every cart row, keeps only this list's, and rebuilds both adapters; every change
 * to the data ends with a call to it. One dialog both adds and edits items, with quantity stepper
 * buttons. The adapters call back into addToCart, removeToCart, editItem and deleteItem.
 */
package com.weltelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltelin.adapters.CartListAdapter;
import com.weltelin.adapters.TwoTextArrayAdapter;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.items.Item;
import com.weltelin.items.ListItem;
import com.weltelin.items.ShoppingListCategories;
import com.weltelin.items.ShoppingListItems;
import com.weltelin.utilities.Functions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The items of one shopping list (extras listID and listName): what is still to buy and what is
 * already in the cart, with the add/edit dialog. Ticking an item moves it to the cart (Status 0)
 * and unticking it there moves it back (Status 1).
 */
public class ShopListActivity extends Activity {

	/**
	 * This order sets the spinner positions. A new item starts at "pc", and a stored unit that is
	 * not in this array falls back to index 0.
	 */
	static final String[] UNITS = {"pc", "pack", "bottle", "can", "box", "kg", "g", "l", "ml", "dozen"};

	TextView listTitle;
	ListView itemsList, cartList;
	DatabaseAdapter mDbHelper;
	Functions f;
	String listID, listName;

	@Override
	protected void onCreate(Bundle saveBundle) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveBundle);
		setContentView(R.layout.activity_shop_list);
		f = new Functions();
		mDbHelper = new DatabaseAdapter(this);
		mDbHelper.open();
		listID = getIntent().getStringExtra("listID");
		listName = getIntent().getStringExtra("listName");
		initializeObjects();
	}

	public void initializeObjects() {
		Typeface fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
		listTitle = (TextView) findViewById(R.id.listTitle);
		itemsList = (ListView) findViewById(R.id.itemsList);
		cartList = (ListView) findViewById(R.id.cartList);
		listTitle.setTypeface(fontDropdownContent);
		listTitle.setText(listName);
		reloadData();
	}

	/** getItems and getItemsStatusZero read every list's rows: only this list's are kept. */
	public void reloadData() {
		ArrayList<Item> toBuy = new ArrayList<Item>();
		for (ShoppingListItems s : mDbHelper.getItems()) {
			// The rows are filtered on the string value of listID with equals.
			if (s.listID.equals(listID)) {
				toBuy.add(new ListItem(s.id, s.listID, s.itemName, s.quantity, s.unit, s.catID, s.notes, s.Status, this, this));
			}
		}
		itemsList.setAdapter(new TwoTextArrayAdapter(this, toBuy));
		ArrayList<ShoppingListItems> cart = new ArrayList<ShoppingListItems>();
		for (ShoppingListItems s : mDbHelper.getItemsStatusZero()) {
			if (s.listID.equals(listID)) {
				cart.add(s);
			}
		}
		cartList.setAdapter(new CartListAdapter(this, 0, cart, this));
	}

	/**
	 * Status 0 puts the item in the cart and status 1 puts it back to buy. The reload redraws both
	 * lists from the database.
	 */
	public void addToCart(String id) {
		mDbHelper.updateCart(id, 0);
		reloadData();
	}

	public void removeToCart(String id) {
		mDbHelper.updateCart(id, 1);
		reloadData();
	}

	public void addItemClicked(View v) {
		// A new item starts with an empty name, quantity "1", the first unit and a null category,
		// which makes the first category the selected one.
		showItemDialog(null, "", "1", UNITS[0], null, "");
	}

	public void editItem(String id, String itemName, String quantity, String unit, String catID, String notes) {
		showItemDialog(id, itemName, quantity, unit, catID, notes);
	}

	/**
	 * The add-item dialog, empty for a new item (id null) or filled with the item to edit. The
	 * name and a category are required.
	 */
	private void showItemDialog(final String id, String name, String count, String unitName, String catID, String note) {
		final Dialog dialog = new Dialog(ShopListActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_add_item);
		Button addItem = (Button) dialog.findViewById(R.id.btnAddItem);
		final EditText itemName = (EditText) dialog.findViewById(R.id.itemName);
		final EditText quantity = (EditText) dialog.findViewById(R.id.quantity);
		final Spinner unit = (Spinner) dialog.findViewById(R.id.unit);
		final Spinner category = (Spinner) dialog.findViewById(R.id.category);
		final EditText notes = (EditText) dialog.findViewById(R.id.notes);
		TextView closeDialog = (TextView) dialog.findViewById(R.id.closeDialog);
		ImageView diminishQuantity = (ImageView) dialog.findViewById(R.id.diminishQuantity);
		ImageView addQuantity = (ImageView) dialog.findViewById(R.id.addQuantity);

		final ArrayList<ShoppingListCategories> categories = mDbHelper.getCategories();
		ArrayList<String> catNames = new ArrayList<String>();
		// catPos stays 0 when catID is null or matches no category. If several categories match,
		// the last one wins.
		int catPos = 0;
		for (int x = 0; x < categories.size(); x++) {
			catNames.add(categories.get(x).catName);
			if (categories.get(x).catID.equals(catID)) {
				catPos = x;
			}
		}
		ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, UNITS);
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unit.setAdapter(unitAdapter);
		// indexOf returns -1 for an unknown unit and the max clamps that to 0. For example, "kg"
		// selects 5 and "cup" selects 0.
		unit.setSelection(Math.max(0, Arrays.asList(UNITS).indexOf(unitName)));
		ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catNames);
		catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		category.setAdapter(catAdapter);
		category.setSelection(catPos);

		itemName.setText(name);
		quantity.setText(count);
		notes.setText(note);
		addItem.setText(id == null ? "add item" : "save item");

		diminishQuantity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Never goes below 1. Unparsable text counts as 1, so "abc" becomes max(1, 0) = 1.
				quantity.setText(String.valueOf(Math.max(1, amount(quantity) - 1)));
			}
		});
		addQuantity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unparsable text counts as 1, so "abc" becomes 2.
				quantity.setText(String.valueOf(amount(quantity) + 1));
			}
		});
		addItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no categories there is nothing to select, so the save is refused with the
				// same alert as an empty name.
				if (itemName.getText().toString().trim().equals("") || categories.isEmpty()) {
					itemName.setBackgroundResource(R.drawable.shopping_edit_text_red);
					itemName.setPadding(10, 10, 10, 10);
					f.showSimpleAlert(ShopListActivity.this, "", "\n" +
							"Please fill out the required field/s\n");
				} else {
					String chosenCat = categories.get(category.getSelectedItemPosition()).catID;
					// The saved quantity is at least 1: "0" and "-3" both become "1", and text too
					// large for an int also fails parsing and becomes "1".
					String howMany = String.valueOf(Math.max(1, amount(quantity)));
					// A null id inserts a new row into this list; any other id updates that row.
					if (id == null) {
						mDbHelper.insertItems(listID, itemName.getText().toString().trim(), howMany,
								unit.getSelectedItem().toString(), chosenCat, notes.getText().toString().trim());
					} else {
						mDbHelper.updateItems(id, itemName.getText().toString().trim(), howMany,
								unit.getSelectedItem().toString(), chosenCat, notes.getText().toString().trim());
					}
					reloadData();
					dialog.dismiss();
				}
			}
		});
		closeDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The transparent background is set after show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Trims and parses the field; empty, non-numeric or overflowing text returns 1.
	 */
	private static int amount(EditText quantity) {
		try {
			return Integer.parseInt(quantity.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public void deleteItem(final String id) {
		// The confirm dialog cannot be dismissed by tapping outside it or pressing Back; only No
		// or Yes closes it.
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
		builder1.setTitle("");
		builder1.setMessage("\n  " + "Do you want to remove this item?  \n");
		builder1.setCancelable(false);
		builder1.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDbHelper.deleteItem(id);
						reloadData();
						dialog.cancel();
					}
				});
		AlertDialog alert12 = builder1.create();
		alert12.show();
		// The message view can be looked up only after show, which is why centring comes last.
		TextView msgTxt = (TextView) alert12.findViewById(android.R.id.message);
		msgTxt.setGravity(Gravity.CENTER);
	}

	public void closeClicked(View v) {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
