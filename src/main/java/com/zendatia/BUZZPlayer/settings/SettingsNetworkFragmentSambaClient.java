/*
 * Shows three switch rows for Samba client options and writes each change straight into the app's
 * default SharedPreferences. onViewCreated creates the editor and app_preferences handles before
 * it installs SambaClientAdapter. The instance getters and setters use those handles, so they work
 * only after that step. Switching the first row saves it and asks the BUZZPlayer activity to
 * rebuild its Samba configuration, while the other two rows rebuild it only when the first row is
 * on. The Done button leaves by popping two fragments.
 */
package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

public class SettingsNetworkFragmentSambaClient extends PopoverContentFragment {
	/**
	 * Both are null until onViewCreated, and the getters and setters below dereference them.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences app_preferences;
	private ListView m_ListView;
	private SambaClientAdapter m_Adapter;
	private ArrayList<String> m_ItemTitles;

	public class SambaClientAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public SambaClientAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			try {
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.row_switch, null);
				}
				final String item = items.get(position);
				if (item != null) {
					TextView tt = (TextView) v.findViewById(R.id.title);
					if (tt != null) {
						tt.setText(item);
					}

					// There are three titles, so only positions 0 to 2 occur, and each row gets a
					// switch.
					switch (position) {
					case 0:
					case 1:
					case 2:
						Switch switchcontrol = (Switch) v.findViewById(R.id.switchcontrol);
						// The listener is cleared before setChecked because a recycled view still
						// holds the listener made for its previous position. Without this,
						// setChecked would fire that old listener and write the new state into the
						// wrong preference.
						switchcontrol.setOnCheckedChangeListener(null);

						switch (position) {
						case 0:
							switchcontrol.setChecked(getCheckCustomizeSambaConfigPreference());
							break;
						case 1:
							switchcontrol.setChecked(getCheckUseLANMANAuthorizationPreference());
							break;
						case 2:
							switchcontrol.setChecked(getCheckUseLANMANAuthorizationV2Preference());
							break;
						}
						// The new listener captures this row's final position, so each user change
						// reaches the matching setter.
						switchcontrol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean arg1) {
								switch (position) {
								case 0:
									setCheckCustomizeSambaConfigPreference(arg1);
									((BUZZPlayer) getActivity()).setupSAMBAConfig();
									break;
								case 1:
									setCheckUseLANMANAuthorizationPreference(arg1);
									// The LANMAN options reach the live configuration only while
									// customization is on. For example, with CustomizeSambaConfig
									// off, flipping row 1 stores UseLANMANAuthorization and does
									// not call setupSAMBAConfig.
									if(getCheckCustomizeSambaConfigPreference())
										((BUZZPlayer) getActivity()).setupSAMBAConfig();
									break;
								case 2:
									setCheckUseLANMANAuthorizationV2Preference(arg1);
									if(getCheckCustomizeSambaConfigPreference())
										((BUZZPlayer) getActivity()).setupSAMBAConfig();
									break;
								}
							}
						});
						break;
					}
				}
			} catch (Exception e) {
				// Errors while binding are printed, and the view is still returned.
				e.printStackTrace();
			}

			return v;
		}

	}

	public SettingsNetworkFragmentSambaClient() {
		setTitle(CommonUtility.getLocalizedString(R.string.SambaClientSettings));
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
			rootView = inflater.inflate(R.layout.settings_network_samba_client,
					container, false);
			// A no-op listener makes the root clickable, so taps on empty space stop here instead
			// of reaching views behind it.
			rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			// The handles are created before the adapter is installed because getView calls the
			// getters, and the getters read app_preferences.
			editor = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit();
			app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			m_ListView = (ListView) view
					.findViewById(R.id.listviewSettingsNetworkSambaCilent);

			m_ItemTitles = new ArrayList<String>();
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.CustomizeSambaConfig));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.UseLANMANAuthorization));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.UseLANMANAuthorizationV2));

			m_Adapter = new SambaClientAdapter(getActivity(), R.layout.row_switch,
					m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public BarButtonItem getRightBarButtonItem() {
		// Done pops two fragments off the navigation stack, passing false to the first call and
		// true to the second, so it returns two levels up rather than one.
		BarButtonItem bbtnItemDone = new BarButtonItem(null,
				CommonUtility.getLocalizedString(R.string.Done),
				new View.OnClickListener() {
					public void onClick(View v) {
						NavigationFragment naviManager = getNavigationManager();
						naviManager.popFragment(false);
						naviManager.popFragment(true);
					}
				});

		return bbtnItemDone;
	}

	/**
	 * commit writes synchronously and returns only after the value is saved, so a setupSAMBAConfig
	 * call that follows can read the new value.
	 */
	public void setCheckCustomizeSambaConfigPreference(boolean checkViewDialog) {
		editor.putBoolean("CustomizeSambaConfig", checkViewDialog);
		editor.commit();
	}

	public boolean getCheckCustomizeSambaConfigPreference() {
		// When unset, CustomizeSambaConfig and UseLANMANAuthorization read as true, and
		// UseLANMANAuthorizationV2 reads as false.
		boolean value = app_preferences.getBoolean("CustomizeSambaConfig", true);
		return value;
	}
	
	public void setCheckUseLANMANAuthorizationPreference(boolean checkViewDialog) {
		editor.putBoolean("UseLANMANAuthorization", checkViewDialog);
		editor.commit();
	}

	public boolean getCheckUseLANMANAuthorizationPreference() {
		boolean value = app_preferences.getBoolean("UseLANMANAuthorization", true);
		return value;
	}
	
	public void setCheckUseLANMANAuthorizationV2Preference(boolean checkViewDialog) {
		editor.putBoolean("UseLANMANAuthorizationV2", checkViewDialog);
		editor.commit();
	}

	public boolean getCheckUseLANMANAuthorizationV2Preference() {
		boolean value = app_preferences.getBoolean("UseLANMANAuthorizationV2", false);
		return value;
	}
}
