package com.zendatia.BUZZPlayer;
import android.app.Fragment;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PlayerScreenLayout;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.airplay.model.Device;
import com.zendatia.webdavserver.dav.webdav.HttpStreamingServer;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import java.util.ArrayList;
import java.util.Timer;

public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback
{
	// Stop MediaPlayer Reason
	static public int STOPREASON_UNKNOWN = -1;
	/**
	 * Values stored in mStopReason. Any value other than STOPREASON_UNKNOWN means a reason was
	 * recorded.
	 */
	static public int STOPREASON_USER = 0;
	static public int STOPREASON_END = 1;
	static public int STOPREASON_KEEPUI = 2;

	// ScreenModes
	public static final int SCREENMODE_ASPECT_FIT   = 0; // default
	/**
	 * Values for mScreenMode. These are plain ints with no range check in this class.
	 */
	public static final int SCREENMODE_ASPECT_FILL	= 1;
	public static final int SCREENMODE_STRETCH		= 2;

	public static int kLocalHTTPServerPort = 8586;

	/**
	 * Duration constants. The units depend on the code that uses them.
	 */
	public static final long kPromptMessageDuration = 300;
	public static final long kRecordFlashShowTime = 2000;

    public static String TAG = "BUZZ Player";

	private static final int FRAMERATE = 20;
	private static final int NB_DECODED = 34;
	private static final int NB_ENCODED = 50;

	// Keys of the gesture info bundle
	private static final String STR_KEY_GESTURE_ACTION_INFO = "gesture_action_info";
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

	private AudioManager mAudioManager;

	private BUZZPlayerGLSurfaceView mSurfaceGLView = null;
	private SurfaceView mSurfaceSystemView = null;
	private SurfaceHolder mSurfaceHolder = null;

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

	private int mFullScreenSizeWidth;
	private int mFullScreenSizeHeight;
	private int mMiniPlayerGrabberWidth;
	private int mMiniPlayerPopupPanelWidth;
	private int mPlayerScreenWidth;

	// Status Labels and indicators
	private TextView mTextViewPlayTime;
	private TextView mTextViewRemainTime;
	private TextView mTextViewSubtitle;
	private TextView mTextViewSongPath;
	private TextView mTextViewVolumeLeft;
	private TextView mTextViewVolumeRight;
	private TextView mTextViewSeekTime;

	// Buttons and SeekBars
	private ImageButton mButtonPlay;
	private ImageButton mButtonPrevTrack;
	private ImageButton mButtonNextTrack;
	private ImageButton mButtonStop;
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

	private TextView mSpeedValueText;

	private String mCurrentSubtitle = null;

	private Boolean mUIUpdating = false;
	private Boolean mSeekBarMasterVolumeTracking = false;

	public Timer mTimer = null;
	public Timer mTimerAutoHide = null;
	/**
	 * In microseconds, so 1000 is 1 ms.
	 */
	static private final int TIMEOUT_USEC = 1000;
	static private final int TIMEOUT_USEC_AUDIO = 0;
	/**
	 * 10,000,000 microseconds is 10 seconds.
	 */
	private static final int READ_TIMEOUT_USEC = 10000000; // 10 seconds

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this fragment, and
	 * every runnable posted through it runs on that thread. Constructing on a thread without a
	 * Looper throws.
	 */
	private Handler mHandler = new Handler();
	private long mStartTime = 0;

	private int mSongIndex = 0;
	private RelativeLayout mControlPanel;
	
	private String mSessionId;
	
	private Handler mSubtitleClearHandler = new Handler();
	private Runnable mSubtitleClearHandlerRunnable = null;

	private Handler mHandleTapPopup = new Handler();
	private Runnable mRunnableTapPopup = null;
	private long mPreviousTapPopupTime = 0;

	public int mStopReason = STOPREASON_UNKNOWN;

	public int mStep = 1;

	private SettingsContentObserver mSettingsContentObserver = null;

	// Subtitles
	public SubtitleManager mSubtitleManager = null;
	public ArrayList<String> mSubtitleFiles = new ArrayList<String>();
	public int mSubtitleFileIndex = -1; // can be -1

	private Boolean mHasEmbeddedSubtitle = false;
	private Boolean mUseEmbeddedSubtitle = false;

	public int mCurrentPlayingTime = 0;

	private MediaPlayer mSystemMediaPlayer = null;
	
	public SongListAdapter mSongListAdapter;
	
	private ArrayList<MediaItemInfo> m_SongItems = null;
	private ListView mListViewSongs;
	
	private ArrayList<MediaItemInfo> m_AttachedSubtitles = null;

	private View mViewDummy;

	/**
	 * Index into mScreenAspects. 0 selects "Default".
	 */
	private int m_ScreenAspectIndex = 0;
	private String mScreenAspects[] = new String[] {"Default", "1 : 1", "4 : 3", "16 : 9"};

	private CharSequence mScreen3DModes[] = new CharSequence[] {"OFF", "Top - Bottom", "Side - By - Side"};
	private int m_Screen3DModeIndex = 0; // 0: off, 1: top-bottom, 2: side-by-side

	private int m_SubtitleTimeOffset = 0; // to adjust subtitle time
	
	private int mMaxVolume = 10;
	
	public int m_MMS_Replace = 0;

	private Boolean mIsPlaying = false;

	private Boolean mIsTranscoding = false;

	// Used to display available streams
	private StreamInfoAdapter mStreamInfoAdapter; // adapter for StreamInformation
	private RelativeLayout mStreamInfoLayout; // the view containing stream information
	
	// stream strings
	private ArrayList<String> mVideoStreams = new ArrayList<String>();
	private ArrayList<String> mAudioStreams = new ArrayList<String>();
	private ArrayList<String> mSubtitleStreams = new ArrayList<String>();
	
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
	private Handler mChangeStatusButtonHandler = new Handler();

	private Boolean mNeedRestoreAutoBrightness = false;

	private int mScreenMode = SCREENMODE_ASPECT_FIT;

	// AirPlay
	private HttpStreamingServer _httpStreamingServer = null;
	private ImageButton mAirplayButton = null;
	private Device mCurrentAirPlayDevice = null;
	private int mCurrentAirPlayDeviceIndex = -1;

	// Chromecast
	private RemoteMediaPlayer mRemoteMediaPlayer = null;
	private boolean mApplicationStarted = false;
	private boolean mWaitingForReconnect = false;
	private Thread mAirPlayUpdateThread = null;
	private Thread mChromecastUpdateThread = null;

	/**
	 * Must equal the length of kPlaybackRateSteps, or a loop bounded by this count will miss
	 * entries or overrun.
	 */
	private static final int kPlaybackRateStepsCount = 6;
	private static final float[] kPlaybackRateSteps = new float[] {
		0.5f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f
	};
	
    private static final int MESSAGE_HIDE_SPLASH_VIEW = 1;
	
	private VideoCastConsumerImpl mCastConsumer = null;
	
	public static final int view_id_surface = 3000;
	
	private View mMainView = null;
	private PlayerScreenLayout mPlayerScreen = null;
	private Boolean mIsRunningPopup = false;

	private ArrayList<SubtitleElement> m_EmbededSubtitles = new ArrayList<SubtitleElement>();

	private ImageButton mButton3D;

	static final String TRANSCODE_TMP_FOLDER = ".castingtmp";
	
    private ProgressWheel mProgressWheel = null;

    private double mMediaDuration = 0.0;
    private double mMediaProgress = 0.0;

    private Boolean mAirplayIsPaused = false;
    private Boolean mResumePlaybackPosition = false;
    
    private Boolean mIsPaused = false;

    private Boolean mIsCloseActivityOnStop = false;

    // H264 decoding
    private MediaFormat mVideoFormat = null;
    private MediaCodec mH264Decoder = null;
    private long mFramecount = 0;
    private byte[] mOutputBuffer = null;
    private ArrayList<Double> mPtsInput = null;
    private Thread decodeThread = null;
    private ArrayList<byte[]> mPackets = new ArrayList<byte[]>();
    private double finalduration = 0.0;
    private int finalserial = 0;
    private Boolean mIsRequestStopDecodeThread = false;

    // AAC encoding
    private Boolean mIsRequestStopAACEncodeThread = false;
    private MediaCodec mAACEncoder = null;
    private Thread aacencoderThread = null;
    private ArrayList<byte[]> mPCMPackets = new ArrayList<byte[]>();
    private ArrayList<Long> mAudioPts = null;

    // H264 encoding
    private Boolean mIsRequestStopH264EncodeThread = false;
    private MediaCodec mH264Encoder = null;
    private Thread h264encoderThread = null;
    private ArrayList<byte[]> mYUVPackets = new ArrayList<byte[]>();
    private ArrayList<Long> mVideoPts = null;

    private Boolean mUseRenderer = true;
    private Boolean mDecoderReady = false;
	
    private final Handler mGestureHandler = new GestureHandler();
    private Bundle mGestureInfo;
    private int mGestureActionType;
    private static final int GestureStateBegan = 1;
    private static final int GestureStateMove = 2;
    private static final int GestureStateEnded = 3;
 
    private float mContentViewTop = 0;

    // Updates progress bar, time labels and the current subtitle while playing
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            try {
                // Nothing is refreshed unless the native player reports it is playing, so labels
                // and the bar keep their last values while paused or stopped.
                if (nativeIsPlaying() != 0) {
                    double progress = nativePlayTime();
                    if (progress < 0)
                        progress = 0;

                    double remain = nativeRemainTime();
                    if (remain < 0)
                        remain = 0;

                    // Negative times are clamped first so the total cannot come out smaller than
                    // either part. With both at zero the ratio below is 0/0, which is NaN, and the
                    // int cast turns it into 0. With progress 30 and remain 90 the bar is set to
                    // 25.
                    double duration = progress + remain;
                    // The bar is left alone while the user is pressing it, so a tick does not pull
                    // the thumb away from the finger.
                    if (!mSeekBarProgress.isPressed())
                        mSeekBarProgress.setProgress((int) (100.0 * progress / duration));

                    // The cast to long drops the fractional part, so 12.9 is shown as 12.
                    String strPlayTime = CommonUtility.shortStringTime((long) progress);
                    String strRemainTime = CommonUtility.shortStringTime((long) remain);
                    mTextViewPlayTime.setText(strPlayTime);
                    mTextViewRemainTime.setText(strRemainTime);

                    String strSubtitle = null;
                    float subDuration = 0;
                    if (mSubtitleManager != null) {
                        // The user offset is added before the lookup, and the result is clamped at
                        // 0. With an offset of -5 and progress 3.4, round gives 3, the sum is -2,
                        // and 0 is used.
                        int interval = m_SubtitleTimeOffset + (int) Math.round(progress);
                        if (interval < 0)
                            interval = 0;

                        SubtitleElement subElement = mSubtitleManager.subTitleForTime(interval, 0.0f);
                        if (subElement != null) {
                            strSubtitle = subElement.m_sTitle;
                            subDuration = subElement.m_fDuration;

                            // strip {...} style tags
                            if (strSubtitle != null) {
                                // Each pass removes every copy of the first "{...}" run, so each
                                // pass has fewer "{" left and the loop ends. For "{\an8}Hi" the
                                // result is "Hi". A "{" with no "}" after it ends the loop and
                                // stays in the text.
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

                    // Both branches leave mCurrentSubtitle equal to the new text. Ticks that find
                    // no subtitle keep the last one and do not touch the label.
                    if (strSubtitle != null) {
                        if (mCurrentSubtitle != null) {
                            if (!strSubtitle.equals(mCurrentSubtitle))
                                mCurrentSubtitle = strSubtitle;
                        } else {
                            mCurrentSubtitle = strSubtitle;
                        }

                        mTextViewSubtitle.setText(strSubtitle);

                        // The pending clear is cancelled first, so a timer from an earlier line
                        // cannot blank the text that was just set. The label is only cleared after
                        // the interval has passed with no tick rescheduling it.
                        if (mSubtitleClearHandlerRunnable != null)
                            mSubtitleClearHandler.removeCallbacks(mSubtitleClearHandlerRunnable);

                        mSubtitleClearHandlerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mTextViewSubtitle.setText(" ");
                            }
                        };
                        // subDuration is treated as seconds and postDelayed takes milliseconds, so
                        // 2.5 becomes 2500 ms.
                        mSubtitleClearHandler.postDelayed(mSubtitleClearHandlerRunnable, (int) (1000.0f * subDuration));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs on every path, including after an exception in the body, so the flag is
            // always cleared when a tick finishes.
            mUIUpdating = false;
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself. Attaching here as well would add it twice.
		mMainView = inflater.inflate(R.layout.mediaplayer, container, false);
		
		// Clears any padding set in the layout, so content can reach the container edges.
		mMainView.setPadding(0, 0, 0, 0);
		
		return mMainView;
	}

}
