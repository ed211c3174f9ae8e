/*
 * Stores the player's subtitle and playback settings in the app's default SharedPreferences, one
 * key per setting, and turns the stored indices into the values the player uses: a style code, a
 * point size and a color. The public dialog and control methods are the settings screens'
 * handlers. List choices go through choiceDialog, which keeps the pending pick in the static
 * iCheck, and then through choosePreference, which writes the key and updates a label on OK. Seek
 * bars and the check box write their preference on every change. Getters fall back to a default
 * and setters swallow any exception, so a failed write goes unnoticed.
 */
package com.zendatia.BUZZPlayer.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.BUZZMediaPlayer;
import com.zendatia.BUZZPlayer.R;

import java.io.File;

public class SubtitleSettingUtilities
{
	/**
	 * Index picked in the choice dialog that is open now. Every dialog built by choiceDialog
	 * shares it, so opening a second dialog overwrites the first one's pending pick.
	 */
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
	 * The text encodings by stored index, the same list the subtitle settings fragment shows.
	 */
	public static final CharSequence[] arrEcodingNamesView = SubtitleSettingsFragment.arrSupportedTextEncodings;
	/**
	 * The Java charset name of each entry of arrEcodingNamesView, in the same order, ten to a line
	 * (index 0, Auto Detect, falls back to UTF-8 as the detection does).
	 */
	public static final String[] arrEcodingNames = {
		"UTF-8", "ISO-8859-1", "ISO-8859-2", "ISO-8859-4", "ISO-8859-5", "ISO-8859-7", "ISO-8859-9", "ISO-8859-13", "ISO-8859-15", "KOI8-R",
		"US-ASCII", "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254",
		"windows-1257", "UnicodeBig", "x-UTF-16LE-BOM", "Big5", "Big5-HKSCS", "EUC-JP", "EUC-KR", "GB18030", "GB2312", "GBK",
		"IBM-Thai", "IBM00858", "IBM01140", "IBM01141", "IBM01142", "IBM01143", "IBM01144", "IBM01145", "IBM01146", "IBM01147",
		"IBM01148", "IBM01149", "IBM037", "IBM1026", "IBM1047", "IBM273", "IBM277", "IBM278", "IBM280", "IBM284",
		"IBM285", "IBM297", "IBM420", "IBM424", "IBM437", "IBM500", "IBM775", "IBM850", "IBM852", "IBM855",
		"IBM857", "IBM860", "IBM861", "IBM862", "IBM863", "IBM864", "IBM865", "IBM866", "IBM868", "IBM869",
		"IBM870", "IBM871", "IBM918", "ISO-2022-CN", "ISO-2022-JP", "ISO-2022-KR", "ISO-8859-3", "ISO-8859-6", "ISO-8859-8", "Shift_JIS",
		"TIS-620", "windows-1255", "windows-1256", "windows-1258", "windows-31j", "x-Big5-Solaris", "x-euc-jp-linux", "x-EUC-TW", "x-eucJP-Open", "x-IBM1006",
		"x-IBM1025", "x-IBM1046", "x-IBM1097", "x-IBM1098", "x-IBM1112", "x-IBM1122", "x-IBM1123", "x-IBM1124", "x-IBM1381", "x-IBM1383",
		"x-IBM33722", "x-IBM737", "x-IBM856", "x-IBM874", "x-IBM875", "x-IBM921", "x-IBM922", "x-IBM930", "x-IBM933", "x-IBM935",
		"x-IBM937", "x-IBM939", "x-IBM942", "x-IBM942C", "x-IBM943", "x-IBM943C", "x-IBM948", "x-IBM949", "x-IBM949C", "x-IBM950",
		"x-IBM964", "x-IBM970", "x-ISCII91", "x-ISO-2022-CN-CNS", "x-ISO-2022-CN-GB", "x-iso-8859-11", "x-JISAutoDetect", "x-Johab", "x-MacArabic", "x-MacCentralEurope",
		"x-MacCroatian", "x-MacCyrillic", "x-MacDingbat", "x-MacGreek", "x-MacHebrew", "x-MacIceland", "x-MacRoman", "x-MacRomania", "x-MacSymbol", "x-MacThai",
		"x-MacTurkish", "x-MacUkraine", "x-MS950-HKSCS", "x-mswin-936", "x-PCK", "x-windows-874", "x-windows-949", "x-windows-950"
	};
	/**
	 * Labels in the order of the stored FontType index, so index 0 is Normal and index 3 is Bold &
	 * Italic.
	 */
	private static final CharSequence[] arrFontTypesView = { "Normal", "Bold", "Italic", "Bold & Italic" };
	
