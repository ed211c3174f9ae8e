/*
 * Shows a settings list for network-file thumbnails, built from a switch row bound to a boolean
 * preference and a seconds row that opens a numeric-input dialog. onViewCreated fills the title
 * list, attaches the inner adapter and handles row taps. The adapter picks a layout per position
 * and binds rows through the static preference accessors at the end of the class. Confirming a new
 * number stores it, deletes the network thumbnail cache directory and refreshes the list. The keys
 * and static accessors, including a load-from-artworks flag, are public, so other code reads these
 * settings with defaults of true, true and 15.
 */
package com.zendatia.BUZZPlayer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.io.File;
import java.util.ArrayList;

public class SettingsAppearanceNetworkFileThumbnailFragment extends PopoverContentFragment {
	private ListView m_ListView;
	private ArrayList<String> m_ItemTitles;
	/**
	 * These keys differ from the local-thumbnail keys, so the local and network screens keep
	 * separate values in the same preference store.
	 */
	public static final String	PREF_NETWORK_DISPLAY_FILES_AS_THUMBNAIL			= "NetworkDisplayFilesAsThumbnail";   
	public static final String	PREF_NETWORK_LOAD_THUMBNAIL_FROM_ARTWORKS			= "NetworkLoadThumbnailFromArtworks"; 		
	public static final String	PREF_NETWORK_THUMBNAIL_IMAGE_AT			= "NetworkThumbnailImageAt";   
	
	/**
	 * Defaults used when nothing is stored: 15 seconds, and true for both flags.
	 */
	public static final int kPrefNetworkThumbanilImageAtDefault = 15;
	public static final Boolean kPrefNetworkDisplayFileAsThumbnailDefault = true;
	public static final Boolean kPrefNetworkLoadThumbnailFromArtworks = true;

	// Adapter for Center List
	private  AppearaceSettingAdapter	m_Adapter;

	
	public SettingsAppearanceNetworkFileThumbnailFragment() {
		// The title is resolved once, when the fragment object is constructed.
		setTitle(CommonUtility.getLocalizedString(R.string.NetworkFileThumbnails));
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		try {
			// The container provides layout parameters only; if inflation throws, null is
			// returned.
			rootView = inflater.inflate(R.layout.settings_network_file_thumbnails, container, false);
			// An empty listener makes the root view clickable, so background taps stop here.
			rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
		}
		return rootView;
	}

	/*
	 * Called after onCreateView
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			m_ListView = (ListView) view.findViewById(R.id.listviewSettingsAppearaceNetworkThumbnails);
			// Title order fixes the row positions: 0 is the display switch and 1 the seconds row.
			// The adapter and the click switch below rely on these positions.
			m_ItemTitles = new ArrayList<String>();
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DisplayFilesAsThumbnail));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.GetThumbnailImageAt));
			
			m_Adapter = new AppearaceSettingAdapter(getActivity(), R.layout.row2, m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					switch (position) {
					// A tap on row 0 does nothing; its switch handles changes itself.
					case 0:
						
						break;
					case 1: {
						try {
							String item = m_ItemTitles.get(position);
		
							// The dialog and its EditText take their context from the inherited
							// mNavigationManager's activity. Any exception while building the
							// dialog is swallowed by the surrounding catch, and then no dialog is
							// shown.
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(mNavigationManager.getActivity());
							alt_bld.setIcon(R.drawable.ic_menu_more);
							alt_bld.setTitle(item);
							
							final EditText ed = new EditText(mNavigationManager.getActivity());
							ed.setLayoutParams(new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
							// Number input limits typing to digits. An overflowing number makes
							// parseInt throw NumberFormatException, which is caught and logged
							// below.
							ed.setInputType(InputType.TYPE_CLASS_NUMBER);
							// The current value is shown only as a hint, so an untouched field is
							// empty.
							ed.setHint(String.valueOf(getCheckGetThumbnailImageAtPreference()));
		
							alt_bld.setView(ed);
							alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										// An empty field on OK keeps the stored value.
										if (ed.getText().length() != 0) {
		
											int value = Integer.parseInt(ed.getText().toString());
		                                    // Only a changed value is applied. For example, with
		                                    // 15 stored, entering 45 stores 45 first, then deletes
		                                    // the network cache directory if it exists, then
		                                    // refreshes the list. Entering 15 does nothing.
		                                    if (value != getCheckGetThumbnailImageAtPreference()) {
		                                    
		                                    	setCheckGetThumbnailImageAtPreference(value);
		                                    	File pngDir = CommonUtility.networkThumbnailCacheDir(false);
												if (pngDir.exists()) {
													CommonUtility.deleteItem(pngDir);
												}
												// The refresh reruns getView, so row 1's subtitle
												// shows the new seconds value.
												m_Adapter.notifyDataSetChanged();
		                                    }
											
											
		
										}
		
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							});
							// Cancel only closes the dialog.
							alt_bld.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
		
							AlertDialog alert = alt_bld.create();
							alert.show();
						} catch (Exception e) {
						}
						break;
					}
		
					}
				}
			});
		} 
		catch (Exception e) {
		}

		

	}

	// Adapter for Main List
	public class AppearaceSettingAdapter extends ArrayAdapter<String> {
		/**
		 * This is the fragment's title list itself, read by position in getView.
		 */
		private ArrayList<String>			items;
		/**
		 * Type ids must stay within 0 to getViewTypeCount() - 1 so recycled views match their
		 * layout.
		 */
		private final int				TYPE_SWITCH_CELL	= 0;
		private final int				TYPE_SUBTITLE_CELL	= 1;
		

