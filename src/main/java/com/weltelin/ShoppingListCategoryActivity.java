/*
 * Lists shopping categories from the database and lets the user add a category through a dialog or
 * delete one after a confirmation. The database connection is opened in onCreate and closed in
 * onDestroy. Each successful change is followed by reloadData, which builds a new adapter over the
 * current categories. deleteCat takes a category id from its caller and reloads only if the
 * database reports the row as deleted.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltelin.adapters.ShoppingListCategoryAdapter;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.utilities.Functions;

public class ShoppingListCategoryActivity extends Activity{
	RelativeLayout dropDownMenu;
	TextView createNew,checkAll,unCheckAll,manageCategories,deleteList,deleteAll;
	ListView list;
	ShoppingListCategoryAdapter listAdapter;
	ImageView bg_dim;
	DatabaseAdapter mDbHelper;
	Functions f;
	@Override
	protected void onCreate(Bundle saveBundle){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveBundle);
		setContentView(R.layout.activity_shopping_categories);
		f = new Functions();
		mDbHelper = new DatabaseAdapter(this);
		// Stays open for the whole life of the activity; reloadData, insertNewCategory and
		// deleteCategory all use it until onDestroy closes it.
		mDbHelper.open();
		initializeObjects();
	}
	public void initializeObjects(){
		Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTStd-Bd_0.otf");
		Typeface.createFromAsset(getAssets(),"fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
		list= (ListView)findViewById(R.id.list);
		reloadData();
		
	}
	public void reloadData(){
		// Passes this activity to the adapter in addition to the context and the fresh category
		// list from the database.
		listAdapter = new ShoppingListCategoryAdapter(this,0, mDbHelper.getCategories(),ShoppingListCategoryActivity.this);
		list.setAdapter(listAdapter);
	}
	public void closeClicked(View v){
		this.finish();
	}
	@Override
	public void onBackPressed(){
		this.finish();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mDbHelper.close();
	}
	/**
	 * Dialog to add a category. It stays open until a non-empty name is saved or the close text is
	 * tapped.
	 */
	public void addCategory(View v){
		final Dialog dialog = new Dialog(ShoppingListCategoryActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.add_shopping_category);
		Button addItem=(Button)dialog.findViewById(R.id.btnAddItem);
		final EditText categoryText=(EditText)dialog.findViewById(R.id.categoryText);
		TextView closeDialog=(TextView)dialog.findViewById(R.id.closeDialog);
		addItem.setText("add category");
		addItem.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				// The check is an exact empty match with no trim, so any non-empty text, including
				// spaces, is accepted.
				if(categoryText.getText().toString().equals("")){
					categoryText.setHintTextColor(Color.RED);
					if(categoryText.getText().toString().equals("")){
						categoryText.setBackgroundResource(R.drawable.shopping_edit_text_red);
					}else{
						categoryText.setBackgroundResource(R.drawable.shopping_edit_text);
					}
					f.showSimpleAlert(ShoppingListCategoryActivity.this,"", "\n" +
							"Please fill out the required field/s\n");
				}
				else{
					categoryText.setBackgroundResource(R.drawable.shopping_edit_text);
					// Stores the text as typed (untrimmed), then reloads so the new category
					// shows.
					mDbHelper.insertNewCategory(categoryText.getText().toString());
					reloadData();
					dialog.dismiss();
				}
			}
		});
		closeDialog.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Asks for confirmation before deleting the category with id `sid`. setCancelable(false) means
	 * only the buttons close the dialog.
	 */
	public void deleteCat(final String sid) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this,android.app.AlertDialog.THEME_HOLO_LIGHT);
		builder1.setTitle("");
		builder1.setMessage("\n  "+"Do you want to delete this category?  \n");
		builder1.setCancelable(false);
		builder1.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						boolean isDeleted = mDbHelper.deleteCategory(sid);
						// Reloads only when deleteCategory reports success; otherwise the list is
						// left unchanged.
						if(isDeleted){
							reloadData();
						}
						dialog.cancel();
					}
				});
		AlertDialog alert12 = builder1.create();
		alert12.show();
		// Centering works only after show(), once the message view exists.
		TextView msgTxt = (TextView) alert12.findViewById(android.R.id.message);
		msgTxt.setGravity(Gravity.CENTER);
}
}
