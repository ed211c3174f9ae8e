/*
 * Shows a video player screen, full screen or as a small popup, and drives a native playback
 * engine through JNI. It can also hand playback to AirPlay or cast receivers. setPlayItems or
 * onViewCreated call playCurrentSong, which initialises the engine, picks MediaCodec or GL
 * rendering on a worker thread and builds a new surface. surfaceCreated then starts a play thread
 * whose blocking nativePlay call returns when the item ends, and mediaplayerDidFinish then moves
 * mSongIndex by mStep or closes the screen. Touch gestures become volume, brightness, speed, seek
 * and navigation actions through the mGestureInfo bundle. State such as mIsPlaying, mStopReason
 * and mStep is shared by the UI, timer, play and codec threads, so callers set the stop reason
 * before calling stopMediaPlayer.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.MediaRouteButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PlayerScreenLayout;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.BUZZPlayer.baseUI.SegmentedGroup;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;
import com.zendatia.BUZZPlayer.gesture.SimpleFingerGestures;
import com.zendatia.BUZZPlayer.settings.SettingsMediaPlaybackControlByGestureFragment;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingControlByGesture;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingsFragment;
import com.zendatia.airplay.command.PlayCommand;
import com.zendatia.airplay.command.RateCommand;
import com.zendatia.airplay.command.ScrubCommand;
import com.zendatia.airplay.command.StopCommand;
import com.zendatia.airplay.model.Device;
import com.zendatia.airplay.model.DeviceConnection;
import com.zendatia.airplay.model.DeviceResponse;
import com.zendatia.airplay.service.DeviceConnectionService;
import com.zendatia.webdavserver.common.S3Log;
import com.zendatia.webdavserver.common.impl.S3RepositoryImpl;
import com.zendatia.webdavserver.common.util.LogWriter;
import com.zendatia.webdavserver.common.util.S3LogImpl;
import com.zendatia.webdavserver.dav.webdav.HttpStreamingServer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.jmdns.ServiceEvent;

/**
 * Full-screen player fragment that serves as its own click, seek bar and surface listener.
 *
 * Player screen fragment. It handles toolbar clicks, seek bar changes and surface callbacks, and
 * keeps playback state for native, AirPlay and cast output.
 *
 * Fragment that turns swipe and tap gestures into player actions; the state of the current gesture
 * is kept in the mGestureInfo bundle.
 *
 * Playback screen fragment. It handles control clicks, seek bar changes and surface callbacks, and
 * maps gestures to subtitle, rotation, brightness, play/pause, stop, minimize and video-size
 * actions.
 *
 * Player fragment that lays out the full-screen and popup views and runs native playback on a
 * worker thread.
 *
 * Media player fragment. Besides local playback it can cast media to AirPlay
 * and Chromecast devices, streaming local files over an HTTP server and
 * transcoding them when needed.
 */
