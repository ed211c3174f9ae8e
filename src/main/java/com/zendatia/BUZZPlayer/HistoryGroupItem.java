/*
 * Holds a named bucket of history entries and supplies the names used to bucket them, either by
 * file type or by date. Entries are appended in call order and exposed as the live list, so
 * callers that change the returned list change the group. Two groups count as equal when their
 * names match, regardless of their contents. The item type is pinned to 0 both at construction and
 * after any successful load.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HistoryGroupItem extends BaseItemInfo
{

    /**
     * Starts empty and is never replaced, so getHistoryItems never returns null.
     */
    private ArrayList<HistoryItem> m_HistoryItems = new ArrayList<HistoryItem>();

    public HistoryGroupItem(String name)
    {
        super();
        _name = name;
        setType(0);
    }
    
    @Override
    public boolean loadFromDescription(String description)
    {
    	boolean isLoadSuccess = super.loadFromDescription(description);
    	if (isLoadSuccess)
    	{
    		// Re-applied after loading so any type read from the description is overwritten with
    		// 0.
    		setType(0);
    	}
    	return isLoadSuccess;
    }

    public void addHistoryItem(HistoryItem item)
    {
        m_HistoryItems.add(item);
    }

    public ArrayList<HistoryItem> getHistoryItems()
    {
        return m_HistoryItems;
    }
    
    public int getHistoryItemsCount()
    {
    	return m_HistoryItems.size();
    }

    public HistoryItem getHistoryItemAt(int index)
    {
        // An out-of-range index throws here, unlike removeHistoryItemAt.
        return m_HistoryItems.get(index);
    }

    public void removeHistoryItemAt(int index)
    {
        try
        {
            // An out-of-range index is printed and ignored, leaving the list unchanged.
            m_HistoryItems.remove(index);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }   
    
    public static String groupNameWithFileType(int type)
    {
    	String strGroupName;
    	
    	CommonUtility.getLocalizedString(R.string.Unknown);
    	// Types 1 to 5 map to video, audio, subtitle, photo and compressed; any other value, 0
    	// included, falls into Others.
    	switch (type)
    	{
    	case 1:
    		strGroupName = CommonUtility.getLocalizedString(R.string.VideoFiles);
    		break;
    	case 2:
    		strGroupName = CommonUtility.getLocalizedString(R.string.AudioFiles);
    		break;
    	case 3:
    		strGroupName = CommonUtility.getLocalizedString(R.string.SubtitleFile);
    		break;
    	case 4:
    		strGroupName = CommonUtility.getLocalizedString(R.string.Photo);
    		break;
    	case 5:
    		strGroupName = CommonUtility.getLocalizedString(R.string.CompressedFiles);
    		break;
    	default:
    		strGroupName = CommonUtility.getLocalizedString(R.string.Others);
    		break;
    	}
    	
    	return strGroupName;
    }
    
    public static String groupNameWithDate(Context context,Date date)
    {
    	String strGroupName;
    	CommonUtility.getLocalizedString(R.string.Others);
    	Date nowDate = new Date();
    	GregorianCalendar groupCalendar = new GregorianCalendar();
    	groupCalendar.setTime(date);
    	GregorianCalendar nowCalendar = new GregorianCalendar();
    	nowCalendar.setTime(nowDate);
    	
    	
    	// Year, month and day of month are compared in the default time zone, so only a date on
    	// the current calendar day reads "Today"; the same day last month differs in MONTH and
    	// gets a formatted date instead.
    	if (groupCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && groupCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)
    		&& groupCalendar.get(Calendar.DATE) == nowCalendar.get(Calendar.DATE))
    	{
    		strGroupName = CommonUtility.getLocalizedString(R.string.Today);
    	}
    	else
    	{
    		// Older dates use the default-locale date format, so every entry from one calendar day
    		// shares one group name.
    		DateFormat format = DateFormat.getDateInstance();
    		strGroupName = format.format(date);
    	}
    	
    	return strGroupName;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;
        try
        {
            if ((o instanceof HistoryGroupItem))
            {
            	BaseItemInfo object = (HistoryGroupItem) o;
                String path1 = getName();
                String path2 = object.getName();
                // A null name on this group throws, which is caught and reported as not equal.
                isEqual = path1.equals(path2);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isEqual = false;
        }
        return isEqual;
    }

}
