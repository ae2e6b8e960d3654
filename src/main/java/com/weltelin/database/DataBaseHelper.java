package com.weltelin.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

	/**
	 * Serves a database file that ships prebuilt in the app assets; onCreate is empty, so the
	 * schema and data come only from that copied file.
	 */
	public class DataBaseHelper extends SQLiteOpenHelper {

		private static String DB_PATH = "";

		private static String DB_NAME = "WelteLin3.sqlite";
		
		private static String TAG = "DataBaseHelper"; // Tag just for the LogCat window
		private SQLiteDatabase mDataBase; 
		private final Context mContext;

		/**
		 * Constructor
		 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
		 * @param context
		 */
		public DataBaseHelper(Context context) {
			super(context, DB_NAME, null, 1);// 1 is the database version
			// The path is the folder SQLiteOpenHelper itself uses, shared statically, so every
			// helper instance reads and writes the same file.
			DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";	
			this.mContext = context;
		}	


		/**
		 * Creates a empty database on the system and rewrites it with local database file.
		 * @throws IOException
		 * */
		public void createDataBase() throws IOException {

			boolean mDataBaseExist = checkDataBase();  
			Log.e(TAG, "if Existing : "+mDataBaseExist);  
			if(!mDataBaseExist) {

				// Opening and closing first makes the system create the databases directory and an
				// empty file, so the FileOutputStream in copyDataBase has a folder to write into. The
				// empty file is deleted, so that only a finished copy stands at the database's path.
				this.getWritableDatabase();  
				this.close();  
				mContext.deleteDatabase(DB_NAME);
				try {  
					copyDataBase();  
					Log.e(TAG, "createDatabase database created");  
				}  
				catch(IOException mIOException) {  
					Log.e(TAG, "ERROR COPYING DATABASE!");
					// A failed copy is rethrown as an Error, so the caller's catch for IOException
					// never sees it and the app stops.
					throw new Error(mIOException);
				}  
			}

			else
				this.getWritableDatabase();
		}

		/**
		 * Check if the database already exist
		 * @return boolean true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {

			// Existence of the file alone decides whether to copy; a copy gets this name only once
			// it is complete, and a stale file is kept as it is.
			File dbFile = new File(DB_PATH + DB_NAME);
			Log.e("TAG", ""+dbFile + "   "+ dbFile.exists());
			return dbFile.exists();
		}


		/**
		 * Copies your database from your local assets-folder to the just created empty database in the system folder/
		 * @throws IOException
		 */
		private void copyDataBase() throws IOException {


			InputStream mInput = mContext.getAssets().open(DB_NAME);
			String outFileName = DB_PATH + DB_NAME;

			Log.e(TAG,"mInput : "+mInput );
			Log.e(TAG,"outFileName : "+outFileName );


			// The copy is written beside the database and renamed onto it when complete, so a
			// failed or cut-short copy leaves no database file and the next start copies again.
			File tmpFile = new File(outFileName + ".tmp");
			try (mInput; OutputStream mOutput = new FileOutputStream(tmpFile)) {
				byte mBuffer[] = new byte[1024];
				int mLength;

				// read returns -1 at end of stream, so the loop stops there; a 0-byte read would also
				// end it early.
				while ((mLength = mInput.read(mBuffer))>0) {
					mOutput.write(mBuffer, 0, mLength);
				}

				mOutput.flush();
			}
			if (!tmpFile.renameTo(new File(outFileName)))
				throw new IOException("could not rename " + tmpFile);
		}

		//delete database
		public void DeleteDataBase() {

			File dbFile = new File(DB_PATH + DB_NAME);

			SQLiteDatabase.deleteDatabase(dbFile);
		}
		/**
		 * Opens the database
		 * @throws SQLException
		 */
		public boolean openDataBase() throws SQLException {

			//Open the database
			String mPath = DB_PATH + DB_NAME;
			// CREATE_IF_NECESSARY means a missing file yields a new empty database rather than an
			// exception, so the result is never null here.
			mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			return (mDataBase != null) ? true : false;
		}
		/**
		 * Closes database only if it's open.
		 * */
		@Override
		public synchronized void close()  {

			if(mDataBase != null)
				mDataBase.close();
			super.close();
		}
		
		     @Override
		     public void onCreate(SQLiteDatabase db) {}

		      @Override
		        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		        	// Replaces the database with the bundled copy without keeping any data
		        	Log.e("Test","in onUpgrade. Old is: " + oldVersion + " New is: " + newVersion);
		        	// The bundled asset overwrites the old file whenever the version number passed
		        	// to super rises, and all local rows are lost.
		        	if(oldVersion < newVersion)
		        	{
		        		mContext.deleteDatabase(DB_NAME);
		        		try {
							copyDataBase();
						} catch (IOException e) {
							// A failed copy is only logged, leaving the database deleted with no
							// replacement.
							e.printStackTrace();
						}
		        	}
		        	
		        }
	}
