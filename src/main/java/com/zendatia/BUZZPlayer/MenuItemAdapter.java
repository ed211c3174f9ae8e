package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a long-press menu: each CustomMenuItem shows its icon (R.id.icon, an ImageView) and its
 * name (R.id.title, a TextView) in the row layout given.
 */
public class MenuItemAdapter extends ArrayAdapter<CustomMenuItem> {

	private int mResource;

	public MenuItemAdapter(Context context, int resource, ArrayList<CustomMenuItem> items) {
		super(context, resource, items);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = (convertView != null) ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		CustomMenuItem item = getItem(position);
		((TextView) v.findViewById(R.id.title)).setText(item.m_ItemName);
		((ImageView) v.findViewById(R.id.icon)).setImageResource(item.m_IconID);
		return v;
	}
}
