package com.zendatia.BUZZPlayer;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PlayerScreenLayout;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import java.util.ArrayList;

/**
 * Player fragment that lays out the full-screen and popup views and runs native playback on a
 * worker thread.
 */
public class BUZZMediaPlayer extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    public static int   STOPREASON_UNKNOWN = -1;
    /**
     * After a clean return from native play, KEEPUI suppresses the finish callback.
     */
    public static int   STOPREASON_KEEPUI = 2;

    private RelativeLayout mControlPanel;
    private ImageButton mButtonPrevTrack;
    private ImageButton mButtonFastRewind;
    private ImageButton mButtonPlay;
    private ImageButton mButtonStop;
    private ImageButton mButtonFastForward;
    private ImageButton mButtonNextTrack;
    private ImageButton mButtonScreenFittingMode;
    private ImageButton mButtonScreenAspect;
    private ImageButton mButton3D;
    private ImageButton mButtonSubtitle;
    private View        mViewDummy;

    private SeekBar     mSeekBarMasterVolume;
    private MediaRouteButton mMediaRouteButton;
    private TextView    mTextViewSubtitle;

    private int         mSongIndex = 0;
    public  int			mStopReason = STOPREASON_UNKNOWN;
    public  int         mCurrentPlayingTime = 0;
    private int			mPlayerScreenWidth;
    private int         mFullScreenSizeWidth, mFullScreenSizeHeight;
    private ArrayList<MediaItemInfo> m_SongItems = null;
    private int         m_ScreenAspectIndex = 0;
    private int         m_Screen3DModeIndex = 0;
    /**
     * Counts mms transport retries from 0 to 2. It is public and never reset in this class.
     */
    public  int         m_MMS_Replace = 0;
    private int         mMiniPlayerPopupPanelWidth, mMiniPlayerGrabberWidth;

    private Boolean     mIsPlaying = false;
    /**
     * 0 fit, 1 zoom, 2 stretch.
     */
    private int			mScreenMode = 0;

    private ImageButton mAirplayButton= null;
    private View mMainView = null;
    private PlayerScreenLayout mPlayerScreen = null;
    private Boolean     mIsRunningPopup = false;
    private ProgressWheel  mProgressWheel = null;

    private float mContentViewTop = 0.0f;

    /**
     * Sizes and places the player: full screen, a video-only popup, or a mini bar with controls.
     * It then computes the video surface's position, size and 3D clip. Any exception is printed
     * and swallowed, which can leave the layout partly applied.
     */
    private void layoutSurfaceView(Boolean isLandscape) {
        try {
            ImageButton grabber = (ImageButton)getView().findViewById(R.id.buzz_player_mini_controls_handler);
            // Full-screen state is set before the display size is read below.
            updateFullScreen(!mIsRunningPopup);
            float sar = 1.0f;
            // ratioArray[0] keeps the native screen aspect, used as size scale
            float ratioArray[] = {1.0f, 0.5625f, 0.75f, 1.0f, 1.3333334f, 1.7777778f};
            switch (m_ScreenAspectIndex) {
                case 0:
                    sar = (float)nativeGetScreenAspect();
                    // Only index 0 changes ratioArray[0]. For every other index it stays 1.0, so
                    // the extra scaling in fit and stretch modes is skipped.
                    ratioArray[0] = sar;
                    break;
                case 1:
                    // Indexes 1 to 5 do not follow array order: 1 uses slot 3, 2 uses slot 4, 3
                    // uses slot 5, 4 uses slot 1 and 5 uses slot 2. Any index outside 0 to 5 keeps
                    // sar at 1.0.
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
            int sar2s = nativeVideoSize();
            int videoW = 0;
            int videoH = 0;
            // The check for a value above zero also means the sign bit is clear, so the right
            // shift cannot sign-extend. Width is therefore at most 32767. When no size is packed,
            // videoW and videoH stay 0 and videoAspect keeps its 16:9 default.
            if (sar2s > 0) {
                // width in the high 16 bits, height in the low 16 bits
                videoW = (sar2s & 0xFFFF0000) >> 16;
                videoH = (sar2s & 0x0000FFFF);
                // Example: (1920 << 16) | 1080 = 125830200 unpacks to 1920x1080, giving an aspect
                // of about 1.78.
                videoAspect = (float) videoW / videoH;
            }

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int parentW = size.x;
            int parentH = size.y;
            float outW, outH;
            // Width and height are assigned from isLandscape rather than from the current display
            // size. This means the sizes match the intended orientation even before the display
            // has rotated.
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
                // The popup width is the short screen side divided by 2^(2 - pp): a quarter for pp
                // 0, a half for pp 1, the full side for pp 2. Example: a 1080 short side with the
                // default pp 1 gives 540 wide and 540 / videoAspect high.
                layoutW = (float)((float)Math.min(parentW, parentH) / Math.pow(2, 2.0 - pp));
                layoutH = layoutW / videoAspect;

                float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;;

                // The smallest popup is a bar holding the grabber, then the video, then the
                // prev/rewind/play/stop/forward/next buttons. The bar height is fixed at 45dp
                // times sar, which replaces the width and height computed above.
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
                    layoutH = Math.round(45 * density * sar); // 45 for control panel height
                    layoutW = Math.round(layoutH * videoAspect);
                    playerscreenW = layoutW;
                    playerscreenH = layoutH;
                    float w = 28 * density; // 28 for grabber width
                    mMiniPlayerGrabberWidth = (int)w;
                    int cw = (int)(8 * density); // 8 for control panel padding
                    int child_w = (int)(35 * density); // 35 for prev track button width
                    // cw ends as padding plus six button widths: 8+35+30+34+34+30+35 = 206dp. Each
                    // term is truncated to whole pixels separately.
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

                    int mainW = (int)(w + layoutW + cw);

                    int bottomPadding = (int)(CommonUtility.getActionBarHeight(getActivity()) + mContentViewTop);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainW, (int)layoutH);
                    mMainView.setLayoutParams(lp);
                    // If the bar is wider than the screen, its left edge is pinned at 0 and it
                    // runs off the right edge.
                    mMainView.setX(Math.max(0, outW - mainW));
                    // The popup sits bottomPadding pixels above the bottom edge. bottomPadding is
                    // the action bar height plus mContentViewTop.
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
                    // The grabber is placed so its left edge is 8dp before the video, which starts
                    // at x = w.
                    grabber.setX(w - 8 * density);
                    if (isPlayingOnTV()) {
                        View external = (View)getView().findViewById(R.id.externaldisplaypanel);
                        external.setBackgroundColor(0xFF000000);
                        View textview;
                        textview = (View)external.findViewById(R.id.externaldisplay_text);
                        textview.setVisibility(View.GONE);
                        textview = (View)external.findViewById(R.id.externaldisplay_description);
                        textview.setVisibility(View.GONE);
                        ImageView iconview = (ImageView)external.findViewById(R.id.externaldisplay_img);
                        int ic_pad = (int)(5 * density);
                        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams((int)layoutW - ic_pad * 2, (int)layoutH - ic_pad * 2);
                        ilp.setMargins(ic_pad, ic_pad, ic_pad, ic_pad);
                        iconview.setLayoutParams(ilp);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The start margin skips the grabber, so the external panel lies over the
                        // video area only.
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
                        View external = (View)getView().findViewById(R.id.externaldisplaypanel);
                        external.setBackgroundColor(0xFF000000);
                        View textview;
                        // The icon inset grows with popup size: 10dp for pp 1 and 20dp for pp 2.
                        // The popup must be wider and taller than twice this inset.
                        int ice = (int)(10 * density * pp);
                        textview = (View)external.findViewById(R.id.externaldisplay_text);
                        textview.setVisibility(View.GONE);
                        textview = (View)external.findViewById(R.id.externaldisplay_description);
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
                grabber.setVisibility(View.GONE);
                mControlPanel.setX(0);
                if (isPlayingOnTV()) {
                    float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;;
                    View external = (View)getView().findViewById(R.id.externaldisplaypanel);
                    external.setBackgroundColor(0xFF000000);
                    View textview;
                    textview = (View)external.findViewById(R.id.externaldisplay_text);
                    textview.setVisibility(View.VISIBLE);
                    textview = (View)external.findViewById(R.id.externaldisplay_description);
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
            // Fit is forced for every 3D mode whatever mScreenMode says. The min scale
            // letterboxes, and dividing the height by sar flattens the picture when sar > 1. With
            // aspect index 0, ratioArray[0] equals sar, so the net result is width times sar with
            // height unchanged. Example: 1280x720 video on a 1920x1080 screen gives scale 1.5 and
            // 1920x1080 when sar is 1.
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
                // Zoom takes the larger scale, so the screen is filled and the overflow is
                // cropped. ratioArray[0] is not applied here. Any mScreenMode other than 0, 1 or 2
                // in 2D leaves the display size at 0.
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
            // The surface is centred. In zoom mode it is larger than the screen, so the offsets go
            // negative and the edges are cropped.
            float displayX = (playerscreenW - displayW) / 2;
            float displayY = (playerscreenH - displayH) / 2;

            Rect surfaceClipBounds = null;
            int childW = Math.round(displayW);
            int childH = Math.round(displayH);

            // In both 3D modes the clip keeps the fitted size while the surface doubles in height
            // (top/down) or width (left/right). Only the top or left half shows through. displayX
            // and displayY still use the undoubled size.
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

    /**
     * Can be called from any thread, because the work is posted to the UI thread. If the fragment
     * is detached, getActivity() returns null and the resulting exception is caught and printed.
     */
    public void updateLoadingProgress(final int percent) {
        try {
            getActivity().runOnUiThread (new Runnable() {
                @Override
                public void run() {
                    // The wheel is shown only when an update arrives below 30%. If the first
                    // update is 30% or more, the wheel stays hidden.
                    if (percent < 30) {
                        if (!mProgressWheel.isShown())
                            mProgressWheel.setVisibility(View.VISIBLE);
                    }
                    // Converts percent to degrees, so 50 maps to 180.
                    mProgressWheel.setProgress(percent * 360 / 100);
                    mProgressWheel.setText("" + percent);
                    if (percent >= 100) {
                        // This Handler is created on the UI thread, so the hide also runs there,
                        // 10ms after reaching 100%.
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

    /**
     * Blocks the caller, polling every 100ms, until the previous session clears mIsPlaying. It
     * then starts one playback thread and returns. It returns without playing when there is no
     * current song.
     */
    public void startPlayerThread()
    {
        Log.v("BUZZ Player", "startPlayerThread");

        while (true) {
            if (mIsPlaying == false) {
                final String pathToPlay = getCurrentSong();
                if (pathToPlay == null) {
                    break;
                }
                final String songName = m_SongItems.get(mSongIndex).getName();
                Thread playThread = new Thread(new Runnable() {
                    public void run() {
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
                        // The reset keeps a KEEPUI left over from the previous session from
                        // suppressing this session's finish callback.
                        mStopReason = STOPREASON_UNKNOWN;
                        mIsPlaying = true;
                        // Blocks for the whole session, starting at mCurrentPlayingTime, so
                        // mIsPlaying is cleared only when playback ends.
                        int error = nativePlay(path, mCurrentPlayingTime);
                        mIsPlaying = false;
                        // A non-zero error always reports the error, whatever the stop reason. A
                        // clean stop reports finish unless KEEPUI was set during play.
                        if (error == 0) {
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

}
