/*
 * Lists the languages found among the app's asset locales, and when one is tapped it inserts that
 * language into a list supplied by the caller. onViewCreated turns each locale tag into a Locale,
 * keeps those with a display name, and shows them through the inner adapter as two text lines per
 * row. A tap inserts the chosen item at index 1 of m_Items and pops this screen. m_Items is the
 * same list object as SettingsMediaPlaybackMediaModeLanguage.m_Items, and that screen saves the
 * list when it reappears.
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

import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsMediaPlaybackListLangugeDeviceFragment extends PopoverContentFragment {

	/**
	 * Caller-owned list that a tapped item is inserted into; the no-argument constructor leaves it
	 * null.
	 */
	ArrayList<MediaPlaybackModeLanguageItem> m_Items = null;
	
	private ListView m_ListView;
	/**
	 * Rows are built from this list in the same order, so a clicked row position indexes it
	 * directly.
	 */
	private ArrayList<MediaPlaybackModeLanguageItem> m_ItemTitles;
	private MediaPlaybackListLanguageDeviceAdapter m_Adapter;

	

	public SettingsMediaPlaybackListLangugeDeviceFragment(final ArrayList<MediaPlaybackModeLanguageItem> items) {
		m_Items = items;
	    setTitle(CommonUtility.getLocalizedString(R.string.AddLanguage));
	}
	
	public SettingsMediaPlaybackListLangugeDeviceFragment() {
	    setTitle(CommonUtility.getLocalizedString(R.string.AddLanguage));
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View rootView = null;
	    try
			{
	    	// Any exception while inflating is swallowed, and the method then returns null.
	    	rootView = inflater.inflate(R.layout.settings_mediaplayback, container, false);
	    	
	        //Block Nothing
	    	rootView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	 
	            }
	        });
	    	
			} catch (Exception ex) {
		
			}
	    
	    return rootView;
	  }

	@Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	    try
	    {
	      super.onViewCreated(view, savedInstanceState);
		     m_ListView = (ListView) view.findViewById(R.id.listviewSettingsMediaplayback);
		        m_ItemTitles = new ArrayList<MediaPlaybackModeLanguageItem>();
		        
		        
		        String[] locales = getActivity().getAssets().getLocales();
		        for (String locale : locales) {
		        	try {
		        		
		        		String[] tag = locale.split("-"); // a BCP-47 tag, such as zh-CN or sr-Latn-RS
		        		int region = (tag.length > 1 && tag[1].length() == 4) ? 2 : 1; // a four-letter subtag is a script
		        		// Worked cases: "sr-Latn-RS" splits into [sr, Latn, RS], the four-letter
		        		// tag[1] sets region to 2, giving Locale("sr","RS"); "zh-CN" gives
		        		// Locale("zh","CN"); a bare "en" gives Locale("en","").
		        		Locale loc = new Locale(tag[0], tag.length > region ? tag[region] : "");
		        		MediaPlaybackModeLanguageItem item = new MediaPlaybackModeLanguageItem();
		        		String name = loc.getDisplayName();
		        		
		        		// Locales without a display name are not offered.
		        		if (null != name && !name.isEmpty()) {
		        			
		        			item.setStringStrDisplayName(name);
		        			// The second text line is the display name followed by the
		        			// three-letter code, for example a name followed by "(eng)".
		        			item.setStringStrDisplayNameLanguage(name + " (" + loc.getISO3Language() + ")");
		        			item.setStringStrISO3Language(loc.getISO3Language());
		        			m_ItemTitles.add(item);
		        		}
		        		
		        	} catch (Exception e) {
		        		
		        		// getISO3Language throws when no three-letter code exists; the catch sits
		        		// inside the loop, so only that locale is skipped.
		        		e.printStackTrace();
		        	}
		        }
		        
		        m_Adapter = new MediaPlaybackListLanguageDeviceAdapter(getActivity(), R.layout.dragitem, m_ItemTitles);
		        m_ListView.setAdapter(m_Adapter);

		        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        		try
					{
		        		// Index 1 is the first slot after the parent's fixed header row at index
		        		// 0, so the pick becomes the top language; popping returns to the parent,
		        		// whose fragmentWillAppear then stores it.
		        		m_Items.add(1, m_ItemTitles.get(position));
		        		getNavigationManager().popFragment(true);
	        		
					} catch (Exception ex) {
						
					}
	        	
	        }
		      });
	    }
	    catch (Exception ex )
		 {

		 }
	 }
	
	@Override
	public BarButtonItem getRightBarButtonItem() {
	   return null;
	}

/**
 * Renders one language per row: display name on top, name with code below, both row images hidden.
 */
public class MediaPlaybackListLanguageDeviceAdapter extends ArrayAdapter<MediaPlaybackModeLanguageItem> {

    private ArrayList<MediaPlaybackModeLanguageItem> items;

    public MediaPlaybackListLanguageDeviceAdapter(Context context, int textViewResourceId, ArrayList<MediaPlaybackModeLanguageItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try
    		{
	            if (v == null) {
	                    // Recycled views are reused as they are; a new row is inflated from the
	                    // fragment's activity.
	                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.dragitem, null);
	            }
            
		            String itemTop = items.get(position).getStringStrDisplayName();
		            String itemBottom = items.get(position).getStringStrDisplayNameLanguage();
	            // A row whose display name is null is not filled, so its text fields are left as
	            // they were.
	            if (itemTop != null) {
	            	
	            	TextView tt = (TextView) v.findViewById(R.id.TextView01);
	                    
	            	if (tt != null) {
	                tt.setText(itemTop);                       
	                    }
	
	                    
	                TextView bt = (TextView) v.findViewById(R.id.TextView02);
	                if (bt != null) {
	                	bt.setText(itemBottom);                     
	                    }
	                // Both images are hidden because rows on this screen are only tapped, never
	                // dragged or marked.
	                ImageView selectIMG = (ImageView) v.findViewById(R.id.ImageView02);
	                if (selectIMG != null) {
	                	selectIMG.setVisibility(View.GONE);
	                }
	                ImageView selectIMG01 = (ImageView) v.findViewById(R.id.ImageView01);
	                if (selectIMG01 != null) {
	                	selectIMG01.setVisibility(View.GONE);
	                }
	            }
            
    		}
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
            return v;
    }

}
	
}
