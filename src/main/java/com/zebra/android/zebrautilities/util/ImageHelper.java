/*
 * Decodes an image file into a Bitmap. A missing path and a file that can't be decoded both become
 * IOExceptions, so callers never receive a null bitmap.
 */
package com.zebra.android.zebrautilities.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageHelper {

	/**
	 * Decodes the image file at path.
	 */
	public static Bitmap getBitmap(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException("File not found: " + path);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new IOException("Could not decode image: " + path);
		}
		return bitmap;
	}
}
