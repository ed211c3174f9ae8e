/*
 * Runs native init on construction; flipBuffers forwards to the shared media player.
 */
package com.zendatia.BUZZPlayer;

public class RenderThread {	
	public RenderThread() {
        nativeRenderInitJavaCallbacks();
	}
	
	public void flipBuffers() {
		BUZZMediaPlayer.mSingleton.flipBuffers();
		
	}
	
	private native int nativeRenderInitJavaCallbacks();
}
