package com.weltelin.utilities;

import android.content.Context;
import android.net.Uri;

/**
 * App-wide state shared between screens: the photo CameraActivity hands back to the fragment
 * that started it, and the flag that makes the profile reload after an edit.
 */
public class Singleton {

	private static Singleton instance;

	public boolean hardReload;
	public String selectedImageSource;
	public String selectedImagePath;
	public Uri selectedImageUri;
	/** "CAMERA" or "PHOTO_LIBRARY" when the member refused that access, else "". */
	public String deniedAccessTo = "";

	private Singleton() {
	}

	public static synchronized Singleton getInstance(Context context) {
		if (instance == null) {
			instance = new Singleton();
		}
		return instance;
	}
}
