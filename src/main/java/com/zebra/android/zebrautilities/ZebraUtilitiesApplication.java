/*
 * The launcher must be created before any helper that reads ZEBRA_UTIL_APP_CONTEXT, such as
 * ZebraUtilitiesOptions, is used. onCreate stores the context and this activity in static fields
 * and seeds the preferences with their defaults. It then wires each button to open its screen.
 */
package com.zebra.android.zebrautilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.zebra.android.zebrautilities.screens.assettag.AssetTag;
import com.zebra.android.zebrautilities.screens.files.FilesList;
import com.zebra.android.zebrautilities.screens.photoid.PhotoId;
import com.zebra.android.zebrautilities.screens.webfiles.WebFiles;

/**
 * The launcher: the main screen with a button for each job. It sets the application context and
 * activity that the other screens and helpers use.
 */
public class ZebraUtilitiesApplication extends ZebraActivityBase {

	/**
	 * Both are null until this launcher is created, and are replaced each time it is created
	 * again.
	 */
	public static Context ZEBRA_UTIL_APP_CONTEXT;
	public static Activity ZEBRA_UTIL_APP_ACTIVITY;

	public ZebraUtilitiesApplication() {
		super("Label Printer Utilities", R.layout.main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZEBRA_UTIL_APP_CONTEXT = getApplicationContext();
		ZEBRA_UTIL_APP_ACTIVITY = this;

		// The file directory defaults to the app's own external files directory; the other
		// options take their defaults from the preference screens.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The key is checked first so that a directory the user has already chosen is never
		// overwritten.
		if (!prefs.contains("FILE_DIRECTORY")) {
			prefs.edit().putString("FILE_DIRECTORY", getExternalFilesDir(null).getAbsolutePath()).commit();
		}
		// setDefaultValues writes only keys that are not yet stored, so with readAgain true the
		// XML defaults are applied again without replacing values the user has set.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
		PreferenceManager.setDefaultValues(this, R.xml.storage_preferences, true);

		openOnClick(R.id.filesButton, FilesList.class);
		openOnClick(R.id.photoIdButton, PhotoId.class);
		openOnClick(R.id.assetTagButton, AssetTag.class);
		openOnClick(R.id.webFilesButton, WebFiles.class);
	}

	/**
	 * The screen class is captured as final so the anonymous listener can start it, with this
	 * activity as the Intent's context.
	 */
	private void openOnClick(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ZebraUtilitiesApplication.this, screen));
			}
		});
	}
}
