/*
 * Holds a badge's first name, last name and photo bitmap together as public fields.
 */
package com.zebra.android.zebrautilities.screens.photoid;

import android.graphics.Bitmap;

public class PhotoBadgeDescription {
	public PhotoBadgeDescription(String fName, String lName, Bitmap bMap)
	{
		firstName = fName;
		lastName = lName;
		bitmap = bMap;
	}
	public String firstName;
	public String lastName;
	public Bitmap bitmap;
}
