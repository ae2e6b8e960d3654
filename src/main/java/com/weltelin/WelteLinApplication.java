package com.weltelin;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.weltelin.database.DatabaseAdapter;

/**
 * The start-up that every screen relies on: the bundled database is copied before any open(),
 * Fresco backs the SimpleDraweeViews, and the Facebook SDK (app id and client token from the
 * manifest) backs the share dialog.
 */
public class WelteLinApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		new DatabaseAdapter(this).createDatabase();
		Fresco.initialize(this);
		FacebookSdk.sdkInitialize(this);
	}
}
