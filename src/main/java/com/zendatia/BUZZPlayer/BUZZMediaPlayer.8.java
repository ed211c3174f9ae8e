package com.zendatia.BUZZPlayer;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.settings.SettingsMediaPlaybackControlByGestureFragment;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingControlByGesture;

/**
 * Fragment that turns swipe and tap gestures into player actions; the state of the current gesture
 * is kept in the mGestureInfo bundle.
 */
public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

  /**
   * Holds the current gesture's kind, position and action info, plus the values that
   * startTrackSwipeGesture and calcGestureChangedValue store.
   */
  private Bundle mGestureInfo;

  private boolean mShowControls;

  private int mMaxVolume = 10;

  /**
   * Volume gestures change the volume only while this stays negative.
   */
  private int mCurrentAirPlayDeviceIndex = -1;

  private SeekBar mSeekBarMasterVolume;
  private RelativeLayout mStreamInfoLayout;
  private TextView mTextViewSeekTime;

  private Boolean mIsRunningPopup = false;
  private double mMediaDuration = 0;

  private double mMediaProgress = 0;

  private final Handler mGestureHandler = new GestureHandler();

  private void displayFlashView(String iDisplayMessage) {
    try {
      if (isDisplayFlashView()) {
        // Clears any pending message 1, including one queued by displayFlashViewThenPerformAction,
        // so the newest text restarts the 2-second timer and cancels a queued action.
        mGestureHandler.removeMessages(1);
        mTextViewSeekTime.setVisibility(View.VISIBLE);
        mTextViewSeekTime.setText(iDisplayMessage);
        // Stops a plain message from keeping the cancel listener of an earlier deferred action.
        mTextViewSeekTime.setOnClickListener(null);
        mGestureHandler.sendEmptyMessageDelayed(1, 2000);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the message and posts message 1 with the gesture bundle after 2 seconds. A tap within
   * that time goes through displayFlashView, which removes the pending message, so the action
   * never arrives.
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
        // The action bundle travels with the message as obj.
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

  /**
   * Returns -1 when the bundle is null or has no action type.
   */
  public int getGestureActionType(Bundle iGestureInfo) {
    int iActionType = -1; //invalid value
    if (iGestureInfo != null) {
      iActionType = iGestureInfo.getInt("gesture_action_type", iActionType);
    }
    return iActionType;
  }

  /**
   * The key is spelled "gesture_postion", so readers must use that spelling. Action info is merged
   * last, so its keys overwrite kind and position if they clash.
   */
  private Bundle createGestureInfoForGestureKindAtPosition(int iGestureKind, int iGesturePosition) {
    Bundle dictInfo = new Bundle();
    Bundle dictActionInfo = CommonUtility.getActionInfoOfGestureKindAtPosition(iGestureKind, iGesturePosition);
    dictInfo.putInt("gesture_kind", iGestureKind);
    dictInfo.putInt("gesture_postion", iGesturePosition);
    if (dictActionInfo != null) {
      dictInfo.putAll(dictActionInfo);
    }
    return dictInfo;
  }

  /**
   * Takes a snapshot when the gesture starts. Later updates measure the total translation against
   * these values, not deltas between moves.
   */
  private void startTrackSwipeGesture() {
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

  /**
   * Needs startTrackSwipeGesture to have stored the ranges. Continuous example: translation range
   * 540, value range 10, init 4, translation 108 gives a change of 2 and a new value of 6.
   * Non-continuous gestures use only the sign and take one step. A descending gesture flips the
   * sign first.
   */
  private void calcGestureChangedValue(double iTranslationValue_) {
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
    if (isContinuous) {
      fNewValue = fInitValue + fChangedValue;
    }
    else {
      // Distance is ignored here; a translation of exactly 0 counts as a decrease.
      fNewValue = getNewStepValueForGestureActionType(iActionType, fInitValue, (fTranslationValue > 0));
    }
    // Clamps both branches to the range stored at the start.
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

  /**
   * Uses the shorter view side, scaled by the speed preference, where 100 leaves it unchanged.
   * Speed 200 halves the range so a swipe changes twice as much; 720 at speed 50 becomes 1440.
   */
  private float getGestureTranslationRange() {
    float fRange = Math.min(getView().getWidth(), getView().getHeight());

    int index = SubtitleSettingControlByGesture.getChangeValueSpeedPreference(getActivity(), "Control bygesture change value speed", 3);
    int iCurrentGestureSpeed = SettingsMediaPlaybackControlByGestureFragment.arrChangeValueSpeedIntValue[index];
    if (iCurrentGestureSpeed != 100) {
      fRange *= 100.0f/iCurrentGestureSpeed;
    }
    return fRange;
  }

  /**
   * Types other than volume, brightness, speed and seek get a maximum of 1. The seek maximum is
   * the total duration, computed locally as play time plus remaining time.
   */
  private float getMaxValueForGestureActionType(int iActionType) {
    float fMaxValue = 1.0f;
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

  /**
   * Step rules: volume and brightness move a tenth of their range (1 of 10, 25.5 of 255). Speed
   * moves to the neighbouring rate step. Seek moves by the ForwardRewindPlayback preference (15 by
   * default). Types 11 to 14 jump straight to max or min. Any other type yields 0 before clamping.
   */
  private float getNewStepValueForGestureActionType(int iActionType, float initValue, boolean bIncrease) {
    float fNewValue = 0.0f;
    float step = 0.0f;
    float fMaxValue = getMaxValueForGestureActionType(iActionType);
    float fMinValue = getMinValueForGestureActionType(iActionType);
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
        // Seek steps start from the live position, not from initValue.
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

  /**
   * Returns 0 for unknown types or when the setting is missing.
   */
  private float getCurValueForGestureActionType(int iActionType) {
    float fCurValue = 0.0f;
    switch (iActionType) {
      case 0:
      case 11:
        fCurValue = mSeekBarMasterVolume.getProgress();
        break;
      case 1:
      case 12:
        try {
          fCurValue = Settings.System.getInt(
              getActivity().getContentResolver(),
              Settings.System.SCREEN_BRIGHTNESS);
          // In automatic mode a reading of 0 or 255 is replaced by the midpoint 128.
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
  /**
   * Only speed has a nonzero minimum, the slowest rate 0.5.
   */
  private float getMinValueForGestureActionType(int iActionType) {
    float fMinValue = 0.0f;
    switch (iActionType) {
      case 2:
      case 13:
        fMinValue = kPlaybackRateSteps[0];
        break;
    }

    return fMinValue;
  }

  /**
   * Linear map: 108 / 540 * 10 = 2.
   */
  private float getChangedValueForTranslation(float iTranslationValue, float iTranslationRange, float iValueRange) {
    return iTranslationValue / iTranslationRange * iValueRange;
  }

  private float getValueForTranslation(float iTranslationValue, float iTranslationRange, float iValueRange) {
    float fValue = 0.0f;
    if (iValueRange != 0) {
      fValue = iTranslationValue * (iValueRange / iTranslationRange);
    }
    return fValue;
  }

  /**
   * Inverse of getValueForTranslation: value 2 with ranges 540 and 10 gives 108. A zero value
   * range gives 0.
   */
  private float getTranslationForValue(float iValue, float iTranslationRange, float iValueRange) {
    float fTranslationValue = 0.0f;
    if (iValueRange != 0) {
      fTranslationValue = iValue * (iTranslationRange / iValueRange);
    }
    return fTranslationValue;
  }

  /**
   * Types 11 to 14 share the handlers of 0, 1, 2 and 5. Type 17, -1 and other values do nothing.
   */
  public void handleGestureAction() {
    int iActionType = getCurrentGestureActionType();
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
    boolean isEnable = SettingsMediaPlaybackControlByGestureFragment.toggleEnableGestureOnPlaybackScreen();
    displayFlashView(CommonUtility.getLocalizedString(isEnable?R.string.ControlByGestureON:R.string.ControlByGestureOFF));
  }

  private void performGestureShowHideControls() {
    // While a popup runs, the gesture restores the player screen instead of toggling controls.
    if (mIsRunningPopup) {
      restorePlayerScreen();
    }
    else {
      mShowControls = !mShowControls;
      showHideControls();
      resetAutoHideTimer();
    }
  }

  /**
   * A gesture made while stream info is shown only hides that info and is consumed.
   */
  private boolean shouldHandleGestureAction() {
    boolean isShouldHandle = true;

    boolean isStreamInfoVisisble = mStreamInfoLayout.isShown();
    if (isStreamInfoVisisble) {
      mStreamInfoLayout.setVisibility(View.GONE);
    }

    isShouldHandle &= !isStreamInfoVisisble;

    return isShouldHandle;
  }

  /**
   * Same test as shouldHandleGestureAction, but it leaves the stream info visible.
   */
  private boolean shouldHandleOnGoingGestureAction() {
    boolean isShouldHandle = true;

    boolean isStreamInfoVisisble = mStreamInfoLayout.isShown();
    isShouldHandle &= !isStreamInfoVisisble;

    return isShouldHandle;
  }

  // region Auto hide controls
  private void performGestureAutoHideControls() {
    boolean bAutoHide = CommonUtility.getBoolValueFromPreference("AutoHidePlaybackControlsPlayback", true);
    bAutoHide = bAutoHide?false:true;

    CommonUtility.setBoolValueForPreference("AutoHidePlaybackControlsPlayback", bAutoHide);
    resetAutoHideTimer();

    displayFlashView(CommonUtility.getLocalizedString(bAutoHide?R.string.AutoHidePlaybackControlsON:R.string.AutoHidePlaybackControlsOFF));
  }
  // endregion

  // region Go to last or first item
  private void performGestureActionLastFirst() {
    // Without gesture info the default of 2 counts as a forward direction.
    float fTranslationValue = 2;
    if(this.mGestureInfo != null) {
      fTranslationValue = this.mGestureInfo.getFloat("gesture_regconizer_translation_value", fTranslationValue);
    }
    Bundle args = new Bundle();
    args.putInt("gesture_action_type", 18);
    // The direction is stored in the deferred bundle because the action runs after the 2-second
    // delay.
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

    // Example: new value 30 s of a 120 s total gives 25; a 15 s interval gives 12.5, cast to 12.
    double percent = 100.0f * fNewValue / fTotalTime;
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
      // seekToPercent takes a fraction, so 25 becomes 0.25.
      percent = percent / 100.0;
      seekToPercent(percent);
      resetAutoHideTimer();
    }
  }
  // endregion

  // region Change video play back speed
  private static final float kPlaybackRateSteps[] = {0.5f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f};
  private void performGestureActionChangeSpeed() {
    float fNewValue, fCurValue = 0.0f;
    fCurValue = getCurValueForGestureActionType(getCurrentGestureActionType());
    fNewValue = fCurValue;
    if(this.mGestureInfo != null) {
      fNewValue = this.mGestureInfo.getFloat("gesture_regconizer_new_value", 0);
    }
    float displayValue = fCurValue;
    float delValue = Math.abs(fNewValue - fCurValue);
    // Changes under 0.05 leave the rate alone, and the current rate is shown.
    if(delValue >= 0.05) {
      setNewPlaybackRate(fNewValue);
      displayValue = fNewValue;
    }
    displayFlashView(CommonUtility.getLocalizedString(R.string.PlaybackSpeed_f, displayValue));
  }

  /**
   * First step above the current rate, so 1.2 gives 1.5. At or past 4.0 it stays at 4.0.
   */
  private float getNextPlayBackRateStep(float fCurrentRate) {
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

  /**
   * Last step below the current rate; at or below 0.5 it stays at 0.5.
   */
  private float getPreviousPlayBackRateStep(float fCurrentRate) {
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

  /**
   * An index outside the table falls back to 1.0.
   */
  private float getPlayBackRateAtStep(int iStep) {
    float fPlayBackRate = 1.0f;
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
      // Example: current 4, new 6, range 10 gives 20. Under 1 percent the volume is left
      // unchanged.
      int delPercent = Math.round(Math.abs((fNewValue - fCurValue) * 100.0f / fValueRange));
      if (delPercent >= 1) {
        changeVolumeToProgressValue((int)fNewValue, true);
        displayValue = (int) fNewValue;
      }
      // Capped at 100, then doubled while boosting, so it can show up to 200.
      int percent = (int) ((displayValue - fMinValue) * 100.0f / fValueRange);
      percent = percent > 100 ? 100 : percent;
      if (isSoundBoosting()) {
        percent *= 2;
      }
      displayFlashView(CommonUtility.getLocalizedString(R.string.Volume_d, percent));
    }
  }
  //endregion
}
