package com.zendatia.BUZZPlayer;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendatia.BUZZPlayer.baseUI.BaseFragment;

/**
 * A page holding a list, as a ListFragment does: the subclass's layout has a ListView with the id
 * android.R.id.list, which setListAdapter fills once the view exists.
 */
public class BaseListFragment extends BaseFragment {

	public void setListAdapter(ListAdapter adapter) {
		((ListView) getView().findViewById(android.R.id.list)).setAdapter(adapter);
	}
}
