/*
 * Static helpers shared across the player UI. They cover centred toasts, duration and file-size
 * text, margin and toolbar sizing, device and screen queries, cache folders, recursive deletion,
 * localized strings, and typed reads and writes on the app's default SharedPreferences. Every
 * helper that takes no Context goes through AppImpl.getContext(), so it needs the application
 * context to be set up first. The gesture code runs as a chain: a touch point is sorted into a
 * grid cell or band by the position helpers. getActionInfoOfGestureKindAtPosition then reads the
 * saved option for that gesture kind and position, uses getNumberBooleanItem to pick which extra
 * flags apply, and uses convertIndex to turn the option index into a kGestureAction id. It returns
 * the result as a Bundle keyed by the STR_KEY_GESTURE constants. The title helpers turn the same
 * int ids back into localized labels.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingControlByGesture;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class CommonUtility {
	
	/**
	 * Default for the local-thumbnail display preference whose key follows it.
	 */
	public static final boolean kPrefDisplayLocalThumbnail = false;
	public static final String PREF_DISPLAY_LOCAL_THUMBNAIL = "DisplayLocalThumbnail";
	/**
	 * Aliased to the local-thumbnail default, so changing that one constant changes both defaults
	 * together.
	 */
	public static final boolean kPrefDisplayTVOnlineThumbnail = kPrefDisplayLocalThumbnail;
	public static final String PREF_DISPLAY_TV_ONLINE_THUMBNAIL = "DisplayTVOnlineThumbnail";
	
	/**
	 * Preference and Bundle key strings. Values stored or passed under them are found by exact
	 * string match, so the text of a key must not change once data has been saved under it.
	 * getActionInfoOfGestureKindAtPosition writes the action type, ascending, continuous and
	 * absolute-position keys.
	 */
	public static final String STR_KEY_PLAYBACK_SCREEN_DISPLAY_SPLASH_VIEW = "playbackscreen_display_flashview";
	public static final String STR_KEY_FORWARD_REWIND_TIME_INTERVAL = "ForwardRewindPlayback";
	public static final String PREF_AUTO_HIDE_PLAYBACK_CONTROLS = "AutoHidePlaybackControlsPlayback";
	public static final String STR_KEY_GESTURE_ACTION_TYPE = "gesture_action_type";
	public static final String STR_KEY_GESTURE_ACTION_OPTIONS = "gesture_action_options";
	public static final String STR_KEY_GESTURE_OPTION_KEY = "gesture_option_key";
	public static final String STR_KEY_GESTURE_OPTION_VALUE = "gesture_option_value";
	public static final String STR_KEY_GESTURE_OPTION_DESC = "gesture_option_desc";
	public static final String STR_KEY_GESTURE_OPTION_MODIFIABLE = "gesture_option_modifiable";
	public static final String STR_KEY_GESTURE_KIND = "gesture_kind";
	public static final String STR_KEY_GESTURE_KIND_TITLE = "gesture_kind_title";
	public static final String STR_KEY_GESTURE_ASCENDING = "gesture_ascending";
	public static final String STR_KEY_GESTURE_IS_CONTINUOUS = "gesture_is_continuous";
	public static final String STR_KEY_GESTURE_STEP_VALUE = "gesture_step_value";
	public static final String STR_KEY_GESTURE_SPEED_VALUE = "gesture_speed_value";
	public static final String STR_KEY_GESTURE_IS_SUPPORT_CONTINUOUS = "gesture_is_support_continuous";
	public static final String STR_KEY_GESTURE_IS_ABSOLUTE_POSITION = "gesture_is_absolute_position";
	public static final String STR_KEY_GESTURE_CONTINUOUS_STEP = "gesture_continuous_step";
	public static final String STR_KEY_GESTURE_POSITION = "gesture_postion";
	public static final String STR_KEY_GESTURE_POSITION_ITEMS = "gesture_postion_items";
	
	/**
	 * Axis of a pan gesture; -1 means no axis has been decided.
	 */
	public static final int kPanGestureKind_None = -1;
	public static final int kPanGestureKind_Horizontal = 0;
	public static final int kPanGestureKind_Vertical = 1;
	
	/**
	 * Values 1 to 9 form a 3x3 grid numbered row by row from the top-left cell;
	 * getGesturePositionInView returns these. -1 means no position.
	 */
	public static final int kGesturePosition_None = -1;
	public static final int kGesturePosition_TopLeft = 1;
	public static final int kGesturePosition_TopMid = 2;
	public static final int kGesturePosition_TopRight = 3;
	
	public static final int kGesturePosition_MidLeft = 4;
	public static final int kGesturePosition_Center = 5;
	public static final int kGesturePosition_MidRight = 6;
	
	public static final int kGesturePosition_BottomLeft = 7;
	public static final int kGesturePosition_BottomMid = 8;
	public static final int kGesturePosition_BottomRight = 9;
	
	/**
	 * Values 10 to 16 are bands, not grid cells. getHorizontalGesturePositionInView returns the
	 * rows 11 to 13, getVerticalGesturePositionInView returns the columns 14 to 16, and 10 is the
	 * whole view.
	 */
	public static final int kGesturePosition_Anywhere = 10;
	public static final int kGesturePosition_Top = 11;
	public static final int kGesturePosition_MidVertical = 12;
	public static final int kGesturePosition_Bottom = 13;
	public static final int kGesturePosition_Left = 14;
	public static final int kGesturePosition_MidHorizontal = 15;
	public static final int kGesturePosition_Right = 16;
	
	/**
	 * Gesture kinds start at 1, and 1 means none, unlike the position and action families, which
	 * use -1 for none.
	 */
	public static final int kGestureKind_None = 1;
	public static final int kGestureKind_PanSwipeHorizontal1Finger = 2;
	public static final int kGestureKind_PanSwipeVertical1Finger = 3;
	public static final int kGestureKind_PanSwipeHorizontal2Fingers = 4;
	public static final int kGestureKind_PanSwipeVertical2Fingers = 5;
	public static final int kGestureKind_Tap2Fingers = 6;
	public static final int kGestureKind_Tap3Fingers = 7;
	public static final int kGestureKind_Pinch2Fingers = 8;
	public static final int kGestureKind_DoubleTap = 9;
	public static final int kGestureKind_Tap1Finger = 10;

	/**
	 * Action ids returned by convertIndex, stored under STR_KEY_GESTURE_ACTION_TYPE, and labelled
	 * by getTitleOfGestureActionType.
	 */
	public static final int kGestureAction_None = -1;
	public static final int kGestureAction_ChangeVolume = 0;
	public static final int kGestureAction_ChangeBrightness = 1;
	public static final int kGestureAction_ChangeSpeed = 2;
	public static final int kGestureAction_PlayPause = 3;
	public static final int kGestureAction_NextPrevious = 4;
	public static final int kGestureAction_ForwardRewind = 5;
	public static final int kGestureAction_ChangeVideoSize = 6;
	public static final int kGestureAction_MinimizePlaybackScreen = 7;
	public static final int kGestureAction_Stop = 8;
	public static final int kGestureAction_ShowHideSubtitle = 9;
	public static final int kGestureAction_LockUnlockRotation = 10;
	public static final int kGestureAction_MaxMinVolume = 11;
	public static final int kGestureAction_MaxMinBrightness = 12;
	public static final int kGestureAction_MaxMinSpeed = 13;
	public static final int kGestureAction_EndBegin = 14;
	public static final int kGestureAction_AutoHideControls = 15;
	public static final int kGestureAction_EnableDisableGesture = 16;
	public static final int kGestureAction_ShowHideControls = 17;
	public static final int kGestureAction_LastFirst = 18;
	
	/**
	 * Defaults for the gesture option flags and step values when nothing is stored.
	 */
	public static final boolean kDefaultGestureASC = true;
	public static final boolean kDefaultGestureIsContinuous = true;
	public static final int kDefaultGestureStepValue = 10;
	public static final int kDefaultGestureSpeedValue = 100;
	public static final int kDefaultGestureContinuousStepValue = 1;
	/**
	 * Choices for the gesture speed option; kDefaultGestureSpeedValue (100) is one of them.
	 */
	public static final int[] kArrayGestureSpeedValues = {25, 50, 75, 100, 125, 150, 200, 500};
	
	public static final boolean kDefaultGestureIsAbsolutePosition = true;
	
	public static final boolean kDefaultAutoHidePlaybackControls = true;
	public static final int kDefaultForwardRewindTimeInterval = 15;
	public static final boolean kDefaultPlaybackScreenDisplaySplashView = true;
	
	/**
	 * Shows a short toast centred on screen, built on the application context rather than an
	 * activity. Toasts are shown from a thread with a Looper, normally the main thread.
	 */
	public static void ToastString(String strToast){
		Toast toast = Toast.makeText(AppImpl.getContext(), strToast, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Same as ToastString but with the long display duration.
	 */
	public static void ToastStringLongDuration(String strToast){
		Toast toast = Toast.makeText(AppImpl.getContext(),strToast, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Builds a spoken-style duration from localized unit words. Seconds are shown only under one
	 * hour. For example, 3725 s gives "01 <hours> 02 <minutes>" and 45 s gives " 45 <second>",
	 * with a leading space. 0 s gives an empty string.
	 */
	public static String stringTime(long timeSecond){
		String stringTime = "";
		
		// Splits the total into hours, the minutes left over and the seconds left over; minutes
		// and seconds both come from the remainder below one hour.
		int intHour = (int) (timeSecond / 3600);
		int intMin = (int) ((timeSecond % 3600)/60);
		int intSec = (int) ((timeSecond % 3600) % 60);
		
		if(intHour >= 1){
			stringTime += String.format("%02d ", intHour) + getLocalizedString(R.string.hours);
		}
		
		// Minutes are also written when they are zero, as long as hours are shown, so that 3605 s
		// gives "01 <hours> 00 <minutes>".
		if(intMin >= 1 || intHour >= 1){
			stringTime += String.format(" %02d ", intMin) + getLocalizedString(R.string.minutes);
		}
		if(intSec >= 1 && intHour < 1){
			stringTime += String.format(" %02d ", intSec) + getLocalizedString(R.string.second); 
		}
		return stringTime;
	}
	
	/**
	 * Clock-style duration. Hours appear only when non-zero and are not zero-padded, so 3725 s
	 * gives "1:02:05" and 125 s gives "02:05".
	 */
	public static String shortStringTime(long timeSecond){
		String stringTime = "";
		
		int intHour = (int) (timeSecond / 3600);
		int intMin = (int) ((timeSecond % 3600)/60);
		int intSec = (int) ((timeSecond % 3600) % 60);
		
		if(intHour >= 1){
			stringTime = String.format("%d:%02d:%02d", intHour, intMin, intSec);
		}
		else{
			stringTime = String.format("%02d:%02d", intMin, intSec);
		}
		
		return stringTime;
	}
	
	/**
	 * Human-readable size in binary units (1 KB = 1024 bytes), using the largest unit the size
	 * reaches. For example, 1536 gives "1.5 KB" and 1572864 gives "1.5 MB". 0 gives "0 KB", and a
	 * negative size falls through both branches and gives an empty string.
	 */
	public static String stringFromFileSize(long currentFileSize){
		String stringFileSize = "";
		
		long oneKB = 1024;
		long oneMB = oneKB * oneKB;
		long oneGB = oneMB * oneKB;
		long oneTB = oneGB * oneKB;
		
		long[] sizes = {oneTB, oneGB, oneMB, oneKB};
	    String[] names = {"TB", "GB", "MB", "KB"};
	    
	    if (currentFileSize == 0){
	    	stringFileSize = "0 KB";	
	    }
	    else if(currentFileSize >= 1){
	    	// Units are tried from TB down, so the first one that is not larger than the size
	    	// wins.
	    	for(int index = 0;index < sizes.length;index++){
				if (currentFileSize >= sizes[index]){
					stringFileSize =  format(currentFileSize, sizes[index], names[index]);
					break;
				}
			}
	    	// Sizes below 1024 bytes match no unit and are shown as a fraction of a KB; for
	    	// example, 500 gives "0.5 KB".
	    	if (stringFileSize.length() == 0){
	    		stringFileSize = format(currentFileSize, oneKB, "KB");
	    	}
	    }
	    
	    return stringFileSize;
	}
	
	/**
	 * Divides by the unit size in floating point. A divider of 1 or less leaves the value as it
	 * is.
	 */
	private static String format(long value, long divider, String unit) {
        double result =
            divider > 1 ? (double) value / (double) divider : (double) value;
        // The pattern keeps at most one decimal place and groups thousands, using the default
        // locale's separators; for example, 1536 bytes over 1024 gives "1.5".
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }
	
	/**
	 * Sets the leading margin. The view's layout params must be LinearLayout.LayoutParams, or the
	 * cast throws ClassCastException.
	 */
	@SuppressLint("NewApi") 
	public static void setMarginStartForView(View control, int iMarginStart) {
		LinearLayout.LayoutParams curParams= (LinearLayout.LayoutParams) control.getLayoutParams();
		// From API 17 the start margin follows layout direction. Older releases have no start
		// margin, so the left margin is set and the other three are kept.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			curParams.setMarginStart(iMarginStart);
		}
		else{
			curParams.setMargins(iMarginStart, curParams.topMargin, curParams.rightMargin, curParams.bottomMargin);
		}
		// Assigning the params back is what makes the view lay out again with the new margin.
		control.setLayoutParams(curParams);
	}
	
	/**
	 * Mirror of setMarginStartForView for the trailing margin; below API 17 it sets the right
	 * margin instead.
	 */
	@SuppressLint("NewApi") 
	public static void setMarginEndForView(View control, int iMarginEnd) {
		LinearLayout.LayoutParams curParams= (LinearLayout.LayoutParams) control.getLayoutParams();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			curParams.setMarginEnd(iMarginEnd);
		}
		else{
			curParams.setMargins(curParams.leftMargin, curParams.topMargin, iMarginEnd, curParams.bottomMargin);
		}
		control.setLayoutParams(curParams);
	}
	
	/**
	 * Reads the boolean resource is_large_device and returns false if the lookup throws.
	 */
	public static boolean isLargeDevice(Context context) {
		boolean bLargeDevice = false;
		try {
			bLargeDevice = context.getResources().getBoolean(R.dimen.is_large_device);
		} catch (Exception e) {
		}
		return bLargeDevice;
	}
	
	/**
	 * Converts the theme's actionBarSize attribute into pixels for the current display metrics. It
	 * stays 0 when the attribute cannot be resolved.
	 */
	public static int getActionBarHeight(Context context) {
		int actionBarHeight = 0;
		final TypedValue tv = new TypedValue();
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Calculate ActionBar height
			if (context.getTheme().resolveAttribute( android.R.attr.actionBarSize, tv, true ))
			{
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
			}
	    }
	    else{
	    	actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
	    }
	    
	    return actionBarHeight;
	}
	
	/**
	 * Uses the framework's status_bar_height dimension when that resource exists, otherwise 25 px.
	 * The result is raised to at least 20 px either way.
	 */
	public static int getStatusBarHeight(Context context) {
	    int result = 25;
	    // Looks up the resource by name in the "android" package; an id of 0 means the platform
	    // has no such resource.
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = context.getResources().getDimensionPixelSize(resourceId);
	    }
	    if(result < 20)
			result = 20;
	    return result;
	}
	
	/**
	 * Sets the toolbar's height to the action bar height. The toolbar's parent must give it
	 * RelativeLayout params, or the cast throws. A null toolbar is ignored.
	 */
	public static void updateActionToolbarLayout(Toolbar toolbar){
		if (toolbar != null){
			RelativeLayout.LayoutParams  appBarLayoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
			appBarLayoutParams.height = getActionBarHeight(AppImpl.getContext());
			toolbar.setLayoutParams(appBarLayoutParams);
		}
	}
	
	/**
	 * Same as updateActionToolbarLayout but works with any parent layout, since it changes only
	 * the generic height field.
	 */
	public static void updateToolbarLayout(Toolbar toolbar){
		if (toolbar != null){
			ViewGroup.LayoutParams appBarLayoutParams = toolbar.getLayoutParams();
			appBarLayoutParams.height = getActionBarHeight(AppImpl.getContext());
			toolbar.setLayoutParams(appBarLayoutParams);
		}
	}
	
	/**
	 * True for the large and xlarge screen-size buckets, compared on the masked size bits of
	 * screenLayout.
	 */
	public static boolean isTablet(Context context){
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
          >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * True when the longer side of the default display is over 1500 px; 1920x1080 qualifies and
	 * 1280x800 does not. Returns false if a lookup throws.
	 */
	public static boolean isHighDefinitionScreen(Context context) {
		boolean bHighDef = false;
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// The longer side is used so the answer does not depend on the current orientation.
			float fMax = Math.max(size.x, size.y);
			if(fMax > 1500)
				bHighDef = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bHighDef;
	}
	
	/**
	 * True on API 21 and later.
	 */
	public static boolean isAtLeastLollipop() {
		boolean bLollipop = false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			bLollipop = true;
		return bLollipop;
	}
	
	/**
	 * Returns the first non-loopback IPv4 address found while walking every network interface and
	 * every address on each.
	 */
	public static String getLocalIpAddress() {
	    String ipv4 = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
					en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
		        		enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            // A non-loopback address that is not IPv4 is kept in ipv4 but not returned, so
		            // the loop goes on to look for a real IPv4 address.
		            if (!inetAddress.isLoopbackAddress()) {
		            	ipv4 = inetAddress.getHostAddress();
		            	boolean isIPv4 = InetAddressUtils.isIPv4Address(ipv4);
		            	if(isIPv4){
		            		Log.i("address", "address: " + ipv4);
		            		return ipv4;
		            	}
		            }
		        }
		    }
		} catch (SocketException ex) {
		    ex.printStackTrace();
		}
	    // Reached only when no IPv4 address turned up. It returns the text of the last
	    // non-loopback address examined, or null if there was none or the interface list could not
	    // be read.
	    return ipv4;
	}
	
	/**
	 * Returns the localThumbnails folder inside the app cache directory. It creates the folder
	 * only when asked and it is missing, and returns null if the cache directory is unavailable or
	 * anything throws.
	 */
	public static File localThumbnailCacheDir(Boolean ArgCreateDir) {
        File theLocalThumbnailCacheDir = null;
        try {
	        File aCacheDir = AppImpl.getContext().getCacheDir();
	        if (aCacheDir != null) {
	            String aDirName = aCacheDir.getAbsolutePath() + "/" + "localThumbnails";
	            theLocalThumbnailCacheDir = new File(aDirName);
	            if (ArgCreateDir) {
	            	// mkdir creates just this one level, which works because the cache directory
	            	// already exists. Its result is not checked, so the returned File may point at
	            	// a folder that is not there.
	            	if(!theLocalThumbnailCacheDir.exists())
	            		theLocalThumbnailCacheDir.mkdir();
	            }
	        }
        }
        catch(Exception e){
        	
        }
        return theLocalThumbnailCacheDir;
    }
	
	/**
	 * Same pattern as localThumbnailCacheDir, using the networkThumbnails folder.
	 */
	public static File networkThumbnailCacheDir(Boolean ArgCreateDir) {
        File theLocalThumbnailCacheDir = null;
        
        try{
	        File aCacheDir = AppImpl.getContext().getCacheDir();
	        if (aCacheDir != null) {
	            String aDirName = aCacheDir.getAbsolutePath() + "/" + "networkThumbnails";
	            theLocalThumbnailCacheDir = new File(aDirName);
	            if (ArgCreateDir) {
	            	if(!theLocalThumbnailCacheDir.exists())
	            		theLocalThumbnailCacheDir.mkdir();
	            }
	        }
        }
        catch(Exception e){
        	
        }
        return theLocalThumbnailCacheDir;
    }
	
	/**
	 * Same pattern as localThumbnailCacheDir, using the onlineChannels folder.
	 */
	public static File onlineChannelsCacheDir(Boolean ArgCreateDir) {
        File theLocalThumbnailCacheDir = null;
        
        try{
	        File aCacheDir = AppImpl.getContext().getCacheDir();
	        if (aCacheDir != null) {
	            String aDirName = aCacheDir.getAbsolutePath() + "/" + "onlineChannels";
	            theLocalThumbnailCacheDir = new File(aDirName);
	            if (ArgCreateDir) {
	            	if(!theLocalThumbnailCacheDir.exists())
	            		theLocalThumbnailCacheDir.mkdir();
	            }
	        }
        }
        catch(Exception e){
        	
        }
        return theLocalThumbnailCacheDir;
    }
	
	/**
	 * Deletes a file, or a folder depth-first with its contents. It stops at the first failed
	 * delete and returns false, which can leave part of the tree deleted. Returns true only when
	 * the item itself was removed.
	 */
	public static Boolean deleteItem(File item){
		
		Boolean bSuccess = true;
		if(item.isDirectory()){
			File [] childItems = item.listFiles();
			// listFiles returns null when the folder cannot be read. The children are then
			// skipped, and the final delete fails if the folder still has entries.
			if (childItems != null) {
				for(int iIndexFile = 0; iIndexFile < childItems.length; iIndexFile++){
					
					if(childItems[iIndexFile].isDirectory()){
						bSuccess = deleteItem(childItems[iIndexFile]);
						if(!bSuccess)
							break;
					}
					else{
						bSuccess = childItems[iIndexFile].delete();
						if(!bSuccess)
							break;
					}
				}
			}
		}
		
		// A folder can be removed only once it is empty, so the item is deleted only after every
		// child was deleted.
		if(bSuccess){
        	bSuccess = item.delete();
        }
		
		return bSuccess;
	}
	
	/**
	 * Resolves a string resource through the application context, so it follows the app's current
	 * locale.
	 */
	public static String getLocalizedString(int ArgResourceString) {
		String localizedString = AppImpl.getContext().getResources().getString(ArgResourceString);
		return localizedString;
	}
	
	/**
	 * Plural-aware lookup, where ArgQuantity picks the plural form and ArgFormatArgs fills the
	 * placeholders.
	 */
	public static String getLocalizedQuantityString(int ArgResourceString, int ArgQuantity, Object ArgFormatArgs) {
		String localizedString = AppImpl.getContext().getResources().getQuantityString(ArgResourceString, ArgQuantity, ArgFormatArgs);
		return localizedString;
	}

	public static String[] getLocalizedStringArray(int ArgResourceStringArray) {
		String[] localizedStringArray = AppImpl.getContext().getResources().getStringArray(ArgResourceStringArray);
		return localizedStringArray;
	}
	
	/**
	 * Formats the resource with String.format in the default locale. A call with just a resource
	 * id resolves to the single-argument overload above, not to this one.
	 */
	public static String getLocalizedString(int ArgResourceString, Object... ArgFormatArgs) {
		String localizedString = AppImpl.getContext().getResources().getString(ArgResourceString);
		if (localizedString != null)
			localizedString = String.format(localizedString, ArgFormatArgs);
		return localizedString;
	}
	
	/**
	 * Reads a path stored under argKey in the default preferences. Returns null for a null key, a
	 * missing value or an exception.
	 */
	public static String getPathFromPrefs(String argKey) {
		
		String aPath = null;
		
		try {
			if (argKey != null) {
				
				SharedPreferences aSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
		       
				aPath = aSharedPrefs.getString(argKey, null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return aPath;
	}
	
	/**
	 * Stores the path under argKey. Nothing is written when either argument is null.
	 */
	public static void addCurrentPathToPrefs(String argCurPath, String argKey) {
		
		try {
			if (argCurPath != null && argKey != null) {
				
				SharedPreferences aSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
		       
				SharedPreferences.Editor aSharedPrefEditor = aSharedPrefs.edit();

				aSharedPrefEditor.putString(argKey, argCurPath);
				// commit writes to disk synchronously before returning, so a read made right after
				// this call sees the new value.
				aSharedPrefEditor.commit();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the key from the default preferences; removing a key that is absent changes nothing.
	 */
	public static void removeCurrentPathFromPrefs(String argKey) {
		
		try {
			SharedPreferences aSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
	       
			SharedPreferences.Editor aSharedPrefEditor = aSharedPrefs.edit();

			aSharedPrefEditor.remove(argKey);
			aSharedPrefEditor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the soft keyboard attached to argControl's window. Null arguments are ignored.
	 */
	public static void hideSoftKeyboardForControl(Context argContext, View argControl) {
		try {
			if (argContext != null && argControl != null) {
				InputMethodManager imm = (InputMethodManager) argContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(argControl.getWindowToken(), 0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the keyboard using the window token of the custom_tabs_fragment view. If that view is
	 * missing, the resulting NullPointerException is caught and printed.
	 */
	public static void hideSoftKeyboardForControl(BUZZPlayer activity) {
		
		try {
			InputMethodManager imm =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View fragment = activity.findViewById(R.id.custom_tabs_fragment);
			// HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it explicitly.
			imm.hideSoftInputFromWindow(fragment.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the placeholder drawable for a path by checking file types in a fixed order: video,
	 * audio, subtitle, image, compressed. The first match wins, and thumbnail_unknown is the
	 * fallback.
	 */
	public static int iconOfFile(String argFilePath) {
		
		int icon = R.drawable.thumbnail_unknown;
		
		if (BUZZPlayer.isVideoFileType(argFilePath))
			icon = R.drawable.thumbnail_video;
		else if (BUZZPlayer.isAudioFileType(argFilePath))
			icon = R.drawable.thumbnail_audio;
		else if (BUZZPlayer.isSubtitleFileType(argFilePath))
			icon = R.drawable.thumbnail_subtitle;
		else if (BUZZPlayer.isImageFileType(argFilePath))
			icon = R.drawable.thumbnail_image;
		else if (BUZZPlayer.isCompressedFileType(argFilePath))
			icon = R.drawable.thumbnail_compressed;
		
		return icon;
	}
	
	/**
	 * Numeric type code with the same check order as iconOfFile: 1 video, 2 audio, 3 subtitle, 4
	 * image, 5 compressed, -1 none of these.
	 */
	public static int typeOfFile(String argFilePath){
		
		int type = -1;
		
		if (BUZZPlayer.isVideoFileType(argFilePath))
			type = 1;
		else if (BUZZPlayer.isAudioFileType(argFilePath))
			type = 2;
		else if (BUZZPlayer.isSubtitleFileType(argFilePath))
			type = 3;
		else if (BUZZPlayer.isImageFileType(argFilePath))
			type = 4;
		else if (BUZZPlayer.isCompressedFileType(argFilePath))
			type = 5;
		
		return type;
	}
	
	/**
	 * Builds a display name from the manufacturer and model, then replaces names containing
	 * certain series substrings with fixed names.
	 */
	public static String getDeviceName() {
		
		String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    String deviceName;
	    // Avoids repeating the maker when the model string already starts with it; for example,
	    // maker "M" and model "M X1" give "M X1", not "M M X1".
	    if (model.startsWith(manufacturer)) {
	    	deviceName = model;
	    } else {
	    	deviceName =  manufacturer + " " + model;
	    }
	    // These substring checks run in order and the first match wins, so a name containing more
	    // than one substring takes the earliest mapping.
	    if(deviceName.contains("Nexus"))
	    	deviceName =  "Nexus 7";
	    else if(deviceName.contains("Galaxy Note"))
	    	deviceName =  "Galaxy Note 3";
	    else if(deviceName.contains("Galaxy S"))
	    	deviceName =  "Galaxy S 5";
	    else if(deviceName.contains("Galaxy Nexus"))
	    	deviceName =  "Galaxy Nexus";
	    
	    return deviceName;
	}
	
	/**
	 * Reads the net.hostname system property by reflection through Build's private static
	 * getString method, and appends ".local." to it. Returns defValue on any failure, including a
	 * missing method or a null property.
	 */
	public static String getHostName(String defValue) {
		
	    try {
	        Method getString = Build.class.getDeclaredMethod("getString", String.class);
	        // The method is not public, so access must be enabled before invoke; invoke gets null
	        // as the receiver because the method is static.
	        getString.setAccessible(true);
	        return getString.invoke(null, "net.hostname").toString() + ".local.";
	    } catch (Exception ex) {
	    } 
	    return defValue;
	}
	
	/**
	 * Stores a boolean in the default preferences with a synchronous commit.
	 */
	public static void setBoolValueForPreference(String key, boolean bValue){
		try {
			SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putBoolean(key, bValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a boolean, using bDefaultValue when the key is absent. If getting the preferences
	 * throws, it returns true whatever the default is.
	 */
	public static boolean getBoolValueFromPreference(String key, boolean bDefaultValue){
		boolean value = true;
		try {
			SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			value = mSharedPrefs.getBoolean(key, bDefaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Stores an int in the default preferences with a synchronous commit.
	 */
	public static void setIntValueForPreference(String key, int iValue){
		try {
			SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putInt(key, iValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads an int, returning iDefaultValue both when the key is absent and when anything throws.
	 */
	public static int getIntValueFromPreference(String key, int iDefaultValue){
		int iValue = iDefaultValue;
		try {
			SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			iValue = mSharedPrefs.getInt(key, iDefaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iValue;
	}
	
	/**
	 * Reads a string, returning defaultValue when the key is absent and null when anything throws.
	 */
	public static String getStringValueFromPreference(String key, String defaultValue){
		String value = null;
		try {
			SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			value = mSharedPrefs.getString(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Stores a string in the default preferences with a synchronous commit.
	 */
	public static void setStringValueForPreference(String key, String sValue){
		try {
			SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putString(key, sValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Localized label for a gesture kind. kGestureKind_None, kGestureKind_Tap1Finger and unknown
	 * values give an empty string.
	 */
	public static String getTitleOfGestureKind(int iGestureKind){
		String strTitle = "";
		
		switch (iGestureKind) {
			case kGestureKind_None:
					break;
			case kGestureKind_PanSwipeHorizontal1Finger:
					strTitle = getLocalizedString(R.string.SwipeHoriontalWithOneFinger);
					break;
			case kGestureKind_PanSwipeVertical1Finger:
					strTitle = getLocalizedString(R.string.SwipeVerticalWithOneFinger);
					break;
			case kGestureKind_PanSwipeHorizontal2Fingers:
					strTitle = getLocalizedString(R.string.SwipeHoriontalWithTwoFinger);
					break;
			case kGestureKind_PanSwipeVertical2Fingers:
					strTitle = getLocalizedString(R.string.SwipeVerticalWithTwoFinger);
					break;
			case kGestureKind_Tap2Fingers:
					strTitle = getLocalizedString(R.string.TapWithTwoFingers);
					break;
			case kGestureKind_Tap3Fingers:
					strTitle = getLocalizedString(R.string.TapWithThreeFingers);
					break;
			case kGestureKind_Pinch2Fingers:
					strTitle = getLocalizedString(R.string.PinchWithTwoFingers);
					break;
			case kGestureKind_DoubleTap:
					strTitle = getLocalizedString(R.string.DoubleTap);
					break;
			default:
					break;
		}
		
		return strTitle;
	}
	
	/**
	 * Label for the band positions. Grid cells 1 to 9 and unknown values fall through to the
	 * literal "None", which is not localized.
	 */
	public static String getTitleOfGesturePosition(int iGesturePosition){
		String strTitle = "None";
		
		switch (iGesturePosition) {
			case kGesturePosition_Anywhere:
					strTitle = getLocalizedString(R.string.OnTheScreen);
					break;
			case kGesturePosition_Top:
				strTitle = getLocalizedString(R.string.OnTheTop);
				break;
			case kGesturePosition_MidVertical:
			// The middle row and the middle column share one "centre" label.
			case kGesturePosition_MidHorizontal:
				strTitle = getLocalizedString(R.string.OnTheCenter);
				break;
			case kGesturePosition_Bottom:
				strTitle = getLocalizedString(R.string.OnTheBottom);
				break;
			case kGesturePosition_Left:
				strTitle = getLocalizedString(R.string.OnTheLeft);
				break;
			case kGesturePosition_Right:
				strTitle = getLocalizedString(R.string.OnTheRight);
				break;
			default:
					break;
		}
		
		return strTitle;
	}
	
	/**
	 * Localized label for an action id, defaulting to the localized "None". Actions with no case,
	 * such as kGestureAction_EnableDisableGesture and kGestureAction_ShowHideControls, also give
	 * "None".
	 */
	public static String getTitleOfGestureActionType(int iActionType){
		String strTitle = getLocalizedString(R.string.None);
		
		switch (iActionType) {
			case kGestureAction_None:
					strTitle = getLocalizedString(R.string.None);
					break;
			case kGestureAction_ChangeVolume:
					strTitle = getLocalizedString(R.string.ChangeVolume);
					break;
			case kGestureAction_ChangeBrightness:
					strTitle = getLocalizedString(R.string.ChangeBrightness);
					break;
			case kGestureAction_ChangeSpeed:
					strTitle = getLocalizedString(R.string.ChangeSpeed);
					break;
			case kGestureAction_PlayPause:
					strTitle = getLocalizedString(R.string.PlayPause);
					break;
			case kGestureAction_NextPrevious:
					strTitle = getLocalizedString(R.string.NextPrevious);
					break;
			case kGestureAction_ForwardRewind:
					strTitle = getLocalizedString(R.string.FastForwadRewind);
					break;
			case kGestureAction_ChangeVideoSize:
					strTitle = getLocalizedString(R.string.ChangeVideSize);
					break;
			case kGestureAction_MinimizePlaybackScreen:
					strTitle = getLocalizedString(R.string.MinimizePlaybackScreen);
					break;
			case kGestureAction_Stop:
					strTitle = getLocalizedString(R.string.Stop);
					break;
			case kGestureAction_ShowHideSubtitle:
					strTitle = getLocalizedString(R.string.ShowHideSubtitle);
					break;
			case kGestureAction_LockUnlockRotation:
					strTitle = getLocalizedString(R.string.LockUnlockRotation);
					break;
			case kGestureAction_MaxMinVolume:
					strTitle = getLocalizedString(R.string.MaximizeMinimizeVolume);
					break;
			case kGestureAction_MaxMinBrightness:
					strTitle = getLocalizedString(R.string.MaximizeMinimizeBrightness);
					break;
			case kGestureAction_MaxMinSpeed:
					strTitle = getLocalizedString(R.string.MaximizeMinimizeSpeed);
					break;
			case kGestureAction_EndBegin:
					strTitle = getLocalizedString(R.string.GoTOTheEnd);
					break;
			case kGestureAction_AutoHideControls:
					strTitle = getLocalizedString(R.string.AutoHidePlaybackControls);
					break;
			case kGestureAction_LastFirst:
					strTitle = getLocalizedString(R.string.LastFirst);
					break;
			default:
					break;
		}
		
		return strTitle;
	}
	
	/**
	 * Puts a point into one of nine cells by splitting the view's width and height into thirds.
	 * For example, in a 900x600 view, the point (100, 500) has x < 300 and y > 400, so it is
	 * kGesturePosition_BottomLeft (7).
	 */
	public static int getGesturePositionInView(Point location, View view){
		// The comparisons are strict, so a point exactly on a third line (x = 300 in a 900-wide
		// view) counts as the middle column. The same holds for rows.
		boolean bLeftScreen = location.x < view.getWidth()/3.0;
		boolean bRightScreen = location.x > view.getWidth() * 2/3.0;
		boolean bTopScreen = location.y < view.getHeight()/3.0;
		boolean bBottomScreen = location.y > view.getHeight() * 2/3.0;
		int iPosition = -1;
		if (bLeftScreen) {
			if (bTopScreen) {
				iPosition = CommonUtility.kGesturePosition_TopLeft;
			} else if (bBottomScreen) {
				iPosition = CommonUtility.kGesturePosition_BottomLeft;
			} else {
				iPosition = CommonUtility.kGesturePosition_MidLeft;
			}
		} else if (bRightScreen) {
			if (bTopScreen) {
				iPosition = CommonUtility.kGesturePosition_TopRight;
			} else if (bBottomScreen) {
				iPosition = CommonUtility.kGesturePosition_BottomRight;
			} else {
				iPosition = CommonUtility.kGesturePosition_MidRight;
			}
		} else {
			if (bTopScreen) {
				iPosition = CommonUtility.kGesturePosition_TopMid;
			} else if (bBottomScreen) {
				iPosition = CommonUtility.kGesturePosition_BottomMid;
			} else {
				iPosition = CommonUtility.kGesturePosition_Center;
			}
		}
		
		return iPosition;
	}
	
	/**
	 * Used for vertical swipes, where only the column matters: left third gives
	 * kGesturePosition_Left, right third gives kGesturePosition_Right, anything else gives
	 * kGesturePosition_MidHorizontal.
	 */
	public static int getVerticalGesturePositionInView(PointF location, View view){
		boolean bLeftScreen = location.x < view.getWidth()/3.0;
		boolean bRightScreen = location.x > view.getWidth() * 2/3.0;
		int iPosition = -1;
		if (bLeftScreen) {
			iPosition = CommonUtility.kGesturePosition_Left;
		} else if (bRightScreen) {
			iPosition = CommonUtility.kGesturePosition_Right;
		} else {
			iPosition = CommonUtility.kGesturePosition_MidHorizontal;
		}		
		return iPosition;
	}

	/**
	 * Used for horizontal swipes, where only the row matters: top third gives
	 * kGesturePosition_Top, bottom third gives kGesturePosition_Bottom, anything else gives
	 * kGesturePosition_MidVertical.
	 */
	public static int getHorizontalGesturePositionInView(PointF location, View view){
		boolean bTopScreen = location.y < view.getHeight()/3.0;
		boolean bBottomScreen = location.y > view.getHeight() * 2/3.0;
		int iPosition = -1;
		if (bTopScreen) {
			iPosition = CommonUtility.kGesturePosition_Top;
		} else if (bBottomScreen) {
			iPosition = CommonUtility.kGesturePosition_Bottom;
		} else {
			iPosition = CommonUtility.kGesturePosition_MidVertical;
		}		
		return iPosition;
	}
	
	/**
	 * Resolves what a gesture kind at a band position should do, as a Bundle holding the action id
	 * and its option flags. A three-finger tap and a one-finger tap return fixed actions without
	 * reading preferences. Every other kind picks a preference base key, a default option index
	 * and a menu type. The saved option index is then read and passed through getNumberBooleanItem
	 * and convertIndex. A kind or position with no case leaves the base key empty and the default
	 * index 0.
	 */
	public static Bundle getActionInfoOfGestureKindAtPosition(int iGestureKind, int iGesturePosition){
		
		Bundle actionInfo = new Bundle();
		
		String m_StrPreference = "";
		// Menu type, which selects the option list used by convertIndex and getNumberBooleanItem:
		// 0 two-finger tap, 1 double tap, 2 pinch, 3 any swipe.
		int type = 0;

		// iDefault is the default index in the preference's option list
		int iDefault = 0;
		// The swipe positions accepted here match the position helpers. Horizontal swipes expect a
		// row (Top, MidVertical, Bottom); vertical swipes expect a column and also accept
		// MidVertical for the centre.
		switch (iGestureKind) {
			case CommonUtility.kGestureKind_Tap2Fingers:
					iDefault = 1;
					type = 0;
					m_StrPreference = "Tab with two control by gesture";
					break;
			case CommonUtility.kGestureKind_PanSwipeHorizontal1Finger:
				type = 3;
				switch (iGesturePosition) {
					case CommonUtility.kGesturePosition_Top:
						iDefault = 7;
						m_StrPreference = "Swipe horion with one top";
						break;
					case CommonUtility.kGesturePosition_MidVertical:
						iDefault = 0;
						m_StrPreference = "Swipe horion with one center";
						break;
					case CommonUtility.kGesturePosition_Bottom:
						iDefault = 3;
						m_StrPreference = "Swipe horion with one bottom";
						break;
					default:
						break;
				}
					
					break;
			case CommonUtility.kGestureKind_PanSwipeVertical1Finger:
				type = 3;
				switch (iGesturePosition) {
					case CommonUtility.kGesturePosition_Left:
						iDefault = 1;
						m_StrPreference = "Swipe vectical with one left";
						break;
					case CommonUtility.kGesturePosition_MidVertical:
					case CommonUtility.kGesturePosition_MidHorizontal:
						iDefault = 0;
						m_StrPreference = "Swipe vectical with one center";
						break;
					case CommonUtility.kGesturePosition_Right:
						iDefault = 5;
						m_StrPreference = "Swipe vectical with one right";
						break;
					default:
						break;
				}
					break;
			case CommonUtility.kGestureKind_PanSwipeHorizontal2Fingers:
				type = 3;
				switch (iGesturePosition) {
					case CommonUtility.kGesturePosition_Top:
						iDefault = 8;
						m_StrPreference = "Swipe horion with two top";
						break;
					case CommonUtility.kGesturePosition_MidVertical:
						iDefault = 0;
						m_StrPreference = "Swipe horion with two center";
						break;
					case CommonUtility.kGesturePosition_Bottom:
						iDefault = 4;
						m_StrPreference = "Swipe horion with two bottom";
						break;
					default:
						break;
				}
				
					break;
			case CommonUtility.kGestureKind_PanSwipeVertical2Fingers:
				type = 3;
				switch (iGesturePosition) {
					case CommonUtility.kGesturePosition_Left:
						iDefault = 2;
						m_StrPreference = "Swipe vectical with two left";
						break;
					case CommonUtility.kGesturePosition_MidVertical:
					case CommonUtility.kGesturePosition_MidHorizontal:
						iDefault = 0;
						m_StrPreference = "Swipe vectical with two center";
						break;
					case CommonUtility.kGesturePosition_Right:
						iDefault = 6;
						m_StrPreference = "Swipe vectical with two right";
						break;
					default:
						break;
				}
					
					break;
			case CommonUtility.kGestureKind_Pinch2Fingers:
				iDefault = 2;
				type = 2;
				m_StrPreference = "Pinch with two control by gesture";
					break;
			case CommonUtility.kGestureKind_DoubleTap:
				iDefault = 4;
				type = 1;
				m_StrPreference = "Double tab control by gesture";
					break;
			case CommonUtility.kGestureKind_Tap3Fingers:
		        // These two kinds return straight away, so their Bundle holds only the action type
		        // and none of the option flags.
		        actionInfo.putInt(CommonUtility.STR_KEY_GESTURE_ACTION_TYPE, CommonUtility.kGestureAction_EnableDisableGesture);
		        return actionInfo;
			case CommonUtility.kGestureKind_Tap1Finger:
				actionInfo.putInt(CommonUtility.STR_KEY_GESTURE_ACTION_TYPE, CommonUtility.kGestureAction_ShowHideControls);
				return actionInfo;
			default:
					break;
		}
							
		// Reads the saved option index under the base key plus "1", passing iDefault as the
		// fallback. If it returns the default, a one-finger vertical swipe on the left gives index
		// 1, which convertIndex turns into kGestureAction_ChangeBrightness under type 3.
		int index = SubtitleSettingControlByGesture.getChangeValueSpeedPreference(AppImpl.getContext(), m_StrPreference + "1", iDefault);
		
		// The count of extra flags is worked out from the raw option index, before conversion. The
		// flags are added in a fixed order, so a count of 2 means ascending and continuous are
		// both present. For example, a top one-finger horizontal swipe defaults to index 7, which
		// gets all three flags and becomes kGestureAction_ForwardRewind.
		int numberOptions = getNumberBooleanItem(index, type, m_StrPreference);
		if(numberOptions > 0){
			boolean bASC = SubtitleSettingControlByGesture.getBooleanPreference(AppImpl.getContext(), m_StrPreference + "3", false);
			// The stored flag under suffix "3" is read with a default of false and then negated,
			// so an unset preference gives ascending true, which matches kDefaultGestureASC.
			bASC = !bASC;
	        actionInfo.putBoolean(CommonUtility.STR_KEY_GESTURE_ASCENDING, bASC);
		}
		if(numberOptions > 1){
			boolean bContinuous = SubtitleSettingControlByGesture.getBooleanPreference(AppImpl.getContext(), m_StrPreference + "4", true);
	        actionInfo.putBoolean(CommonUtility.STR_KEY_GESTURE_IS_CONTINUOUS, bContinuous);
		}
		if(numberOptions > 2){
		        	boolean bDisplayAbsoluteTime = SubtitleSettingControlByGesture.getBooleanPreference(AppImpl.getContext(), m_StrPreference + "5", true);
		        	actionInfo.putBoolean(CommonUtility.STR_KEY_GESTURE_IS_ABSOLUTE_POSITION, bDisplayAbsoluteTime);
		}
		// The option index is replaced by the action id only after the flag count has used it.
		// Doing this earlier would feed action ids into getNumberBooleanItem.
		index = convertIndex(index, type);
		actionInfo.putInt(CommonUtility.STR_KEY_GESTURE_ACTION_TYPE, index);
		return actionInfo;
	}
	
	/**
	 * Maps a menu option index to a kGestureAction id. Type 3 (swipes) has its own list of 16
	 * options. Every other type shares a shorter list in which options 1 to 7 are play/pause,
	 * video size, stop, minimise, subtitle, rotation lock and auto-hide. Index 0 is none for every
	 * type. Indices with no mapping for the type are returned as they are.
	 */
	public static int convertIndex(int index, int type){
		switch (index) {
		case 0:
			index = CommonUtility.kGestureAction_None;
			break;
		case 1:
			// The same index means different actions in the two lists; for example, option 1 is
			// brightness for a swipe but play/pause for a tap, double tap or pinch.
			if(type == 3){
				index = CommonUtility.kGestureAction_ChangeBrightness;
				break;
			}

			index = CommonUtility.kGestureAction_PlayPause;
			break;
		case 2:
			if(type == 3){
				index = CommonUtility.kGestureAction_MaxMinBrightness;
				break;
			}

			index = CommonUtility.kGestureAction_ChangeVideoSize;
			break;
		case 3:
			if(type == 3){
				index = CommonUtility.kGestureAction_ChangeVolume;
				break;
			}

			index = CommonUtility.kGestureAction_Stop;
			break;
		case 4:
			if(type == 3){
				index = CommonUtility.kGestureAction_MaxMinVolume;
				break;
			}

			index = CommonUtility.kGestureAction_MinimizePlaybackScreen;
			break;
		case 5:
			if(type == 3){
				index = CommonUtility.kGestureAction_ChangeSpeed;
				break;
			}

			index = CommonUtility.kGestureAction_ShowHideSubtitle;
			break;
		case 6:
			if(type == 3){
				index = CommonUtility.kGestureAction_MaxMinSpeed;
				break;
			}

			index = CommonUtility.kGestureAction_LockUnlockRotation;
			break;
		case 7:
			if(type == 3){
				index = CommonUtility.kGestureAction_ForwardRewind;
				break;
			}

			index = CommonUtility.kGestureAction_AutoHideControls;
			break;
		// From option 8 on, only swipes have entries, so other types fall through with the index
		// unchanged.
		case 8:
			if(type == 3){
				index = CommonUtility.kGestureAction_EndBegin;
				break;
			}
			break;
		case 9:
			if(type == 3){
				index = CommonUtility.kGestureAction_NextPrevious;
				break;
			}
			break;
		case 10:
			if(type == 3){
				index = CommonUtility.kGestureAction_PlayPause;
				break;
			}
			break;
		case 11:
			if(type == 3){
				index = CommonUtility.kGestureAction_ChangeVideoSize;
				break;
			}
			break;
		case 12:
			if(type == 3){
				index = CommonUtility.kGestureAction_Stop;
				break;
			}
			break;
		case 13:
			if(type == 3){
				index = CommonUtility.kGestureAction_MinimizePlaybackScreen;
				break;
			}
			break;
		case 14:
			if(type == 3){
				index = CommonUtility.kGestureAction_ShowHideSubtitle;
				break;
			}
			break;
		case 15:
			if(type == 3){
				index = CommonUtility.kGestureAction_LockUnlockRotation;
				break;
			}
			break;
		case 16:
			if(type == 3){
				index = CommonUtility.kGestureAction_AutoHideControls;
				break;
			}
			break;
		default:
			break;
		}
		
		return index;
	}
	
	/**
	 * Counts how many boolean options apply to an option. actionType is the raw option index
	 * before convertIndex, and menuTitle is the menu type. Pinch option 2 (video size) gets 1.
	 * Swipe options 1, 3 and 5 (brightness, volume, speed) get 2, swipe option 7 (forward/rewind)
	 * gets 3, options 2, 4, 6, 8, 9 and 11 get 1, and all others get 0.
	 */
	public static int getNumberBooleanItem(int actionType, int menuTitle, String m_StrPreference){
		int index = 0;
		if(menuTitle == 2){
			if (actionType == 2){
				index = 1;
			}
		}
		else if(menuTitle == 3){
			// actionType is the option index before convertIndex
			switch (actionType) {
			case 1:
			case 3:
			case 5:
				index = 2;
				break;
			case 2:
			case 4:
			case 6:
			case 8:
			case 9:
			case 11:
				index = 1;
				break;
			case 7:
				index = 3;
				break;
			default:
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Locks or unlocks rotation in two steps. It first writes the system auto-rotate setting (0 to
	 * lock, 1 to unlock), then pins the activity to its current orientation or releases it.
	 * Writing system settings needs the app to hold permission to change them. A failure at either
	 * step is caught and printed, which can leave the first step applied without the second.
	 */
	@SuppressLint("NewApi")
	public static void lockScreenRotation(Activity context, boolean lock){
		try {
		    Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, lock? 0:1);
		    // The current orientation is read from the live display, so locking keeps the screen
		    // exactly as it is now, reverse orientations included.
		    if (lock) {
		        int curOrientation = CommonUtility.getCurrentScreenOrientation(context);
		        context.setRequestedOrientation(curOrientation);
		    } else {
		        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports rotation as locked when the system auto-rotate setting is 0 or missing, since 0 is
	 * the fallback. It also returns false if reading the setting throws.
	 */
	public static Boolean isLockedScreenRotation(Activity context){
		Boolean isLockedScreenOrientation = false;
		try {
			isLockedScreenOrientation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLockedScreenOrientation;
	}
	
	/**
	 * Turns the display rotation into a requested orientation. It also compares width with height,
	 * so devices whose natural orientation is landscape map correctly.
	 */
	@SuppressLint("NewApi") 
	public static int getCurrentScreenOrientation(Activity context){
		Display d = context.getWindowManager().getDefaultDisplay();
		int orientation;
		int rotation = d.getRotation();

		Point size = new Point();
		d.getSize(size);

		// Pick the requested orientation matching the current rotation and screen shape
		if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
			// Rotated by a quarter turn with a wide screen, as on a portrait-first phone: 90° is
			// landscape and 270° is reverse landscape. A tall screen here belongs to a
			// landscape-first device, where 90° is reverse portrait.
			if (size.x > size.y) {
				if (rotation == Surface.ROTATION_90)
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				if (rotation == Surface.ROTATION_90)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			// Not rotated, or upside down: on a wide screen (landscape-first device) 0° is
			// landscape and 180° its reverse, and on a tall screen 0° is portrait and 180° its
			// reverse.
			if (size.x > size.y) {
				if (rotation == Surface.ROTATION_0)
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else {
				if (rotation == Surface.ROTATION_0)
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
		}
		
		return orientation;
	}
	
	/**
	 * True when File.canWrite reports the path as writable by this process; a path that does not
	 * exist gives false.
	 */
	public static boolean checkWritePermissionAtPath(String destPath){
		boolean writePermision = false;
		File descFolder = new File(destPath);
		
		if (descFolder.canWrite()) {
			writePermision = true;
		}
		
		return writePermision;
	}
	
	/**
	 * True only when the free space at the path is strictly larger than sourceSize. getFreeSpace
	 * returns 0 for a path that does not exist, so such a path always gives false.
	 */
	public static boolean checkSpaceAtPath(String destPath, long sourceSize){
		boolean checkSpace = false;
		File descFolder = new File(destPath);
		long freeSpace = descFolder.getFreeSpace();
		if (sourceSize < freeSpace) {
			checkSpace = true;
		}
		return checkSpace;
	}
	
	/**
	 * Shows a simple informational dialog with one OK button. The context must be an activity that
	 * can show windows, and the call must be made on the main thread.
	 */
	public static void showAlertWithTitleMessage(Context context, String title, String message)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		alt_bld.setIcon(R.drawable.ic_menu_about);
		alt_bld.setTitle(title);
		alt_bld.setMessage(message);
		// The listener does nothing; pressing the positive button still dismisses the dialog by
		// default.
		alt_bld.setPositiveButton(getLocalizedString(R.string.Ok),new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			

			}
		});
	
		AlertDialog alert = alt_bld.create();
		// Show alert
		alert.show();
	}
	
	public static boolean isNetworkPath(String strPath){
		boolean isNetwork = false;
		if (strPath != null && strPath.length() > 0){
			if (strPath.indexOf("://") != -1){
				isNetwork = true;
			}
			else{
				isNetwork = false;
			}
		}
		return isNetwork;
	}
	
	/**
	 * Characters rejected in file names entered by the user.
	 */
	private static final String[] ReservedChars = { "|", "\\", "?", "*", "<", "\"", ":", ">" };
	
	/**
	 * Returns the shared static array itself, so callers must not change its contents.
	 */
	public static String[] getInvalidFileNameChars() {
		return ReservedChars;
	}
	
	/**
	 * Builds, without starting it, an ACTION_SEND intent with the recipient, subject and body. A
	 * CC entry is added only for a non-empty cc.
	 */
	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (cc != null && cc.length() > 0) {
			intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
		}
		// The message/rfc822 MIME type makes the system offer mail apps as handlers.
		intent.setType("message/rfc822");
		
		return intent;
	}
	
	/**
	 * Builds the feedback mail body from device, build, version and decoder details, followed by a
	 * prompt for the user's text. If something throws partway, the text gathered so far is
	 * returned.
	 */
	public static String getFeedbackMailMessage(Context context){
		String strMessage = "";
		try {
			String strNewLine = "\n\n";
			String strField = "";
			
			strMessage += "======================" + strNewLine;
			strField = "Device: ";
			String strValue = Build.DEVICE;
			strMessage += strField + strValue + strNewLine;
			strField = "Product: ";
			strValue = Build.PRODUCT;
			strMessage += strField + strValue + strNewLine;
			strField = "OS architecture: ";
			strValue = System.getProperty("os.arch");
			strMessage += strField + strValue + strNewLine;
			strField = "OS API Level: ";
			strValue = android.os.Build.VERSION.SDK;
			strMessage += strField + strValue + strNewLine;
			strField = "BUZZ Player version: ";
			strValue = CommonUtility.getBUZZPlayerVersionString();
			strMessage += strField + strValue + strNewLine;
			
			strField = "Playback Settings: ";
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			// Decoder preference value 0 is reported as hardware decoding; any other value is
			// reported as software decoding.
			int iVideoDecoderType = sharedPref.getInt("PreferredVideoDecoderPlayback", 0);
			if(iVideoDecoderType == 0)
				strValue = "Hardware Decode";
			else
				strValue = "Software Decode";
			strMessage += strField + strValue + strNewLine;
			
			strMessage += "======================" + strNewLine;
			strMessage += "Please describe your ideas, suggestions or bug report to us:" + strNewLine;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strMessage;
	}
	
	/**
	 * The app's versionName read from its own package info, or an empty string if the lookup
	 * fails.
	 */
	public static String getBUZZPlayerVersionString(){
		
		String verString = "";
		
		try {
			Context aCUrrentApp = AppImpl.getContext();
			
			PackageManager aPackMngr = aCUrrentApp.getPackageManager();
			
			PackageInfo aPackInfo = aPackMngr.getPackageInfo(aCUrrentApp.getPackageName(), 0);
			
			verString = aPackInfo.versionName;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return verString;
	}
	
	public static String getCopyrightString(){
		String strCopyright = "";
		try {
			strCopyright = getLocalizedString(R.string.Copyright, getBUZZPlayerVersionString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strCopyright;
	}
	
	/**
	 * Downloads and decodes an image over blocking network I/O, so callers must run it off the
	 * main thread. Returns null on an I/O error or when the data cannot be decoded as a bitmap.
	 */
	public static Bitmap getRemoteImage(String url){
		Bitmap bm = null;
		BufferedInputStream bis = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			bis = new BufferedInputStream(conn.getInputStream());
			bm = BitmapFactory.decodeStream(bis);
		} catch (IOException e) {
			Log.d("DEBUGTAG", "Oh noooz an error..." + url);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		
		return bm;
	} 
}