public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback
{
	// Stop MediaPlayer Reason
	static public int STOPREASON_UNKNOWN = -1;
	// Playback parameters/state
	static public int STOPREASON_USER = 0;
	/**
	 * With STOPREASON_END, mediaplayerDidFinish moves mSongIndex by mStep and plays the next item;
	 * with STOPREASON_USER, which onButtonStop sets, it closes the player screen instead.
	 */
	static public int STOPREASON_END = 1;
	/**
	 * With KEEPUI the engine stops but the finish step is skipped: startPlayerThread,
	 * stopMediaPlayer and transcodingHasDone all leave mediaplayerDidFinish out for it, so casting
	 * can take over the same screen without the item list advancing.
	 */
	static public int STOPREASON_KEEPUI = 2;

	// ScreenModes
	public static final int SCREENMODE_ASPECT_FIT   = 0; // default
	public static final int SCREENMODE_ASPECT_FILL	= 1;
	public static final int SCREENMODE_STRETCH		= 2;

	/**
	 * Port given to HttpStreamingServer, which serves local files and transcoded segments to cast
	 * devices. startHttpStreamingServer starts no server when this is zero or negative.
	 */
	public static int kLocalHTTPServerPort = 8586;

	public static final long kPromptMessageDuration = 300;
	public static final long kRecordFlashShowTime = 2000;

    public static String TAG = "BUZZ Player"; //$NON-NLS-1$

	/**
	 * The running player, for the engine's callback holders (RenderThread, PlayerDoneThread,
	 * InternalSubtitleThread) and AudioThread. Set in onCreate, cleared in onDestroy.
	 */
	public static volatile BUZZMediaPlayer mSingleton = null;

	private static final int FRAMERATE = 20;
	private static final int NB_DECODED = 34;
	private static final int NB_ENCODED = 50;

	// Keys of the gesture info bundle
	private static final String STR_KEY_GESTURE_ACTION_INFO = "gesture_action_info";
	/**
	 * The gesture methods below read and write the gesture bundle through string literals equal to
	 * these values, so a key renamed here must also be renamed where the literal is used.
	 */
	private static final String STR_KEY_GESTURE_CHANGED_VALUE = "gesture_regconizer_changed_value";
	private static final String STR_KEY_GESTURE_DID_PERFORM_ACTION = "gesture_did_perform_action";
	private static final String STR_KEY_GESTURE_INIT_VALUE = "gesture_init_value";
	private static final String STR_KEY_GESTURE_IS_PINCH_IN = "gesture_regconizer_pinch_in";
	private static final String STR_KEY_GESTURE_MAX_VALUE = "gesture_max_value";
	private static final String STR_KEY_GESTURE_MIN_VALUE = "gesture_min_value";
	private static final String STR_KEY_GESTURE_NEW_VALUE = "gesture_regconizer_new_value";
	private static final String STR_KEY_GESTURE_RECOGNIZER = "gesture_regconizer";
	private static final String STR_KEY_GESTURE_STATE = "gesture_state";
	private static final String STR_KEY_GESTURE_TRANSLATION_RANGE = "gesture_translation_range";
	private static final String STR_KEY_GESTURE_TRANSLATION_VALUE = "gesture_regconizer_translation_value";
	private static final String STR_KEY_GESTURE_VALID_SWIPE_DISTANCE = "gesture_valid_swipe_distance";
	private static final String STR_KEY_GESTURE_VALUE_RANGE = "gesture_value_range";
	private static final String STR_KEY_SEEK_TIME = "gesture_seek_time";

	/**
	 * Controls the STREAM_MUSIC volume; the master volume slider and the volume gesture both set
	 * it through changeVolumeToProgressValue.
	 */
	private AudioManager mAudioManager;

	/**
	 * GL view created by playCurrentSong when mUseRenderer is false; flipBuffers presents its
	 * frames, and mediaplayerDidFinish tears its surface down.
	 */
	private BUZZPlayerGLSurfaceView mSurfaceGLView = null;
	/**
	 * Plain SurfaceView created when mUseRenderer is true; MediaCodec draws decoded frames
	 * straight onto its surface.
	 */
	private SurfaceView mSurfaceSystemView = null;
	/**
	 * Holder of the SurfaceView surface. initH264Decoder hands its surface to
	 * MediaCodec.configure, so it has to exist before the decoder is set up.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Holder that last started a play thread. surfaceCreated compares against it, so a surface
	 * re-created for the same view starts no second session.
	 */
	private SurfaceHolder mStartedSurfaceHolder = null;

	private ImageView mControlPanelBackground;
	private ImageView mToolbarBackground;
	private boolean mShowControls;

	private AudioThread mAudioThread = null;

	private RelativeLayout mRightToolbar, mLeftToolbar;
	private RelativeLayout mToolbarPanel = null;
	private Button mButtonDone = null;

	private MediaRouteButton mMediaRouteButton;

	// UI / System Views
	private View mSemiTransparentViewInPopup = null;

	/**
	 * The next five sizes are written by layoutSurfaceView on each layout. The popup touch
	 * listener reads them to snap the popup and the mini player to screen edges.
	 */
	private int mFullScreenSizeWidth;
	private int mFullScreenSizeHeight;
	private int mMiniPlayerGrabberWidth;
	private int mMiniPlayerPopupPanelWidth;
	private int mPlayerScreenWidth;

	// Status Labels and indicators
	private TextView mTextViewPlayTime;
	/**
	 * Time labels are refreshed every 500 ms by Timer_Tick during local playback and once a second
	 * by showPlayingOnTVTime while casting.
	 */
	private TextView mTextViewRemainTime;
	private TextView mTextViewSubtitle;
	private TextView mTextViewSongPath;
	private TextView mTextViewVolumeLeft;
	private TextView mTextViewVolumeRight;
	/**
	 * Shows the time under the thumb while the progress bar is dragged, and doubles as the flash
	 * message label for gestures.
	 */
	private TextView mTextViewSeekTime;

	// Buttons and SeekBars
	private ImageButton mButtonPlay;
	private ImageButton mButtonPrevTrack;
	private ImageButton mButtonNextTrack;
	private ImageButton mButtonStop;
	// GUI status
	private ImageButton mButtonFastForward;
	private ImageButton mButtonFastRewind;
	private ImageButton mButtonSongs;
	private ImageButton mButtonScreenFittingMode;
	private ImageButton mButtonScreenAspect;

	private ImageButton mStreamInfoButton;

	private SeekBar mSeekBarProgress;
	private SeekBar mSeekBarVolumeBalance;
	private SeekBar mSeekBarMasterVolume;

	private ImageButton mButtonSubtitle;

	// speed
	private TextView mSpeedValueText;

	/**
	 * Text of the subtitle most recently shown; Timer_Tick keeps it in step with the subtitle
	 * manager.
	 */
	private String mCurrentSubtitle = null;

	/**
	 * Set by TimerMethod before it posts Timer_Tick and cleared at the end of Timer_Tick, so no
	 * more than one tick waits in the UI queue even if the UI thread falls behind the 500 ms
	 * timer.
	 */
	private Boolean mUIUpdating = false;
	/**
	 * True while the user drags the master volume slider. SettingsContentObserver leaves the
	 * slider alone during that time, so system volume changes do not move the thumb under the
	 * finger.
	 */
	private Boolean mSeekBarMasterVolumeTracking = false;

	/**
	 * Fires every 500 ms once mediaplayerWillStart calls setupTimer; cancelled and set to null in
	 * mediaplayerDidFinish and onDestroy, so the next item creates a fresh one.
	 */
	public Timer mTimer = null;
	/**
	 * One-shot timer that hides the controls six seconds after the last interaction;
	 * resetAutoHideTimer replaces it.
	 */
	public Timer mTimerAutoHide = null;
	static private final int TIMEOUT_USEC = 1000;
	static private final int TIMEOUT_USEC_AUDIO = 0;
	private static final int READ_TIMEOUT_USEC = 10000000; // 10 seconds

	private Handler mHandler = new Handler();
	/**
	 * Engine time, in whole seconds, at the moment a cast session connects; it is only logged
	 * afterwards.
	 */
	private long mStartTime = 0;

	/**
	 * Index into m_SongItems of the item being played; SongListAdapter highlights this row and
	 * getCurrentSong reads the path from it.
	 */
	private int mSongIndex = 0;
	//control components
	private RelativeLayout mControlPanel;
	
	private String mSessionId;
	
	/**
	 * Clears the subtitle text once the current cue's duration has passed; each new cue cancels
	 * the previous clear first.
	 */
	private Handler mSubtitleClearHandler = new Handler();
	private Runnable mSubtitleClearHandlerRunnable = null;

	/**
	 * Holds a single tap on the popup for 400 ms so that a second tap within that time can become
	 * a popup size change.
	 */
	private Handler mHandleTapPopup = new Handler();
	private Runnable mRunnableTapPopup = null;
	private long mPreviousTapPopupTime = 0;

	/**
	 * Read by the finish logic after the engine returns. It has to be set before stopMediaPlayer
	 * runs, since the finish step may run right away.
	 */
	public int mStopReason = STOPREASON_UNKNOWN;

	// File list
	public int mStep = 1;

	/**
	 * Watches system settings so that volume changes made with the hardware keys move the master
	 * volume slider.
	 */
	private SettingsContentObserver mSettingsContentObserver = null;

	// Subtitles
	public SubtitleManager mSubtitleManager = null;
	/**
	 * Paths of subtitle files found for the current item by setupSubtitleForSong, or added from
	 * the subtitle settings popover.
	 */
	public ArrayList<String> mSubtitleFiles = new ArrayList<String>();
	// -1 means no subtitle file is selected.
	public int mSubtitleFileIndex = -1; // can be -1

	/**
	 * Set by the engine through setHasInternalSubtitle; when true, the subtitle chooser lists an
	 * extra embedded entry at row 0.
	 */
	private Boolean mHasEmbeddedSubtitle = false;
	/**
	 * True while embedded cues feed mSubtitleManager rather than a subtitle file.
	 */
	private Boolean mUseEmbeddedSubtitle = false;

	/**
	 * Start position in seconds passed to nativePlay. playCurrentSong loads it from the saved
	 * "CurrentPos:" value for the item, or sets 0.
	 */
	public int mCurrentPlayingTime = 0;

	/**
	 * Never assigned in this class.
	 */
	private MediaPlayer mSystemMediaPlayer = null;
	
	public SongListAdapter mSongListAdapter;
	
	/**
	 * Playlist shown by SongListAdapter. setPlayItems fills it and may shuffle it with the
	 * selected item kept first.
	 */
	private ArrayList<MediaItemInfo> m_SongItems = null;
	private ListView mListViewSongs;
	
	/**
	 * Subtitle items supplied with the playlist; setupSubtitleForSong copies matching small ones
	 * into the cache directory when the item is not a local file.
	 */
	private ArrayList<MediaItemInfo> m_AttachedSubtitles = null;

	private View mViewDummy;

	// screen aspect
	private int m_ScreenAspectIndex = 0;
	private String mScreenAspects[] = new String[] {"Default", "1 : 1", "4 : 3", "16 : 9"};

	private CharSequence mScreen3DModes[] = new CharSequence[] {"OFF", "Top - Bottom", "Side - By - Side"};
	private int m_Screen3DModeIndex = 0; // 0: off, 1: top-bottom, 2: side-by-side

	/**
	 * Seconds added to the playback time before a subtitle cue is looked up, read from the
	 * subtitle settings; a negative offset shows cues earlier.
	 */
	private int m_SubtitleTimeOffset = 0; // to adjust subtitle time
	
	/**
	 * Replaced in onViewCreated by the maximum STREAM_MUSIC volume; the volume slider range and
	 * every volume percent use it.
	 */
	private int mMaxVolume = 10;
	
	/**
	 * Counts mms transport retries for the current stream: 0 no rewrite yet, 1 first rewrite
	 * tried, 2 second rewrite tried.
	 */
	public int m_MMS_Replace = 0;

	// Others
	private Boolean mIsPlaying = false;

	/**
	 * True between startTranscoding and transcodingHasDone. stopMediaPlayer then stops the engine
	 * even when a cast device is connected.
	 */
	private Boolean mIsTranscoding = false;

	// Used to display available streams
	private StreamInfoAdapter mStreamInfoAdapter; // adapter for StreamInformation
	private RelativeLayout mStreamInfoLayout; // the view containing stream information
	
	// stream strings
	private ArrayList<String> mVideoStreams = new ArrayList<String>();
	private ArrayList<String> mAudioStreams = new ArrayList<String>();
	private ArrayList<String> mSubtitleStreams = new ArrayList<String>();
	
	/**
	 * Stream indexes saved in onPause. The next playCurrentSong passes them to nativeInit, so the
	 * same tracks are chosen after a resume, then sets them back to -1.
	 */
	private int mPausedVideoStreamIndex = -1;
	private int mPausedAudioStreamIndex = -1;
	private int mPausedSubtitleStreamIndex = -1;

	// Runnable for buttons
	private Runnable mChangeStatusButtonSpeedUpRunnable = null;
	private Runnable mChangeStatusButtonSpeedDownRunnable = null;
	private Runnable mChangeStatusButtonLockRunnable = null;
	private Runnable mChangeStatusButtonStreamInfoRunnable = null;
	private Runnable mChangeStatusButtonFFRunnable = null;
	private Runnable mChangeStatusButtonFRRunnable = null;
	private Runnable mChangeStatusButtonPlayRunnable = null;
	private Runnable mChangeStatusButtonPauseRunnable = null;
	private Runnable mChangeStatusButtonNextRunnable = null;
	private Runnable mChangeStatusButtonPrevRunnable = null;
	private Runnable mChangeStatusButtonStopRunnable = null;
	private Runnable mChangeStatusButtonSubtitleRunnable = null;
	private Runnable mChangeStatusButtonScaleRunnable = null;
	private Runnable mChangeStatusButtonAspectRunnable = null;
	private Runnable mChangeStatusButton3DRunnable = null;
	/**
	 * Created when the fragment is constructed, so it posts to that thread's Looper. Every 200 ms
	 * highlight clear goes through it.
	 * new Handler() binds to the looper of the thread that creates this fragment. The highlight
	 * runnables run on that thread.
	 */
	private Handler mChangeStatusButtonHandler = new Handler();

	/**
	 * True after changeToNewBrightness has switched the system from automatic to manual
	 * brightness; restoreAutoBrightness switches it back once and clears the flag.
	 */
	private Boolean mNeedRestoreAutoBrightness = false;

	/**
	 * Always kept in the range 0 to 2 by changeVideoSize.
	 * The flash text maps 0 to aspect fit, 1 to aspect fill and 2 to stretch.
	 * 0 fit, 1 zoom, 2 stretch.
	 */
	private int mScreenMode = SCREENMODE_ASPECT_FIT;

	// AirPlay
	private HttpStreamingServer _httpStreamingServer = null;
	private ImageButton mAirplayButton = null;
	/**
	 * Device AirPlay commands go to; stopAirPlay clears it, which also ends the AirPlay update
	 * thread.
	 */
	private Device mCurrentAirPlayDevice = null;
	/**
	 * -1 means no AirPlay device is selected.
	 * Volume gestures change the volume only while this stays negative.
	 * -1 means no AirPlay device is chosen.
	 */
	private int mCurrentAirPlayDeviceIndex = -1;

	// Chromecast
	private RemoteMediaPlayer mRemoteMediaPlayer = null;
	/**
	 * The next two flags are never read in this class.
	 */
	private boolean mApplicationStarted = false;
	private boolean mWaitingForReconnect = false;
	/**
	 * Each update thread runs only while its field still points at it, so assigning a new thread
	 * ends the old loop after its current sleep.
	 */
	private Thread mAirPlayUpdateThread = null;
	private Thread mChromecastUpdateThread = null;

	private static final int kPlaybackRateStepsCount = 6;
	/**
	 * Rates offered by the speed gesture's step mode, from 0.5x to 4.0x; the first and last
	 * entries are the gesture's minimum and maximum.
	 */
	private static final float[] kPlaybackRateSteps = new float[] {
		0.5f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f
	};
	
    private static final int MESSAGE_HIDE_SPLASH_VIEW = 1;
	
	private VideoCastConsumerImpl mCastConsumer = null;
	
	/**
	 * The 3000 that playCurrentSong passes to setId for the surface view has the same value.
	 */
	public static final int view_id_surface = 3000;
	
	//multiple views
	private View mMainView = null;
	/**
	 * Container for the video surface or GL view. It is rebuilt for every item and removed when
	 * playback finishes.
	 */
	private PlayerScreenLayout mPlayerScreen = null; // The screen contains video.
	/**
	 * True while the player is shrunk to a popup over the browser. Most layout, tap and
	 * back-button paths branch on it.
	 */
	private Boolean mIsRunningPopup = false;

	/**
	 * Every embedded cue received for the current item, kept so loadCurrentSubtitle can reload
	 * them when the user returns to the embedded track.
	 */
	private ArrayList<SubtitleElement> m_EmbededSubtitles = new ArrayList<SubtitleElement>();

	private ImageButton mButton3D;

	/**
	 * Temporary folder under external storage for transcoded segments; other methods in this class
	 * use the same literal name.
	 */
	static final String TRANSCODE_TMP_FOLDER = ".castingtmp";
	
    private ProgressWheel mProgressWheel = null;

    /**
     * Duration and position in seconds reported by the cast device's update thread; they replace
     * the engine's times while casting.
     */
    private double mMediaDuration = 0.0;
    private double mMediaProgress = 0.0;

    /**
     * Pause state of the cast device as this screen last set it, toggled by onButtonPlayOrPause.
     */
    private Boolean mAirplayIsPaused = false;
    /**
     * Set when playback returns from a cast device, so the next playCurrentSong resumes from the
     * saved position whatever the remember-position preference says.
     */
    private Boolean mResumePlaybackPosition = false;
    
    /**
     * True between onPause and onResume. mediaplayerDidFinish and the volume observer do nothing
     * while it is set.
     */
    private Boolean mIsPaused = false;

    /**
     * Set by setCloseActivityOnStop. Stop then closes the whole activity, and minimising to a
     * popup is not offered.
     */
    private Boolean mIsCloseActivityOnStop = false;

    // H264 decoding
    private MediaFormat mVideoFormat = null;
    /**
     * Hardware decoder fed by decodeH264Data; it renders into mSurfaceHolder's surface.
     */
    private MediaCodec mH264Decoder = null;
    private long mFramecount = 0;
    private byte[] mOutputBuffer = null;
    private ArrayList<Double> mPtsInput = null;
    private Thread decodeThread = null;
    /**
     * Encoded packets waiting for the decode thread; every change to it is made inside
     * synchronized blocks on this list.
     */
    private ArrayList<byte[]> mPackets = new ArrayList<byte[]>();
    private double finalduration = 0.0;
    private int finalserial = 0;
    /**
     * Set by destroyH264Decoder; the decode thread leaves its loop when it sees it.
     */
    private Boolean mIsRequestStopDecodeThread = false;

    // AAC encoding
    private Boolean mIsRequestStopAACEncodeThread = false;
    // AAC Encoder
    private MediaCodec mAACEncoder = null;
    private Thread aacencoderThread = null;
    /**
     * PCM buffers waiting for the AAC encoder thread. A null entry is a flush marker, and
     * mAudioPts holds the matching timestamps in the same order.
     */
    private ArrayList<byte[]> mPCMPackets = new ArrayList<byte[]>();
    private ArrayList<Long> mAudioPts = null;

    // H264 encoding
    private Boolean mIsRequestStopH264EncodeThread = false;
    private MediaCodec mH264Encoder = null;
    private Thread h264encoderThread = null;
    /**
     * Raw frames waiting for the H.264 encoder thread, with a null entry as a flush marker;
     * mVideoPts keeps their timestamps in the same order.
     */
    private ArrayList<byte[]> mYUVPackets = new ArrayList<byte[]>();
    private ArrayList<Long> mVideoPts = null;

    /**
     * True when a device decoder for this codec was found; the surface view and MediaCodec path
     * are then used rather than the GL view.
     */
    private Boolean mUseRenderer = true;
    /**
     * Set after initH264Decoder starts the codec and cleared first thing in destroyH264Decoder, so
     * decodeH264Data ignores packets outside that window.
     */
    private Boolean mDecoderReady = false;
	
    /**
     * Runs on the thread that created this fragment and carries the delayed hide of the flash
     * label, plus any gesture action waiting on it.
     */
    private final Handler mGestureHandler = new GestureHandler();
    /**
     * Bundle describing the gesture in progress. It is non-null only between the start of a
     * continuous gesture and its end, or for the length of a single discrete action.
     */
    private Bundle mGestureInfo;
    private int mGestureActionType;
    /**
     * The gesture code writes gesture_state with the literal values 1, 2 and 3, which equal these
     * constants.
     */
    private static final int GestureStateBegan = 1;
    private static final int GestureStateMove = 2;
    private static final int GestureStateEnded = 3;
 
    /**
     * Top of the activity's content view, subtracted when the popup is placed near the bottom of
     * the screen.
     */
    private float mContentViewTop = 0;

    // Updates progress bar, time labels and the current subtitle while playing
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            try {
                // Nothing is refreshed while the engine reports no playback, so the labels keep
                // their last values.
                if (nativeIsPlaying() != 0) {
                    double progress = nativePlayTime();
                    if (progress < 0)
                        progress = 0;

                    double remain = nativeRemainTime();
                    if (remain < 0)
                        remain = 0;

                    // The total comes from the two engine values. For example, 30 s played and 90
                    // s remaining give 120 s, and the bar is set to 25; a bar held under the
                    // finger is left alone.
                    double duration = progress + remain;
                    if (!mSeekBarProgress.isPressed())
                        mSeekBarProgress.setProgress((int) (100.0 * progress / duration));

                    String strPlayTime = CommonUtility.shortStringTime((long) progress);
                    String strRemainTime = CommonUtility.shortStringTime((long) remain);
                    mTextViewPlayTime.setText(strPlayTime);
                    mTextViewRemainTime.setText(strRemainTime);

                    String strSubtitle = null;
                    float subDuration = 0;
                    if (mSubtitleManager != null) {
                        // Cues are looked up at whole seconds shifted by the user's timing offset,
                        // clamped at 0; for example, 12.6 s with an offset of -2 looks up 11.
                        int interval = m_SubtitleTimeOffset + (int) Math.round(progress);
                        if (interval < 0)
                            interval = 0;

                        SubtitleElement subElement = mSubtitleManager.subTitleForTime(interval, 0.0f);
                        if (subElement != null) {
                            strSubtitle = subElement.m_sTitle;
                            subDuration = subElement.m_fDuration;

                            // strip {...} style tags
                            if (strSubtitle != null) {
                                // Removes every {...} block, one at a time, from the cue text;
                                // "{\i1}Hi{\i0}" becomes "Hi". An opening brace with no closing
                                // brace ends the loop and stays in the text.
                                int range1 = strSubtitle.indexOf("{");
                                while (range1 >= 0) {
                                    int range2 = strSubtitle.indexOf("}", range1);
                                    if (range2 < 0)
                                        break;
                                    String removeString = strSubtitle.substring(range1, range2 + 1);
                                    strSubtitle = strSubtitle.replace(removeString, "");
                                    range1 = strSubtitle.indexOf("{");
                                }
                            }
                        }
                    }

                    // Only a found cue changes the label. A gap between cues keeps the previous
                    // text until the scheduled clear below runs.
                    if (strSubtitle != null) {
                        if (mCurrentSubtitle != null) {
                            if (!strSubtitle.equals(mCurrentSubtitle))
                                mCurrentSubtitle = strSubtitle;
                        } else {
                            mCurrentSubtitle = strSubtitle;
                        }

                        mTextViewSubtitle.setText(strSubtitle);

                        if (mSubtitleClearHandlerRunnable != null)
                            mSubtitleClearHandler.removeCallbacks(mSubtitleClearHandlerRunnable);

                        // Clears the label after the cue's duration in seconds; each new cue
                        // cancels the clear from the one before, so only the latest cue's duration
                        // counts.
                        mSubtitleClearHandlerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mTextViewSubtitle.setText(" ");
                            }
                        };
                        mSubtitleClearHandler.postDelayed(mSubtitleClearHandlerRunnable, (int) (1000.0f * subDuration));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared even after an exception, so TimerMethod can post the next tick.
            mUIUpdating = false;
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, since the fragment manager attaches the
		// returned view.
		mMainView = inflater.inflate(R.layout.mediaplayer, container, false);
		
		mMainView.setPadding(0, 0, 0, 0);
		
		return mMainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			// The view is being built anew, so the resume branch of onResume must not run for it.
			mIsPaused = false;
			// Replace the English defaults in the aspect and 3D mode choice lists with localized
			// labels.
			mScreenAspects[0] = CommonUtility.getLocalizedString(R.string.Default);
			mScreen3DModes[0] = CommonUtility.getLocalizedString(R.string.Off);
			mScreen3DModes[1] = CommonUtility.getLocalizedString(R.string.Top) + " - " + CommonUtility.getLocalizedString(R.string.Bottom);
			mScreen3DModes[2] = CommonUtility.getLocalizedString(R.string.Size_By_Size);
			// Registers for every system setting under Settings.System so that changes to the
			// music volume reach SettingsContentObserver; onDestroy unregisters it.
			mSettingsContentObserver = new SettingsContentObserver(getActivity(), new Handler());
			getActivity().getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
			

			// The engine library has to be loaded before playCurrentSong below makes its first
			// native call.
			System.loadLibrary("buzzplayercore");
			
			SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			// Keep the screen on during playback unless the preference turns auto-lock back on;
			// updateAutolockScreen applies later changes.
			Boolean unlockscreen = sharePreferences.getBoolean("DisableAutoLockScreenPreference", true);
			if(unlockscreen)  {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			mIsRunningPopup = false;
			// Starts in full screen with a translucent status bar, and not as a popup.
			updateFullScreen(true);
			mSurfaceSystemView = null;
			mTextViewSubtitle = (TextView) getView().findViewById(
					R.id.buzz_player_subtitle);
			mTextViewPlayTime = (TextView) getView().findViewById(
					R.id.buzz_player_playing_time);
			mTextViewRemainTime = (TextView) getView().findViewById(
					R.id.buzz_player_remain_time);
			mTextViewSongPath = (TextView) getView().findViewById(
					R.id.buzz_player_song_path);
			mTextViewSongPath.setText("");
			mTextViewSeekTime = (TextView) getView().findViewById(
					R.id.buzz_player_seektime);
			mTextViewPlayTime.setText(" ");
			mTextViewRemainTime.setText(" ");

			mToolbarPanel = (RelativeLayout) getView().findViewById(
					R.id.buzz_player_relative_layout_toolbar);
			mToolbarPanel.setClickable(true);
			mControlPanel = (RelativeLayout) getView().findViewById(
					R.id.buzz_player_relative_layout_play_controls);
			mControlPanel.setClickable(false);

			mButtonDone = (Button) getView().findViewById(
					R.id.buzz_player_done_button);
			mButtonDone.setOnClickListener(this);

			mButtonPlay = (ImageButton) getView().findViewById(
					R.id.buzz_player_pause);
			mButtonPlay.setOnClickListener(this);

			mButtonFastRewind = (ImageButton) getView().findViewById(
					R.id.buzz_player_fastrewind);
			mButtonFastRewind.setOnClickListener(this);

			mButtonFastForward = (ImageButton) getView().findViewById(
					R.id.buzz_player_fastforward);
			mButtonFastForward.setOnClickListener(this);

			mButtonPrevTrack = (ImageButton) getView().findViewById(
					R.id.buzz_player_prev_track);
			mButtonPrevTrack.setOnClickListener(this);

			mButtonNextTrack = (ImageButton) getView().findViewById(
					R.id.buzz_player_next_track);
			mButtonNextTrack.setOnClickListener(this);

			mButtonSubtitle = (ImageButton) getView().findViewById(
					R.id.buzz_player_subtitle_button);
			mButtonSubtitle.setOnClickListener(this);

			mButton3D = (ImageButton) getView().findViewById(
					R.id.buzz_player_3d_button);
			mButton3D.setOnClickListener(this);
			mButtonSongs = (ImageButton) getView().findViewById(
					R.id.buzz_player_songs_button);
			mButtonSongs.setOnClickListener(this);
			mListViewSongs = (ListView) getView().findViewById(
					R.id.buzz_player_songlist);
			mButtonScreenAspect = (ImageButton) getView().findViewById(
					R.id.buzz_player_screen_height_aspect);
			mButtonScreenAspect.setOnClickListener(this);

			mButtonScreenFittingMode = (ImageButton) getView().findViewById(
					R.id.buzz_player_screen_fitting);
			mButtonScreenFittingMode.setOnClickListener(this);

			mButtonStop = (ImageButton) getView().findViewById(
					R.id.buzz_player_stop);
			mButtonStop.setOnClickListener(this);
			mSeekBarProgress = (SeekBar) getView().findViewById(
					R.id.buzz_player_seekbar_progress);
			mSeekBarProgress.setOnSeekBarChangeListener(this);
			mViewDummy = getView()
					.findViewById(R.id.buzz_player_dummyview);

			mLeftToolbar = (RelativeLayout) getView().findViewById(
					R.id.buzz_player_lefttoolbar);
			mRightToolbar = (RelativeLayout) getView().findViewById(
					R.id.buzz_player_righttoolbar);
			ImageButton btnSpeedup = (ImageButton) getView().findViewById(
					R.id.buzz_player_speedup);
			btnSpeedup.setOnClickListener(this);
			ImageButton btnSpeeddown = (ImageButton) getView().findViewById(
					R.id.buzz_player_speeddown);
			btnSpeeddown.setOnClickListener(this);
			mSpeedValueText = (TextView) getView().findViewById(
					R.id.buzz_player_speedvalue);
			mProgressWheel = (ProgressWheel) getView().findViewById(R.id.pw_spinner);


			// The seek-time label stays hidden until the progress bar is dragged or a gesture
			// message is flashed.
			mTextViewSeekTime.setVisibility(View.INVISIBLE);
			mTimerAutoHide = null;
			mTextViewSubtitle.setText(" ");

            android.view.Window w = getActivity().getWindow();
            View v = w.findViewById(android.R.id.content);		
            // Recorded once here, because the popup layout and its snapping subtract it from the
            // screen height.
            mContentViewTop = v.getTop();
			
			// The adapter reads m_SongItems directly, so setPlayItems updates the list in place
			// and notifies it.
			mSongListAdapter = new SongListAdapter(this, R.layout.row_songlist, m_SongItems);
			mListViewSongs.setAdapter(mSongListAdapter);
			mListViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int position, long itemId) {
					// Only a visible list acts on a tap. The current item is stopped with END so
					// that the finish step jumps by mStep.
					if (mListViewSongs.isShown()) {
						mStopReason = STOPREASON_END;
						stopMediaPlayer();
						// The step is the offset from the playing item to the tapped row; tapping
						// row 7 while row 3 plays gives 4.
						mStep = position - mSongIndex;
					}
				}
			});

			mStreamInfoButton = (ImageButton) getView().findViewById(R.id.buzz_player_info);
			mStreamInfoButton.setOnClickListener(this);
			mStreamInfoLayout = (RelativeLayout) getView().findViewById(R.id.buzz_player_streaminfo);
			mStreamInfoLayout.setVisibility(View.GONE);
			// The adapter gets its own empty list, and setItems copies a stream list into it.
			mStreamInfoAdapter = new StreamInfoAdapter(this, 0, new ArrayList<String>());
			mStreamInfoAdapter.setItems(mVideoStreams);
			
			ImageButton btnLockRotation = (ImageButton) getView().findViewById(R.id.buzz_player_lockrotation);
			btnLockRotation.setOnClickListener(this);
			boolean isLockedScreenOrientation = CommonUtility
					.isLockedScreenRotation(getActivity());
			if(btnLockRotation!=null) {
				btnLockRotation.setImageResource(isLockedScreenOrientation?R.drawable.iconlockrotation_white:R.drawable.iconunlockrotation_white);
			}
			
			
			final SegmentedGroup radioGroup = (SegmentedGroup) getView().findViewById(R.id.segmentedStreamInfo);
			
			
			final ListView listviewStreamInfo = (ListView) getView().findViewById(R.id.listviewStreamInfo);
			listviewStreamInfo.setAdapter(mStreamInfoAdapter);
			
			// A tap selects that stream in the engine, with type 0 for video, 1 for audio and 2
			// for subtitles, by the checked tab. Old subtitle cues are cleared first so cues from
			// the previous track do not linger.
			listviewStreamInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int currentId = radioGroup.getCheckedRadioButtonId();
					if(currentId==R.id.buttonVideo) {
						nativeSetStreamIndex(0, position);
					} else if(currentId==R.id.buttonAudio) {
						nativeSetStreamIndex(1, position);
					} else if(currentId==R.id.buttonSubtitle) {
						if(mSubtitleManager!=null)
							mSubtitleManager.clear();
						nativeSetStreamIndex(2, position);
					}
					mStreamInfoAdapter.notifyDataSetChanged();
				}
			});
			// Checked before the listener below is set, so no change callback fires for the
			// initial selection.
			radioGroup.check(R.id.buttonVideo);
			final RelativeLayout layoutAudioBalance = (RelativeLayout) getActivity().findViewById(R.id.layoutAudioBalance);
			layoutAudioBalance.setVisibility(View.GONE);
			// Switching tabs loads that tab's streams into the adapter and shows the "no stream"
			// text when the list is empty; the balance slider appears only on the audio tab.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	TextView textviewNoStreamInfo = (TextView) getActivity().findViewById(R.id.textviewNoStreamInfo);
			    	textviewNoStreamInfo.setTextColor(getResources().getColor(R.color.color_detailed_text));
		    	    if(checkedId == R.id.buttonVideo) {
		    	    	layoutAudioBalance.setVisibility(View.GONE);
		    	    	mStreamInfoAdapter.setItems(mVideoStreams);
		    	    	textviewNoStreamInfo.setVisibility(mVideoStreams.size()>0?View.GONE:View.VISIBLE);
		    	    } else if(checkedId == R.id.buttonAudio) {
		    	    	layoutAudioBalance.setVisibility(View.VISIBLE);
		    	    	mStreamInfoAdapter.setItems(mAudioStreams);
		    	    	textviewNoStreamInfo.setVisibility(mAudioStreams.size()>0?View.GONE:View.VISIBLE);
		    	    } else if(checkedId == R.id.buttonSubtitle) {
		    	    	layoutAudioBalance.setVisibility(View.GONE);
		    	    	mStreamInfoAdapter.setItems(mSubtitleStreams);
		    	    	textviewNoStreamInfo.setVisibility(mSubtitleStreams.size()>0?View.GONE:View.VISIBLE);
		    	    }
			    }
		    });
			// for volume
			mAudioManager = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
			// The slider range matches the music stream's real steps. With sound boost on, the
			// same range covers twice the system volume, so the current volume is halved for
			// display.
			mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			mSeekBarMasterVolume = (SeekBar) getView().findViewById(
											R.id.buzz_player_seekbar_mastervolume);
			mSeekBarMasterVolume.setMax(mMaxVolume);
			mSeekBarMasterVolume.setProgress(isSoundBoosting()?curVolume/2:curVolume);
			mSeekBarMasterVolume.setOnSeekBarChangeListener(this);

			mSeekBarVolumeBalance = (SeekBar) getView().findViewById(R.id.seekbarAudioBalance);
			// 0 means full left and 100 full right, with 50 as centre, as nativeVolumeBalance
			// expects.
			mSeekBarVolumeBalance.setMax(100);
			mSeekBarVolumeBalance.setProgress(50);
			mSeekBarVolumeBalance.setOnSeekBarChangeListener(this);
			
			mTextViewVolumeLeft = (TextView) getView().findViewById(R.id.txtAudioLeft);
			mTextViewVolumeRight = (TextView) getView().findViewById(R.id.txtAudioRight);

			mStep = 1;
			// Starts the first item at once. playCurrentSong does its work on a worker thread and
			// builds the surface whose creation later starts the play thread.
			playCurrentSong(false);
			initAudio();
			initRender();
			m_MMS_Replace = 0;
			createGLContext();

			mMediaRouteButton = (MediaRouteButton) getView().findViewById(R.id.media_route_button);
			// The media route button lists cast receivers through the activity's cast manager;
			// setupCastListener then reacts to connects and disconnects.
			mMediaRouteButton.setRouteSelector(((BUZZPlayer) getActivity()).mCastManager.getMediaRouteSelector());
			setupCastListener();

			mAirplayButton = (ImageButton) getView().findViewById(R.id.airplay_button);
			mAirplayButton.setOnClickListener(this);

			// Controls start visible; resetAutoHideTimer hides them later.
			mShowControls = true;
			showHideControls();
	
			// The first call usually finds the buttons unmeasured and retries itself every 200 ms
			// until they have a width.
			layoutPlaybackControls();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Published before onViewCreated, so static lookups find the running player as soon as
			// the engine is loaded.
			mSingleton = this;
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// Stops the 500 ms UI refresh, which would otherwise keep running after the fragment is
		// gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Removes subtitles copied into the cache and any segments left in the transcoding folder.
		clearCacheDir();
		File rootFile = Environment.getExternalStorageDirectory();
		String strTmpFolder = rootFile.getAbsolutePath() + "/" + ".castingtmp";
		File tmpFolder = new File(strTmpFolder);
		CommonUtility.deleteItem(tmpFolder);
		// Pairs with the registration in onViewCreated.
		getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Cleared only if it still points here, so a newer player that has already replaced it is
		// kept.
		if (mSingleton == this)
			mSingleton = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			// Re-lays out the surface for the new orientation and the button rows for the new
			// width; a null configuration falls back to the current one.
			if(newConfig!=null)
				layoutSurfaceView(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE);
			else
				layoutSurfaceView(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE);
			layoutPlaybackControls();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View clickedView) {
		try {
			// Each button id goes to its handler, and any exception from a handler is printed, not
			// thrown.
			switch (clickedView.getId()) {
			case R.id.buzz_player_pause:
				onButtonPlayOrPause();
				break;
			case R.id.buzz_player_fastrewind:
				onButtonRewind();
				break;
			case R.id.buzz_player_fastforward:
				onButtonFastForward();
				break;
			case R.id.buzz_player_prev_track:
				onButtonPrevious();
				break;
			case R.id.buzz_player_next_track:
				onButtonNext();
				break;
			case R.id.buzz_player_done_button:
				onButtonDone();
				break;
			case R.id.buzz_player_subtitle_button:
				onButtonSubtitleSettings();
				break;
			case R.id.buzz_player_3d_button:
				onButton3D();
				break;
			case R.id.buzz_player_screen_height_aspect:
				onButtonAspectRatio();
				break;
			case R.id.buzz_player_screen_fitting:
				onButtonVideoSize();
				break;
			case R.id.buzz_player_songs_button: 
				onSongsListButton();
				break;
			case R.id.buzz_player_stop:
				onButtonStop();
				break;
			case R.id.buzz_player_info:
				onButtonStreamInfo();
				break;
			case R.id.buzz_player_lockrotation:
				onButtonLockRotation();
				break;
			case R.id.buzz_player_speedup:
				onButtonSpeedUp();
				break;
			case R.id.buzz_player_speeddown:
				onButtonSpeedDown();
				break;
			case R.id.airplay_button:
				onButtonAirPlay();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back closes or minimises the full screen through onButtonDone; in popup mode it is ignored
	 * here.
	 */
	public void onBackButtonItemClick(boolean animated) {
		if (!mIsRunningPopup) {
			onButtonDone();
		}
	}

	/**
	 * Toggles the stream panel, then highlights the button in the theme colour for 200 ms.
	 */
	private void onButtonStreamInfo() {
		if(mStreamInfoLayout.isShown()) {
			mStreamInfoLayout.setVisibility(View.GONE);
		} else {
			mStreamInfoLayout.setVisibility(View.VISIBLE);
		}
		// Briefly highlight the button, then clear the highlight
		final ImageButton btnTarget = (ImageButton) getView().findViewById(R.id.buzz_player_info);
		btnTarget.clearColorFilter();
		btnTarget.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
		if (mChangeStatusButtonStreamInfoRunnable != null) {
			mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonStreamInfoRunnable);
		}
		// A pending clear from an earlier press is removed above, so only this press's 200 ms
		// clear stays queued.
		mChangeStatusButtonStreamInfoRunnable = new Runnable() {
			@Override
			public void run() {
				btnTarget.clearColorFilter();
				mChangeStatusButtonStreamInfoRunnable = null;
			}
		};
		mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonStreamInfoRunnable,200);
	}

    /**
     * Flips the rotation lock through toggleLockUnlockRotation, which also updates the icon and
     * flashes the new state, then highlights the button.
     */
    private void onButtonLockRotation()
    {

        toggleLockUnlockRotation();

        ImageButton btnSpeeddown = (ImageButton)getView().findViewById(R.id.buzz_player_lockrotation);
        btnSpeeddown.clearColorFilter();
        btnSpeeddown.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButtonLockRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonLockRunnable);
        }
        mChangeStatusButtonLockRunnable = new Runnable() {
            @Override
            public void run() {
                btnSpeeddown.clearColorFilter();
                mChangeStatusButtonLockRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonLockRunnable, 200);
        resetAutoHideTimer();
    }

    private void onButtonSpeedDown()
    {
        // The engine chooses the next lower rate and returns it; the label shows it to one
        // decimal, such as "0.5 x".
        float rate = nativeMakePlaybackRateSlower();
        String strValue = String.format(Locale.ENGLISH,"%.1f x", rate);

        mSpeedValueText.setText(strValue);

        ImageButton btnSpeeddown = (ImageButton)getView().findViewById(R.id.buzz_player_speeddown);
        btnSpeeddown.clearColorFilter();
        btnSpeeddown.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButtonSpeedDownRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonSpeedDownRunnable);
        }
        mChangeStatusButtonSpeedDownRunnable = new Runnable() {
            @Override
            public void run() {
                btnSpeeddown.clearColorFilter();
                mChangeStatusButtonSpeedDownRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonSpeedDownRunnable, 200);
        resetAutoHideTimer();
    }

    private void onButtonSpeedUp()
    {

        // Same as speed down, but the engine steps the rate up.
        float rate = nativeMakePlaybackRateFaster();
        String strValue = String.format(Locale.ENGLISH,"%.1f x", rate);

        mSpeedValueText.setText(strValue);

        ImageButton btnSpeedup = (ImageButton)getView().findViewById(R.id.buzz_player_speedup);
        btnSpeedup.clearColorFilter();
        btnSpeedup.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButtonSpeedUpRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonSpeedUpRunnable);
        }
        mChangeStatusButtonSpeedUpRunnable = new Runnable() {
            @Override
            public void run() {
                btnSpeedup.clearColorFilter();
                mChangeStatusButtonSpeedUpRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonSpeedUpRunnable, 200);
        resetAutoHideTimer();
    }

    private float setNewPlaybackRate(float nrate)
    {

        // The label shows the requested rate; the rate the engine actually set is returned to the
        // caller.
        float rate = nativeMakePlaybackRate(nrate);
        String strValue = String.format(Locale.ENGLISH,"%.1f x", nrate);

        mSpeedValueText.setText(strValue);

        return rate;

    }

    private void onButtonAirPlay()
    {

        // The dialog gets this fragment as its delegate so the chosen row comes back to
        // onChooseAirPlayDeviceAtIndex or onDisconnectCurrentAirPlayDevice.
        AirPlayChooserDialogFragment DialogFragment = new AirPlayChooserDialogFragment(getActivity());
        DialogFragment.setDelegate(this);
        DialogFragment.show(getFragmentManager(), "AirPlayChooserDialogFragment");

    }

    /**
     * The button always steps forward through fit, fill and stretch; the video size gesture can
     * step backward too.
     */
    private void onButtonVideoSize()
    {
        mButtonScreenFittingMode.clearColorFilter();
        mButtonScreenFittingMode.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButtonScaleRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonScaleRunnable);
        }
        mChangeStatusButtonScaleRunnable = new Runnable() {
            @Override
            public void run() {
                mButtonScreenFittingMode.clearColorFilter();
                mChangeStatusButtonScaleRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonScaleRunnable, 200);
        changeVideoSize(true);
    }

    private void changeVideoSize(boolean bGo)
    {



        // Forward goes 0, 1, 2 and back to 0; backward goes 0, 2, 1 and back to 0. The icon and
        // surface layout follow the new mode at once.
        if(bGo)
        {
            mScreenMode++;

            if(mScreenMode > 2)
            {
                mScreenMode = 0;
            }
        }
        else
        {
            mScreenMode--;
            if(mScreenMode < 0){
                mScreenMode = 2;
            }
        }

        setScreenModeButtonImage();
        boolean bIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutSurfaceView(bIsLandScape );


        resetAutoHideTimer();

    }

    /**
     * Shows a single-choice list of aspect ratios after a 200 ms button highlight.
     */
    private void onButtonAspectRatio()
    {

        mButtonScreenAspect.clearColorFilter();
        mButtonScreenAspect.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButtonAspectRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonAspectRunnable);
        }
        mChangeStatusButtonAspectRunnable = new Runnable() {
            @Override
            public void run() {
                mButtonScreenAspect.clearColorFilter();
                mChangeStatusButtonAspectRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonAspectRunnable, 200);



        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setIcon(R.drawable.ic_menu_more);
        alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.screenHeightAspectTitle));
        // Kept so Cancel can return to the aspect in use when the dialog opened, because each row
        // applies its aspect as soon as it is tapped.
        int prevScreenAspect = m_ScreenAspectIndex;
        alt_bld.setSingleChoiceItems(mScreenAspects, m_ScreenAspectIndex,
                new DialogInterface.OnClickListener() {
                    // The choice takes effect at once so the user sees it before pressing OK or
                    // Cancel.
                    public void onClick(DialogInterface dialog, int item) {
                        m_ScreenAspectIndex = item;
                        boolean bIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                        layoutSurfaceView(bIsLandScape );

                    }
                });

        alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resetAutoHideTimer();
            }
        });  alt_bld.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // restore the aspect that was active before the dialog opened
                m_ScreenAspectIndex = prevScreenAspect;
                boolean bIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                layoutSurfaceView(bIsLandScape );
                resetAutoHideTimer();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();

    }

    /**
     * Same pattern as the aspect dialog: each row is applied at once, and Cancel restores the mode
     * in use when the dialog opened.
     */
    private void onButton3D()
    {



        mButton3D.clearColorFilter();
        mButton3D.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButton3DRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButton3DRunnable);
        }
        mChangeStatusButton3DRunnable = new Runnable() {
            @Override
            public void run() {
                mButton3D.clearColorFilter();
                mChangeStatusButton3DRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButton3DRunnable, 200);

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());

        alt_bld.setIcon(R.drawable.ic_menu_more);
        alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.Choose_3D_Mode));
        // Saved for Cancel, which restores it.
        int prevValue = m_Screen3DModeIndex;
        alt_bld.setSingleChoiceItems(mScreen3DModes, m_Screen3DModeIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        m_Screen3DModeIndex = item;
                        boolean bIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                        layoutSurfaceView(bIsLandScape );

                    }
                });

        alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                resetAutoHideTimer();
            }
        });  alt_bld.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // restore the 3D mode that was active before the dialog opened
                m_Screen3DModeIndex = prevValue;
                boolean bIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                layoutSurfaceView(bIsLandScape );
                resetAutoHideTimer();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();

    }

    /**
     * The list slides in or out over 300 ms and hides or restores the toolbars and labels that
     * would overlap it.
     */
    private void onSongsListButton() {

        if (mListViewSongs.isShown()) {
            mButtonSongs.setImageResource(R.drawable.list);

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list is hidden only when the slide-out ends, and only then are the other
                    // views and the auto-hide timer restored.
                    mListViewSongs.setVisibility(View.GONE);

                    mTextViewSongPath.setVisibility(View.VISIBLE);
                    mTextViewSubtitle.setVisibility(View.VISIBLE);
                    mLeftToolbar.setVisibility(View.VISIBLE);
                    mRightToolbar.setVisibility(View.VISIBLE);

                    // start timer to hide
                    resetAutoHideTimer();
                }
            });


            mListViewSongs.startAnimation(animation);

            resetAutoHideTimer();

        } else {
            mButtonSongs.setImageResource(R.drawable.song);
            mListViewSongs.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateInterpolator());


            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListViewSongs.setVisibility(View.VISIBLE);
                    mStreamInfoLayout.setVisibility(View.GONE);
                    mTextViewSongPath.setVisibility(View.GONE);
                    mTextViewSubtitle.setVisibility(View.GONE);
                    mLeftToolbar.setVisibility(View.GONE);
                    mRightToolbar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // scroll the current song into view
                    if (mListViewSongs.isShown()) {
                        // Scrolls so the playing row is in view. For example, with rows 0 to 9
                        // visible and index 15 playing, selection moves to 15 + 1 - 9 = 7.
                        int firstPos = mListViewSongs.getFirstVisiblePosition();
                        int lastPos = mListViewSongs.getLastVisiblePosition();
                        if (mSongIndex < firstPos) {
                            mListViewSongs.setSelection(mSongIndex);
                        } else if (mSongIndex >= lastPos) {
                            int listHeight = lastPos - firstPos;
                            mListViewSongs.setSelection(mSongIndex + 1 - listHeight);
                        }
                    }
                }
            });


            mListViewSongs.startAnimation(animation);

            // Auto-hide is off while the list is open, so the controls stay up while the user
            // browses.
            if (mTimerAutoHide != null) {
                mTimerAutoHide.cancel();
                mTimerAutoHide = null;
            }

        }
    }

    private void onButtonPlayOrPause() {

        // Toggles pause on the cast device or the local engine; when nothing is playing, the
        // current item starts again.
        if (mIsPlaying || isPlayingOnTV()) {

            if (isPlayingOnTV()) {
                try {

                    // The cast pause state is flipped first, and both the icon and the command
                    // follow the new value.
                    mAirplayIsPaused = !mAirplayIsPaused;
                    if(mAirplayIsPaused)
                    {
                        mButtonPlay.setImageResource(R.drawable.play);
                    }
                    else
                    {
                        mButtonPlay.setImageResource(R.drawable.pause);
                    }

                    // An AirPlay device takes precedence over a connected cast session; rate 0
                    // pauses and rate 1 resumes.
                    if(mCurrentAirPlayDeviceIndex >= 0) {
                        Thread commandThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DeviceConnection deviceConnection = DeviceConnectionService.getConnection(mCurrentAirPlayDevice);
                                    DeviceResponse deviceResponse = deviceConnection.sendCommand(new RateCommand(mAirplayIsPaused ? 0.0 : 1.0));
                                    deviceResponse.getResponseCode();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        commandThread.start();
                        // join makes the UI thread wait for the network command before the icon
                        // highlight runs.
                        commandThread.join();
                    }
                    else if (((BUZZPlayer) getActivity()).mCastManager != null && ((BUZZPlayer) getActivity()).mCastManager.isConnected())
                    {
                        if (mAirplayIsPaused) {
                            ((BUZZPlayer) getActivity()).mCastManager.pause();
                        } else {
                            ((BUZZPlayer) getActivity()).mCastManager.play();
                        }

                    }
                }
                catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            } else {
                // A zero from nativeIsPaused means the engine is playing, so this press pauses it.
                if(nativeIsPaused() == 0) {

                    nativePause();
                    mButtonPlay.setImageResource(R.drawable.play);
                }
                else {

                    nativeResume();
                    mButtonPlay.setImageResource(R.drawable.pause);
                }
            }

            mButtonPlay.clearColorFilter();
            mButtonPlay.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
            if(mChangeStatusButtonPlayRunnable != null)
            {
                mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonPlayRunnable);
            }
            mChangeStatusButtonPlayRunnable = new Runnable() {
                @Override
                public void run() {
                    mButtonPlay.clearColorFilter();
                    mChangeStatusButtonPlayRunnable = null;
                }
            };
            mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonPlayRunnable, 200);

        } else {

            // Nothing is playing, so the current item is started again from its saved or start
            // position.
            playCurrentSong(false);
        }
        resetAutoHideTimer();
    }

    private void onButtonNext() {


        // Stopping with END makes the finish step add 1 to the index and play the next item.
        mStep = 1;
        mStopReason = STOPREASON_END;
        stopMediaPlayer();

        mButtonNextTrack.clearColorFilter();
        mButtonNextTrack.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButtonNextRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonNextRunnable);
        }
        mChangeStatusButtonNextRunnable = new Runnable() {
            @Override
            public void run() {
                mButtonNextTrack.clearColorFilter();
                mChangeStatusButtonNextRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonNextRunnable, 200);
        resetAutoHideTimer();
    }

    private void onButtonPrevious() {

        // A step of -1 makes the finish step play the previous item; going below 0 wraps only in
        // repeat-all mode.
        mStep = -1;
        mStopReason = STOPREASON_END;
        stopMediaPlayer();

        mButtonPrevTrack.clearColorFilter();
        mButtonPrevTrack.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        if(mChangeStatusButtonPrevRunnable != null)
        {
            mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonPrevRunnable);
        }
        mChangeStatusButtonPrevRunnable = new Runnable() {
            @Override
            public void run() {
                mButtonPrevTrack.clearColorFilter();
                mChangeStatusButtonPrevRunnable = null;
            }
        };
        mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonPrevRunnable, 200);
        resetAutoHideTimer();
    }

    private void onGoToFirstItem()
    {


        // The negative current index takes the finish step back to index 0; from index 4 the step
        // is -4.
        mStep = -mSongIndex;
        mStopReason = STOPREASON_END;
        stopMediaPlayer();
        resetAutoHideTimer();

    }

	private void onGoToLastItem() 
	{
		// For example, with 10 items and index 3 playing, the step is 6 and the finish step lands
		// on index 9.
		mStep = m_SongItems.size() - 1 - mSongIndex;
		mStopReason = STOPREASON_END;

		stopMediaPlayer();
		
		resetAutoHideTimer();
	}

    private void onButtonFastForward() {
        // Skips ahead by the forward/rewind preference, 15 seconds by default. For example, at 100
        // s of 600 s the seek goes to 115/600 = 0.19 of the item, and anything past the end is
        // capped at 1.0.
        if (isPlaying()) {
        	double sec = 0;
        	double total = 0;
        	if (isPlayingOnTV()) {
        		sec = mMediaProgress;
        		total = mMediaDuration;
        	}
        	else {
        		sec = nativePlayTime();
        		total = sec + nativeRemainTime();
        	}
        	
			int i = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getInt("ForwardRewindPlayback", 15);
            
        	sec += i;    
        	double percent = sec/total;
            
        	if (percent > 1.0) {
        		percent = 1.0f;
        	}
        	
            seekToPercent(percent);
        }

        mButtonFastForward.clearColorFilter();
        mButtonFastForward.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);    
        if (mChangeStatusButtonFFRunnable != null) {
        	mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonFFRunnable);
        }
    	mChangeStatusButtonFFRunnable = new Runnable() {
    		@Override
    		public void run() {
    			mButtonFastForward.clearColorFilter();
    			mChangeStatusButtonFFRunnable = null;
    		}
		};
		mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonFFRunnable, 200);
		
		resetAutoHideTimer();
    }

	private void onButtonRewind() 
	{
		// Mirror of fast forward: at 10 s with a 15 s step the fraction would be negative, so it
		// is clamped to 0 and the item restarts.
		if (isPlaying()) {
        	double sec = 0;
        	double total = 0;
        	if (isPlayingOnTV()) {
        		sec = mMediaProgress;
        		total = mMediaDuration;
        	}
        	else {
        		sec = nativePlayTime();
        		total = sec + nativeRemainTime();
        	}
        	
			int i = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getInt("ForwardRewindPlayback", 15);
            
        	sec -= i;    
        	double percent = sec/total;
            
        	if (percent < 0) {
        		percent = 0;
        	}

	        mButtonFastRewind.clearColorFilter();
	        mButtonFastRewind.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
	        if (mChangeStatusButtonFRRunnable != null) {
	        	mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonFRRunnable);
	        }
        	mChangeStatusButtonFRRunnable = new Runnable() {
        		@Override
        		public void run() {
        			mButtonFastRewind.clearColorFilter();
    				mChangeStatusButtonFRRunnable = null;
        		}
        	};
    		mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonFRRunnable, 200);
                        
            seekToPercent(percent);
        }
		resetAutoHideTimer();
    }

    private void onButtonSubtitleSettings() 
    {
    	// To prevent auto-hide once popupwindow is displayed.
        if (mTimerAutoHide != null) {
            mTimerAutoHide.cancel();
            mTimerAutoHide = null;
        }

        mButtonSubtitle.clearColorFilter();
        mButtonSubtitle.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);    
        if (mChangeStatusButtonSubtitleRunnable != null) {
        	mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonSubtitleRunnable);
        }
    	mChangeStatusButtonSubtitleRunnable = new Runnable() {
    		@Override
    		public void run() {
            	mButtonSubtitle.clearColorFilter();
				mChangeStatusButtonSubtitleRunnable = null;
    		}
    	};
    	mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonSubtitleRunnable, 200);
    	
    	// Row numbers for the chooser. With an embedded track present, row 0 is the embedded track
    	// and file i moves to row i + 1, so file 2 shows as row 3; -1 leaves no row selected.
    	int selectedIndex = -1;
    	ArrayList<String> items = new ArrayList<String>();
    	if (mHasEmbeddedSubtitle) {
    		items.add(CommonUtility.getLocalizedString(R.string.MoviesEmbeddedSubtitle));
    		if (mSubtitleFileIndex >= 0) {
    			selectedIndex = mSubtitleFileIndex + 1;
    		}
    		else {
    			if (mUseEmbeddedSubtitle) {
			    	selectedIndex = 0;
    			}
    		}
    	}
    	else {
    		selectedIndex = mSubtitleFileIndex;
    	}
    	
    	for(int loop=0; loop<mSubtitleFiles.size(); loop++) {
    		items.add(mSubtitleFiles.get(loop));
        }
				    
		// Files the user adds in the popover are appended to mSubtitleFiles. A selection maps the
		// row back through the same offset and loads that subtitle at once.
		SubtitleSettingsFragment  fragment = new SubtitleSettingsFragment(items, selectedIndex, new SubtitleSettingsFragment.SubtitleFilesListerner() {
			// save the added items
			@Override
			public void onSubtitleFilesAdded(ArrayList<String> items) {
				for(int loop=0; loop<items.size(); loop++) {
					mSubtitleFiles.add(items.get(loop));
				}
			}

			@Override
			public void onSubtitleFileSelected(int index) {
		    	if (mHasEmbeddedSubtitle) {
			    	if (index == 0) {
			    		mUseEmbeddedSubtitle = true;
			    		mSubtitleFileIndex = -1;
			    	}
			    	else {
		    			mUseEmbeddedSubtitle = false;
		    			mSubtitleFileIndex = index-1;
			    	}
		    	}
		    	else {
		    		mSubtitleFileIndex = index;
		    	}
		    	loadCurrentSubtitle();						
			}
		}); 

        BUZZPlayer pl = (BUZZPlayer)getActivity();
		// Closing the popover reapplies font, colour, position and timing settings and restarts
		// the auto-hide countdown that was cancelled above.
		pl.showPopoverOnTopWithRootFragment(fragment, new TabsActivity.OnPopoverCloseListerner() {
		            @Override
		            public void onPopoverClosed() {
		            	// reload subtitle settings
		            	loadSubtitleSettings();

		        		// Re-start counting from the opened popupwindow.
		        		resetAutoHideTimer();
		            }
		        }, null, null);

	}

    private void onButtonDone() 
    {
    	// Minimising is offered only if the popup preference is on and stop does not close the
    	// activity; otherwise, or when nothing is playing, Done stops playback.
    	boolean enablePopup = CommonUtility.getBoolValueFromPreference("EnablePopupPlayPopupPlay", true)
    							&& !mIsCloseActivityOnStop;
        if (enablePopup && mIsPlaying) {
        	mIsRunningPopup = true;
        	
        	// Shows the system bar and drops the translucent status flag, because the browser is
        	// visible again under the popup.
        	showHideSystemBar(true);
        	updateFullScreen(false);

    		mShowControls = false;
    		mToolbarPanel.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
    		mControlPanel.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
    		mTextViewSongPath.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
    		mLeftToolbar.setVisibility(mShowControls? View.VISIBLE : View.INVISIBLE);
    		mRightToolbar.setVisibility((mShowControls)? View.VISIBLE : View.INVISIBLE);

    		mListViewSongs.setVisibility(View.GONE);
    		mButtonSongs.setImageResource(R.drawable.list);
    		
    		// With mIsRunningPopup set, the layout shrinks the main view to the popup size from
    		// the preferences.
    		layoutSurfaceView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

    		View browserView = getActivity().findViewById(R.id.main_content_container);
    		browserView.setVisibility(View.VISIBLE);
        	    		
        	// A hint explains the popup the first time, unless the user turned the prompt off.
        	boolean displayMessage = CommonUtility.getBoolValueFromPreference("DisplayPromptMessagePopupPlay", true);
            if (displayMessage) {
            	// Prompt user
            	CommonUtility.ToastStringLongDuration(CommonUtility.getLocalizedString(R.string.PopupPlayMessage));
            }
        }
        else {
    		onButtonStop();
        }
    }

    public void onButtonStop() 
    {
       try {
	    	// Saved first, while the engine or device still reports the position, so the next play
	    	// of this item resumes there.
	    	saveCurrentPlayingPosition();
	    
	        // USER makes the finish step call finish() and close the screen rather than play
	        // another item.
	        mStopReason = STOPREASON_USER;
	    
	        stopMediaPlayer();
	       
	        mButtonStop.clearColorFilter();
	        mButtonStop.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);  
	        if (mChangeStatusButtonStopRunnable != null) {
	        	mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonStopRunnable);
	        }
	    	mChangeStatusButtonStopRunnable = new Runnable() {
	    		@Override
	    		public void run() {
	    			mButtonStop.clearColorFilter();
	    			mChangeStatusButtonStopRunnable = null;
	    		}
	    	};
			mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonStopRunnable, 200);
       } catch (Exception e) { e.printStackTrace(); }
    }

	/**
	 * Tears the player screen down: it drops the surface and overlay, removes this fragment, shows
	 * the browser again and tells the activity that playback finished.
	 */
	private void finish()
	{
		try {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			updateFullScreen(false);
			showHideSystemBar(true);
	
			if (mPlayerScreen != null) {
				((ViewGroup)mMainView).removeView(mPlayerScreen);
		        mPlayerScreen = null;
			}
			
	        if (mSemiTransparentViewInPopup != null) {
	            Log.i(TAG, "### remove mSemiTransparentViewInPopup");
				((ViewGroup)mMainView).removeView(mSemiTransparentViewInPopup);
	        	mSemiTransparentViewInPopup = null;
	        }
			
			mProgressWheel.setVisibility(View.GONE);
				
			FragmentTransaction  ftTabContent = getFragmentManager().beginTransaction();
			ftTabContent.remove(this);
			ftTabContent.commit();
	
			((RelativeLayout)getActivity().findViewById(R.id.player_screen_full)).setVisibility(View.INVISIBLE);
			
			//restore main view
			getActivity().findViewById(R.id.main_content_container).setVisibility(View.VISIBLE);
	
			((BUZZPlayer)getActivity()).onMediaPlayerFinished();
			
			// Set by setCloseActivityOnStop, so stopping ends the whole activity as well.
			if (mIsCloseActivityOnStop) {
				getActivity().finish();
			}
	
			restoreAutoBrightness();
		} catch (Exception e) {
			
		}
	}

	private void restoreAutoBrightness() {
		// Only undoes a switch to manual brightness that changeToNewBrightness made; a user who
		// already used manual mode is left alone.
		if (mNeedRestoreAutoBrightness) {
			mNeedRestoreAutoBrightness = false;
			
			try {
				Settings.System.putInt(AppImpl.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    public void showHideSystemBar(boolean bShow)
    {
    	try {
	   		View decorView = getActivity().getWindow().getDecorView();
			// Hiding the bar sets SYSTEM_UI_FLAG_FULLSCREEN; showing it sets no flags at all.
			int uiOptions = getShowHideFullScreenFlags(!bShow);
			decorView.setSystemUiVisibility(uiOptions);
    	} catch (Exception e) { e.printStackTrace(); }
    }

    @Override
	public void onStart() {
        super.onStart();
        
    }

    @Override
	public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() 
    {
        super.onResume();
 
        try {
		    loadSubtitleSettings();
    
		    // Returning from onPause, which stopped the engine with mStep 0: the cast consumer
		    // removed there is added back, and mediaplayerDidFinish replays the same item from the
		    // saved position and streams.
		    if (mIsPaused) {
		    	mIsPaused = false;
		    	// onPause removed the cast consumer.
		    	((BUZZPlayer)getActivity()).mCastManager.addVideoCastConsumer(mCastConsumer);
		    	mediaplayerDidFinish();
		    }
		    else {
	            resetAutoHideTimer();
	            
	            // Back to normal forward stepping after a fresh start.
	            mStep = 1;
	            
	            // In popup mode the controls are left as they were; in full screen they start
	            // hidden.
	            if (!mIsRunningPopup) {
	            	// keep the status of showing popup
	            	mShowControls = false;
	            	showHideControls();
	            }

		        layoutPlaybackControls();
		    }
	        
	        ImageButton btnLockRotation = (ImageButton)getView().findViewById(R.id.buzz_player_lockrotation);
	        boolean isLockedScreenOrientation = CommonUtility.isLockedScreenRotation(getActivity());
	        if (btnLockRotation != null) {
	        	btnLockRotation.setImageResource(isLockedScreenOrientation ? R.drawable.iconlockrotation_white : R.drawable.iconunlockrotation_white);
	        }
    	
		    layoutPlaybackControls();
        } catch (Exception e) {}
    }

    @Override
	public void onPause() 
    {
    	try {
			super.onPause();

	    	// Set first so that mediaplayerDidFinish, run when the stopped engine returns, does
	    	// nothing while the fragment is paused.
	    	mIsPaused = true;
		    saveCurrentPlayingPosition();
	
	        // Remembered so the replay after resume selects the same tracks.
	        mPausedVideoStreamIndex    = nativeVideoStreamIndex();
	        mPausedAudioStreamIndex    = nativeAudioStreamIndex();
	        mPausedSubtitleStreamIndex = nativeSubtitleStreamIndex();
	
	    	// A step of 0 makes the replay in onResume pick the same item.
	    	mStep = 0;
	        stopMediaPlayer();    
	        mShowControls = false;
	        
			((BUZZPlayer)getActivity()).mCastManager.removeVideoCastConsumer(mCastConsumer);
			
			restoreAutoBrightness();

   		} catch (Exception e) { e.printStackTrace(); }
    }

    public void setCloseActivityOnStop() {
    	mIsCloseActivityOnStop = true;
    }

	private void loadSubtitleSettings()    
	{
	    // Should read from subtitle settings now
	    try {
		    mTextViewSubtitle.setTextSize(SubtitleSettingUtilities.getRealFontSizePreference(AppImpl.getContext()));
		    mTextViewSubtitle.setTextColor(SubtitleSettingUtilities.getRealFontColorPreference(AppImpl.getContext()));
		    
		    String strFontName = SubtitleSettingUtilities.getFontNamePreference(AppImpl.getContext());
		    String strPath = null;
		    
		    // The activity's font table maps a font file path to its display name; the path whose
		    // name matches the preference ignoring case is loaded. With no match the typeface
		    // stays unchanged.
		    HashMap<String,String> supportedFonts = ((BUZZPlayer)getActivity()).m_SupportedFonts;
		    Iterator<String> myVeryOwnIterator = supportedFonts.keySet().iterator();
		    while(myVeryOwnIterator.hasNext()) {
		        String key = myVeryOwnIterator.next();
		        String value = supportedFonts.get(key);
		        if (value.equalsIgnoreCase(strFontName)) {
		        	strPath = key;
		        	break;
		        }
		    }

		    if (strPath != null) {
			    Typeface typeface = Typeface.createFromFile(strPath);
			    mTextViewSubtitle.setTypeface(typeface);
		    }
		    
		    // A display preference of 0 hides subtitles and any other value shows them.
		    int i = SubtitleSettingUtilities.getDisplaySubtitlePreference(AppImpl.getContext());
		    mTextViewSubtitle.setVisibility((i == 0) ? View.INVISIBLE : View.VISIBLE);
		    
		    i = SubtitleSettingUtilities.getPositionPreference(AppImpl.getContext());
		    // Position 0 puts subtitles at the bottom, 1 at the top, and any other value in the
		    // centre.
		    int gravity = Gravity.CENTER;
		    if (i == 0) {
		    	 gravity = Gravity.BOTTOM | Gravity.CENTER;
		    }
		    else if (i == 1) {
		      	 gravity = Gravity.TOP | Gravity.CENTER;
		    }
		    mTextViewSubtitle.setGravity(gravity);
		    
		    // Offset in seconds that Timer_Tick adds before looking up a cue.
		    m_SubtitleTimeOffset = SubtitleSettingUtilities.getTimingOffSetPreference(AppImpl.getContext());
	    } catch (Exception e) {}
	}

	private void setScreenModeButtonImage() {
		// Icon for the current screen mode: fit, fill, or stretch for any other value.
		if (mScreenMode == 0) {
			mButtonScreenFittingMode.setImageResource(R.drawable.screen_aspect_fitscreen);
		}
		else if (mScreenMode == 1) {
			mButtonScreenFittingMode.setImageResource(R.drawable.screen_aspect_fullscreen);
		}
		else {
			mButtonScreenFittingMode.setImageResource(R.drawable.screen_stretch);
		}
	}

	/**
	 * Brings a popup back to full screen: it lays out surface and controls, applies the current
	 * show/hide state, and hides the browser behind the player.
	 */
	private void restorePlayerScreen() {
		try {
			mIsRunningPopup = false;

			layoutSurfaceView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			layoutPlaybackControls();

			showHideControls();
			
			getActivity().findViewById(R.id.main_content_container).setVisibility(View.GONE);
			
			ImageButton btnLockRotation = (ImageButton)getView().findViewById(R.id.buzz_player_lockrotation);
			if (btnLockRotation != null) {
				boolean isLockedScreenOrientation = CommonUtility.isLockedScreenRotation(getActivity());
				btnLockRotation.setImageResource(isLockedScreenOrientation ? R.drawable.iconlockrotation_white : R.drawable.iconunlockrotation_white);
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	private int getShowHideFullScreenFlags(boolean bFullScreen) {

		// Starts from 0, so the clear branch also yields 0 and the result is either 0 or the
		// fullscreen flag alone.
		int uiOptions = 0;
		if (!bFullScreen) {
			// clear
			uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		
		return uiOptions;
	}

    private void setupFullScreen(boolean bFullScreen) {
    }

	private void changePopupMode() {
  		Log.i(TAG, "### changePopupMode");
        // Popup sizes cycle 1, 2, 0, 1 on each double tap; the new value is saved, and
        // layoutSurfaceView sizes the popup from it.
        int popupSize = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getInt("PopupSizePopupPlay", 1);
        popupSize++;
        if (popupSize > 2) {
        	popupSize = 0;
        }
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit();
	    try {	       
	        editor.putInt("PopupSizePopupPlay", popupSize);
	        editor.commit();
	    } catch (Exception e) {}

	    layoutSurfaceView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

    public Boolean isRunningPopup() {
        return mIsRunningPopup;
    }

    public void updateAutolockScreen() {
		try {
	        // Re-reads the keep-screen-on preference so a settings change applies without
	        // restarting playback.
	        Boolean unlockscreen = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getBoolean("DisableAutoLockScreenPreference", true);

			if (unlockscreen) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) { e.printStackTrace(); }
    }

    public boolean initAudio() {
        // The audio output thread is created per view; its use is outside this class.
        mAudioThread = new AudioThread(getActivity());
        return true;
    }

    public boolean initRender() {
       return true;
    }

    private void createGLContext() {
    }

    /**
     * Presents the GL view's frame; when the hardware surface path is in use there is no GL view
     * and nothing happens.
     */
    public void flipBuffers() {
        try {
	        if (mSurfaceGLView != null) {
	          mSurfaceGLView.flipEGL();
	        }          
        } catch (Exception e) { e.printStackTrace(); }
    }

	/**
	 * Starts a MediaCodec decoder for the stream and returns 0. It returns -1 when no codec data
	 * is given, when the renderer path is off, when the codec name is not one of the six handled,
	 * or when the codec fails.
	 */
	public int initH264Decoder(final String codecname, final int width,
			final int height, final byte[] extradata) {
		int ret = -1;
		// Figure out the right orientation
		try {
			// The surface is laid out again on the UI thread, where nativeVideoSize is read again,
			// so the display rectangle follows this stream's size.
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
				// The engine's codec name is matched by substring in this order, and the first
				// match sets the MIME type; "h264" also marks the stream for the avcC conversion
				// below.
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
						// Codec data that already starts with the 00 00 00 01 start code, or any
						// non-H.264 data, goes to csd-0 unchanged.
						if ((extradata[0] == 0 && extradata[1] == 0
								&& extradata[2] == 0 && extradata[3] == 1)
								|| isH264 == false)
							mVideoFormat.setByteBuffer("csd-0",
									ByteBuffer.wrap(extradata));
						else {
							// avcC header: convert SPS and PPS to Annex B start-code form
							int spsindex = 0;
							// Otherwise the H.264 data is read as an avcC record: SPS length in
							// bytes 6-7 (big-endian), SPS bytes from 8, one count byte, then PPS
							// length and PPS bytes. For an SPS length of 25, the PPS count byte
							// sits at 33.
							int nallength = extradata[5] & 0x1f;
							spsindex += 6;
							short spslen = ByteBuffer.wrap(extradata,
									spsindex, 2).getShort();
							spsindex += 2;
							// Each parameter set is copied behind a four-byte start code, and the
							// SPS and PPS go to csd-0 and csd-1.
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
					// The decoder renders straight to the surface view, so mSurfaceHolder has to
					// be set before this call.
					mH264Decoder = MediaCodec.createDecoderByType(codec_mime);
					mH264Decoder
							.configure(mVideoFormat, mUseRenderer ? mSurfaceHolder
									.getSurface() : null, null, 0);
					mH264Decoder.start();
					// A new timestamp list, paired by position with the packet queue, and the
					// ready flag let decodeH264Data start queueing.
					mPtsInput = new ArrayList<Double>();
					mIsRequestStopDecodeThread = false;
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
		// Cleared first so decodeH264Data rejects new packets, then the decode thread is told to
		// stop and waited for in 10 ms steps with no time limit.
		mDecoderReady = false;
		if (mH264Decoder != null) {
			try {
				mIsRequestStopDecodeThread = true;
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
		// Returns 0 without queueing when no decoder is running, so packets arriving before
		// initH264Decoder or after destroy are dropped.
		if (mDecoderReady == false)
			return ret;
		if (mH264Decoder == null)
			return ret;

		try {
			finalduration = duration;
			finalserial = serial;
			// The caller is held while more than 400 packets wait, in 10 ms sleeps; this is how
			// the engine's demuxer is slowed to the decoder's pace.
			while (mPackets.size() > 400) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A key frame arriving behind more than 10 waiting packets discards them and their
			// timestamps, so decoding jumps forward to this key frame.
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
			// The decode thread is made on the first packet and runs until
			// mIsRequestStopDecodeThread is set.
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
										 // Waits up to 1 ms for an input slot; if none is free
										 // this pass skips input and only drains output.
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
													// An empty queue, after a sync clear, or an empty
													// packet skips to the next pass without using the
													// input slot.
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
														// The timestamp at the head of mPtsInput belongs to
														// this packet, because both lists are appended and
														// trimmed together.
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
														// The engine timestamp is scaled by 200000 and given
														// as the presentation time, which MediaCodec takes
														// in microseconds.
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
								// Output is drained on every pass, including passes where no input
								// was queued.
								try {
									MediaCodec.BufferInfo buffinfo = new MediaCodec.BufferInfo();
									int outIndex = mH264Decoder.dequeueOutputBuffer(
											buffinfo, 1000);
									switch (outIndex) {
									case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
										Log.d("DecodeActivity",
												"INFO_OUTPUT_BUFFERS_CHANGED");
										// Buffer or format changes only reset the cached output
										// state; rendering goes through the surface, so nothing
										// else needs updating.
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
										// Frames are dropped by a counter when the queue backs up.
										// With 12 waiting at 1.0x, every fourth frame is skipped;
										// at 2.0x only every second is shown, and with more than
										// 15 waiting, every fourth. With 4 or fewer waiting, all
										// frames are shown.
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
										// true draws the frame on the surface and false discards
										// it.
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

	/**
	 * Starts an AAC-LC encoder at 128 * 1024 bit/s for the given channel count and sample rate,
	 * and returns 0; on failure mAACEncoder is null and -1 is returned.
	 */
	public int initAACEncoder(int channels, int sampleRate) {
		int ret = -1;
		try {
			mIsRequestStopAACEncodeThread = false;
			mAACEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			MediaFormat format = new MediaFormat();
			format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
			format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
			format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
			// Input buffers hold at most 8192 bytes, so each PCM packet passed to encodeDataToAAC
			// has to fit that size.
			format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192*1);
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
			mAACEncoder = null;
		}
		return ret;
	}

	public int destroyAACEncoder() {
		int ret = -1;
		if (mAACEncoder != null) {
			try {
				// The encoder thread is told to stop and waited for in 10 ms steps before the
				// codec is stopped and both queues are emptied.
				mIsRequestStopAACEncodeThread = true;
				while (aacencoderThread != null && aacencoderThread.isAlive()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mAACEncoder.stop();
				mAACEncoder.release();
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

	/**
	 * Always returns 0. PCM and its timestamp go on the queues for the encoder thread; a null PCM
	 * buffer asks for a flush.
	 */
	public int encodeDataToAAC(final byte[] pcm, long pts) {
		if (!mIsRequestStopAACEncodeThread && (mAACEncoder != null)) {
			try {
				// With a live encoder thread, a null buffer discards everything queued, leaves
				// only the flush marker, then waits 100 ms so the thread reaches it before new
				// audio arrives.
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
				// The encoder thread starts on the first call and runs until
				// mIsRequestStopAACEncodeThread is set or the encoder goes away.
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
											// A zero timeout means a busy encoder skips input this
											// pass and only drains output.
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
												// The flush marker resets the codec and drops any
												// audio queued behind it.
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
														// The PCM bytes are queued with the timestamp taken
														// from the head of mAudioPts.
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
													aacOutputBuffers = mAACEncoder.getOutputBuffers();
													break;
												case MediaCodec.INFO_TRY_AGAIN_LATER: {
													break;
												}
												default: {
													// The encoded bytes are copied out so the codec
													// buffer can be returned at once.
													ByteBuffer bufferOut = aacOutputBuffers[outputBufferIndex];
													int buff_size = aacBufferInfo.size;
													byte[] outputBuffer =  new byte[buff_size];
													bufferOut.get(outputBuffer, 0,  buff_size);
													// Outputs of two bytes or fewer are only logged;
													// larger ones go to the engine with their
													// presentation time.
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
										// With nothing queued, the thread polls every 10 ms.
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

    private long timestamp() {
        // Monotonic time in microseconds, the unit MediaCodec timestamps use.
        return System.nanoTime() / 1000;
    }

    /**
     * Drains and discards output until a 50 ms wait returns nothing.
     */
    private void flushMediaCodec(MediaCodec mc) {
        int TIMEOUT_USEC = 50000;
        int decoderStatus = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (decoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
            decoderStatus = mc.dequeueOutputBuffer(info, TIMEOUT_USEC);
            if (decoderStatus >= 0) {
                mc.releaseOutputBuffer(decoderStatus, false);
            }
        }
    }

    /**
     * Starts an H.264 encoder and returns its SPS and PPS, so the caller can write stream headers
     * before any frame is encoded. Returns null if the parameter sets were not found.
     */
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
            // Requests a key frame every second.
            mediaFormat.setInteger("i-frame-interval", 1);
            mH264Encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mH264Encoder.start();

            mVideoPts = new ArrayList<Long>();
            mYUVPackets.clear();
            long begin = timestamp();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[] inputBuffers = mH264Encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mH264Encoder.getOutputBuffers();
            // A YUV 4:2:0 frame takes width * height * 3 / 2 bytes; 1280 x 720 needs 1,382,400.
            // This buffer is never filled and only primes the encoder.
            int MAX_BUFF_SIZE = width * height * 3 / 2;
            byte[] vbuff = new byte[MAX_BUFF_SIZE];
            byte[] packdata = new byte[128];

            // Both cursors start past the four-byte start code that opens the first packet.
            int pos = 4;
            int b = 4;
            long encodedSize = 0;

            // Feed blank frames until the encoder emits its codec config (SPS/PPS) or the time limit passes
            while (encodedSize < 1000 * 5000) {

                // Frame-sized buffers are queued until the encoder reports its parameter sets.
                // encodedSize counts microseconds, so the loop gives up after 5 seconds.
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

                        // When the format change arrives, csd-0 and csd-1 are joined into the
                        // result in that order.
                        MediaFormat format = mH264Encoder.getOutputFormat();
                        ByteBuffer sps = format.getByteBuffer("csd-0");
                        ByteBuffer pps = format.getByteBuffer("csd-1");

                        short sps_len = (short) sps.remaining();
                        short pps_len = (short) pps.remaining();

                        result = new byte[sps_len + pps_len];
                        sps.get(result, 0, sps_len);
                        pps.get(result, sps_len, pps_len);
                        break;
                    }
                } else if (currentdequeueoutputindex >= 0) {
                    int current_buff_size = info.size;

                    // Small outputs that begin with a start code are taken to be the parameter set
                    // packet and split below.
                    if (current_buff_size < 128) {
                        outputBuffers[currentdequeueoutputindex].get(packdata, 0, current_buff_size);

                        if (current_buff_size > 0 && ((packdata[0] == 0x00)
                                && (packdata[1] == 0x00) && (packdata[2] == 0x00) && (packdata[3] == 0x01))) {
                            byte[] SPS = null;
                            byte[] PPS = null;

                            // Split the Annex-B packet at its start codes into SPS and PPS units
                            while (pos < current_buff_size) {
                                while (!((packdata[pos + 0] == 0x00) && (packdata[pos + 1] == 0x00)
                                        && (packdata[pos + 2] == 0x00)
                                        && (packdata[pos + 3] == 0x01)) && ((pos + 3) < current_buff_size)) {
                                    ++pos;
                                }
                                if ((pos + 3) >= current_buff_size) {
                                    pos = current_buff_size;
                                }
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
                                // The result is two start codes each followed by a unit: 00 00 00
                                // 01 SPS 00 00 00 01 PPS, 8 bytes longer than the two units.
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
            // The primed encoder is released and a new one is made with the same format, so frames
            // fed later start on a clean codec.
            mH264Encoder.stop();
            mH264Encoder.release();
            mH264Encoder = null;

            mH264Encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mH264Encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mH264Encoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mH264Encoder = null;
        }

        return result;
    }

    public int destroyH264Encoder() {
        int result = -1;
        try {
            if (mH264Encoder != null) {
                // The thread gets about one second (100 sleeps of 10 ms) to stop before it is
                // interrupted and the codec is released; -1 is returned when no encoder exists or
                // releasing fails.
                mIsRequestStopH264EncodeThread = true;
                Log.i(TAG, "### destroyH264Encoder 1");
                int ln = 0;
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
                mH264Encoder.release();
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
     * Always returns 0. Frames are queued for the encoder thread; a null frame while the thread
     * runs asks for a flush.
     */
    public int encodeDataToH264(byte[] yuvdata, long pts) {
        if (mIsRequestStopH264EncodeThread || mH264Encoder == null) {
            return 0;
        }

        try {
            // Frames are queued, and so is a null when no live thread exists yet; only a null with
            // a running thread takes the flush path below.
            if (yuvdata != null || h264encoderThread == null || !h264encoderThread.isAlive()) {
                {
                    {
                        // The caller waits while more than 100 frames are queued, in 10 ms sleeps,
                        // unless a stop request arrives.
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
                        synchronized (mVideoPts) {
                            mVideoPts.add(pts);
                        }
                    }
                }

                // The encoder thread starts on the first frame and loops until a stop request or
                // the encoder is released.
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
                                    // Waits up to 1 ms for an input slot, and the buffer arrays
                                    // are read again each pass in case the codec replaced them.
                                    int inputBufIndex = mH264Encoder.dequeueInputBuffer(TIMEOUT_USEC);

                                    inputBuffers = mH264Encoder.getInputBuffers();
                                    outputBuffers = mH264Encoder.getOutputBuffers();
                                    if (inputBufIndex >= 0) {
                                        byte[] currentyuvdata = null;
                                        // The frame and timestamp come off the heads of their
                                        // queues together, and a missing timestamp becomes 0.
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
                                        // The frame is copied into the codec's buffer and queued
                                        // with its timestamp and no flags.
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
                                    // Waits up to 1 ms for encoded output each pass.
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
                                            // The output is copied out so the buffer can be
                                            // released after the engine callback.
                                            byte[] outputBuffer = new byte[info.size];
                                            buffer.get(outputBuffer, 0, info.size);
                                            // NAL header 0x65 marks an IDR slice
                                            Boolean keyFrame = false;
                                            if (outputBuffer[4] == 0x65) {
                                                keyFrame = true;
                                            }
                                            // Until the first key frame arrives, output is logged
                                            // and dropped, so the engine's stream begins on a key
                                            // frame.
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
            // Reached only for a null frame while the thread runs: the queue keeps just the flush
            // marker, and the caller waits 100 ms for the thread to act on it.
            Log.i(TAG, "#= flush H264 encoder codec");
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
     * One flag drives the toolbar, the control panel, both side toolbars, the title and the system
     * bar together.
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
            // Any running countdown is dropped, so each interaction restarts the six seconds.
            if (mTimerAutoHide != null) {
                mTimerAutoHide.cancel();
                mTimerAutoHide = null;
            }
            // No countdown while the song list is open or when the auto-hide preference is off.
            if (!mListViewSongs.isShown()) {
                boolean autohide = CommonUtility.getBoolValueFromPreference("AutoHidePlaybackControlsPlayback", true);
                if (autohide) {
                    mTimerAutoHide = new Timer();
                    // The task hides the controls on the UI thread if the toolbar is showing, then
                    // cancels its timer, so although it is scheduled every 6 s it runs once.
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
        // The first call keeps the caller's list itself; later calls copy into the existing list
        // so the adapter built on it sees the change.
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
        // With shuffle on, the list is shuffled and then sorted so the chosen item comes first;
        // playback starts at index 0, and the index argument is used only without shuffle.
        Boolean shuffle = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getBoolean("ShufflePlayback", false);
        if (shuffle) {
            final Random random = new Random();
            final MediaItemInfo playItem = m_SongItems.get(index);
            // Keeps the selected item first and orders the rest randomly
            Comparator<MediaItemInfo> comperator = new Comparator<MediaItemInfo>() {
                @Override
                public int compare(MediaItemInfo h1, MediaItemInfo h2) {
                    int value;
                    // Any item equal to the selected one sorts ahead. Other pairs compare equal,
                    // so the stable sort keeps the shuffled order.
                    if (h1.equals(playItem) && !h2.equals(playItem)) {
                        value = -1;
                    } else if (h2.equals(playItem) && !h1.equals(playItem)) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                    return value;
                }
            };
            Collections.shuffle(m_SongItems, random);
            Collections.sort(m_SongItems, comperator);
            // The chosen item was sorted to the front, so playback starts there.
            mSongIndex = 0;
            if (mSongListAdapter != null) {
                mSongListAdapter.notifyDataSetChanged();
            }
        } else {
            mSongIndex = index;
        }

        // Pass false to only load the list; a later playCurrentSong or surface creation starts the
        // item.
        if (play) {
            playCurrentSong(false);
        }
    }

	/**
	 * Prepares and starts the item at mSongIndex: it resets per-item state, initialises the
	 * engine, picks the decoder path on a worker thread, then on the UI thread builds a new player
	 * screen or hands the item to a cast device.
	 */
	private  void playCurrentSong(boolean autoPlay) {
		try{
			/* clean cache streaming files */
            File rootFile = Environment.getExternalStorageDirectory();
	    	String strTmpFolder = rootFile.getAbsolutePath() + "/" + ".castingtmp";
	    	// Segments left from an earlier cast are removed before the new item.
	    	CommonUtility.deleteItem(new File(strTmpFolder));
	    	/* end clean cache streaming files */
			
			mAirplayIsPaused = false;
			
			mVideoStreams.clear();
			mAudioStreams.clear();
			mSubtitleStreams.clear();
			
			mMediaDuration = 0.0;
			mMediaProgress = 0.0;
			
			// UNKNOWN lets the new session finish normally until a control sets another reason.
			mStopReason = STOPREASON_UNKNOWN;
	         
	        mMainView.setBackgroundColor(Color.BLACK);
	        
			int currVolume = 50;
			// Balance back to centre, and both channel labels back to 100%.
			nativeVolumeBalance(currVolume);
			
			int volleft = 100;
			int volright = 100;			
			mTextViewVolumeLeft.setText("L:" + volleft + "%");
			mTextViewVolumeRight.setText("R:" + volright + "%");
			mSeekBarVolumeBalance.setProgress(currVolume);
			
			// The speed label goes back to 1.0x for the new item.
			String strValue = String.format(Locale.ENGLISH,"%.1f x", 1.0f);
	    	mSpeedValueText.setText(strValue);
	        
	        
	        final String filePath = getCurrentSong();
	        final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
	        DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			final int width = displayMetrics.widthPixels;
			final int height = displayMetrics.heightPixels;
			// After a pause the engine gets the three stream indexes saved in onPause, with the
			// first-language flag set to 1; the indexes are reset to -1 once they are used.
			if(mPausedVideoStreamIndex >=0 || mPausedAudioStreamIndex >=0 || mPausedSubtitleStreamIndex >=0){
				/* start again with the stream indexes kept on pause */
				int isPlayingFirstLanguageTrack = 1;
				String defaultLang = Locale.getDefault().getISO3Language();
				String filterVideoLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringVideo", defaultLang);
				String filterAudioLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringAudio", defaultLang);
				String filterSubtitleLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringSubtitle", defaultLang);
				// Repeat modes below 2 are passed as 0, because repeating the whole list is
				// handled here by mediaplayerDidFinish.
				int isRepeat = app_preferences.getInt("RepeatPlayback", 0);
				if (isRepeat < 2)
					isRepeat = 0;
				nativeInit(width,height,isRepeat,isPlayingFirstLanguageTrack,
						mPausedVideoStreamIndex,mPausedAudioStreamIndex,mPausedSubtitleStreamIndex,
						filterVideoLanguagePlaybackModes,filterAudioLanguagePlaybackModes,filterSubtitleLanguagePlaybackModes);
				mPausedVideoStreamIndex = -1;
				mPausedAudioStreamIndex = -1;
				mPausedSubtitleStreamIndex = -1;
			}else{
				int isPlayingFirstLanguageTrack = app_preferences.getInt("MediaLanguageMode",0);
				// The preferred track indexes are stored 1-based, so the default 1 gives 0.
				int isPlayingDefaultVideoTrack = app_preferences.getInt("MediaLanguageModeIndexVideo",1) - 1;
				int isPlayingDefaultAudioTrack = app_preferences.getInt("MediaLanguageModeIndexAudio",1) - 1;
				int isPlayingDefaultSubtitleTrack = app_preferences.getInt("MediaLanguageModeIndexSubtitle",1) - 1;
				String defaultLang = Locale.getDefault().getISO3Language();
				String filterVideoLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringVideo", defaultLang);
				String filterAudioLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringAudio", defaultLang);
				String filterSubtitleLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringSubtitle", defaultLang);
				int isRepeat = app_preferences.getInt("RepeatPlayback", 0);
				if (isRepeat < 2)
					isRepeat = 0;
				nativeInit(width,height,isRepeat,isPlayingFirstLanguageTrack,
						isPlayingDefaultVideoTrack,isPlayingDefaultAudioTrack,isPlayingDefaultSubtitleTrack,
						filterVideoLanguagePlaybackModes,filterAudioLanguagePlaybackModes,filterSubtitleLanguagePlaybackModes);
			}
			mProgressWheel.setVisibility(View.VISIBLE);

			mProgressWheel.setTextColor(Color.WHITE);
			mProgressWheel.spin();
			
			if (this.mSubtitleClearHandlerRunnable != null) {
				this.mSubtitleClearHandler.removeCallbacks(this.mSubtitleClearHandlerRunnable);
				this.mSubtitleClearHandlerRunnable = null;
			}
			this.mTextViewSubtitle.setText(" ");
			
			if(!mIsRunningPopup){
				// set layout for user control
				android.widget.RelativeLayout.LayoutParams popupparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				RelativeLayout playerLayout = (RelativeLayout)getActivity().findViewById(R.id.player_screen);
				playerLayout.setLayoutParams(popupparams);
				playerLayout.setX(0);
				playerLayout.setY(0);
				/* end set layout for user control */
			}
			
			// Choosing the decoder path can mean querying the engine and the codec list, so it
			// runs off the UI thread; the UI work waits for it.
			new Thread(new Runnable() {
			    public void run() {
			    	try{
			    		if(!isPlayingOnTV()){
				    		// Preference 0 allows hardware decoding when a device decoder exists;
				    		// any other value forces the GL path.
				    		final int videoDecoderEngine = app_preferences.getInt("PreferredVideoDecoderPlayback", 0);
				    		if(videoDecoderEngine == 0){
					    		String codecname = nativeGetCodecName(filePath);
								Boolean isSupportCodec = false;
				    			if (codecname != null) {
					    			String mime = null;
									if (codecname.contains("h264")) {
										mime = MediaFormat.MIMETYPE_VIDEO_AVC;
									} else if (codecname.contains("mpeg4")) {
										mime = MediaFormat.MIMETYPE_VIDEO_MPEG4;
									} else if (codecname.contains("vp8")) {
										mime = MediaFormat.MIMETYPE_VIDEO_VP8;
									} else if (codecname.contains("vp9")) {
										mime = MediaFormat.MIMETYPE_VIDEO_VP9;
									} else if (codecname.contains("hevc")) {
										mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
									} else if (codecname.contains("h263")) {
										mime = MediaFormat.MIMETYPE_VIDEO_H263;
									}
									
									
				    				// Any device video decoder whose type contains the MIME string
				    				// counts as support; the search stops at the first match.
				    				if(mime != null){
										ArrayList<MediaCodecInfo> info = supportedVideoDecoder();
										for(int loop=0;loop<info.size();loop++){
											MediaCodecInfo codec = info.get(loop);
	
										    String[] types = codec.getSupportedTypes();
											for (int i = 0; i < types.length; i++) {
												isSupportCodec = types[i].contains(mime);
												if(isSupportCodec)
													break;
					 						}
											if(isSupportCodec)
												break;
										}
				    				}
				    				
				    			}

								Log.i(TAG,"### isSupportCodec: " + isSupportCodec);
								
								mUseRenderer = isSupportCodec;
				    		}else {
				    			mUseRenderer = false;
				    		}
				    	}
			    	}catch (Exception e){
			    		e.printStackTrace();
			    	}
			    	
			    	try{
			    	// Views can be built only on the UI thread, so the rest of setup is posted
			    	// there.
			    	BUZZMediaPlayer.this.getActivity().runOnUiThread(new Runnable(){
				    	@Override
				    	public void run(){
							try{
								
								/* remove previous player screen and overlay */
								if(mPlayerScreen != null){
									((ViewGroup)mMainView).removeView(mPlayerScreen);
									mPlayerScreen = null;
								}
									
								if(mSemiTransparentViewInPopup != null){
									Log.i(TAG,"### remove mSemiTransparentViewInPopup");
									((ViewGroup)mMainView).removeView(mSemiTransparentViewInPopup);
									mSemiTransparentViewInPopup = null;
								}

								
							    
							    // After a return from casting the saved position is always used;
							    // otherwise the remember-position preference decides.
							    Boolean isResumeAutomatic = true;
							    if(!mResumePlaybackPosition)
							    	isResumeAutomatic = app_preferences.getBoolean("RememberPlayingPositionPlayback",true);
								mResumePlaybackPosition = false;
							    if(isResumeAutomatic)
							    	mCurrentPlayingTime = app_preferences.getInt("CurrentPos:" + getCurrentSong(),0);
								else
									mCurrentPlayingTime = 0;
							    
							    // A saved position is used once and then cleared, so the next play
							    // of this item starts from the beginning.
							    if(mCurrentPlayingTime > 0){
									SharedPreferences.Editor editor = app_preferences.edit();
									editor.putInt("CurrentPos:" + getCurrentSong(), 0);
					    			editor.commit();
								}
								
								mTextViewSongPath.setText("");
						
						        mPlayerScreen = new PlayerScreenLayout(getActivity().getApplication());
						        
						        ((ViewGroup)mMainView).addView(mPlayerScreen, 0);
						        final RelativeLayout.LayoutParams layoutParamsSubtitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						        
						        mPlayerScreen.setLayoutParams(layoutParamsSubtitle);
								mPlayerScreen.setClipChildren(true);
						        
								// When casting, no local surface is made. An AirPlay index is
								// cleared and chosen again, so onChooseAirPlayDeviceAtIndex runs
								// its whole start path for the new item.
								if(isPlayingOnTV()){
									if(mCurrentAirPlayDeviceIndex >= 0){
										int idx = mCurrentAirPlayDeviceIndex;
										mCurrentAirPlayDeviceIndex = -1;
										onChooseAirPlayDeviceAtIndex(idx);
									}else{
										playCurrentSongOnChromecast();
									}
									
									mTextViewSongPath.setText("");
									
						    		MediaItemInfo mediaItem = m_SongItems.get(mSongIndex);
						    		String currentSongPath = mediaItem.getPath();
						    		mediaplayerWillStart(currentSongPath);
								}else{
									
									// The SurfaceView is for MediaCodec output. Its surfaceCreated
									// callback starts the play thread, so local playback begins
									// only once a surface exists.
									if(mUseRenderer){
										mSurfaceSystemView = new SurfaceView(getActivity().getApplication());
										mSurfaceSystemView.setId(3000);
										
										mSurfaceHolder = mSurfaceSystemView.getHolder();
										mSurfaceHolder.addCallback(BUZZMediaPlayer.this);
										
										mPlayerScreen.addView(mSurfaceSystemView, 0);
									}else{
										// Software path: the GL view's surface callbacks come to
										// this fragment as well, and surfaceCreated starts the
										// play thread.
										mSurfaceGLView = new BUZZPlayerGLSurfaceView(getActivity());
										mSurfaceGLView.setId(3000);
										SurfaceHolder surfaceHolder = mSurfaceGLView.getHolder();
										surfaceHolder.addCallback(BUZZMediaPlayer.this);
										mPlayerScreen.addView(mSurfaceGLView, 0);
									}
									
							    }
								
								/*Add semi transparent control*/ 
							    mSemiTransparentViewInPopup = new View(getActivity());
							    mSemiTransparentViewInPopup.setBackgroundColor(Color.GRAY);
							    mSemiTransparentViewInPopup.setAlpha(0.0f);
							    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
							    mSemiTransparentViewInPopup.setLayoutParams(params);
							   	
							    ((ViewGroup)mMainView).addView(mSemiTransparentViewInPopup,3);
							    mSemiTransparentViewInPopup.setVisibility(View.GONE);
							    /*End Add semi transparent control*/ 
							    
							    mMainView.setBackgroundColor(Color.BLACK);
								
								/* handle basic touch event */
								final RelativeLayout mainScreenLayout = (RelativeLayout) getActivity().findViewById(R.id.player_screen_full);
								
								// Gestures on the full screen. Each handler restarts the auto-hide
								// countdown, and most act only when the gesture preference is on
								// and the stream panel is closed.
								SimpleFingerGestures sfg = new SimpleFingerGestures((BUZZPlayer)getActivity());
								sfg.setOnFingerGestureListener(new SimpleFingerGestures.SimpleOnFingersGestureListener()
								{
									@Override
									public boolean onDown(MotionEvent e){
										resetAutoHideTimer();
										return true;
									}
									
									@Override
									public boolean isHandleTouchEvent() {
										resetAutoHideTimer();
										// Returning false in popup mode leaves touches to the
										// popup drag listener below.
										return !mIsRunningPopup;
									}
									
									// Pinch is gesture kind 8, with 10 as its position. Its
									// configured action gets a change of +0.1, or -0.1 when the
									// action is descending, and runs once.
									@Override
									public boolean onPinch(int fingers, long gestureDuration){
										resetAutoHideTimer();
										boolean handle = false;
										if(shouldHandleGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen()){
											int iGestureKind = 8;
								        	int iGesturePosition = 10;
								        	mGestureInfo = createGestureInfoForGestureKindAtPosition(iGestureKind,iGesturePosition);
								        	
								        	boolean gesture_ascending = false;
								        	if(mGestureInfo != null){
								        		gesture_ascending = mGestureInfo.getBoolean("gesture_ascending",true);
								        	}
								        	
								        	float totalChangedValue = 0.1f;
								        	
								        	float changedValueInfo = (gesture_ascending ? (totalChangedValue) : (-totalChangedValue));
								        	mGestureInfo.putFloat("gesture_regconizer_changed_value", changedValueInfo);
								        	
								        	handleGestureAction();
							        	    
								        	mGestureInfo = null;
								        	handle = true;
							        	}
										return handle;
									}

								    @Override
								    public boolean onUnpinch(int fingers, long gestureDuration)
								    {
								    	resetAutoHideTimer();
								    	boolean handle = false;
								        if(shouldHandleGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen()){
								        	int iGestureKind = 8;
								        	int iGesturePosition = 10;
								        	mGestureInfo = createGestureInfoForGestureKindAtPosition(iGestureKind,iGesturePosition);
								        	
								        	boolean gesture_ascending = false;
								        	if(mGestureInfo != null){
								        		gesture_ascending = mGestureInfo.getBoolean("gesture_ascending",true);
								        	}
								        	
								        	// unpinch changes the value in the opposite direction of pinch
								        	float totalChangedValue = -0.1f;
								        	
								        	float changedValueInfo = (gesture_ascending ? (totalChangedValue) : (-totalChangedValue));
								        	mGestureInfo.putFloat("gesture_regconizer_changed_value", changedValueInfo);
								        	
								        	handleGestureAction();
							        	    
								        	mGestureInfo = null;
								        	handle = true;
								        }
								    	
								        return handle;
								    }
								    
								    public boolean isHandleMoveDiagonal(){
								    	return false;
								    }
								    
								    @Override
									public boolean onMoveVertical(int fingers, PointF moveOrigin, double changedValue){
										boolean handle = false;
								    	// Moves continue only a gesture begun as continuous; after
								    	// a discrete one mGestureInfo is null and moves are
								    	// ignored.
								    	if(shouldHandleOnGoingGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen() && mGestureInfo != null){
								    		resetAutoHideTimer();
								        	mGestureInfo.putInt("gesture_state",2);
								        	// Vertical handlers negate the change before use;
								        	// horizontal ones pass it through.
								        	calcGestureChangedValue(-changedValue);
			                                handleGestureAction();
								        	handle = true;
								    	}
								    	return handle;
								    }
								
									@Override
									public boolean onEndMoveVertical(int fingers, PointF moveOrigin, double changedValue){
										boolean handle = false;
								    	if(shouldHandleOnGoingGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen() && mGestureInfo != null){
								    		resetAutoHideTimer();
								        	mGestureInfo.putInt("gesture_state",3);
								        	
								        	
								        	calcGestureChangedValue(-changedValue);
			                                handleGestureAction();
			                                
								        	handle = true;
								    	}
								    	// The gesture ends here, so the bundle is dropped even
								    	// when the end itself was not handled.
								    	mGestureInfo = null;
								    	return handle;
								    }
								    
									@Override
									public boolean onBeginMoveVertical(int fingers, PointF moveOrigin, double changedValue){
										// the gesture is processed, but never reported as handled
										boolean handle = false;
										if(shouldHandleGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen()){
											resetAutoHideTimer();
								        	// Vertical swipes are kind 3 with one finger, 5 with
								        	// two and 1 otherwise, and the start point picks the
								        	// position.
								        	int iGestureKind = 1;
								        	if(fingers == 1){
								        		iGestureKind = 3;
								        	}else if(fingers == 2){
								        		iGestureKind = 5;
								        	}
								        	
								        	int iGesturePosition = CommonUtility.getVerticalGesturePositionInView(moveOrigin,mainScreenLayout);
								        	
								        	mGestureInfo = createGestureInfoForGestureKindAtPosition(iGestureKind,iGesturePosition);
								        	
								        	boolean isContinuous = false;
								        	if(mGestureInfo != null){
								        		isContinuous = mGestureInfo.getBoolean("gesture_is_continuous",false);
								        	}
								        	
								        	// A discrete action is marked ended and runs once
								        	// here; a continuous one starts in state 1 and keeps
								        	// the bundle for onMove and onEnd.
								        	if(!isContinuous){
							        			mGestureInfo.putInt("gesture_state",3);
								        	}else{
							        			mGestureInfo.putInt("gesture_state",1);
								        	}
								        	
								        	// Limits and the starting value are recorded before
								        	// the first value is worked out, so every later move
								        	// measures from the same start.
								        	startTrackSwipeGesture();
								        	calcGestureChangedValue(-changedValue);
			                                handleGestureAction();
			                                
								        	if(!isContinuous){
								        		mGestureInfo = null;
								        	}
										}
										return handle;
									}
									
									@Override
									public boolean onMoveHorizontal(int fingers, PointF moveOrigin, double changedValue){
										boolean handle = false;
								    	if(shouldHandleOnGoingGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen() && mGestureInfo != null){
								    		resetAutoHideTimer();
								        	mGestureInfo.putInt("gesture_state",2);
								        	
								        	
								        	calcGestureChangedValue(changedValue);
			                                handleGestureAction();
			                                
								        	handle = true;
								    	}
								    	return handle;
								    }
								
									@Override
									public boolean onEndMoveHorizontal(int fingers,PointF moveOrigin, double changedValue){
										boolean handle = false;
								    	if(shouldHandleOnGoingGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen() && mGestureInfo != null){
								    		resetAutoHideTimer();
								        	mGestureInfo.putInt("gesture_state",3);
								        	calcGestureChangedValue(changedValue);
			                                handleGestureAction();
			                                
								        	handle = true;
								    	}
								    	mGestureInfo = null;
								    	return handle;
								    }
								    
									@Override
									public boolean onBeginMoveHorizontal(int fingers,PointF moveOrigin, double changedValue){
										boolean handle = false;
										if(shouldHandleGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen()){
											resetAutoHideTimer();
								        	// Horizontal swipes are kind 2 with one finger, 4 with
								        	// two and 1 otherwise; the rest mirrors the vertical
								        	// start.
								        	int iGestureKind = 1;
								        	if(fingers == 1){
								        		iGestureKind = 2;
								        	}else if(fingers == 2){
								        		iGestureKind = 4;
								        	}
								        	
								        	int iGesturePosition = CommonUtility.getHorizontalGesturePositionInView(moveOrigin,mainScreenLayout);
								        	
								        	mGestureInfo = createGestureInfoForGestureKindAtPosition(iGestureKind,iGesturePosition);
								        	
								        	boolean isContinuous = false;
								        	if(mGestureInfo != null){
								        		isContinuous = mGestureInfo.getBoolean("gesture_is_continuous",false);
								        	}
								        	
								        	if(!isContinuous){
							        			mGestureInfo.putInt("gesture_state",3);
								        	}else{
							        			mGestureInfo.putInt("gesture_state",1);
								        	}
								        	
								        	startTrackSwipeGesture();
								        	calcGestureChangedValue(changedValue);
			                                handleGestureAction();
			                                
								        	if(!isContinuous){
								        		mGestureInfo = null;
								        	}
								        	
								        	handle = true;
										}
										return handle;
									}
									
									@Override
								    public boolean onDoubleTap(MotionEvent e){
										boolean handle = false;
										if(shouldHandleGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen()){
											resetAutoHideTimer();
											// Double tap is kind 9, position 10; it needs the
											// gesture preference.
											int iGestureKind = 9;
								        	int iGesturePosition = 10;
								        	mGestureInfo = createGestureInfoForGestureKindAtPosition(iGestureKind,iGesturePosition);
								        	handleGestureAction();
								        	mGestureInfo = null;
								        	handle = true;
										}
								        return handle;
								    }
									
									@Override
								    public boolean onTap(int fingers){
										boolean handle = false;
										if(shouldHandleGestureAction()){
											resetAutoHideTimer();
											// A two-finger tap (kind 6) needs the gesture
											// preference; a three-finger tap (kind 7) does not.
											if(fingers == 2 && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen()){
												int iGestureKind = 6;
									        	int iGesturePosition = 10;
									        	mGestureInfo = createGestureInfoForGestureKindAtPosition(iGestureKind,iGesturePosition);
									        	handleGestureAction();
									        	mGestureInfo = null;
											}else if(fingers == 3){
												int iGestureKind = 7;
									        	int iGesturePosition = 10;
									        	mGestureInfo = createGestureInfoForGestureKindAtPosition(iGestureKind,iGesturePosition);
									        	handleGestureAction();
									        	mGestureInfo = null;
											}
											handle = true;
										}
								        return handle;
								    }
									
									@Override
									public boolean onSingleTapConfirmed(MotionEvent e){
								        boolean handle = false;
								        if(shouldHandleGestureAction()){
								        	resetAutoHideTimer();
											// A single tap restores a popup to full screen, or
											// toggles the controls when already full screen.
											performGestureShowHideControls();
											handle = true;
								        }
								        return handle;
								    }

								});
								getView().setOnTouchListener(sfg);
								
								
							    final View mainView = mMainView;
							    // Drags and taps on the popup. Full-screen taps also come here,
							    // but moving and snapping happen only in popup mode.
							    mainScreenLayout.setOnTouchListener(new View.OnTouchListener() {
							    	
							    	private RelativeLayout mPlayerLayout = (RelativeLayout)mainView;
							    	private Boolean mIsMoving = false;
							    	// -1000000 marks a coordinate that has not been recorded yet.
							    	private int mStartX = -1000000;
							    	private int mStartY = -1000000;
							    	private int mPrevX = -1000000;
							    	private int mPrevY = -1000000;
							    	private float mPlayerStartX = -1000000.0f;
							    	private float mPlayerStartY = -1000000.0f;
							    	private int mPopupSize = -1;
							    	private Boolean mIsMoveRight = false;
							    	private float mMinX = 0.0f;
							    	private Boolean touchInside = false;
							    	
							        @Override
							        public boolean onTouch(View v, MotionEvent event){
										boolean handle = false;
								    	try{
								    		final int x = (int) event.getX();
									        final int y = (int) event.getY();
									        final int action = event.getAction();
									        final int popupSizeInPixel = mPlayerScreenWidth;
									        
									        // The popup size is read once per touch sequence and
									        // forgotten on release.
									        if(mPopupSize < 0){
									        	mPopupSize = app_preferences.getInt("PopupSizePopupPlay",1);
									        }
								        	
										    if(action == MotionEvent.ACTION_DOWN){
										    	// A touch counts only if it starts inside the player
										    	// view's bounds; the move and release branches do
										    	// nothing for touches that started outside.
										    	touchInside = mPlayerLayout.getX() <= x && mPlayerLayout.getX() + mPlayerLayout.getWidth() >= x && mPlayerLayout.getY() <= y && mPlayerLayout.getY() + mPlayerLayout.getHeight() >= y;
											    if(touchInside){
											    	mStartX = x;
											    	mStartY = y;
											    	mPrevX = x;
											    	mPrevY = y;
											    	handle = true;
											    	mPlayerStartX = mPlayerLayout.getX();
											    	mPlayerStartY = mPlayerLayout.getY();
											    	// In the mini player mode the panel cannot be
											    	// dragged left of the point where it is shown in
											    	// full.
											    	if(mPopupSize == 0){
											    		mMinX = (float)(mFullScreenSizeWidth - mMiniPlayerPopupPanelWidth);
											    	}
											    }
										    }else{
										    	if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
										    		if(touchInside){
										    			if (mIsMoving){
										    				// The mini player snaps on release to one of three
										    				// stops: whole panel (W - P), video plus grabber (W
										    				// - (p + g)), or grabber only (W - g). Dragging
										    				// right moves to the next stop rightward, dragging
										    				// left to the next stop leftward.
										    				if(mPopupSize == 0){
											    	    		final float width = (float)mFullScreenSizeWidth;
											    	    		final float height = (float)mFullScreenSizeHeight;
											    	    		final float grabberwidth = (float)mMiniPlayerGrabberWidth;
											    	    			
											    	    		RelativeLayout playerLayout = mPlayerLayout;
											    	    			
											    	    		float xPos = playerLayout.getX();
													    		if(xPos <= width - (popupSizeInPixel + grabberwidth)){
													    			if(mIsMoveRight){
													    				playerLayout.setX((width - (popupSizeInPixel + grabberwidth)));
													    			}else{
													    				playerLayout.setX((width - (float)mMiniPlayerPopupPanelWidth));
													    			}
													    		}else if(xPos <= width - grabberwidth){
													    			if(mIsMoveRight){
													    				playerLayout.setX(width - grabberwidth);
													    			}else{
													    				playerLayout.setX((width - (popupSizeInPixel + grabberwidth)));
													    			}
													    		}else{
													    			if(mIsMoveRight){
													    				playerLayout.setX((width - grabberwidth));
														    		}else{
														    			playerLayout.setX((width - (popupSizeInPixel + grabberwidth)));
														    		}
													    		}
											    	    	}else{
										    					final float alphaViewTouchInside = mSemiTransparentViewInPopup.getAlpha();
										    		    		// Dragged mostly off the left edge, with overlay
										    		    		// alpha above 0.8, the popup stops playback;
										    		    		// otherwise the overlay is cleared and the popup
										    		    		// snaps.
										    		    		if(alphaViewTouchInside > 0.8){
										    		    			onButtonStop();
										    		    		}else{
										    		    			mSemiTransparentViewInPopup.setAlpha(0.0f);
										    		    			mSemiTransparentViewInPopup.setVisibility(View.GONE);
										    		    		
											    	    			// handle snap popup
											    	    			
											    	    			final float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
											    	    			
											    	    			final float width = (float)mFullScreenSizeWidth;
											    	    			final float height = (float)mFullScreenSizeHeight;
											    	    			final float grabberwidth = (float)mMiniPlayerGrabberWidth;
											    	    			
											    	    			
											    	    			RelativeLayout playerLayout = (RelativeLayout)getActivity().findViewById(R.id.player_screen);
											    	    			
											    	    			float xPos = playerLayout.getX();
											    	    			float yPos = playerLayout.getY();
											    	    			
											    	    			// Edges within 10 dp snap flush: left, right,
											    	    			// bottom, just above the action bar, or top. A popup
											    	    			// pushed almost off screen is pulled back so an
											    	    			// action bar's height of it stays visible.
											    	    			final float SNAP_DISTANCE = 10 * density;
											    	    			
											    	    			float actionbarSize = CommonUtility.getActionBarHeight(getActivity());
													    			if(Math.abs(xPos) < SNAP_DISTANCE){
													    				playerLayout.setX(0);
													    			}else if(Math.abs(width - xPos - playerLayout.getWidth()) < SNAP_DISTANCE){
													    				playerLayout.setX((width - playerLayout.getWidth()));
													    			}else if(width - xPos < actionbarSize){
													    				playerLayout.setX((width - actionbarSize));
													    			}
													    			
													    			if(Math.abs(height - yPos - playerLayout.getHeight() - mContentViewTop) < SNAP_DISTANCE){
													    				playerLayout.setY((height - playerLayout.getHeight() - mContentViewTop));
													    			}else if(Math.abs(playerLayout.getHeight() + yPos - (height - mContentViewTop - actionbarSize)) < SNAP_DISTANCE){
													    				playerLayout.setY((height - mContentViewTop - actionbarSize) - playerLayout.getHeight());
													    			}else if(Math.abs(yPos) < SNAP_DISTANCE){
													    				playerLayout.setY(0);
													    			}else if(playerLayout.getHeight() + yPos < actionbarSize){
													    				playerLayout.setY(actionbarSize - playerLayout.getHeight());
													    			}else if(yPos > height - mContentViewTop - actionbarSize){
													    				playerLayout.setY((height - mContentViewTop - actionbarSize));
													    			}
										    	    			
										    	    			// end handle snap popup
										    		    		}
											    	    	}
										    			}else{
										    				if(mIsRunningPopup){
										    					/* current mode is popup mode*/
										    					final Date d = new Date();
										    					Boolean isFullSize = true;
										    					// In the mini player, a tap right of the grabber
										    					// opens full screen; a tap on the grabber moves the
										    					// panel.
										    					if(mPopupSize == 0){
										    						final android.widget.ImageButton grabber = (android.widget.ImageButton)getView().findViewById(R.id.buzz_player_mini_controls_handler);
										    						final int[] location = new int[2];
										    						grabber.getLocationOnScreen(location);
										    						final int viewX = location[0];
										    						final int viewY = location[1];
										    						
									                            	if(event.getX() > (viewX + grabber.getWidth())){
									                            		isFullSize = true;
									                            	}else{
									                            		isFullSize = false;
									                            	}
										    					}
										    					
						                                        
									                            // A pending single-tap action is cancelled first, so
									                            // a double tap performs only the size change.
									                            if(mRunnableTapPopup != null){
						                                        	mHandleTapPopup.removeCallbacks(mRunnableTapPopup);
						                                        	mRunnableTapPopup = null;
						                                        }
						                                        final Boolean b1 = isFullSize;
									                            mRunnableTapPopup = new Runnable() {
										                          @Override
										                          public void run() {
										                            	if(b1){
										                            		restorePlayerScreen();
										                            	}else{
										                            		final float width = (float)mFullScreenSizeWidth;
											                            	final float height = (float)mFullScreenSizeHeight;
											                            	final float grabberwidth = (float)mMiniPlayerGrabberWidth;
											                            	
											                            	RelativeLayout playerLayout = (RelativeLayout)getActivity().findViewById(R.id.player_screen);
											                            	
											                            	float xPos = playerLayout.getX();
											                            	// Each grabber tap moves to the next stop: whole
											                            	// panel, then video plus grabber, then grabber only,
											                            	// then whole panel again. The 5 px slack absorbs
											                            	// rounding.
											                            	if(xPos <= width - (float)mMiniPlayerPopupPanelWidth + 5){
									                                			playerLayout.setX((width - (popupSizeInPixel + grabberwidth)));
									                                		}else if(xPos <= width - (popupSizeInPixel + grabberwidth) + 5){
									                                			playerLayout.setX((width - grabberwidth));
									                                		}else{
									                                			playerLayout.setX((width - (float)mMiniPlayerPopupPanelWidth));
									                                		}
										                            	}
										                          }
										                      	};
										            			
								                                final long currentTapTime = d.getTime();
								                                // Two taps within 400 ms change the popup size; a
								                                // lone tap runs its action after 400 ms.
								                                if ((currentTapTime - mPreviousTapPopupTime) < 400){// Within 400ms -> double tap
								                                	changePopupMode();
								                                	
								                                } else {
								                                    mPreviousTapPopupTime = currentTapTime;
								                                	mHandleTapPopup.postDelayed(mRunnableTapPopup, 400);
								                                }
										    				}else{
										    					// In full screen a tap first closes the stream
										    					// panel; only when that panel is closed does it
										    					// toggle the controls.
										    					if (mStreamInfoLayout.isShown()){
										    						mStreamInfoLayout.setVisibility(View.GONE);
										    					}else{
										    						mShowControls = !mShowControls;
										        					showHideControls();
										    					}
										    					resetAutoHideTimer();
										    				}
										    			}
										    			handle = true;
										    			// Tracking state is reset so the next press starts
										    			// clean.
										    			mStartX = -1000000;
										    	    	mStartY = -1000000;
										    	    	mPrevX = -1000000;
										    	    	mPrevY = -1000000;
										    	    	mIsMoving = false;
										    	    	mPopupSize = -1;
										    		}
										    	}else{
										    		// move event
										    		if(action == MotionEvent.ACTION_MOVE && touchInside){
										    			
										    			// A move counts as a drag once it is more than 5 px
										    			// from the start on either axis.
										    			mIsMoving = Math.abs(x - mStartX) > 5 || Math.abs(y - mStartY) > 5;
										    			if(mIsRunningPopup){
										    				final float moveDistanceX = x - mStartX;
								                        	float finalX = mPlayerStartX + moveDistanceX;
								                        	// The mini player moves only horizontally, clamped
								                        	// at mMinX; the other popup sizes follow the finger
								                        	// on both axes.
								                        	if(mPopupSize == 0){
									                        	if(finalX < mMinX)
									                        		finalX = mMinX;
								                        	}else{
								                        		final float moveDistanceY = y - mStartY;
								                        		final float finalY = mPlayerStartY + moveDistanceY;
								                        		mPlayerLayout.setY(finalY);
								                        	}
								                        	mPlayerLayout.setX(finalX);
								                        	handle = true;
								                        	
								                        	
								                        	// Past the left edge the overlay darkens with the
								                        	// cube of the hidden fraction. With 60% hidden,
								                        	// value = 0.4 and alpha = 1 - 0.064 = 0.936, enough
								                        	// to stop on release.
								                        	if(finalX < 0){
								                        		float value = 1 + finalX/mPlayerLayout.getWidth();
								                        		if(value < 0)
								                        			value = 0;
								                        		
								                        		mSemiTransparentViewInPopup.setAlpha(1.0f - value*value*value);
								                        		mSemiTransparentViewInPopup.setVisibility(View.VISIBLE);
								                        	}else{
								                        		mSemiTransparentViewInPopup.setAlpha(0.0f);
								                        		mSemiTransparentViewInPopup.setVisibility(View.GONE);
								                        	}
										    		}
										    			
										    			// Direction of the latest move, used to pick the
										    			// snap stop on release.
										    			mIsMoveRight = x > mPrevX;
										    			
										    			mPrevX = x;
										    			mPrevY = y;
										    		}
										    	}
								    		}
								    	}catch (Exception e) {
							    			e.printStackTrace();
							    		}
								    	return handle;
								    }
							});
							
							
						    }catch (Exception e){
						    	e.printStackTrace();
				    		}
				    	}
				    });
			    	}catch (Exception e){
			    		e.printStackTrace();
			    	}
			    }
		    }).start();
	    }catch (Exception e){
	    	e.printStackTrace();
		}
    }

  private void displayFlashView(String iDisplayMessage) {
    try {
      if (isDisplayFlashView()) {
        // Removing message 1 also cancels any gesture action still waiting on it, and the label
        // hides itself after 2 s.
        mGestureHandler.removeMessages(1);
        mTextViewSeekTime.setVisibility(View.VISIBLE);
        mTextViewSeekTime.setText(iDisplayMessage);
        mTextViewSeekTime.setOnClickListener(null);
        mGestureHandler.sendEmptyMessageDelayed(1, 2000);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows a "tap to cancel" message. The bundle rides on message 1, and GestureHandler runs its
   * action after 2 s unless a tap on the label replaces it with a plain message, which drops the
   * action.
   */
  private void displayFlashViewThenPerformAction(String iDisplayMessage, final Bundle iGestureInfo) {
    try {
      if (isDisplayFlashView()) {
        mGestureHandler.removeMessages(1);
        mTextViewSeekTime.setVisibility(View.VISIBLE);
        mTextViewSeekTime.setText(iDisplayMessage);
        mTextViewSeekTime.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            displayFlashView(CommonUtility.getLocalizedString(R.string.ActionCancelled));
          }
        });
        Message msg = new Message();
        msg.what = 1;
        msg.obj = iGestureInfo;
        mGestureHandler.sendMessageDelayed(msg, 2000);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void hideFlashView() {
    try {
      // Nothing changes when flash messages are turned off, because then they were never shown.
      if (isDisplayFlashView()) {
        mTextViewSeekTime.setVisibility(View.GONE);
        mTextViewSeekTime.setText("");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int getCurrentGestureActionType() {
    return getGestureActionType(this.mGestureInfo);
  }

  public int getGestureActionType(Bundle iGestureInfo) {
    // -1 stands for no gesture or no configured action, and handleGestureAction ignores it.
    int iActionType = -1; //invalid value
    if (iGestureInfo != null) {
      iActionType = iGestureInfo.getInt("gesture_action_type", iActionType);
    }
    return iActionType;
  }

  private Bundle createGestureInfoForGestureKindAtPosition(int iGestureKind, int iGesturePosition) {
    Bundle dictInfo = new Bundle();
    // The configured action for this kind and position is merged in; the action type, direction
    // and continuity read later come from it. Without it only kind and position are set, and the
    // gesture does nothing.
    Bundle dictActionInfo = CommonUtility.getActionInfoOfGestureKindAtPosition(iGestureKind, iGesturePosition);
    dictInfo.putInt("gesture_kind", iGestureKind);
    dictInfo.putInt("gesture_postion", iGesturePosition);
    if (dictActionInfo != null) {
      dictInfo.putAll(dictActionInfo);
    }
    return dictInfo;
  }

  private void startTrackSwipeGesture() {
    // Takes the action's limits and current value at the start of a swipe, and the finger travel
    // that spans the full range.
    if (this.mGestureInfo != null) {
      int iActionType = getGestureActionType(this.mGestureInfo);
      float fMaxValue = getMaxValueForGestureActionType(iActionType);
      float fMinValue = getMinValueForGestureActionType(iActionType);
      float fInitValue = getCurValueForGestureActionType(iActionType);
      float fValueRange = fMaxValue-fMinValue;
      float fTranslationRange = getGestureTranslationRange();
      this.mGestureInfo.putFloat("gesture_max_value", fMaxValue);
      this.mGestureInfo.putFloat("gesture_min_value", fMinValue);
      this.mGestureInfo.putFloat("gesture_init_value", fInitValue);
      this.mGestureInfo.putFloat("gesture_value_range", fValueRange);
      this.mGestureInfo.putFloat("gesture_translation_range", fTranslationRange);
    }
  }

  private void calcGestureChangedValue(double iTranslationValue_) {
    // A descending action flips the sign of the travel. Example: a range of 1080 px at 100% speed
    // with volume 0 to 15 turns 216 px of travel into 216 / 1080 * 15 = 3, so a start of 7 becomes
    // 10.
    boolean isASC = this.mGestureInfo.getBoolean("gesture_ascending", true);
    float fTranslationValue = (float) (!isASC ? -iTranslationValue_ : iTranslationValue_);
    boolean isContinuous = this.mGestureInfo.getBoolean("gesture_is_continuous", false);
    float fMaxValue = this.mGestureInfo.getFloat("gesture_max_value");
    float fMinValue = this.mGestureInfo.getFloat("gesture_min_value");
    float fValueRange = this.mGestureInfo.getFloat("gesture_value_range");
    float fTranslationRange = this.mGestureInfo.getFloat("gesture_translation_range");
    float fInitValue = this.mGestureInfo.getFloat("gesture_init_value");

    float fChangedValue = getChangedValueForTranslation(fTranslationValue, fTranslationRange, fValueRange);
    int iActionType = getGestureActionType(this.mGestureInfo);
    float fNewValue;
    // Continuous actions add the scaled change to the starting value; step actions move one step
    // in the travel's direction. Both are clamped to the limits.
    if (isContinuous) {
      fNewValue = fInitValue + fChangedValue;
    }
    else {
      fNewValue = getNewStepValueForGestureActionType(iActionType, fInitValue, (fTranslationValue > 0));
    }
    if (fNewValue < fMinValue) {
      fNewValue = fMinValue;
    }
    if (fNewValue > fMaxValue) {
      fNewValue = fMaxValue;
    }

    this.mGestureInfo.putFloat("gesture_regconizer_translation_value", fTranslationValue);
    this.mGestureInfo.putFloat("gesture_regconizer_changed_value", fChangedValue);
    this.mGestureInfo.putFloat("gesture_regconizer_new_value", fNewValue);
  }

  private float getGestureTranslationRange() {
    // The full range spans the shorter side of the view, divided by the speed percentage: 1080 px
    // at 50% becomes 2160 px, so the same swipe changes the value half as much.
    float fRange = Math.min(getView().getWidth(), getView().getHeight());

    int index = SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity(), "Control bygesture change value speed", 3);
    // The preference holds an index (default 3) into the speed table, not the percentage itself.
    int iCurrentGestureSpeed = SettingsMediaPlaybackControlByGestureFragment.arrChangeValueSpeedIntValue[index];
    if (iCurrentGestureSpeed != 100) {
      fRange *= 100.0f/iCurrentGestureSpeed;
    }
    return fRange;
  }

  private float getMaxValueForGestureActionType(int iActionType) {
    float fMaxValue = 1.0f;
    // Upper limits: music stream maximum for volume, 255 for brightness, 4.0x for speed and the
    // item's duration in seconds for seeking; other actions use 1.0.
    switch (iActionType) {
      case 0:
      case 11:
        fMaxValue = mMaxVolume;
        break;
      case 1:
      case 12:
        fMaxValue = 255;
        break;
      case 2:
      case 13:
        fMaxValue = kPlaybackRateSteps[kPlaybackRateSteps.length-1];
        break;
      case 5:
      case 14:
        {
          if (isPlayingOnTV()) {
            fMaxValue = (float) mMediaDuration;
          }
          else {
            double fCurrentTime = nativePlayTime();
            fMaxValue = (float) (nativeRemainTime() + fCurrentTime);
          }
        }
        break;
    }

    return fMaxValue;
  }

  private float getNewStepValueForGestureActionType(int iActionType, float initValue, boolean bIncrease) {
    float fNewValue = 0.0f;
    float step = 0.0f;
    float fMaxValue = getMaxValueForGestureActionType(iActionType);
    float fMinValue = getMinValueForGestureActionType(iActionType);
    // One step is a tenth of the range for volume and brightness (1.5 when the maximum is 15), the
    // neighbouring rate for speed, and the forward/rewind preference for seeking. Types 11 to 14
    // jump straight to the minimum or maximum.
    switch (iActionType) {
      case 0:
      case 1:
        step = (getMaxValueForGestureActionType(iActionType)-getMinValueForGestureActionType(iActionType))/10;
        if (bIncrease) {
          fNewValue = initValue + step;
        }
        else {
          fNewValue = initValue - step;
        }
        break;
      case 2:
        if (bIncrease) {
          fNewValue = getNextPlayBackRateStep(initValue);
        }
        else {
          fNewValue = getPreviousPlayBackRateStep(initValue);
        }
        break;
      case 5:
        step = CommonUtility.getIntValueFromPreference("ForwardRewindPlayback", 15);
        // Seeking steps from the live position, not the value recorded at the start of the swipe.
        float curValue = getCurValueForGestureActionType(iActionType);
        if (bIncrease) {
          fNewValue = curValue + step;
        }
        else {
          fNewValue = curValue - step;
        }
        break;
      case 11:
      case 12:
      case 13:
      case 14:
        if (bIncrease) {
          fNewValue = getMaxValueForGestureActionType(iActionType);
        }
        else {
          fNewValue = getMinValueForGestureActionType(iActionType);
        }
        break;
    }

    if (fNewValue < fMinValue) {
      fNewValue = fMinValue;
    }
    if (fNewValue > fMaxValue) {
      fNewValue = fMaxValue;
    }

    return fNewValue;
  }

  private float getCurValueForGestureActionType(int iActionType) {
    float fCurValue = 0.0f;
    switch (iActionType) {
      case 0:
      case 11:
        fCurValue = mSeekBarMasterVolume.getProgress();
        break;
      case 1:
      case 12:
        // Brightness is read from system settings. In automatic mode a value of 0 or 255 is
        // treated as 128, so a swipe starts from the middle.
        try {
          fCurValue = Settings.System.getInt(
              getActivity().getContentResolver(),
              Settings.System.SCREEN_BRIGHTNESS);
          if (fCurValue == 255 || fCurValue == 0) {
            if(Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
              fCurValue = 128;
            }
          }
        }
        catch (Settings.SettingNotFoundException e) {
          e.printStackTrace();
        }
        break;
      case 2:
      case 13:
        fCurValue = nativeGetPlaybackRate();
        break;
      case 5:
      case 14:
        if (isPlayingOnTV()) {
          fCurValue = (float) mMediaProgress;
        }
        else {
          fCurValue = (float) nativePlayTime();
        }
        break;
    }

    return fCurValue;
  }

  private float getMinValueForGestureActionType(int iActionType) {
    float fMinValue = 0.0f;
    // Every action starts at 0 except speed, whose minimum is the 0.5x step.
    switch (iActionType) {
      case 2:
      case 13:
        fMinValue = kPlaybackRateSteps[0];
        break;
    }

    return fMinValue;
  }

  private float getChangedValueForTranslation(float iTranslationValue, float iTranslationRange, float iValueRange) {
    // Linear scaling: the travel's share of the full range times the value range.
    return iTranslationValue / iTranslationRange * iValueRange;
  }

  private float getValueForTranslation(float iTranslationValue, float iTranslationRange, float iValueRange) {
    float fValue = 0.0f;
    // Returns 0 when the value range is 0.
    if (iValueRange != 0) {
      fValue = iTranslationValue * (iValueRange / iTranslationRange);
    }
    return fValue;
  }

  private float getTranslationForValue(float iValue, float iTranslationRange, float iValueRange) {
    float fTranslationValue = 0.0f;
    // Inverse of getValueForTranslation; a value range of 0 also gives 0.
    if (iValueRange != 0) {
      fTranslationValue = iValue * (iTranslationRange / iValueRange);
    }
    return fTranslationValue;
  }

  public void handleGestureAction() {
    int iActionType = getCurrentGestureActionType();
    // Action types 11 to 14 share the performers of 0, 1, 2 and 5; they differ only in stepping to
    // the limits. Unlisted types, including -1, do nothing.
    switch (iActionType) {
      case 0:
      case 11:
        performGestureActionChangeVolume();
        break;
      case 1:
      case 12:
        performGestureActionChangeBrightness();
        break;
      case 2:
      case 13:
        performGestureActionChangeSpeed();
        break;
      case 3:
        performGestureActionPlayPause();
        break;
      case 4:
        performGestureActionNextPrevious();
        break;
      case 5:
      case 14:
        performGestureActionForwardRewind();
        break;
      case 6:
        performGestureActionChangeVideoSize();
        break;
      case 7:
        performGestureActionMinimizePlaybackScreen();
        break;
      case 8:
        performGestureActionStop();
        break;
      case 9:
        performGestureActionShowHideSubtitle();
        break;
      case 10:
        performGestureLockUnlockRotation();
        break;
      case 15:
        performGestureAutoHideControls();
        break;
      case 16:
        performGestureEnableDisableGesture();
        break;
      case 18:
        performGestureActionLastFirst();
        break;
    }
  }

  private void performGestureEnableDisableGesture() {
    // Toggles the gesture preference and flashes the new state.
    boolean isEnable = SettingsMediaPlaybackControlByGestureFragment.toggleEnableGestureOnPlaybackScreen();
    displayFlashView(CommonUtility.getLocalizedString(isEnable?R.string.ControlByGestureON:R.string.ControlByGestureOFF));
  }

  private void performGestureShowHideControls() {
    if (mIsRunningPopup) {
      restorePlayerScreen();
    }
    else {
      mShowControls = !mShowControls;
      showHideControls();
      resetAutoHideTimer();
    }
  }

  private boolean shouldHandleGestureAction() {
    boolean isShouldHandle = true;

    // Closing an open stream panel takes the gesture: it hides the panel, and the gesture action
    // itself does not run.
    boolean isStreamInfoVisisble = mStreamInfoLayout.isShown();
    if (isStreamInfoVisisble) {
      mStreamInfoLayout.setVisibility(View.GONE);
    }

    isShouldHandle &= !isStreamInfoVisisble;

    return isShouldHandle;
  }

  private boolean shouldHandleOnGoingGestureAction() {
    boolean isShouldHandle = true;

    // Same check without hiding the panel, for moves of a gesture already under way.
    boolean isStreamInfoVisisble = mStreamInfoLayout.isShown();
    isShouldHandle &= !isStreamInfoVisisble;

    return isShouldHandle;
  }

  // region Auto hide controls
  private void performGestureAutoHideControls() {
    // Flips the auto-hide preference, then restarts the countdown, which now runs or not according
    // to the new setting.
    boolean bAutoHide = CommonUtility.getBoolValueFromPreference("AutoHidePlaybackControlsPlayback", true);
    bAutoHide = bAutoHide?false:true;

    CommonUtility.setBoolValueForPreference("AutoHidePlaybackControlsPlayback", bAutoHide);
    resetAutoHideTimer();

    displayFlashView(CommonUtility.getLocalizedString(bAutoHide?R.string.AutoHidePlaybackControlsON:R.string.AutoHidePlaybackControlsOFF));
  }

  // endregion

  // region Go to last or first item
  private void performGestureActionLastFirst() {
    // With no recorded travel the default of 2 counts as forward, so the last item is chosen.
    float fTranslationValue = 2;
    if(this.mGestureInfo != null) {
      fTranslationValue = this.mGestureInfo.getFloat("gesture_regconizer_translation_value", fTranslationValue);
    }
    Bundle args = new Bundle();
    args.putInt("gesture_action_type", 18);
    // The direction goes in the bundle, and GestureHandler reads it when the 2 s delay ends
    // without a cancel.
    args.putBoolean("gesture_ascending", fTranslationValue>0);

    String strMessage = null;
    if (fTranslationValue > 0) {
      strMessage = CommonUtility.getLocalizedString(R.string.GoToLastItem_TapHereToCancel);
    } else {
      strMessage = CommonUtility.getLocalizedString(R.string.GoToFirstItem_TapHereToCancel);
    }
    displayFlashViewThenPerformAction(strMessage, args);
  }

  // endregion

  // region Play previous or next item
  private void performGestureActionNextPrevious() {
    // Same deferred pattern as first/last: forward travel plays the next item and backward the
    // previous one, after 2 s unless cancelled.
    float fTranslationValue = 2;
    if(this.mGestureInfo != null) {
      fTranslationValue = this.mGestureInfo.getFloat("gesture_regconizer_translation_value", fTranslationValue);
      float fChangedValue = this.mGestureInfo.getFloat("gesture_regconizer_changed_value", 0.1f);
    }
    Bundle args = new Bundle();
    args.putInt("gesture_action_type", 4);
    args.putBoolean("gesture_ascending", fTranslationValue>0);

    String strMessage = null;
    if (fTranslationValue > 0) {
      strMessage = CommonUtility.getLocalizedString(R.string.GoToNextItem_TapHereToCancel);
    } else {
      strMessage = CommonUtility.getLocalizedString(R.string.GoToPreviousItem_TapHereToCancel);
    }
    displayFlashViewThenPerformAction(strMessage, args);
  }

  // endregion

  // region Seek forward or rewind
  private void performGestureActionForwardRewind() {
    float fChangedValue = 0.1f;
    float fNewValue = 0.1f;
    if(this.mGestureInfo != null) {
      fChangedValue = this.mGestureInfo.getFloat("gesture_regconizer_changed_value", fChangedValue);
      fNewValue = this.mGestureInfo.getFloat("gesture_regconizer_new_value", fNewValue);
    }
    boolean bAbsolutePosition = this.mGestureInfo.getBoolean("gesture_is_absolute_position", true);
    boolean bContinuous = this.mGestureInfo.getBoolean("gesture_is_continuous", true);
    int iGestureState = this.mGestureInfo.getInt("gesture_state", 3);
    int timeInterval = CommonUtility.getIntValueFromPreference("ForwardRewindPlayback", 15);

    double fTotalTime;
    if (isPlayingOnTV()) {
      fTotalTime = mMediaProgress;
      fTotalTime = mMediaDuration;
    }
    else {
      double fCurrentTime = nativePlayTime();
      fTotalTime = fCurrentTime + nativeRemainTime();
    }

    // Shown as a percent of the duration: a new value of 150 s in a 600 s item gives 25, which
    // getStringPlayTime turns back into 150 s.
    double percent = 100.0f * fNewValue / fTotalTime;
    // The relative label uses the fixed step: 15 s in a 300 s item is 5%, shown as 15 s.
    double delPercent = Math.abs(timeInterval) * 100 / fTotalTime;

    String strDisplay = null;
    if(bAbsolutePosition) {
      strDisplay = CommonUtility.getLocalizedString(R.string.SeekTo_s, getStringPlayTime((int)percent));
    }
    else if (fChangedValue > 0) {
      strDisplay = CommonUtility.getLocalizedString(R.string.Forward_s, getStringPlayTime((int)delPercent));
    } else {
      strDisplay = CommonUtility.getLocalizedString(R.string.Rewind_s, getStringPlayTime((int)delPercent));
    }
    displayFlashView(strDisplay);
    // A continuous gesture seeks only once it has ended (state 3)
    if((bContinuous && iGestureState == 3) || !bContinuous) {
      // The percent becomes the 0 to 1 fraction that seekToPercent takes.
      percent = percent / 100.0;
      seekToPercent(percent);
      resetAutoHideTimer();
    }
  }

  // endregion
  // region Change video play back speed
  private void performGestureActionChangeSpeed() {
    float fNewValue, fCurValue = 0.0f;
    fCurValue = getCurValueForGestureActionType(getCurrentGestureActionType());
    fNewValue = fCurValue;
    if(this.mGestureInfo != null) {
      fNewValue = this.mGestureInfo.getFloat("gesture_regconizer_new_value", 0);
    }
    float displayValue = fCurValue;
    // Changes smaller than 0.05x are ignored, so a tiny swipe does not resend the same rate.
    float delValue = Math.abs(fNewValue - fCurValue);
    if(delValue >= 0.05) {
      setNewPlaybackRate(fNewValue);
      displayValue = fNewValue;
    }
    displayFlashView(CommonUtility.getLocalizedString(R.string.PlaybackSpeed_f, displayValue));
  }

  private float getNextPlayBackRateStep(float fCurrentRate) {
    // The next entry above the given rate: 1.0 gives 1.5, and 4.0, with nothing above it, stays at
    // 4.0.
    int iIndex = kPlaybackRateSteps.length - 1;
    for (int index = 0; index < kPlaybackRateSteps.length; index ++) {
      float fRate = kPlaybackRateSteps[index];
      if (fRate > fCurrentRate) {
        iIndex = index;
        break;
      }
    }
    return getPlayBackRateAtStep(iIndex);
  }

  private float getPreviousPlayBackRateStep(float fCurrentRate) {
    // The next entry below the given rate: 1.0 gives 0.5, and 0.5 stays at 0.5.
    int iIndex = 0;
    for (int index = kPlaybackRateSteps.length - 1; index >= 0; index --) {
      float fRate = kPlaybackRateSteps[index];
      if (fRate < fCurrentRate) {
        iIndex = index;
        break;
      }
    }
    return getPlayBackRateAtStep(iIndex);
  }

  private float getPlayBackRateAtStep(int iStep) {
    float fPlayBackRate = 1.0f;
    // Indexes outside the table give 1.0.
    if (iStep >= 0 && iStep < kPlaybackRateSteps.length) {
      fPlayBackRate = kPlaybackRateSteps[iStep];
    }
    return fPlayBackRate;
  }

  // endregion

  // region Change device volume
  private void performGestureActionChangeVolume() {
    if (mCurrentAirPlayDeviceIndex < 0) {
      float fCurValue = getCurValueForGestureActionType(getCurrentGestureActionType());
      float fMinValue = getMinValueForGestureActionType(getCurrentGestureActionType());
      float fNewValue = fCurValue;
      float fValueRange = 0.0f;
      if (this.mGestureInfo != null) {
        fNewValue = this.mGestureInfo.getFloat("gesture_regconizer_new_value", 0);
        fValueRange = this.mGestureInfo.getFloat("gesture_value_range", 0);
      }
      int displayValue = (int) fCurValue;
      // Volume changes only when the change is at least 1% of the range. For example, 7 to 10 out
      // of 15 is 20%, so the volume is set and 66% is shown (doubled with sound boost on).
      int delPercent = Math.round(Math.abs((fNewValue - fCurValue) * 100.0f / fValueRange));
      if (delPercent >= 1) {
        changeVolumeToProgressValue((int)fNewValue, true);
        displayValue = (int) fNewValue;
      }
      int percent = (int) ((displayValue - fMinValue) * 100.0f / fValueRange);
      percent = percent > 100 ? 100 : percent;
      if (isSoundBoosting()) {
        percent *= 2;
      }
      displayFlashView(CommonUtility.getLocalizedString(R.string.Volume_d, percent));
    }
  }

  //endregion

	private void performGestureActionShowHideSubtitle(){
		int currentSelectedSubtitleType = SubtitleSettingUtilities.getDisplaySubtitlePreference(getActivity());
		// Toggles between 0 (hidden) and 1 (shown), then saves the choice so it persists.
		currentSelectedSubtitleType = 1 - currentSelectedSubtitleType;
		
		//display flashview
		if(currentSelectedSubtitleType == 0){
			displayFlashView(CommonUtility.getLocalizedString(R.string.DisplaySubtitleOFF));
		}else{
			displayFlashView(CommonUtility.getLocalizedString(R.string.DisplaySubtitleON));
		}
		
		SubtitleSettingUtilities.setDisplaySubtitlePreference(getActivity(), currentSelectedSubtitleType);
		mTextViewSubtitle.setVisibility(currentSelectedSubtitleType == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	private void performGestureLockUnlockRotation(){
		this.toggleLockUnlockRotation();
	}

	private boolean toggleLockUnlockRotation(){
		// Flips the activity's rotation lock, updates the icon, flashes the state and returns the
		// new lock value.
		boolean isLockedScreenOrientation = CommonUtility.isLockedScreenRotation(getActivity());
		isLockedScreenOrientation = !isLockedScreenOrientation;
		
		CommonUtility.lockScreenRotation((BUZZPlayer)getActivity(), isLockedScreenOrientation);
		
		//update the lock rotation button icon
		ImageButton btnLockRotation = (ImageButton) getView().findViewById(R.id.buzz_player_lockrotation);
		if(btnLockRotation != null){
			btnLockRotation.setImageResource(isLockedScreenOrientation ? R.drawable.iconlockrotation_white
					: R.drawable.iconunlockrotation_white);
		}
		
		displayFlashView(CommonUtility.getLocalizedString(isLockedScreenOrientation ? R.string.LockRotation
				: R.string.UnlockRotation));
		return isLockedScreenOrientation;
	}

	private void performGestureActionMinimizePlaybackScreen(){
		// Uses the same conditions as onButtonDone, which also requires playback to be running.
		if(CommonUtility.getBoolValueFromPreference("EnablePopupPlayPopupPlay", true) && 
				!this.mIsCloseActivityOnStop){
			this.onButtonDone();
		}
	}

	private void performGestureActionStop(){
		displayFlashView(CommonUtility.getLocalizedString(R.string.Stop));
		this.onButtonStop();
	}

	private void performGestureActionChangeBrightness(){
		//current screen brightness
		float fCurBrightness = getCurValueForGestureActionType(getCurrentGestureActionType());
		float fNewBrightness = fCurBrightness;
		float fBrightnessRange = 0;
		
		if(mGestureInfo != null){
			fNewBrightness = mGestureInfo.getFloat("gesture_regconizer_new_value", 0);
			fBrightnessRange = mGestureInfo.getFloat("gesture_value_range", 0);
		}
		
		int iBrightness = (int) fCurBrightness;
		// The change is applied only if it rounds to at least 1% of the range. For example, 128 to
		// 153 of 255 is about 9.8%, so it is applied and 60% is shown.
		float fChangePercent = 100 * Math.abs((fNewBrightness - fCurBrightness)/fBrightnessRange);
		
		if(Math.round(fChangePercent) >= 1){
			changeToNewBrightness(fNewBrightness);
			iBrightness = (int) fNewBrightness;
		}
		
		int iBrightPercent = (int) (iBrightness * 100 / fBrightnessRange);
		if(iBrightPercent > 100)iBrightPercent = 100;
		displayFlashView(CommonUtility.getLocalizedString(R.string.Brightness_d, iBrightPercent));
		
	}

	private int changeToNewBrightness(float fNewBrightness){
		// Clamped to 0 to 255. On the first change, automatic brightness is switched to manual and
		// flagged for restoreAutoBrightness, since a manual value would not hold in automatic
		// mode.
		int newBrightness = (int) fNewBrightness;
		if(newBrightness < 0)newBrightness = 0;
		if(newBrightness > 255)newBrightness = 255;
		
		try{
			if (!this.mNeedRestoreAutoBrightness) {
				int curAutoBrightness = android.provider.Settings.System.getInt(getActivity().getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
				if (curAutoBrightness == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					this.mNeedRestoreAutoBrightness = true;
					android.provider.Settings.System.putInt(getActivity().getContentResolver(), 
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					
				}
			}
		}catch(Settings.SettingNotFoundException e){
			e.printStackTrace();
		}
		
		android.provider.Settings.System.putInt(getActivity().getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, newBrightness);
		
		// Percent of the 255 maximum; the gesture caller shows its own percent and ignores this
		// one.
		int iBrightPercent = newBrightness * 100 / 255;
		if(iBrightPercent > 100)iBrightPercent = 100;
		
		return iBrightPercent;
	}

	private void performGestureActionPlayPause(){
		// check if it's now paused or not
		// if it's paused now, then will be playing after performAction
		// if it's playing now, then will be paused after performAction
		//
		if(this.nativeIsPaused() == 0){
			//it's now playing
			displayFlashView(CommonUtility.getLocalizedString(R.string.Pause));
		}else{
			displayFlashView(CommonUtility.getLocalizedString(R.string.Play));
		}
		this.onButtonPlayOrPause();
	}

	private void performGestureActionChangeVideoSize(){
		float fChange = 0.1f;
		if(mGestureInfo != null){
			fChange = mGestureInfo.getFloat("gesture_regconizer_changed_value", 0.1f);
		}
		
		// A positive change steps the mode forward and any other change steps it back, and the new
		// mode's name is flashed.
		this.changeVideoSize(fChange > 0 ? true : false);
		
		switch(mScreenMode){
		case 0:
			displayFlashView(CommonUtility.getLocalizedString(R.string.ScreenModeAspectFit));
			break;
		case 1:
			displayFlashView(CommonUtility.getLocalizedString(R.string.ScreenModeAspectFill));
			break;
		case 2:
			displayFlashView(CommonUtility.getLocalizedString(R.string.ScreenModeStretch));
			break;
		}
	}

	//////////
	private boolean isDisplayFlashView(){
		// Flash messages are on unless the playback screen preference turns them off.
		return CommonUtility.getBoolValueFromPreference("playbackscreen_display_flashview", 
				true);
	}

	private void updateFullScreen(boolean fullScreen){
		// Full screen adds a translucent status bar and popup mode removes it.
		if(!fullScreen){
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}else{
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	private void layoutPlaybackControls(){
		
		try{
		
			// Popup layouts are set by layoutSurfaceView, so this does nothing in popup mode.
			if(this.mIsRunningPopup){
				return;
			}

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int parentW = size.x;
			int parentH = size.y;
	    
			float width, height;
			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
				width = Math.max(parentW, parentH);
				height = Math.min(parentW, parentH);
			}else{
				width = Math.min(parentW, parentH);
				height = Math.max(parentW, parentH);
			}
			int buttonWidth = mButtonPlay.getWidth();
			mButtonPlay.getHeight();
	
			// Buttons without a measured width are retried every 200 ms until layout has measured
			// them.
			if( buttonWidth == 0 ){
				// buttons are not measured yet, try again later
				Handler handel = new Handler();
				handel.postDelayed(new Runnable() {
					public void run() {
						layoutPlaybackControls();
					}
				}, 200);
			}else{
				Log.i(TAG, "### width: "+width+" height: "+height+" buttonWidth: "+buttonWidth);
				RelativeLayout.LayoutParams paramLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM , RelativeLayout.TRUE );
				mControlPanel.setLayoutParams(paramLayout);		
		
				
				//show everything
				mViewDummy.setVisibility(View.VISIBLE);
				mButtonSubtitle.setVisibility(View.VISIBLE);
				mButton3D.setVisibility(View.VISIBLE);
				mButtonScreenAspect.setVisibility(View.VISIBLE);
				mButtonScreenFittingMode.setVisibility(View.VISIBLE);
				
				// Cast buttons appear only while the activity knows at least one device of that
				// kind.
				mAirplayButton.setVisibility(((BUZZPlayer)getActivity()).getAirplayDevicesCount()>0 ? View.VISIBLE : View.GONE);
				
				mSeekBarMasterVolume.setVisibility(View.VISIBLE);
				
				mMediaRouteButton.setVisibility(((BUZZPlayer)getActivity()).getChromecastDevicesCount()>0 ? View.VISIBLE : View.GONE);
				
				
				// Layout the bottom components
				float scale = this.getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
				final int marginSize = (int)(6 * scale);
				
				// One row needs more than 15 button widths. A 1920 px landscape width with 96 px
				// buttons (1440 needed) gets one row; a 1080 px portrait width gets two.
				if( width > buttonWidth*9+buttonWidth*6 ){

						Log.i(TAG, "### need to layout as 1 ROW");
						// 1 ROW
						mViewDummy.setVisibility(View.GONE);
					
						// In one row the buttons are chained right to left from the 3D button at
						// the right edge, and the volume slider fills what is left between the
						// left edge and the AirPlay button.
						RelativeLayout.LayoutParams paramC11 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC11.addRule( RelativeLayout.ALIGN_PARENT_RIGHT , RelativeLayout.TRUE);
						paramC11.setMargins(marginSize, 0, marginSize, 0);
						mButton3D.setLayoutParams(paramC11);

						// Screen Aspect
						RelativeLayout.LayoutParams paramC10 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC10.addRule( RelativeLayout.LEFT_OF , mButton3D.getId() );
						paramC10.setMargins(marginSize, 0, marginSize, 0);
						mButtonScreenAspect.setLayoutParams(paramC10);
						
						//Screen Fitting mode
						RelativeLayout.LayoutParams paramC9 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC9.addRule( RelativeLayout.LEFT_OF , mButtonScreenAspect.getId() );
						paramC9.setMargins(marginSize, 0, marginSize, 0);
						mButtonScreenFittingMode.setLayoutParams(paramC9);

						//subtitle
						
						RelativeLayout.LayoutParams paramC8 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC8.addRule( RelativeLayout.LEFT_OF , mButtonScreenFittingMode.getId() );
						paramC8.setMargins(marginSize, 0, marginSize, 0);
						mButtonSubtitle.setLayoutParams(paramC8);
		
						// next
						RelativeLayout.LayoutParams paramC7 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC7.addRule( RelativeLayout.LEFT_OF , mButtonSubtitle.getId() );
						paramC7.setMargins(marginSize, 0, marginSize, 0);
						mButtonNextTrack.setLayoutParams(paramC7);
		
						// fastforward
						RelativeLayout.LayoutParams paramC6 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC6.addRule( RelativeLayout.LEFT_OF , mButtonNextTrack.getId() );
						paramC6.setMargins(marginSize, 0, marginSize, 0);
						mButtonFastForward.setLayoutParams(paramC6);
		
						// stop
						RelativeLayout.LayoutParams paramC5 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC5.addRule( RelativeLayout.LEFT_OF , mButtonFastForward.getId() );
						paramC5.setMargins(marginSize, 0, marginSize, 0);
						mButtonStop.setLayoutParams(paramC5);
		
						// play/pause
						RelativeLayout.LayoutParams paramC4 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC4.addRule( RelativeLayout.LEFT_OF , mButtonStop.getId() );
						paramC4.setMargins(marginSize, 0, marginSize, 0);
						mButtonPlay.setLayoutParams(paramC4);
		
						// fast rewind
						RelativeLayout.LayoutParams paramC3 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC3.addRule( RelativeLayout.LEFT_OF , mButtonPlay.getId() );
						paramC3.setMargins(marginSize, 0, marginSize, 0);
						mButtonFastRewind.setLayoutParams(paramC3);
		
						// prev track
						RelativeLayout.LayoutParams paramC2 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC2.addRule( RelativeLayout.LEFT_OF , mButtonFastRewind.getId() );
						paramC2.setMargins(marginSize, 0, marginSize, 0);
						mButtonPrevTrack.setLayoutParams(paramC2);
						
						// media route button
						RelativeLayout.LayoutParams paramC1 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC1.addRule( RelativeLayout.LEFT_OF , mButtonPrevTrack.getId() );
						paramC1.setMargins(marginSize, 0, marginSize, 0);
						mMediaRouteButton.setLayoutParams(paramC1);
						
						
						// airplay button
						RelativeLayout.LayoutParams paramC12 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
						paramC12.addRule( RelativeLayout.LEFT_OF , mMediaRouteButton.getId() );
						paramC12.setMargins(marginSize, 0, marginSize, 0);
						mAirplayButton.setLayoutParams(paramC12);
						
						
						// volume
						RelativeLayout.LayoutParams paramC0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						paramC0.addRule( RelativeLayout.LEFT_OF, mAirplayButton.getId() );
						paramC0.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
						mSeekBarMasterVolume.setLayoutParams(paramC0);
						
						
						
				}else{ // 2 ROWs
					Log.i(TAG, "### need to layout as 2 ROWs");
					// stop
					RelativeLayout.LayoutParams paramC5 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					// In two rows, stop is centred with play, rewind and previous to its left and
					// forward, next and subtitle to its right; the dummy view left of previous
					// fixes the left end of the volume slider.
					paramC5.addRule( RelativeLayout.CENTER_HORIZONTAL , RelativeLayout.TRUE);
					paramC5.setMargins(marginSize, 0, marginSize, 0);
					mButtonStop.setLayoutParams(paramC5);	
					
					// play/pause
					RelativeLayout.LayoutParams paramC4 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC4.addRule( RelativeLayout.LEFT_OF , mButtonStop.getId() );
					paramC4.setMargins(marginSize, 0, marginSize, 0);
					mButtonPlay.setLayoutParams(paramC4);
	
					// fast rewind
					RelativeLayout.LayoutParams paramC3 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC3.addRule( RelativeLayout.LEFT_OF , mButtonPlay.getId() );
					paramC3.setMargins(marginSize, 0, marginSize, 0);
					mButtonFastRewind.setLayoutParams(paramC3);
					
					// prev track
					RelativeLayout.LayoutParams paramC2 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC2.addRule( RelativeLayout.LEFT_OF , mButtonFastRewind.getId() );
					paramC2.setMargins(marginSize, 0, marginSize, 0);
					mButtonPrevTrack.setLayoutParams(paramC2);
					
					
					
					mViewDummy.setVisibility(View.VISIBLE);
					// dummy for paramC0
					RelativeLayout.LayoutParams paramDummy = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramDummy.addRule( RelativeLayout.LEFT_OF , mButtonPrevTrack.getId() );			
					mViewDummy.setLayoutParams(paramDummy);
					
					
		
					// fastforward
					RelativeLayout.LayoutParams paramC6 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC6.addRule( RelativeLayout.RIGHT_OF , mButtonStop.getId() );
					paramC6.setMargins(marginSize, 0, marginSize, 0);
					mButtonFastForward.setLayoutParams(paramC6);
	
					
					
					// next track
					RelativeLayout.LayoutParams paramC7 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC7.addRule( RelativeLayout.RIGHT_OF , mButtonFastForward.getId() );
					paramC7.setMargins(marginSize, 0, marginSize, 0);
					mButtonNextTrack.setLayoutParams(paramC7);
					
					// subtitle
					RelativeLayout.LayoutParams paramC8 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC8.addRule( RelativeLayout.RIGHT_OF , mButtonNextTrack.getId() );
					paramC8.setMargins(marginSize, 0, marginSize, 0);
					mButtonSubtitle.setLayoutParams(paramC8);
					
		
					// 1
					RelativeLayout.LayoutParams paramC9 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					// The second row sits below stop: fitting, aspect and 3D extend right from
					// stop's column, the cast buttons to their left, and the volume slider between
					// the dummy view and the AirPlay button.
					paramC9.addRule( RelativeLayout.RIGHT_OF , mButtonStop.getId() );
					paramC9.addRule( RelativeLayout.BELOW , mButtonStop.getId() );
					paramC9.setMargins(marginSize, 0, marginSize, 0);
					mButtonScreenFittingMode.setLayoutParams(paramC9);
	
					// 2
					RelativeLayout.LayoutParams paramC10 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC10.addRule( RelativeLayout.RIGHT_OF , mButtonScreenFittingMode.getId() );
					paramC10.addRule( RelativeLayout.BELOW , mButtonStop.getId() );
					paramC10.setMargins(marginSize, 0, marginSize, 0);
					mButtonScreenAspect.setLayoutParams(paramC10);
					
					
					// 3
					RelativeLayout.LayoutParams paramC11 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC11.addRule( RelativeLayout.RIGHT_OF , mButtonScreenAspect.getId() );
					paramC11.addRule( RelativeLayout.BELOW , mButtonStop.getId() );
					paramC11.setMargins(marginSize, 0, marginSize, 0);
					mButton3D.setLayoutParams(paramC11);
	
					// media route button
					RelativeLayout.LayoutParams paramC12 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC12.addRule( RelativeLayout.LEFT_OF , mButtonScreenFittingMode.getId() );
					paramC12.addRule( RelativeLayout.BELOW , mButtonStop.getId() );
					paramC12.setMargins(marginSize, 0, marginSize, 0);
					mMediaRouteButton.setLayoutParams(paramC12);
					
					RelativeLayout.LayoutParams paramC13 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					paramC13.addRule( RelativeLayout.LEFT_OF , mMediaRouteButton.getId() );
					paramC13.addRule( RelativeLayout.BELOW , mButtonStop.getId() );
					paramC13.setMargins(marginSize, 0, marginSize, 0);
					mAirplayButton.setLayoutParams(paramC13);
					
					
					RelativeLayout.LayoutParams paramC0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramC0.addRule( RelativeLayout.LEFT_OF, mAirplayButton.getId() );
					paramC0.addRule( RelativeLayout.BELOW, mButtonStop.getId());
					paramC0.addRule( RelativeLayout.RIGHT_OF, mViewDummy.getId() );
					mSeekBarMasterVolume.setLayoutParams(paramC0);
					
				}		
						
		
			} // end if
		}catch (Exception ex){
		}
		
	}

    private void layoutSurfaceView(Boolean isLandscape) {
        try {
            ImageButton grabber = (ImageButton)getView().findViewById(R.id.buzz_player_mini_controls_handler);
            // Sizes and places the player view and the video rectangle inside it for the current
            // mode, popup state, aspect choice, screen mode and 3D mode.
            updateFullScreen(!mIsRunningPopup);
            float sar = 1.0f;
            // ratioArray[0] keeps the native screen aspect, used as size scale
            float ratioArray[] = {1.0f, 0.5625f, 0.75f, 1.0f, 1.3333334f, 1.7777778f};
            // Default aspect uses the engine's screen aspect and also scales the final size by it;
            // "1:1", "4:3" and "16:9" use 1.0, 1.333 and 1.778.
            switch (m_ScreenAspectIndex) {
                case 0:
                    sar = (float)nativeGetScreenAspect();
                    ratioArray[0] = sar;
                    break;
                case 1:
                    sar = ratioArray[3];
                    break;
                case 2:
                    sar = ratioArray[4];
                    break;
                case 3:
                    sar = ratioArray[5];
                    break;
                case 4:
                    sar = ratioArray[1];
                    break;
                case 5:
                    sar = ratioArray[2];
                    break;
                default:
                    break;
            }

            float videoAspect = (float) 16 / 9;
            // The engine packs the video size into one int; 1920 x 1080 gives an aspect of 1.778.
            // When it reports 0, 16:9 is assumed for the popup size.
            int sar2s = nativeVideoSize();
            int videoW = 0;
            int videoH = 0;
            if (sar2s > 0) {
                // width in the high 16 bits, height in the low 16 bits
                videoW = (sar2s & 0xFFFF0000) >> 16;
                videoH = (sar2s & 0x0000FFFF);
                videoAspect = (float) videoW / videoH;
            }

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int parentW = size.x;
            int parentH = size.y;
            float outW, outH;
            // Screen size in the requested orientation, whatever getSize returned.
            if (isLandscape) {
                outW = Math.max(parentW, parentH);
                outH = Math.min(parentW, parentH);
            } else {
                outW = Math.min(parentW, parentH);
                outH = Math.max(parentW, parentH);
            }
            mFullScreenSizeWidth = (int)outW;
            mFullScreenSizeHeight = (int)outH;

            float layoutW = 0.0f, layoutH = 0.0f, playerscreenW, playerscreenH;
            if (mIsRunningPopup) {
                mTextViewSubtitle.setVisibility(View.GONE);
                mMainView.setBackgroundColor(0);
                SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
                int pp = app_preferences.getInt("PopupSizePopupPlay", 1);
                // Popup width is the shorter screen side divided by 2^(2 - size): on 1080 px, size
                // 2 gives 1080, size 1 gives 540 and size 0 gives 270. Height follows the video
                // aspect.
                layoutW = (float)((float)Math.min(parentW, parentH) / Math.pow(2, 2.0 - pp));
                layoutH = layoutW / videoAspect;

                float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;;

                // Size 0 is the mini player: a 45 dp high strip made of a grabber, a small video
                // and a row of six compact buttons. Its width is grabber plus video plus buttons,
                // anchored to the bottom right above the action bar.
                if (pp == 0) {
                    mControlPanel.setVisibility(View.VISIBLE);
                    grabber.setVisibility(View.VISIBLE);
                    mViewDummy.setVisibility(View.GONE);
                    mButtonSubtitle.setVisibility(View.GONE);
                    mButton3D.setVisibility(View.GONE);
                    mButtonScreenAspect.setVisibility(View.GONE);
                    mButtonScreenFittingMode.setVisibility(View.GONE);
                    mAirplayButton.setVisibility(View.GONE);
                    mSeekBarMasterVolume.setVisibility(View.GONE);
                    mMediaRouteButton.setVisibility(View.GONE);
                    // The strip height is 45 dp times the aspect value, and the video width
                    // follows from the video aspect.
                    layoutH = Math.round(45 * density * sar); // 45 for control panel height
                    layoutW = Math.round(layoutH * videoAspect);
                    playerscreenW = layoutW;
                    playerscreenH = layoutH;
                    float w = 28 * density; // 28 for grabber width
                    mMiniPlayerGrabberWidth = (int)w;
                    int cw = (int)(8 * density); // 8 for control panel padding
                    int child_w = (int)(35 * density); // 35 for prev track button width
                    cw += child_w;
                    RelativeLayout.LayoutParams lpl1 = new RelativeLayout.LayoutParams(child_w, child_w);
                    lpl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    lpl1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lpl1.setMargins(0, 0, 0, 0);
                    mButtonPrevTrack.setLayoutParams(lpl1);

                    child_w = (int)(30 * density); // 30 for rewind button width
                    cw += child_w;
                    RelativeLayout.LayoutParams lpl2 = new RelativeLayout.LayoutParams(child_w, child_w);
                    lpl2.addRule(RelativeLayout.RIGHT_OF, mButtonPrevTrack.getId());
                    lpl2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lpl2.setMargins(0, 0, 0, 0);
                    mButtonFastRewind.setLayoutParams(lpl2);

                    child_w = (int)(34 * density); // 34 for play button width
                    cw += child_w;
                    RelativeLayout.LayoutParams lpl3 = new RelativeLayout.LayoutParams(child_w, child_w);
                    lpl3.addRule(RelativeLayout.RIGHT_OF, mButtonFastRewind.getId());
                    lpl3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lpl3.setMargins(0, 0, 0, 0);
                    mButtonPlay.setLayoutParams(lpl3);

                    child_w = (int)(34 * density); // 34 for stop button width
                    cw += child_w;
                    RelativeLayout.LayoutParams lpl4 = new RelativeLayout.LayoutParams(child_w, child_w);
                    lpl4.addRule(RelativeLayout.RIGHT_OF, mButtonPlay.getId());
                    lpl4.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lpl4.setMargins(0, 0, 0, 0);
                    mButtonStop.setLayoutParams(lpl4);

                    child_w = (int)(30 * density); // 30 for forward button width
                    cw += child_w;
                    RelativeLayout.LayoutParams lpl5 = new RelativeLayout.LayoutParams(child_w, child_w);
                    lpl5.addRule(RelativeLayout.RIGHT_OF, mButtonStop.getId());
                    lpl5.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lpl5.setMargins(0, 0, 0, 0);
                    mButtonFastForward.setLayoutParams(lpl5);

                    child_w = (int)(35 * density); // 35 for next track button width
                    cw += child_w;
                    RelativeLayout.LayoutParams lpl6 = new RelativeLayout.LayoutParams(child_w, child_w);
                    lpl6.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lpl6.addRule(RelativeLayout.RIGHT_OF, mButtonFastForward.getId());
                    lpl6.setMargins(0, 0, 0, 0);
                    mButtonNextTrack.setLayoutParams(lpl6);

                    // Total mini panel width; the popup touch listener uses it for its snap stops.
                    int mainW = (int)(w + layoutW + cw);

                    int bottomPadding = (int)(CommonUtility.getActionBarHeight(getActivity()) + mContentViewTop);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainW, (int)layoutH);
                    mMainView.setLayoutParams(lp);
                    mMainView.setX(Math.max(0, outW - mainW));
                    mMainView.setY(outH - layoutH - bottomPadding);
                    mMiniPlayerPopupPanelWidth = mainW;

                    lp = new RelativeLayout.LayoutParams(cw, (int)(45 * density));
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    lp.setMargins(0, 0, 0, 0);
                    mControlPanel.setLayoutParams(lp);
                    mControlPanel.setX(w + layoutW);
                    if (mPlayerScreen != null) {
                        lp = new RelativeLayout.LayoutParams((int) layoutW, (int) layoutH);
                        mPlayerScreen.setLayoutParams(lp);
                        mPlayerScreen.setX(w);
                    }

                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    grabber.setLayoutParams(lp);
                    grabber.setX(w - 8 * density);
                    if (isPlayingOnTV()) {
                        View external = getView().findViewById(R.id.externaldisplaypanel);
                        external.setBackgroundColor(0xFF000000);
                        View textview;
                        textview = external.findViewById(R.id.externaldisplay_text);
                        textview.setVisibility(View.GONE);
                        textview = external.findViewById(R.id.externaldisplay_description);
                        textview.setVisibility(View.GONE);
                        ImageView iconview = (ImageView)external.findViewById(R.id.externaldisplay_img);
                        int ic_pad = (int)(5 * density);
                        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams((int)layoutW - ic_pad * 2, (int)layoutH - ic_pad * 2);
                        ilp.setMargins(ic_pad, ic_pad, ic_pad, ic_pad);
                        iconview.setLayoutParams(ilp);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlp.setMarginStart((int)w);
                        external.setLayoutParams(rlp);
                    }
                } else {
                    grabber.setVisibility(View.GONE);
                    mControlPanel.setVisibility(View.GONE);
                    int bottomPadding = (int)(CommonUtility.getActionBarHeight(getActivity()) + mContentViewTop);
                    RelativeLayout.LayoutParams olp = new RelativeLayout.LayoutParams((int)layoutW, (int)layoutH);
                    mMainView.setLayoutParams(olp);
                    mMainView.setX(outW - layoutW);
                    mMainView.setY(outH - layoutH - bottomPadding);
                    playerscreenW = layoutW;
                    playerscreenH = layoutH;
                    if (mPlayerScreen != null) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        mPlayerScreen.setLayoutParams(lp);
                        mPlayerScreen.setX(0);
                        mPlayerScreen.setY(0);
                    }
                    if (isPlayingOnTV()) {
                        View external = getView().findViewById(R.id.externaldisplaypanel);
                        external.setBackgroundColor(0xFF000000);
                        View textview;
                        int ice = (int)(10 * density * pp);
                        textview = external.findViewById(R.id.externaldisplay_text);
                        textview.setVisibility(View.GONE);
                        textview = external.findViewById(R.id.externaldisplay_description);
                        textview.setVisibility(View.GONE);
                        ImageView iconview = (ImageView)external.findViewById(R.id.externaldisplay_img);
                        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams((int)layoutW - ice * 2, (int)layoutH - ice * 2);
                        ilp.setMargins(ice, ice, ice, ice);
                        iconview.setLayoutParams(ilp);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        external.setLayoutParams(rlp);
                    }
                }
            } else {
                // Full screen: the main view fills the screen, subtitles are shown, and the cast
                // panel uses its large centred layout with text.
                grabber.setVisibility(View.GONE);
                mControlPanel.setX(0);
                if (isPlayingOnTV()) {
                    float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;;
                    View external = getView().findViewById(R.id.externaldisplaypanel);
                    external.setBackgroundColor(0xFF000000);
                    View textview;
                    textview = external.findViewById(R.id.externaldisplay_text);
                    textview.setVisibility(View.VISIBLE);
                    textview = external.findViewById(R.id.externaldisplay_description);
                    textview.setVisibility(View.VISIBLE);
                    ImageView iconview  = (ImageView)external.findViewById(R.id.externaldisplay_img);
                    LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams((int)(132 * density), (int)(100 * density));
                    ilp.setMargins(0, (int)(60 * density), 0, 0);
                    ilp.gravity = Gravity.CENTER_HORIZONTAL;
                    iconview.setLayoutParams(ilp);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    external.setLayoutParams(rlp);
                }
                mTextViewSubtitle.setVisibility(View.VISIBLE);
                mMainView.setBackgroundColor(0xFF000000);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mMainView.setLayoutParams(lp);
                mMainView.setX(0);
                mMainView.setY(0);
                playerscreenW = outW;
                playerscreenH = outH;
                if (mPlayerScreen != null) {
                    RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mPlayerScreen.setLayoutParams(btnlp);
                    mPlayerScreen.setX(0);
                    mPlayerScreen.setY(0);
                }
            }


            float displayW = 0, displayH = 0;
            // Fit, and every 3D mode, scales the video by the smaller ratio: 1280 x 720 in 1920 x
            // 1080 gives 1.5 and fills exactly. The height is divided by the aspect value.
            if ((mScreenMode == 0) || (m_Screen3DModeIndex != 0)) { // fit, also used for 3D modes
                float scaleW = playerscreenW / videoW;
                float scaleH = playerscreenH / videoH;
                float scale = Math.min(scaleW, scaleH);
                displayW = videoW * scale;
                displayH = videoH * scale / sar;
                if (ratioArray[0] != 1.0) {
                    displayW *= ratioArray[0];
                    displayH *= ratioArray[0];
                }
            } else {
                // Fill scales by the larger ratio, so one side overflows and is clipped; stretch
                // takes the player size and divides the height by the aspect value.
                if (mScreenMode == 1) { // zoom
                    float scaleW = playerscreenW / videoW;
                    float scaleH = playerscreenH / videoH;
                    float scale = Math.max(scaleW, scaleH);
                    displayW = videoW * scale;
                    displayH = videoH * scale / sar;
                } else if (mScreenMode == 2) { // stretching
                    displayW = playerscreenW;
                    displayH = playerscreenH / sar;
                    if (ratioArray[0] != 1.0) {
                        displayW *= ratioArray[0];
                        displayH *= ratioArray[0];
                    }
                }
            }
            // The video rectangle is centred in the player area.
            float displayX = (playerscreenW - displayW) / 2;
            float displayY = (playerscreenH - displayH) / 2;

            Rect surfaceClipBounds = null;
            int childW = Math.round(displayW);
            int childH = Math.round(displayH);

            // Top-bottom doubles the surface height and side-by-side doubles its width, each
            // clipped to the first half, so only one eye's picture is shown.
            switch (m_Screen3DModeIndex) {
                case 0: // 2D
                    surfaceClipBounds = null;
                    break;
                case 1: // top/down
                    surfaceClipBounds = new Rect();
                    surfaceClipBounds.top = 0;
                    surfaceClipBounds.left = 0;
                    surfaceClipBounds.right = childW;
                    surfaceClipBounds.bottom = childH;
                    childH *= 2;
                    break;
                case 2: // left/right
                    surfaceClipBounds = new Rect();
                    surfaceClipBounds.top = 0;
                    surfaceClipBounds.left = 0;
                    surfaceClipBounds.right = childW;
                    surfaceClipBounds.bottom = childH;
                    childW *= 2;
                    break;
                default:
                    break;
            }

            // The popup touch listener uses this width for its snap stops.
            mPlayerScreenWidth = (int)playerscreenW;
            if (mPlayerScreen != null) {
                mPlayerScreen.setSurfaceDisplayX((int)displayX);
                mPlayerScreen.setSurfaceDisplayY((int)displayY);
                mPlayerScreen.setSurfaceDisplayW(childW);
                mPlayerScreen.setSurfaceDisplayH(childH);
                mPlayerScreen.setSurfaceClipBounds(surfaceClipBounds);
                mPlayerScreen.setAllowAdjustSize(true);
                mPlayerScreen.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateLoadingProgress(final int percent) {
        try {
            getActivity().runOnUiThread (new Runnable() {
                @Override
                public void run() {
                    // The spinner reappears for early progress, under 30%, if it was hidden.
                    // Percent maps to degrees: 25% is 90, and the wheel hides 10 ms after 100%.
                    if (percent < 30) {
                        if (!mProgressWheel.isShown())
                            mProgressWheel.setVisibility(View.VISIBLE);
                    }
                    mProgressWheel.setProgress(percent * 360 / 100);
                    mProgressWheel.setText("" + percent);
                    if (percent >= 100) {
                        final Handler delayHandle = new Handler();
                        delayHandle.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mProgressWheel.setVisibility(View.GONE);
                                                    }
                                                }
                                , 10);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPlayerThread()
    {
        Log.v("BUZZ Player", "startPlayerThread");

        // Waits in 100 ms steps until the previous play thread has left nativePlay, then starts
        // one thread for the current item. A null path, from an index past the end, starts
        // nothing.
        while (true) {
            if (mIsPlaying == false) {
                final String pathToPlay = getCurrentSong();
                if (pathToPlay == null) {
                    break;
                }
                final String songName = m_SongItems.get(mSongIndex).getName();
                Thread playThread = new Thread(new Runnable() {
                    public void run() {
                        // The item's UI and history are updated and its subtitles looked up before
                        // the engine opens it.
                        mediaplayerWillStart(pathToPlay);
                        setupSubtitleForSong(pathToPlay, songName);
                        String path = pathToPlay;
                        // retry mms streams with a different transport on each attempt
                        if (path.startsWith("mms://")) {
                            if (m_MMS_Replace == 0) {
                                if (path.contains("futebolpremium"))
                                    path = path.replaceFirst("mms://", "mmst://");
                                else
                                    path = path.replaceFirst("mms://", "mmsh://");
                                m_MMS_Replace = 1;
                            } else if (m_MMS_Replace == 1) {
                                if (path.contains("futebolpremium"))
                                    path = path.replaceFirst("mms://", "mmsh://");
                                else
                                    path = path.replaceFirst("mms://", "mmst://");
                                m_MMS_Replace = 2;
                            }
                        }
                        // The reason is reset for this session; stop controls set it again before
                        // they stop the engine.
                        mStopReason = STOPREASON_UNKNOWN;
                        mIsPlaying = true;
                        // Blocks until the item ends or nativeDone stops it; 0 means a normal end,
                        // and any other value is an error code.
                        int error = nativePlay(path, mCurrentPlayingTime);
                        mIsPlaying = false;
                        if (error == 0) {
                            // Errors show a dialog; a normal end plays the next item unless
                            // casting is about to take over (KEEPUI).
                            if (mStopReason != STOPREASON_KEEPUI)
                                mediaplayerDidFinish();
                        } else
                            mediaplayerDidFinishWithErrorCode(error);
                    }
                });
                playThread.start();
                break;
            } else {
                try {
                    Thread.sleep(100);
                    Log.v("BUZZ Player", "### waiting for previous play session");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * playCurrentSong makes a new surface view for each song; once its surface exists the engine
     * can draw, so the song starts here. A surface made again for a view that already started
     * (the window shown again) starts nothing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder != mStartedSurfaceHolder) {
            mStartedSurfaceHolder = holder;
            startPlayerThread();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The engine is told each new surface size so it can scale its output.
        nativeResize(width, height);
    }

    /**
     * Nothing to release: whoever removes the view (onPause, mediaplayerDidFinish, casting) has
     * already stopped the engine.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		try
		{
			if(fromUser)
			{
				// Dragging the progress bar shows the time under the thumb; the seek itself
				// happens when the drag ends.
				if(seekBar == mSeekBarProgress)
				{
					if(isPlaying())
					{						
						String strPlayTime = getStringPlayTime(progress);
						mTextViewSeekTime.setText(strPlayTime);
					}
				}
				else if(seekBar == mSeekBarMasterVolume)
				{
					// The volume slider changes the system volume right away and flashes the
					// resulting percent.
					int percent = changeVolumeToProgressValue(progress, false);
					String strVolume = CommonUtility.getLocalizedString(R.string.Volume_d, percent);
					displayFlashView(strVolume);	
				}
				else if(seekBar == mSeekBarVolumeBalance)
				{
					int leftVol, rightVol;
					// Balance takes volume away from the far side only: 75 gives L 50% and R 100%,
					// 30 gives L 100% and R 60%.
					if(progress > 50)
					{
						leftVol = 100 - (progress - 50) * 2;
						rightVol = 100;
					}
					else
					{
						leftVol = 100;
						rightVol = 100 - (50 - progress) * 2;
					}

					String text = "L:" + leftVol + "%";
					mTextViewVolumeLeft.setText(text);
					
					text = "R:" + rightVol + "%";
					mTextViewVolumeRight.setText(text);
					
					nativeVolumeBalance(progress);
				}				
				
				// Moving a slider keeps the controls up: the countdown restarts, or stays off
				// while the song list is open.
				if(mListViewSongs.isShown())
				{
					if(mTimerAutoHide != null)
					{
						mTimerAutoHide.cancel();
						mTimerAutoHide = null;
					}
				}
				else {
					resetAutoHideTimer();
				}
			}		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSoundBoostSettingsChanged(Boolean enable)
	{
		// The current slider position is applied again under the new boost setting, so the system
		// volume and the engine's boost level match it.
		if(mSeekBarMasterVolume != null)
		{
			changeVolumeToProgressValue(mSeekBarMasterVolume.getProgress(), false);
		}
	}

	public void onPlaybackModeChanged(int playMode)
	{
		// Repeat modes below 2 are sent as 0, as in playCurrentSong, because repeat-all is handled
		// by mediaplayerDidFinish.
		nativeSetRepeateMode(playMode < 2? 0: playMode);
	}

	private int changeVolumeToProgressValue(int progress, Boolean updateUI)
	{
		int percent = 0;
		try {
			// With boost on the slider spans twice the system range. With a maximum of 15, a
			// slider value of 10 means 20: the system volume is held at 15 and the engine boosts
			// by (20/15 - 1) * 10 + 1 ≈ 4.33, shown as 143% (capped at 200).
			if(isSoundBoosting())
			{
				int realProgress = progress * 2;
				if(realProgress > mMaxVolume)
				{					
					double boostVolume = (((double)realProgress / mMaxVolume) - 1) * 10 + 1;
					nativeSoundBoost(boostVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume, 0);
					if(updateUI)
					{
						mSeekBarMasterVolume.setProgress(progress);
					}
					percent = (int)(100 + boostVolume * 10);
					if(percent > 200) percent = 200;
				}
				else
				{
					// Inside the normal range, boost is reset to 1 and the doubled value becomes
					// the system volume.
					nativeSoundBoost(1);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realProgress, 0);
					if(updateUI)
					{
						mSeekBarMasterVolume.setProgress(realProgress / 2);
					}
					percent = realProgress * 100 / mMaxVolume;
					if(percent > 100) percent = 100;
				}				
			}
			else
			{
				nativeSoundBoost(1);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				if(updateUI)
				{
					mSeekBarMasterVolume.setProgress(progress);
				}
				percent = progress * 100 / mMaxVolume;
				if(percent > 100) percent = 100;
			}
			// A cast session, other than AirPlay, also gets the slider value as a fraction of the
			// maximum.
			if (isPlayingOnTV() && mCurrentAirPlayDeviceIndex < 0) {
				//chromecast
				setChromecastVolumePercent(progress * 100 / mMaxVolume);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return percent;
	}

	private String getStringPlayTime(int progress)
	{
		String strPlayTime;
		double playTime = 0;
		double duration = 0;
		if(isPlayingOnTV())
		{
			duration = mMediaDuration;
		}
		else
		{
			playTime = nativePlayTime();
			double curentremain = nativeRemainTime();
			duration = playTime + curentremain;
		}

		// Turns a 0 to 100 position into a time: 25 in a 600 s item gives 150 s.
		double newProgress = progress / 100.0 * duration;
		
		strPlayTime = CommonUtility.shortStringTime((long) newProgress);
		return strPlayTime;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar == mSeekBarProgress)
		{
			// The label is shown empty when the drag starts and fills in as the thumb moves.
			if (isPlaying()) {
				mTextViewSeekTime.setText("");
				mTextViewSeekTime.setVisibility(View.VISIBLE);
			}
		}
		else if(seekBar == mSeekBarMasterVolume)
		{
			mSeekBarMasterVolumeTracking = true;
		}
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar == mSeekBarProgress)
		{
			if (isPlaying()) {
				// The seek goes to the released position as a fraction of the item.
				double percent = seekBar.getProgress() / 100.0;
				seekToPercent(percent);
				mTextViewSeekTime.setText("");				
				mTextViewSeekTime.setVisibility(View.INVISIBLE);
			}
		}
		else if(seekBar == mSeekBarVolumeBalance)
		{
			int progress = seekBar.getProgress();
			// A release within 4 of centre snaps to 50; 53 becomes 50 with both channels at 100%.
			if (Math.abs(progress - 50) <= 4) {	
				
				int leftVol, rightVol;

				leftVol = rightVol = 100;

				String text = "L:" + leftVol + "%";
				mTextViewVolumeLeft.setText(text);
				
				text = "R:" + rightVol + "%";
				mTextViewVolumeRight.setText(text);
				
				seekBar.setProgress(50);				
				
				nativeVolumeBalance(50);
			}

		}
		else if(seekBar == mSeekBarMasterVolume)
		{
			mSeekBarMasterVolumeTracking = false;
		}
		
	}

	/**
	 * Runs after an item ends or is stopped. It plays the item mStep away, wrapping in repeat-all
	 * mode, or closes the screen. While the fragment is paused it does nothing, so onResume can
	 * replay instead.
	 */
	public void mediaplayerDidFinish()
	{
		try {
			if(mIsPaused == false)
			{
				
				if(mSurfaceGLView != null)
				{
					// The GL surface is released here, off the UI thread, before the views are
					// removed.
					mSurfaceGLView.surfaceDestroyed(mSurfaceGLView.getHolder());
				}
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try {
							
							mSubtitleFileIndex = -1;
							if(mTimer != null)
							{
								mTimer.cancel();
								mTimer = null;
							}
							
							mTextViewPlayTime.setText(" ");
							mTextViewRemainTime.setText(" ");
							if(mPlayerScreen != null)
							{
								((ViewGroup)mMainView).removeView(mPlayerScreen);
								mPlayerScreen = null;
							}
							
							if(mSemiTransparentViewInPopup != null)
							{
								Log.i(TAG, "### remove mSemiTransparentViewInPopup");
								((ViewGroup)mMainView).removeView(mSemiTransparentViewInPopup);
								mSemiTransparentViewInPopup = null;
							}

							mProgressWheel.setVisibility(View.GONE);
							
							// A user stop closes the screen; every other reason moves on in the
							// list.
							if(mStopReason == STOPREASON_USER)
							{
								finish();
							}
							else
							{
								try {
									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(AppImpl.getContext());
									int iPlayMode = prefs.getInt("RepeatPlayback", 0);
									// Ends past either edge of the list wrap only in repeat mode
									// 1: with 5 items, index 4 plus step 1 wraps to 0, and index 0
									// minus 1 wraps to 4. Otherwise the screen closes.
									mSongIndex = mSongIndex + mStep;
									if(mSongIndex > m_SongItems.size() - 1)
									{
										if(iPlayMode != 1)
										{
											finish();
										}
										else
										{
											//recycle playback from first
											mSongIndex = 0;
											playCurrentSong(false);
											// After this item, repeat modes 2 and above use a step
											// of 0 and replay the same item; modes 0 and 1 use a
											// step of 1.
											mStep = iPlayMode < 2? 1:0;
										}
									}
									else if(mSongIndex < 0)
									{
										if(iPlayMode != 1)
										{
											finish();
										}
										else
										{
											//recycle playback from last
											mSongIndex = m_SongItems.size() - 1;
											playCurrentSong(false);
											mStep = iPlayMode < 2? 1:0;
										}
									}
									else
									{
										mStep = iPlayMode < 2? 1:0;
										playCurrentSong(false);
									}
								} catch (Exception e) {
									
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void mediaplayerDidFinishWithErrorCode(int nCode)
	{
		try {
			// A failure on the first mms rewrite replays the same item, and startPlayerThread then
			// tries the second transport; any other failure shows an error dialog.
			if(m_MMS_Replace == 1)
			{
				mStep = 0;
				mediaplayerDidFinish();
			}
			else
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mButtonPlay.setImageResource(R.drawable.play);
						mProgressWheel.setVisibility(View.GONE);
						mIsPlaying = false;
						String strError = null;
						String strCurrentSong = getCurrentSong();
						// The error text depends on whether the path is a network path or a local
						// file.
						if(CommonUtility.isNetworkPath(strCurrentSong))
						{
							strError = CommonUtility.getLocalizedString(R.string.errorplayingnetwork);
						}
						else
						{
							strError = CommonUtility.getLocalizedString(R.string.errorplayinglocal);
						}

						AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
						alt_bld.setIcon(R.drawable.ic_menu_about);
						alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.Error));
						alt_bld.setMessage(strError);
						alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {}});
						AlertDialog alert = alt_bld.create();
						alert.show();				
					}
				});
			}
		} catch (Exception e) {
		}
	}

	public String getCurrentSong()
	{
		String strPath = null;
		try
		{
			// Returns null for an index outside the list, which ends startPlayerThread without
			// playing.
			if(mSongIndex >= 0 && mSongIndex < m_SongItems.size())
			{
				MediaItemInfo songItem = m_SongItems.get(mSongIndex);
				strPath = songItem.getPlayPath();
			}			
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return strPath;
	}

	public void setupTimer()
	{
		mTimer = new Timer();
		// Ticks every 500 ms starting at once; TimerMethod and mUIUpdating keep ticks from piling
		// up on the UI thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 0, 500);
	}

	private void TimerMethod()
	{
		try
		{
			// While one tick is still waiting on the UI thread, the next is skipped.
			if(!mUIUpdating)
			{
				mUIUpdating = true;
				//only use a runnable to change time
				getActivity().runOnUiThread(Timer_Tick);					
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public String getDisplayNameOfLanguageCode(String code)
	{
		String strLanguage = null;
		try
		{
			// Looks through the app's asset locales for one whose three-letter code matches,
			// ignoring case; if several match, the last display name wins. "und" always maps to
			// the localized "unknown", and no match returns null.
			String[] locales = getActivity().getAssets().getLocales();
			for(String locale:locales)
			{
				try
				{
					Locale loc = new Locale(locale);
					
					if(loc.getISO3Language().equalsIgnoreCase(code))
					{
						strLanguage = loc.getDisplayName();
					}
				}
				catch (Exception e) {
				}
			}
			
			if(code.equalsIgnoreCase("und"))
			{
				strLanguage = CommonUtility.getLocalizedString(R.string.unknownlanguage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strLanguage;
	}

	public void gotStreamInfo(int type, String info, int selectedIndex)
	{
		try
		{
			// Each stream description is separated by a blank line. The list for the type (0
			// video, 1 audio, 2 subtitles) is replaced, and the adapter refreshes on the UI thread
			// only if that tab is showing.
			String[] items = info.split("\n\n");
			SegmentedGroup radioGroup = (SegmentedGroup)getView().findViewById(R.id.segmentedStreamInfo);
			int currentId = radioGroup.getCheckedRadioButtonId();
			if(type == 0)
			{
				mVideoStreams.clear();
				for(int i = 0; i < items.length; i++)
				{
					mVideoStreams.add(items[i]);
				}
				if(currentId == R.id.buttonVideo)
				{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mStreamInfoAdapter.setItems(mVideoStreams);
						}
					});
				}
			}
			else if(type == 1)
			{
				mAudioStreams.clear();
				for(int i = 0; i < items.length; i++)
				{
					mAudioStreams.add(items[i]);
				}
				if(currentId == R.id.buttonAudio)
				{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mStreamInfoAdapter.setItems(mAudioStreams);
						}
					});
				}
			}
			else if(type == 2)
			{
				mSubtitleStreams.clear();
				for(int i = 0; i < items.length; i++)
				{
					mSubtitleStreams.add(items[i]);
				}
				if(currentId == R.id.buttonSubtitle)
				{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mStreamInfoAdapter.setItems(mSubtitleStreams);
						}
					});
				}
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHasInternalSubtitle(int on)
	{
		// Any positive value marks the item as having embedded subtitles.
		mHasEmbeddedSubtitle = on > 0;
	}

	public void addInternalSubtitle(String strSubText, float start, float duration)
	{
		// The first embedded cue switches to the embedded track when no subtitle file is selected,
		// starting an empty manager or clearing the old one.
		if(mUseEmbeddedSubtitle == false && mSubtitleFileIndex < 0)
		{
			mUseEmbeddedSubtitle = true;
			if(mSubtitleManager == null)
			{
				mSubtitleManager = new SubtitleManager();
			}
			else
			{
				mSubtitleManager.clear();
			}
		}
		if(strSubText != null) 
		{
			SubtitleElement element = null;
			
			String text = strSubText;			
			// Escaped line breaks (\n and \N) become real CRLF breaks.
			text = text.replace("\\n", "\r\n");
			text = text.replace("\\N", "\r\n");
			// A non-negative start means the engine gave the timing; otherwise the text is parsed
			// as a comma-separated SSA/ASS event line.
			if(start >= 0)
			{
				element = new SubtitleElement(start, duration, text);
			}
			else
			{
				// no timing given: parse a comma separated dialogue line holding start, end and text
				String strStart = "";
				String strEnd = "";
				String strText = "";
				String[] items = text.split(",");
				// Start and end are fields 1 and 2, and text begins at field 9 and runs to the
				// end, commas included. Shorter lines take the last field, or field 4 when field 3
				// is "Default" and more than five fields exist.
				int idxStart = 1;
				int idxEnd = 2;
				int idxText = 9;
				if(items.length <= 9)
				{
					idxText = items.length - 1;
					if(idxText > 4 && items[3].equalsIgnoreCase("Default"))
					{
						idxText = 4;
					}
				}
				
				strStart = items[idxStart];
				strEnd = items[idxEnd];
				for(int i = idxText; i < items.length; i++)
				{
					if(strText.length()>0) strText += ",";
					strText += items[i];
				}

				
				float startTicktak = 0;
				// A "h:mm:ss.cc" time is summed from the right: "0:01:02.50" gives 2.5 + 1 * 60 +
				// 0 * 3600 = 62.5 s. A comma before the fraction is read as a point.
				String[] timeArray = strStart.split(":");
				int count = timeArray.length;
				String tmp = timeArray[count - 1];
				tmp = tmp.replace(",", ".");
				startTicktak += Float.parseFloat(tmp);
				for(int i = count - 2; i >= 0; i--)
				{
					tmp = timeArray[i];
					startTicktak += Float.parseFloat(tmp) * Math.pow(60, count-1 - i);
				}
				
				float endTicktak = 0;
				timeArray = strEnd.split(":");
				count = timeArray.length;
				tmp = timeArray[count - 1];
				tmp = tmp.replace(",", ".");
				endTicktak += Float.parseFloat(tmp);
				for(int i = count - 2; i >= 0; i--)
				{
					tmp = timeArray[i];
					endTicktak += Float.parseFloat(tmp) * Math.pow(60, count - 1 - i);
				}
				element = new SubtitleElement(startTicktak, endTicktak - startTicktak, strText);
			}

			// Every cue is kept for later reloads, but the live manager gets it only while the
			// embedded track is selected.
			m_EmbededSubtitles.add(element);
			if(mUseEmbeddedSubtitle)
			{
				mSubtitleManager.addElement(element);
			}
		}
	}

	public void mediaplayerWillStart(final String path) {
		// Embedded subtitle state resets for each item; the engine sets it again as the stream
		// opens.
		m_EmbededSubtitles.clear();
		mUseEmbeddedSubtitle = false;
		mHasEmbeddedSubtitle = false;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					// Aspect and screen mode go back to their defaults for every new item.
					m_ScreenAspectIndex = 0;
					mScreenMode = 0;
					setScreenModeButtonImage();

					String name = m_SongItems.get(mSongIndex).getName();
					mTextViewSongPath.setText(BUZZPlayer
							.displayPathOfPath(name));

					mButtonPlay.setImageResource(R.drawable.pause);
					m_ScreenAspectIndex = 0;

					mSongListAdapter.notifyDataSetChanged();

					// The refresh timer starts with the first item and keeps running until
					// mediaplayerDidFinish cancels it.
					if (mTimer == null) {
						setupTimer();
					}

					if (mListViewSongs.isShown()) {
						if (mTimerAutoHide != null) {
							mTimerAutoHide.cancel();
							mTimerAutoHide = null;
						}
					} else {
						resetAutoHideTimer();
					}

					mSongListAdapter.notifyDataSetChanged();

					// Scrolls the open song list to the new item, using the same arithmetic as
					// onSongsListButton.
					if (mListViewSongs.isShown()) {
						int first = mListViewSongs.getFirstVisiblePosition();
						int last = mListViewSongs.getLastVisiblePosition();
						if (mSongIndex < first) {
							mListViewSongs.setSelection(mSongIndex);
						} else if (mSongIndex >= last) {
							mListViewSongs.setSelection(mSongIndex + 1
									- (last - first));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		try {
			// The new item goes first in the history, followed by every older entry whose play
			// path differs from this one, so each path appears once and newest first.
			HistoryItem newHistoryItem = new HistoryItem(m_SongItems.get(mSongIndex).getDescriptionString(), new Date());
			String strNewHistory = newHistoryItem.getDescriptionString();

			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			String strHistory = app_preferences.getString("History", "");
			if (strHistory.length() > 0) {
				String[] histories = strHistory.split("\n\n");
				for (int loop = 0; loop < histories.length; loop++) {
					String history = histories[loop];
					HistoryItem historyItem = new HistoryItem(history);
					String playPath = historyItem.getPlayPath();
					if (playPath != null ) {
						if (!playPath.equals(path)) {
							strNewHistory += "\n\n";
							strNewHistory += history;
						}
					}
				}
			}
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString("History", strNewHistory);
			editor.commit();
		} catch (Exception ex) {

		}
	}

	public void setupSubtitleForSong(String strSongPath, String songName) {
		try {
			// Clears the previous item's subtitles, then looks in one of three places: the folder
			// of a local file, the attached subtitle items, or a network share.
			mSubtitleFiles.clear();
			if (mSubtitleManager != null) {
				mSubtitleManager.clear();
			}
			mSubtitleManager = null;

			File file = new File(strSongPath);
			if (file != null && file.exists()) {
				// Subtitle files in the same folder whose lower-cased name starts with the item's
				// base name are listed. The shortest extra length becomes the default: for
				// "movie.mkv", "movie.srt" beats "movie.en.srt".
				String baseFileName = file.getName().toLowerCase();
				int index = baseFileName.lastIndexOf('.');
				if (index > 0) { // baseFileName is not hidden file
					baseFileName = baseFileName.substring(0, index);
				}

				// get files list in the folder
				File folder_file = file.getParentFile();
				String[] filelist = folder_file.list();
				int closestALength = 1000;
				for (int loop = 0; loop < filelist.length; loop++) {
					if (BUZZPlayer.isSubtitleFileType(filelist[loop])) {
						String currentFileName = filelist[loop].toLowerCase();
						if (currentFileName.startsWith(baseFileName)) {
							mSubtitleFiles.add(folder_file.getAbsolutePath()
									+ "/" + filelist[loop]);
							if (currentFileName.length() - baseFileName.length() < closestALength) {
								closestALength = currentFileName
										.length() - baseFileName.length();
								mSubtitleFileIndex = mSubtitleFiles.size() - 1;
							}
						}
					}
				}
			} else if (m_AttachedSubtitles != null
					&& m_AttachedSubtitles.size() > 0) {
				// Attached items under 256000 bytes whose names start with the item's name are
				// copied into the cache directory; the copy runs synchronously here.
				String shortSongName = songName.toLowerCase();
				int pos_dot = shortSongName.lastIndexOf(".");
				if (pos_dot > 0)
					shortSongName = shortSongName.substring(0, pos_dot);

				int closestALength = 1000;

				for (int loop = 0; loop < m_AttachedSubtitles.size(); loop++) {
					MediaItemInfo item = m_AttachedSubtitles.get(loop);
					String subtitleName = item.getName().toLowerCase();
					if (subtitleName.startsWith(shortSongName)) {
						long fileSize = item.getSize();
						if (fileSize < 256000) {
							String strSourcePath = item.getPlayPath();
							File tmpFolder = getActivity().getCacheDir();
							String strFilePath = cacheFilePath(tmpFolder,
									item.getName());
							// cacheFilePath returns null for names that would land outside the
							// cache folder, and those items are skipped.
							if (strFilePath == null)
								continue;
							BUZZFileCopier fc = new BUZZFileCopier(
									strSourcePath, strFilePath,
									(BUZZPlayer) getActivity());
							fc.setFileSize(fileSize);
							fc.run();

							mSubtitleFiles.add(strFilePath);
							if (item.getName().length()
									- shortSongName.length() < closestALength) {
								closestALength = item.getName().length()
										- shortSongName.length();
								mSubtitleFileIndex = mSubtitleFiles.size() - 1;
							}
						}
					}
				}
			} else if (strSongPath.startsWith("smb://")
					|| strSongPath.startsWith("afp://")
					|| strSongPath.startsWith("ftp://")) {

				// Without an '@' in the URL, the built-in guest credentials are used.
				String strUserName = "Guest";
				String strPassword = "Guest";

				String strShareName = null;
				String strBaseName = null;

				int path_start = 6;
				int path_end = strSongPath.lastIndexOf("/");

				int endIndex = strSongPath.indexOf("@");

				if (endIndex > path_start) {
					int dirEndIndex = strSongPath.indexOf(
							'/', endIndex);
					if (dirEndIndex > 0
							&& dirEndIndex < strSongPath.length()) {
						String subString = strSongPath.substring(0,
								dirEndIndex - 1);
						int newEndIndex = subString
								.lastIndexOf('@');
						if (newEndIndex > 0
								&& newEndIndex < subString.length()) {
							endIndex = newEndIndex;
						}
					}

					path_start = endIndex + 1;

					String strAuthorizeInfo = strSongPath.substring(
							6, endIndex);

					// without a ':' the whole part before '@' is the user name and there is no password
					strUserName = strAuthorizeInfo;
					strPassword = null;
					int pos_tm = strAuthorizeInfo.indexOf(":");
					if (pos_tm > 0) {
						strPassword = strAuthorizeInfo
								.substring(pos_tm + 1);
						strUserName = strAuthorizeInfo.substring(0, pos_tm);
					}

				}
				// Share path from after the credentials up to the last '/', and base name from the
				// file name without its extension.
				strShareName = strSongPath.substring(path_start, path_end);
				strBaseName = strSongPath.substring(path_end + 1).toLowerCase();

				int pos_what = strBaseName.lastIndexOf(".");
				if (pos_what > 0)
					strBaseName = strBaseName.substring(0, pos_what);

				int closestALength = 1000;

				int serverType = 0;
				if (strSongPath.startsWith("smb://")) {
					serverType = 0;
				} else if (strSongPath.startsWith("afp://")) {
					serverType = 1;
				} else if (strSongPath.startsWith("ftp://")) {
					serverType = 2;
				}
				String sharesString;
				if (serverType == 0)
					sharesString = ((BUZZPlayer) getActivity()).m_ServerBrowser
							.getSMBItemsFromShares("smb://" + strShareName,
									strUserName, strPassword);
				else if (serverType == 1)
					sharesString = ((BUZZPlayer) getActivity()).m_ServerBrowser
							.getAFPItemsFromShares("afp://" + strShareName,
									strUserName, strPassword);
				else if (serverType == 2)
					sharesString = ((BUZZPlayer) getActivity()).m_ServerBrowser
							.getFTPItemsFromShares("ftp://" + strShareName,
									strUserName, strPassword);
				else
					sharesString = null;

				// The browser returns one line per entry as "type;name;path;size". Non-hidden
				// type-8 entries with a subtitle extension, a name starting with the base name and
				// a size under 256000 bytes are copied into the cache.
				String[] lines = sharesString.split("\n");
				for (int loop = 0; loop < lines.length; loop++) {
					String line = lines[loop];
					String[] atr = line.split(";");
					int fileType = Integer.parseInt(atr[0]);
					String fileName = atr[1].toLowerCase();
					if (!fileName.startsWith(".") && fileType == 8
							&& BUZZPlayer.isSubtitleFileType(fileName)) {
						if (fileName.startsWith(strBaseName)) {
							String strSubPath = atr[2];
							String strFileSize = atr[3];
							long fileSize = Long.parseLong(strFileSize);
							if (fileSize < 256000) {
								String strSourcePath = "smb://";
								if (serverType == 0)
									strSourcePath = "smb://";
								else if (serverType == 1)
									strSourcePath = "afp://";
								else if (serverType == 2)
									strSourcePath = "ftp://";

								// The source URL is rebuilt with the same scheme and credentials,
								// the entry's path without its six-character scheme prefix, and
								// the file name.
								strSourcePath += strUserName
										+ (strPassword != null ? ":" + strPassword : "") + "@";
								strSourcePath += strSubPath.substring(6);
								strSourcePath += "/";
								strSourcePath += atr[1];

								File tmpFolder = getActivity().getCacheDir();
								String strFilePath = cacheFilePath(tmpFolder,
										atr[1]);
								if (strFilePath == null)
									continue;
								BUZZFileCopier fc = new BUZZFileCopier(
										strSourcePath, strFilePath,
										(BUZZPlayer) getActivity());
								fc.setFileSize(fileSize);
								fc.run();

								mSubtitleFiles.add(strFilePath);
								if (atr[1].length()
										- strBaseName.length() < closestALength) {
									closestALength = atr[1].length()
											- strBaseName.length();
									mSubtitleFileIndex = mSubtitleFiles
											.size() - 1;
								}
							}
						}
					}
				}
			}
			// Loads the default subtitle chosen above.
			if (mSubtitleFiles.size() > mSubtitleFileIndex) {
				loadSubtitleFileAtIndex(mSubtitleFileIndex);
			}
		} catch (Exception ex) {

		}
	}

	private static String cacheFilePath(File folder, String name)
			throws IOException {
		// The canonical path of folder plus name has to stay inside the folder: "a.srt" is
		// accepted, while "../a.srt" resolves outside and returns null.
		String base = folder.getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		if (!target.startsWith(base + File.separator)) {
			return null;
		}
		return folder.getAbsolutePath() + "/" + name;
	}

	private void loadCurrentSubtitle() {
		// A selected file wins; otherwise the stored embedded cues are loaded into a fresh or
		// cleared manager.
		if (mSubtitleFileIndex >= 0) {
			loadSubtitleFileAtIndex(mSubtitleFileIndex);
		} else if (mHasEmbeddedSubtitle && mUseEmbeddedSubtitle) {
			if(mSubtitleManager == null) {
				mSubtitleManager = new SubtitleManager();				
			} else {
				mSubtitleManager.clear();
			}
			for (int loop = 0; loop < m_EmbededSubtitles.size(); loop++) {
				mSubtitleManager.addElement(m_EmbededSubtitles.get(loop));
			}
		}
	}

	private void loadSubtitleFileAtIndex(int index) {
		// Replaces the manager with one that parses the file at that index in the user's text
		// encoding; an IOException leaves mSubtitleManager null.
		if (index < mSubtitleFiles.size()) {
			mSubtitleFileIndex = index;
			String strSubtitleFilePath = mSubtitleFiles.get(mSubtitleFileIndex);
			Log.v("Subtitle", strSubtitleFilePath);
			if (mSubtitleManager != null) {
				mSubtitleManager.clear();
			}
			mSubtitleManager = null;
			try {
				int encoding = SubtitleSettingUtilities
						.getTextEncodingPreference(getActivity());
				mSubtitleManager = new SubtitleManager(strSubtitleFilePath,
						encoding);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveCurrentPlayingPosition() {
		try {
			double playTime = 0;
			double remainTime = 0;
			if (isPlayingOnTV()) {
				playTime = mMediaProgress;
				remainTime = mMediaDuration - mMediaProgress;
			} else {
				playTime = nativePlayTime();
				remainTime = nativeRemainTime();
			}
			// A position is saved only once more than 0.1 s has played and more than 0.1 s
			// remains, as whole seconds under "CurrentPos:" plus the play path.
			if (playTime > 0.1 && remainTime > 0.1) {
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putInt("CurrentPos:" + getCurrentSong(),
						(int) (playTime));
				editor.commit();
			}
		} catch (Exception ex) {

		}
	}

	private void clearCacheDir() {
		try {
			File tmpFolder = getActivity().getCacheDir();
			File[] listOfFiles = tmpFolder.listFiles();

			if (listOfFiles != null) {
				for (int loop = 0; loop < listOfFiles.length; loop++) {
					// Only plain files are deleted; folders inside the cache stay.
					if (listOfFiles[loop].isFile()) {
						listOfFiles[loop].delete();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void createVideoDecodeThread() {

	}

	/**
	 * Shows the cast panel with a spinner in place of the video. With AirPlay the button is tinted
	 * and the volume slider disabled, because volume is not sent to that device.
	 */
	private void showPlayingOnTVUI() {
		if (mPlayerScreen != null) {
			((ViewGroup) mMainView).removeView(mPlayerScreen);
			mPlayerScreen = null;
		}
		View externalDisplayView = getView().findViewById(
				R.id.externaldisplaypanel);
		externalDisplayView.setVisibility(View.VISIBLE);
		mProgressWheel.setVisibility(View.VISIBLE);
		mProgressWheel.spin();

		if (mCurrentAirPlayDeviceIndex >= 0) {
			mAirplayButton.setColorFilter(
					getActivity().getResources().getColor(
							R.color.theme_light));
			mSeekBarMasterVolume.setEnabled(false);
		} else {
			mSeekBarMasterVolume.setEnabled(true);			
		}
	}

	/**
	 * Back to local display: the cast panel goes away, and the spinner runs until the new local
	 * session loads.
	 */
	private void hidePlayingOnTVUI() {
		getView().findViewById(R.id.externaldisplaypanel).setVisibility(
				View.GONE);
		mProgressWheel.setVisibility(View.VISIBLE);
		mProgressWheel.spin();

		mAirplayButton.clearColorFilter();
		mSeekBarMasterVolume.setEnabled(true);
	}

	/**
	 * The engine converts the item into HLS segments at outFilePath. mIsPlaying and mIsTranscoding
	 * stay true until transcodingHasDone.
	 */
	private void startTranscoding(String inFilePath, String outFilePath) {
		showPlayingOnTVUI();
		mIsPlaying = true;
		mIsTranscoding = true;
		nativeTranscode(inFilePath, outFilePath);		
	}

	private void seekToPercent(double percent) {
		if (isPlayingOnTV()) {
			// AirPlay: the device's duration is fetched, then the seek goes to fraction times
			// duration. Both calls run on a background thread.
			if (mCurrentAirPlayDeviceIndex >= 0) {
				Thread newThead = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DeviceConnection deviceConnection = DeviceConnectionService
									.getConnection(mCurrentAirPlayDevice);
							DeviceResponse playbackInfo = deviceConnection
									.sendCommand(new ScrubCommand());
							if (playbackInfo.getResponseCode() == 200) {
								try {
									double duration = Double
											.parseDouble(playbackInfo
													.getContentParameterMap()
													.get("duration"));
									double seekPercent = percent;
									DeviceResponse sendCommand = deviceConnection
											.sendCommand(new ScrubCommand(
													seekPercent * duration));
									if (sendCommand.getResponseCode() == 200) {
										Log.i(TAG, "### ScrubCommand OK");
									} else {
										Log.i(TAG, "### ScrubCommand FAILED");
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				newThead.start();
			} else {
				try {
					if (((BUZZPlayer) getActivity()).mCastManager
							.isConnected()) {
						// Cast: the duration is in milliseconds, so 0.25 of 600000 seeks to
						// 150000.
						long duration = ((BUZZPlayer) getActivity()).mCastManager
								.getMediaDuration();
						long seekPosition = (long) (duration * percent);
						((BUZZPlayer) getActivity()).mCastManager
								.seek((int) seekPosition);
					}
				} catch (TransientNetworkDisconnectionException e) {
					e.printStackTrace();
				} catch (NoConnectionException e) {
					e.printStackTrace();
				}
			}
		} else {
			// The local engine takes the fraction directly.
			nativeSeek(percent);
		}
	}

	public Boolean isWaitingForTranscodingFile(String filePath) {
		Boolean value = true;
		// Callers wait by default; only a .ts segment during a transcode is checked against the
		// engine at the current device position.
		if(mIsTranscoding && filePath.endsWith(".ts")) {
			double currentPlayTime = mMediaProgress;
			value = (nativeIsWaitingForTranscodingFile(filePath, currentPlayTime) == 0) ? false : true;
		}
		return value;
	}

	public void startHttpStreamingServer() {
		try {

			File root = Environment.getExternalStorageDirectory();

			File logDir = new File(root, "log");

			LogWriter writer = new LogWriter(false, logDir);

			S3Log s3Log = new S3LogImpl(writer);

			// The server's root is the external storage directory, so cast URLs are paths relative
			// to it.
			S3RepositoryImpl repository = new S3RepositoryImpl(root,
					s3Log.getLogger(">s3>"));

			if (kLocalHTTPServerPort > 0) {
				_httpStreamingServer = new HttpStreamingServer(
						kLocalHTTPServerPort, repository, s3Log
								.getLogger(">dav>"),
						(BUZZPlayer) getActivity());
				_httpStreamingServer.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void stopHttpStreamingServer() {
		if (_httpStreamingServer != null) {
			_httpStreamingServer.stopserver();
		}
	}

	private Boolean isPlaying() {
		// True if the local engine is playing or a cast session or AirPlay device is active.
		Boolean value = (nativeIsPlaying() == 0 ? false : true);
		if (!value) {
			value = isPlayingOnTV();
		}
		return value;
	}

	private Boolean isPlayingOnTV() {
		Boolean value = false;
		
		try {
			// An AirPlay device counts when one is chosen; a cast session counts only while the
			// cast manager is connected.
			value = (mCurrentAirPlayDeviceIndex >= 0 || (((BUZZPlayer) getActivity()).mCastManager != null
					&& ((BUZZPlayer) getActivity()).mCastManager.isConnected()));					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

    /**
     * Called with the finished playlist path of a transcode; sends its URL on the local server to
     * the cast receiver or the chosen AirPlay device.
     */
    public void startCastingForFile(String path, String castingFilePath) {
        Log.i(TAG, "startCastingForFile: " + castingFilePath);
        try {
            if (mCurrentAirPlayDeviceIndex < 0) {
                //chromecast
                if (((BUZZPlayer)getActivity()).mCastManager != null) {
                    String ipAddress = CommonUtility.getLocalIpAddress();
                    int port = _httpStreamingServer.port();
                    File rootDir = _httpStreamingServer.rootDirectory();
                    String rootDirPath = rootDir.getAbsolutePath();
                    String streamFilePath = castingFilePath;
                    // The URL path is relative to the server root. With root
                    // "/storage/emulated/0", "/storage/emulated/0/.castingtmp/index.m3u8" becomes
                    // ".castingtmp/index.m3u8"; a path outside the root loses its first segment.
                    if (rootDirPath.equalsIgnoreCase("/")) { //$NON-NLS-1$
                        if (castingFilePath.startsWith("/")) {   //$NON-NLS-1$
                            streamFilePath = castingFilePath.substring(1);
                        }
                    } else if (castingFilePath.startsWith(rootDirPath)) {
                        streamFilePath = castingFilePath.substring(rootDirPath.length()+1);
                    } else {
                        int pos = castingFilePath.indexOf(0x2F, 1);
                        if (pos > 0) {
                            streamFilePath = castingFilePath.substring(pos+1);
                        }
                    }
                    final String streamPath = String.format("http://%s:%d/%s", ipAddress, port, streamFilePath); //$NON-NLS-1$
                    Log.i(TAG, "streamPath: " + streamPath);

                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, BUZZPlayer.displayPathOfPath(m_SongItems.get(mSongIndex).getName()));
                    // The cast receiver gets the playlist as an HLS stream.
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
                    // The device comes from the activity's discovery list and is addressed at its
                    // first address and advertised port.
                    final Device device = new Device(strDeviceName, theDevice.getInfo().getInetAddresses()[0], theDevice.getInfo().getPort());
                    if (device != null) {
                        mCurrentAirPlayDevice = device;
                        final DeviceConnection deviceConnection = DeviceConnectionService.getConnection(device);
                        final String finalm3u8Path = castingFilePath;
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
                                    streamFilePath = finalm3u8Path.substring(rootDirPath.length()+1);
                                }
                                // AirPlay gets the URL with spaces encoded as %20, sent from a
                                // background thread; the update thread then starts polling the
                                // device.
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
            // 50 becomes 0.5; the call does nothing without a connected session.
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
        // A finished transcode moves on only for an explicit reason such as END or USER; with
        // KEEPUI or UNKNOWN the screen stays as it is.
        if (mStopReason==BUZZMediaPlayer.STOPREASON_KEEPUI||mStopReason==BUZZMediaPlayer.STOPREASON_UNKNOWN) {
        } else {
            mediaplayerDidFinish();
        }
        Log.i(TAG, "### transcodingHasDone");
    }

    private void stopMediaPlayer() {
        // Every output is stopped, and so is the local file server.
        stopAirPlay();
        stopChromecast();
        stopHttpStreamingServer();

        // When casting without a transcode, a still-running local session is stopped, and the
        // finish step runs right away unless the reason is KEEPUI.
        if (isPlayingOnTV()&&!mIsTranscoding) {
            if (mIsPlaying)
                nativeDone();
            mIsPlaying = false;
            if (mStopReason==BUZZMediaPlayer.STOPREASON_KEEPUI) {
            } else {
                mediaplayerDidFinish();
            }
        } else {
            // While the engine is playing or transcoding, nativeDone stops it and its thread runs
            // the finish step; when idle, the finish step runs here unless the reason is KEEPUI.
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
        // Lists device decoders supporting at least one video MIME type; encoders are left out.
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
                        break;
                    }
                }
            }
        }
        return supportList;
    }

    private void playCurrentSongOnChromecast() {
        try {
            // Only local files that are not video go straight to the receiver; network paths and
            // local videos are transcoded first.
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
            Log.i(TAG, "isNativeSupported: " + isNativeSupported + " duration: " + dutation[0] + " secs");
            if (isNativeSupported == true ) {
                try {
                    showPlayingOnTVUI();
                    // The local server is restarted and the file URL sent to the receiver from a
                    // worker thread; the spinner hides once the load is sent.
                    Thread playThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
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
                // Otherwise the transcode goes into a fresh temporary folder. If the folder cannot
                // be made, it waits 1 s, tries once more, and logs if that also fails.
                if (_httpStreamingServer == null || _httpStreamingServer.isAlive() == false) {
                    startHttpStreamingServer();
                }
                String strSelectedSong = m_SongItems.get(mSongIndex).getPath();
                File sdcard = Environment.getExternalStorageDirectory();
                String strTmpFolder = sdcard.getAbsolutePath() + "/" + ".castingtmp"; //$NON-NLS-1$ //$NON-NLS-2$
                File tmpFolder = new File(strTmpFolder);
                CommonUtility.deleteItem(tmpFolder);
                Boolean ret = tmpFolder.mkdir();
                if (ret == true) {
                    String m3u8Path = strTmpFolder + "/" + "index.m3u8"; //$NON-NLS-1$ //$NON-NLS-2$
                    startTranscoding(strSelectedSong, m3u8Path);
                } else {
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

    /**
     * Turns "text", "video" or "audio" and "captions" or "subtitle" into track constants; other
     * strings give 0.
     */
    private static MediaTrack buildTrack(long id, String type,
                                         String subType, String contentId, String name, String language) {
        int trackType = 0;
        if ("text".equals(type)) {
            trackType = MediaTrack.TYPE_TEXT;
        } else if ("video".equals(type)) {
            trackType = MediaTrack.TYPE_VIDEO;
        } else if ("audio".equals(type)) {
            trackType = MediaTrack.TYPE_AUDIO;
        }

        int trackSubType = 0;
        if (subType != null) {
            if ("captions".equals(subType)) {
                trackSubType = MediaTrack.SUBTYPE_CAPTIONS;
            } else if ("subtitle".equals(subType)) {
                trackSubType = MediaTrack.SUBTYPE_SUBTITLES;
            }
        }

        MediaTrack mediaTrack = new MediaTrack.Builder(id, trackType)
                .setName(name).setSubtype(trackSubType)
                .setContentId(contentId).setLanguage(language).build();
        return mediaTrack;
    }

    private void setupCastListener() {
        // Reacts to a cast session: on connect, local playback moves to the receiver; on
        // disconnect, the item plays here again from the saved position.
        mCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(
                    ApplicationMetadata appMetadata,
                    String sessionId, boolean wasLaunched) {
                Log.d(TAG,
                        "onApplicationLaunched() is reached");
                try {
                    // The receiver's volume, from 0 to 1, moves the slider; 0.5 with a maximum of
                    // 15 gives 7.
                    if (((BUZZPlayer)getActivity()).mCastManager != null) {
                        if (((BUZZPlayer)getActivity()).mCastManager.isConnected()) {
                            double volume = ((BUZZPlayer)getActivity()).mCastManager.getVolume();
                            mSeekBarMasterVolume.setProgress((int)(mMaxVolume*volume));
                        }
                    }
                    if (nativeIsPlaying()!=0) {
                        double currentTime = nativePlayTime();
                        mStartTime = (int)currentTime;
                    } else {
                        mStartTime = 0;
                    }
                    // Local playback stops with the UI kept, and after a 500 ms pause the item is
                    // sent to the receiver.
                    mStopReason=BUZZMediaPlayer.STOPREASON_KEEPUI;
                    stopMediaPlayer();

                    try {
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
                // The receiver's position is saved first so local playback resumes from it.
                saveCurrentPlayingPosition();

                mStopReason=BUZZMediaPlayer.STOPREASON_KEEPUI;
                stopMediaPlayer();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                hidePlayingOnTVUI();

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

    public void stopChromecast() {
        try {
            if (((BUZZPlayer)getActivity()).mCastManager != null) {
                // A stop is sent only while a remote movie is playing.
                if (((BUZZPlayer)getActivity()).mCastManager.isRemoteMoviePlaying()) {
                    ((BUZZPlayer)getActivity()).mCastManager.stop();
                }
            }
        } catch (Exception ee) {
        }
    }

    public void stopAirPlay() {
        try {
            if (mCurrentAirPlayDevice != null) {
                // The stop command runs on its own thread and this method joins it, so the device
                // is cleared before stopMediaPlayer continues.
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

    /**
     * BUZZPlayer's discovery reports cast devices from its own threads. The media route and
     * AirPlay buttons follow the device counts, which layoutPlaybackControls reads.
     */
    public void onChromecastDeviceAdded() {
        showCastButtons();
    }

    public void onChromecastDeviceRemoved() {
        showCastButtons();
    }

    public void onAirPlayDeviceAdded() {
        showCastButtons();
    }

    public void onAirPlayDeviceRemoved() {
        showCastButtons();
    }

    private void showCastButtons() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutPlaybackControls();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names in BUZZPlayer's device order, so a row index is a device index.
     */
    public CharSequence[] getAirPlayDevicesName() {
        // Row i is device i in the activity's discovery order, so the dialog's row index can be
        // passed straight on.
        BUZZPlayer player = (BUZZPlayer)getActivity();
        CharSequence[] names = new CharSequence[player.getAirplayDevicesCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = player.getAirplayDevice(i).getName();
        }
        return names;
    }

    /**
     * As when a Chromecast connects: local playback stops with the UI kept, and the song is
     * transcoded for the device. The engine then calls startCastingForFile, which plays the
     * stream on the device at this index.
     */
    public void onChooseAirPlayDeviceAtIndex(int index) {
        try {
            mStopReason = STOPREASON_KEEPUI;
            // Any session still in nativePlay has to end before the transcode sets mIsPlaying, so
            // this waits for it in 100 ms steps.
            stopMediaPlayer();
            // As startPlayerThread does: the local session's thread clears mIsPlaying as it ends,
            // which must not happen after the transcode below has set it.
            while (mIsPlaying)
                Thread.sleep(100);
            mCurrentAirPlayDeviceIndex = index;
            // The server and a fresh temporary folder are ready before the transcode writes into
            // them.
            if (_httpStreamingServer == null || _httpStreamingServer.isAlive() == false) {
                startHttpStreamingServer();
            }
            File tmpFolder = new File(Environment.getExternalStorageDirectory(), TRANSCODE_TMP_FOLDER);
            CommonUtility.deleteItem(tmpFolder);
            tmpFolder.mkdir();
            startTranscoding(m_SongItems.get(mSongIndex).getPath(), new File(tmpFolder, "index.m3u8").getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As when a Chromecast disconnects: the position reached on the device is saved, casting
     * stops with the UI kept, and the song plays here again from that position.
     */
    public void onDisconnectCurrentAirPlayDevice() {
        try {
            saveCurrentPlayingPosition();
            mStopReason = STOPREASON_KEEPUI;
            stopMediaPlayer();
            mCurrentAirPlayDeviceIndex = -1;
            hidePlayingOnTVUI();
            mResumePlaybackPosition = true;
            playCurrentSong(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the AirPlay device for its position and duration (the GET form of scrub) every
     * second, until stopAirPlay clears the device or a newer update thread starts.
     */
    private void startAirPlayUpdateThread() {
        mAirPlayUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Device device;
                // The loop ends when stopAirPlay clears the device or a newer update thread
                // replaces this one.
                while (mAirPlayUpdateThread == Thread.currentThread() && (device = mCurrentAirPlayDevice) != null) {
                    try {
                        Thread.sleep(1000);
                        DeviceResponse playbackInfo = DeviceConnectionService.getConnection(device).sendCommand(new ScrubCommand());
                        if (playbackInfo.getResponseCode() == 200) {
                            // The device reports seconds; a non-200 reply leaves the last values.
                            mMediaDuration = Double.parseDouble(playbackInfo.getContentParameterMap().get("duration"));
                            mMediaProgress = Double.parseDouble(playbackInfo.getContentParameterMap().get("position"));
                            showPlayingOnTVTime();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mAirPlayUpdateThread.start();
    }

    /**
     * Asks the cast manager for position and duration every second while it stays connected,
     * until a newer update thread starts. The cast manager counts milliseconds, the player seconds.
     */
    private void startChromecastUpdateThread() {
        try {
            final VideoCastManager castManager = ((BUZZPlayer)getActivity()).mCastManager;
            mChromecastUpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ends when the session drops or a newer update thread replaces this one;
                    // times are read only while a movie is playing.
                    while (mChromecastUpdateThread == Thread.currentThread() && castManager.isConnected()) {
                        try {
                            Thread.sleep(1000);
                            if (castManager.isRemoteMoviePlaying()) {
                                mMediaDuration = castManager.getMediaDuration() / 1000.0;
                                mMediaProgress = castManager.getCurrentMediaPosition() / 1000.0;
                                showPlayingOnTVTime();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mChromecastUpdateThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the device's position and duration as Timer_Tick shows the engine's.
     */
    private void showPlayingOnTVTime() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar moves only when the duration is known and the thumb is not held; the
                // remaining time never shows below 0.
                if (mMediaDuration > 0 && !mSeekBarProgress.isPressed())
                    mSeekBarProgress.setProgress((int) (100.0 * mMediaProgress / mMediaDuration));
                mTextViewPlayTime.setText(CommonUtility.shortStringTime((long) mMediaProgress));
                mTextViewRemainTime.setText(CommonUtility.shortStringTime((long) Math.max(0, mMediaDuration - mMediaProgress)));
            }
        });
    }

	private Boolean isSoundBoosting() {
	    // The slider doubles the system volume range when this preference is on.
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
	    return sharedPref.getBoolean("EnableSoundBoostPlayback", false);
	}

	// JNI Interface (Video Player)
    public native void      nativeInit(int w, int h, int format, int subformat, int buffer_num, int repeat_mode, int surface_type, String url, String srtUrl, String srtEncoding);

    /**
     * Called from surfaceChanged with the new surface size.
     */
    public native void      nativeResize(int w, int h);

    /**
     * The item path and start position in seconds; blocks until playback ends and returns 0 on a
     * normal end.
     */
    public native int		nativePlay(String url, int option);

    public native void		nativePause();

    public native void		nativeResume();

    public native void		nativeStep();

    /**
     * Stops the current session so nativePlay returns, or ends a transcode.
     */
    public native void		nativeDone();

    /**
     * Type 0 is video, 1 audio and 2 subtitles, as the stream panel passes them.
     */
    public native void		nativeSetStreamIndex(int type, int index);

    public native int       nativeAudioStreamIndex();

    public native int       nativeVideoStreamIndex();

    public native int       nativeSubtitleStreamIndex();

    public native int       nativeIsSeeking();

    public native int		nativeIsPlaying();

    /**
     * Zero while playing and non-zero while paused.
     */
    public native int		nativeIsPaused();

    /**
     * Takes a 0 to 1 fraction of the item, as seekToPercent passes it.
     */
    public native void		nativeSeek(double seekTime);

    /**
     * 0 to 100, with 50 as centre.
     */
    public native void		nativeVolumeBalance(int percent);

    public native double    nativeGetScreenAspect();

    public native void      nativeAACEncodeThreadCallback(byte[] data, long timestamp, int size);

    public native void      nativeH264EncodeThreadCallback(byte[] data, long timestamp, int size);

    public native String    nativeGetCodecName(String url);

    public native float     nativeGetPlaybackRate();

    public native int       nativeIsH264(String url);

    public native int       nativeIsNeedToTranscodeFile(String url, int option, long[] info);

    public native int       nativeIsWaitingForTranscodingFile(String url, double time);

    public native float     nativeMakePlaybackRate(float rate);

    public native float     nativeMakePlaybackRateFaster();

    public native float     nativeMakePlaybackRateSlower();

    public native double    nativePlayTime();

    public native double    nativeRemainTime();

    public native int       nativeSetRepeateMode(int mode);

    public native void      nativeSoundBoost(double level);

    public native int       nativeTranscode(String inputUrl, String outputUrl);

    public native void      nativeTranscodeReadDoneSegment(String segment);

    public native void      nativeVideoDecodeDelayTime(double delayTime);

    /**
     * Video width in the high 16 bits and height in the low 16; 0 when unknown.
     */
    public native int       nativeVideoSize();

	private class GestureHandler extends Handler {
        GestureHandler() {
        }

        GestureHandler(Handler master) {
            super(master.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 hides the flash label and, when it carries a bundle, runs the deferred
            // action: type 4 plays next or previous and type 18 jumps to the last or first item,
            // depending on gesture_ascending.
            switch (msg.what) {
            case 1:
            	hideFlashView();
            	if (msg.obj != null) {
            		Bundle bunde = (Bundle)msg.obj;
            		
            		int gestureType = getGestureActionType(bunde);
            		boolean isASC = bunde.getBoolean("gesture_ascending", true);
            		
            		// 4: horizontal gesture, 18: vertical edge gesture
            		if (gestureType == 4) {
            			if (isASC) {
            				onButtonNext();
            				return;
            			}
            			else {
            				onButtonPrevious();
            				return;
            			}

            		}
            		else {
            			if (gestureType == 18) {
            				if (isASC) {
            					onGoToLastItem();
            					return;
            				}
            				else {
            					onGoToFirstItem();
            					return;
            				}

            			}
            		}
            	}
                break;
            default:
                throw new RuntimeException("Unknown message " + msg); //never
            }
        }
    }

	public class SettingsContentObserver extends ContentObserver 
	{
	    /**
	     * Last music volume seen; updated on every change.
	     */
	    int 	previousVolume;
		Context context;

	    public SettingsContentObserver(Context c, Handler handler) 
	    {
	        super(handler);
	        context = c;

	        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	    }

	    @Override
	    public boolean deliverSelfNotifications() 
	    {
	        return super.deliverSelfNotifications();
	    }

	    @Override
	    public void onChange(boolean selfChange, Uri uri) 
	    {
	    	// The slider follows hardware key changes, except while the user drags it or the
	    	// fragment is paused. A cast session also gets the new percent.
	    	if (mSeekBarMasterVolumeTracking == false && !mIsPaused) {
				final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				previousVolume = currentVolume;

				if (isPlayingOnTV() && mCurrentAirPlayDeviceIndex < 0) {
					int percent = previousVolume * 100 / mMaxVolume;
					setChromecastVolumePercent(percent);
				}
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// With boost on, an outside change resets the boost level and shows half
						// the system volume, matching the doubled slider range.
						if (isSoundBoosting()) {
                            nativeSoundBoost(1);
							mSeekBarMasterVolume.setProgress(currentVolume / 2);
						} else {
							mSeekBarMasterVolume.setProgress(currentVolume);
						}
					}
				});
			}
	    }
	    
	    @Override
	    public void onChange(boolean selfChange) {
	        super.onChange(selfChange);
	        try {
				// Same handling for the older callback without a URI.
				if (mSeekBarMasterVolumeTracking == false && !mIsPaused) {
					AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					previousVolume = currentVolume;

					if (isPlayingOnTV() && mCurrentAirPlayDeviceIndex < 0) {
						int percent = previousVolume * 100 / mMaxVolume;
						setChromecastVolumePercent(percent);
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
                            if (isSoundBoosting()) {
                                nativeSoundBoost(1);
								mSeekBarMasterVolume.setProgress(currentVolume / 2);
							} else {
								mSeekBarMasterVolume.setProgress(currentVolume);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}

    public class SongListAdapter extends ArrayAdapter<MediaItemInfo> 
    {
		private ArrayList<MediaItemInfo> items;
		
		
        public SongListAdapter(BUZZMediaPlayer parent, int textViewResourceId, ArrayList<MediaItemInfo> items) {
                super(parent.getActivity(), textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;
                try {
	                // Rows are recycled; each shows its 1-based number, name and, unless hidden,
	                // display path.
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.row_songlist, null);
	                    
	                }
	                MediaItemInfo itemInfo = items.get(position);
	                if (itemInfo != null) {
	                	TextView nameText = (TextView)v.findViewById(R.id.nametext); 
	                	TextView pathtext = (TextView)v.findViewById(R.id.pathtext);
	                	TextView idText   = (TextView)v.findViewById(R.id.idtext);
	                	ImageView icon=(ImageView)v.findViewById(R.id.icon);
	                	if (idText != null) {
	                		String index = "" + (position +1);
	                		idText.setText(index);
	                	}
	                	String path = null;
	                    if (!itemInfo.isHidePath()) {
	                        path = BUZZPlayer.displayPathOfPath(itemInfo.getPath());
	                    }
	                	if (pathtext != null)
	                		pathtext.setText(path);
	                	if (nameText != null)
	                		nameText.setText(itemInfo.getName());
	                	if (icon != null) {
	                		// The playing row shows its icon and theme colours; the others use
	                		// plain colours.
	                		if (position == mSongIndex) {
	                			icon.setVisibility(View.VISIBLE);
	                			pathtext.setTextColor(getResources().getColor(R.color.theme_light));
	                			nameText.setTextColor(getResources().getColor(R.color.theme_light));
	                			idText.setTextColor(getResources().getColor(R.color.theme_dark));
	                		}
	                		else {
	                			icon.setVisibility(View.INVISIBLE);
	                			pathtext.setTextColor(getResources().getColor(R.color.white));
	                			nameText.setTextColor(getResources().getColor(R.color.white));
	                			idText.setTextColor(getResources().getColor(R.color.lightgray));
	                		}
	                	}
	                }
                } catch (Exception e) {
                	
                }
                return v;
        }
    }

    public class StreamInfoAdapter extends ArrayAdapter<String> 
    {
		private ArrayList<String> items;
		
		
        public StreamInfoAdapter(BUZZMediaPlayer parent, int textViewResourceId, ArrayList<String> items) {
                super(parent.getActivity(), textViewResourceId, items);
                this.items = items;
        }

        public void setItems(ArrayList<String> items) {
        	// The adapter's own list is cleared and refilled, so the source list is not shared.
        	this.items.clear();
        	this.items.addAll(items);
        	this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View v = convertView;
                try{
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.row_checkbox, null);
	                    
	                }
	                String name = items.get(position);
	                if (name != null) {
	                	TextView tt = (TextView)v.findViewById(R.id.title); 
	                	tt.setText(name);
	                	tt.setTextColor(getResources().getColor(R.color.color_detailed_text));
	                }
		            ImageView accessory=(ImageView)v.findViewById(R.id.accessory);
		            if (accessory != null) {
		            	// A checkmark marks the row whose position equals the engine's current
		            	// index for the open tab.
		            	SegmentedGroup segmentGroup = (SegmentedGroup)BUZZMediaPlayer.this.getView().findViewById(R.id.segmentedStreamInfo);
		            	int checkedRadioButtonId = segmentGroup.getCheckedRadioButtonId();
		            	int currentStreamIndex = -1;
		            	if (checkedRadioButtonId == R.id.buttonVideo) {
		            		currentStreamIndex = nativeVideoStreamIndex();
		            	}
		            	else {
		            		if (checkedRadioButtonId == R.id.buttonAudio) {
		            			currentStreamIndex = nativeAudioStreamIndex();
		            		}
		            		else {
		            			if (checkedRadioButtonId == R.id.buttonSubtitle) {
		            				currentStreamIndex = nativeSubtitleStreamIndex();
		            			}
		            		}
		            	}
		            	accessory.setVisibility((position == currentStreamIndex)?View.VISIBLE:View.INVISIBLE);
		            	accessory.setImageDrawable(getResources().getDrawable(R.drawable.checkmark));
		            	accessory.setColorFilter(getResources().getColor(R.color.theme_light));
		            	
		            }
                } catch (Exception e) {
                	
                }
                return v;
        }
    }

	class AirPlayChooserDialogFragment extends DialogFragment
	{
	    private BUZZMediaPlayer mDelegate = null;
	    private Context                     mContext;

        public AirPlayChooserDialogFragment(Context context) {
            mContext = context;
        }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) 
	    {
	        AlertDialog dialog = null;
	        try { 
	            // A chosen AirPlay device gets a single Disconnect row; otherwise every discovered
	            // device is listed by name.
	            Boolean isAirplayDeviceConnected = (mCurrentAirPlayDeviceIndex < 0)?false:true;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		        if (isAirplayDeviceConnected) {
		            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			        View title = inflater.inflate(R.layout.custommenu_title, null );
		            TextView	titleText    = (TextView)title.findViewById(R.id.title);
		            titleText.setText(mCurrentAirPlayDevice.getName());
					View v = title.findViewById(R.id.separator);
					if (!CommonUtility.isAtLeastLollipop()) {
						v.setVisibility(View.GONE);
					}
			        ImageView icon=(ImageView)title.findViewById(R.id.icon);
			        icon.setImageDrawable(getResources().getDrawable(R.drawable.airplay));
					builder.setCustomTitle(title);
		            final CharSequence[] disconnectItem = { CommonUtility.getLocalizedString(R.string.Disconnect) };
			        builder.setItems(disconnectItem, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                if (mDelegate != null) {
                                mDelegate.onDisconnectCurrentAirPlayDevice();
			                }
			                dialog.dismiss();
			            }
			        });
		        }
		        else {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View title = inflater.inflate(R.layout.custommenu_title, null);
                    TextView titleText = (TextView) title.findViewById(R.id.title);
                    titleText.setText(CommonUtility.getLocalizedString(R.string.ConnecttoDevice));
                    View v = title.findViewById(R.id.separator);
                    if (!CommonUtility.isAtLeastLollipop()) {
                        v.setVisibility(View.GONE);
                    }
                    ImageView icon = (ImageView) title.findViewById(R.id.icon);
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.airplay));
					builder.setCustomTitle(title);

		        	CharSequence[] items = null;
			        if (mDelegate != null) {
			            // Without a delegate the list is null and the dialog shows only its title.
			            items = mDelegate.getAirPlayDevicesName();
			        }
			        builder.setItems(items, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                if (mDelegate != null) {
                                mDelegate.onChooseAirPlayDeviceAtIndex(which);
			                }
			                dialog.dismiss();
			            }
			        });
		        }
		        dialog = builder.create();				
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return dialog;
	    }
	    
	    public void setDelegate(BUZZMediaPlayer delegate) {
	    	mDelegate = delegate;
	    }
	}
}
