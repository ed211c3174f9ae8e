/*
 * Loads the corenetwork native library, runs its native init, and forwards native copy-progress
 * reports to the BUZZPlayer shared instance, always returning 1.
 */
package com.zendatia.BUZZPlayer;

public class ProgressThread {	
	public ProgressThread() {
		System.loadLibrary("corenetwork");
		nativeRenderInitJavaCallbacks();
	}
	
	public int updateCopyProgress(long processed, long total) {
		try {
			if (BUZZPlayer.sharedInstance != null) {				
				BUZZPlayer.sharedInstance.updateCopyProgress (processed, total);
			}
		} catch (Exception pt) {}
		return 1;
	}
	
	private native int nativeRenderInitJavaCallbacks();
}
