/*
 * Keeps a static reference to the running Application, set in onCreate, so static calls anywhere
 * can reach its context and a stored current activity.
 */
package com.zendatia.BUZZPlayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class AppImpl extends Application{
	private static AppImpl mSharedInstance = null;
	private Activity mCurrentActivity = null;
	@Override
	public void onCreate()
	{
		super.onCreate();
		mSharedInstance = this;
	}
	
	/**
	 * Before onCreate has run, getContext and getCurrentActivity return null and
	 * setCurrentActivity does nothing.
	 */
	public static Context getContext()
	{
		return mSharedInstance != null? mSharedInstance.getApplicationContext() : null;
	}
	
	public static void setCurrentActivity(Activity act)
	{
		if (mSharedInstance != null)
			mSharedInstance.mCurrentActivity = act;
	}
	
	public static Activity getCurrentActivity()
	{
		return mSharedInstance != null? mSharedInstance.mCurrentActivity : null;
	}
}
