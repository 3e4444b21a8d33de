package com.zebra.android.zebrautilities.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zebra.android.zebrautilities.R;

public class UIHelper {

	/**
	 * This method will show an alert dialog, with the message and buttons indicated,
	 *  only if the activity context is valid
	 */
	public static void showAlertOnGuiThread(final Activity activity, final String message, final String title, final Runnable r) {
		// A dialog shown on a finishing activity can fail, so the alert is skipped then.
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The activity may have been destroyed since the check above.
					if (!activity.isDestroyed()) {
						UIHelper.showAlert(activity, message, title, r);
					}
				}
			});
		}
	}

	/**
	 * This method will show an alert dialog, with the message and buttons indicated,
	 *  only if the activity context is valid
	 */
	public static void showErrorOnGuiThread(final Activity activity, final String message, final Runnable r) {
		if (!activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.showAlert(activity, message, "Error", r);
				}
			});
		}
	}

	/**
	 * This method will show an alert dialog, with the message and buttons indicated
	 */
	public static void showAlert(Context context, String message, String title, final Runnable r)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Every alert gets the error icon, whatever its title.
		int image = R.drawable.alert_dialog_error;
		// Not cancelable, so the only way to close the dialog is OK, which is also the only path
		// that runs r. r may be null.
		builder.setMessage(message).setTitle(title).setIcon(image).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (r != null) {
					r.run();
				}
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
