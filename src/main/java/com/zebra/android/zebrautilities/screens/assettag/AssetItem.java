/*
 * Holds one tool asset: its display name, its description and three drawable resource ids, for the
 * printed image, the preview image and the small list icon.
 */
package com.zebra.android.zebrautilities.screens.assettag;

public class AssetItem {
	
	public String assetName;
	public String description;
	public int iconToPrint;
	public int previewIcon;
	public int iconForList;
	
	public AssetItem(String aName, String aDescription, int anIconToPrint, int aDisplayIcon, int smallIconForList) {
		assetName = aName;
		description = aDescription;
		iconToPrint = anIconToPrint;
		previewIcon = aDisplayIcon;
		iconForList = smallIconForList;
	}
}
