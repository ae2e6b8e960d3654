/*
 * Displays one store's details from intent extras, showing the name lowercased and the other
 * values with labels. The coordinates are kept as strings, and mapClicked builds a geo: URI from
 * them. When no installed app can open that URI, an alert is shown instead.
 */
package com.weltelin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.weltelin.utilities.Functions;

/**
 * One store of the directory: name, address, direct line, mobile and hours as DirectoryFragment
 * hands them on, and its coordinates handed to the device's maps app as a geo: intent.
 */
public class StoreDetailsActivity extends Activity {

	TextView nameStore, addressStore, phoneStore, mobileStore, hourStore;
	String latitude, longitude;
	Functions f;

	@Override
	protected void onCreate(Bundle saveBundle) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveBundle);
		setContentView(R.layout.activity_store_details);
		f = new Functions();
		initializeObjects();
	}

	public void initializeObjects() {
		Typeface fontDropdownContent = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-65-medium-5923ce3034053.otf");
		nameStore = (TextView) findViewById(R.id.nameStore);
		addressStore = (TextView) findViewById(R.id.addressStore);
		phoneStore = (TextView) findViewById(R.id.phoneStore);
		mobileStore = (TextView) findViewById(R.id.mobileStore);
		hourStore = (TextView) findViewById(R.id.hourStore);
		nameStore.setTypeface(fontDropdownContent);

		Intent i = getIntent();
		latitude = i.getStringExtra("latitude");
		longitude = i.getStringExtra("longitude");
		// The lowercased name is also read back as the map pin label.
		nameStore.setText(i.getStringExtra("nameStore").toLowerCase());
		addressStore.setText(i.getStringExtra("addressStore"));
		// A missing extra is concatenated as the text "null", for example "phone: null".
		phoneStore.setText("phone: " + i.getStringExtra("phoneStore"));
		mobileStore.setText("mobile: " + i.getStringExtra("mobileStore"));
		hourStore.setText("store hours: " + i.getStringExtra("hourStore"));
	}

	/** Shows the store's pin, labelled with its name, in the maps app. */
	public void mapClicked(View v) {
		// With latitude "14.5", longitude "121.0" and the name "main branch", this gives
		// geo:14.5,121.0?q=14.5,121.0(main%20branch). The coordinates go in unencoded and only the
		// label is encoded.
		Uri geo = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
				+ "(" + Uri.encode(nameStore.getText().toString()) + ")");
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, geo));
		} catch (ActivityNotFoundException e) {
			f.showSimpleAlert(this, "", "No maps app is installed.");
		}
	}

	public void closeClicked(View v) {
		this.finish();
	}
}
