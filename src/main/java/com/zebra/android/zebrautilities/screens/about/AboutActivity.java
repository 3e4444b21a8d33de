/*
 * Shows the About screen: the base class gets the title and layout, then onCreate looks up the
 * installed package's version name and writes it, prefixed with "v", into the version text view.
 */
package com.zebra.android.zebrautilities.screens.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;

public class AboutActivity extends ZebraActivityBase {
	
	public AboutActivity() {
		super("About", R.layout.screens_about);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final TextView versionText = findViewById(R.id.versionText);
		// If the package is not found, the stack trace is printed and the text view keeps whatever
		// text the layout gave it.
		try {
			PackageInfo info = getApplication().getPackageManager().getPackageInfo("com.zebra.android.zebrautilities", 0);
			versionText.setText("v" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown on this screen.
		return false;
	}

}
