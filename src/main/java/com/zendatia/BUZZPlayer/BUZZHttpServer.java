/*
 * Runs the file-sharing screen, which starts and stops HTTPService and shows the address a browser
 * can use. clickShare toggles the service from the title button and keeps BUZZPlayer.isRunning,
 * the stored started setting and the visible views in step. setInfoText finds the device's IPv4
 * address and stores the URL in the "URL" preference. A Timer started by updateTimer reads that
 * preference every 500 ms to type the URL out in txtLog one character at a time. The timer has to
 * be cancelled on stop and in onDestroy.
 */
package com.zendatia.BUZZPlayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

public class BUZZHttpServer extends CustomWindowForActivity {
	
	/**
	 * Last known sharing URL: it is seeded from preferences and only overwritten when an IPv4
	 * address is found.
	 */
	String text = "";
	ImageView imgBrowser1, imgBrowser2, imgBrowser3, imgBrowser4;
	TextView txtLog, txtAlert, txtURL, txtAlertButtom;
	
	/**
	 * How many URL characters the next tick shows; set to -1 so that the following tick shows an
	 * empty label.
	 */
	int count = 0;
	/**
	 * Null whenever no animation runs; both cancel sites reset it so that a restart creates a
	 * fresh Timer.
	 */
	Timer mTimerUpdate = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
        	// The base class rethrows setup failures as RuntimeException, and this method's empty
        	// catch catches those too.
        	super.onCreate(savedInstanceState);

        	// Replaces the local layout that the base class set; the title bar fields it looked up
        	// stay usable.
        	setContentView(R.layout.share);

        	imgBrowser1 = (ImageView)findViewById(R.id.imgBrowser1);
        	imgBrowser2 = (ImageView)findViewById(R.id.imgBrowser2);
        	imgBrowser3 = (ImageView)findViewById(R.id.imgBrowser3);
        	imgBrowser4 = (ImageView)findViewById(R.id.imgBrowser4);

        	txtLog = (TextView) findViewById(R.id.txtLog);
        	txtAlert = (TextView) findViewById(R.id.txtAlert);
        	txtURL = (TextView) findViewById(R.id.txtURL);
        	txtAlertButtom = (TextView) findViewById(R.id.txtAlertBottom);

        	title.setText("File Sharing");