		public AppearaceSettingAdapter(Context onLocalClicked, int textViewResourceId, ArrayList<String> items) {
			super(onLocalClicked, textViewResourceId, items);
			this.items = items;
		}

		/*
		 * Gets view type.  
		 * 
		 * @param  position Int.
		 * 
		 * @return          Int.
		 */
		@Override
		public int getItemViewType(int position) {
			// Positions 0 and 2 map to the switch layout; positions 1 and above 2 map to the
			// subtitle layout.
			int type = TYPE_SUBTITLE_CELL;
			switch (position) {
			case 0:
				type = TYPE_SWITCH_CELL;
				break;
			case 2:
				type = TYPE_SWITCH_CELL;
				break;
			case 1:
				type = TYPE_SUBTITLE_CELL;
				break;
			default:
				type = TYPE_SUBTITLE_CELL;
				break;
			}
			return type;
		}

		/*
		 * Gets View Type Count. 
		 * 
		 * @return          Int.
		 */
		@Override
		public int getViewTypeCount() {
			// Two view types, derived from the highest id plus one.
			return TYPE_SUBTITLE_CELL + 1;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try {
				// A layout is inflated only when no recycled view is supplied; views recycled by
				// type already have the matching layout.
				if (v == null) {
					
					LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					switch (getItemViewType(position)) {
					case TYPE_SWITCH_CELL:
						v = vi.inflate(R.layout.row_switch, null);
						break;
					case TYPE_SUBTITLE_CELL:
						v = vi.inflate(R.layout.row_subtitle, null);
						break;
					}
					
				}
	
				final String item = items.get(position);
				if (item != null) {
	
					// The title is set only if the chosen layout has a title view.
					TextView tt = (TextView) v.findViewById(R.id.title);
					if (tt != null) {
						tt.setText(item);
					}
		
					switch (position) {
					case 0: {
	
						Switch switchDisplayFilesAsThumbnail = (Switch) v.findViewById(R.id.switchcontrol);
						// The old listener is detached before setChecked, so rebinding a recycled
						// row does not write the preference.
						switchDisplayFilesAsThumbnail.setOnCheckedChangeListener(null);
						
						switchDisplayFilesAsThumbnail.setChecked(getCheckDisplayFilesAsThumbnailPreference());
						switchDisplayFilesAsThumbnail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// A toggle writes the display-as-thumbnail flag immediately,
								// without refreshing the list.
								setCheckDisplayFilesAsThumbnailPreference(isChecked);
							}
						});
						
						break;
					}
					case 1: {
	
						TextView txtSecond = (TextView) v.findViewById(R.id.subtitle);
						// The stored seconds value fills the localized Second format string.
						String str = CommonUtility.getLocalizedString(R.string.Second, getCheckGetThumbnailImageAtPreference());
						txtSecond.setText(str);
						
						break;

					}
					case 2: {
	
						Switch switchLoadProtocolHeadersIntheBackground = (Switch) v.findViewById(R.id.switchcontrol);
						switchLoadProtocolHeadersIntheBackground.setOnCheckedChangeListener(null);
						
						switchLoadProtocolHeadersIntheBackground.setChecked(getCheckDisplayFilesAsThumbnailPreference());
						switchLoadProtocolHeadersIntheBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								setCheckDisplayFilesAsThumbnailPreference(isChecked);
							}
						});
						
						break;
					}
					default:
						break;
					}
				}
			} catch (Exception e) {
				// Binding errors are logged, and the possibly partly bound view is returned.
				e.printStackTrace();
			}
			return v;
		}
	}
	
	/**
	 * The static getters return the class defaults when no value is stored under the key.
	 */
	public static void setCheckDisplayFilesAsThumbnailPreference(boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_NETWORK_DISPLAY_FILES_AS_THUMBNAIL, checkViewDialog);
	}
	
	public static boolean getCheckDisplayFilesAsThumbnailPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_NETWORK_DISPLAY_FILES_AS_THUMBNAIL, kPrefNetworkDisplayFileAsThumbnailDefault);
	}
	
	/**
	 * Accessors for the load-from-artworks flag, stored under its own key with a default of true.
	 */
	public static void setCheckLoadThumbnailImageFromArtworksPreference(boolean checkViewDialog) {
		CommonUtility.setBoolValueForPreference(PREF_NETWORK_LOAD_THUMBNAIL_FROM_ARTWORKS, checkViewDialog);
	}
	
	public static boolean getCheckLoadThumbnailImageFromArtworksPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_NETWORK_LOAD_THUMBNAIL_FROM_ARTWORKS, kPrefNetworkLoadThumbnailFromArtworks);
	}
	
	/**
	 * Accessors for the seconds value used by the dialog and the row 1 subtitle, with a default of
	 * 15.
	 */
	public static void setCheckGetThumbnailImageAtPreference(int checkViewDialog) {
		CommonUtility.setIntValueForPreference(PREF_NETWORK_THUMBNAIL_IMAGE_AT, checkViewDialog);
	}
	
	public static int getCheckGetThumbnailImageAtPreference() {
		return CommonUtility.getIntValueFromPreference(PREF_NETWORK_THUMBNAIL_IMAGE_AT, kPrefNetworkThumbanilImageAtDefault);
	}
}
