package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PlayerScreenLayout;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.BUZZPlayer.baseUI.SegmentedGroup;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BUZZMediaPlayer extends Fragment implements View.OnClickListener,
															SeekBar.OnSeekBarChangeListener,
															SurfaceHolder.Callback {

	public static String TAG = "BUZZ Player";

	public static int STOPREASON_USER = 0;
	
	//multiple views
	private View mMainView = null;
	private PlayerScreenLayout mPlayerScreen = null;	

	public int mStopReason = BUZZMediaPlayer.STOPREASON_UNKNOWN;
	public int mStep = 1;	
	private Boolean mIsPlaying = false;	
	
	private Boolean mIsPaused = false;
	
	private Boolean mUIUpdating = false;
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		try
		{
			if(fromUser)
			{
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
					int percent = changeVolumeToProgressValue(progress, false);
					String strVolume = CommonUtility.getLocalizedString(R.string.Volume_d, percent);
					displayFlashView(strVolume);	
				}
				else if(seekBar == mSeekBarVolumeBalance)
				{
					int leftVol, rightVol;
					// The balance bar runs 0 to 100 with 50 as centre, and only the side away from
					// the thumb is lowered, by 2% per step. For example, 75 gives L:50% R:100%,
					// and 0 gives L:100% R:0%.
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
				
				// While the song list is shown, the auto-hide timer is dropped so the controls
				// stay up. Otherwise any drag restarts it.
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
		if(mSeekBarMasterVolume != null)
		{
			changeVolumeToProgressValue(mSeekBarMasterVolume.getProgress(), false);
		}
	}
	
	public void onPlaybackModeChanged(int playMode)
	{
		// Modes 0 and 1 both reach the native side as 0. List wrapping for mode 1 is handled in
		// mediaplayerDidFinish.
		nativeSetRepeateMode(playMode < 2? 0: playMode);
	}
	
	
	private int changeVolumeToProgressValue(int progress, Boolean updateUI)
	{
		int percent = 0;
		try {
			if(isSoundBoosting())
			{
				// With boost on, the bar covers half the stream range, so each step counts double.
				// Up to mMaxVolume the doubled value goes straight to the stream and the boost is
				// 1.
				int realProgress = progress * 2;
				if(realProgress > mMaxVolume)
				{					
					// Past the stream maximum, the stream stays at max and the overshoot becomes a
					// native gain. For example, with mMaxVolume 10 and progress 8, real is 16,
					// boost is (1.6-1)*10+1 = 7 and percent is 170. Progress 10 gives boost 11,
					// and percent is capped at 200.
					double boostVolume = (((double)realProgress / mMaxVolume) - 1) * 10 + 1;
					nativeSoundBoost(boostVolume);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume, 0);
					if(updateUI)
					{
						mSeekBarMasterVolume.setProgress((int)(mMaxVolume / 2 + mMaxVolume * boostVolume / 10));
					}
					percent = (int)(100 + boostVolume * 10);
					if(percent > 200) percent = 200;
				}
				else
				{
					nativeSoundBoost(1);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realProgress, 0);
					if(updateUI)
					{
						mSeekBarMasterVolume.setProgress((int)(realProgress / 2));
					}
					percent = (int)(realProgress * 100 / mMaxVolume);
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
				percent = (int)(progress * 100 / mMaxVolume);
				if(percent > 100) percent = 100;
			}
			// A negative AirPlay index while on TV selects the Chromecast path. It is sent the raw
			// progress percent, not the boosted one.
			if (isPlayingOnTV() && mCurrentAirPlayDeviceIndex < 0) {
				//chromecast
				setChromecastVolumePercent((int) (progress * 100 / mMaxVolume));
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

		// Progress is a 0 to 100 percent of duration. For example, 25 of 200 s gives 50 s.
		// Locally, the duration is played plus remaining time.
		double newProgress = progress / 100.0 * duration;
		
		strPlayTime = CommonUtility.shortStringTime((long) newProgress);
		return strPlayTime;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar == mSeekBarProgress)
		{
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
				double percent = seekBar.getProgress() / 100.0;
				seekToPercent(percent);
				mTextViewSeekTime.setText("");				
				mTextViewSeekTime.setVisibility(View.INVISIBLE);
			}
		}
		else if(seekBar == mSeekBarVolumeBalance)
		{
			int progress = seekBar.getProgress();
			// A release within 4 of centre (46 to 54) snaps the balance back to exactly 50 and
			// resets both sides to 100%.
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

	public void mediaplayerDidFinish()
	{
		try {
			// A finish reported while paused is ignored entirely, so no advance happens.
			if(mIsPaused == false)
			{
				
				if(mSurfaceGLView != null)
				{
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
									// mStep is normally 1. It is 0 when single-repeat mode (2 or
									// more) is active or after an MMS replacement error, so the
									// same index replays.
									mSongIndex = mSongIndex + mStep;
									// Running past either end finishes playback unless mode 1
									// (repeat all) is on, which wraps to the other end.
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
			// With MMS replacement on, an error is handled as a normal finish with step 0, so the
			// same song is attempted again.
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
			// Returns null when the index is outside the list.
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
	public Timer mTimer = null;
	public Timer mTimerAutoHide = null;

	
	public void setupTimer()
	{
		mTimer = new Timer();
		// The first tick runs immediately, then every 500 ms.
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
			// The tick is posted to the UI thread only while mUIUpdating is false. This keeps
			// runnables from piling up when the 500 ms timer outpaces the UI.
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

	private int mSongIndex = 0;
	
	public int mSubtitleFileIndex = -1;

	public SubtitleManager mSubtitleManager = null;
	private Boolean mHasEmbeddedSubtitle = false;
	private Boolean mUseEmbeddedSubtitle = false;
	private ListView mListViewSongs;
	private ImageButton mButtonPlay;
	private TextView mTextViewPlayTime;
	private TextView mTextViewRemainTime;
	private TextView mTextViewSeekTime;
	private StreamInfoAdapter mStreamInfoAdapter;
	private ArrayList<MediaItemInfo> m_SongItems = null;
	private SeekBar mSeekBarProgress;
	private SeekBar mSeekBarMasterVolume;
	private SeekBar mSeekBarVolumeBalance;
	private Boolean mSeekBarMasterVolumeTracking = false;
	private TextView mTextViewVolumeLeft;
	private TextView mTextViewVolumeRight;
	private int mMaxVolume = 10;
	private BUZZPlayerGLSurfaceView mSurfaceGLView = null;
	private View mSemiTransparentViewInPopup = null;
	private ProgressWheel mProgressWheel = null;
	private double mMediaDuration = 0.0;

	public int m_MMS_Replace = 0;

	
	
	private ArrayList<String> mVideoStreams = new ArrayList<String>();
	private ArrayList<String> mAudioStreams = new ArrayList<String>();
	private ArrayList<String> mSubtitleStreams = new ArrayList<String>();

	
	private int mCurrentAirPlayDeviceIndex = -1;
	private AudioManager mAudioManager;
	
	
	public String getDisplayNameOfLanguageCode(String code)
	{
		String strLanguage = null;
		try
		{
			String[] locales = getActivity().getAssets().getLocales();
			for(String locale:locales)
			{
				try
				{
					Locale loc = new Locale(locale);
					
					// Codes are compared with three-letter ISO 639-2 names. If several asset
					// locales match, the last match wins.
					if(loc.getISO3Language().equalsIgnoreCase(code))
					{
						strLanguage = loc.getDisplayName();
					}
				}
				catch (Exception e) {
				}
			}
			
			// "und" always maps to the localized unknown-language text, even if a locale matched.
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
			// Stream entries are separated by blank lines. Type 0 is video, 1 is audio and 2 is
			// subtitles.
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
				if(currentId == R.id.buttonAudio)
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
		mHasEmbeddedSubtitle = on > 0;
	}
	private ArrayList<SubtitleElement> m_EmbededSubtitles = new ArrayList<SubtitleElement>();
	public void addInternalSubtitle(String strSubText, float start, float duration)
	{
		// The first embedded cue switches to embedded subtitles only while no external subtitle
		// file is selected. Earlier manager contents are cleared at that point.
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
			// Literal backslash-n and backslash-N sequences in the cue text become real line
			// breaks.
			text = text.replace("\\n", "\r\n");
			text = text.replace("\\N", "\r\n");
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
				// Start and end are fields 1 and 2. Text normally starts at field 9, and all later
				// fields are rejoined with commas, since the text itself may contain commas.
				int idxStart = 1;
				int idxEnd = 2;
				int idxText = 9;
				// With 9 fields or fewer, only the last field is text. When there are at least 6
				// fields and field 3 is "Default", text starts at field 4 instead.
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

				
				// This converts h:m:s.frac from the last field backwards, each earlier field
				// weighted by a further power of 60. A comma decimal is accepted. For example,
				// "0:01:02,50" gives 2.5 + 1*60 + 0*3600 = 62.5.
				float startTicktak = 0;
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

			// Cues are always kept in m_EmbededSubtitles, but reach the manager only while
			// embedded subtitles are in use.
			m_EmbededSubtitles.add(element);
			if(mUseEmbeddedSubtitle)
			{
				mSubtitleManager.addElement(element);
			}
		}
	}
}
