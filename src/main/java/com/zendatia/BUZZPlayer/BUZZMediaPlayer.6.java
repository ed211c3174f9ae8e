package com.zendatia.BUZZPlayer;

import android.app.Fragment;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    public static String TAG = "BUZZ Player";

    private RelativeLayout mLeftToolbar;
    private RelativeLayout mRightToolbar;
    private RelativeLayout mControlPanel = null;
    private RelativeLayout mToolbarPanel = null;
    private boolean mShowControls;

    private TextView mTextViewSongPath;
    private ListView mListViewSongs;
    public SongListAdapter mSongListAdapter;
    public Timer mTimerAutoHide = null;
    private int mSongIndex = 0;
    private ArrayList<MediaItemInfo> m_SongItems = null;
    private ArrayList<MediaItemInfo> m_AttachedSubtitles = null;

    private Boolean mIsRequestStopH264EncodeThread = false;

    private MediaCodec mH264Encoder = null;

    private Thread h264encoderThread = null;
    private ArrayList<byte[]> mYUVPackets = new ArrayList<byte[]>();
    private ArrayList<Long> mVideoPts = null;

    private void flushMediaCodec(MediaCodec mc) {
        int TIMEOUT_USEC = 50000;
        int decoderStatus = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Discards every pending output buffer until one dequeue times out, waiting up to 50 ms
        // each time. Format-changed and buffers-changed results only keep the loop going.
        while (decoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
            decoderStatus = mc.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (decoderStatus >= 0) {
                mc.releaseOutputBuffer(decoderStatus, false);
            }
        }
    }

    public byte[] initH264Encoder(int width, int height, int fps, int bitrate) {

        byte[] result = null;
        try {
            mIsRequestStopH264EncodeThread = false;
            mH264Encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            int frameRate = fps;
            mediaFormat.setInteger("bitrate", bitrate);
            mediaFormat.setInteger("frame-rate", frameRate);
            mediaFormat.setInteger("color-format",
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mediaFormat.setInteger("i-frame-interval", 1);
            mH264Encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mH264Encoder.start();

            // mVideoPts is created only here, so destroyH264Encoder and the worker thread depend
            // on initH264Encoder having run first.
            mVideoPts = new ArrayList<Long>();
            mYUVPackets.clear();
            long begin = timestamp();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[] inputBuffers = mH264Encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mH264Encoder.getOutputBuffers();
            int MAX_BUFF_SIZE = width * height * 3 / 2;
            // Java zero-fills this array, so every probe frame is the same blank YUV420
            // semi-planar image. Its size is width * height * 3 / 2, e.g. 1280x720 gives 1,382,400
            // bytes.
            byte[] vbuff = new byte[MAX_BUFF_SIZE];
            byte[] packdata = new byte[128];

            // pos and b start past the leading 4-byte start code, so b always marks the first byte
            // of the current NAL unit.
            int pos = 4;
            int b = 4;
            long encodedSize = 0;

            // Feed blank frames until the encoder emits its codec config (SPS/PPS) or the time limit passes
            while (encodedSize < 1000 * 5000) {

                int currentqueueinputIndex = mH264Encoder.dequeueInputBuffer(50000);
                if (currentqueueinputIndex >= 0) {
                    inputBuffers[currentqueueinputIndex].clear();
                    inputBuffers[currentqueueinputIndex].put(vbuff, 0, vbuff.length);
                    mH264Encoder.queueInputBuffer(currentqueueinputIndex, 0, vbuff.length, timestamp(), 0);
                }
                int currentdequeueoutputindex = mH264Encoder.dequeueOutputBuffer(info, 50 * 1000);
                if (currentdequeueoutputindex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mH264Encoder.getOutputBuffers();
                } else if (currentdequeueoutputindex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    {
                        Log.i("H264 encoder", "New format " + mH264Encoder.getOutputFormat());

                        MediaFormat format = mH264Encoder.getOutputFormat();
                        ByteBuffer sps = format.getByteBuffer("csd-0");
                        ByteBuffer pps = format.getByteBuffer("csd-1");

                        short sps_len = (short) sps.remaining();
                        short pps_len = (short) pps.remaining();

                        // The csd-0 and csd-1 buffers are joined exactly as the format reports
                        // them, with nothing added between them.
                        result = new byte[sps_len + pps_len];
                        sps.get(result, 0, sps_len);
                        pps.get(result, sps_len, pps_len);
                        break;
                    }
                } else if (currentdequeueoutputindex >= 0) {
                    int current_buff_size = info.size;

                    // Only output packets shorter than the 128-byte scratch array are parsed for
                    // parameter sets. Larger ones are released without inspection.
                    if (current_buff_size < 128) {
                        outputBuffers[currentdequeueoutputindex].get(packdata, 0, current_buff_size);

                        if (current_buff_size > 0 && ((packdata[0] == 0x00)
                                && (packdata[1] == 0x00) && (packdata[2] == 0x00) && (packdata[3] == 0x01))) {
                            byte[] SPS = null;
                            byte[] PPS = null;

                            // Split the Annex-B packet at its start codes into SPS and PPS units
                            while (pos < current_buff_size) {
                                // Scans for the next 4-byte start code. If none is found before
                                // the end, pos jumps to the packet end, so the last unit runs to
                                // the end. Example: a 22-byte packet laid out as 00 00 00 01, 10
                                // SPS bytes, 00 00 00 01, 4 PPS bytes gives SPS = bytes 4..14 and
                                // PPS = bytes 18..22.
                                while (!((packdata[pos + 0] == 0x00) && (packdata[pos + 1] == 0x00)
                                        && (packdata[pos + 2] == 0x00)
                                        && (packdata[pos + 3] == 0x01)) && ((pos + 3) < current_buff_size)) {
                                    ++pos;
                                }
                                if ((pos + 3) >= current_buff_size) {
                                    pos = current_buff_size;
                                }
                                // The low 5 bits of the NAL header give the unit type. Type 7 is
                                // taken as SPS and any other type as PPS.
                                if ((packdata[b] & 0x1f) == 0x07) {
                                    SPS = new byte[pos - b];
                                    System.arraycopy(packdata, b, SPS, 0, pos - b);
                                } else {
                                    PPS = new byte[pos - b];
                                    System.arraycopy(packdata, b, PPS, 0, pos - b);
                                }
                                pos += 4;
                                b = pos;
                            }
                            if (SPS != null && PPS != null) {
                                // The result is rebuilt with a start code before each unit. With
                                // the 10-byte SPS and 4-byte PPS example this gives 10 + 4 + 8 =
                                // 22 bytes.
                                int outDataSize = SPS.length + PPS.length + 8;
                                result = new byte[outDataSize];
                                result[0] = 0x00;
                                result[1] = 0x00;
                                result[2] = 0x00;
                                result[3] = 0x01;
                                System.arraycopy(SPS, 0, result, 4, SPS.length);
                                result[SPS.length + 4] = 0x00;
                                result[SPS.length + 5] = 0x00;
                                result[SPS.length + 6] = 0x00;
                                result[SPS.length + 7] = 0x01;
                                System.arraycopy(PPS, 0, result, 8 + SPS.length, PPS.length);
                                break;
                            }
                        }
                    }
                    outputBuffers[currentdequeueoutputindex].clear();

                    mH264Encoder.releaseOutputBuffer(currentdequeueoutputindex, false);
                }
                encodedSize = timestamp() - begin;
            }
            // The probe encoder is stopped and a fresh one is configured with the same format. The
            // real stream therefore starts with none of the blank probe frames queued.
            mH264Encoder.stop();
            mH264Encoder = null;

            mH264Encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mH264Encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mH264Encoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mH264Encoder = null;
        }

        // Null when no parameter sets were seen before the time limit, or when setup threw. In the
        // second case mH264Encoder is also null, so encodeDataToH264 does nothing.
        return result;
    }

    public int destroyH264Encoder() {
        // Returns -1 when no encoder exists or teardown throws, and 0 otherwise.
        int result = -1;
        try {
            if (mH264Encoder != null) {
                // The stop flag stays set after destroy, so encodeDataToH264 returns at once until
                // initH264Encoder clears it.
                mIsRequestStopH264EncodeThread = true;
                Log.i(TAG, "### destroyH264Encoder 1");
                int ln = 0;
                // Waits up to about 100 polls of 10 ms, roughly one second, for the worker to see
                // the stop flag. After that it is interrupted.
                while (h264encoderThread != null && h264encoderThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (++ln > 100) {
                        break;
                    }
                }
                if (h264encoderThread != null) {
                    if (h264encoderThread.isAlive()) {
                        h264encoderThread.interrupt();
                    }
                }
                Log.i(TAG, "### destroyH264Encoder 2");
                mH264Encoder.stop();
                mH264Encoder = null;
                mYUVPackets.clear();
                mVideoPts.clear();
                h264encoderThread = null;
            } else {
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
        return 0;
    }

    /**
     * Always returns 0, whether the frame was queued, ignored or used to flush.
     */
    public int encodeDataToH264(byte[] yuvdata, long pts) {
        if (mIsRequestStopH264EncodeThread || mH264Encoder == null) {
            return 0;
        }

        try {
            // A non-null frame is always queued. A null is queued as a flush marker only while no
            // worker is running. A null that arrives while the worker is alive takes the flush
            // path further down.
            if (yuvdata != null || h264encoderThread == null || !h264encoderThread.isAlive()) {
                {
                    {
                        // Back-pressure: the caller blocks in 10 ms steps while more than 100
                        // frames are waiting. It stops waiting only when a stop is requested.
                        while (mYUVPackets.size() > 100) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (mIsRequestStopH264EncodeThread) {
                                break;
                            }
                        }

                        synchronized (mYUVPackets) {
                            mYUVPackets.add(yuvdata);
                        }
                        // Timestamps sit in their own queue and are paired with frames by
                        // position. The worker uses 0 when this queue runs dry.
                        synchronized (mVideoPts) {
                            mVideoPts.add(pts);
                        }
                    }
                }

                // A worker is started only while the field is null. destroyH264Encoder resets it,
                // and an exception that ends the worker does not.
                if (h264encoderThread == null) {
                    h264encoderThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ByteBuffer[] inputBuffers = null;
                            ByteBuffer[] outputBuffers = null;

                            try {

                                Boolean has_first_key_frame = false;

                                while (!mIsRequestStopH264EncodeThread) {
                                    if (mYUVPackets.size() == 0) {
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (mIsRequestStopH264EncodeThread) {
                                            break;
                                        }
                                        continue;
                                    }
                                    if (mIsRequestStopH264EncodeThread || mH264Encoder == null) {
                                        break;
                                    }
                                    long currentPts = 0;
                                    int TIMEOUT_USEC = 1000;
                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    int inputBufIndex = mH264Encoder.dequeueInputBuffer(TIMEOUT_USEC);

                                    // The buffer arrays are fetched again on every pass, so a
                                    // buffers-changed event cannot leave stale arrays in use.
                                    inputBuffers = mH264Encoder.getInputBuffers();
                                    outputBuffers = mH264Encoder.getOutputBuffers();
                                    // A frame is taken from the queue only when the codec has a
                                    // free input buffer. Otherwise the loop still drains output,
                                    // so the encoder keeps making progress.
                                    if (inputBufIndex >= 0) {
                                        byte[] currentyuvdata = null;
                                        synchronized (mYUVPackets) {
                                            currentyuvdata = mYUVPackets.get(0);
                                            mYUVPackets.remove(0);
                                        }
                                        synchronized (mVideoPts) {
                                            if (!mVideoPts.isEmpty()) {
                                                Long l = mVideoPts.get(0);
                                                mVideoPts.remove(0);
                                                currentPts = l.longValue();
                                            } else {
                                                currentPts = 0;
                                            }
                                        }
                                        // A null packet requests a flush of the encoder
                                        if (currentyuvdata == null) {
                                            Log.i(TAG, "#### flush");
                                            mH264Encoder.flush();
                                            synchronized (mYUVPackets) {
                                                mYUVPackets.clear();
                                            }
                                            synchronized (mVideoPts) {
                                                mVideoPts.clear();
                                            }
                                            Log.i(TAG, "#### flush done");
                                            continue;
                                        }
                                        ByteBuffer inputBuf = inputBuffers[inputBufIndex];

                                        int data_size = currentyuvdata.length;
                                        if (data_size < 0) {
                                            mH264Encoder.queueInputBuffer(inputBufIndex, 0, 0, 0,
                                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        } else {
                                            inputBuf.clear();
                                            inputBuf.put(currentyuvdata, 0, currentyuvdata.length);
                                            int flags = 0;

                                            mH264Encoder.queueInputBuffer(inputBufIndex, 0, data_size, currentPts,
                                                    flags);
                                        }
                                    }

                                    if (mH264Encoder == null) {
                                        break;
                                    }
                                    int status = mH264Encoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                                    switch (status) {
                                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                                            break;
                                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                            Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
                                            outputBuffers = mH264Encoder.getOutputBuffers();
                                            break;
                                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                            Log.i("H264 encoder", "New format " + mH264Encoder.getOutputFormat());
                                            break;
                                        default:
                                            ByteBuffer buffer = outputBuffers[status];
                                            byte[] outputBuffer = new byte[info.size];
                                            buffer.get(outputBuffer, 0, info.size);
                                            // NAL header 0x65 marks an IDR slice
                                            Boolean keyFrame = false;
                                            // This assumes each output packet starts with a 4-byte
                                            // start code, so byte 4 is the NAL header.
                                            if (outputBuffer[4] == 0x65) {
                                                keyFrame = true;
                                            }
                                            // Output is dropped until the first IDR slice. From
                                            // then on every packet goes to the native callback
                                            // with a key-frame flag of 1 or 0.
                                            if (!has_first_key_frame) {
                                                if (!keyFrame) {
                                                    Log.w(TAG, "BUZZ Player: NOT keyframe");
                                                } else {
                                                    has_first_key_frame = true;
                                                }
                                            }

                                            if (has_first_key_frame) {
                                                nativeH264EncodeThreadCallback(outputBuffer, info.presentationTimeUs, (keyFrame ? 1 : 0));
                                            }
                                            mH264Encoder.releaseOutputBuffer(status, false);
                                            break;
                                    }
                                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                        Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                                    }
                                }
                            } catch (Exception e) {}
                        }
                    });
                    h264encoderThread.start();
                }
                return 0;
            }
            Log.i(TAG, "#= flush H264 encoder codec");
            // Flush request: pending frames are replaced by a single null marker, which the worker
            // acts on. The 100 ms sleep gives it time to do so before the caller continues.
            synchronized (mYUVPackets) {
                mYUVPackets.clear();
                mYUVPackets.add(null);
            }
            synchronized (mVideoPts) {
                mVideoPts.clear();
            }

            if (!mIsRequestStopH264EncodeThread) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            return 0;
        }

        return 0;
    }

    /**
     * All five views and the system bar follow the single mShowControls flag.
     */
    public void showHideControls() {
        try {
            mToolbarPanel.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
            mControlPanel.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
            mTextViewSongPath.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
            mLeftToolbar.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
            mRightToolbar.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
            showHideSystemBar(mShowControls);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resetAutoHideTimer() {
        try {
            // Any earlier timer is cancelled first, so at most one auto-hide is pending.
            if (mTimerAutoHide != null) {
                mTimerAutoHide.cancel();
                mTimerAutoHide = null;
            }
            // Auto-hide is scheduled only while the song list is hidden and the preference is on.
            // The preference defaults to on.
            if (!mListViewSongs.isShown()) {
                boolean autohide = CommonUtility.getBoolValueFromPreference("AutoHidePlaybackControlsPlayback", true);
                if (autohide) {
                    mTimerAutoHide = new Timer();
                    mTimerAutoHide.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mToolbarPanel != null && mToolbarPanel.isShown()) {
                                            mShowControls = false;
                                            showHideControls();
                                        }
                                    }
                                });
                                // The timer is cancelled on its first run, so the 6000 ms period
                                // never repeats. Controls hide once, 6 s after the last reset, and
                                // only if the toolbar is still showing.
                                mTimerAutoHide.cancel();
                                mTimerAutoHide = null;
                            } catch (Exception ex) {}
                        }
                    }, 6000, 6000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPlayItems(ArrayList<MediaItemInfo> songItems, int index, ArrayList<MediaItemInfo> subtitles, Boolean play) {
        // The first call keeps the caller's list itself. Later calls copy into the same list, so
        // an adapter already bound to it sees the new items.
        if (m_SongItems == null) {
            m_SongItems = songItems;
        } else {
            m_SongItems.clear();
            m_SongItems.addAll(songItems);
            if (mSongListAdapter != null) {
                mSongListAdapter.notifyDataSetChanged();
            }
        }
        m_AttachedSubtitles = subtitles;
        Boolean shuffle = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getBoolean("ShufflePlayback", false);
        if (shuffle) {
            final Random random = new Random();
            // In shuffle mode, index must be a valid position in songItems or get throws. Without
            // shuffle it is stored unchecked.
            final MediaItemInfo playItem = m_SongItems.get(index);
            // Keeps the selected item first and orders the rest randomly
            Comparator<MediaItemInfo> comperator = new Comparator<MediaItemInfo>() {
                @Override
                public int compare(MediaItemInfo h1, MediaItemInfo h2) {
                    int value;
                    // Any item equal to the selected one sorts ahead. Other pairs compare as -1, 0
                    // or 1 at random.
                    if (h1.equals(playItem)) {
                        value = -1;
                    } else if (h2.equals(playItem)) {
                        value = 1;
                    } else {
                        value = random.nextInt(3) - 1;
                    }
                    return value;
                }
            };
            Collections.sort(m_SongItems, comperator);
            // After shuffling, the selected item is at the front, so playback starts at 0.
            mSongIndex = 0;
            if (mSongListAdapter != null) {
                mSongListAdapter.notifyDataSetChanged();
            }
        } else {
            mSongIndex = index;
        }

        if (play) {
            playCurrentSong(false);
        }
    }
}
