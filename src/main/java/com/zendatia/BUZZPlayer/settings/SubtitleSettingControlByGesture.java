/*
 * Static helpers read and write int and boolean values in the default SharedPreferences of
 * whatever context the caller passes, and each helper swallows any exception.
 */
package com.zendatia.BUZZPlayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SubtitleSettingControlByGesture {
	static public SubtitleSettingControlByGesture m_SharedInstance = null;

	/**
	 * The context is not used. The constructor only publishes this instance through
	 * m_SharedInstance, and each later construction replaces it.
	 */
	public SubtitleSettingControlByGesture(Context context) {
		m_SharedInstance = this;
	}

	static void setChangeValueSpeedPreference(Context context ,int value, String preference) {
		try {
			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putInt(preference, value);
			editor.commit();
		} catch (Exception e) {
		}
	}

	static public int getChangeValueSpeedPreference(Context context , String preference, int def) {
		// The result is 1 only if fetching the preferences throws. Otherwise it is the stored int
		// or def; for example, def 3 with no stored entry returns 3.
		int value = 1;
		try {
			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			value = app_preferences.getInt(preference, def);
		} catch (Exception e) {
		}
		return value;
	}
	
	static void setBooleanPreference(Context context , boolean value, String preference) {
		try {
			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean(preference, value);
			editor.commit();
		} catch (Exception e) {
		}
	}

	static public boolean getBooleanPreference(Context context , String preference, boolean def) {
		try {
			SharedPreferences app_preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			// def is overwritten only when the read succeeds, so any failure returns the caller's
			// default.
			def = app_preferences.getBoolean(preference, def);
		} catch (Exception e) {
		}
		return def;
	}

}
