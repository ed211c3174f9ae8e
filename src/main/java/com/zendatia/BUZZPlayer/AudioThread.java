package com.zendatia.BUZZPlayer;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The player's sound output: PCM from the engine (16-bit stereo at 44.1 kHz) is queued in
 * 4096-byte chunks and written to an AudioTrack on this thread. The volume keys of the activity
 * control the music stream it plays on. It runs until its player is destroyed or the next player
 * makes a new one.
 */
public class AudioThread extends Thread {
	private static volatile AudioThread sCurrent = null;

	private final ByteCircularFifoBuffer mBuffer = new ByteCircularFifoBuffer(ByteCircularFifoBuffer.PCM_SAMPLE_LENGTH);
	private final AudioTrack mAudioTrack;

	public AudioThread(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		int minSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4 * ByteCircularFifoBuffer.PCM_SAMPLE_LENGTH), AudioTrack.MODE_STREAM);
		sCurrent = this;
		setDaemon(true);
		start();
	}

	/**
	 * Called by the engine with decoded PCM of any length.
	 */
	public void writeData(byte[] pcm) {
		mBuffer.writeData(pcm);
	}

	@Override
	public void run() {
		mAudioTrack.play();
		while (sCurrent == this && BUZZMediaPlayer.mSingleton != null) {
			byte[] chunk = mBuffer.readData();
			if (chunk != null) {
				mAudioTrack.write(chunk, 0, chunk.length);
			}
		}
		mAudioTrack.release();
	}
}
