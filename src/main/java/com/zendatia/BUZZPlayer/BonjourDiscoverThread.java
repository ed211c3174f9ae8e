/*
 * Connects a native discovery library to the network file browser. The constructor loads the
 * library and registers callbacks, run asks the browser to look for FTP servers, and foundServer
 * passes each FTP or AirVideo service it is given to BUZZNetworkFileBrowser.sharedInstance.
 */
package com.zendatia.BUZZPlayer;

public class BonjourDiscoverThread implements Runnable {
	public BonjourDiscoverThread() {
		System.loadLibrary("corenetwork");
		nativeInitJavaCallbacks();
	}
	
	public void run() {
		try {
			if(BUZZNetworkFileBrowser._smbBrowser != null)
				BUZZNetworkFileBrowser._smbBrowser.getFTPServers();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopDiscovering() {
		BUZZNetworkFileBrowser._smbBrowser.stopDiscoveringFTPServers();
	}
	
	public int foundServer(String server_name, String service_type, String server_address) {
		if(service_type.equals("_ftp._tcp.")) {
			if (BUZZNetworkFileBrowser.sharedInstance != null) {
				BUZZNetworkFileBrowser.sharedInstance.addFTPServer(server_name, server_address);
			}
		} 
		else if(service_type.equals("_airvideoserver._tcp.")) {
			if (BUZZNetworkFileBrowser.sharedInstance != null) {
				BUZZNetworkFileBrowser.sharedInstance.addAIRServer(server_name, server_address);
			}
		}
		
		// Other service types are dropped, and the result is 0 in every case.
		return 0;
	}
	

	private native int nativeInitJavaCallbacks();
}
