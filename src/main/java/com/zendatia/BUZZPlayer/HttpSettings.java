/*
 * Keeps one flag, whether a service has been started, as the boolean "isServiceStarted" in the
 * default shared preferences.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class HttpSettings {
    public static Context      context;

    private static final String IS_SERVICE_STARTED = "isServiceStarted";

    public HttpSettings(Context c){
    }

    public static boolean isServiceStarted(Context context){
        boolean isTrue = false;        
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns false when the flag was never written or when reading fails.
            isTrue = pref.getBoolean(IS_SERVICE_STARTED, false);
        } catch (Exception e) {}
        return isTrue;
    }

    public static void setServiceStarted(Context context, boolean isServiceStarted){
        try {
	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putBoolean(IS_SERVICE_STARTED,isServiceStarted);
	        // commit writes synchronously, so a read made right after sees the new value; write
	        // failures are swallowed.
	        editor.commit();
        } catch (Exception e) {}
    }
 }