	/**
	 * Writes synchronously with commit(). Any exception is caught and dropped, so the stored value
	 * may stay as it was without the caller knowing.
	 */
	public static void setDisplaySubtitlePreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("Display", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	/**
	 * The default of 1 means subtitles display when nothing has been stored. DisplaySubtitle
	 * treats any non-zero value as on.
	 */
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
	 * Maps the stored index through a fixed table: 1 gives 2, 2 gives 3, 3 gives 0, and 0 or any
	 * other value gives 1. The unset default of 0 therefore yields 1.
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
	 * Maps indices 0 to 6 onto 18, 24, 36, 48, 64, 72 and 96, and anything else onto 18. The unset
	 * default index of 1 yields 24.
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
	 * Maps indices 0 to 5 onto white, blue, green, yellow, magenta and red as Color ints. An
	 * out-of-range index falls back to white, the same as the default index 0.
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
	
	/**
	 * The index selects both the label in arrEcodingNamesView and the charset name in
	 * arrEcodingNames, so the two arrays must stay in the same order.
	 */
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
	 * Returns "Roboto Regular" when nothing has been stored, but null if reading throws, because
	 * strValue starts as null.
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
	
	/**
	 * The value is the offset in seconds, from -50 to 50 when written by TimingOffset.
	 */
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
	
	/**
	 * The default of 9 is a ten-second interval, because SeekInterval labels a progress value as
	 * progress + 1 seconds.
	 */
	public static int getSeekIntervalPreference(Context context) 
	{
		int iValue = 9;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("SeekInterval", 9);
		}
		catch(Exception e){}
		return iValue;
	}	
	
	/**
	 * The value is the seek bar's progress, shown to the user as a percentage by
	 * BackgroundOpacity.
	 */
	public static void setBackgroundOpacityPreference(Context context, int type) 
	{
		try
		{		
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("BackgroundOpacity", type);
		    editor.commit();		
		}
		catch(Exception e){}
	}	
	
