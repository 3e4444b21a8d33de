/*
 * Fills the asset tag list from a list of AssetItem objects. getView reuses or inflates a row and
 * sets its icon and a single text view that holds two lines.
 */
package com.zebra.android.zebrautilities.screens.assettag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;

import java.util.ArrayList;

/**
 * One row per asset: its list icon, then its name and description.
 */
public class AssetTagListAdapter extends ArrayAdapter<AssetItem> {
	private LayoutInflater inflater;

	public AssetTagListAdapter(Context context, ArrayList<AssetItem> assets) {
		super(context, R.layout.asset_tag_list_item, assets);
		// The inflater is looked up once here, so getView does not look it up for every row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; getView overwrites both of its views, so nothing from
		// the previous item stays visible.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.asset_tag_list_item, parent, false);
		AssetItem item = getItem(position);
		((ImageView) row.findViewById(R.id.asset_icon)).setImageResource(item.iconForList);
		((TextView) row.findViewById(R.id.asset_description)).setText(item.assetName + "\n" + item.description);
		return row;
	}
}
