/*
 * Lets the user take a photo with the camera or pick one from the gallery, then prints it as an ID
 * badge with the typed first and last names. Each button first checks that a printer is selected.
 * It then launches an external activity with a request code. onActivityResult forwards that code,
 * both names and any returned Uri only when the result is RESULT_OK. The code picks the bitmap
 * source: a file path read from the media store, or the shared temp file. The bitmap goes to
 * PhotoIdBackend and is recycled afterwards.
 */
package com.zebra.android.zebrautilities.screens.photoid;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;
import com.zebra.android.zebrautilities.util.ImageHelper;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraPrinterTask;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoId extends ZebraActivityBase {
	private Button cameraButton;
	private Button galleryButton;
	/**
	 * Static so the capture target set before launching the camera is still reachable when the
	 * result returns.
	 */
	protected static File file = null;
	/**
	 * Request codes passed to startActivityForResult and compared again to choose where the bitmap
	 * comes from.
	 */
	private static int PICTURE_FROM_GALLERY = 1;
	private static int TAKE_PICTURE = 2;
	private EditText firstNameText;
	private EditText lastNameText;
	/**
	 * Set by the media store lookup for gallery picks and read later inside doWork.
	 */
	String filePathFromGallery = null;

	public PhotoId() {
		super("Photo ID", R.layout.screens_photo_id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cameraButton = this.findViewById(R.id.cameraButton);
		galleryButton = this.findViewById(R.id.galleryButton);
		firstNameText = this.findViewById(R.id.firstNameInput);
		lastNameText = this.findViewById(R.id.lastNameInput);

		cameraButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Without a selected printer no picker is launched, so no photo is taken that
				// cannot be printed.
				if (!ZebraUtilitiesOptions.isPrinterSelected()) {
					UIHelper.showAlert(PhotoId.this, "Please select a printer from the Choose Printer Menu", "Error: No Printer Currently Selected", null);
				} else {
					printImageFromCamera();
				}
			}
		});

		galleryButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!ZebraUtilitiesOptions.isPrinterSelected()) {
					UIHelper.showAlert(PhotoId.this, "Please select a printer from the Choose Printer Menu", "Error: No Printer Currently Selected", null);
				} else {
					printWithImageFromGallery();
				}
			}
		});
	}

	/**
	 * EXTRA_OUTPUT makes the camera write to tempPic.jpg, so this path reads the file rather than
	 * the result Intent's data.
	 */
	private void printImageFromCamera() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		file = new File(Environment.getExternalStorageDirectory(), "tempPic.jpg");
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * The returned content Uri is turned into a file path in startZebraPrinterTask.
	 */
	private void printWithImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICTURE_FROM_GALLERY);
	}	

	private void startZebraPrinterTask(final String firstName, final String lastName, final int requestCode, final Uri imgUri) {
		if (requestCode == PICTURE_FROM_GALLERY) {
			// The DATA column gives the file path behind the content Uri, which
			// ImageHelper.getBitmap needs.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(imgUri, proj, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();

				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				filePathFromGallery = cursor.getString(column_index);
			}
		}
		// doWork uses the inherited printerConnection and printer.
		new ZebraPrinterTask<Object, Object, Object>(this) {
			@Override
			public Object doWork(Object[] params) throws ConnectionException, ZebraIllegalArgumentException, IOException {
				Bitmap myBitmap = null;
				if (requestCode == PICTURE_FROM_GALLERY) {
					// A missing gallery file shows an alert and leaves myBitmap null, which skips
					// printing below.
					try {
						myBitmap = ImageHelper.getBitmap(filePathFromGallery);
					} catch (FileNotFoundException e) {
						UIHelper.showAlertOnGuiThread(PhotoId.this, e.getMessage(), "Error: File Not Found", null);
					}
				} else if (requestCode == TAKE_PICTURE) {
					myBitmap = ImageHelper.getBitmap(file.getAbsolutePath());
					// The temp photo is deleted as soon as it is decoded, before printing.
					file.delete();
				}
				// The finally block recycles the bitmap after printing or after any backend
				// exception.
				try {
					if (myBitmap != null) {
						PhotoIdBackend photoIdBackend = new PhotoIdBackend(printerConnection, printer);
						photoIdBackend.printIdBadgeWithPhoto(firstName, lastName, myBitmap);
					} else {
						UIHelper.showAlertOnGuiThread(PhotoId.this, "Please adjust page size options", "Error: Page size options invalid", null);
					}
				} catch (final Exception e) {
					UIHelper.showErrorOnGuiThread(PhotoId.this, e.getLocalizedMessage(), null);
				} finally {
					if (myBitmap != null) {
						myBitmap.recycle();
					}
				}
				return null;
			}
			@Override
			public void handleError(Exception exception) {
				UIHelper.showErrorOnGuiThread(PhotoId.this, exception.getLocalizedMessage(), null);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks do nothing. data can be null, so null is passed as the Uri in that case.
		if (resultCode == RESULT_OK) {
			startZebraPrinterTask(firstNameText.getText().toString(), lastNameText.getText().toString(), requestCode, data == null ? null : data.getData());
		}
	}
}
