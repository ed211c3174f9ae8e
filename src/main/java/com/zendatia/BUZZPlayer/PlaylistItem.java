/*
 * Holds a named, dated list of MediaItemInfo entries and turns it into one string and back.
 * getPlaylistInfo writes the fields, and loadPlaylistFromString splits them, replaces the items
 * and refreshes the count label through setSize.
 */
package com.zendatia.BUZZPlayer;

import android.util.Log;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.sql.Date;
import java.util.ArrayList;

public class PlaylistItem extends BaseItemInfo 
{
	private ArrayList<MediaItemInfo> m_Items;

	public PlaylistItem()
	{
	    m_Items = new ArrayList<MediaItemInfo>();
	    
		this.setType(0);
	}
	
	public ArrayList<MediaItemInfo> getPlaylistItems()
	{
		return m_Items;
	}
	
	public void addFile(MediaItemInfo file)
	{
		m_Items.add(file);
	}
	
	public void removeItemAtIndex(int index)
	{
		try {
			m_Items.remove(index);
		
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	public void removeItems(ArrayList<MediaItemInfo> items)
	{
		try 
		{
			m_Items.removeAll(items);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public String getPlaylistInfo()
	{
		// Fields are joined with the "__r__n___" separator in the order loadPlaylistFromString
		// reads them back: the name, the date as epoch milliseconds, then one description per
		// item. A playlist with two items yields four fields.
		String strValue = _name + "__r__n___" +  _date.getTime();		
		if ( m_Items.size() >0)
		{
		    for (int i=0;i<m_Items.size();i++)
		    {
		        strValue += "__r__n___";
		        MediaItemInfo item = m_Items.get(i);
		        strValue += item.getDescriptionString();
		    }
		}
		return strValue;
	}

	public void loadPlaylistFromString(String playlistInfo)
	{
	    String[] items = playlistInfo.split("__r__n___");
        // At least the name and time fields are required; with fewer, the data is only logged and
        // the playlist keeps its current contents.
        if (items.length >=2)
        {
            _name = items[0];
            // A second field that is not a whole number makes parseLong throw here, before any
            // item is replaced.
            long time = Long.parseLong(items[1]);
            this.setDate(new Date(time));          
            
            m_Items.clear();
            for (int i=2;i<items.length;i++)
            {
                MediaItemInfo itemInfo = new MediaItemInfo(items[i]);
                m_Items.add(itemInfo);
            }
            this.setSize(m_Items.size());
            this.setType(0);
        }
        else
        {
            Log.w("PLAYLIST", "### invalid data");
        }
	}
	
	/**
	 * Equality is by name only, which lets indexOf and removeAll in the playlist manager match
	 * playlists by their names.
	 */
	@Override
	public boolean equals(Object o)
	{
        boolean isEqual = false;
		
		try {
			if (o instanceof PlaylistItem)
			{
				PlaylistItem object = (PlaylistItem) o;
		        String path1 = getName();
		        String path2 = object.getName();
		        isEqual = (path1.equals(path2));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			isEqual = false;
		}
		
		return isEqual;
	}
	
	@Override
    public void setSize(long length) 
    {
        _size = length;
        
        // The label is built only when unset or a single space. For example, size 3 gives "3 "
        // plus the localized Items word, and a negative size gives an empty label.
        if (_sizeDescription==null || _sizeDescription.equals(" "))
        {
            if (_size >= 0)
            {
                _sizeDescription = "" + _size + " " + CommonUtility.getLocalizedString(R.string.Items);
            }
            else
            {
                _sizeDescription = "";
            }
        }
    }
}
