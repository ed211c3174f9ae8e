package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;

/**
 * Static helpers that keep subtitle and seek settings in the default SharedPreferences. Each
 * getter starts its local with the same default it passes to the read, so a missing key and a
 * failed read return the same value.
 */
public class SubtitleSettingUtilities
{
	public static int iCheck;
	static boolean m_bSearching = false;
	static EditText searchText;
	public static int iCheckSubtitleFile = 0;
	public static int iCheckSubStyle;
	public static int iCheckSubSize;
	public static int iCheckSubColor = 0;
	public static int iCheckPosition = 0;
	public static int iCheckTextEncoding = 0;
	public static boolean bCheckDisplaySubtitle;
	
	/**
	 * Writes synchronously with commit(). Its result and any exception are ignored, so a failed
	 * save is silent; every setter below works the same way.
	 */
	public static void setDisplaySubtitlePreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    // This key must match the one read in getDisplaySubtitlePreference. Renaming only one
		    // side makes the getter fall back to its default.
		    editor.putInt("Display", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getDisplaySubtitlePreference(Context context) 
	{
		int iValue = 1;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("Display", 1);
		}
		catch(Exception e){}
		return iValue;
	}
	
	public static void setFontTypePreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("FontType", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getFontTypePreference(Context context) 
	{
		int iValue = 0;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("FontType", 0);
		}
		catch(Exception e){}
		return iValue;
	}		
	
	/**
	 * Translates the stored choice into another code: 1 gives 2, 2 gives 3, 3 gives 0, and 0 or
	 * any unknown value gives 1.
	 */
	public static int getRealFontTypePreference(Context context) 
	{
		int iValue = getFontTypePreference(context);
		switch(iValue)
    	{
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 0;
			default:
				return 1;
    	}
	}	
	
	public static void setFontSizePreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("FontSize", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getFontSizePreference(Context context) 
	{
		int iValue = 1;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("FontSize", 1);
		}
		catch(Exception e){}
		return iValue;
	}		
	
	/**
	 * Maps the stored size index to a font size; for example, the default index 1 gives 24.
	 * Indexes outside 0 to 6 fall back to 18, the same as index 0.
	 */
	public static int getRealFontSizePreference(Context context) 
	{
		int iValue = getFontSizePreference(context);
		switch(iValue)
    	{
			case 0:
				return 18;
			case 1:
				return 24;
			case 2:
				return 36;
			case 3:
				return 48;
			case 4:
				return 64;
			case 5:
				return 72;
			case 6:
				return 96;
    	}
		return 18;	
	}		
	
	public static void setFontColorPreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("FontColor", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getFontColorPreference(Context context) 
	{
		int iValue = 0;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("FontColor", 0);
		}
		catch(Exception e){}
		return iValue;
	}	
	
	/**
	 * Maps the stored index 0 to 5 to a Color constant. Any other value gives white, as the
	 * default 0 does.
	 */
	public static int getRealFontColorPreference(Context context) 
	{
		int iValue = getFontColorPreference(context);
		switch(iValue)
    	{
			case 0:
				return Color.WHITE;
			case 1:
				return Color.BLUE;
			case 2:
				return Color.GREEN;
			case 3:
				return Color.YELLOW;
			case 4:
				return Color.MAGENTA;
			case 5:
				return Color.RED;
    	}
		return Color.WHITE;	
	}		
	
	public static void setPositionPreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("Position", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getPositionPreference(Context context) 
	{
		int iValue = 0;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("Position", 0);
		}
		catch(Exception e){}
		return iValue;
	}	
	
	public static void setTextEncodingPreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("TextEncoding", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getTextEncodingPreference(Context context) 
	{
		int iValue = 0;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("TextEncoding", 0);			
		}
		catch(Exception e){}
		return iValue;
	}		
	
	public static void setFontNamePreference(Context context, String type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putString("FontName", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	/**
	 * Defaults to "Roboto Regular" when the key is missing. Returns null only if the read itself
	 * throws.
	 */
	public static String getFontNamePreference(Context context) 
	{
		String strValue = null;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    		strValue =  sharedPref.getString("FontName" , "Roboto Regular");
		}
		catch(Exception e){}
		return strValue;
	}		
	
	public static void setTimingOffSetPreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("TimingOffSet", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getTimingOffSetPreference(Context context) 
	{
		int iValue = 0;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("TimingOffSet", 0);
		}
		catch(Exception e){}
		return iValue;
	}
	
	public static void setSeekIntervalPreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("SeekInterval", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getSeekIntervalPreference(Context context) 
	{
		// 9 is both the missing-key default and the fallback on failure, so change both together.
		int iValue = 9;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("SeekInterval", 9);
		}
		catch(Exception e){}
		return iValue;
	}	
}
