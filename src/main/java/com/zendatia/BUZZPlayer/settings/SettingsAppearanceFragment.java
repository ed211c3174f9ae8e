/*
 * Shows the appearance settings as a fixed list of fourteen rows. An inner adapter picks one of
 * five row layouts from each row's position. Switches, checkbox rows and a pushed chooser write
 * preferences through static getter and setter pairs backed by CommonUtility. After each change
 * the list is told to redraw, and every row reads its preference again. Row position is the shared
 * key: the title list, getItemViewType, getView and the click handler must all agree on it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

public class SettingsAppearanceFragment extends PopoverContentFragment {

	private ListView m_ListView;
	private ArrayList<String> m_ItemTitles;
	/**
	 * Built in onViewCreated. Click handlers and the thumbnail chooser callback call
	 * notifyDataSetChanged on it so rows redraw from the stored preferences.
	 */
	private AppearaceSettingAdapter m_Adapter;
	
	/**
	 * Sort type 0 means sort by name, under the numbering noted on PREF_SORT_TYPE.
	 */
	public static final int kPrefSortTypeDefault = 0;		//0
	public static final int kPrefThumbnailSizeDefault = 1;	//0 small, 1 medium, 2 large, default is medium
	public static final int kPrefThumbnailSizeTabletDefault = 2;	//0 small, 1 medium, 2 large, default is large
	
	/**
	 * These Booleans are passed as the fallback argument to the matching boolean preference
	 * getters below.
	 */
	public static final Boolean kPrefDisplayUnsupportedDefault = true;
	public static final Boolean kPrefSortOrderDefault = true;			//true;
	public static final Boolean kPrefSortFolderFirstDefault = true;		//true
	public static final Boolean kPrefConfirmCloseTabDefault = true;
	
	/**
	 * Within this class each key is used only by its static accessors. Renaming a string makes
	 * values already stored under the old key unreachable.
	 */
	public static final String PREF_THUMBNAIL_SIZE = "ThumbnailSize";
	public static final String PREF_CONFIRM_CLOSE_TAB = "ConfirmCloseTab";	// switch
	
	public static final String PREF_SORT_FOLDERS_FIRST = "SortFoldersFirst";	// checkbox
	public static final String PREF_SORT_ORDER = "SortAscending";				// checkbox
	public static final String PREF_SORT_TYPE = "SortType";						// 0=name, 1=date, 2=kind, 3=size	
	public static final String PREF_DISPLAY_UNSUPPORTED = "DisplayUnsupported"; // switch

	public SettingsAppearanceFragment() {
		setTitle(CommonUtility.getLocalizedString(R.string.Appearance));
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws, the exception is swallowed and null is returned, leaving the
        // fragment without a view.
        View rootView = null;
        try {
        	// Inflate the layout for this fragment
 			rootView = inflater.inflate(R.layout.settings_appearance, container, false);
 			
        	// Registering even an empty listener makes the root clickable. Taps on empty space are
        	// then consumed here instead of reaching views behind the popover.
        	rootView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				}
        	});
        }
        catch (Exception e) {
		}
 	    
 	  return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try
    	{
            super.onViewCreated(view, savedInstanceState);
            mTitle = CommonUtility.getLocalizedString(R.string.Appearance);
            m_ListView = (ListView)view.findViewById(R.id.listviewSettingsAppearace);
            
            // The order of these titles fixes row positions 0 to 13: appearance header 0,
            // thumbnail size 1, sort criteria header 6, sort rows 7 to 10, sort order header 11,
            // ascending 12, folders on top 13. Inserting a title shifts every hard-coded case
            // below.
            m_ItemTitles = new ArrayList<String>();
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Appearance));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ThumbnailSize));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ConfirmWhenCloseTab));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.LocalFileThumbnails));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.NetworkFileThumbnails));
            
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DisplayUnsupportedFiles));
            
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SortCriteria));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SortByName));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SortByDate));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SortByKind));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SortBySize));

            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.SortOrder));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Ascending));
            m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FoldersOnTop));
            
            // The adapter's items field holds this same list object, so getView reads titles by
            // the same positions.
            m_Adapter = new AppearaceSettingAdapter(getActivity(), R.layout.row2, m_ItemTitles);
  	         
    		m_ListView.setAdapter(m_Adapter);
    		
    		// Positions 0, 2, 5, 6 and 11 hit the default branch and do nothing. Rows 2 and 5
    		// change through their own switch listeners set in getView.
    		m_ListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
        		 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        			// Any exception while handling a tap is swallowed, so a failed tap leaves
        			// preferences unchanged.
        			try {
        				NavigationFragment naviManager = getNavigationManager();
        				Boolean bIsAscending = false;
        				
        				switch (position) {
    					case 1: {		//thumbnail size
    						// The tapped row's own title text becomes the chooser's title.
    						TextView txt = (TextView)view.findViewById(R.id.title);
    			            String strTitle = txt.getText().toString();
    			            
    			            ArrayList<String> arrListNames = new ArrayList<String>();
    			            arrListNames.add(CommonUtility.getLocalizedString(R.string.Small));
    			            arrListNames.add(CommonUtility.getLocalizedString(R.string.Medium));
    			            arrListNames.add(CommonUtility.getLocalizedString(R.string.Large));
    			            
    			            // The chooser opens with the stored size index preselected.
    			            int iSelectedIndex = getCheckThumbnailSizePreference();
    			            
    			            MultiChoicesFragment multiChoicesFragment = new MultiChoicesFragment(strTitle, 
										arrListNames, 
										iSelectedIndex, 
			            				new MultiChoicesFragment.OnMultiChoicesItemSelected() {
									
									@Override
									public void onMultiChoicesItemSelectedAtIndex(int selectedIndex) {
										
										// The chosen index is stored, and the list is redrawn so
										// row 1's subtitle shows the new size name.
										setCheckThumbnailSizePreference(selectedIndex);
										
										m_Adapter.notifyDataSetChanged();
										
									}});
    			            
    			            naviManager.pushFragment(multiChoicesFragment, true);
    					}
        					break;
        				case 3: { //local file thumbnails
        					SettingsAppearanceLocalFileThumbnailFragment fileThumbnailFragment = new SettingsAppearanceLocalFileThumbnailFragment();
    			            naviManager.pushFragment(fileThumbnailFragment, true);

        				}
        					break;
        				case 4: { //network file thumbnails
        					SettingsAppearanceNetworkFileThumbnailFragment fileThumbnailFragment = new SettingsAppearanceNetworkFileThumbnailFragment();
    			            naviManager.pushFragment(fileThumbnailFragment, true);
        				}
        					break;
        				case 7:
        				case 8:
        				case 9:
        				case 10:{ //sorting type
        					// Rows 7 to 10 map to sort types 0 to 3. For example, tapping row 9
        					// stores 2, which is kind.
        					int iSortType = position - 7;
        					setCheckSortTypePreference(iSortType);
        					m_Adapter.notifyDataSetChanged();
        				}
        					break;
        				case 12:{	//ascending
        					// Rows 12 and 13 toggle by reading the stored value and writing its
        					// inverse. bIsAscending just carries the new value in both cases.
        					bIsAscending = !getCheckAscendingPreference();
        					setCheckAscendingPreference(bIsAscending);
        					m_Adapter.notifyDataSetChanged();
        				}
        					break;
        				case 13:{	//folder on top
        					bIsAscending = !getCheckFolderFirstTopPreference();
        					setCheckFolderFirstTopPreference(bIsAscending);
        					m_Adapter.notifyDataSetChanged();
        				}
        					break;
        					
        				default:
        					break;
        				}
        			}
        			catch(Exception e) {
        				
        			}
            	 
        		  
                }
        		 
             });
    	}
    	catch (Exception e) {
		}
	}
    
    //the thumbnail size type string, small, medium , large
    public String getTextThumbnailSizeType() {
    	
		// A stored index outside 0 to 2 falls back to the Medium label.
		int iThumbnailSize = getCheckThumbnailSizePreference();
		String sThumnailSizeType;
		switch (iThumbnailSize) {
		case 0:		//small
			sThumnailSizeType = CommonUtility.getLocalizedString(R.string.Small);
			break;
		case 1:		//medium
			sThumnailSizeType = CommonUtility.getLocalizedString(R.string.Medium);
			break;
		case 2:		//large
			sThumnailSizeType = CommonUtility.getLocalizedString(R.string.Large);
			break;
			
		default:
			sThumnailSizeType = CommonUtility.getLocalizedString(R.string.Medium);
		}
		
		return sThumnailSizeType;
	}
    
    /**
     * These static pairs can be called without a fragment instance. Each getter passes its
     * matching k...Default constant as the fallback value.
     */
    public static void setCheckFolderFirstTopPreference(boolean bSortFolderFirst) {
    	CommonUtility.setBoolValueForPreference(PREF_SORT_FOLDERS_FIRST, bSortFolderFirst);
    }
    
    public static boolean getCheckFolderFirstTopPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_SORT_FOLDERS_FIRST, kPrefSortFolderFirstDefault);
    }
    
    public static void setCheckAscendingPreference(boolean bAscendingOrder) {
    	CommonUtility.setBoolValueForPreference(PREF_SORT_ORDER, bAscendingOrder);
    }
    
    public static boolean getCheckAscendingPreference() {
    	return CommonUtility.getBoolValueFromPreference(PREF_SORT_ORDER, kPrefSortOrderDefault);
    }
    
    /**
     * Any int is stored without a range check. getView marks a sort row only when its position
     * minus 7 equals this value, so a value outside 0 to 3 marks no row.
     */
    public static void setCheckSortTypePreference(int iType) {
    	CommonUtility.setIntValueForPreference(PREF_SORT_TYPE, iType);
    }
    
    public static int getCheckSortTypePreference() {
    	return CommonUtility.getIntValueFromPreference(PREF_SORT_TYPE, kPrefSortTypeDefault);
    }
    
    public static void setCheckConfirmCloseTabPreference(boolean bConfirmWhenCloseTab) {
    	CommonUtility.setBoolValueForPreference(PREF_CONFIRM_CLOSE_TAB, bConfirmWhenCloseTab);
    }
    
    public static boolean getCheckConfirmCloseTabPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_CONFIRM_CLOSE_TAB, kPrefConfirmCloseTabDefault);
    }
    
    public static void setCheckDisplayUnsupportedPreference(boolean bDisplayUnsupportedFiles) {
    	CommonUtility.setBoolValueForPreference(PREF_DISPLAY_UNSUPPORTED, bDisplayUnsupportedFiles);
    }
    
    public static boolean getCheckDisplayUnsupportedPreference() {
		return CommonUtility.getBoolValueFromPreference(PREF_DISPLAY_UNSUPPORTED, kPrefDisplayUnsupportedDefault);
    }
    
    public static int getCheckThumbnailSizePreference() {
    	// The fallback depends on the device: 2 (large) when CommonUtility reports a large device,
    	// otherwise 1 (medium). It is passed as the default for a missing value.
    	int iThumnailSizeIndex = 1; //default medium
    	if (CommonUtility.isLargeDevice(AppImpl.getContext())) { //tablet
    		iThumnailSizeIndex = 2; //large thumbnails by default for tablet
    	}
    	return CommonUtility.getIntValueFromPreference(PREF_THUMBNAIL_SIZE, iThumnailSizeIndex);
    }
    
    public static void setCheckThumbnailSizePreference(int iThumnailSizeIndex) {
    	// Any int is stored. getTextThumbnailSizeType shows Medium for values outside 0 to 2.
    	CommonUtility.setIntValueForPreference(PREF_THUMBNAIL_SIZE, iThumnailSizeIndex);
    }
    
    @Override
    public void onDestroyView() {
		super.onDestroyView();
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
	}

    /**
     * An inner class, so getView can reach getActivity and the fragment's preference accessors
     * directly.
     */
    public class AppearaceSettingAdapter extends ArrayAdapter<String> {
    	
        private ArrayList<String> items;
        
        /**
         * These type values must stay within 0 to getViewTypeCount() - 1, because ListView uses
         * them to sort recycled row views by layout.
         */
        private final int TYPE_HEADER_CELL = 0;
        private final int TYPE_SUBTITLE_CELL = 1;
        private final int TYPE_SWITCH_CELL = 2;
        private final int TYPE_STANDARD_CELL = 3;
        private final int TYPE_CHECKBOX_CELL = 4;
        
        public AppearaceSettingAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }
        
        @Override
        public int getItemViewType(int position) {
        	// The switch maps each position to its layout type. Positions beyond 13 fall back to
        	// the standard row.
        	int iType = TYPE_STANDARD_CELL;
        	
        	switch (position) {
			case 0:	//appearance
			case 6: //sort criteria
			case 11: //sort order
				iType = TYPE_HEADER_CELL;
				break;
			
			case 1: // thumbnail size section
				iType = TYPE_SUBTITLE_CELL;
				break;
				
			case 2: //confirm when close tab
			case 5: //display unsupported files
				iType = TYPE_SWITCH_CELL;
				break;
				
			case 3: //local file thumbnails
			case 4: //network file thumbnails
				iType = TYPE_STANDARD_CELL;
				break;
				
				
			case 7: //sort by name
			case 8: //sort by date
			case 9: //sort by kind
			case 10: //sort by size
			case 12: //ascending order
			case 13: //folder first on top
				iType = TYPE_CHECKBOX_CELL;
				break;
				
			default:
				iType = TYPE_STANDARD_CELL;
				break;
			}
        	
        	return iType;
        }
        
        @Override
        public int getViewTypeCount() {
            // This must equal the number of distinct TYPE_ values, here five. A smaller count
            // breaks ListView's per-type view recycling.
            return 5;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = convertView;
        	
        	try {
        		// A layout is inflated only when no recycled view is given. ListView recycles per
        		// view type, so a reused view already has this position's layout. Its contents
        		// still need rebinding below on every call.
        		if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    int iOBJType = getItemViewType(position);
                    
                    switch(iOBJType) {
                    case  TYPE_HEADER_CELL:
                    	v = vi.inflate(R.layout.row_group_header, null);
                    	break;
                    case TYPE_SUBTITLE_CELL:
                    	v = vi.inflate(R.layout.row_subtitle, null);
                        break;
                        
                    case TYPE_SWITCH_CELL:
                    	v = vi.inflate(R.layout.row_switch, null);
                        break;
                        
                    case TYPE_CHECKBOX_CELL:
                    	v = vi.inflate(R.layout.row_checkbox_with_icon, null);
                        break;
                        
                    default:
                    	v = vi.inflate(R.layout.row_standard, null);
                        break;	
                    }
                }
            	
            	// The row text comes from the shared title list at the same position the click
            	// handler uses.
            	String item = items.get(position);
                if (item != null) {
                	
                	TextView tt = (TextView)v.findViewById(R.id.title);
                    
                    // Title lookup is null-checked so a layout without a title view still binds
                    // its other parts.
                    if (tt != null) {
                          tt.setText(item);
                    }
                    
                    // Row 1 shows the current size name as its subtitle. It is read again on each
                    // redraw, so it updates after the chooser callback.
                    if (position == 1) {
                    	TextView txtThumbnailSizeType = (TextView)v.findViewById(R.id.subtitle);
                    	txtThumbnailSizeType.setText(getTextThumbnailSizeType());
                    }
                    else if (position == 2) {	//confirm when close tab
                    	Switch switchConfirmWhenCloseTab = (Switch)v.findViewById(R.id.switchcontrol);
                    	// Clearing the listener before setChecked matters for recycled switches.
                    	// Otherwise setChecked would fire a listener from an earlier binding and
                    	// write this value into that row's preference.
                    	switchConfirmWhenCloseTab.setOnCheckedChangeListener(null);
                    	switchConfirmWhenCloseTab.setChecked(getCheckConfirmCloseTabPreference());
                    	switchConfirmWhenCloseTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								setCheckConfirmCloseTabPreference(isChecked);
							}
						});
                    }
                    else if (position == 5) { //display unsupported files
                    	Switch switchDisplayUnsupportedFiles = (Switch)v.findViewById(R.id.switchcontrol);
                    	// Same detach, set, reattach order as row 2, for the same recycling
                    	// reason.
                    	switchDisplayUnsupportedFiles.setOnCheckedChangeListener(null);
                    	switchDisplayUnsupportedFiles.setChecked(getCheckDisplayUnsupportedPreference());
                    	switchDisplayUnsupportedFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								setCheckDisplayUnsupportedPreference(isChecked);
							}
						});
                    }
                    else if (position >= 7 && position <= 10) {
                    	// Each sort row gets its own icon. For example, position 8 gets the date
                    	// icon.
                    	int iResID = R.drawable.icnsortname;
                    	switch (position) {
							case 7:
								iResID = R.drawable.icnsortname;
								break;
							case 8:
								iResID = R.drawable.icnsortdate;
								break;
							case 9:
								iResID = R.drawable.icnsortkind;
								break;
							case 10:
								iResID = R.drawable.icnsortsize;
								break;
	
							default:
								iResID = R.drawable.icnsortname;
								break;
						}
                    	
                    	ImageView imgIcon = (ImageView)v.findViewById(R.id.icon);
                    	imgIcon.setImageResource(iResID);
                    	
                    	// The accessory mark shows only on the row whose offset from 7 equals the
                    	// stored sort type. For example, stored type 1 marks row 8, date.
                    	// INVISIBLE keeps the row's spacing unchanged.
                    	int iSortByType = getCheckSortTypePreference();
                    	ImageView imgAccess = (ImageView)v.findViewById(R.id.accessory);
                    	imgAccess.setVisibility(position - 7 == iSortByType ? View.VISIBLE : View.INVISIBLE);
                    	
                    	
                    }
                    else if (position == 12) { //ascending order
                    	
                    	ImageView imgIcon = (ImageView)v.findViewById(R.id.icon);
                    	imgIcon.setImageResource(R.drawable.icnsortascending);
                    	
                    	ImageView imgAccess = (ImageView)v.findViewById(R.id.accessory);
                    	// The ascending row's mark mirrors the stored Boolean, so each tap on row
                    	// 12 flips it after the redraw.
                    	imgAccess.setVisibility(getCheckAscendingPreference() ? View.VISIBLE : View.INVISIBLE);
                    	
                    }
                    else if (position == 13) { //folder on top
                    	
                    	ImageView imgIcon = (ImageView)v.findViewById(R.id.icon);
                    	imgIcon.setImageResource(R.drawable.icnsortfolderfirst);
                    	
                    	ImageView imgAccess = (ImageView)v.findViewById(R.id.accessory);
                    	// Same pattern for folders on top, driven by PREF_SORT_FOLDERS_FIRST.
                    	imgAccess.setVisibility(getCheckFolderFirstTopPreference() ? View.VISIBLE : View.INVISIBLE);
                    	
                    }

                }
        	}
        	catch(Exception e) {
        		// Errors are only printed. The view is returned as far as it was bound, or null if
        		// inflation itself failed.
        		e.printStackTrace();
        	}
                
            return v;
        }

    }

}
