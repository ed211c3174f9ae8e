/*
 * Java side of a JNI bridge to the native library buzzplayercore. Constructing an instance loads
 * the library, after which its native methods list servers and share contents for SMB, FTP and AFP
 * and create, delete and rename remote items. Listing calls return strings and file operations
 * return ints, with both formats set by the native code.
 */
package com.zendatia.BUZZPlayer;

public class BUZZNetworkItemsHelper { 
		 
	    public BUZZNetworkItemsHelper() {
	    	// Runs on every construction; repeat loads of the same library name are ignored, so
	    	// only the first instance actually loads it.
	    	System.loadLibrary("buzzplayercore");
	    }
	    
	    public native String getSMBServers();
	    
	    public native String getSMBItemsFromShares(String path,String userName, String passWord);
	    
	    public native String getFTPServers();
	    
	    public native String getFTPItemsFromShares(String path,String userName, String passWord);
	    
	    public native String getAFPServers();
	    
	    public native String getAFPItemsFromShares(String path,String userName, String passWord);
	    
	    public native int nativeCreateSambaFolder(String path, String folderPath, String userNamePass);
	    
	    public native int nativeDeleteSambaItem(String path, String filePath, String userNamePass, int attrib);
	    
	    public native int nativeRenameSambaItem(String path, String oldPath, String newPath, String userNamePass, int attrib);
	    
	    public native int nativeCreateFtpFolder(String path, String folderPath, String userNamePass);
	    
	    public native int nativeDeleteFtpItem(String path, String filePath, String userNamePass, int attrib);
	    
	    public native int nativeRenameFtpItem(String path, String oldPath, String newPath, String userNamePass, int attrib);
	    
	    public native int nativeCreateAfpFolder(String path, String folderPath, String userNamePass);
	    
	    public native int nativeDeleteAfpItem(String path, String filePath, String userNamePass, int attrib);
	    
	    public native int nativeRenameAfpItem(String path, String oldPath, String newPath, String userNamePass, int attrib);

}
