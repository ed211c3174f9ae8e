package com.zendatia.BUZZPlayer;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UPNPDiscoverThread extends Thread
{
	/**
	 * Entries are not deduplicated, so adding the same address twice leaves two items.
	 */
	public ArrayList<ServerItemInfo> m_Servers = new ArrayList<ServerItemInfo>();

	public UPNPDiscoverThread(BUZZPlayer delegate)
	{
		System.loadLibrary("buzzplayercore");
		nativeInitJavaCallbacks();
		// Held weakly so this thread does not keep the activity alive; each callback re-reads it
		// and skips the notification once it is cleared.
		mDelegate = new WeakReference<>(delegate);
	}
	
	public void run() 
	{
		try
		{	
			nativeBrowse("upnp://");
		} 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	}
	
	public void stopDiscovering()
	{
		m_Servers.clear();
		nativeStop();
	}
	
	private WeakReference<BUZZPlayer> mDelegate;

	public static native String nativeBrowse(String url);
	public static native void nativeStop();
	
    private native int nativeInitJavaCallbacks();
    
    public int updateServer(String name, String iaddress, int add)
	{
		if(add <= 0)
		{
			Log.i("BonjourDiscoverThread", "=========================== server removed: " + name + " with address: " + iaddress);

			String sharefullpath = "msv://" + iaddress; 
			for(int loop = 0; loop < m_Servers.size(); loop++)
			{
				ServerItemInfo server = m_Servers.get(loop);

				if(server.getShareFullPath().equals(sharefullpath))
				{
	  				m_Servers.remove(loop);
					break;
				}
			}
			BUZZPlayer buzzPlayer = mDelegate.get();
	    	if(null != buzzPlayer)
	    		buzzPlayer.removeUPNPServer(name, iaddress);
			return 0;
		}
		
		Log.i("BonjourDiscoverThread", "=========================== server added: " + name + " with address: " + iaddress);
		
		String sharefullpath = "msv://" + iaddress; 
		ServerItemInfo newServer = new ServerItemInfo();
		newServer.setShareName(name);
		newServer.setShareLink(sharefullpath);
		newServer.setShareTypeServer(3);			
		newServer.setManualAdded(false);
		m_Servers.add(newServer);

    	BUZZPlayer buzzPlayer = mDelegate.get();
    	if(null != buzzPlayer)
    		buzzPlayer.addUPNPServer(name, iaddress);

		return 0; 	
	}
    
    public int allowClientToConnect(int addr)    
    {
		int b1,b2,b3,b4;
		b1 = (addr & 0xff000000) >> 24;    
		// arithmetic shift leaves the top byte sign-extended
		if(b1 < 0)
			b1 = 256 + b1;
		b2 = (addr & 0x00ff0000) >> 16;    
		b3 = (addr & 0x0000ff00) >> 8;    
		b4 = (addr & 0x000000ff);    

		boolean isNeedPassword = false;
		String ip = b1 + "." + b2 + "." + b3 + "." + b4;
		BUZZPlayer buzzPlayer = mDelegate.get();

		// refused by default when no delegate is available to decide
		int iret = 0;
		if(null != buzzPlayer)
		{
			iret = (buzzPlayer.allowClientToConnect(ip, isNeedPassword) ? 1 : 0);
		}
		return iret;
    }    
}
