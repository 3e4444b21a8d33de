/*
 * Holds the menu logic the screens share. createOptionsMenu inflates the given menu resource and
 * returns true so Android shows the menu. optionsItemSelected maps a tapped item's id to a screen
 * class and starts that screen.
 */
package com.zebra.android.zebrautilities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.zebra.android.zebrautilities.screens.about.AboutActivity;
import com.zebra.android.zebrautilities.screens.chooseprinter.ChoosePrinterScreen;
import com.zebra.android.zebrautilities.screens.options.OptionsScreen;
import com.zebra.android.zebrautilities.screens.printerwebpage.PrinterWebpage;

/**
 * Builds the options menus and opens the screen an item names.
 */
public class ZebraMenuCreator {

	public static boolean createOptionsMenu(Activity activity, int menuId, Menu menu) {
		activity.getMenuInflater().inflate(menuId, menu);
		return true;
	}

	/**
	 * Returns false for an item that opens no screen.
	 */
	public static boolean optionsItemSelected(Activity activity, MenuItem item) {
		Class<?> screen;
		// The ids come from the menu resources the screens inflate, so any menu item must have its
		// case here to open a screen.
		switch (item.getItemId()) {
		case R.id.choose_printer:
			screen = ChoosePrinterScreen.class;
			break;
		case R.id.webpage:
			screen = PrinterWebpage.class;
			break;
		case R.id.options:
			screen = OptionsScreen.class;
			break;
		case R.id.about:
			screen = AboutActivity.class;
			break;
		default:
			return false;
		}
		// No flags are set on the Intent, so the calling screen stays on the back stack under the
		// new one.
		activity.startActivity(new Intent(activity, screen));
		return true;
	}
}
