/*
 * Lists a fixed set of tool assets and opens a preview for the one tapped. onCreate fills the list
 * through createAssets and binds it with the adapter. Each tap shows a progress dialog, waits 1.5
 * seconds on a background thread, dismisses the dialog and starts AssetTagPreview. The asset's
 * icons, description and name go along as extras under the four key constants, which
 * AssetTagPreview reads back by the same names.
 */
package com.zebra.android.zebrautilities.screens.assettag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.ArrayList;

public class AssetTag extends ZebraActivityBase {

    /**
     * Intent extra keys shared with AssetTagPreview, so a key changed here changes on both ends.
     */
    public final static String PREVIEW_ICON = "PREVIEW_ICON";
    public final static String PRINT_ICON = "PRINT_ICON";
	public final static String DESCRIPTION = "DESCRIPTION";
	public final static String NAME = "NAME";
	/**
	 * Filled by createAssets in onCreate; the order it is filled in is the list order, and so the
	 * position the click handler looks up.
	 */
	private ArrayList<AssetItem> assets = new ArrayList<AssetItem>();
    private AssetTagListAdapter adapter;
	
	public AssetTag() {
		super("Asset Tag", R.layout.screens_asset_tag);
	}
	
	/**
	 * Every asset needs all three drawables: one to print, one to preview and one for the list
	 * row.
	 */
	private void createAssets() {
		AssetItem screwdriver = new AssetItem("Screwdriver", "Flat Head", R.drawable.screwdriver, R.drawable.screwdriver_display, R.drawable.asset_icon_screwdriver);
		assets.add(screwdriver);
		
		AssetItem wrench = new AssetItem("Wrench", "Double open-end wrench", R.drawable.wrench, R.drawable.wrench_display, R.drawable.asset_icon_wrench);
		assets.add(wrench);
		
		AssetItem needleNosePliers = new AssetItem("Needle Nose Pliers", "Needle, rubberized handle", R.drawable.needle_nose_pliers, R.drawable.needle_nose_pliers_display, R.drawable.asset_icon_needle_nose_pliers);
		assets.add(needleNosePliers);
		
		AssetItem crimpingPliers = new AssetItem("Crimping Pliers", "Metal, slip joint", R.drawable.crimping_pliers, R.drawable.crimping_pliers_display, R.drawable.asset_icon_crimping_pliers);
		assets.add(crimpingPliers);
		
		AssetItem wirecutters = new AssetItem("Wire cutters", "Wire cutters", R.drawable.wirecutters, R.drawable.wirecutters_display, R.drawable.asset_icon_wirecutters);
		assets.add(wirecutters);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createAssets();
		final ListView listView = findViewById(R.id.asset_tag_list);
		adapter = new AssetTagListAdapter(this, assets);
        listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indeterminate and not cancellable, so the user cannot dismiss it while the wait
				// runs.
				final ProgressDialog pd = ProgressDialog.show(AssetTag.this, null, "Getting Asset...", true, false);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The wait runs off the UI thread, so the dialog can draw. The asset is
						// then read from the adapter by the tapped position, and its fields become
						// the extras.
						Sleeper.sleep(1500);
						pd.dismiss();
						
						Intent intent = new Intent(AssetTag.this, AssetTagPreview.class);
						AssetItem ai = adapter.getItem(position);
						intent.putExtra(PREVIEW_ICON, ai.previewIcon);
                        intent.putExtra(PRINT_ICON, ai.iconToPrint);
                        intent.putExtra(DESCRIPTION, ai.description);
                        intent.putExtra(NAME, ai.assetName);
                        startActivity(intent);
                    }
                });
                thread.start();
            }
        });
    }
	
}
