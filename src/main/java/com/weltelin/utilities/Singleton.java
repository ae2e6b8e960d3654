package com.weltelin.utilities;

import android.content.Context;

/** App-wide state shared between screens: the flag that makes the profile reload after an edit. */
public class Singleton {

	private static Singleton instance;

	public boolean hardReload;

	private Singleton() {
	}

	public static synchronized Singleton getInstance(Context context) {
		if (instance == null) {
			instance = new Singleton();
		}
		return instance;
	}
}
