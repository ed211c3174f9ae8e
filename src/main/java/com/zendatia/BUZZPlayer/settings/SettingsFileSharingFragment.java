/*
 * Shows a settings page for two sharing services, WebDAV over HTTP and UPnP, as a six-row list and
 * saves each row's value through static preference accessors at the end of the class.
 * onViewCreated fills the row titles in a fixed order, and the adapter and the click handler both
 * address rows by that position. Rows 0 and 3 are section headers, 1 and 4 are ask-permission
 * switches, and 2 and 5 are ports. Tapping a port row opens a numeric dialog that stores the port
 * and refreshes the list, while a switch writes its preference as soon as it is toggled.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;

public class SettingsFileSharingFragment extends PopoverContentFragment
{
	private ListView m_ListView;
	/**
	 * Row titles in display order; getItemViewType, getView and the click switch all use
	 * hard-coded positions, so inserting or reordering a title shifts every one of those mappings.
	 */
	private ArrayList<String> m_ItemTitles;
	private SharingSettingAdapter m_Adapter;
	
	public SettingsFileSharingFragment()
	{
		setTitle(CommonUtility.getLocalizedString(R.string.FileSharing));
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
	{
        View rootView = null;
        
        try
        {
        	// If inflation throws, the empty catch leaves rootView null and null is returned as
        	// the fragment's view.
        	rootView = inflater.inflate(R.layout.settings_filesharing, container, false);
        	// Swallow clicks so they don't reach views underneath
        	rootView.setOnClickListener(new View.OnClickListener() 
        	{
				
				@Override
				public void onClick(View v) 
				{
					
				}
			});
        }
        catch(Exception e)
        {}
    	
        return rootView;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		try 
		{
			super.onViewCreated(view, savedInstanceState);
			
			m_ListView = (ListView)view.findViewById(R.id.listviewSettingsSharing);		
			
			m_ItemTitles = new ArrayList<String>();
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.HTTPWebDAV));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AskPermissionWhenConnecting));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Port));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.UPnPServer));
			// Rows 4 and 5 reuse the labels of rows 1 and 2, so the headers at 0 and 3 are the
			// only text that tells the two sections apart.
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.AskPermissionWhenConnecting));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Port));
				
			// row2 is passed to the ArrayAdapter constructor, but getView inflates its own layout
			// for each row type instead.
			m_Adapter = new SharingSettingAdapter(getActivity(), R.layout.row2, m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);
			
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					try
					{
						// item is the tapped row's label; it becomes the second half of the dialog
						// title, e.g. the localized WebDAV header text, a space, then the
						// localized Port label.
						String item = m_ItemTitles.get(position);
						// Only the two port rows open a dialog; header rows do nothing here and
						// switch rows change through their own Switch control.
						switch(position)
						{
							case 2:
								{
									AlertDialog.Builder alt_bld = new AlertDialog.Builder(mNavigationManager.getActivity());
									alt_bld.setIcon(R.drawable.ic_menu_more);
									alt_bld.setTitle(new StringBuilder(CommonUtility.getLocalizedString(R.string.HTTPWebDAV)).append(" ").append(item).toString());
									
									final EditText ed = new EditText(mNavigationManager.getActivity());
									WindowManager.LayoutParams edLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
									ed.setLayoutParams(edLayoutParams);
									ed.setInputType(InputType.TYPE_CLASS_NUMBER);	
									// The hint shows the stored port, or 8080 if none is saved,
									// and pressing OK with the field empty stores nothing, so that
									// value stays.
									ed.setHint(String.valueOf(getCheckWebDAVPSharingPortPreference()));
									
									alt_bld.setView(ed);
									alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), 
											new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int id) 
										{
											try 
											{
												// Empty input is ignored. The number keyboard limits
												// entry to digits, but a value past int range such
												// as 99999999999 throws NumberFormatException and
												// nothing is saved. A value that parses is stored
												// only if it is no greater than 65535.
												if(ed.getText().length()!=0 && Integer.parseInt(ed.getText().toString()) <= 65535)
												{
													setCheckWebDAVPSharingPortPreference(Integer.parseInt(ed.getText().toString()));
													// Refreshing makes getView run again for row 2,
													// which rereads the stored port into its subtitle.
													m_Adapter.notifyDataSetChanged();
												}
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
										}
									  });
	
									// Cancel has an empty handler, so the dialog just closes and
									// no preference changes.
									alt_bld.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int id) {
					                   
					                  }
									  });
									
									final AlertDialog alert = alt_bld.create();
									alert.show();
								}
								break;
							// UPnP port row: builds the same dialog as row 2 but reads and writes
							// the UPnP port key, whose fallback is 0.
							case 5:
								{
									AlertDialog.Builder alt_bld = new AlertDialog.Builder(mNavigationManager.getActivity());
									alt_bld.setIcon(R.drawable.ic_menu_more);
									alt_bld.setTitle(new StringBuilder(CommonUtility.getLocalizedString(R.string.UPnPServer)).append(" ").append(item).toString());
									
									final EditText ed = new EditText(mNavigationManager.getActivity());
									WindowManager.LayoutParams edLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
									ed.setLayoutParams(edLayoutParams);
									ed.setInputType(InputType.TYPE_CLASS_NUMBER);	
									ed.setHint(String.valueOf(getCheckUPnPSharingPortPreference()));
									
									alt_bld.setView(ed);
									alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), 
											new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int id) 
										{
											try 
											{
												// Same acceptance rule as the WebDAV dialog: e.g.
												// 70000 parses but is above 65535 and is dropped,
												// while 0 passes and is saved.
												if(ed.getText().length()!=0 && Integer.parseInt(ed.getText().toString()) <= 65535)
												{
													setCheckUPnPSharingPortPreference(Integer.parseInt(ed.getText().toString()));
													m_Adapter.notifyDataSetChanged();
												}
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
										}
									  });
	
									alt_bld.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
					                  public void onClick(DialogInterface dialog, int id) {
					                   
					                  }
									  });
									
									final AlertDialog alert = alt_bld.create();
									alert.show();
								}
								break;
							default:
								break;
						}
					}
					catch(Exception e)
					{}
				}
			});
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Picks one of three row layouts for each fixed position and binds each row to its stored
	 * preference.
	 */
	public class SharingSettingAdapter extends ArrayAdapter<String> 
	{
		private ArrayList<String> items;
	    private final int TYPE_HEADER_CELL = 0;
	    private final int TYPE_SUBTITLE_CELL = 1; // port
	    private final int TYPE_SWITCH_CELL = 2; // ask permission
		
	    public SharingSettingAdapter(Context onLocalClicked, int textViewResourceId, ArrayList<String> items) 
	    {
	        super(onLocalClicked, textViewResourceId, items);
	        this.items = items;
	    }
	    
	    /**
	     * Fixed mapping for the six rows; any position past 5 falls back to the header type.
	     */
	    @Override
	    public int getItemViewType(int position){
	        int type;

	        switch (position)
	        {
	        	case 0:
	        	case 3:
	        		type = TYPE_HEADER_CELL;
	        		break;
	        	case 1:
	        	case 4:
	        		type = TYPE_SWITCH_CELL;
	        		break;
	        	case 2:
	        	case 5:
	        		type = TYPE_SUBTITLE_CELL;
	        		break;
	        	default:
	        		type = TYPE_HEADER_CELL;
	        		break;
	        }

	        return type;
	    }
	    
	    @Override
	    public int getViewTypeCount()
	    {
	        // Must equal the number of type constants so the ListView keeps a separate recycle
	        // pool per type and hands back only a convertView with the matching layout.
	        return 3;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	        View v = convertView;

	        try
	        {
		        // A view is inflated only when nothing is recycled; a recycled view already has
		        // this type's layout because the pools are kept apart by type.
		        if (v == null) 
		        {
		            LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	            
		            int listItemViewType = getItemViewType(position);
			            switch (listItemViewType)
			            {
			            	case TYPE_HEADER_CELL:
			            		v = vi.inflate(R.layout.row_group_header, null);
			            	    break;
			            	case TYPE_SUBTITLE_CELL:
			            	    v = vi.inflate(R.layout.row_subtitle, null);
			            	    break;
			            	case TYPE_SWITCH_CELL:
			            	    v = vi.inflate(R.layout.row_switch, null);
			            	    break;
			            }
		        }
		        
		        // The title is set for every row type; a layout without R.id.title is skipped by
		        // the null check.
		        String item = items.get(position);	        
		        if (item != null) 
		        {
		        	TextView tt = (TextView)v.findViewById(R.id.title);
		        	if (tt != null) 
		            {
	        			tt.setText(item);
		            }
		            
		        	switch(position)
		        	{
			            case 1:
			            	{
			            		Switch switchWebDAV  = (Switch) v.findViewById(R.id.switchcontrol);  
			            		// A recycled switch row can still carry the listener from the
			            		// other switch row, so it is removed first; calling setChecked
			            		// with it attached would copy this value into the other protocol's
			            		// preference.
			            		switchWebDAV.setOnCheckedChangeListener(null);
			            		switchWebDAV.setChecked(getCheckWebDAVPSharingPreference());
			            		switchWebDAV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
								{		
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
									{
										// The new state is saved at once; there is no confirm
										// step.
										setCheckWebDAVPSharingPreference(isChecked);
									}
								});
			            	}
			            	break;
			            case 2:
			            	{
			            		TextView txtPortWebDAV = (TextView) v.findViewById(R.id.subtitle);
			            		// Shows the stored WebDAV port, or 8080 when none has been saved.
			            		txtPortWebDAV.setText(String.valueOf(getCheckWebDAVPSharingPortPreference()));
			            	}
			            	break;
			            case 4:
			            	{
			            		Switch switchUPnP  = (Switch) v.findViewById(R.id.switchcontrol);  
			            		// Cleared before setChecked for the same reason as on row 1.
			            		switchUPnP.setOnCheckedChangeListener(null);
			            		switchUPnP.setChecked(getCheckUPnPSharingPreference());
			            		switchUPnP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
								{		
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
									{
										setCheckUPnPSharingPreference(isChecked);
									}
								});
			            	}
			            	break;
			            case 5:
			            	{
			            		TextView txtPortUPnP = (TextView) v.findViewById(R.id.subtitle);
			            		// Shows the stored UPnP port, which reads as 0 until a port is
			            		// saved.
			            		txtPortUPnP.setText(String.valueOf(getCheckUPnPSharingPortPreference()));
			            	}
			            	break;
		        	}
		        }
	        }
	        catch(Exception e)
	        {
	        	// The exception is only logged, and the view is returned as far as it was bound.
	        	e.printStackTrace();
	        }
	        
	        return v;
	    }	    
	}
	
	/**
	 * Preference key for the WebDAV port; the field below, 8080, is passed as the fallback when
	 * reading it.
	 */
	public static String PREF_WEBDAV_SHARING_PORT = "WebDAVPSharingPort";	
	public static int kPrefWEBDAVSharingPort = 8080;
	/**
	 * Stores the value as given; the 65535 limit is checked only in the dialog.
	 */
	public static void setCheckWebDAVPSharingPortPreference(int checkViewDialog)
	{					
		CommonUtility.setIntValueForPreference(PREF_WEBDAV_SHARING_PORT, checkViewDialog);
	}
	
	public static int getCheckWebDAVPSharingPortPreference()
	{
		return CommonUtility.getIntValueFromPreference(PREF_WEBDAV_SHARING_PORT, kPrefWEBDAVSharingPort);		
	}
	
	/**
	 * Preference key for the UPnP port; its fallback of 0 is what row 5 shows before any port is
	 * entered.
	 */
	public static String PREF_UPNP_SHARING_PORT = "UPnPSharingPort";	
	public static int kPrefUPNPSharingPort = 0;
	public static void setCheckUPnPSharingPortPreference(int checkViewDialog)
	{					
		CommonUtility.setIntValueForPreference(PREF_UPNP_SHARING_PORT, checkViewDialog);
	}
	
	public static int getCheckUPnPSharingPortPreference()
	{
		return CommonUtility.getIntValueFromPreference(PREF_UPNP_SHARING_PORT, kPrefUPNPSharingPort);		
	}
	
	/**
	 * Key for the WebDAV ask-permission switch on row 1; it reads as false when unset.
	 */
	public static String PREF_WEBDAV_SHARING_ASK_PERMISSION = "WebDAVSharingAskPermission";	
	public static boolean kPrefWEBDAVSharingAskPermission = false;
	public static void setCheckWebDAVPSharingPreference(boolean checkViewDialog)
	{					
		CommonUtility.setBoolValueForPreference(PREF_WEBDAV_SHARING_ASK_PERMISSION, checkViewDialog);
	}
	
	public static boolean getCheckWebDAVPSharingPreference()
	{
		return CommonUtility.getBoolValueFromPreference(PREF_WEBDAV_SHARING_ASK_PERMISSION, kPrefWEBDAVSharingAskPermission);		
	}
	
	/**
	 * Key for the UPnP ask-permission switch on row 4; it reads as false when unset.
	 */
	public static String PREF_UPNP_SHARING_ASK_PERMISSION = "UPnPSharingAskPermission";	
	public static boolean kPrefUPNPSharingAskPermission = false;
	public static void setCheckUPnPSharingPreference(boolean checkViewDialog)
	{					
		CommonUtility.setBoolValueForPreference(PREF_UPNP_SHARING_ASK_PERMISSION, checkViewDialog);
	}
	
	public static boolean getCheckUPnPSharingPreference()
	{
		return CommonUtility.getBoolValueFromPreference(PREF_UPNP_SHARING_ASK_PERMISSION, kPrefUPNPSharingAskPermission);		
	}
}
