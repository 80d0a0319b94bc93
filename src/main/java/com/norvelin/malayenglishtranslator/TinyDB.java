/*
 * Keeps boolean flags by key in the app-wide default SharedPreferences, so every instance built
 * from any Context of the app reads and writes the same values.
 */
package com.norvelin.malayenglishtranslator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's small key-value store, kept in the default SharedPreferences.
 */
public class TinyDB {
	private SharedPreferences preferences;

	public TinyDB ( Context appContext ) {
		preferences = PreferenceManager.getDefaultSharedPreferences ( appContext );
	}

	public boolean getBoolean ( String key, boolean defaultValue ) {
		return preferences.getBoolean ( key, defaultValue );
	}

	public void putBoolean ( String key, boolean value ) {
		// apply writes to disk in the background, but the in-memory value changes at once, so a
		// getBoolean right after this call already sees it.
		preferences.edit ().putBoolean ( key, value ).apply ();
	}
}
