package com.zendatia.BUZZPlayer;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PlayerScreenLayout;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.BUZZPlayer.gesture.SimpleFingerGestures;
import com.zendatia.BUZZPlayer.settings.SettingsMediaPlaybackControlByGestureFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BUZZMediaPlayer extends Fragment implements
        SurfaceHolder.Callback, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
	
	public static String TAG = "BUZZ Player";
	
	private boolean mShowControls;
	
    private RelativeLayout mStreamInfoLayout;
	
	private Handler mSubtitleClearHandler = new Handler();
	private Runnable mSubtitleClearHandlerRunnable = null;
    private Handler mHandleTapPopup = new Handler();
    private Runnable mRunnableTapPopup = null;
    private long mPreviousTapPopupTime = 0;
	
	
	public int mStopReason = STOPREASON_UNKNOWN;
	public static int STOPREASON_UNKNOWN = -1;
	
	
	public int mCurrentPlayingTime = 0;
	
	private Bundle mGestureInfo;
	
	
	private TextView mTextViewVolumeLeft;
	private TextView mTextViewVolumeRight;
	private SeekBar mSeekBarVolumeBalance;
	private TextView mSpeedValueText;
	private TextView mTextViewSongPath;
	
	private TextView mTextViewSubtitle;
	
	private int mPlayerScreenWidth;

	
	private int mMiniPlayerPopupPanelWidth;
	private int mMiniPlayerGrabberWidth;
	private int mFullScreenSizeWidth;
	private int mFullScreenSizeHeight;
	
	private BUZZPlayerGLSurfaceView mSurfaceGLView = null;
	private View mSemiTransparentViewInPopup = null;
	private SurfaceView mSurfaceSystemView = null;
	private SurfaceHolder mSurfaceHolder = null;
	
	private int mSongIndex = 0;
	private ArrayList<MediaItemInfo> m_SongItems = null;
	
	private ArrayList<String> mVideoStreams = new ArrayList<>();
	private ArrayList<String> mAudioStreams = new ArrayList<>();
	private ArrayList<String> mSubtitleStreams = new ArrayList<>();
	
	private int mPausedVideoStreamIndex = -1;
	private int mPausedAudioStreamIndex = -1;
	private int mPausedSubtitleStreamIndex = -1;
	
	private int mCurrentAirPlayDeviceIndex = -1;
	
	private View mMainView = null;
	
	private PlayerScreenLayout mPlayerScreen = null;


	
	private Boolean mIsRunningPopup = false;

	
	private ProgressWheel mProgressWheel = null;
	
	private double mMediaDuration = 0.0;
	private double mMediaProgress = 0.0;
	
	private Boolean mAirplayIsPaused = false;
	
	private Boolean mResumePlaybackPosition = false;
	
	private Boolean mUseRenderer = true;
	
	private float mContentViewTop = 0.0f;
	
	/**
	 * Starts the current song. It resets per-song state and calls nativeInit with either the
	 * paused stream indexes or the preference indexes. Then it chooses the renderer on a
	 * background thread and rebuilds the player views and touch handling on the UI thread.
	 */
	private  void playCurrentSong(boolean autoPlay) {
		try{
			/* clean cache streaming files */
            File rootFile = Environment.getExternalStorageDirectory();
	    	String strTmpFolder = rootFile.getAbsolutePath() + "/" + ".castingtmp";
	    	CommonUtility.deleteItem(new File(strTmpFolder));
	    	/* end clean cache streaming files */
			
			mAirplayIsPaused = false;
			
			mVideoStreams.clear();
			mAudioStreams.clear();
			mSubtitleStreams.clear();
			
			mMediaDuration = 0.0;
			mMediaProgress = 0.0;
			
			mStopReason = STOPREASON_UNKNOWN;
	         
	        mMainView.setBackgroundColor(Color.BLACK);
	        
			// Balance is reset to the midpoint 50 on every song. The labels are written as 100%
			// each rather than derived from it.
			int currVolume = 50;
			nativeVolumeBalance(currVolume);
			
			int volleft = 100;
			int volright = 100;			
			mTextViewVolumeLeft.setText("L:" + volleft + "%");
			mTextViewVolumeRight.setText("R:" + volright + "%");
			mSeekBarVolumeBalance.setProgress(currVolume);
			
			String strValue = String.format(Locale.ENGLISH,"%.1f x", 1.0f);
	    	mSpeedValueText.setText(strValue);
	        
	        
	        final String filePath = getCurrentSong();
	        final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
	        DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			final int width = displayMetrics.widthPixels;
			final int height = displayMetrics.heightPixels;
			// Stream indexes saved on pause take precedence over the preference indexes and are
			// consumed once. They are reset to -1 right after nativeInit, so the next start reads
			// the preferences again.
			if(mPausedVideoStreamIndex >=0 || mPausedAudioStreamIndex >=0 || mPausedSubtitleStreamIndex >=0){
				/* start again with the stream indexes kept on pause */
				int isPlayingFirstLanguageTrack = 1;
				String defaultLang = Locale.getDefault().getISO3Language();
				String filterVideoLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringVideo", defaultLang);
				String filterAudioLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringAudio", defaultLang);
				String filterSubtitleLanguagePlaybackModes = app_preferences.getString("MediaPlaybackModeLanguageStringSubtitle", defaultLang);
				int isRepeat = app_preferences.getInt("RepeatPlayback", 0);
				// RepeatPlayback values below 2 collapse to 0, so 1 reaches nativeInit as 0. Only
				// 2 and above pass through unchanged.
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
				int isPlayingDefaultVideoTrack = app_preferences.getInt("VideoStreamIndexPreference",0);
				int isPlayingDefaultAudioTrack = app_preferences.getInt("AudioStreamIndexPreference",0);
				int isPlayingDefaultSubtitleTrack = app_preferences.getInt("SubtitleStreamIndexPreference",0);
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
			
			// A pending subtitle-clear callback from the previous song is cancelled before the
			// subtitle text is blanked.
			if (this.mSubtitleClearHandlerRunnable != null) {
				this.mSubtitleClearHandler.removeCallbacks(this.mSubtitleClearHandlerRunnable);
				this.mSubtitleClearHandlerRunnable = null;
			}
			this.mTextViewSubtitle.setText(" ");
			
			// In full-screen mode the player screen is reset to fill its parent at the origin,
			// undoing any popup placement.
			if(!mIsRunningPopup){
				// set layout for user control
				android.widget.RelativeLayout.LayoutParams popupparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				RelativeLayout playerLayout = (RelativeLayout)getActivity().findViewById(R.id.player_screen);
				playerLayout.setLayoutParams(popupparams);
				playerLayout.setX(0);
				playerLayout.setY(0);
				/* end set layout for user control */
			}
			
			// Codec detection runs off the UI thread. mUseRenderer is assigned before
			// runOnUiThread is called, so the posted UI work sees the decision for this song.
			// While playing on a TV, mUseRenderer keeps its previous value, but that branch never
			// reads it.
			new Thread(new Runnable() {
			    public void run() {
			    	// A failure in detection is only logged. mUseRenderer keeps its earlier value
			    	// and the UI setup below still runs.
			    	try{
			    		if(!isPlayingOnTV()){
				    		final int videoDecoderEngine = app_preferences.getInt("PreferredVideoDecoderPlayback", 0);
				    		// Only decoder preference 0 checks codec support. Any other value
				    		// forces mUseRenderer to false, so the GL surface view is used.
				    		if(videoDecoderEngine == 0){
					    		String codecname = nativeGetCodecName(filePath);
								Boolean isSupportCodec = false;
				    			if (codecname != null) {
					    			String mime = null;
									// The first substring match picks the MIME type. A codec name
									// that matches none leaves mime null, isSupportCodec false,
									// and playback on the GL view.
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
									
									
				    				if(mime != null){
										ArrayList<MediaCodecInfo> info = supportedVideoDecoder();
										for(int loop=0;loop<info.size();loop++){
											MediaCodecInfo codec = info.get(loop);
	
										    String[] types = codec.getSupportedTypes();
											for (int i = 0; i < types.length; i++) {
												// Each supported type overwrites isSupportCodec, so
												// both breaks are needed to keep a match. Without
												// them a later non-matching type would reset it to
												// false.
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
								
								// True selects a plain SurfaceView for rendering, false selects
								// BUZZPlayerGLSurfaceView. Both are given id 3000, and only one is
								// created per call.
								mUseRenderer = isSupportCodec;
				    		}else {
				    			mUseRenderer = false;
				    		}
				    	}
			    	}catch (Exception e){
			    		e.printStackTrace();
			    	}
			    	
			    	// Kept in its own try so a failure in detection cannot skip the UI setup. If
			    	// the fragment is no longer attached, getActivity() returns null and the
			    	// resulting exception is caught here.
			    	try{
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

								
							    
							    // A pending mResumePlaybackPosition forces a resume whatever the
							    // preference says, and is cleared on every call. The stored
							    // position for this path is read once, then reset to 0, so it is
							    // not reused unless saved again.
							    Boolean isResumeAutomatic = true;
							    if(!mResumePlaybackPosition)
							    	isResumeAutomatic = app_preferences.getBoolean("RememberPlayingPositionPlayback",true);
								mResumePlaybackPosition = false;
							    if(isResumeAutomatic)
							    	mCurrentPlayingTime = app_preferences.getInt("CurrentPos:" + getCurrentSong(),0);
								else
									mCurrentPlayingTime = 0;
							    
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
						        
								// A pending AirPlay device index is cleared before it is used, so
								// a later start falls back to Chromecast unless a device is chosen
								// again.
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
									
									if(mUseRenderer){
										mSurfaceSystemView = new SurfaceView(getActivity().getApplication());
										mSurfaceSystemView.setId(3000);
										
										mSurfaceHolder = mSurfaceSystemView.getHolder();
										mSurfaceHolder.addCallback(BUZZMediaPlayer.this);
										
										mPlayerScreen.addView(mSurfaceSystemView, 0);
									}else{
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
							    // The overlay starts fully transparent and GONE. It is shown only
							    // while a popup is dragged past the left edge.
							    mSemiTransparentViewInPopup.setAlpha(0.0f);
							    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
							    mSemiTransparentViewInPopup.setLayoutParams(params);
							   	
							    ((ViewGroup)mMainView).addView(mSemiTransparentViewInPopup,3);
							    mSemiTransparentViewInPopup.setVisibility(View.GONE);
							    /*End Add semi transparent control*/ 
							    
							    mMainView.setBackgroundColor(Color.BLACK);
								
								/* handle basic touch event */
								final RelativeLayout mainScreenLayout = (RelativeLayout) getActivity().findViewById(R.id.player_screen_full);
								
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
										// Finger gestures are not processed while the popup is
										// running.
										return !mIsRunningPopup;
									}
									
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
								        		// Ascending is assumed when the gesture info does
								        		// not say otherwise. The change is then +0.1, or
								        		// -0.1 when descending.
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
								    	// Move events act only after a begin event left
								    	// mGestureInfo set, which happens only for continuous
								    	// gestures.
								    	if(shouldHandleOnGoingGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen() && mGestureInfo != null){
								    		resetAutoHideTimer();
								        	// gesture_state is 1 on a continuous begin, 2 while
								        	// moving, and 3 on end or for a one-shot gesture.
								        	mGestureInfo.putInt("gesture_state",2);
								        	// Vertical deltas are passed negated, horizontal ones
								        	// as is.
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
								    	// Cleared even when not handled, so a stale gesture never
								    	// carries into the next one.
								    	mGestureInfo = null;
								    	return handle;
								    }
								    
									@Override
									public boolean onBeginMoveVertical(int fingers, PointF moveOrigin, double changedValue){
										// the gesture is processed, but never reported as handled
										boolean handle = false;
										if(shouldHandleGestureAction() && SettingsMediaPlaybackControlByGestureFragment.isEnableGestureOnPlaybackScreen()){
											resetAutoHideTimer();
								        	// Vertical gesture kinds are 3 for one finger, 5 for
								        	// two, and 1 otherwise.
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
								        	
								        	if(!isContinuous){
							        			mGestureInfo.putInt("gesture_state",3);
								        	}else{
							        			mGestureInfo.putInt("gesture_state",1);
								        	}
								        	
								        	startTrackSwipeGesture();
								        	calcGestureChangedValue(-changedValue);
			                                handleGestureAction();
			                                
								        	// A one-shot gesture is finished here, so its
								        	// following moves are ignored.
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
								        	// Horizontal gesture kinds are 2 for one finger, 4 for
								        	// two, and 1 otherwise.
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
											// A two-finger tap needs gestures enabled on the
											// playback screen, but a three-finger tap does not.
											// The tap is reported as handled even when no action
											// runs.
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
											performGestureShowHideControls();
											handle = true;
								        }
								        return handle;
								    }

								});
								getView().setOnTouchListener(sfg);
								
								
							    // A final local is needed for use inside the anonymous listener.
							    final View mainView = mMainView;
							    mainScreenLayout.setOnTouchListener(new View.OnTouchListener() {
							    	
							    	private RelativeLayout mPlayerLayout = (RelativeLayout)mainView;
							    	private Boolean mIsMoving = false;
							    	// -1000000 marks no touch in progress.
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
									        // Captured per event, so the delayed tap action uses
									        // the width as it was at release.
									        final int popupSizeInPixel = mPlayerScreenWidth;
									        
									        // The popup size preference is read once per gesture
									        // and cached until release.
									        if(mPopupSize < 0){
									        	mPopupSize = app_preferences.getInt("PopupSizePopupPlay",1);
									        }
								        	
										    if(action == MotionEvent.ACTION_DOWN){
										    	// Touches starting outside the player bounds are not
										    	// handled, and their move and up events are ignored.
										    	touchInside = mPlayerLayout.getX() <= x && mPlayerLayout.getX() + mPlayerLayout.getWidth() >= x && mPlayerLayout.getY() <= y && mPlayerLayout.getY() + mPlayerLayout.getHeight() >= y;
											    if(touchInside){
											    	mStartX = x;
											    	mStartY = y;
											    	mPrevX = x;
											    	mPrevY = y;
											    	handle = true;
											    	mPlayerStartX = mPlayerLayout.getX();
											    	mPlayerStartY = mPlayerLayout.getY();
											    	if(mPopupSize == 0){
											    		mMinX = (float)(mFullScreenSizeWidth - mMiniPlayerPopupPanelWidth);
											    	}
											    }
										    }else{
										    	if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
										    		if(touchInside){
										    			if (mIsMoving){
										    				if(mPopupSize == 0){
											    	    		final float width = (float)mFullScreenSizeWidth;
											    	    		final float height = (float)mFullScreenSizeHeight;
											    	    		final float grabberwidth = (float)mMiniPlayerGrabberWidth;
											    	    			
											    	    		RelativeLayout playerLayout = mPlayerLayout;
											    	    			
											    	    		float xPos = playerLayout.getX();
													    		// Size-0 popups snap to one of three x stops: width
													    		// - panel width, width - (popup + grabber), or width
													    		// - grabber. The band the popup is in and the last
													    		// move direction decide which. For example, with
													    		// width 1080, popup 600 and grabber 60, x ≤ 420
													    		// moving right snaps to 420.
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
										    		    		// An alpha above 0.8 means v³ < 0.2, so v < 0.585.
										    		    		// The popup was released more than about 41.5% of
										    		    		// its width past the left edge, for example past
										    		    		// -166 px on a 400 px popup, and playback stops.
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
											    	    			
											    	    			// Snapping uses 10 dp, which is 30 px at density 3.
											    	    			// The first matching rule on each axis wins, so
											    	    			// their order matters.
											    	    			final float SNAP_DISTANCE = 10 * density;
											    	    			
											    	    			float actionbarSize = CommonUtility.getActionBarHeight(getActivity());
													    			if(Math.abs(xPos) < SNAP_DISTANCE){
													    				playerLayout.setX(0);
													    			}else if(Math.abs(width - xPos - playerLayout.getWidth()) < SNAP_DISTANCE){
													    				playerLayout.setX((width - playerLayout.getWidth()));
													    			}else if(width - xPos < actionbarSize){
													    				playerLayout.setX((width - actionbarSize));
													    			}
													    			
													    			// Vertical rules snap to the bottom, then to just
													    			// above the action-bar band, then to the top. They
													    			// then keep an action-bar height visible at the top
													    			// and clamp the top edge above the bottom band.
													    			if(Math.abs(height - yPos - playerLayout.getHeight() - mContentViewTop) < SNAP_DISTANCE){
													    				playerLayout.setY((height - playerLayout.getHeight() - mContentViewTop));
													    			}else if(Math.abs(playerLayout.getHeight() + yPos - (height - mContentViewTop - actionbarSize)) < SNAP_DISTANCE){
													    				playerLayout.setY((height - mContentViewTop - actionbarSize) - playerLayout.getHeight());
													    			}else if(Math.abs(yPos) < SNAP_DISTANCE){
													    				playerLayout.setY(0);
													    			}else if(playerLayout.getHeight() + yPos < actionbarSize){
													    				playerLayout.setY((float)(actionbarSize - playerLayout.getHeight()));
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
										    					// Defaults to true, so in popup sizes other than 0
										    					// any tap restores the full player.
										    					Boolean isFullSize = true;
										    					if(mPopupSize == 0){
										    						final android.widget.ImageButton grabber = (android.widget.ImageButton)getView().findViewById(R.id.buzz_player_mini_controls_handler);
										    						final int[] location = new int[2];
										    						grabber.getLocationOnScreen(location);
										    						final int viewX = location[0];
										    						final int viewY = location[1];
										    						
									                            	// A tap right of the grabber restores the full
									                            	// player. A tap on or left of it steps the popup
									                            	// between the same three x stops, with 5 px
									                            	// tolerance.
									                            	if(event.getX() > (viewX + grabber.getWidth())){
									                            		isFullSize = true;
									                            	}else{
									                            		isFullSize = false;
									                            	}
										    					}
										    					
						                                        
									                            // Only one single-tap action can be pending. A new
									                            // tap cancels the previous one before scheduling its
									                            // own.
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
											                            	// The +5 px tolerance lets a popup sitting exactly
											                            	// on a stop advance to the next one.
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
								                                // A second tap within 400 ms switches popup mode.
								                                // The first tap's delayed runnable was already
								                                // removed above, so only changePopupMode runs.
								                                // mPreviousTapPopupTime is updated only on a tap
								                                // that is not counted as a double tap.
								                                if ((currentTapTime - mPreviousTapPopupTime) < 400){// Within 400ms -> double tap
								                                	changePopupMode();
								                                	
								                                } else {
								                                    mPreviousTapPopupTime = currentTapTime;
								                                	mHandleTapPopup.postDelayed(mRunnableTapPopup, 400);
								                                }
										    				}else{
										    					// Outside popup mode a tap first dismisses the
										    					// stream info panel if it is shown. Only when it is
										    					// hidden does the tap toggle the controls.
										    					if (mStreamInfoLayout.isShown()){
										    						mStreamInfoLayout.setVisibility(View.GONE);
										    					}else{
										    						mShowControls = !mShowControls;
										        					showHideControls();
										    					}
										    					resetAutoHideTimer();
										    				}
										    			}
										    			// Drag state is reset only for touches that began
										    			// inside the player. mPopupSize returns to -1 so the
										    			// preference is read again on the next gesture.
										    			handle = true;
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
										    			
										    			// Movement of more than 5 px from the touch-down
										    			// point in either axis counts as a drag. Otherwise
										    			// the release is treated as a tap. This is
										    			// recomputed on every move, so returning near the
										    			// start makes it a tap again.
										    			mIsMoving = Math.abs(x - mStartX) > 5 || Math.abs(y - mStartY) > 5;
										    			if(mIsRunningPopup){
										    				final float moveDistanceX = x - mStartX;
								                        	float finalX = mPlayerStartX + moveDistanceX;
								                        	// With popup size 0 only horizontal dragging
								                        	// applies, clamped at mMinX = full width - panel
								                        	// width. Other sizes drag freely in both axes.
								                        	if(mPopupSize == 0){
									                        	if(finalX < mMinX)
									                        		finalX = mMinX;
								                        	}else{
								                        		final float moveDistanceY = y - mStartY;
								                        		final float finalY = mPlayerStartY + moveDistanceY;
								                        		mPlayerLayout.setY((float)(finalY));
								                        	}
								                        	mPlayerLayout.setX((float)finalX);
								                        	handle = true;
								                        	
								                        	
								                        	if(finalX < 0){
								                        		float value = (float) (1 + finalX/mPlayerLayout.getWidth());
								                        		if(value < 0)
								                        			value = 0;
								                        		
								                        		// Overlay alpha is 1 - v³, with v = 1 + finalX/width
								                        		// clamped at 0. For a 400 px wide popup at finalX =
								                        		// -200, v = 0.5 and alpha = 0.875. At -400 or
								                        		// beyond, alpha is 1.
								                        		mSemiTransparentViewInPopup.setAlpha(1.0f - value*value*value);
								                        		mSemiTransparentViewInPopup.setVisibility(View.VISIBLE);
								                        	}else{
								                        		mSemiTransparentViewInPopup.setAlpha(0.0f);
								                        		mSemiTransparentViewInPopup.setVisibility(View.GONE);
								                        	}
										    		}
										    			
										    			// Compared against the previous move event only, so
										    			// the final movement decides the snap direction.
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
}
