package com.zendatia.BUZZPlayer;
import android.app.Fragment;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.airplay.command.PlayCommand;
import com.zendatia.airplay.command.StopCommand;
import com.zendatia.airplay.model.Device;
import com.zendatia.airplay.model.DeviceConnection;
import com.zendatia.airplay.model.DeviceResponse;
import com.zendatia.airplay.service.DeviceConnectionService;
import com.zendatia.jmdns.ServiceEvent;
import com.zendatia.webdavserver.dav.webdav.HttpStreamingServer;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.io.File;
import java.util.ArrayList;

/**
 * Media player fragment. Besides local playback it can cast media to AirPlay
 * and Chromecast devices, streaming local files over an HTTP server and
 * transcoding them when needed.
 */
public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {
    public static String TAG = "BUZZ Player"; //$NON-NLS-1$

    /**
     * Stop reasons control whether stopping also calls mediaplayerDidFinish. KEEPUI stops without
     * it. UNKNOWN keeps the UI in transcodingHasDone but not in stopMediaPlayer.
     */
    public static int STOPREASON_UNKNOWN = -1;
    public static int STOPREASON_KEEPUI = 2;

    private int mSongIndex = 0;
    public int mStopReason = STOPREASON_UNKNOWN;
    private long mStartTime = 0;
    private SeekBar mSeekBarMasterVolume;
    private ArrayList<MediaItemInfo> m_SongItems = null;
    private int mMaxVolume = 10;

    private Boolean mIsPlaying = false;
    private Boolean mIsTranscoding = false;
    private HttpStreamingServer _httpStreamingServer = null;

    private Device mCurrentAirPlayDevice = null;
    private int mCurrentAirPlayDeviceIndex = -1;
    private VideoCastConsumerImpl mCastConsumer = null;
    private ProgressWheel mProgressWheel = null;
    private Boolean mResumePlaybackPosition = false;

    public void startCastingForFile(String path, String castingFilePath) {
        Log.i(TAG, "startCastingForFile: " + castingFilePath);
        try {
            // A negative index means no AirPlay device is selected, so Chromecast is used;
            // otherwise it indexes the discovered AirPlay devices.
            if (mCurrentAirPlayDeviceIndex < 0) {
                //chromecast
                if (((BUZZPlayer)getActivity()).mCastManager != null) {
                    String ipAddress = CommonUtility.getLocalIpAddress();
                    int port = _httpStreamingServer.port();
                    File rootDir = _httpStreamingServer.rootDirectory();
                    String rootDirPath = rootDir.getAbsolutePath();
                    String streamFilePath = castingFilePath;
                    if (rootDirPath.equalsIgnoreCase("/")) { //$NON-NLS-1$
                        if (castingFilePath.startsWith("/")) {   //$NON-NLS-1$
                            streamFilePath = castingFilePath.substring(1);
                        }
                    } else if (castingFilePath.startsWith(rootDirPath)) {
                        // Strips the server root plus its separator so the URL is relative to the
                        // root. For root "/sdcard", "/sdcard/.castingtmp/index.m3u8" becomes
                        // ".castingtmp/index.m3u8".
                        streamFilePath = castingFilePath.substring(rootDirPath.length()+1);
                    } else {
                        // Without the root prefix, the first path segment is dropped instead (0x2F
                        // is '/'): "/mnt/a/b.m3u8" gives pos 4 and "a/b.m3u8". A path with no
                        // second '/' is kept unchanged.
                        int pos = castingFilePath.indexOf(0x2F, 1);
                        if (pos > 0) {
                            streamFilePath = castingFilePath.substring(pos+1);
                        }
                    }
                    final String streamPath = String.format("http://%s:%d/%s", ipAddress, port, streamFilePath); //$NON-NLS-1$
                    Log.i(TAG, "streamPath: " + streamPath);

                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, BUZZPlayer.displayPathOfPath(m_SongItems.get(mSongIndex).getName()));
                    // The stream is declared as an HLS playlist, while the direct path below uses
                    // video/mp4.
                    MediaInfo mediaInfo = new MediaInfo.Builder(
                            streamPath)
                            .setContentType("application/vnd.apple.mpegurl")
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setMetadata(mediaMetadata)
                            .build();

                    try {
                        ((BUZZPlayer)getActivity()).mCastManager.loadMedia(mediaInfo, true, 0);
                        startChromecastUpdateThread();
                    } catch (TransientNetworkDisconnectionException e) {
                        e.printStackTrace();
                    } catch (NoConnectionException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                //airplay
                try {
                    ServiceEvent theDevice = ((BUZZPlayer)getActivity()).getAirplayDevice(mCurrentAirPlayDeviceIndex);
                    String strDeviceName = theDevice.getName();
                    // Only the first resolved address is used. An empty address array throws, and
                    // the catch below swallows it.
                    final Device device = new Device(strDeviceName, theDevice.getInfo().getInetAddresses()[0], theDevice.getInfo().getPort());
                    if (device != null) {
                        mCurrentAirPlayDevice = device;
                        final DeviceConnection deviceConnection = DeviceConnectionService.getConnection(device);
                        final String finalm3u8Path = castingFilePath;
                        // The PlayCommand does network I/O, so it runs on its own thread and not
                        // on the caller's.
                        Thread sendThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String ipAddress = CommonUtility.getLocalIpAddress();
                                int port = _httpStreamingServer.port();
                                File rootDir = _httpStreamingServer.rootDirectory();
                                String rootDirPath = rootDir.getAbsolutePath();
                                String streamFilePath = finalm3u8Path;
                                if (rootDirPath.equalsIgnoreCase("/")) { //$NON-NLS-1$
                                    if (finalm3u8Path.startsWith("/")) {   //$NON-NLS-1$
                                        streamFilePath = finalm3u8Path.substring(1);
                                    }
                                } else {
                                    // Assumes the playlist lies under the server root. The offset
                                    // is applied without a prefix check, so any other path loses
                                    // that many leading characters or throws.
                                    streamFilePath = finalm3u8Path.substring(rootDirPath.length()+1);
                                }
                                // Only spaces are percent-encoded. Any other character that is not
                                // URL-safe goes into the URL as is.
                                final String streamPath = String.format("http://%s:%d/%s", ipAddress, port, streamFilePath.replaceAll(" ", "%20")); //$NON-NLS-1$
                                Log.i(TAG, streamPath);
                                try {
                                    DeviceResponse response = deviceConnection.sendCommand(new PlayCommand(streamPath, 0.0));
                                    response.getResponseCode();
                                } catch (Exception xx) {
                                    xx.printStackTrace();
                                }

                            }
                        });
                        sendThread.start();
                        startAirPlayUpdateThread();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChromecastVolumePercent(int volume) {
        try {
            if (((BUZZPlayer)getActivity()).mCastManager != null) {
                if (((BUZZPlayer)getActivity()).mCastManager.isConnected()) {
                    ((BUZZPlayer)getActivity()).mCastManager.setVolume(volume/100.0);
                }
            }
        } catch (Exception e) {
        }
    }

    public void transcodingHasDone() {
        mIsPlaying = false;
        mIsTranscoding = false;
        // Flags are cleared first, so a later stopMediaPlayer sees neither playback nor
        // transcoding. Both KEEPUI and UNKNOWN keep the player UI; only other stop reasons finish
        // it.
        if (mStopReason==BUZZMediaPlayer.STOPREASON_KEEPUI||mStopReason==BUZZMediaPlayer.STOPREASON_UNKNOWN) {
        } else {
            mediaplayerDidFinish();
        }
        Log.i(TAG, "### transcodingHasDone");
    }

    /**
     * Remote sessions are stopped before the HTTP server they stream from. On the second path, a
     * playing or transcoding session only gets nativeDone here; mediaplayerDidFinish is not called
     * on that path.
     */
    private void stopMediaPlayer() {
        stopAirPlay();
        stopChromecast();
        stopHttpStreamingServer();

        // While transcoding for a TV, the first branch is skipped so the transcoder gets
        // nativeDone.
        if (isPlayingOnTV()&&!mIsTranscoding) {
            if (mIsPlaying)
                nativeDone();
            mIsPlaying = false;
            if (mStopReason==BUZZMediaPlayer.STOPREASON_KEEPUI) {
            } else {
                mediaplayerDidFinish();
            }
        } else {
            if (mIsPlaying||mIsTranscoding) {
                nativeDone();
            } else {
                if (mStopReason==BUZZMediaPlayer.STOPREASON_KEEPUI) {
                } else {
                    mediaplayerDidFinish();
                }
            }
        }
    }

    private static ArrayList<MediaCodecInfo> supportedVideoDecoder()
    {
        int numCodecs = MediaCodecList.getCodecCount();
        ArrayList<MediaCodecInfo> supportList = new ArrayList<MediaCodecInfo>();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].startsWith("video")) //$NON-NLS-1$
                    {
                        supportList.add(info);
                        // break adds each codec once even when it lists several video types.
                        break;
                    }
                }
            }
        }
        return supportList;
    }

    private void playCurrentSongOnChromecast() {
        try {
            // Only local non-video files are sent to the Chromecast directly. Any path containing
            // "://" counts as network, and any video file goes through transcoding.
            boolean isNativeSupported = true;
            long dutation[] = new long[1];
            BaseItemInfo itemInfo = m_SongItems.get(mSongIndex);
            String fileName = itemInfo.getPath();
            Boolean isNetworkFilePath = fileName.contains("://");
            if (isNetworkFilePath) {
                isNativeSupported = false;
            } else if (itemInfo.isVideoFile()) {
                isNativeSupported = false;
            }
            // dutation is never filled, so this always logs a duration of 0.
            Log.i(TAG, "isNativeSupported: " + isNativeSupported + " duration: " + dutation[0] + " secs");
            if (isNativeSupported == true ) {
                try {
                    showPlayingOnTVUI();
                    Thread playThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Stop then start gives a freshly started server for each direct cast.
                            // The transcoding branch below only starts one when none is alive.
                            stopHttpStreamingServer();
                            startHttpStreamingServer();
                            String strSelectedSong = m_SongItems.get(mSongIndex).getPath();
                            String ipAddress = CommonUtility.getLocalIpAddress();
                            int port = _httpStreamingServer.port();
                            File rootDir = _httpStreamingServer.rootDirectory();
                            String rootDirPath = rootDir.getAbsolutePath();
                            String streamFilePath = strSelectedSong;
                            if (rootDirPath.equalsIgnoreCase("/")) { //$NON-NLS-1$
                                if (strSelectedSong.startsWith("/")) {   //$NON-NLS-1$
                                    streamFilePath = strSelectedSong.substring(1);
                                }
                            } else if (strSelectedSong.startsWith(rootDirPath)) {
                                streamFilePath = strSelectedSong.substring(rootDirPath.length()+1);
                            } else {
                                int pos = strSelectedSong.indexOf(0x2F, 1);
                                if (pos > 0) {
                                    streamFilePath = strSelectedSong.substring(pos+1);
                                }
                            }
                            final String streamPath = String.format("http://%s:%d/%s", ipAddress, port, streamFilePath.replaceAll(" ", "%20")); //$NON-NLS-1$
                            Log.i(TAG, "### streamPath: " + streamPath);

                            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                            mediaMetadata.putString(MediaMetadata.KEY_TITLE, BUZZPlayer.displayPathOfPath(m_SongItems.get(mSongIndex).getName()));
                            // Declared as video/mp4 and buffered, starting from position 0.
                            MediaInfo mediaInfo = new MediaInfo.Builder(
                                    streamPath)
                                    .setContentType("video/mp4")
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                    .setMetadata(mediaMetadata)
                                    .build();

                            try {
                                Log.i(TAG, "### loadMedia: mStartTime: " + mStartTime);
                                ((BUZZPlayer)getActivity()).mCastManager.loadMedia(mediaInfo, true, 0);
                                startChromecastUpdateThread();
                            } catch (TransientNetworkDisconnectionException e) {
                                e.printStackTrace();
                            } catch (NoConnectionException e) {
                                e.printStackTrace();
                            }

                            // This code runs on a worker thread, so the view change is posted to
                            // the UI thread.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mProgressWheel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    playThread.start();
                    startChromecastUpdateThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The server is reused if it is already alive and started otherwise.
                if (_httpStreamingServer == null || _httpStreamingServer.isAlive() == false) {
                    startHttpStreamingServer();
                }
                String strSelectedSong = m_SongItems.get(mSongIndex).getPath();
                File sdcard = Environment.getExternalStorageDirectory();
                // The temp folder is deleted and recreated so each transcode writes its playlist
                // into an empty folder.
                String strTmpFolder = sdcard.getAbsolutePath() + "/" + ".castingtmp"; //$NON-NLS-1$ //$NON-NLS-2$
                File tmpFolder = new File(strTmpFolder);
                CommonUtility.deleteItem(tmpFolder);
                Boolean ret = tmpFolder.mkdir();
                if (ret == true) {
                    String m3u8Path = strTmpFolder + "/" + "index.m3u8"; //$NON-NLS-1$ //$NON-NLS-2$
                    startTranscoding(strSelectedSong, m3u8Path);
                } else {
                    // A failed mkdir is retried once after one second. This retry only logs on
                    // failure and does not start transcoding.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ret = tmpFolder.mkdir();
                    if (ret != true) {
                        Log.e(TAG, "### cannot create folder: " + strTmpFolder); //$NON-NLS-1$
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MediaTrack buildTrack(long id, String type,
                                         String subType, String contentId, String name, String language) {
        // An unrecognized type leaves trackType 0.
        int trackType = 0;
        if ("text".equals(type)) {
            trackType = MediaTrack.TYPE_TEXT;
        } else if ("video".equals(type)) {
            trackType = MediaTrack.TYPE_VIDEO;
        } else if ("audio".equals(type)) {
            trackType = MediaTrack.TYPE_AUDIO;
        }

        // trackSubType stays 0 when subType is null or does not match.
        int trackSubType = 0;
        if (subType != null) {
            if ("captions".equals(type)) {
                trackSubType = MediaTrack.SUBTYPE_CAPTIONS;
            } else if ("subtitle".equals(type)) {
                trackSubType = MediaTrack.SUBTYPE_SUBTITLES;
            }
        }

        MediaTrack mediaTrack = new MediaTrack.Builder(id, trackType)
                .setName(name).setSubtype(trackSubType)
                .setContentId(contentId).setLanguage(language).build();
        return mediaTrack;
    }

    private void setupCastListener() {
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(
                    ApplicationMetadata appMetadata,
                    String sessionId, boolean wasLaunched) {
                Log.d(TAG,
                        "onApplicationLaunched() is reached");
                try {
                    if (((BUZZPlayer)getActivity()).mCastManager != null) {
                        if (((BUZZPlayer)getActivity()).mCastManager.isConnected()) {
                            double volume = ((BUZZPlayer)getActivity()).mCastManager.getVolume();
                            // The cast volume (0.0 to 1.0) is scaled to the seek bar range: 0.5
                            // with mMaxVolume 10 gives progress 5.
                            mSeekBarMasterVolume.setProgress((int)(mMaxVolume*volume));
                        }
                    }
                    // The local position is captured before the local player is stopped, then
                    // truncated to a whole number.
                    if (nativeIsPlaying()!=0) {
                        double currentTime = nativePlayTime();
                        mStartTime = (int)currentTime;
                    } else {
                        mStartTime = 0;
                    }
                    // KEEPUI stops local playback without closing the player screen, since
                    // playback continues on the Chromecast.
                    mStopReason=BUZZMediaPlayer.STOPREASON_KEEPUI;
                    stopMediaPlayer();

                    try {
                        // Pause between stopping local playback and starting the cast.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    playCurrentSongOnChromecast();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onApplicationDisconnected(int errorCode) {
                Log.d(TAG,
                        "### onApplicationDisconnected() is reached with errorCode: "
                                + errorCode);
            }

            @Override
            public void onDisconnected() {
                Log.d(TAG, "### onDisconnected() is reached");
                // The remote position is saved before stopping, so local playback can resume from
                // it.
                saveCurrentPlayingPosition();

                mStopReason=BUZZMediaPlayer.STOPREASON_KEEPUI;
                stopMediaPlayer();

                try {
                    // Pause between stopping remote playback and restarting locally.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                hidePlayingOnTVUI();

                // Set before playCurrentSong so that call sees the resume request.
                mResumePlaybackPosition = true;
                playCurrentSong(false);
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated() {
                try {
                    Log.d(TAG, "### onRemoteMediaPlayerMetadataUpdated");

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }

            @Override
            public void onConnectivityRecovered() {
            }
        };

        ((BUZZPlayer)getActivity()).mCastManager.addVideoCastConsumer(mCastConsumer);
    }

    /**
     * Sends stop only while a remote movie is playing. Any exception, including a missing
     * activity, is swallowed.
     */
    public void stopChromecast() {
        try {
            if (((BUZZPlayer)getActivity()).mCastManager != null) {
                if (((BUZZPlayer)getActivity()).mCastManager.isRemoteMoviePlaying()) {
                    ((BUZZPlayer)getActivity()).mCastManager.stop();
                }
            }
        } catch (Exception ee) {
        }
    }

    /**
     * join() makes this call block until the stop command has been sent, so stopMediaPlayer stops
     * the streaming server only afterwards. The device reference is cleared even when the command
     * fails.
     */
    public void stopAirPlay() {
        try {
            if (mCurrentAirPlayDevice != null) {
                Thread stopThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final DeviceConnection deviceConnection = DeviceConnectionService.getConnection(mCurrentAirPlayDevice);
                            DeviceResponse response = deviceConnection.sendCommand(new StopCommand());
                            response.getResponseCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared from the stop thread after the command attempt, whether it
                        // succeeded or not.
                        mCurrentAirPlayDevice = null;
                    }
                });
                stopThread.start();
                stopThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