	public static int getBackgroundOpacityPreference(Context context) 
	{
		int iValue = 0;
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			iValue = sharedPref.getInt("BackgroundOpacity", 0);
		}
		catch(Exception e){}
		return iValue;
	}
	
	/**
	 * The settings screens below show each value in a label of their layout, found by its id in
	 * the screen that opened the dialog or owns the control.
	 */
	private static void setLabel(Activity activity, int labelId, CharSequence text)
	{
		((TextView) activity.findViewById(labelId)).setText(text);
	}
	
	/**
	 * A single-choice dialog with checked preselected; iCheck holds the pending choice until OK.
	 * Cancel changes nothing.
	 */
	private static AlertDialog.Builder choiceDialog(Activity activity, String title, CharSequence[] items, int checked)
	{
		// Resetting iCheck before the dialog appears means that pressing OK without touching the
		// list commits the preselected index, not a pick left over from an earlier dialog.
		iCheck = checked;
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle(title);
		// The listener receives the row position, which is the index into items that gets stored.
		alt_bld.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				iCheck = item;
			}
		});
		// A null listener only dismisses the dialog, so iCheck is left uncommitted.
		alt_bld.setNegativeButton("Cancel", null);
		return alt_bld;
	}
	
	/**
	 * Lets the user choose one of items for the int preference key; OK stores the index and shows
	 * the item, followed by suffix, in the label labelId.
	 */
	private static void choosePreference(final Activity activity, String title, final CharSequence[] items, final String key, int current, final int labelId, final String suffix)
	{
		choiceDialog(activity, title, items, current).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The index goes under the key the caller passes, which must match the key the
				// matching getter reads. For example, choosing row 2 in Font Size stores 2 under
				// "FontSize", and getRealFontSizePreference then returns 36.
				PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, iCheck).commit();
				// The label shows the chosen item with the suffix appended, for example Font Size
				// items followed by " pt".
				setLabel(activity, labelId, items[iCheck] + suffix);
			}
		}).show();
	}
	
	/**
	 * Chooses among the subtitle files of the running player. OK makes the chosen file the player's
	 * current one and shows its name.
	 */
	public static void SubtitleFile(final Activity activity, View view)
	{
		try
		{
			// If there is no player instance, or it has no file list, the exception is caught
			// below and no dialog is shown.
			final BUZZMediaPlayer player = BUZZMediaPlayer.mSingleton;
			final CharSequence[] names = new CharSequence[player.mSubtitleFiles.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = new File(player.mSubtitleFiles.get(i)).getName();
			choiceDialog(activity, "Subtitle File", names, player.mSubtitleFileIndex).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// iCheck stays negative when the player had no current file index and the user
					// picked nothing, so OK then changes nothing.
					if (iCheck >= 0) {
						// Only the player's field changes; the choice is not written to
						// preferences.
						player.mSubtitleFileIndex = iCheck;
						setLabel(activity, R.id.alertSubtitleFile, names[iCheck]);
					}
				}
			}).show();
		}
		catch(Exception e){}
	}
	
	/**
	 * The list shows arrEcodingNamesView, and the stored index later selects the charset in
	 * arrEcodingNames at the same position.
	 */
	public static void TextEncoding(Activity activity, View view)
	{
		choosePreference(activity, "Text Encoding", arrEcodingNamesView, "TextEncoding", getTextEncodingPreference(activity), R.id.alertTextEncoding, "");
	}
	
	public static void FontType(Activity activity, View view)
	{
		choosePreference(activity, "Font Type", arrFontTypesView, "FontType", getFontTypePreference(activity), R.id.alertFontTyle, "");
	}
	
	public static void FontSize(Activity activity, View view)
	{
		choosePreference(activity, "Font Size", SubtitleSettingsFragment.arrSupportedFontSize, "FontSize", getFontSizePreference(activity), R.id.alertFontSize, " pt");
	}
	
	public static void FontColor(Activity activity, View view)
	{
		choosePreference(activity, "Font Color", SubtitleSettingsFragment.arrSupportedFontColors, "FontColor", getFontColorPreference(activity), R.id.alertFontColor, "");
	}
	
	public static void Position(Activity activity, View view)
	{
		choosePreference(activity, "Position", SubtitleSettingsFragment.arrSupportedPositions, "Position", getPositionPreference(activity), R.id.alertPosition, "");
	}
	
	/**
	 * Shows the stored display flag in checkBox and stores it again whenever the box changes.
	 */
	public static void DisplaySubtitle(CheckBox checkBox, final Activity activity)
	{
		// Any non-zero stored value checks the box.
		checkBox.setChecked(getDisplaySubtitlePreference(activity) != 0);
		// The listener is attached after setChecked, so setting the initial state does not write
		// the preference back.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setDisplaySubtitlePreference(activity, isChecked ? 1 : 0);
			}
		});
	}
	
	/**
	 * The bar runs from 0 to 100 for offsets of -50 to 50 seconds. The offset itself is stored, as
	 * the player and the subtitle settings fragment read it.
	 */
	public static void TimingOffset(final Activity activity, SeekBar seekBar)
	{
		// Called on every progress change, including changes made in code, and writes on each one.
		// For example, progress 30 stores -20 and shows "-20 second(s)".
		seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				setTimingOffSetPreference(activity, progress - 50);
				setLabel(activity, R.id.txtSeekBarTiming, (progress - 50) + " second(s)");
			}
		});
	}
	
	/**
	 * Progress 0 is a one-second interval.
	 */
	public static void SeekInterval(final Activity activity, SeekBar seekBar)
	{
		// The raw progress is stored, and the label adds one second. Progress 9 stores 9 and shows
		// "10 second(s)".
		seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				setSeekIntervalPreference(activity, progress);
				setLabel(activity, R.id.txtSeekInterval, (progress + 1) + " second(s)");
			}
		});
	}
	
	/**
	 * Progress is stored unchanged and shown as a percentage. For example, progress 40 stores 40
	 * and shows "Opacity: 40 %".
	 */
	public static void BackgroundOpacity(final Activity activity, SeekBar seekBar)
	{
		seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				setBackgroundOpacityPreference(activity, progress);
				setLabel(activity, R.id.txtBackgroundOpacity, "Opacity: " + progress + " %");
			}
		});
	}
	
	/**
	 * Supplies empty touch callbacks, so each seek bar handler above only implements
	 * onProgressChanged.
	 */
	private static abstract class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		public void onStartTrackingTouch(SeekBar seekBar) {}
		public void onStopTrackingTouch(SeekBar seekBar) {}
	}
}
