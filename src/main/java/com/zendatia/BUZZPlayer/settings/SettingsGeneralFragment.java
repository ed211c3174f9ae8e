/*
 * Shows a popover list of general settings built from five fixed rows: a header, two switches, a
 * second header and a reset row. The adapter picks a layout for each row position. It binds the
 * auto-rotate switch to the screen rotation lock and the auto-lock switch to a stored boolean
 * preference, and sends changes straight to CommonUtility or to the current media player. Tapping
 * the reset row asks for confirmation. It then removes every key from the default shared
 * preferences, deletes the cache directory and redraws the list so the switches read their values
 * again.
 */
package com.zendatia.BUZZPlayer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZMediaPlayer;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SettingsGeneralFragment extends PopoverContentFragment
{
	private ListView	m_ListView;
	private ArrayList<String> m_ItemTitles, m_Items;
	private GeneraSettingAdapter m_Adapter;
	
	public SettingsGeneralFragment()
	{
		super();
		
		// mTitle comes from PopoverContentFragment; setting it in the constructor gives the
		// popover its title before any view exists.
		mTitle = CommonUtility.getLocalizedString(R.string.General);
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
			// Passing false leaves attaching the view to the fragment system; if inflation throws,
			// the exception is dropped and null is returned, so the fragment shows no view.
			rootView =  inflater.inflate(R.layout.settings_general, container, false);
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
		}
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		try
		{
			super.onViewCreated(view, savedInstanceState);
		
			mTitle = CommonUtility.getLocalizedString(R.string.General);
			
			m_ListView = (ListView) view.findViewById(R.id.listviewSettingsGeneral);
			
			// Row order is a contract: positions 0 and 3 are headers, 1 and 2 are switches and 4
			// is the reset row. getItemViewType, getView and the click switch below all test these
			// exact indices, so inserting a row means updating all three.
			m_ItemTitles = new ArrayList<String>();
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.General));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AutoRotateScreen));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.DisableAutoLockScreen));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Reset));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.ResetApplicationSettings));
			// set items
			m_Items = new ArrayList<String>();
			loadItem();
		    	
			// The adapter keeps the same list object as m_ItemTitles, so its items field and the
			// ListView work on the same rows.
			m_Adapter = new GeneraSettingAdapter(
					getActivity(),
					R.layout.row2,
					m_ItemTitles);
			
			m_ListView.setAdapter(m_Adapter);
			
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id)
				{
					try
					{
						final PopoverFragment navigationManager = (PopoverFragment)getNavigationManager();

						// Only position 4 reacts to taps; header and switch rows fall to default,
						// and the switches handle their own changes through their listeners.
						switch (position) 
						{
						case 4:
							{	
								String message = CommonUtility.getLocalizedString(R.string.ResetApplicationSettingsMessage);
								   		
							   	AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
						        alt_bld.setIcon(R.drawable.ic_menu_clear);
						        alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.ResetApplicationSettings));
						        alt_bld.setMessage(message);
						        alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() 
						        {
									public void onClick(DialogInterface dialog, int which) 
									{
										try
										{
											// Keys are first copied into a separate list and only
											// then removed through an editor, so the map returned
											// by getAll is not walked while entries are being
											// removed.
											SharedPreferences prefA = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
									        Map<String, ?> allEntries = prefA.getAll();  
									        ArrayList<String> keys = new ArrayList<String>();
									        for (Map.Entry<String, ?> entry : allEntries.entrySet()) 
									        {  
									            String key = entry.getKey();
									            keys.add(key);
									        }
									    		
									    	final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit();
									    		
									        for (String key : keys) 
									        {
									        	edit.remove(key);
								            }
									    		
									        // commit writes synchronously before returning; after
									        // it, every reader falls back to its own default, for
									        // example getDisableAutoLockScreenPreference returns
									        // true again.
									        edit.commit();
									        
									        // clear cache folder
									        File cache = getContext().getCacheDir();
									        // CommonUtility.deleteItem receives the cache
									        // directory itself; what it removes inside is up to
									        // that helper.
									        CommonUtility.deleteItem(cache);
									        
									        // Redrawing makes getView run again for the visible
									        // rows, so the switches show the reset values instead
									        // of the ones shown before.
									        m_Adapter.notifyDataSetChanged();
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								});
						        
						        alt_bld.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) { }
						        });
						        
						        AlertDialog alert = alt_bld.create();
						        alert.show();
							}
							break;
							
						default:
							break;
						}
						
					}
					catch(Exception e)
					{
					}
				}
			});

		  
		}
		catch (Exception e) 
		{
		}
	}
	
	public void loadItem()
	{		
	}

	/**
	 * Maps each row position to one of three layouts and binds the two switch rows to their
	 * settings; it decides what a row does by its position, not by its text.
	 */
	public class GeneraSettingAdapter extends ArrayAdapter<String> 
	{
		private ArrayList<String> items;
		private final int TYPE_HEADER_CELL = 0;
		private final int TYPE_STANDARD_CELL = 1;
		private final int TYPE_SWITCH_CELL = 2;
		
		public GeneraSettingAdapter(Context context, int textViewResourceId, ArrayList<String> items) 
		{
            super(context, textViewResourceId, items);
            this.items = items;
		}
		
		@Override
		public int getItemViewType(int position) 
		{
			// Example: positions 0 and 3 give header cells, 1 and 2 give switch cells, and 4 falls
			// to default and gets a standard cell.
			switch (position) 
			{
			case 0:
			case 3:
				return TYPE_HEADER_CELL;
			
			case 1:
			case 2:
				return TYPE_SWITCH_CELL;
				
			default:
				return TYPE_STANDARD_CELL;
			}
		}
		
		@Override
		public int getViewTypeCount() 
		{
			// ListView recycles a convertView only among rows of the same type, and each type
			// value must lie in 0 to getViewTypeCount() minus 1, so this count must stay in step
			// with the three constants.
			return 3;
		}
		
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            View v = convertView;
            try
    		{
                // A fresh view is inflated only when nothing can be recycled; a recycled view
                // already has the layout for this row's type, so the title and switch IDs below
                // can be looked up directly.
                if (v == null) 
                {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    switch (getItemViewType(position)) 
    				{
    				case TYPE_HEADER_CELL:
    					v = vi.inflate(R.layout.row_group_header, null);
    					break;
    				case TYPE_STANDARD_CELL:
    					v = vi.inflate(R.layout.row_standard, null);
    					break;
    				case TYPE_SWITCH_CELL:
    					v = vi.inflate(R.layout.row_switch, null);
    					break;
    				default:
    					v = vi.inflate(R.layout.row_standard, null);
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
                    
                    // A recycled switch view may still carry the listener of the other switch row,
                    // so each branch replaces it.
                    if(position == 2)
                    {
                    	Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
                    	// Clearing the listener first keeps setChecked from firing the previous
                    	// listener, which would store the value again and update the player.
                    	switchControl.setOnCheckedChangeListener(null);
                    	switchControl.setChecked(getDisableAutoLockScreenPreference());
                    
                    	switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    	{
                    		 public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) 
                    		 {
                    			 // The preference is written before the player is told to update,
                    			 // so the stored value is already current when
                    			 // updateAutolockScreen runs.
                    			 setDisableAutoLockScreenPreference(isChecked);
                    			 
                    			 BUZZPlayer mainActivity = (BUZZPlayer)getActivity();
           				
                    			 BUZZMediaPlayer player =  mainActivity.getMediaPlayerInstance();
                    			 // There may be no player instance yet, in which case only the
                    			 // preference changes.
                    			 if(player != null)
                    			 {
                    				 player.updateAutolockScreen();
                    			 }

                    		 }
                    	 });
                    }
                    else if(position  == 1)
                    {
                    	Switch switchControl = (Switch)v.findViewById(R.id.switchcontrol);
                    	switchControl.setOnCheckedChangeListener(null);
                    	boolean bIsLocked = CommonUtility.isLockedScreenRotation(getActivity());
                    	// The switch is on when rotation is not locked: a locked screen shows off,
                    	// an unlocked one shows on.
                    	switchControl.setChecked(bIsLocked ? false : true);
                    
                    	switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    	{
                    		 public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) 
                    		 {
                    			 // Inverting isChecked keeps the same mapping in reverse: turning
                    			 // the switch on passes false to unlock rotation, and turning it
                    			 // off passes true to lock it.
                    			 CommonUtility.lockScreenRotation(getActivity(), !isChecked);
                    		 }
                    	 });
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

	/**
	 * Stores the auto-lock switch state under the DisableAutoLockScreenPreference key through
	 * CommonUtility; any exception is ignored, so a failed write leaves the old value.
	 */
	void setDisableAutoLockScreenPreference(boolean type)
	{
		try
		{
			final String strPref = "DisableAutoLockScreenPreference";
			CommonUtility.setBoolValueForPreference(strPref, type);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns true when the key has never been stored, after the reset has removed it, or when
	 * reading throws, so the switch shows on by default.
	 */
	boolean getDisableAutoLockScreenPreference()
	{
		boolean bRet = true;
		try
		{
			final String strPref = "DisableAutoLockScreenPreference";
			
			bRet = CommonUtility.getBoolValueFromPreference(strPref, true);
		}
		catch (Exception e)
		{
		}
		return bRet;
	}
	
}