        	bttHome.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			finish();
        		}
        	});

        	bttTitle1.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			clickShare(v);
        		}
        	});

        	bttTitle2.setVisibility(View.INVISIBLE);

        	// get URL from preferences
        	text = getURLTextPreference();
        	// Parsed as (a || b) ? stored : false, so sharing counts as running only when an
        	// in-memory flag is set and HttpSettings also records the service as started.
        	BUZZPlayer.isRunning = BUZZPlayer.isRunning || HTTPService.isRunning ? HttpSettings.isServiceStarted(this) : false;
        	if (!BUZZPlayer.isRunning) {
        		imgBrowser1.setVisibility(View.INVISIBLE);
        		imgBrowser2.setVisibility(View.INVISIBLE);
        		imgBrowser3.setVisibility(View.INVISIBLE);
        		imgBrowser4.setVisibility(View.INVISIBLE);
        		txtLog.setVisibility(View.INVISIBLE);
        		txtURL.setVisibility(View.INVISIBLE);
        		txtAlertButtom.setVisibility(View.INVISIBLE);
        		txtAlert.setText("Please touch on \"Start Sharing\" button to start sharing your files");
        		// With false this only writes the current text back; the address scan below then
        		// runs on every create.
        		setInfoText(false);
        	} 
        	else {
        		imgBrowser1.setVisibility(View.VISIBLE);
        		imgBrowser2.setVisibility(View.VISIBLE);
        		imgBrowser3.setVisibility(View.VISIBLE);
        		imgBrowser4.setVisibility(View.VISIBLE);
        		txtLog.setVisibility(View.VISIBLE);
        		txtAlertButtom.setVisibility(View.VISIBLE);
        		txtAlert.setText("File sharing service has been started. You can access your files by entering following address in any web browser.");

        		txtURL.setText(text);
        		updateTimer();

        	}
        	// viewNameBtt ignores its argument, so null is enough.
        	viewNameBtt(null);
        	setInfoText(true);
        } catch (Exception e) { }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) { }
    }

    @Override
    protected void onDestroy() {
        if (mTimerUpdate != null) {
            // Stops the timer thread so that it no longer posts to the views of a destroyed
            // activity.
            mTimerUpdate.cancel();
            mTimerUpdate = null;
        }
        super.onDestroy();
    }
    
    private void updateTimer() {
    	mTimerUpdate = new Timer();
    	mTimerUpdate.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			// The Timer runs off the UI thread, so touching txtLog has to be posted to the UI
    			// thread.
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					try {
        		            count ++;
        		            // The URL is read again on each tick, so a value stored later by
        		            // setInfoText is picked up. For a 20-character URL, ticks show 1 to 20
        		            // characters. count then becomes -1, the next tick shows "" and the
        		            // cycle starts again.
        		            int max = getURLTextPreference().length();
        		            String strView = getURLTextPreference().substring(0, count);
        		            txtLog.setText(strView);
        		            if (count == max)
        		            	count = -1;
    					} catch (Exception ex) { } 		            
    				}// end of runOnUiThread run
    			});// end of runOnUiThread new Runnable()
    		}// end of timer run
    	}, 500, 500);
    }
    
    private void setInfoText(boolean isServiceRunning) {
    	if (isServiceRunning) {
    		try
    	    {
    			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	    	
    	    	// getting current IP address
    	        try {
    	        	boolean found = false;
    				// The loops keep going after a match, but found keeps the first non-loopback
    				// IPv4 address in enumeration order; IPv6 addresses are skipped.
    				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
    					NetworkInterface intf = en.nextElement();
        				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
        					InetAddress inetAddress = enumIpAddr.nextElement();
        					if (!found && !inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
        						found = true;
        						text =
        							"http://" +
        							inetAddress.getHostAddress().toString() +
        							":" +
        							pref.getString("prefServerPort", "8080");
        						Log.i("HttpServer", text);
        					}
        				}
    				}
    			} catch (SocketException ex) {
    				// A failed interface scan leaves text at its previous value.
    				ex.printStackTrace();
    			}
    	    } catch (Exception e) { }
    	}
    	// Runs for both arguments, so false just stores text unchanged.
    	setURLTextPreference(text);
    }
    
    public void clickShare(View view) {
    	Intent i = new Intent(this, HTTPService.class);
    	// Starting first shows the URL stored before this call; setInfoText below refreshes the
    	// preference, and the timer then types out the new value.
    	text = getURLTextPreference();
    	if(!BUZZPlayer.isRunning) {
    		imgBrowser1.setVisibility(View.VISIBLE);
    		imgBrowser2.setVisibility(View.VISIBLE);
    		imgBrowser3.setVisibility(View.VISIBLE);
    		imgBrowser4.setVisibility(View.VISIBLE);
    		txtLog.setVisibility(View.VISIBLE);
    		txtAlertButtom.setVisibility(View.VISIBLE);
    		txtURL.setVisibility(View.VISIBLE);
    		txtAlert.setText("File sharing service has been started. You can access your files by entering following address in any web browser.");

    		txtURL.setText(text);
    		updateTimer();
    		
    		// Order: views and timer first, then the service start, the stored flag, the address
    		// refresh and finally the in-memory flag.
    		startService(i);
			HttpSettings.setServiceStarted(this, true);
    		setInfoText(true);
    		BUZZPlayer.isRunning = true;
    	} 
    	else {
    		// The timer is cancelled before the views are hidden, so no later tick writes to
    		// txtLog.
    		if (mTimerUpdate != null) {
    			mTimerUpdate.cancel();
    			mTimerUpdate = null;
    		}
    		imgBrowser1.setVisibility(View.INVISIBLE);
    		imgBrowser2.setVisibility(View.INVISIBLE);
    		imgBrowser3.setVisibility(View.INVISIBLE);
    		imgBrowser4.setVisibility(View.INVISIBLE);
    		txtLog.setVisibility(View.INVISIBLE);
    		txtURL.setVisibility(View.INVISIBLE);
    		txtAlertButtom.setVisibility(View.INVISIBLE);
    		txtAlert.setText("Please touch on \"Start Sharing\" button to start sharing your files");

    		stopService(i);
			HttpSettings.setServiceStarted(this, false);
    		setInfoText(false);
    		// The flag is set last so that viewNameBtt below picks the matching icon.
    		BUZZPlayer.isRunning = false;
    	}
    	viewNameBtt(null);
    }
    
    public void viewNameBtt(View v){		
    	// The icon shows what the next press will do: stop while running, start otherwise.
    	bttTitle1.setImageResource(BUZZPlayer.isRunning ? R.drawable.toolbar_stopsharing_button : R.drawable.toolbar_startsharing_button);
    }
    
    void setURLTextPreference(String URL) {
    	try {
    		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        	SharedPreferences.Editor editor = app_preferences.edit();
        	editor.putString("URL", URL);
    		editor.commit();
    	} catch (Exception e) { }
    }
    
    String getURLTextPreference() {
    	// Returned only if reading preferences throws; a missing key gives "".
    	String check = "dummy";
    	try {
    		SharedPreferences app_pref = PreferenceManager.getDefaultSharedPreferences(this);
    		check = app_pref.getString("URL", "");
    		return check;
    	} catch (Exception e) { }
    	return check;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu1_playlists, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i = null;
    	
        switch (item.getItemId()) {
        case R.id.settings:
          
          i = new Intent(this, BUZZSettingsActivity.class);
          startActivity(i);
        
          break;
        case R.id.help:
          i = new Intent(this, BUZZHelpActivity.class);
          startActivity(i);
          break;
        }        
        // Returns true for every item, including ids that match no case.
        return true;
    }

}
