package com.zendatia.BUZZPlayer;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.MediaRouteButton;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.BUZZPlayer.baseUI.SegmentedGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Full-screen player fragment that serves as its own click, seek bar and surface listener.
 */
public class BUZZMediaPlayer extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

	public static int STOPREASON_END = 1;
	private AudioManager mAudioManager;
	private ImageButton mButton3D;
	private ImageButton mButtonFastForward;
	private ImageButton mButtonFastRewind;
	private ImageButton mButtonNextTrack;
	private ImageButton mButtonPlay;
	private ImageButton mButtonPrevTrack;
	private ImageButton mButtonScreenAspect;
	private ImageButton mButtonScreenFittingMode;
	private ImageButton mButtonSongs;
	private ImageButton mButtonStop;
	private ImageButton mButtonSubtitle;
	private RelativeLayout mControlPanel;
	private RelativeLayout mLeftToolbar;
	private ListView mListViewSongs;
	private MediaRouteButton mMediaRouteButton;
	private RelativeLayout mRightToolbar;
	private SeekBar mSeekBarMasterVolume;
	private SeekBar mSeekBarProgress;
	private SeekBar mSeekBarVolumeBalance;
	private boolean mShowControls;
	public SongListAdapter mSongListAdapter;
	private TextView mSpeedValueText;
	private StreamInfoAdapter mStreamInfoAdapter;
	private ImageButton mStreamInfoButton;
	private RelativeLayout mStreamInfoLayout;
	private TextView mTextViewPlayTime;
	private TextView mTextViewRemainTime;
	private TextView mTextViewSeekTime;
	private TextView mTextViewSongPath;
	private TextView mTextViewSubtitle;
	private TextView mTextViewVolumeLeft;
	private TextView mTextViewVolumeRight;
	private View mViewDummy;
	private SurfaceView mSurfaceSystemView = null;
	private RelativeLayout mToolbarPanel = null;
	private Button mButtonDone = null;
	public Timer mTimerAutoHide = null;
	private int mSongIndex = 0;
	public int mStopReason = BUZZMediaPlayer.STOPREASON_UNKNOWN;
	public int mStep = 1;
	private SettingsContentObserver mSettingsContentObserver = null;
	public SubtitleManager mSubtitleManager = null;
	private ArrayList<MediaItemInfo> m_SongItems = null;
	private String[] mScreenAspects = {"Default", "1 : 1", "4 : 3", "16 : 9"};
	private CharSequence[] mScreen3DModes = {"OFF", "Top - Bottom", "Side - By - Side"};
	private int mMaxVolume = 10;
	public int m_MMS_Replace = 0;
	private ArrayList<String> mVideoStreams  = new ArrayList<String>();
	private ArrayList<String> mAudioStreams = new ArrayList<String>();
	private ArrayList<String> mSubtitleStreams	= new ArrayList<String>();
	private Runnable mChangeStatusButtonStreamInfoRunnable = null;
	private Handler mChangeStatusButtonHandler = new Handler();
	private ImageButton mAirplayButton = null;
	private Boolean mIsRunningPopup = false;
	private ProgressWheel mProgressWheel = null;
	private Boolean mIsPaused = false;
	private float mContentViewTop = 0.0F;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Setup runs in one try block, so an exception at any step skips all later steps.
		try {
			super.onViewCreated(view, savedInstanceState);
			mIsPaused = false;
			// Only index 0 of the aspect list is localized; the ratio labels are left as they are.
			mScreenAspects[0] = CommonUtility.getLocalizedString(R.string.Default);
			mScreen3DModes[0] = CommonUtility.getLocalizedString(R.string.Off);
			mScreen3DModes[1] = CommonUtility.getLocalizedString(R.string.Top) + " - " + CommonUtility.getLocalizedString(R.string.Bottom);
			mScreen3DModes[2] = CommonUtility.getLocalizedString(R.string.Size_By_Size);
			mSettingsContentObserver = new SettingsContentObserver(getActivity(), new Handler());
			// Observes Settings.System and its descendants; onDestroy unregisters this same
			// observer.
			getActivity().getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
			

			// The native library must be loaded before any native method of this fragment is
			// called.
			System.loadLibrary("buzzplayercore");
			
			SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			// If the preference has never been set, the screen is kept on by default; onDestroy
			// clears the flag.
			Boolean unlockscreen = sharePreferences.getBoolean("DisableAutoLockScreenPreference", true);
			if(unlockscreen)  {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			mIsRunningPopup = false;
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
			mViewDummy = (View) getView()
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


			mTextViewSeekTime.setVisibility(View.INVISIBLE);
			mTimerAutoHide = null;
			mTextViewSubtitle.setText(" ");

            android.view.Window w = getActivity().getWindow();
            View v = w.findViewById(android.R.id.content);		
            mContentViewTop = v.getTop();
			
			mSongListAdapter = new SongListAdapter(this, R.layout.row_songlist, m_SongItems);
			mListViewSongs.setAdapter(mSongListAdapter);
			mListViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int position, long itemId) {
					// Taps only count while the song list is showing. The stop is marked as
					// reaching the end, and mStep becomes the offset from the current song: with
					// mSongIndex 2, tapping row 5 gives 3 and tapping row 0 gives -2.
					if (mListViewSongs.isShown()) {
						mStopReason = STOPREASON_END;
						stopMediaPlayer();
						mStep = position - mSongIndex;
					}
				}
			});

			mStreamInfoButton = (ImageButton) getView().findViewById(R.id.buzz_player_info);
			mStreamInfoButton.setOnClickListener(this);
			mStreamInfoLayout = (RelativeLayout) getView().findViewById(R.id.buzz_player_streaminfo);
			mStreamInfoLayout.setVisibility(View.GONE);
			mStreamInfoAdapter = new StreamInfoAdapter(this, 0, new ArrayList<String>());
			// Video streams are listed first, to match the initial video selection in the radio
			// group.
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
			
			listviewStreamInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The first argument selects the stream type (0 video, 1 audio, 2 subtitle),
					// and position indexes the list currently shown for that type.
					int currentId = radioGroup.getCheckedRadioButtonId();
					if(currentId==R.id.buttonVideo) {
						nativeSetStreamIndex(0, position);
					} else if(currentId==R.id.buttonAudio) {
						nativeSetStreamIndex(1, position);
					} else if(currentId==R.id.buttonSubtitle) {
						// Subtitle state is cleared before the subtitle stream changes.
						if(mSubtitleManager!=null)
							mSubtitleManager.clear();
						nativeSetStreamIndex(2, position);
					}
					mStreamInfoAdapter.notifyDataSetChanged();
				}
			});
			// The radio group is checked before its listener is attached on the next lines, so
			// this initial selection fires no callback; the video item list set above and the
			// balance layout hidden below stand in for what the listener would do.
			radioGroup.check(R.id.buttonVideo);
			// Looked up through the activity rather than this fragment's view.
			final RelativeLayout layoutAudioBalance = (RelativeLayout) getActivity().findViewById(R.id.layoutAudioBalance);
			layoutAudioBalance.setVisibility(View.GONE);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	TextView textviewNoStreamInfo = (TextView) getActivity().findViewById(R.id.textviewNoStreamInfo);
			    	textviewNoStreamInfo.setTextColor(getResources().getColor(R.color.color_detailed_text));
		    	    if(checkedId == R.id.buttonVideo) {
		    	    	layoutAudioBalance.setVisibility(View.GONE);
		    	    	mStreamInfoAdapter.setItems(mVideoStreams);
		    	    	// An empty stream list shows the "no stream info" text in place of the
		    	    	// list.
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
			mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			mSeekBarMasterVolume = (SeekBar) getView().findViewById(
											R.id.buzz_player_seekbar_mastervolume);
			mSeekBarMasterVolume.setMax(mMaxVolume);
			// While sound boosting is on, the bar shows half of the system volume, rounded down by
			// integer division: system volume 7 shows as 3.
			mSeekBarMasterVolume.setProgress(isSoundBoosting()?curVolume/2:curVolume);
			mSeekBarMasterVolume.setOnSeekBarChangeListener(this);

			mSeekBarVolumeBalance = (SeekBar) getView().findViewById(R.id.seekbarAudioBalance);
			// Balance runs from 0 to 100, with 50 as the centre.
			mSeekBarVolumeBalance.setMax(100);
			mSeekBarVolumeBalance.setProgress(50);
			mSeekBarVolumeBalance.setOnSeekBarChangeListener(this);
			
			mTextViewVolumeLeft = (TextView) getView().findViewById(R.id.txtAudioLeft);
			mTextViewVolumeRight = (TextView) getView().findViewById(R.id.txtAudioRight);

			mStep = 1;
			playCurrentSong(false);
			initAudio();
			initRender();
			m_MMS_Replace = 0;
			createGLContext();

			mMediaRouteButton = (MediaRouteButton) getView().findViewById(R.id.media_route_button);
			// The hosting activity must be a BUZZPlayer; otherwise the cast throws, and the catch
			// below skips every remaining setup step.
			mMediaRouteButton.setRouteSelector(((BUZZPlayer) getActivity()).mCastManager.getMediaRouteSelector());
			setupCastListener();

			mAirplayButton = (ImageButton) getView().findViewById(R.id.airplay_button);
			mAirplayButton.setOnClickListener(this);

			mShowControls = true;
			showHideControls();
	
			layoutPlaybackControls();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		// The ".castingtmp" folder at the root of external storage is deleted along with the cache
		// directory.
		clearCacheDir();
		File rootFile = Environment.getExternalStorageDirectory();
		String strTmpFolder = rootFile.getAbsolutePath() + "/" + ".castingtmp";
		File tmpFolder = new File(strTmpFolder);
		CommonUtility.deleteItem(tmpFolder);
		getActivity().getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			// With a null configuration, the current resource configuration decides the
			// orientation. Layout happens before the super call.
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

	public void onBackButtonItemClick(boolean animated) {
		// While a popup is running, the back action is ignored.
		if (!mIsRunningPopup) {
			onButtonDone();
		}
	}

	/**
	 * isShown is false whenever this layout or any ancestor is hidden, and in that case the layout
	 * is made visible.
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
		// Cancel any pending reset first, so that on repeated taps an earlier runnable cannot
		// clear the highlight early; each tap restarts the 200 ms window.
		if (mChangeStatusButtonStreamInfoRunnable != null) {
			mChangeStatusButtonHandler.removeCallbacks(mChangeStatusButtonStreamInfoRunnable);
		}
		mChangeStatusButtonStreamInfoRunnable = new Runnable() {
			@Override
			public void run() {
				btnTarget.clearColorFilter();
				mChangeStatusButtonStreamInfoRunnable = null;
			}
		};
		// Delay in milliseconds before the highlight is cleared.
		mChangeStatusButtonHandler.postDelayed(mChangeStatusButtonStreamInfoRunnable,200);
	}
}
