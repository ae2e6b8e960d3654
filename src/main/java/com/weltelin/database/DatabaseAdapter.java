/*
 * Wraps the bundled SQLite database for the app's screens: address lookups over
 * PhilippineBarangays, vouchers in Points, stores in Stores, and shopping lists with their
 * categories and items. Callers first run createDatabase, which copies the asset database into
 * place when the file is absent, then open, which sets mDb before any query. Reads go through mDb
 * as last set. The insert, update and bulk-delete methods first reassign mDb from the helper's
 * writable database, while deleteItem, deleteList and deleteCategory use mDb as it stands. Voucher
 * and store data arrive as JSONArray objects, and cursors returned by the query methods are the
 * caller's to close.
 */
package com.weltelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.weltelin.items.ShoppingList;
import com.weltelin.items.ShoppingListCategories;
import com.weltelin.items.ShoppingListItems;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class DatabaseAdapter {

		protected static final String TAG = "DataAdapter";

		private final Context mContext;
		/**
		 * Null until open() or a reassigning write method sets it; every query dereferences it, so
		 * open() has to run before the first read.
		 */
		private SQLiteDatabase mDb;
		/**
		 * Holds the file path and the copy-from-assets logic; its close() closes both the handle
		 * from openDataBase and the helper's own connection.
		 */
		private DataBaseHelper mDbHelper;

		public DatabaseAdapter(Context context) 
		{
			this.mContext = context;
			// Building the helper does not copy or open anything; that waits for createDatabase or
			// open.
			mDbHelper = new DataBaseHelper(mContext);
		}

		/**
		 * Returns this so calls can chain, as in createDatabase().open(). An IOException reaching
		 * this catch becomes an Error, so startup stops rather than going on without a database.
		 */
		public DatabaseAdapter createDatabase() throws SQLException 
		{
			try 
			{
				mDbHelper.createDataBase();
			}
			catch (IOException mIOException) 
			{
				Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
				throw new Error("UnableToCreateDatabase");
			}
			return this;
		}

		public DatabaseAdapter open() throws SQLException 
		{
			try 
			{
				// openDataBase opens the file directly, creating it if absent. The close() below
				// releases that handle and the helper's, and the helper then hands out the
				// connection kept in mDb. Opening through the helper runs its version check, which
				// can call onUpgrade and recopy the asset.
				mDbHelper.openDataBase();
				mDbHelper.close();
				mDb = mDbHelper.getReadableDatabase();
			}
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "open >>"+ mSQLException.toString());
				throw mSQLException;
			}
			return this;
			
		}

		/**
		 * Removes the database file at the helper's path; the next createDatabase call finds no
		 * file and copies the bundled database again.
		 */
		public void delete() throws SQLException 
		{
			try 
			{
				mDbHelper.DeleteDataBase();
			}
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "open >>"+ mSQLException.toString());
				throw mSQLException;
			}
		}
		
		/**
		 * mDb still refers to the connection the helper closes, so it must not be used until
		 * open() runs again.
		 */
		public void close()
		{
			mDbHelper.close();
		}
		//get province
		public Cursor getPhilProvince()
		{
			try 
			{
				// GROUP BY Province yields one row per province; ID, Brgy, City and Region in that
				// row come from one of the grouped rows, so only Province is the same for every
				// source row of the group.
				String sql ="SELECT ID, Brgy, City, Province, Region FROM PhilippineBarangays GROUP BY Province Order By ID";
				return mDb.rawQuery(sql, null);
			} 
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "getPhilProvince >>"+ mSQLException.toString());
				throw mSQLException;
			}
		}
		public ArrayList<String> getPhilProvince2()
		{
			ArrayList<String> provinceList = new ArrayList<String>();;
			try 
			{
				// Rows whose Province contains the text Not a Province are left out, and the
				// result is sorted by name, so list order is alphabetical.
				String sql ="SELECT ID, Brgy, City, Province, Region FROM PhilippineBarangays " +
						"WHERE Province NOT LIKE '%Not a Province%' GROUP BY Province Order By Province ASC";
				Cursor mCur = mDb.rawQuery(sql, null);
				
				// The cursor is walked by position up to getCount; an empty result gives an empty
				// list, never null.
				for (int i = 0; i < mCur.getCount(); i++) {
					mCur.moveToPosition(i);
					String province = mCur.getString(mCur.getColumnIndex("Province"));
					provinceList.add(province);
				}
				mCur.close();
				
			} 
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "getPhilProvince >>"+ mSQLException.toString());
				throw mSQLException;
			}
			return provinceList;
		}

		//get city
		public  Cursor getPhilCities(String name)
		{
			try 
			{
				// The province name is bound as a parameter, so names containing quotes still
				// match. A null name is bound as the text null and matches only a province of that
				// name. The query returns one row per City.
				String sql ="SELECT ID, Brgy, City, Province, Region" +
						" FROM PhilippineBarangays WHERE Province = ?"+" GROUP BY City";

				return mDb.rawQuery(sql, new String[] { String.valueOf(name) });
			}
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "getPhilCities >>"+ mSQLException.toString());
				throw mSQLException;
			}
		}

		//get barangay
		public Cursor getPhilBarangay(String name)
		{
			try 
			{
				// Same pattern one level down: barangays of the given city, one row per Brgy.
				String sql ="SELECT ID, Brgy, City, Province, Region" +
						" FROM PhilippineBarangays WHERE City = ?"+" GROUP BY Brgy";
				return mDb.rawQuery(sql, new String[] { String.valueOf(name) });
			}
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "getPhilBarangay >>"+ mSQLException.toString());
				throw mSQLException;
			}
		}
		
		/**
		 * An empty array empties the Points table; a non-empty one is merged in, so rows absent
		 * from the array stay.
		 */
		public void updateVouchers(JSONArray points) {
			Log.i("HO", "updateVouchers: array count = " + points.length() + "--------------------------------");
			if(points.length() == 0 ){
				mDb = mDbHelper.getWritableDatabase();  
				mDb.beginTransaction();
				// WHERE 1 is true for every row, so the whole table is cleared.
				String sql_delete = "DELETE FROM Points WHERE 1" ;
				 SQLiteStatement update_stmt = mDb.compileStatement(sql_delete);
				mDb.setTransactionSuccessful();
				mDb.endTransaction();
				update_stmt.executeUpdateDelete();
				update_stmt.clearBindings();

			} else {
				mDb = mDbHelper.getWritableDatabase();  
				mDb.beginTransaction();
				// INSERT OR REPLACE swaps out any existing row that conflicts with the new one on
				// a unique constraint.
				String sql = "INSERT OR REPLACE INTO Points(Entry_No,DocumentNo,Points,Freebie,Subtitle,Details,ExpirationDate,DateAdded,DateRedeemed) " +
							"VALUES (?,?,?,?,?,?,?,?,?);";

				// Compiled once and reused for every element; clearBindings resets the nine
				// parameters between rows.
				SQLiteStatement insert_stmt = mDb.compileStatement(sql);
				for (int i = 0; i < points.length(); i++) {
					try {
						JSONObject jobj = points.getJSONObject(i);
						
						// The JSON key Document_No feeds the DocumentNo column, and every value is
						// bound as text. A missing key makes getString throw, so that element is
						// skipped while the loop goes on.
						String Entry_No = jobj.getString("Entry_No");
						String DocumentNo = jobj.getString("Document_No");
						String Point = jobj.getString("Points");
						String Freebie = jobj.getString("Freebie");
						String Subtitle = jobj.getString("Subtitle");
						String Details = jobj.getString("Details");
						String ExpirationDate = jobj.getString("ExpirationDate");
						String DateAdded = jobj.getString("DateAdded");
						String DateRedeemed = jobj.getString("DateRedeemed");
						
						insert_stmt.bindString(1, Entry_No);
						insert_stmt.bindString(2, DocumentNo);
						insert_stmt.bindString(3,Point);
						insert_stmt.bindString(4, Freebie);
						insert_stmt.bindString(5, Subtitle);
						insert_stmt.bindString(6, Details);
						insert_stmt.bindString(7, ExpirationDate);
						insert_stmt.bindString(8, DateAdded);
						insert_stmt.bindString(9, DateRedeemed);
						insert_stmt.executeInsert();
						insert_stmt.clearBindings();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Marked successful after the loop whatever was skipped, so the elements that
				// parsed are committed.
				mDb.setTransactionSuccessful();
				mDb.endTransaction();
			}
		}
		
		public Cursor getVouchers()
		{
			try 
			{
				// Unredeemed vouchers carry the DateRedeemed sentinel 0000-00-00. ExpirationDate
				// is compared as text with today's yyyy-MM-dd string, which orders like the dates
				// because the fields are zero-padded from year down. A voucher expiring today is
				// excluded, since the test is strictly greater.
				String sql ="SELECT Entry_No, DocumentNo,Points, Freebie, Subtitle, Details, ExpirationDate, DateAdded, DateRedeemed FROM Points " +
						"WHERE DateRedeemed == '0000-00-00' AND ExpirationDate > '"+getCurrentDate()+"'"  ;
				return mDb.rawQuery(sql, null);

			} 
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "getVouchers >>"+ mSQLException.toString());
				throw mSQLException;
			}
		}

		public Cursor getDelVouchers()
		{
			try 
			{
				// The opposite of the redeemed test in getVouchers: any DateRedeemed other than
				// the sentinel, with no expiry filter.
				String sql ="SELECT Entry_No, DocumentNo,Points, Freebie, Subtitle, Details, ExpirationDate, DateAdded, DateRedeemed FROM Points " +
						"WHERE DateRedeemed != '0000-00-00'"  ;
				Cursor mCur = mDb.rawQuery(sql, null);
				Log.e("DELETE", "CURSOR DELETE VOUCHERS");
				return mCur;

			} 
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "getVouchers >>"+ mSQLException.toString());
				throw mSQLException;
			}
		}
		
		public void deleteVouchers()
		{
			// A null where clause removes every row of Points.
			mDb = mDbHelper.getWritableDatabase();  
			mDb.delete("Points", null, null);
			Log.e("DELETE", "DELETE VOUCHERS");
			
		}
		/**
		 * Locale.US keeps the digits ASCII, so the text compares with the stored dates the same
		 * way whatever the device language.
		 */
		public String getCurrentDate() {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String formattedDate = df.format(c.getTime());
			Log.e("CURRENT DATE", ""+formattedDate);

			return formattedDate;
		}
		
		public Cursor getStores()
		{
			try 
			{
				// StoreCode is read here but updateStores never writes it, so it holds whatever
				// the bundled file or an earlier write left.
				String sql ="SELECT StoreID,StoreName,Address," +
						"MobileNo,DirectLine,MallHours,Lat,Lon,StoreCode FROM Stores ORDER BY StoreName ASC";
				return mDb.rawQuery(sql, null);

			} 
			catch (SQLException mSQLException) 
			{
				Log.e(TAG, "getStores >>"+ mSQLException.toString());
				throw mSQLException;
			}
		}

		public void updateStores(JSONArray stores) {

			mDb = mDbHelper.getWritableDatabase();  
			mDb.beginTransaction();
			// JSON keys map onto differently named columns: info to Address, phone to DirectLine,
			// store_hours to MallHours. When a conflicting row is replaced, the new row gets no
			// StoreCode from the old one.
			String sql = "INSERT OR REPLACE INTO Stores(StoreID,StoreName,Address,MobileNo,DirectLine,MallHours,Lat,Lon) " +
					"VALUES (?,?,?,?,?,?,?,?);";

			SQLiteStatement insert_stmt = mDb.compileStatement(sql);

			for (int i = 0; i < stores.length(); i++) {
				try {
					// As with vouchers, an element lacking any key is skipped and the others still
					// commit.
					JSONObject jobj = stores.getJSONObject(i);

					String store_id = jobj.getString("store_id");
					String name = jobj.getString("name");
					String info = jobj.getString("info");
					String mobile = jobj.getString("mobile");
					String phone = jobj.getString("phone");
					String store_hours = jobj.getString("store_hours");
					String lat = jobj.getString("lat");
					String lon = jobj.getString("lon");

					insert_stmt.bindString(1, store_id);
					insert_stmt.bindString(2, name);
					insert_stmt.bindString(3,info );
					insert_stmt.bindString(4, mobile);
					insert_stmt.bindString(5, phone);
					insert_stmt.bindString(6, store_hours);
					insert_stmt.bindString(7, lat);
					insert_stmt.bindString(8, lon);


					insert_stmt.executeInsert();
					insert_stmt.clearBindings();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mDb.setTransactionSuccessful();
			mDb.endTransaction();

		}
		public void deleteStores()
		{
			Log.e("DELETE", "DELETE STORES");
			// A null where clause removes every row of Stores.
			mDb = mDbHelper.getWritableDatabase();  
			mDb.delete("Stores", null, null);

		}

		public ArrayList<ShoppingList> getShoppingList()
		{
			ArrayList<ShoppingList> itemList = new ArrayList<ShoppingList>();
			ShoppingList item ;
			try
			{
				String sql ="SELECT * FROM ShoppingList";
				Cursor mCur = mDb.rawQuery(sql, null);

				for (int i = 0; i < mCur.getCount(); i++) {
					mCur.moveToPosition(i);

					// Each row becomes a ShoppingList built from listID, listName and listNotes,
					// with false as the last argument for every row.
					item = new ShoppingList(mCur.getString(mCur.getColumnIndex("listID")),
							mCur.getString(mCur.getColumnIndex("listName")),
							mCur.getString(mCur.getColumnIndex("listNotes")),false);
					itemList.add(item);
				}
				mCur.close();

			}
			catch (SQLException mSQLException)
			{
				Log.e(TAG, "getShoppingList >>"+ mSQLException.toString());
				throw mSQLException;
			}
			
			return itemList;
		}
		
		public ArrayList<ShoppingListCategories> getCategories()
		{
			ArrayList<ShoppingListCategories> itemList = new ArrayList<ShoppingListCategories>();
			ShoppingListCategories item ;
			try
			{
				String sql ="SELECT * FROM ShoppingListCategories";
				Cursor mCur = mDb.rawQuery(sql, null);

				for (int i = 0; i < mCur.getCount(); i++) {
					mCur.moveToPosition(i);

					item = new ShoppingListCategories(mCur.getString(mCur.getColumnIndex("catID")),
							mCur.getString(mCur.getColumnIndex("catName")));
					itemList.add(item);
				}
				mCur.close();

			}
			catch (SQLException mSQLException)
			{
				Log.e(TAG, "getCategories >>"+ mSQLException.toString());
				throw mSQLException;
			}
			
			return itemList;
		}
		public ArrayList<ShoppingListItems> getItems()
		{
			ArrayList<ShoppingListItems> itemList = new ArrayList<ShoppingListItems>();
			ShoppingListItems item ;
			try
			{
				// Only Status 1 rows. insertItems creates items with Status 1 and updateCart moves
				// them between 1 and 0, so this and getItemsStatusZero together cover every item
				// written by those methods.
				String sql ="SELECT * FROM ShoppingListItems WHERE Status = 1";
				Cursor mCur = mDb.rawQuery(sql, null);

				for (int i = 0; i < mCur.getCount(); i++) {
					mCur.moveToPosition(i);

					// All eight columns are read as strings, Status included, in the constructor's
					// parameter order.
					item = new ShoppingListItems(mCur.getString(mCur.getColumnIndex("id")),
							mCur.getString(mCur.getColumnIndex("listID")),
							mCur.getString(mCur.getColumnIndex("itemName")),
							mCur.getString(mCur.getColumnIndex("quantity")),
							mCur.getString(mCur.getColumnIndex("unit")),
							mCur.getString(mCur.getColumnIndex("catID")),
							mCur.getString(mCur.getColumnIndex("notes")),
							mCur.getString(mCur.getColumnIndex("Status")));
					itemList.add(item);
				}
				mCur.close();

			}
			catch (SQLException mSQLException)
			{
				Log.e(TAG, "getItems >>"+ mSQLException.toString());
				throw mSQLException;
			}
			
			return itemList;
		}
		
		public ArrayList<ShoppingListItems> getItemsStatusZero()
		{
			ArrayList<ShoppingListItems> itemList = new ArrayList<ShoppingListItems>();
			ShoppingListItems item ;
			try
			{
				// The Status 0 counterpart of getItems, built the same way.
				String sql = "SELECT * FROM ShoppingListItems WHERE Status = 0 ";
				Cursor mCur = mDb.rawQuery(sql, null);

				for (int i = 0; i < mCur.getCount(); i++) {
					mCur.moveToPosition(i);

					item = new ShoppingListItems(mCur.getString(mCur.getColumnIndex("id")),
							mCur.getString(mCur.getColumnIndex("listID")),
							mCur.getString(mCur.getColumnIndex("itemName")),
							mCur.getString(mCur.getColumnIndex("quantity")),
							mCur.getString(mCur.getColumnIndex("unit")),
							mCur.getString(mCur.getColumnIndex("catID")),
							mCur.getString(mCur.getColumnIndex("notes")),
							mCur.getString(mCur.getColumnIndex("Status")));
					itemList.add(item);
				}
				mCur.close();

			}
			catch (SQLException mSQLException)
			{
				Log.e(TAG, "getItems >>"+ mSQLException.toString());
				throw mSQLException;
			}
			
			return itemList;
		}

		/**
		 * Status is fixed at 1 in the SQL, so a new item shows up in getItems; the id column is
		 * not supplied. A null argument makes bindString throw IllegalArgumentException before the
		 * insert runs.
		 */
		public void insertItems(String listID,String itemName, String quantity, String unit , String catID, String notes) {

			mDb = mDbHelper.getWritableDatabase();  
			mDb.beginTransaction();
			String sql = "INSERT INTO ShoppingListItems(listID,itemName,quantity,unit,catID,notes,Status) " +
					"VALUES (?,?,?,?,?,?,1);";

			SQLiteStatement insert_stmt = mDb.compileStatement(sql);

			insert_stmt.bindString(1,listID);
			insert_stmt.bindString(2, itemName);
			insert_stmt.bindString(3,quantity);
			insert_stmt.bindString(4, unit);
			insert_stmt.bindString(5, catID);
			insert_stmt.bindString(6, notes);

			insert_stmt.executeInsert();
			insert_stmt.clearBindings();


			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
		
		public boolean deleteItem(String id) {

			// Returns true only when a row with that id existed.
			return mDb.delete("ShoppingListItems", "id" + " = ?", new String[] { String.valueOf(id) }) > 0;
		}
		
		public void updateItems(String id, String itemName, String quantity, String unit, String catID, String notes)
		{
			mDb = mDbHelper.getWritableDatabase(); 
			mDb.beginTransaction();
			
			// The id is bound last, as parameter 6, to match its place in the WHERE clause; Status
			// is left as it was.
			String sql = "UPDATE ShoppingListItems SET itemName = ?, quantity = ?, unit = ?, catID = ?, notes = ? WHERE id = ? ;";
			SQLiteStatement update_stmt = mDb.compileStatement(sql);
			update_stmt.bindString(1, itemName);
			update_stmt.bindString(2, quantity);
			update_stmt.bindString(3,unit );
			update_stmt.bindString(4, catID);
			update_stmt.bindString(5, notes);
			update_stmt.bindString(6, id);
			update_stmt.executeUpdateDelete();
			update_stmt.clearBindings();


			mDb.setTransactionSuccessful();
			mDb.endTransaction();

			
		}

		/**
		 * Any status other than 0 sets Status to 1: for example 0 moves the item from getItems to
		 * getItemsStatusZero, and 1 or 2 moves it back.
		 */
		public void updateCart(String id, int status)
		{
			String sql;
			if(status == 0){
				sql = "UPDATE ShoppingListItems SET Status = 0 WHERE id = ? ;";
			} else {
				sql = "UPDATE ShoppingListItems SET Status = 1 WHERE id = ? ;";
			}
			mDb = mDbHelper.getWritableDatabase(); 
			mDb.beginTransaction();
			
			SQLiteStatement update_stmt = mDb.compileStatement(sql);
			update_stmt.bindString(1, id);
			update_stmt.executeUpdateDelete();
			update_stmt.clearBindings();

			mDb.setTransactionSuccessful();
			mDb.endTransaction();

			
		}
		
		public void inserNewList(String listName, String listNotes) {

			mDb = mDbHelper.getWritableDatabase();  
			mDb.beginTransaction();
			// Only name and notes are set; listID is left to the table.
			String sql = "INSERT INTO ShoppingList(listName,listNotes) " +
					"VALUES (?,?);";

			SQLiteStatement insert_stmt = mDb.compileStatement(sql);

			insert_stmt.bindString(1, listName);
			insert_stmt.bindString(2,listNotes);

			insert_stmt.executeInsert();
			insert_stmt.clearBindings();


			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
		
		public boolean deleteList(String listID) {

			// Only the ShoppingList row goes; ShoppingListItems rows keep that listID.
			return mDb.delete("ShoppingList", "listID" + " = ?", new String[] { String.valueOf(listID) }) > 0;
		}
		
		public void insertNewCategory(String catName) {

			mDb = mDbHelper.getWritableDatabase();  
			mDb.beginTransaction();
			String sql = "INSERT INTO ShoppingListCategories(catName) " +
					"VALUES (?);";

			SQLiteStatement insert_stmt = mDb.compileStatement(sql);

			insert_stmt.bindString(1, catName);

			insert_stmt.executeInsert();
			insert_stmt.clearBindings();


			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
		
		/**
		 * Items in the category are deleted first, then the category, as two separate statements.
		 * The result reflects only the second, so it is true whenever the category row existed,
		 * even if it had no items.
		 */
		public boolean deleteCategory(String catID) {

			//delete items that belong to the catID
			mDb.delete("ShoppingListItems", "catID" + " = ?", new String[] { String.valueOf(catID) });
			//delete category
			return mDb.delete("ShoppingListCategories", "catID" + " = ?", new String[] { String.valueOf(catID) }) > 0;
		}
	}
