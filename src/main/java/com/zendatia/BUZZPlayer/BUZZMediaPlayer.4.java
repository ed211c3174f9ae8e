package com.zendatia.BUZZPlayer;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PlayerScreenLayout;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingsFragment;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback 
{
    public static String TAG = "BUZZ Player";
	// Playback parameters/state
	public  static int STOPREASON_USER     		  = 0;
	public  static int STOPREASON_END      		  = 1;
	public  int mStopReason         			  = STOPREASON_UNKNOWN;
	
	// File list
	public  int       mStep   			= 1;
	public  ArrayList<String>  mSubtitleFiles = new ArrayList<String>();
	public  int       mSubtitleFileIndex      = -1; // -1 means no subtitle file is selected.
	private Boolean   mHasEmbeddedSubtitle = false;
	private Boolean   mUseEmbeddedSubtitle = false;
	
	private ArrayList<MediaItemInfo> m_SongItems = null;

	private ImageButton mButtonStop;
	private ImageButton mButtonSongs;
	private ImageButton mButtonScreenFittingMode;
	private ImageButton mButtonSubtitle;
	private RelativeLayout mLeftToolbar;
	private RelativeLayout mRightToolbar;
	private RelativeLayout mControlPanel;
	private TextView    mTextViewSubtitle;	
	private ListView  mListViewSongs;
	private TextView  mTextViewSongPath;

	private int m_SubtitleTimeOffset = 0;
	
	private BUZZPlayerGLSurfaceView mSurfaceGLView = null;
	private View mSemiTransparentViewInPopup = null;
	private AudioThread mAudioThread = null;
	
	private RelativeLayout mToolbarPanel = null;
	public Timer mTimerAutoHide = null;
	
	private boolean mShowControls;

	private int     mSongIndex 		= 0;

	// Others
	private Boolean mIsPlaying 		= false;
	private int mPausedVideoStreamIndex    = -1;
	private int mPausedAudioStreamIndex    = -1;
	private int mPausedSubtitleStreamIndex = -1;

	// GUI status
	private ImageButton mButtonFastForward;
	private ImageButton mButtonFastRewind;
	
	private Runnable mChangeStatusButtonFFRunnable = null;
	private Runnable mChangeStatusButtonFRRunnable = null;
	private Runnable mChangeStatusButtonStopRunnable = null;
	private Runnable mChangeStatusButtonSubtitleRunnable = null;
	/**
	 * new Handler() binds to the looper of the thread that creates this fragment. The highlight
	 * runnables run on that thread.
	 */
	private Handler mChangeStatusButtonHandler = new Handler();
	private Boolean mNeedRestoreAutoBrightness = false;
	
	private int mScreenMode = 0;
	
	private VideoCastConsumerImpl  mCastConsumer = null;


	private View mMainView = null;
    private PlayerScreenLayout mPlayerScreen = null; // The screen contains video.
    private Boolean mIsRunningPopup = false;
	private ProgressWheel mProgressWheel = null;

	/**
	 * These replace the native times whenever isPlayingOnTV() is true.
	 */
	private double mMediaDuration = 0;
	private double mMediaProgress = 0;
	

	private Boolean mIsPaused = false;
	private Boolean mIsCloseActivityOnStop = false; 


	private void onGoToLastItem() 
	{
		// mStep is the distance from the current item to the last one. With 10 items at index 3 it
		// is 10 - 1 - 3 = 6, and 3 + 6 = 9, the last index. m_SongItems must not be null here.
		mStep = m_SongItems.size() - 1 - mSongIndex;
		mStopReason = STOPREASON_END;

		stopMediaPlayer();
		
		resetAutoHideTimer();
	}

    private void onButtonFastForward() {
        if (isPlaying()) {
        	double sec = 0;
        	double total = 0;
        	// For TV playback, the progress and duration come from the stored cast values rather
        	// than the native player.
        	if (isPlayingOnTV()) {
        		sec = mMediaProgress;
        		total = mMediaDuration;
        	}
        	else {
        		sec = nativePlayTime();
        		// The total is rebuilt from played plus remaining time. For example, 40 + 80 =
        		// 120; after adding 15, the seek target is 55 / 120, about 0.458. If the total is
        		// 0, the ratio is Infinity, which the clamp below caps at 1.0.
        		total = sec + nativeRemainTime();
        	}
        	
			// The step size comes from the preference and defaults to 15. It is added in the same
			// unit as the play time.
			int i = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getInt("ForwardRewindPlayback", 15);
            
        	sec += i;    
        	double percent = sec/total;
            
        	// The target is capped at the end so that seeking never goes past the media length.
        	if (percent > 1.0) {
        		percent = 1.0f;
        	}
        	
            seekToPercent(percent);
        }

        mButtonFastForward.clearColorFilter();
        mButtonFastForward.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);    
        // Any pending reset is cancelled first, so repeated taps keep the highlight for a full 200
        // ms after the last tap. Otherwise an earlier runnable would clear it too soon.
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
            
        	// The target is floored at the start, so rewinding near the beginning seeks to 0.
        	if (percent < 0) {
        		percent = 0;
        	}

	        // Unlike fast forward, the highlight here is shown only while playing.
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
    	
    	// When an embedded subtitle exists it takes row 0, so file index i appears at row i + 1
    	// (file 2 is row 3). Without one, rows equal file indices. -1 means no row is selected.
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
				    
		SubtitleSettingsFragment  fragment = new SubtitleSettingsFragment(items, selectedIndex, new SubtitleSettingsFragment.SubtitleFilesListerner() {
			// save the added items
			@Override
			public void onSubtitleFilesAdded(ArrayList<String> items) {
				// Added files are appended with no duplicate check, so a file added twice is
				// listed twice.
				for(int loop=0; loop<items.size(); loop++) {
					mSubtitleFiles.add(items.get(loop));
				}
			}

			@Override
			public void onSubtitleFileSelected(int index) {
		    	// This is the inverse of the row mapping above. Row 0 selects the embedded
		    	// subtitle and clears the file index; row n selects file n - 1.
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

        // The host activity must be a BUZZPlayer, or this cast throws.
        BUZZPlayer pl = (BUZZPlayer)getActivity();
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
    	// Popup play needs the preference to be on and the activity not set to close on stop.
    	// Otherwise Done acts as Stop.
    	boolean enablePopup = CommonUtility.getBoolValueFromPreference("EnablePopupPlayPopupPlay", true)
    							&& !mIsCloseActivityOnStop;
        if (enablePopup && mIsPlaying) {
        	mIsRunningPopup = true;
        	
        	showHideSystemBar(true);
        	updateFullScreen(false);

    		mShowControls = false;
    		mToolbarPanel.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
    		mControlPanel.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
    		mTextViewSongPath.setVisibility(mShowControls ? View.VISIBLE : View.INVISIBLE);
    		mLeftToolbar.setVisibility(mShowControls? View.VISIBLE : View.INVISIBLE);
    		mRightToolbar.setVisibility((mShowControls)? View.VISIBLE : View.INVISIBLE);

    		// The song list is hidden and its button icon is reset, so the popup shows only the
    		// video.
    		mListViewSongs.setVisibility(View.GONE);
    		mButtonSongs.setImageResource(R.drawable.list);
    		
    		layoutSurfaceView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

    		// The browser content is shown behind the popup player.
    		View browserView = getActivity().findViewById(R.id.main_content_container);
    		browserView.setVisibility(View.VISIBLE);
        	    		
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
	    	// The position is saved before stopMediaPlayer is called. Any exception in this block
	    	// is only printed, and the steps after it are skipped.
	    	saveCurrentPlayingPosition();
	    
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
    
	private void finish()
	{
		try {
			// This clears the keep-screen-on flag that updateAutolockScreen may have set.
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
				
			// The views are removed before the fragment itself is removed, and the activity is
			// notified after that. An exception skips all remaining steps, including
			// restoreAutoBrightness.
			FragmentTransaction  ftTabContent = getFragmentManager().beginTransaction();
			ftTabContent.remove(this);
			ftTabContent.commit();
	
			((RelativeLayout)getActivity().findViewById(R.id.player_screen_full)).setVisibility(View.INVISIBLE);
			
			//restore main view
			getActivity().findViewById(R.id.main_content_container).setVisibility(View.VISIBLE);
	
			((BUZZPlayer)getActivity()).onMediaPlayerFinished();
			
			// The whole activity closes only when setCloseActivityOnStop was called.
			if (mIsCloseActivityOnStop) {
				getActivity().finish();
			}
	
			restoreAutoBrightness();
		} catch (Exception e) {
			
		}
	}

	private void restoreAutoBrightness() {
		if (mNeedRestoreAutoBrightness) {
			// The flag is cleared before writing, so the restore runs at most once even if putInt
			// throws.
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
			// The argument is inverted: showing the bar means not fullscreen.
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
    
		    // A fragment that was paused goes through mediaplayerDidFinish instead of the normal
		    // control reset.
		    if (mIsPaused) {
		    	mIsPaused = false;
		    	mediaplayerDidFinish();
		    }
		    else {
	            resetAutoHideTimer();
	            
	            mStep = 1;
	            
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
    	
		    // The controls are laid out again on both branches.
		    layoutPlaybackControls();
        } catch (Exception e) {}
    }
 
    @Override
	public void onPause() 
    {
    	try {
			super.onPause();

	    	mIsPaused = true;
		    saveCurrentPlayingPosition();
	
	        // The stream indices are read before stopMediaPlayer below.
	        mPausedVideoStreamIndex    = nativeVideoStreamIndex();
	        mPausedAudioStreamIndex    = nativeAudioStreamIndex();
	        mPausedSubtitleStreamIndex = nativeSubtitleStreamIndex();
	
	    	// The step is 0 while paused. onResume sets it back to 1 when it does not take the
	    	// paused branch.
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
		    
		    HashMap<String,String> supportedFonts = ((BUZZPlayer)getActivity()).m_SupportedFonts;
		    // This is a reverse lookup: keys are font file paths and values are font names,
		    // compared ignoring case. The first match ends the loop, and since HashMap order is
		    // unspecified, duplicate names may resolve to any of their paths.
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
		    
		    // A value of 0 hides subtitles, and any other value shows them.
		    int i = SubtitleSettingUtilities.getDisplaySubtitlePreference(AppImpl.getContext());
		    mTextViewSubtitle.setVisibility((i == 0) ? View.INVISIBLE : View.VISIBLE);
		    
		    i = SubtitleSettingUtilities.getPositionPreference(AppImpl.getContext());
		    // Position 0 is bottom and 1 is top. Any other value leaves the text centered.
		    int gravity = Gravity.CENTER;
		    if (i == 0) {
		    	 gravity = Gravity.BOTTOM | Gravity.CENTER;
		    }
		    else if (i == 1) {
		      	 gravity = Gravity.TOP | Gravity.CENTER;
		    }
		    mTextViewSubtitle.setGravity(gravity);
		    
		    m_SubtitleTimeOffset = SubtitleSettingUtilities.getTimingOffSetPreference(AppImpl.getContext());
	    } catch (Exception e) {}
	}

	private void setScreenModeButtonImage() {
		// Mode 0 is fit, 1 is full screen, and any other value is stretch.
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

		// The result is either 0 or SYSTEM_UI_FLAG_FULLSCREEN. Passing 0 to setSystemUiVisibility
		// clears every system UI flag, not just fullscreen.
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
        // The popup size cycles 0, 1, 2, 0. The default is 1, so the first change gives 2.
        int popupSize = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).getInt("PopupSizePopupPlay", 1);
        popupSize++;
        if (popupSize > 2) {
        	popupSize = 0;
        }
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext()).edit();
	    try {	       
	        editor.putInt("PopupSizePopupPlay", popupSize);
	        // commit writes synchronously, so the new size is stored before layoutSurfaceView is
	        // called.
	        editor.commit();
	    } catch (Exception e) {}

	    layoutSurfaceView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
    
    public Boolean isRunningPopup() {
        return mIsRunningPopup;
    }

    public void updateAutolockScreen() {
		try {
	        // The preference defaults to true, which keeps the screen on.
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
        mAudioThread = new AudioThread(getActivity());
        return true;
    }

    public boolean initRender() {
       return true;
    }

    private void createGLContext() {
    }
	
    public void flipBuffers() {
        try {
	        if (mSurfaceGLView != null) {
	          mSurfaceGLView.flipEGL();
	        }          
        } catch (Exception e) { e.printStackTrace(); }
    }    
}
