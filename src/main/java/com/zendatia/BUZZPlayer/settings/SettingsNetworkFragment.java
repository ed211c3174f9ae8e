/*
 * Shows the network settings screen as a list of eight rows, where each row's kind and behaviour
 * depend on its fixed position. onViewCreated builds the localized titles, hands them to the inner
 * adapter, and sends taps on rows 3 and 4 to sub-screens pushed through the navigation manager.
 * The adapter inflates one layout per row type. For the four switch rows, it binds each switch to
 * a static getter/setter pair that reads and writes a boolean preference through CommonUtility
 * under a fixed key. Row 3's subtitle lists the discoverable server types read from the
 * server-type screen's preferences, and it is rebuilt whenever that screen reports a selection.
 */
package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

public class SettingsNetworkFragment extends PopoverContentFragment {

	/**
	 * Each PREF_ string is the storage key for one switch row, and the k-prefixed field after it
	 * is the default passed along when that key is read.
	 */
	public static String PREF_DISPLAY_ALERT_WHEN_DOWNLOAD = "DisplayAlertWhenDownload";
	public static boolean kPrefDisplayAlertWhenDownload = true;

	public static String PREF_AUTO_DISCOVER_LOCAL_SERVERS = "AutoDiscoverLocalServers";
	public static boolean kPrefAutoDiscoverLocalServers = true;

	public static String PREF_AUTO_DELETE_FILES_FROM_SERVER = "AllowToDeleteFilesFromServer";
	/**
	 * Unlike the other three switches, deleting files from the server is passed a default of
	 * false.
	 */
	public static boolean kPrefAutoDeleteFilesFromServer = false;

	public static String PREF_AUTO_LOOKUP_SERVER_ADRESS = "AutolookupServerAddress";
	public static boolean kPrefAutoLookupServerAddress = true;

