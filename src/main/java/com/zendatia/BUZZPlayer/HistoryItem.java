/*
 * Represents one history entry: a media item plus the time it was added, defaulting to the moment
 * the object is created. Descriptions are read in two forms, either a marker line followed by one
 * line of JSON, or a legacy form of added-time milliseconds, a newline, then the media
 * description. When saving to JSON the added time is written under "dateAdd" alongside the
 * inherited fields. Equality compares the strings from the inherited getDescriptionString.
 */
package com.zendatia.BUZZPlayer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryItem extends MediaItemInfo
{
	public static final String TAG_DATE_ADD = "dateAdd";
	/**
	 * Keeps the creation time whenever the loaded description carries no date.
	 */
	private Date _addDate = new Date();

    public HistoryItem()
    {
    }

    /**
     * Goes through the overriding loadFromDescription, so both the marker JSON form and the legacy
     * form are accepted.
     */
    HistoryItem(String description)
    {
    	loadFromDescription(description);
    }

    public HistoryItem(String strMediaDescription, Date addDate)
    {
        super();
        // Uses the inherited parser directly, so the string is treated as a plain media
        // description; the date is set afterwards and overrides the default.
        super.loadFromDescription(strMediaDescription);
        _addDate = addDate;
    }
        

    @Override
    public boolean loadFromDescription(String description)
    {
        boolean isLoadSuccess = true;
        try
        {
            String[] attrs = description.split("\n");
            // The marker must be the whole first line and the JSON must sit on the second; any
            // further lines are ignored.
            if ((attrs.length > 1) && attrs[0].equals("_##TAG_JSON_OBJECT_MARK##__"))
            {
                String jsonString = attrs[1];
                JSONObject jsonObject = new JSONObject(jsonString);
                isLoadSuccess = loadFromJSONObject(jsonObject);
            } else        
            {       
	            // legacy format: added date in milliseconds, newline, media description
	            int pos = description.indexOf("\n");      
	            // Example: "1500\nmedia" gives dateStr "1500" and an added time 1500 ms after the
	            // epoch. A leading newline or no newline loads nothing, and this path still
	            // returns true.
	            if (pos > 0)  
	            {
	            	String dateStr = description.substring(0,pos);
	            	String mediaDesc = description.substring(pos+1);
	            	_addDate = new Date(Long.parseLong(dateStr));
	                super.loadFromDescription(mediaDesc);
	            }       
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }    
        return isLoadSuccess;
    }
    
	@Override
	public boolean loadFromJSONObject(JSONObject jsonObject)
	{
		boolean isLoadSuccess = true;
		try
		{
			isLoadSuccess = super.loadFromJSONObject(jsonObject);
			if (isLoadSuccess)
			{
				// The date is optional; getLong also accepts the numeric string written by
				// setDescriptionToJsonObject.
				if (jsonObject.has(TAG_DATE_ADD))
				{
					long lDateAdd = jsonObject.getLong(TAG_DATE_ADD);
					_addDate = new Date(lDateAdd);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}     
		return isLoadSuccess;
	}    
    
	@Override
	public void setDescriptionToJsonObject(JSONObject jsonMediaObject)
	{ 
		if (jsonMediaObject != null)
		{
			super.setDescriptionToJsonObject(jsonMediaObject);
	        try 
	        { 
				String desc;

				// Saved as a decimal string of epoch milliseconds, the form loadFromJSONObject
				// reads back.
				desc = Long.toString(_addDate.getTime());
				if (desc != null)
				{
					jsonMediaObject.put(TAG_DATE_ADD, desc);
				}
			} 
	        catch (JSONException e)
	        {
				e.printStackTrace();
			}
		}
	}    
	 
	public String getCompareDescriptionString()
	{ 
		String desc = "";
		desc += super.getDescriptionString();
		return desc;
	}    	

	public Date getAddedDate()
	{
		return _addDate;
	}
	
	@Override
    public boolean equals(Object o)
    {  
        boolean isEqual = false;

        try
        {
            if ((o instanceof HistoryItem))
            {
            	HistoryItem object = (HistoryItem) o;

                String path1 = getCompareDescriptionString();
                String path2 = object.getCompareDescriptionString();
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
