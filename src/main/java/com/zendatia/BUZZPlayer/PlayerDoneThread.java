/*
 * Receives a completion code from native code and tells the shared media player it finished, with
 * an error report for any nonzero code.
 */
package com.zendatia.BUZZPlayer;

public class PlayerDoneThread {
	
	public PlayerDoneThread() {
		nativeInitJavaCallbacks();
	}
	
	public void playerDone(int code) {
		try {
			if (code != 0) {
				BUZZMediaPlayer.mSingleton.mediaplayerDidFinishWithErrorCode(code);
			} else {
				BUZZMediaPlayer.mSingleton.mediaplayerDidFinish();
			}
		} catch (Exception pt) {}
	}
	
	private native int nativeInitJavaCallbacks();
}
