/*
 * Base for the app's screens. A subclass passes its title and layout resource to this constructor,
 * and onCreate applies both after the superclass call. The options menu is inflated from
 * generic_menu, and item taps go to ZebraMenuCreator, which opens the chosen screen.
 */
package com.zebra.android.zebrautilities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A screen with a title, a layout and the generic options menu.
 */
public class ZebraActivityBase extends Activity {

	private String title;
	private int layoutId;

	public ZebraActivityBase(String title, int layoutId) {
		this.title = title;
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);
		setContentView(layoutId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return ZebraMenuCreator.createOptionsMenu(this, R.menu.generic_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ZebraMenuCreator.optionsItemSelected(this, item);
	}
}
