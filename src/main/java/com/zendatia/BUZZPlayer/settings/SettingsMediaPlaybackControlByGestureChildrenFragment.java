/*
 * Shows the settings for one gesture: a group header, an Action Type row naming the chosen action,
 * an Action Options row, and up to three option switches. The number of switches depends on the
 * menu type and the chosen action. Values live in preferences read and written through
 * SubtitleSettingControlByGesture, keyed by the m_StrPref prefix plus a row number: suffix 1 holds
 * the action index and suffixes 3 to 5 hold the switches. Tapping Action Type pushes a
 * MultiChoicesFragment. Picking an entry stores the index, resets the switches to their defaults,
 * rebuilds the list through loadItem and notifies the caller through m_OnLocalClicked.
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

import com.zendatia.BUZZPlayer.MultiChoicesFragment;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

public class SettingsMediaPlaybackControlByGestureChildrenFragment extends PopoverContentFragment
{
	private ListView m_ListView;
	private MediaPlaybackSettingsControlByGestureChildrenAdapter m_Adapter;
	private ArrayList<String> m_ArrayItems;
	private ArrayList<String> m_ArrayActionTypeOnThe;
	private int m_MenuType;
	private String m_TitleGroup, m_TitleMenu, m_StrPref;
	private int i_default; // value default of Action Type
	private boolean[] b_default = {false,true,true};	// default values of the option switches (rows 3..5)
	private View.OnClickListener m_OnLocalClicked; // tells the gesture list that the action changed

	/**
	 * StrPref is the key prefix and index is the fallback action index when nothing is stored.
	 * ArrayActionTypeOnThe must cover every index the stored action can take, since getView looks
	 * the index up in it directly.
	 */
	public SettingsMediaPlaybackControlByGestureChildrenFragment(String TitleGroup, String TitleMenu, int MenuType, 
			ArrayList<String> ArrayActionTypeOnThe, String StrPref, int index, View.OnClickListener OnLocalClicked)
	{
		super();
		
		m_TitleGroup = TitleGroup; 
		m_TitleMenu = TitleMenu;
		m_MenuType = MenuType;
		m_ArrayActionTypeOnThe = ArrayActionTypeOnThe;
		m_StrPref = StrPref;
		i_default = index;
		m_OnLocalClicked = OnLocalClicked;
		
		// The popover title is the menu title, while the group title appears as the first list
		// row.
		mTitle = m_TitleMenu;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = null;
		
		try
		{
			rootView =  inflater.inflate(R.layout.settings_mediaplayback_control_by_gesture, container, false);
			  // prevent touch slide to disipaear popover.
			  rootView.setOnClickListener(new View.OnClickListener()
			  {
				    @Override
				    public void onClick(View v)
				    {
				    }
			   });

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		try
		{
			super.onViewCreated(view, savedInstanceState);
		
			m_ListView = (ListView) view.findViewById(R.id.listviewMediaPlaybackControlByGesture);
			
			// The stored action index, or i_default when none is stored, decides which option rows
			// loadItem builds. loadItem needs m_ListView to be set just above because it installs
			// the adapter on it.
			int nIndex = SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity() ,m_StrPref + "1", i_default);
			loadItem(nIndex, m_MenuType);
			
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id)
				{
					try
					{
						
						// Only row 1 opens a chooser; row 2 is a label for the options below it,
						// and the switch rows handle changes through their own listeners.
						switch (position) 
						{
						case 1:
						{
							String m_StrPreference = m_StrPref + "1";
							int iText = SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity() ,m_StrPreference, i_default);
							String title = "";
							// The chooser title is taken from the tapped row's title view, so it
							// shows the localized Action Type text; it stays empty if the row has
							// no title view.
							TextView textview = (TextView) view.findViewById(R.id.title);
							if (textview != null)
								title = textview.getText().toString();
							
							// iText marks the current selection in the chooser.
							MultiChoicesFragment fragment = new MultiChoicesFragment(title, m_ArrayActionTypeOnThe, iText,
								new MultiChoicesFragment.OnMultiChoicesItemSelected()
								{
									@Override
									public void onMultiChoicesItemSelectedAtIndex(int index)
									{
										String m_StrPreference = m_StrPref + "1";
										SubtitleSettingControlByGesture.setChangeValueSpeedPreference(getActivity(), index, m_StrPreference);
										
										// reset the option switches to their defaults
										for(int i = 3; i < m_ArrayItems.size(); i++)
										{
											SubtitleSettingControlByGesture
													.setBooleanPreference(getActivity(), b_default[i - 3], m_StrPref + i);
										}
										
										// Rebuilding after storing the index gives the option rows
										// that match the new action.
										loadItem(index, m_MenuType);
										// The listener is called with a null view, so it must not
										// rely on its argument.
										m_OnLocalClicked.onClick(null);
									}
								});
							getNavigationManager().pushFragment(fragment, true);
							break;
						}

						case 2:
							break;
						}
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

		  
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows 0 to 2 are always present, and the action index adds option rows from position 3 on.
	 * Example: with MenuType 3, index 7 gives six rows, index 1 gives five and index 10 gives
	 * three. With MenuType 2 only index 2 adds a row, and other menu types never add one.
	 */
	public void loadItem(int index, int MenuType)
	{
		m_ArrayItems = new ArrayList<String>();

		m_ArrayItems.add(m_TitleGroup);
		m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.ActionType));
		m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.ActionOptions));
		
		// extra option rows depend on the menu type and the selected action type
		if (MenuType == 2)
		{
			if(index == 2)
				m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.InvertDirection));
		}
		else if(MenuType == 3)
		{
			switch (index) 
			{
			case 2:
			case 4:
			case 6:
			case 8:
			case 9:
			case 11:
				m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.InvertDirection));
				break;
				
			case 1:
			case 3:
			case 5:
				m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.InvertDirection));
				m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.Continuous));
				break;
				
			case 7:
				m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.InvertDirection));
				m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.Continuous));
				m_ArrayItems.add(CommonUtility.getLocalizedString(R.string.DisplayAbsoluteTime));
				break;
			}
		}
	
		// A new adapter is made each time because m_ArrayItems is replaced by a new list rather
		// than changed in place.
		m_Adapter = new MediaPlaybackSettingsControlByGestureChildrenAdapter(
				getActivity(),
				R.layout.row_checkbox,
				m_ArrayItems);
		
		m_ListView.setAdapter(m_Adapter);
		
		m_Adapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds rows by position: the header, the Action Type row with its current value, the Action
	 * Options row, and switch rows 3 to 5.
	 */
	public class MediaPlaybackSettingsControlByGestureChildrenAdapter extends ArrayAdapter<String> 
	{
		private ArrayList<String> items;
		
		private final int TYPE_SUBTITLE_CELL = 0;
		private final int TYPE_SWITCH_CELL = 1;
		private final int TYPE_HEADER_CELL = 2;
		
		public MediaPlaybackSettingsControlByGestureChildrenAdapter(Context context, int textViewResourceId, ArrayList<String> items) 
		{
            super(context, textViewResourceId, items);
            this.items = items;
		}
		
		@Override
		public int getItemViewType(int position) 
		{
			// Rows 1 and 2 share the subtitle layout; the default case also gives a subtitle
			// layout, though loadItem never builds more than six rows.
			switch (position) 
			{
			case 0:
				return TYPE_HEADER_CELL;
			case 1:
			case 2:
				return TYPE_SUBTITLE_CELL;
				
			case 3:
			case 4:
			case 5:
				return TYPE_SWITCH_CELL;
				
			default:
				return TYPE_SUBTITLE_CELL;
			}
		}
		
		@Override
		public int getViewTypeCount() 
		{
			// Three matches the three distinct values returned by getItemViewType, which ListView
			// needs in order to recycle views by type.
			return 3;
		}
		
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            View v = convertView;
            
            try 
            {
                if (v == null) 
                {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    
                    switch (getItemViewType(position)) 
            		{
            		case TYPE_SUBTITLE_CELL:
            			v = vi.inflate(R.layout.row_subtitle, null);
            			break;
            			
            		case TYPE_SWITCH_CELL:
            			v = vi.inflate(R.layout.row_switch, null);
            			break;
            			
            		case TYPE_HEADER_CELL:
            			v = vi.inflate(R.layout.row_group_header, null);
            			break;
            			
            		default:
            			v = vi.inflate(R.layout.row_subtitle, null);
            			break;
            		}
                }
               
                final String item = items.get(position);
                if (item != null) 
                {
                    TextView tt = (TextView) v.findViewById(R.id.title);
                    
                    if (tt != null) 
                    {
                    	tt.setText(item);
                    }
                    
                    switch(position)
                    {
                    case 1:
                    {
                    	String m_StrPreference = m_StrPref + "1";
                    	// The index is read from preferences on every bind, so the row always
                    	// shows the stored value; it is used directly as a position in
                    	// m_ArrayActionTypeOnThe.
                    	int index = SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity() ,m_StrPreference, i_default);
	                	
	                	TextView sub = (TextView) v.findViewById(R.id.subtitle);
	                	ImageView img = (ImageView) v.findViewById(R.id.accessory);
	                	// Subtitle and accessory are made visible on every bind because a recycled
	                	// view may have had them hidden.
	                	sub.setVisibility(View.VISIBLE);
	                	img.setVisibility(View.VISIBLE);
	                	sub.setText(m_ArrayActionTypeOnThe.get(index));
	                
	                	break;
                    }
                    case 2:
                    {
                    	ImageView img = (ImageView) v.findViewById(R.id.accessory);
                    	TextView sub = (TextView) v.findViewById(R.id.subtitle);
                    	// Three or fewer rows means the action has no options, so None is shown;
                    	// otherwise the switches below are the options and the subtitle is hidden.
                    	if(items.size() <= 3)
                    	{
                    		sub.setVisibility(View.VISIBLE);
    	                 	sub.setText(CommonUtility.getLocalizedString(R.string.None));
                    	}
                    	else
                    		sub.setVisibility(View.INVISIBLE);
                 		// This runs in both cases, so row 2 never shows the accessory, matching
                 		// the click handler that does nothing for it.
                 		img.setVisibility(View.INVISIBLE);
                    }
           
                 		break;
                 		
                    case 3:
                    case 4:
                    case 5:
                    {
                    	Switch sw = (Switch)v.findViewById(R.id.switchcontrol);
                    	// The key suffix is the row position, so row 4 reads and writes m_StrPref
                    	// plus "4", with b_default[1], true, as its default.
                    	final String m_StrPreference = m_StrPref + position;
                    
                    	// detach the listener so setChecked does not store the value again
                    	sw.setOnCheckedChangeListener(null);
                    	sw.setChecked(SubtitleSettingControlByGesture.getBooleanPreference(getActivity() ,m_StrPreference, b_default[position -3]));
                    	
                    	sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    	{
                    		 public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) 
                    		 {
                    			 // Writes the preference only; unlike choosing a new action type,
                    			 // it does not call m_OnLocalClicked.
                    			 SubtitleSettingControlByGesture.setBooleanPreference(getActivity(), isChecked, m_StrPreference);
                    		 }
                    	});
                    }
                    }
                }
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}
            
            return v;
        }
    }
}