    public SettingsNetworkFragment() {
		super();
		// The title is set when the fragment is constructed, so it exists before any view is
		// built.
		setTitle(CommonUtility.getLocalizedString(R.string.Network));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflation throws, the exception is printed and null is returned as the view.
		View rootView = null;
		try {
			/*inflate the layout*/
			rootView = inflater.inflate(
					R.layout.settings_network, container, false);
			// The empty listener makes the root clickable, so taps on blank areas are consumed
			// here rather than reaching views behind the popover content.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * @see {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} For the
	 *      setup of the main view for this fragment.
	 * */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			m_ListView = (ListView) view.findViewById(R.id.listviewSettingsNetwork);

			// The order of this list defines the row positions: 0 header, 1, 2, 5 and 6 switches,
			// 3 subtitle, 4 standard, 7 footer. getItemViewType, getView and the click switch
			// below all hard-code these indices, so inserting or reordering a title means updating
			// all three.
			m_ItemTitles = new ArrayList<String>();

			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Network));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DisplayAlertWhenDownload));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AutoDiscoverLocalServers));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DiscoverableSeverTypes));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SambaClientSettings));

			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AllowToDeleteFilesFromServer));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AutolookupServerAddress));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.BottomNetworkSetting));

			m_Adapter = new NetworkSettingsAdapter(getActivity(),
					R.layout.row2, m_ItemTitles);

			m_ListView.setAdapter(m_Adapter);

			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						NavigationFragment naviManager = getNavigationManager();
						switch (position) {
						// Position 3 opens the server-type chooser. Its callback calls
						// notifyDataSetChanged, which redraws the rows so that setTextSubTitle
						// shows the newly chosen types.
						case 3: {

							SettingsNetworkFragmentDiscoverableServerTypes Discoverable =
								new SettingsNetworkFragmentDiscoverableServerTypes(new MultiChoicesFragment.OnMultiChoicesItemSelected() {

									@Override
									public void onMultiChoicesItemSelectedAtIndex(
											int index) {
										m_Adapter.notifyDataSetChanged();
									}
								});
							naviManager.pushFragment(Discoverable, true);
						}
							break;
						// Position 4 opens the Samba client screen. Taps on any other row do
						// nothing here, because the switch rows save their changes through their
						// own listeners.
						case 4:
							SettingsNetworkFragmentSambaClient sambaClient =
								new SettingsNetworkFragmentSambaClient();
							naviManager.pushFragment(sambaClient, true);
							break;
						default:
							break;
						}
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ArrayList<String> m_ItemTitles;
	private ListView m_ListView;
	private NetworkSettingsAdapter m_Adapter;

	public class NetworkSettingsAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;
		/**
		 * These are the ids returned by getItemViewType. ListView requires them to lie in 0 to
		 * getViewTypeCount() minus 1, which the values 0 to 4 with a count of 5 satisfy.
		 */
		private final int TYPE_SWITCH_CELL = 0;
		private final int TYPE_STANDARD_CELL = 1;
		private final int TYPE_SUBTITLE_CELL = 2;
		private final int TYPE_HEADER_CELL = 3;
		private final int TYPE_FOOTER_CELL = 4;

		public NetworkSettingsAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public int getItemViewType(int position) {
			int type;
			switch (position) {
			case 0:
				type = TYPE_HEADER_CELL;
				break;
			case 4:
				type = TYPE_STANDARD_CELL;
				break;
			case 3:
				type = TYPE_SUBTITLE_CELL;
				break;
			case 1:
			case 2:
			case 5:
			case 6:
				type = TYPE_SWITCH_CELL;
				break;
			case 7:
				type = TYPE_FOOTER_CELL;
				break;
			// The eight titles only produce positions 0 to 7, so this fallback is never reached
			// with the current list.
			default:
				type = TYPE_STANDARD_CELL;
				break;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			// This must equal the number of distinct type constants above, or ListView may recycle
			// a view into a row of the wrong type.
			return 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			String item;

				// A non-null convertView is reused as is. ListView only offers recycled views of
				// the same item type, so the right layout is already in place and only the binding
				// below needs to run.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					switch (getItemViewType(position)) {
					case TYPE_SWITCH_CELL:
						v = vi.inflate(R.layout.row_switch, null);
						break;
					case TYPE_SUBTITLE_CELL:
						v = vi.inflate(R.layout.row_subtitle, null);
						break;
					case TYPE_HEADER_CELL:
						v = vi.inflate(R.layout.row_group_header, null);
						break;
					case TYPE_FOOTER_CELL:
						v = vi.inflate(R.layout.row_group_footer, null);
						break;
					default:
						v = vi.inflate(R.layout.row_standard, null);
						break;
					}
				}
				/*set the item values*/
				item = items.get(position);
				if (item != null) {
					TextView tt = (TextView) v.findViewById(R.id.title);
					if (tt != null) {
						tt.setText(item);
					}
					// The binding is done again on every call, because a recycled view may still
					// carry the checked state and listener of the row it showed before.
					switch (position) {
					case 1: {
						Switch switchDisplayAlertWhenDownload = (Switch) v
								.findViewById(R.id.switchcontrol);
						// The old listener is cleared before setChecked. Otherwise, loading the
						// stored value into a recycled switch would fire the previous row's
						// listener and write that value into the wrong preference.
						switchDisplayAlertWhenDownload.setOnCheckedChangeListener(null);
						switchDisplayAlertWhenDownload.setChecked(getCheckDisplayAlertWhenDownloadPreference());
						switchDisplayAlertWhenDownload
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										DisplayAlertWhenDownload(isChecked);
									}
								});
					}
						break;

					case 2: {

						Switch switchAutoDiscoverLocalServers = (Switch) v
								.findViewById(R.id.switchcontrol);
						switchAutoDiscoverLocalServers.setOnCheckedChangeListener(null);
						switchAutoDiscoverLocalServers.setChecked(getCheckAutoDiscoverLocalServersPreference());
						switchAutoDiscoverLocalServers
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										AutoDiscoverLocalServers(isChecked);
									}
								});
					}
						break;
					case 3: {

						// The subtitle is recomputed each time the row is drawn, so it always
						// reflects the current server-type preferences.
						TextView sbt = (TextView) v.findViewById(R.id.subtitle);

						setTextSubTitle(sbt);
					}
						break;
					case 5: {

						Switch switchAllowToDeleteFilesFromServer = (Switch) v
								.findViewById(R.id.switchcontrol);
						switchAllowToDeleteFilesFromServer.setOnCheckedChangeListener(null);
						switchAllowToDeleteFilesFromServer.setChecked(getCheckAllowToDeleteFilesFromServerPreference());
						switchAllowToDeleteFilesFromServer
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										AllowToDeleteFilesFromServer(isChecked);
									}
								});
					}
						break;
					case 6: {
						Switch switchAutolookupServerAddress = (Switch) v
								.findViewById(R.id.switchcontrol);
						switchAutolookupServerAddress.setOnCheckedChangeListener(null);
						switchAutolookupServerAddress.setChecked(getCheckAutolookupServerAddressPreference());
						switchAutolookupServerAddress
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										AutolookupServerAddress(isChecked);
									}
								});
					}
						break;
					default:
						break;
					}
					// For the last row, the footer at position 7, any click listener on its view
					// is removed.
					if (position == (items.size() - 1)) {
						v.setOnClickListener(null);
					}
				}

			return v;
		}

	}

	/**
	 * The switch callbacks call these instance methods, which only forward the value to the static
	 * setters below.
	 */
	public void DisplayAlertWhenDownload(boolean display) {
		setCheckDisplayAlertWhenDownloadPreference(display);
	}

	public void AutoDiscoverLocalServers(boolean enabled) {
		setCheckAutoDiscoverLocalServersPreference(enabled);
	}

	public void AllowToDeleteFilesFromServer(boolean enabled) {
		setCheckAllowToDeleteFilesFromServerPreference(enabled);
	}

	public void AutolookupServerAddress(boolean enabled) {
		setCheckAutolookupServerAddressPreference(enabled);
	}

	/**
	 * The setters and getters are static, so other code can read or change these preferences
	 * without an instance of this fragment.
	 */
	public static void setCheckDisplayAlertWhenDownloadPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(
				PREF_DISPLAY_ALERT_WHEN_DOWNLOAD, checkViewDialog);
	}

	/**
	 * Each getter passes its k-prefixed field as the default argument, paired with the same key
	 * its setter writes.
	 */
	public static boolean getCheckDisplayAlertWhenDownloadPreference() {
		return CommonUtility.getBoolValueFromPreference(
				PREF_DISPLAY_ALERT_WHEN_DOWNLOAD, kPrefDisplayAlertWhenDownload);
	}

	public static void setCheckAutoDiscoverLocalServersPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_AUTO_DISCOVER_LOCAL_SERVERS,
				checkViewDialog);
	}

	public static boolean getCheckAutoDiscoverLocalServersPreference() {
		return CommonUtility.getBoolValueFromPreference(
				PREF_AUTO_DISCOVER_LOCAL_SERVERS, kPrefAutoDiscoverLocalServers);
	}

	public static void setCheckAllowToDeleteFilesFromServerPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_AUTO_DELETE_FILES_FROM_SERVER,
				checkViewDialog);
	}

	public static boolean getCheckAllowToDeleteFilesFromServerPreference() {
		return CommonUtility.getBoolValueFromPreference(
				PREF_AUTO_DELETE_FILES_FROM_SERVER, kPrefAutoDeleteFilesFromServer);
	}

	public static void setCheckAutolookupServerAddressPreference(
			boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_AUTO_LOOKUP_SERVER_ADRESS,
				checkViewDialog);
	}

	public static boolean getCheckAutolookupServerAddressPreference() {
		return CommonUtility.getBoolValueFromPreference(
				PREF_AUTO_LOOKUP_SERVER_ADRESS, kPrefAutoLookupServerAddress);
	}

	/**
	 * Builds a comma-separated list of the enabled server types in a fixed order: Samba, FTP, AFP,
	 * UPnP, WebDAV. For example, with only Samba and FTP enabled, str becomes "Samba, FTP, " and
	 * is trimmed to "Samba, FTP". With none enabled, str stays empty, the trim is skipped and the
	 * subtitle is blank.
	 */
	public void setTextSubTitle(TextView sbt) {
		boolean bDiscoverableSambaServer = SettingsNetworkFragmentDiscoverableServerTypes
				.getCheckDiscoverableSambaServerPreference();
		boolean bDiscoverableFTPServer = SettingsNetworkFragmentDiscoverableServerTypes
				.getCheckDiscoverableFTPServerPreference();
		boolean bDiscoverableAFPServer = SettingsNetworkFragmentDiscoverableServerTypes
				.getCheckDiscoverableAFPServerPreference();
		boolean bDiscoverableUPnPServer = SettingsNetworkFragmentDiscoverableServerTypes
				.getCheckDiscoverableUPnPServerPreference();
		boolean bDiscoverableWebDAVServer = SettingsNetworkFragmentDiscoverableServerTypes
				.getCheckDiscoverableWebDAVServerPreference();
		String str = "";

		if (bDiscoverableSambaServer)
			str += CommonUtility.getLocalizedString(R.string.Samba) + ", ";
		if (bDiscoverableFTPServer)
			str += CommonUtility.getLocalizedString(R.string.FTP) + ", ";
		if (bDiscoverableAFPServer)
			str += CommonUtility.getLocalizedString(R.string.AFP) + ", ";
		if (bDiscoverableUPnPServer)
			str += CommonUtility.getLocalizedString(R.string.UPnP) + ", ";
		if (bDiscoverableWebDAVServer)
			str += CommonUtility.getLocalizedString(R.string.WebDAV) + ", ";
		// drop the trailing separator
		if (str.length() > 2)
			str = str.substring(0, str.length() - 2);
		// The caller passes the row's subtitle view, which is assumed to exist in the row_subtitle
		// layout.
		sbt.setText(str);
	}

}
