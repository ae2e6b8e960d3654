/*
 * Shows the saved shopping lists and a collapsible drop-down menu for acting on them. Lists come
 * from the DatabaseAdapter opened in onCreate and closed in onDestroy. reloadData rebuilds the
 * adapter from `sl` after every change. Most menu actions first collapse the menu and fade out the
 * dim overlay with the same height animation. Check and uncheck change only the in-memory `sl`
 * objects. Delete removes every checked list after a Yes confirmation. The add dialog inserts a
 * new list with its notes.
 */
package com.weltelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltelin.adapters.ShoppingListAdapter;
import com.weltelin.database.DatabaseAdapter;
import com.weltelin.items.ShoppingList;
import com.weltelin.utilities.Functions;

import java.util.ArrayList;

public class ShoppingListActivity extends Activity{

	/**
	 * Menu panel that menuClicked grows from 1 pixel to its measured height and every collapse
	 * shrinks back to GONE; its visibility is the open/closed state.
	 */
	RelativeLayout dropDownMenu;
	TextView createNew,checkAll,unCheckAll,manageCategories,deleteList,deleteAll;
	ListView list;
	ShoppingListAdapter listAdapter;
	/**
	 * Overlay faded in with the menu and faded out with every collapse, so it is visible only
	 * while the menu is open.
	 */
	ImageView bg_dim;
	DatabaseAdapter mDbHelper;
	Functions f;
	/**
	 * Rows shown by listAdapter; check flags set on these objects are what deleteItem reads to
	 * decide which lists to remove.
	 */
	ArrayList<ShoppingList> sl;
	@Override
	protected void onCreate(Bundle saveBundle){		
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveBundle);
		setContentView(R.layout.activity_shopping_list);
		f = new Functions();
		mDbHelper = new DatabaseAdapter(this);
		// Kept open for the whole life of the activity and closed in onDestroy; every reload,
		// insert and delete goes through this one connection.
		mDbHelper.open();
		initializeObjects();
	}
	public void initializeObjects(){
		Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTStd-Bd_0.otf");
		Typeface.createFromAsset(getAssets(),"fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
		dropDownMenu= (RelativeLayout)findViewById(R.id.dropDownMenu);
		bg_dim= (ImageView)findViewById(R.id.bg_dim);
		list= (ListView)findViewById(R.id.list);
		createNew= (TextView)findViewById(R.id.createNew);
		checkAll= (TextView)findViewById(R.id.checkAll);
		unCheckAll= (TextView)findViewById(R.id.unCheckAll);
		manageCategories= (TextView)findViewById(R.id.manageCategories);
		deleteList= (TextView)findViewById(R.id.deleteList);
		reloadData();
	}
	/**
	 * Rebuilds `sl` and a new adapter from the database instead of patching the old ones, so new
	 * or deleted lists show right away.
	 */
	public void reloadData(){
		sl=mDbHelper.getShoppingList();
		listAdapter = new ShoppingListAdapter(this,0, sl);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent i = new Intent(ShoppingListActivity.this,ShopListActivity.class);
				// Index `pos` is applied to a freshly queried list, not to `sl`, so it matches the
				// row only while the database order equals the displayed order.
				i.putExtra("listID", mDbHelper.getShoppingList().get(pos).listID);
				i.putExtra("listName", mDbHelper.getShoppingList().get(pos).listName);
				startActivity(i);
			}
		});
	}
	public void checkAll(View v){
		// Height from the latest measure or layout pass, i.e. the menu's current on-screen height;
		// the shrink runs from this value to zero.
		int initialHeight = dropDownMenu.getMeasuredHeight();
		Animation a = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        // On the final frame the menu is hidden rather than given height 0. menuClicked
		        // uses the GONE state to know the menu is closed.
		        if (interpolatedTime == 1) {
		        	dropDownMenu.setVisibility(View.GONE);
		        } else {
		        	// Linear shrink: with initialHeight 300 and interpolatedTime 0.25 the height
		        	// becomes 300 - 75 = 225 pixels.
		        	dropDownMenu.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
		            dropDownMenu.requestLayout();
		        }	
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};
		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		bg_dim.startAnimation(fadeOut);
		bg_dim.setVisibility(View.GONE);
		// Duration in ms equals the height in dp, so the speed looks the same on every density;
		// 300 px at density 2.0 gives 150 ms.
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		dropDownMenu.startAnimation(a);
		// Marks every loaded list checked in memory only; notifyDataSetChanged then redraws the
		// rows from the same objects.
		for(int x=0;x<sl.size();x++){
			sl.get(x).setCheck(true);
		}
		listAdapter.notifyDataSetChanged();
		
	}
	public void uncheckAll(View v){
		int initialHeight = dropDownMenu.getMeasuredHeight();
		Animation a = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        if (interpolatedTime == 1) {
		        	dropDownMenu.setVisibility(View.GONE);
		        } else {
		        	dropDownMenu.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
		            dropDownMenu.requestLayout();
		        }	
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};
		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		bg_dim.startAnimation(fadeOut);
		bg_dim.setVisibility(View.GONE);
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		dropDownMenu.startAnimation(a);
		for(int x=0;x<sl.size();x++){
			sl.get(x).setCheck(false);
		}
		listAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Collapses the menu and then asks for confirmation. The actual removal happens only in
	 * deleteItem's Yes handler.
	 */
	public void deleteList(View v){
		int initialHeight = dropDownMenu.getMeasuredHeight();
		Animation a = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        if (interpolatedTime == 1) {
		        	dropDownMenu.setVisibility(View.GONE);
		        } else {
		        	dropDownMenu.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
		            dropDownMenu.requestLayout();
		        }	
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};
		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		bg_dim.startAnimation(fadeOut);
		bg_dim.setVisibility(View.GONE);
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		dropDownMenu.startAnimation(a);
		deleteItem();
	}
	/**
	 * Toggles the menu. It opens when the menu is GONE and otherwise collapses it the same way as
	 * the other menu actions.
	 */
	public void menuClicked(final View v){
		//<<<<<<OPEN>>>>>//
		if(dropDownMenu.getVisibility()==View.GONE){
			// Measures the hidden menu to get the height to expand to. The height is then set to 1
			// before showing it, so it starts collapsed instead of appearing at full size.
			dropDownMenu.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			final int targetHeight = dropDownMenu.getMeasuredHeight();
			dropDownMenu.getLayoutParams().height =  1;
			dropDownMenu.setVisibility(View.VISIBLE);
			Animation a = new Animation()
			{
			    @Override
			    protected void applyTransformation(float interpolatedTime, Transformation t) {
			    	// Grows linearly (targetHeight 200 at time 0.5 gives 100). The last frame
			    	// switches to WRAP_CONTENT so the menu can size itself afterwards.
			    	dropDownMenu.getLayoutParams().height = interpolatedTime == 1
			                ? LayoutParams.WRAP_CONTENT
			                : (int)(targetHeight * interpolatedTime);
			    	dropDownMenu.requestLayout();
			    }

			    @Override
			    public boolean willChangeBounds() {
			        return true;
			    }
			};
			Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			bg_dim.startAnimation(fadeIn);
			bg_dim.setVisibility(View.VISIBLE);
			a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
			dropDownMenu.startAnimation(a);
		}else{
			//<<<<CLOSE>>>>//
			int initialHeight = dropDownMenu.getMeasuredHeight();
			Animation a = new Animation() {
			    @Override
			    protected void applyTransformation(float interpolatedTime, Transformation t) {
			        if (interpolatedTime == 1) {
			        	dropDownMenu.setVisibility(View.GONE);
			        } else {
			        	dropDownMenu.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
			            dropDownMenu.requestLayout();
			        }	
			    }

			    @Override
			    public boolean willChangeBounds() {
			        return true;
			    }
			};
			Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			bg_dim.startAnimation(fadeOut);
			bg_dim.setVisibility(View.GONE);
			a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
			dropDownMenu.startAnimation(a);
		}
		
	}
	/**
	 * Tapping the dim overlay only collapses the menu. Nothing in the list changes.
	 */
	public void dimClicked(View v){
		int initialHeight = dropDownMenu.getMeasuredHeight();
		Animation a = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        if (interpolatedTime == 1) {
		        	dropDownMenu.setVisibility(View.GONE);
		        } else {
		        	dropDownMenu.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
		            dropDownMenu.requestLayout();
		        }	
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};
		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		bg_dim.startAnimation(fadeOut);
		bg_dim.setVisibility(View.GONE);
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		dropDownMenu.startAnimation(a);
		
	}
	public void manageCategoryClicked(View v){
		Intent i = new Intent(this,ShoppingListCategoryActivity.class);
		startActivity(i);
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
	 * Collapses the menu and opens a dialog that reuses the add-item layout to create a new list
	 * from a name and notes.
	 */
	public void showAddLayout(View v){
		int initialHeight = dropDownMenu.getMeasuredHeight();
		Animation a = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        if (interpolatedTime == 1) {
		        	dropDownMenu.setVisibility(View.GONE);
		        } else {
		        	dropDownMenu.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
		            dropDownMenu.requestLayout();
		        }	
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};
		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		bg_dim.startAnimation(fadeOut);
		bg_dim.setVisibility(View.GONE);
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		dropDownMenu.startAnimation(a);
		final Dialog dialog = new Dialog(ShoppingListActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_add_item);
		Button addItem=(Button)dialog.findViewById(R.id.btnAddItem);
		final EditText itemName=(EditText)dialog.findViewById(R.id.itemName);
		final EditText quantity=(EditText)dialog.findViewById(R.id.quantity);
		final Spinner unit=(Spinner)dialog.findViewById(R.id.unit);
		final Spinner category=(Spinner)dialog.findViewById(R.id.category);
		final EditText notes=(EditText)dialog.findViewById(R.id.notes);
		TextView closeDialog=(TextView)dialog.findViewById(R.id.closeDialog);
		TextView label=(TextView)dialog.findViewById(R.id.label);
		ImageView diminishQuantity=(ImageView)dialog.findViewById(R.id.diminishQuantity);
		ImageView addQuantity=(ImageView)dialog.findViewById(R.id.addQuantity);
		TextView tv1=(TextView)dialog.findViewById(R.id.tv1);
		TextView tv2=(TextView)dialog.findViewById(R.id.tv2);
		// Hides the quantity, unit and category controls of the shared layout, leaving only the
		// name and notes fields.
		quantity.setVisibility(View.GONE);
		unit.setVisibility(View.GONE);
		category.setVisibility(View.GONE);
		diminishQuantity.setVisibility(View.GONE);
		addQuantity.setVisibility(View.GONE);
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		// Fields that validateError checks in this order; both must be non-blank.
		final ArrayList<EditText> listEditText = new ArrayList<EditText>();
		listEditText.add(itemName);
		listEditText.add(notes);
		label.setText("list name");
		addItem.setText("add list");
		addItem.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				// Any blank field blocks the insert; each field is painted red or normal on its
				// own, and the dialog stays open.
				if(validateError(listEditText).contains("invalid")){
					if(itemName.getText().toString().equals("")){
						itemName.setBackgroundResource(R.drawable.shopping_edit_text_red);
						itemName.setPadding(10, 10, 10, 10);
					}else{
						itemName.setBackgroundResource(R.drawable.shopping_edit_text);
						itemName.setPadding(10, 10, 10, 10);
					}
					if(notes.getText().toString().equals("")){
						notes.setBackgroundResource(R.drawable.shopping_rounded_notes_error);
						notes.setPadding(10, 10, 10, 10);
					}else{
						notes.setBackgroundResource(R.drawable.shopping_rounded_light_green);
						notes.setPadding(10, 10, 10, 10);
					}
					f.showSimpleAlert(ShoppingListActivity.this,"", "\n" +
							"Please fill out the required field/s\n");
				}
				else{
					itemName.setBackgroundResource(R.drawable.shopping_edit_text);
					notes.setBackgroundResource(R.drawable.shopping_rounded_light_green);
					itemName.setPadding(10, 10, 10, 10);
					notes.setPadding(10, 10, 10, 10);
					// Stores the trimmed values, reloads so the new list appears, then closes the
					// dialog.
					mDbHelper.inserNewList(itemName.getText().toString().trim(), notes.getText().toString().trim());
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
	 * Returns one entry per field, in the same order: "invalid" when the text is empty after
	 * trimming, else "valid". For example, name "Milk" with notes "  " gives ["valid","invalid"].
	 */
	public ArrayList<String> validateError(ArrayList<EditText> list){
		ArrayList<String> valid = new ArrayList<String>();
		for(int x=0;x<list.size();x++){
			if(list.get(x).getText().toString().trim().equals("")){
				valid.add("invalid");
			}else{
				valid.add("valid");
			}
		}
		
		
		return valid;
	}
	/**
	 * Confirmation dialog for deleting the checked lists. setCancelable(false) means only the No
	 * or Yes buttons can close it.
	 */
	public void deleteItem() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this,android.app.AlertDialog.THEME_HOLO_LIGHT);
		builder1.setTitle("");
		builder1.setMessage("\n  "+"Do you want to remove this?  \n");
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
						// Deletes every list whose check flag is set. If none is checked nothing
						// is deleted, but the list is still reloaded.
						for (int x=0;x<sl.size();x++){
							if(sl.get(x).isCheck){
								Log.e("LISTID", sl.get(x).listID+"--");
								mDbHelper.deleteList(sl.get(x).listID);
							}
						}
						reloadData();
						dialog.cancel();
					}
				});
		AlertDialog alert12 = builder1.create();
		alert12.show();
		// The message view exists only after show(), so centering must come after that call.
		TextView msgTxt = (TextView) alert12.findViewById(android.R.id.message);
		msgTxt.setGravity(Gravity.CENTER);
   }

}
