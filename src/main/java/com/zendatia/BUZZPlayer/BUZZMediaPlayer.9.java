package com.zendatia.BUZZPlayer;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;

/**
 * Playback screen fragment. It handles control clicks, seek bar changes and surface callbacks, and
 * maps gestures to subtitle, rotation, brightness, play/pause, stop, minimize and video-size
 * actions.
 */
public class BUZZMediaPlayer extends Fragment implements View.OnClickListener,
 SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback{
	
	public static String TAG = "BUZZ Player";
	
	//control components
	private RelativeLayout mControlPanel;
	private ImageButton mButtonSubtitle;
	private ImageButton mButton3D;
	private ImageButton mButtonScreenAspect;
	private ImageButton mButtonScreenFittingMode;
	private ImageButton mButtonPlay;
	private ImageButton mButtonStop;
	private ImageButton mButtonFastForward;
	private ImageButton mButtonFastRewind;
	private ImageButton mButtonNextTrack;
	private ImageButton mButtonPrevTrack;
	private MediaRouteButton mMediaRouteButton;
	private View mViewDummy;
	
	private TextView mTextViewSubtitle;
	
	private Bundle mGestureInfo;
	
	private ImageButton mAirplayButton = null;
	
	private SeekBar mSeekBarMasterVolume;
	
	private Boolean mIsRunningPopup = false;
	
	private Boolean mIsCloseActivityOnStop = false;
	
	private Boolean mNeedRestoreAutoBrightness = false;
	
	/**
	 * The flash text maps 0 to aspect fit, 1 to aspect fill and 2 to stretch.
	 */
	private int mScreenMode = 0;

	private void performGestureActionShowHideSubtitle(){
		int currentSelectedSubtitleType = SubtitleSettingUtilities.getDisplaySubtitlePreference(getActivity());
		// The preference is treated as 0 for off and 1 for on; 1 - x flips it, so 1 becomes 0 and
		// 0 becomes 1.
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
		boolean isLockedScreenOrientation = CommonUtility.isLockedScreenRotation(getActivity());
		isLockedScreenOrientation = !isLockedScreenOrientation;
		
		CommonUtility.lockScreenRotation((BUZZPlayer)getActivity(), isLockedScreenOrientation);
		
		//update the lock rotation button icon
		ImageButton btnLockRotation = (ImageButton) getView().findViewById(R.id.buzz_player_lockrotation);
		// The lock-rotation button may not exist in the current layout, so the icon update is
		// skipped when it is absent.
		if(btnLockRotation != null){
			btnLockRotation.setImageResource(isLockedScreenOrientation ? R.drawable.iconlockrotation_white
					: R.drawable.iconunlockrotation_white);
		}
		
		displayFlashView(CommonUtility.getLocalizedString(isLockedScreenOrientation ? R.string.LockRotation
				: R.string.UnlockRotation));
		// Returns the new locked state, after the toggle.
		return isLockedScreenOrientation;
	}
	
	private void performGestureActionMinimizePlaybackScreen(){
		// Minimizing happens only when popup play is enabled (default true) and the activity is
		// not set to close on stop.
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
		// Tiny moves are ignored so the system setting is not rewritten on every touch event. With
		// a range of 255 and a current value of 100, a new value of 102 is 0.78%, which rounds to
		// 1 and is applied; 101 is 0.39%, which rounds to 0 and is skipped.
		float fChangePercent = 100 * Math.abs((fNewBrightness - fCurBrightness)/fBrightnessRange);
		
		if(Math.round(fChangePercent) >= 1){
			changeToNewBrightness(fNewBrightness);
			iBrightness = (int) fNewBrightness;
		}
		
		// The percentage is taken against the gesture range and capped at 100. For example, 128
		// with a range of 255 gives 50.
		int iBrightPercent = (int) (iBrightness * 100 / fBrightnessRange);
		if(iBrightPercent > 100)iBrightPercent = 100;
		displayFlashView(CommonUtility.getLocalizedString(R.string.Brightness_d, iBrightPercent));
		
	}
	
	/**
	 * The value is clamped to the 0..255 system brightness range. The return is a percentage of
	 * 255, so 128 gives 50.
	 */
	private int changeToNewBrightness(float fNewBrightness){
		int newBrightness = (int) fNewBrightness;
		if(newBrightness < 0)newBrightness = 0;
		if(newBrightness > 255)newBrightness = 255;
		
		try{
			// The mode is read and switched only while the flag is false, so automatic brightness
			// is turned off once. The flag records that automatic mode was on before this fragment
			// changed it.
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
		
		// A positive change passes true; zero or negative passes false. Without gesture info the
		// 0.1 default passes true.
		this.changeVideoSize(fChange > 0 ? true : false);
		
		// mScreenMode is read after changeVideoSize, so the flash shows the mode just set. Values
		// other than 0, 1 and 2 show nothing.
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
		return CommonUtility.getBoolValueFromPreference("playbackscreen_display_flashview", 
				true);
	}
	
	/**
	 * A translucent status bar is used in full screen and cleared otherwise.
	 */
	private void updateFullScreen(boolean fullScreen){
		if(!fullScreen){
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}else{
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	private void layoutPlaybackControls(){
		
		try{
		
			// In popup mode the controls keep their current layout.
			if(this.mIsRunningPopup){
				return;
			}

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int parentW = size.x;
			int parentH = size.y;
	    
			float width, height;
			// In landscape the longer display side is always the width, and in portrait always the
			// shorter, whatever order getSize reports them in.
			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
				width = Math.max(parentW, parentH);
				height = Math.min(parentW, parentH);
			}else{
				width = Math.min(parentW, parentH);
				height = Math.max(parentW, parentH);
			}
			int buttonWidth = mButtonPlay.getWidth();
			mButtonPlay.getHeight();
	
			// A zero width means the buttons are not measured yet. The method reposts itself every
			// 200 ms until a measured width arrives.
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
				
				// The AirPlay button shows only when at least one device is known; the media route
				// button follows the same rule for Chromecast devices.
				mAirplayButton.setVisibility(((BUZZPlayer)getActivity()).getAirplayDevicesCount()>0 ? View.VISIBLE : View.GONE);
				
				mSeekBarMasterVolume.setVisibility(View.VISIBLE);
				
				mMediaRouteButton.setVisibility(((BUZZPlayer)getActivity()).getChromecastDevicesCount()>0 ? View.VISIBLE : View.GONE);
				
				
				// Layout the bottom components
				float scale = this.getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
				// Margins of 6 dp are converted to pixels; at density 2 this is 12 px.
				final int marginSize = (int)(6 * scale);
				
				// One row needs more than 15 button widths. With 70 px buttons, the screen must be
				// wider than 1050 px; otherwise the two-row layout is used.
				if( width > buttonWidth*9+buttonWidth*6 ){

						Log.i(TAG, "### need to layout as 1 ROW");
						// 1 ROW
						mViewDummy.setVisibility(View.GONE);
					
						// Every icon button is a 35 dp square, 70 px at density 2. The 3D button
						// is anchored to the right edge, and each following button sits LEFT_OF
						// the one before it.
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
						// Having both rules stretches the volume bar from the parent's left edge
						// to the AirPlay button, so it takes whatever width remains.
						paramC0.addRule( RelativeLayout.LEFT_OF, mAirplayButton.getId() );
						paramC0.addRule( RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE );
						mSeekBarMasterVolume.setLayoutParams(paramC0);
						
						
						
				}else{ // 2 ROWs
					Log.i(TAG, "### need to layout as 2 ROWs");
					// stop
					RelativeLayout.LayoutParams paramC5 = new RelativeLayout.LayoutParams((int)(35*scale), (int)(35*scale));
					// Stop is centred. Play, rewind and previous sit to its left; fast forward,
					// next and subtitle sit to its right.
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
					
					
					
					// The dummy takes the slot left of previous track and has no margins, so the
					// second-row volume bar can start at its right edge.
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
					// The second row starts just right of stop and below it.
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
					// Media route, then AirPlay, extend leftward from the fitting-mode button in
					// the second row.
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
					// In two rows the volume bar spans from the dummy to the AirPlay button.
					paramC0.addRule( RelativeLayout.RIGHT_OF, mViewDummy.getId() );
					mSeekBarMasterVolume.setLayoutParams(paramC0);
					
				}		
						
		
			} // end if
		}catch (Exception ex){
		}
		
	}
}
