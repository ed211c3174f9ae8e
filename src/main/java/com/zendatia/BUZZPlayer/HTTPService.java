/*
 * A background Android service that hosts an HTTP (WebDAV) server through BUZZWebServer and a
 * native UPnP media server. Clients drive it through the static sharedInstance. mRunningStatus
 * holds one bit per server, and each start or stop method flips its bit and then stores whether
 * anything is still sharing in a preference. While the HTTP server runs, it is advertised over
 * Bonjour (JmDNS) under both the HTTP and WebDAV service types. onStartCommand starts the server
 * chosen by the "ishttp" extra and posts an ongoing notification, and onDestroy stops whatever is
 * still running.
 */
package com.zendatia.BUZZPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.settings.SettingsFileSharingFragment;

import java.io.File;
import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class HTTPService extends Service {
	 public static String PREF_SHARE_SERVER_STATUS = "ShareServerStatus";
	 /**
	  * Set in onCreate and cleared in onDestroy; callers treat null as "no server running".
	  */
	 static public HTTPService sharedInstance = null;
	 static public boolean isRunning = false;
	 private final static int NOTIFICATION_STARTED_ID = 1;
	 private NotificationManager notifyManager = null;
	 private BUZZWebServer server = null;
	 private String mMediaServerName = "";
	 
	 /**
	  * Bit flags that are combined with OR, so 3 means both servers are running.
	  */
	 public final static int STATUS_NONE = 0;
	 public final static int STATUS_HTTP_RUNNING = 1;
	 public final static int STATUS_UPNP_RUNNING = 2;
	 public int mRunningStatus = STATUS_NONE;
	 
	 private JmDNS jmdns = null;
	 private final String WEBDAV_SERVICE_TYPE = "_webdav._tcp.local.";
	 private final String HTTP_SERVICE_TYPE   = "_http._tcp.local.";
	 
	@Override
	public void onCreate() {
		super.onCreate();
		// The native library has to be loaded before nativeStartMediaServer or
		// nativeStopMediaServer can be called.
		System.loadLibrary("buzzplayercore");
		sharedInstance = this;
		isRunning = true;
		
		notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		server = new BUZZWebServer((BUZZPlayer)AppImpl.getCurrentActivity(), notifyManager);
	}
	@Override
	public void onDestroy() {
		if ((mRunningStatus & STATUS_HTTP_RUNNING) > 0) {
			stopHTTPServer();
		}
		if ((mRunningStatus & STATUS_UPNP_RUNNING) > 0) {
			stopMediaServer();
		}
		notifyManager.cancel(NOTIFICATION_STARTED_ID);
		notifyManager = null;
		sharedInstance = null;
		isRunning = false;
		super.onDestroy();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A missing extra defaults to the HTTP server.
			Boolean isHttp = intent.getBooleanExtra("ishttp", true);
			if (isHttp) {
				startHTTPServer();
			} else {
				startMediaServer();
			}
			showNotification();
	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	public native void nativeStartMediaServer(final String filePath,final String serverName,final int serverPort);
	public native void nativeStopMediaServer();
	
	public void startHTTPServer() {
		try {
			// The bit is set before the Bonjour thread starts, so that thread's check sees the
			// server as running.
			mRunningStatus = mRunningStatus | STATUS_HTTP_RUNNING;
			shareServerStatusDidChange();
			// Advertise the server over Bonjour in the background
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Registration and stopHTTPServer's unregistration both lock the service, so
					// they never run at the same time. The bit check skips registration when a
					// stop came first.
					synchronized (HTTPService.this) {
					try {
						if ((mRunningStatus & STATUS_HTTP_RUNNING) == 0) {
							return;
						}
						if (jmdns == null) {
							try {
								jmdns = JmDNS.create();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (jmdns != null) {
							// Both records use the device name and the web server's own port.
							ServiceInfo infoDav = ServiceInfo.create(HTTP_SERVICE_TYPE, CommonUtility.getDeviceName(), server.getPort(), "");
							ServiceInfo infoHTTP = ServiceInfo.create(WEBDAV_SERVICE_TYPE, CommonUtility.getDeviceName(), server.getPort(), "");
							try {
								jmdns.registerService(infoDav);
								jmdns.registerService(infoHTTP);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					}
				}
			});
			thread.start();
						
			server.startThread();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void stopHTTPServer() {
		// Clearing the bit first makes a pending registration thread return without advertising.
		mRunningStatus = mRunningStatus & ~STATUS_HTTP_RUNNING;
		shareServerStatusDidChange();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (HTTPService.this) {
				try {
					if (jmdns != null) {
						try {
							jmdns.unregisterAllServices();						
							try {
								jmdns.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							jmdns = null;					
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				}
			}
		});
		thread.start();
		server.stopThread();
	}
	public void startMediaServer() {
		mRunningStatus = mRunningStatus | STATUS_UPNP_RUNNING;
		shareServerStatusDidChange();
	    // The media server shares the whole external storage root on the port taken from the UPnP
	    // preference.
	    File rootFile = Environment.getExternalStorageDirectory();
	    int serverPort = SettingsFileSharingFragment.getCheckUPnPSharingPortPreference();
	    mMediaServerName = CommonUtility.getDeviceName() + "( BUZZ Player )";
		nativeStartMediaServer(rootFile.getAbsolutePath(), mMediaServerName, serverPort);
	}
	public void stopMediaServer() {
		mRunningStatus = mRunningStatus & ~STATUS_UPNP_RUNNING;
		shareServerStatusDidChange();
		nativeStopMediaServer();
	}
	public int getHttpServerPort() {
		return SettingsFileSharingFragment.getCheckWebDAVPSharingPortPreference();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    private void showNotification() {
    	String text = CommonUtility.getLocalizedString(R.string.SharingServiceStarted);
    	
    	Intent startIntent = new Intent(this, BUZZPlayer.class);
    	startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);	
    	   	
    	// FLAG_CANCEL_CURRENT replaces any earlier pending intent, and tapping the notification
    	// brings BUZZPlayer to the front without stacking a second copy.
    	PendingIntent intent = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	// Since API 26 a notification is shown only on a channel.
    	notifyManager.createNotificationChannel(new NotificationChannel("sharing", CommonUtility.getLocalizedString(R.string.SharingService), NotificationManager.IMPORTANCE_LOW));
    	Notification notification = new Notification.Builder(this, "sharing").setSmallIcon(R.drawable.icon_service).setTicker(text).setWhen(System.currentTimeMillis())
    			.setContentTitle(CommonUtility.getLocalizedString(R.string.SharingService)).setContentText(CommonUtility.getLocalizedString(R.string.AccessYourdevice)).setContentIntent(intent).build();
    	// The notification cannot be swiped away while the service runs; onDestroy cancels it by
    	// the same ID.
    	notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
    	
    	notifyManager.notify(NOTIFICATION_STARTED_ID, notification);
	}
	public String getMediaServerName() {
		return mMediaServerName;
	}
	public String getHTTPServerBonjourName() {
		String name = CommonUtility.getLocalIpAddress();
		return CommonUtility.getHostName(name);
	}
	/**
	 * Stores true while at least one of the two servers is running.
	 */
	private void shareServerStatusDidChange() {
		CommonUtility.setBoolValueForPreference(PREF_SHARE_SERVER_STATUS, HTTPService.isSharingServer());
	}
	static public boolean isSharingServer() {
		boolean isSharingServer = false;
		if(sharedInstance!=null) {
			isSharingServer = (sharedInstance.mRunningStatus&HTTPService.STATUS_HTTP_RUNNING)>0;
			isSharingServer = isSharingServer|((sharedInstance.mRunningStatus&HTTPService.STATUS_UPNP_RUNNING)>0);
		}		
		return isSharingServer;
	}
}
