package com.zendatia.BUZZPlayer;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zendatia.BUZZPlayer.baseUI.PlayerScreenLayout;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;
import com.zendatia.airplay.command.ScrubCommand;
import com.zendatia.airplay.model.Device;
import com.zendatia.airplay.model.DeviceConnection;
import com.zendatia.airplay.model.DeviceResponse;
import com.zendatia.airplay.service.DeviceConnectionService;
import com.zendatia.webdavserver.common.S3Log;
import com.zendatia.webdavserver.common.impl.S3RepositoryImpl;
import com.zendatia.webdavserver.common.util.LogWriter;
import com.zendatia.webdavserver.common.util.S3LogImpl;
import com.zendatia.webdavserver.dav.webdav.HttpStreamingServer;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class BUZZMediaPlayer extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

	public static String TAG = "BUZZ Player";

	public static int kLocalHTTPServerPort = 8586;
	private ImageButton mButtonPlay;
	public SongListAdapter mSongListAdapter;
	private TextView mTextViewSongPath;
	private ListView mListViewSongs;
	private SeekBar mSeekBarMasterVolume;

	public Timer mTimer = null;
	public Timer mTimerAutoHide = null;

	private int mSongIndex = 0;

	public SubtitleManager mSubtitleManager = null;
	public ArrayList<String> mSubtitleFiles = new ArrayList<String>();
	public int mSubtitleFileIndex = -1;
	private Boolean mHasEmbeddedSubtitle = false;
	private Boolean mUseEmbeddedSubtitle = false;

	private ArrayList<MediaItemInfo> m_SongItems = null;
	private ArrayList<MediaItemInfo> m_AttachedSubtitles = null;

	private int m_ScreenAspectIndex = 0;
	private Boolean mIsPlaying = false;
	private Boolean mIsTranscoding = false;

	private int mScreenMode = 0;

	private HttpStreamingServer _httpStreamingServer = null;

	private ImageButton mAirplayButton = null;
	private Device mCurrentAirPlayDevice = null;
	private int mCurrentAirPlayDeviceIndex = -1;

	private View mMainView = null;
	private PlayerScreenLayout mPlayerScreen = null;

	private ArrayList<SubtitleElement> m_EmbededSubtitles = new ArrayList<SubtitleElement>();

	private ProgressWheel mProgressWheel = null;

	private double mMediaDuration = 0;
	private double mMediaProgress = 0;

	public void mediaplayerWillStart(final String path) {
		m_EmbededSubtitles.clear();
		mUseEmbeddedSubtitle = false;
		mHasEmbeddedSubtitle = false;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					m_ScreenAspectIndex = 0;
					mScreenMode = 0;
					setScreenModeButtonImage();

					String name = m_SongItems.get(mSongIndex).getName();
					mTextViewSongPath.setText(BUZZPlayer
							.displayPathOfPath(name));

					mButtonPlay.setImageResource(R.drawable.pause);
					m_ScreenAspectIndex = 0;

					mSongListAdapter.notifyDataSetChanged();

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
			mSubtitleFiles.clear();
			if (mSubtitleManager != null) {
				mSubtitleManager.clear();
			}
			mSubtitleManager = null;

			File file = new File(strSongPath);
			if (file != null && file.exists()) {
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

								strSourcePath += strUserName + ":"
										+ strPassword + "@";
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
			if (mSubtitleFiles.size() > mSubtitleFileIndex) {
				loadSubtitleFileAtIndex(mSubtitleFileIndex);
			}
		} catch (Exception ex) {

		}
	}

	private static String cacheFilePath(File folder, String name)
			throws IOException {
		String base = folder.getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		if (!target.startsWith(base + File.separator)) {
			return null;
		}
		return folder.getAbsolutePath() + "/" + name;
	}

	private void loadCurrentSubtitle() {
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

	private void showPlayingOnTVUI() {
		if (mPlayerScreen != null) {
			((ViewGroup) mMainView).removeView(mPlayerScreen);
			mPlayerScreen = null;
		}
		View externalDisplayView = (View)getView().findViewById(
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

	private void hidePlayingOnTVUI() {
		getView().findViewById(R.id.externaldisplaypanel).setVisibility(
				View.GONE);
		mProgressWheel.setVisibility(View.VISIBLE);
		mProgressWheel.spin();

		mAirplayButton.clearColorFilter();
		mSeekBarMasterVolume.setEnabled(true);
	}

	private void startTranscoding(String inFilePath, String outFilePath) {
		showPlayingOnTVUI();
		mIsPlaying = true;
		mIsTranscoding = true;
		nativeTranscode(inFilePath, outFilePath);		
	}

	private void seekToPercent(double percent) {
		if (isPlayingOnTV()) {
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
			nativeSeek(percent);
		}
	}
	
	public Boolean isWaitingForTranscodingFile(String filePath) {
		Boolean value = true;
		if(mIsTranscoding && filePath.endsWith(".ts")) {
			double currentPlayTime = mMediaProgress;
			value = (nativeIsWaitingForTranscodingFile(filePath, currentPlayTime) == 0) ? false : true;
		}
		return value;
	}
	
	public void startHttpStreamingServer() {
		try {

			File root = new File("/");

			File logDir = new File(root, "log");

			LogWriter writer = new LogWriter(false, logDir);

			S3Log s3Log = new S3LogImpl(writer);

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
		Boolean value = (nativeIsPlaying() == 0 ? false : true);
		if (!value) {
			value = isPlayingOnTV();
		}
		return value;
	}
	
	private Boolean isPlayingOnTV() {
		Boolean value = false;
		
		try {
			value = (mCurrentAirPlayDeviceIndex >= 0 || (((BUZZPlayer) getActivity()).mCastManager != null
					&& ((BUZZPlayer) getActivity()).mCastManager.isConnected()));					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
