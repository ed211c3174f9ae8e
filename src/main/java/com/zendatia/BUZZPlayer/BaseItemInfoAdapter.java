/*
 * Lists BaseItemInfo entries in an ArrayAdapter. It inflates or reuses a row view that keeps a
 * ViewHolder of its child views in its tag, then lets the owning BaseFileBrowser fill the holder
 * from the item. The browser is held through a weak reference, so the adapter does not keep it
 * alive. The count and rows come from mItems, which setItems can replace.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//adapter
public class BaseItemInfoAdapter<T extends BaseItemInfo> extends ArrayAdapter<T> {
	protected int mTextViewResourceId;
	/**
	 * Starts as the list given to the superclass; setItems replaces only this field, while the
	 * superclass keeps the original list.
	 */
	protected ArrayList<T> mItems;
    private final WeakReference<BaseFileBrowser<T>> mBrowser;

	@SuppressWarnings("unchecked")
	public BaseItemInfoAdapter(Context context, int textViewResourceId,
			ArrayList<T> items, BaseFileBrowser<T> browser) {
		super(context, textViewResourceId, items);
		mTextViewResourceId = textViewResourceId;
		this.mItems = items;
		this.mBrowser = new WeakReference<>(browser);
	}
	
	@Override
	public int getCount() {
	    int count = 0;
	    if (getItems() != null) {
	        count = getItems().size();
	    }
	    return count;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		BaseFileBrowser.ViewHolder holder; // to reference the child views for later actions

		// A new row is inflated only when there is no view to reuse; a reused row gets its holder
		// back from the tag.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(getItemViewResourceId(), null);
			
			holder = new BaseFileBrowser.ViewHolder();
			holder.toptext = (TextView) v.findViewById(R.id.toptext);
			holder.bottomtext = (TextView) v.findViewById(R.id.bottomtext);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.endtext = (TextView) v.findViewById(R.id.endtext);
			holder.select = (ImageView) v.findViewById(R.id.select);
			v.setTag(holder);
		} else 
			holder = (BaseFileBrowser.ViewHolder) v.getTag();

		try {
            BaseFileBrowser<T> browser = mBrowser.get();
            // A position past the end of the list passes a null item to updateItemInfoToView.
            if (browser != null) {
            	T o = null;
            	if (this.getItems().size() > position) {
            		o = this.getItems().get(position);
            	}
                browser.updateItemInfoToView(holder, o);
            } else {
                // Once the browser has been collected, the row's holder tag is cleared.
                v.setTag(null);
            }
        } catch (Exception e){
        	e.printStackTrace();
        }
		return v;
	}

	/* Returns the items in the Adapter */
	public ArrayList<T> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<T> items) {
		this.mItems = items;
	}

	public int getItemViewResourceId() {
		return mTextViewResourceId;
	}
	
	
	/**
	 * Affects only rows inflated after the change; reused views keep the layout they were created
	 * with.
	 */
	public void setItemViewResourceId(int textViewResourceId)
	{
		mTextViewResourceId = textViewResourceId;
		
	}
}
