/*
 * Shows five server types, each with an icon and a check accessory, and lets the user toggle
 * whether each type is discoverable. Each toggle is a boolean stored through CommonUtility under
 * one of the PREF_ keys below. A key that has never been written reads as its k-prefixed default,
 * and all of those defaults are true. onViewCreated builds the titles in a fixed order, hands them
 * to DiscoverableServerTypeAdapter and installs a click handler. getView and that handler both map
 * row positions 0 to 4 to the same five preferences, so the title order and both switch statements
 * must stay in step.
 */
package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

public class SettingsNetworkFragmentDiscoverableServerTypes extends PopoverContentFragment {
	private ListView m_ListView;
	private DiscoverableServerTypeAdapter m_Adapter;
	private ArrayList<String> m_ItemTitles;

	/**
	 * Binds each title row by position from the same list the fragment filled. When no view is
	 * recycled, getView inflates row_checkbox_with_icon itself, so the layout id passed to the
	 * super constructor does not shape these rows.
	 */
	public class DiscoverableServerTypeAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public DiscoverableServerTypeAdapter(Context context,
				int textViewResourceId, ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			try {
				// A recycled convertView is reused, and the title, icon and accessory are all set
				// again below. Each row therefore shows its current position, not the row it last
				// displayed.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.row_checkbox_with_icon, null);
				}
				final String item = items.get(position);
				if (item != null) {
					TextView tt = (TextView) v.findViewById(R.id.title);
					if (tt != null) {
						tt.setText(item);
					}

					ImageView img = (ImageView) v.findViewById(R.id.icon);
					ImageView accessory = (ImageView) v
							.findViewById(R.id.accessory);
					if (img != null) {
						// Position picks both the icon and the preference that drives the
						// accessory. For example, position 2 gets the FTP icon and shows the
						// accessory only when getCheckDiscoverableFTPServerPreference returns
						// true. INVISIBLE rather than GONE keeps the accessory's space in the
						// layout whether it is checked or not.
						switch (position) {
						case 0:
							img.setImageResource(R.drawable.icnserversmb);
							accessory
									.setVisibility(getCheckDiscoverableSambaServerPreference() ? View.VISIBLE
											: View.INVISIBLE);
							break;
						case 1:
							img.setImageResource(R.drawable.icnserverafp);
							accessory
									.setVisibility(getCheckDiscoverableAFPServerPreference() ? View.VISIBLE
											: View.INVISIBLE);
							break;
						case 2:
							img.setImageResource(R.drawable.icnserverftp);
							accessory
									.setVisibility(getCheckDiscoverableFTPServerPreference() ? View.VISIBLE
											: View.INVISIBLE);
							break;
						case 3:
							img.setImageResource(R.drawable.icnserverupnp);
							accessory
									.setVisibility(getCheckDiscoverableUPnPServerPreference() ? View.VISIBLE
											: View.INVISIBLE);
							break;
						case 4:
							img.setImageResource(R.drawable.icnserverwebdav);
							accessory
									.setVisibility(getCheckDiscoverableWebDAVServerPreference() ? View.VISIBLE
											: View.INVISIBLE);
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any exception while binding is printed, and the view is still returned so the
				// list keeps drawing.
				e.printStackTrace();
			}
			return v;
		}

	}

	/**
	 * Only the title is set, and no listener is attached, so toggles made through this instance
	 * are only persisted.
	 */
	public SettingsNetworkFragmentDiscoverableServerTypes() {
		setTitle(CommonUtility.getLocalizedString(R.string.DiscoverableSeverTypes));
	}

	/**
	 * Same as the no-argument constructor, but it also keeps the listener that is told the
	 * position of each toggled row.
	 */
	public SettingsNetworkFragmentDiscoverableServerTypes(
			MultiChoicesFragment.OnMultiChoicesItemSelected listerner) {
		mOnMultiChoicesItemSelected = listerner;
		setTitle(CommonUtility.getLocalizedString(R.string.DiscoverableSeverTypes));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(
					R.layout.settings_network_discoverable_server_type,
					container, false);
			// A no-op click listener makes the root clickable, so taps on empty space are consumed
			// here instead of reaching views behind the popover.
			rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
			// If inflation throws, the error is printed and null is returned as the view.
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			m_ListView = (ListView) view
					.findViewById(R.id.listviewSettingsNetworkDicorableServerType);

			// The order here defines the positions used by getView and the click handler: 0 Samba,
			// 1 AFP, 2 FTP, 3 UPnP, 4 WebDAV.
			m_ItemTitles = new ArrayList<String>();
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SambaServer));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AFPServer));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FTPServer));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.UPnPServer));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.WebDAVServer));

			m_Adapter = new DiscoverableServerTypeAdapter(getActivity(),
					R.layout.row_checkbox, m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);

			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Each case flips the stored value by reading it and writing its negation.
						// It then notifies the adapter so getView reads the preference again and
						// redraws the check. For example, tapping row 1 while AFP is unset reads
						// the default true and stores false.
						switch (position) {
						case 0:
							setCheckDiscoverableSambaServerPreference(!getCheckDiscoverableSambaServerPreference());
							m_Adapter.notifyDataSetChanged();
							break;
						case 1:
							setCheckDiscoverableAFPServerPreference(!getCheckDiscoverableAFPServerPreference());
							m_Adapter.notifyDataSetChanged();
							break;
						case 2:
							setCheckDiscoverableFTPServerPreference(!getCheckDiscoverableFTPServerPreference());
							m_Adapter.notifyDataSetChanged();
							break;
						case 3:
							setCheckDiscoverableUPnPServerPreference(!getCheckDiscoverableUPnPServerPreference());
							m_Adapter.notifyDataSetChanged();
							break;
						case 4:
							setCheckDiscoverableWebDAVServerPreference(!getCheckDiscoverableWebDAVServerPreference());
							m_Adapter.notifyDataSetChanged();
							break;
						}
						// The listener is called after the preference is written and receives only
						// the position, so it can read the new value through the static getters.
						if (mOnMultiChoicesItemSelected != null) {
							mOnMultiChoicesItemSelected
									.onMultiChoicesItemSelectedAtIndex(position);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public BarButtonItem getRightBarButtonItem() {
		return null;
	}

	/**
	 * Null when the fragment is built with the no-argument constructor; then no one else is
	 * notified of toggles.
	 */
	private MultiChoicesFragment.OnMultiChoicesItemSelected mOnMultiChoicesItemSelected = null;
	/**
	 * Each PREF_ key pairs with the k-prefixed boolean after it, which the matching getter returns
	 * when the key has never been stored. These fields are public static and not final, so other
	 * code can read or reassign them.
	 */
	public static String PREF_DISCOVERABLE_SAMBA_SERVER = "DiscoverableSambaServer";
	public static boolean kPrefDiscoverableSambaServer = true;
	public static String PREF_DISCOVERABLE_FPT_SERVER = "DiscoverableFTPServer";
	public static boolean kPrefDiscoverableFPTServer = true;
	public static String PREF_DISCOVERABLE_AFP_SERVER = "DiscoverableAFPServer";
	public static boolean kPrefDiscoverableAFPServer = true;
	public static String PREF_DISCOVERABLE_UPNP_SERVER = "DiscoverableUPnPServer";
	public static boolean kPrefDiscoverableUPNPServer = true;
	public static String PREF_DISCOVERABLE_WEBDAV_SERVER = "DiscoverableWebDAVServer";
	public static boolean kPrefDiscoverableWEBDAVServer = true;

	/**
	 * Only this setter catches and discards exceptions from the store. The other setters let
	 * exceptions reach the caller, and onItemClick prints them.
	 */
	public static void setCheckDiscoverableSambaServerPreference(
			boolean checkViewDialog) {
		try {
			CommonUtility.setBoolValueForPreference(PREF_DISCOVERABLE_SAMBA_SERVER,
					checkViewDialog);
		} catch (Exception e) {
		}
	}

	/**
	 * Static, so other code can check whether Samba servers are discoverable without creating this
	 * fragment.
	 */
	public static boolean getCheckDiscoverableSambaServerPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_DISCOVERABLE_SAMBA_SERVER,
				kPrefDiscoverableSambaServer);
	}

	public static void setCheckDiscoverableFTPServerPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_DISCOVERABLE_FPT_SERVER,
				checkViewDialog);
	}

	public static boolean getCheckDiscoverableFTPServerPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_DISCOVERABLE_FPT_SERVER,
				kPrefDiscoverableFPTServer);
	}

	public static void setCheckDiscoverableAFPServerPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_DISCOVERABLE_AFP_SERVER,
				checkViewDialog);
	}

	public static boolean getCheckDiscoverableAFPServerPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_DISCOVERABLE_AFP_SERVER,
				kPrefDiscoverableAFPServer);
	}

	public static void setCheckDiscoverableUPnPServerPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_DISCOVERABLE_UPNP_SERVER,
				checkViewDialog);
	}

	public static boolean getCheckDiscoverableUPnPServerPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_DISCOVERABLE_UPNP_SERVER,
				kPrefDiscoverableUPNPServer);
	}

	public static void setCheckDiscoverableWebDAVServerPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_DISCOVERABLE_WEBDAV_SERVER,
				checkViewDialog);
	}

	public static boolean getCheckDiscoverableWebDAVServerPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_DISCOVERABLE_WEBDAV_SERVER,
				kPrefDiscoverableWEBDAVServer);
	}

}
