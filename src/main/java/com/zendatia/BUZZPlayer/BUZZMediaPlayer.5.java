package com.zendatia.BUZZPlayer;

import android.app.Fragment;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BUZZMediaPlayer extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		SurfaceHolder.Callback {
	public static String TAG = "BUZZ Player";
	private SurfaceHolder mSurfaceHolder = null;
	private MediaCodec mH264Decoder = null;
	private MediaFormat mVideoFormat = null;
	private long mFramecount = 0;
	private byte[] mOutputBuffer = null;
	/**
	 * Holds one timestamp per entry in mPackets, in the same order. Index 0 of each belongs to the
	 * same packet.
	 */
	private ArrayList<Double> mPtsInput = null;
	private Thread decodeThread = null;
	private ArrayList<byte[]> mPackets = new ArrayList<byte[]>();
	private double finalduration = 0;
	private int finalserial = 0;;
	private Boolean mDecoderReady = false;
	private Boolean mIsRequestStopDecodeThread = false;
	private Boolean mIsRequestStopAACEncodeThread = false;
	// AAC Encoder
	private MediaCodec mAACEncoder = null;
	private Thread aacencoderThread = null;
	private ArrayList<byte[]> mPCMPackets = new ArrayList<byte[]>();
	private ArrayList<Long> mAudioPts = null;
	private Boolean mUseRenderer = true;

	public int initH264Decoder(final String codecname, final int width,
			final int height, final byte[] extradata) {
		int ret = -1;
		// Figure out the right orientation
		try {
			// Layout is posted to the UI thread and not awaited, so decoder setup continues at
			// once.
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
					layoutSurfaceView(orientation);
				}
			});

			if (extradata != null && mUseRenderer) {
				mOutputBuffer = null;
				String codec_mime = null;
				Boolean isH264 = false;
				if (codecname.contains("h264")) {
					codec_mime = "video/avc";
					isH264 = true;
				} else if (codecname.contains("mpeg4")) {
					codec_mime = "video/mp4v-es";
				} else if (codecname.contains("vp8")) {
					codec_mime = "video/x-vnd.on2.vp8";
				} else if (codecname.contains("vp9")) {
					codec_mime = "video/x-vnd.on2.vp9";
				} else if (codecname.contains("hevc")) {
					codec_mime = "video/hevc";
				} else if (codecname.contains("h263")) {
					codec_mime = "video/3gpp";
				}
				if (codec_mime != null) {
					mVideoFormat = MediaFormat.createVideoFormat(codec_mime,
							width, height);
					if (mUseRenderer) {
						// A leading 00 00 00 01 start code, or any non-H.264 codec, means the
						// extradata goes to csd-0 unchanged. Otherwise it is read as an avcC
						// record. Fewer than 4 bytes throws here, which is caught, and -1 is
						// returned.
						if ((extradata[0] == 0 && extradata[1] == 0
								&& extradata[2] == 0 && extradata[3] == 1)
								|| isH264 == false)
							mVideoFormat.setByteBuffer("csd-0",
									ByteBuffer.wrap(extradata));
						else {
							// avcC header: convert SPS and PPS to Annex B start-code form
							int spsindex = 0;
							int nallength = extradata[5] & 0x1f;
							// Skips the 6 fixed avcC header bytes, so the first SPS length sits at
							// bytes 6-7 and its data starts at byte 8. With spslen 25 the PPS
							// count is at byte 33, the PPS length at 34-35 and the PPS data at 36.
							spsindex += 6;
							// The big-endian 16-bit length is read as a signed short, so a length
							// above 32767 gives a negative array size, which is caught by the
							// outer handler.
							short spslen = ByteBuffer.wrap(extradata,
									spsindex, 2).getShort();
							spsindex += 2;
							// Only the first SPS and the first PPS are converted, each prefixed
							// with a 4-byte start code.
							byte[] decodebuff = new byte[spslen + 4];
							decodebuff[0] = 0;
							decodebuff[1] = 0;
							decodebuff[2] = 0;
							decodebuff[3] = 1;
							System.arraycopy(extradata, spsindex,
									decodebuff, 4, spslen);
							spsindex += spslen;
							byte ppscount = extradata[spsindex];
							spsindex++;
							short ppslen = ByteBuffer.wrap(extradata,
									spsindex, 2).getShort();
							spsindex += 2;
							byte[] ppsbuff = new byte[ppslen + 4];
							ppsbuff[0] = 0;
							ppsbuff[1] = 0;
							ppsbuff[2] = 0;
							ppsbuff[3] = 1;
							System.arraycopy(extradata, spsindex, ppsbuff, 4,
									ppslen);
							Log.i(TAG, "spslen " + spslen + " ppslen " + ppslen);
							mVideoFormat.setByteBuffer("csd-0",
									ByteBuffer.wrap(decodebuff));
							mVideoFormat.setByteBuffer("csd-1",
									ByteBuffer.wrap(ppsbuff));
						}
					} else
						mVideoFormat.setByteBuffer("csd-0",
								ByteBuffer.wrap(extradata));
					mH264Decoder = MediaCodec.createDecoderByType(codec_mime);
					// With rendering on, mSurfaceHolder must already be set. Otherwise the
					// exception is caught and -1 is returned.
					mH264Decoder
							.configure(mVideoFormat, mUseRenderer ? mSurfaceHolder
									.getSurface() : null, null, 0);
					mH264Decoder.start();
					mPtsInput = new ArrayList<Double>();
					mIsRequestStopDecodeThread = false;
					// Set only after start() succeeds, since decodeH264Data ignores packets until
					// then.
					mDecoderReady = true;
					ret = 0;
				}
			} else
				ret = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int destroyH264Decoder() {
		int ret = -1;
		// Cleared first so decodeH264Data stops accepting packets while the decoder is torn down.
		mDecoderReady = false;
		if (mH264Decoder != null) {
			try {
				mIsRequestStopDecodeThread = true;
				// Waits for the decode thread to exit before stop and release, so the thread never
				// calls into a released codec.
				while (decodeThread != null && decodeThread.isAlive()) {
					Thread.sleep(10);
				}
				decodeThread = null;
				mH264Decoder.stop();
				mH264Decoder.release();
				mH264Decoder = null;
				mPackets.clear();
				ret = 0;
			} catch (Exception e) {

			}
		}
		return ret;
	}

	public int decodeH264Data(byte[] buffer, int keyflag, double pts,
			double duration, long offset, int serial) {
		int ret = 0;
		if (mDecoderReady == false)
			return ret;
		if (mH264Decoder == null)
			return ret;

		try {
			finalduration = duration;
			finalserial = serial;
			// Blocks the caller while more than 400 packets are queued, so input cannot outrun the
			// decoder.
			while (mPackets.size() > 400) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A key frame with more than 10 packets queued drops the backlog so decoding resumes
			// from this key frame. Both lists are cleared together to keep packets and timestamps
			// paired.
			if ((keyflag > 0) && (mPackets.size() > 10)) {
				Log.i(TAG, "### clear " + mPackets.size()
						+ " video packet for sync");
				synchronized (mPackets) {
					mPackets.clear();
				}
				synchronized (mPtsInput) {
					mPtsInput.clear();
				}
			}
			synchronized (mPackets) {
				mPackets.add(buffer);
			}
			synchronized (mPtsInput) {
				mPtsInput.add(pts);
			}
			// The decode thread starts lazily on the first accepted packet. destroyH264Decoder
			// resets it to null so the next session starts a new one.
			if (decodeThread == null) {
				decodeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							while (!mIsRequestStopDecodeThread) {
								if (mPackets.size() > 0) {
									if (mIsRequestStopDecodeThread) break;
									if (mH264Decoder == null) break;
									 try {
										 int inputindex = mH264Decoder.dequeueInputBuffer(1000);
										 ByteBuffer bufferInput = null;
										 if (inputindex >= 0) {
												ByteBuffer[] inputbuffers = mH264Decoder.getInputBuffers();
												if (inputindex < inputbuffers.length) {
													try {
														bufferInput = inputbuffers[inputindex];
													} catch (Exception e) {
														e.printStackTrace();
													}
													byte[] currenth264data = null;
													try {
														synchronized (mPackets) {
															if (mPackets.size() > 0) {
																currenth264data = mPackets.get(0);
																mPackets.remove(0);
															}
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													if ((currenth264data == null)
															|| ((currenth264data != null) &&
																	(currenth264data.length == 0))) continue;
													int samplesize = currenth264data.length;
													if (samplesize < 0) {
														mH264Decoder.queueInputBuffer(
																inputindex, 0, 0,
																0,
																MediaCodec.BUFFER_FLAG_END_OF_STREAM);
													} else {
														bufferInput
																.put(currenth264data,
																		0,
																		currenth264data.length);
														// If no timestamp is left, the packet is queued with
														// pts 0.
														double inputpts = 0;
														try {
															synchronized (mPtsInput) {
																if (mPtsInput.size() > 0) {
																	inputpts = mPtsInput.get(0);
																	mPtsInput.remove(0);
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
														mH264Decoder.queueInputBuffer(
																inputindex, 0,
																samplesize,
																(long) (inputpts * 200000),
																0);
													}
												}
											}
											if (mH264Decoder == null) return;
										} catch (Exception e) {
											Log.e(TAG, "===========###: decode input catch: " + e.getMessage());
											e.printStackTrace();
										}
								}
								// Output is drained every pass, even with no packet queued. The
								// 1000 µs dequeue timeout paces the loop.
								try {
									MediaCodec.BufferInfo buffinfo = new MediaCodec.BufferInfo();
									int outIndex = mH264Decoder.dequeueOutputBuffer(
											buffinfo, 1000);
									switch (outIndex) {
									case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
										Log.d("DecodeActivity",
												"INFO_OUTPUT_BUFFERS_CHANGED");
										mOutputBuffer = null;
										break;
									case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
										Log.d("DecodeActivity", "New format "
												+ mH264Decoder.getOutputFormat());
										mVideoFormat = mH264Decoder
												.getOutputFormat();
										mOutputBuffer = null;
										break;
									default:
										// Frame dropping grows with the backlog. If more than 15
										// packets wait and the playback rate is at most 1.5, count
										// % 4 != 0 keeps 3 of every 4 frames. Above 1.5 it keeps 1
										// of 4. Above 10 packets a fast rate keeps 1 of 2, above 6
										// it keeps 1 of 3, above 4 it keeps 3 of 4 at any rate,
										// and at 4 or fewer it keeps every frame.
										mFramecount++;
										// Drop frames when the packet queue backs up
										Boolean render = true;
										if (mPackets.size() > 15) {
											float playrate = nativeGetPlaybackRate();
											render =  (playrate > 1.5) ?
													mFramecount % 4==0 :
														mFramecount % 4!=0;
										} else {
											if (mPackets.size() > 10) {
												float playrate = nativeGetPlaybackRate();
												render =  (playrate > 1.5) ?
														mFramecount % 2==0 :
															mFramecount % 4!=0;
											} else {
												if (mPackets.size() > 6) {
													float playrate = nativeGetPlaybackRate();
													render =  (playrate > 1.5) ?
															mFramecount % 3==0 :
																mFramecount % 4!=0;
												} else {
													if (mPackets.size() > 4) {
														render = mFramecount % 4!=0;
													}
												}
											}
										}
										// With render false the frame is released without being
										// shown on the surface.
										mH264Decoder.releaseOutputBuffer(
												outIndex, render);
										break;
									case MediaCodec.INFO_TRY_AGAIN_LATER:
										break;
									}
									// End of stream reached
									if ((buffinfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
										Log.d("DecodeActivity",
												"OutputBuffer BUFFER_FLAG_END_OF_STREAM");
									}
								} catch (Exception e) {
									Log.e(TAG, "===========###: decode catch: " + e.getMessage());
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "===========###: " + e.getMessage());
						}
					}
				});
				decodeThread.setPriority(Thread.MAX_PRIORITY);
				decodeThread.start();
			}
			ret = 0;
		} catch (Exception e) {
			
		}
		return ret;
	}

	public int initAACEncoder(int channels, int sampleRate) {
		int ret = -1;
		try {
			mIsRequestStopAACEncodeThread = false;
			mAACEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			MediaFormat format = new MediaFormat();
			format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
			format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
			format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192*1);
			// 128 * 1024 = 131072 bits per second.
			format.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1024);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE,
					MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			mAACEncoder.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			mAACEncoder.start();
			mAudioPts = new ArrayList<Long>();
			mPCMPackets.clear();
			ret = 0;
		} catch (Exception e) {
			// On failure the encoder stays null, so encodeDataToAAC ignores incoming data.
			mAACEncoder = null;
		}
		return ret;
	}

	public int destroyAACEncoder() {
		int ret = -1;
		if (mAACEncoder != null) {
			try {
				mIsRequestStopAACEncodeThread = true;
				while (aacencoderThread != null && aacencoderThread.isAlive()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mAACEncoder.stop();
				mAACEncoder = null;
				mPCMPackets.clear();
				mAudioPts.clear();
				aacencoderThread = null;
				ret = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public int encodeDataToAAC(final byte[] pcm, long pts) {
		if (!mIsRequestStopAACEncodeThread && (mAACEncoder != null)) {
			try {
				// A null packet with a live encoder thread requests a flush. Pending PCM and
				// timestamps are discarded and a null marker is queued, then the caller sleeps 100
				// ms to give the thread time to act on it.
				if (pcm == null && aacencoderThread != null && aacencoderThread.isAlive()) {
					// A null packet tells the encoder thread to flush
					synchronized (mPCMPackets) {
						mPCMPackets.clear();
						mPCMPackets.add(null);
					}
					synchronized (mAudioPts) {
						mAudioPts.clear();
					}
					if (mIsRequestStopAACEncodeThread) return 0;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					synchronized (mPCMPackets) {
						mPCMPackets.add(pcm);
					}
					synchronized (mAudioPts) {
						mAudioPts.add(pts);
					}
				}
				if (aacencoderThread == null) {
					aacencoderThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								while (!mIsRequestStopAACEncodeThread) {
									if (mPCMPackets.size() != 0) {
										if (mIsRequestStopAACEncodeThread) break;
										if (mAACEncoder != null) {
											int inputindex = 0;
											ByteBuffer bufferInput = null;
											ByteBuffer[] aacInputBuffers = mAACEncoder.getInputBuffers();
											ByteBuffer[] aacOutputBuffers = mAACEncoder.getOutputBuffers();
											MediaCodec.BufferInfo aacBufferInfo = new MediaCodec.BufferInfo();
											// Timeout 0 keeps this non-blocking. If no input
											// buffer is free, the packet stays queued and output
											// is still drained.
											inputindex = mAACEncoder.dequeueInputBuffer(0);
											if (inputindex >= 0) {
												byte[] currenth264data = null;
												synchronized (mPCMPackets) {
													currenth264data = mPCMPackets.get(0);
													mPCMPackets.remove(0);
												}
												long currentPts = 0;
												synchronized (mAudioPts) {
													if (!mAudioPts.isEmpty()) {
														currentPts = mAudioPts.get(0);
														mAudioPts.remove(0);
													}
												}
												// On the null marker the encoder is flushed and
												// anything queued after it is dropped before the
												// loop continues.
												if (currenth264data == null) {
													mAACEncoder.flush();
													synchronized (mPCMPackets) {
														mPCMPackets.clear();
													}
													synchronized (mAudioPts) {
														mAudioPts.clear();
													}
													continue;
												} else {
													bufferInput = aacInputBuffers[inputindex];
													int samplesize = currenth264data.length;
													if (samplesize < 0) {
														mAACEncoder.queueInputBuffer(inputindex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
													} else {
														bufferInput.clear();
														bufferInput.put(currenth264data, 0, currenth264data.length);
														mAACEncoder.queueInputBuffer(inputindex, 0, samplesize, currentPts, 1);
													}
												}
											}
											if (mAACEncoder != null) {
												int outputBufferIndex = mAACEncoder
														.dequeueOutputBuffer(aacBufferInfo, 0);
												switch (outputBufferIndex) {
												case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
													Log.d("DecodeActivity",
															"New format " + mAACEncoder.getOutputFormat());
													break;
												}
												case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
													Log.d("DecodeActivity",
															"INFO_OUTPUT_BUFFERS_CHANGED");
													// Output buffers must be refetched after this event,
													// or later indices would point into stale buffers.
													aacOutputBuffers = mAACEncoder.getOutputBuffers();
													break;
												case MediaCodec.INFO_TRY_AGAIN_LATER: {
													break;
												}
												default: {
													ByteBuffer bufferOut = aacOutputBuffers[outputBufferIndex];
													int buff_size = aacBufferInfo.size;
													byte[] outputBuffer =  new byte[buff_size];
													bufferOut.get(outputBuffer, 0,  buff_size);
													// Output of 2 bytes or fewer is only logged and
													// never passed to the native callback.
													if (buff_size > 2)
														nativeAACEncodeThreadCallback(outputBuffer,
                                                                aacBufferInfo.presentationTimeUs,1);
													else
														Log.i(TAG, "Extra data: " + outputBuffer[0] + " " + outputBuffer[1]);
													mAACEncoder.releaseOutputBuffer(
															outputBufferIndex, false);
													break;
												}
												}
												// End of stream reached
												if ((aacBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
													Log.d(TAG,
															"OutputBuffer BUFFER_FLAG_END_OF_STREAM");
												}
											} else return;
										} else break;
									} else {
										try {
											Thread.sleep(10);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									if (mIsRequestStopAACEncodeThread) return;
								}
							} catch (Exception e) {
								
							}
						}
					});
					aacencoderThread.start();
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

    /**
     * Converts the monotonic nanosecond clock to microseconds.
     */
    private long timestamp() {
        return System.nanoTime() / 1000;
    }
}
