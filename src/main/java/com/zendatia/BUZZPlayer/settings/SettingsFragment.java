package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;

public class SettingsFragment extends PopoverContentFragment
{
	private ListView m_ListView;
	private ArrayList<String> m_ItemTitles;
	private SettingsAdapter m_Adapter;
	
	public SettingsFragment()
	{
		// The title is set in the constructor, before any view exists.
		setTitle(CommonUtility.getLocalizedString(R.string.Settings));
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
        	// If inflation throws, the empty catch returns null as the fragment's view.
        	rootView = inflater.inflate(R.layout.settings, container, false);        	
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
			
			m_ListView = (ListView)view.findViewById(R.id.listviewSettings);		
			
			// Order matters: the click switch and getItemViewType refer to rows by index, with 0
			// as the heading and 6 as the footer.
			m_ItemTitles = new ArrayList<String>();
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.CHOOSESETTINGSSECTION));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.General));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Appearance));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.MediaPlayback));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.Network));
			m_ItemTitles.add(CommonUtility.getLocalizedString(R.string.FileSharing));
			// The footer text comes from CommonUtility rather than from a string resource.
			m_ItemTitles.add(CommonUtility.getCopyrightString());
				
			m_Adapter = new SettingsAdapter(getActivity(), R.layout.row2, m_ItemTitles);
			m_ListView.setAdapter(m_Adapter);
			
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					// Rows 0 and 6 fall through to default, so tapping the heading or the footer
					// does nothing.
					switch(position)
					{
						case 1:
							{
								try
								{
									// Each case has its own try, so an exception while pushing
									// only drops that one tap.
									NavigationFragment naviManager = getNavigationManager();
									// A new section fragment is created on every tap; none is kept
									// or reused.
									naviManager.pushFragment(new SettingsGeneralFragment(), true);
								}
								catch(Exception e)
								{}
							}
							break;
						case 2:
							{
								try
								{
									NavigationFragment naviManager = getNavigationManager();
									naviManager.pushFragment(new SettingsAppearanceFragment(), true);
								}
								catch(Exception e)
								{}
							}
							break;
						case 3:
							{
								try
								{
									NavigationFragment naviManager = getNavigationManager();
									naviManager.pushFragment(new SettingsMediaPlaybackFragment(), true);
								}
								catch(Exception e)
								{}
							}
							break;
						case 4:
							{
								try
								{
									NavigationFragment naviManager = getNavigationManager();
									naviManager.pushFragment(new SettingsNetworkFragment(), true);	
								}
								catch(Exception e)
								{}
							}
							break;
						case 5:
							{
								try
								{
									NavigationFragment naviManager = getNavigationManager();
									naviManager.pushFragment(new SettingsFileSharingFragment(), true);
								}
								catch(Exception e)
								{}
							}
							break;
						default:
							break;
					}
				}
			});
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	@Override
    public BarButtonItem getLeftBarButtonItem() 
	{
	    // Done closes the whole popover by casting the navigation manager's activity to
	    // TabsActivity.
	    BarButtonItem bbtnItemDone = new BarButtonItem(null,
	        CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() 
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	((TabsActivity)mNavigationManager.getActivity()).closePopover(true);
	            }
	        });

	    return bbtnItemDone;
	}

	@Override
	public BarButtonItem getRightBarButtonItem()
	{
		// This page has no right-hand bar button.
		return null;
	}
	
	public class SettingsAdapter extends ArrayAdapter<String> 
	{
		private ArrayList<String> items;
	    private final int TYPE_STANDARD_CELL = 0;
	    private final int TYPE_HEADER_CELL = 1;
	    private final int TYPE_FOOTER_CELL = 2;
		
	    public SettingsAdapter(Context onLocalClicked, int textViewResourceId, ArrayList<String> items) 
	    {
	        super(onLocalClicked, textViewResourceId, items);
	        this.items = items;
	    }
	    
	    /**
	     * Only rows 0 and 6 differ; rows 1 to 5, and any other index, use the standard layout.
	     */
	    @Override
	    public int getItemViewType(int position){
	        int type;

	        switch (position)
	        {
	        	case 0:
	        		type = TYPE_HEADER_CELL;
	        		break;
	        	case 6:
	        		type = TYPE_FOOTER_CELL;
	        		break;
	        	default:
	        		type = TYPE_STANDARD_CELL;
	        		break;
	        }

	        return type;
	    }
	    
	    @Override
	    public int getViewTypeCount()
	    {
	        // Three types, matching the three constants, so each recycled view keeps the layout of
	        // its type.
	        return 3;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View v = convertView;

	        // A recycled convertView already has this position's layout because the ListView pools
	        // views by type.
	        if (v == null) 
	        {
	            LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	            
	            int listItemViewType = getItemViewType(position);
	            switch(listItemViewType){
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

	        String item = items.get(position);

	        if (item != null) 
	        {
	        	TextView tt = (TextView)v.findViewById(R.id.title);
	        	if (tt != null) 
	            {
        			tt.setText(item);
	            }
	        }
	        
	        // Last row (copyright) is a non-interactive footer
        	if(position == items.size()-1)
        	{
        		// With seven titles, size()-1 is 6, the same index getItemViewType treats as the
        		// footer, so both must change together if rows are added.
        		v.setOnClickListener(null);
                // Only a footer view gets this background, and a recycled footer view is handed
                // back only for another footer row.
                v.setBackgroundResource(R.color.grey2);  
        	}
	        
	        return v;
	    }	    
	}
}
