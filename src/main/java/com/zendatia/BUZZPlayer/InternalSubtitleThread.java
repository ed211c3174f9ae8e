/*
 * Registers native callbacks on construction. The native side then passes embedded subtitle text
 * to displaySubtitle, which adds it to the player's SubtitleManager unless an external subtitle is
 * active, turning \N into newlines and milliseconds into seconds.
 */
package com.zendatia.BUZZPlayer;

public class InternalSubtitleThread {
	public InternalSubtitleThread() {
		nativeInitJavaCallbacks();
	}

	public int displaySubtitle(String subtitle, int time){
		if(BUZZMediaPlayer.mSingleton.mSubtitleManager == null)
			BUZZMediaPlayer.mSingleton.mSubtitleManager = new SubtitleManager();
		if(!BUZZMediaPlayer.mSingleton.mSubtitleManager.m_IsExternalSubtitle)
			BUZZMediaPlayer.mSingleton.mSubtitleManager.addElement(subtitle.replace("\\N", "\n"), time / 1000.0f);
        return 1;
    }

	private native int nativeInitJavaCallbacks();
}
