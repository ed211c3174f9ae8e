package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.airplay.command.RateCommand;
import com.zendatia.airplay.model.Device;
import com.zendatia.airplay.model.DeviceConnection;
import com.zendatia.airplay.model.DeviceResponse;
import com.zendatia.airplay.service.DeviceConnectionService;
import java.util.Locale;
import java.util.Timer;

/**
 * Player screen fragment. It handles toolbar clicks, seek bar changes and surface callbacks, and
 * keeps playback state for native, AirPlay and cast output.
 */
public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback{

    /**
     * Null when no auto-hide is pending; it is cancelled and cleared while the song list is open.
     */
    public Timer mTimerAutoHide = null;

    private ListView mListViewSongs;

    private int mSongIndex = 0;

    private RelativeLayout mLeftToolbar, mRightToolbar, mStreamInfoLayout;


    public int mStopReason = STOPREASON_UNKNOWN;

    public static  int STOPREASON_END = 1;


    /**
     * Offset kept alongside the stop reason: +1 for next, -1 for previous, and the negative of
     * mSongIndex for the first item.
     */
    public int mStep = 1;

    private TextView mTextViewSongPath, mTextViewSubtitle;

    // speed

    private TextView mSpeedValueText;

    // screen aspect

    private int m_ScreenAspectIndex = 0;
    /**
     * Indexed by m_ScreenAspectIndex; the strings are shown as they are in the aspect dialog.
     */
    private String mScreenAspects[] = { "Default", "1 : 1", "4 : 3", "16 : 9"};


    /**
     * Indexed by m_Screen3DModeIndex; 0 is "OFF".
     */
    private CharSequence mScreen3DModes[] = {"OFF","Top - Bottom","Side - By - Side"};
    private int m_Screen3DModeIndex = 0;


    private ImageButton mButtonPlay,  mButtonPrevTrack, mButtonNextTrack,
            mButtonSongs, mButtonScreenFittingMode, mButtonScreenAspect, mButton3D;

    private Boolean mIsPlaying = false;



    private Runnable mChangeStatusButtonSpeedUpRunnable = null;
    private Runnable mChangeStatusButtonSpeedDownRunnable = null;
    private Runnable mChangeStatusButtonLockRunnable = null;

    private Runnable mChangeStatusButtonPlayRunnable = null;
    /**
     * Created when the fragment is constructed, so it posts to that thread's Looper. Every 200 ms
     * highlight clear goes through it.
     */
    private Handler mChangeStatusButtonHandler  = new Handler();

    private Runnable mChangeStatusButtonNextRunnable = null;
    private Runnable mChangeStatusButtonPrevRunnable = null;
    private Runnable mChangeStatusButtonScaleRunnable = null;
    private Runnable mChangeStatusButtonAspectRunnable = null;
    private Runnable mChangeStatusButton3DRunnable = null;


    /**
     * Always kept in the range 0 to 2 by changeVideoSize.
     */
    private int mScreenMode = 0;

    private void onButtonLockRotation()
    {

        toggleLockUnlockRotation();

        ImageButton btnSpeeddown = (ImageButton)getView().findViewById(R.id.buzz_player_lockrotation);
        btnSpeeddown.clearColorFilter();
        btnSpeeddown.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
        // A pending clear from an earlier tap is removed first, so the highlight lasts 200 ms from
        // the latest tap and only one clear is ever queued for this button. The runnable nulls its
        // own field when it runs.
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
        float rate = nativeMakePlaybackRateSlower();
        // Locale.ENGLISH keeps the decimal point as a dot whatever the device locale is; a rate of
        // 1.5 shows as "1.5 x".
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

    /**
     * Applies nrate through the native player. The label shows the requested nrate, and the method
     * returns the value the native call gave back.
     */
    private float setNewPlaybackRate(float nrate)
    {

        float rate = nativeMakePlaybackRate(nrate);
        String strValue = String.format(Locale.ENGLISH,"%.1f x", nrate);

        mSpeedValueText.setText(strValue);

        return rate;

    }

    private void onButtonAirPlay()
    {

        // The dialog is given this fragment as its delegate.
        AirPlayChooserDialogFragment DialogFragment = new AirPlayChooserDialogFragment(getActivity());
        DialogFragment.setDelegate(this);
        DialogFragment.show(getFragmentManager(), "AirPlayChooserDialogFragment");

    }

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



        if(bGo)
        {
            // mScreenMode cycles through 0, 1 and 2. Going forward from 2 wraps to 0, and going
            // back from 0 wraps to 2.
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
        // The surface is laid out again for the current orientation so the new mode takes effect
        // right away.
        boolean bIsLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        layoutSurfaceView(bIsLandScape );


        resetAutoHideTimer();

    }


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
        // The aspect index is saved here because each tap on a choice applies it at once as a
        // preview, and Cancel needs the old value to put back.
        int prevScreenAspect = m_ScreenAspectIndex;
        alt_bld.setSingleChoiceItems(mScreenAspects, m_ScreenAspectIndex,
                new DialogInterface.OnClickListener() {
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
        // Saved so Cancel can undo the preview applied by each single-choice tap.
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

    private void onSongsListButton() {

        // isShown means the list is visible now, so this branch closes it.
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
                    // The list is only set to GONE after the slide-out finishes, so it stays on
                    // screen while it moves.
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
            // The list is made visible before the slide-in starts so the animation has something
            // to draw; the other views are hidden when it starts.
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
                        int firstPos = mListViewSongs.getFirstVisiblePosition();
                        int lastPos = mListViewSongs.getLastVisiblePosition();
                        if (mSongIndex < firstPos) {
                            mListViewSongs.setSelection(mSongIndex);
                        } else if (mSongIndex >= lastPos) {
                            // This is one less than the number of visible rows. With rows 10 to 17
                            // visible and mSongIndex 20, the span is 7 and the selection is 14, so
                            // rows 14 to 21 show and song 20 is the second-to-last row. An index
                            // from firstPos up to lastPos - 1 leaves the scroll position
                            // unchanged.
                            int listHeight = lastPos - firstPos;
                            mListViewSongs.setSelection(mSongIndex + 1 - listHeight);
                        }
                    }
                }
            });


            mListViewSongs.startAnimation(animation);

            // The auto-hide timer stays off while the song list is open. It is only restarted once
            // the slide-out animation ends and the toolbars are visible again.
            if (mTimerAutoHide != null) {
                mTimerAutoHide.cancel();
                mTimerAutoHide = null;
            }

        }
    }

    private void onButtonPlayOrPause() {

        if (mIsPlaying) {

            if (isPlayingOnTV()) {
                try {

                    // The flag and the icon flip before any command is sent, so they change even
                    // if the send fails (the error is only printed) or if neither an AirPlay
                    // device nor a connected cast manager is available. The worker thread reads
                    // the flag when it sends: rate 0.0 while paused, 1.0 otherwise.
                    mAirplayIsPaused = !mAirplayIsPaused;
                    if(mAirplayIsPaused)
                    {
                        mButtonPlay.setImageResource(R.drawable.play);
                    }
                    else
                    {
                        mButtonPlay.setImageResource(R.drawable.pause);
                    }

                    // A negative index (-1 at start) means no AirPlay device is chosen, so the
                    // cast manager is tried instead.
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
                        // The command runs on its own thread, but join makes this click handler
                        // wait until the send returns or throws. An InterruptedException from join
                        // is caught by the outer catch below.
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
                // A return of 0 means native playback is running, so this tap pauses it; any other
                // value resumes.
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

            // When nothing is playing, the tap starts the current song, and the button does not
            // flash.
            playCurrentSong(false);
        }
        resetAutoHideTimer();
    }

    private void onButtonNext() {


        // The step and stop reason are set before stopMediaPlayer is called.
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

        // -1 is the backward counterpart of the +1 set by the next button.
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


        // Set as the negative of the current index, the same sign convention as +1 for next and -1
        // for previous; with mSongIndex 5 the step is -5. Both fields are set before
        // stopMediaPlayer is called.
        mStep = -mSongIndex;
        mStopReason = STOPREASON_END;
        stopMediaPlayer();
        resetAutoHideTimer();

    }



    private Device mCurrentAirPlayDevice = null;
    /**
     * -1 means no AirPlay device is selected.
     */
    private int mCurrentAirPlayDeviceIndex = -1;
    /**
     * True when playback on the TV is paused from this screen; it is toggled before the command is
     * sent.
     */
    private Boolean mAirplayIsPaused = false;
}
