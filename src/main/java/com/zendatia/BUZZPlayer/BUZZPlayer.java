/*
 * Main tabbed activity that ties browsing, copying, server discovery and playback together, with
 * static helpers that sort a path into video, audio, subtitle, image or archive by its lowercase
 * ending. Network downloads run as BUZZFileCopier objects held in m_Copiers, while local copy,
 * move, delete, compress and decompress each run as a LocalFileTask kept in the single field
 * mLocalFileTask, whose callbacks set that field back to null. Servers reach m_SharedServers from
 * mDNS events through JmDNS, the UPnP discover thread and an SMB listing, which onResume starts
 * and onPause stops. A worker thread drains a queue of thumbnail requests through the native
 * library that onCreate loads. Two boolean preferences tell other screens that download status or
 * local files have changed.
 */
package com.zendatia.BUZZPlayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.FaceDetector;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.CustomBarButtonView;
import com.zendatia.BUZZPlayer.baseUI.FolderWatcher;
import com.zendatia.BUZZPlayer.baseUI.FontManager;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.ProgressDialogFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;
import com.zendatia.BUZZPlayer.baseUI.TabsFragment;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceLocalFileThumbnailFragment;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceNetworkFileThumbnailFragment;
import com.zendatia.BUZZPlayer.settings.SettingsFileSharingFragment;
import com.zendatia.BUZZPlayer.settings.SettingsFragment;
import com.zendatia.BUZZPlayer.settings.SettingsNetworkFragment;
import com.zendatia.BUZZPlayer.settings.SettingsNetworkFragmentDiscoverableServerTypes;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.BaseCastConsumerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * The lint warning for a Toast built without show() is silenced for the whole class; ToastString
 * builds its toast and then shows it.
 */
@SuppressLint("ShowToast")
public class BUZZPlayer extends TabsActivity {

	/**
	 * Copiers still running. copyNetworkItem and resumeDownloader add under the activity's lock,
	 * copyItemDidFinish removes one, cancelAllCopiers empties the list, and whether it is empty
	 * drives the download-status preference.
	 */
	public ArrayList<BUZZFileCopier> m_Copiers = new ArrayList<BUZZFileCopier>();

	/**
	 * The local file task in flight, or null. The post-execute and cancelled callbacks of each
	 * task, and cancelLocalFileTask, set it back to null; compress and decompress reassign it
	 * without cancelling a running task first.
	 */
	private LocalFileTask mLocalFileTask;

	/**
	 * Probes connectivity by opening an HTTP connection to a fixed public address, waiting at most
	 * 5000 ms to connect. A malformed URL maps to FAULTYURL and any I/O failure, a connect timeout
	 * included, to NONET. The call blocks on the network, and Android rejects network calls on the
	 * main thread, so callers need a background thread.
	 */
	public static NetStatus checkNet() {
		try {
			URL url = new URL("http://google.com");
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setConnectTimeout(5000);
			urlc.connect();
			if (urlc.getResponseCode() == 200) {
				return NetStatus.NETOK; // connected
			}
		} catch (MalformedURLException e1) {
			return NetStatus.FAULTYURL;
		} catch (IOException e) {
			return NetStatus.NONET;
		}

		return NetStatus.NETOK;
	}

	/**
	 * Decides whether a browser row is listed. A leading dot hides it first; otherwise the
	 * display-unsupported preference shows everything, and without it only video, audio, subtitle
	 * or archive endings pass (images do not). The dot test looks at the start of the whole
	 * string, so it hides a bare name like ".nomedia" but not "/sdcard/.nomedia". A null path
	 * throws inside the try and yields false.
	 */
	public static boolean isVisibleFileType(String filePath) {
		boolean isVisible = false;
		try {
			if (filePath.startsWith("."))
				return false;
			String lowercasePath = filePath.toLowerCase();
			boolean isShowUnsupported = SettingsAppearanceFragment.getCheckDisplayUnsupportedPreference();
			if (isShowUnsupported) {
				isVisible = true;
			} else {
				isVisible = (isVideoFileType(lowercasePath) || isAudioFileType(lowercasePath) || isSubtitleFileType(lowercasePath) || isCompressedFileType(lowercasePath));
			}
		} catch (Exception e) {
		}
		return isVisible;
	}

	public static boolean isStreamingPath(String strPath) {
		return (strPath.startsWith("mms://") || strPath.startsWith("mmsh://") || strPath.startsWith("mmst://") ||
				strPath.startsWith("rtmp://") || strPath.startsWith("rmtp://") ||
				strPath.startsWith("rtsp://") || strPath.startsWith("rtp://") ||
				strPath.startsWith("http://") && strPath.endsWith("m3u8") || strPath.startsWith("http://") && strPath.endsWith("m3u") ||
				strPath.startsWith("http://") && strPath.contains(".m3u8?") || strPath.startsWith("http://") && strPath.contains(".m3u?"));
	}

	public static boolean isVideoFileType(String filePath) {
		boolean isVideo = false;
		String lowercasePath = filePath.toLowerCase();

		int loop = 0;
		for (loop = 0; loop < kSupportedVideoTypes.length; loop++) {
			if (lowercasePath.endsWith(kSupportedVideoTypes[loop])) {
				isVideo = true;
				break;
			}
		}

		/** Video Streaming **/
		if (!isVideo && lowercasePath.startsWith("http:")) {
			for (loop = 0; loop < kSupportedVideoTypes.length; loop++) {
				// Builds for example ".mkv?", so an extension directly followed by a query string
				// is recognised.
				String strCheck = String.format("%s?", kSupportedVideoTypes[loop]);
				if (lowercasePath.contains(strCheck)) {
					isVideo = true;
					break;
				}
			}
		}

		// Streaming URLs count as video even without a known ending.
		if (!isVideo) {
			isVideo = isStreamingPath(lowercasePath);
		}

		return isVideo;
	}

	/**
	 * Same three passes as isVideoFileType over the shorter kPopularVideoTypes list, so endings
	 * such as .iso, .bin, .dat, .swf or .ogv do not qualify here, while streaming URLs still do.
	 */
	public static boolean isPopularVideoFileType(String filePath) {
		boolean isVideo = false;
		String lowercasePath = filePath.toLowerCase();

		int loop = 0;
		for (loop = 0; loop < kPopularVideoTypes.length; loop++) {
			if (lowercasePath.endsWith(kPopularVideoTypes[loop])) {
				isVideo = true;
				break;
			}
		}

		/** Video Streaming **/
		if (!isVideo && lowercasePath.startsWith("http:")) {
			for (loop = 0; loop < kPopularVideoTypes.length; loop++) {
				String strCheck = String.format("%s?", kPopularVideoTypes[loop]);
				if (lowercasePath.contains(strCheck)) {
					isVideo = true;
					break;
				}
			}
		}

		if (!isVideo) {
			isVideo = isStreamingPath(lowercasePath);
		}

		return isVideo;
	}

	/**
	 * Suffix match against kSupportedMusicTypes plus, for "http:" URLs, an ending followed by '?'.
	 * Unlike the video checks it never consults isStreamingPath, so an rtsp URL counts as audio
	 * only through its ending.
	 */
	public static boolean isAudioFileType(String filePath) {
		boolean isAudio = false;
		String lowercasePath = filePath.toLowerCase();

		int loop = 0;
		for (loop = 0; loop < kSupportedMusicTypes.length; loop++) {
			if (lowercasePath.endsWith(kSupportedMusicTypes[loop])) {
				isAudio = true;
				break;
			}
		}

		/** URL with query string **/
		if (!isAudio && lowercasePath.startsWith("http:")) {
			for (loop = 0; loop < kSupportedMusicTypes.length; loop++) {
				String strCheck = String.format("%s?", kSupportedMusicTypes[loop]);
				if (lowercasePath.contains(strCheck)) {
					isAudio = true;
					break;
				}
			}
		}

		return isAudio;
	}

	public static boolean isSubtitleFileType(String filePath) {
		boolean isSubtile = false;
		String lowercasePath = filePath.toLowerCase();

		int loop = 0;
		for (loop = 0; loop < kSupportedSubtitleTypes.length; loop++) {
			if (lowercasePath.endsWith(kSupportedSubtitleTypes[loop])) {
				isSubtile = true;
				break;
			}
		}

		/** URL with query string **/
		if (!isSubtile && lowercasePath.startsWith("http:")) {
			for (loop = 0; loop < kSupportedSubtitleTypes.length; loop++) {
				String strCheck = String.format("%s?", kSupportedSubtitleTypes[loop]);
				if (lowercasePath.contains(strCheck)) {
					isSubtile = true;
					break;
				}
			}
		}

		return isSubtile;
	}

	/**
	 * Matches only .png, .jpg, .bmp and .gif endings, and those followed by '?' in "http:" URLs.
	 */
	public static boolean isImageFileType(String filePath) {
		boolean isImage = false;
		String lowercasePath = filePath.toLowerCase();

		int loop = 0;
		for (loop = 0; loop < kSupportedImageTypes.length; loop++) {
			if (lowercasePath.endsWith(kSupportedImageTypes[loop])) {
				isImage = true;
				break;
			}
		}

		/** URL with query string **/
		if (!isImage && lowercasePath.startsWith("http:")) {
			for (loop = 0; loop < kSupportedImageTypes.length; loop++) {
				String strCheck = String.format("%s?", kSupportedImageTypes[loop]);
				if (lowercasePath.contains(strCheck)) {
					isImage = true;
					break;
				}
			}
		}

		return isImage;
	}

	/**
	 * Suffix-then-query match over kSupportedCompressedTypes. The dotless lists further down, such
	 * as kSupportedZipTypes, hold the same formats in the form getExtension returns.
	 */
	public static boolean isCompressedFileType(String filePath) {
		boolean isCompressed = false;
		String lowercasePath = filePath.toLowerCase();

		int loop = 0;
		for (loop = 0; loop < kSupportedCompressedTypes.length; loop++) {
			if (lowercasePath.endsWith(kSupportedCompressedTypes[loop])) {
				isCompressed = true;
				break;
			}
		}

		/** URL with query string **/
		if (!isCompressed && lowercasePath.startsWith("http:")) {
			for (loop = 0; loop < kSupportedCompressedTypes.length; loop++) {
				String strCheck = String.format("%s?", kSupportedCompressedTypes[loop]);
				if (lowercasePath.contains(strCheck)) {
					isCompressed = true;
					break;
				}
			}
		}

		return isCompressed;
	}

	public static String displayPathOfPath(String path) {
		String displayPath = path;
		if (displayPath.startsWith("air://")) {
			String[] args = displayPath.split("\n");
			if (args.length > 8) {
				displayPath = args[3];
			}
		}
		int atIndex = path.indexOf('@');
		if (atIndex > 0 && atIndex < path.length()) {
			int slashIndex = path.indexOf('/', atIndex);
			if (slashIndex > 0 && slashIndex < path.length()) {
				// Stops before the slash so lastIndexOf finds the '@' nearest the host, letting a
				// password that contains '@' stay out of the result.
				String subPath = path.substring(0, slashIndex - 1);
				int new_atIndex = subPath.lastIndexOf('@');
				if (new_atIndex > 0 && new_atIndex < subPath.length()) {
					atIndex = new_atIndex;
				}
			}
			String compactPath = path.substring(0, 6);
			displayPath = compactPath + path.substring(atIndex + 1);
		}

		return displayPath.replace("dav://", "http://");
	}

	/**
	 * Text after the last dot: "" when there is no dot or the dot is last ("a." gives ""), null
	 * for null. The dot is searched in the whole path, so "/dir.v2/file" gives "v2/file".
	 */
	public static String getExtension(String path) {
		if (path == null) {
			return null;
		} else {
			int dot = path.lastIndexOf(".");
			return (dot >= 0 && dot < path.length() - 1) ? path.substring(dot + 1) : "";
		}
	}

	/**
	 * Everything before the last dot, or the whole path when there is none; "a.tar.gz" gives
	 * "a.tar". The copy and move dialogs use it on the destination folder, so a folder name
	 * without a dot shows in full.
	 */
	public static String getPathName(String path) {
		if (path == null) {
			return null;
		} else {
			int dot = path.lastIndexOf(".");
			return (dot >= 0) ? path.substring(0, dot) : path;
		}
	}

	/**
	 * Handles each progress report from a copier: stores the byte count and, from the second
	 * report on, estimates speed and time left. Any exception skips the rest, the downloads-screen
	 * refresh included, and the result is always 0.
	 */
	public int updateCopyProgress(BUZZFileCopier downloader, long progress, long size) {

		try {
			if (m_Copiers.size() > 0) {
				downloader.setCopiedSize(progress);
				Date date = new Date();
				long currentUpdate = date.getTime();
				// A last size of zero means there is no earlier sample, so no rate can be formed
				// yet.
				if (downloader.getLastCopiedSize() != 0) {
					long sideSpeeds = progress - downloader.getLastCopiedSize();
					// Elapsed milliseconds are cut to whole seconds before dividing. Example:
					// 3,000,000 bytes now, 1,000,000 last time, 2000 ms apart gives 2,000,000 / 2
					// = 1,000,000 bytes per second.
					long currentSpeeds = sideSpeeds / ((currentUpdate - downloader.getLastTimeSpeeds()) / 1000);
					long speeds = 0;
					if (downloader.getLastSpeeds() != 0) {
						// Averages with the previous raw sample: 600,000 before and 1,000,000 now
						// give 800,000; with a 5,000,000-byte file, (5,000,000 - 3,000,000) /
						// 800,000 leaves 2 seconds.
						speeds = (downloader.getLastSpeeds() + currentSpeeds) / 2;
					} else {
						speeds = currentSpeeds;
					}

					long timeRemaining = (size - progress) / speeds;

					downloader.setSpeeds(speeds);
					downloader.setTimeRemaining(timeRemaining);

					// The raw sample, not the average, becomes the next call's previous speed, so
					// each average spans just two samples.
					downloader.setLastSpeeds(currentSpeeds);
				}
				// Timestamp and size are stored on every report so the next report measures from
				// here.
				downloader.setLastTimeSpeeds(currentUpdate);
				downloader.setLastCopiedSize(progress);
			}

			if (mDownloadsFragment != null) {
				mDownloadsFragment.updateProgressThread();
			}
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Prepends the copier's info text to the RecentDownloads preference with a blank line between
	 * entries, so the newest comes first: stored "B" plus new "A" becomes "A\n\nB". A missing or
	 * blank stored value is replaced outright, and commit writes synchronously.
	 */
	private void saveDownloadItemInfo(BUZZFileCopier downloader) {
		try {
			String info = downloader.getDownloadInfo();
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			String recents = app_preferences.getString("RecentDownloads", null);
			if (recents == null || recents.trim().length() == 0) {
				recents = info;
			} else {
				recents = info + "\n\n" + recents;
			}
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString("RecentDownloads", recents);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the entry and notifies local-file observers before removing the copier. The status
	 * preference is updated last so it reflects the copiers still running. Copiers finish on their
	 * own threads, one at a time here, so no entry of RecentDownloads is lost.
	 */
	public synchronized void copyItemDidFinish(BUZZFileCopier downloader) {
		try {
			// With an empty list, as after cancelAllCopiers, a late finish records nothing and
			// leaves the preferences as they are.
			if (m_Copiers.size() > 0) {
				long copiedSize = downloader.getCopiedSize();
				long fileSize = downloader.getFileSize();

				saveDownloadItemInfo(downloader);

				// Flips the local-files preference; its value carries no meaning, only the change
				// does.
				localFilesDidChange();

				m_Copiers.remove(downloader);
				shareServerStatusDidChange();
			}

			if (mDownloadsFragment != null) {
				mDownloadsFragment.updateProgressThread();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops every copier, then drops them all at once and publishes the idle status. Because the
	 * list is now empty, copyItemDidFinish calls that arrive afterwards skip their bookkeeping.
	 */
	public void cancelAllCopiers() {
		for (int i = 0; i < m_Copiers.size(); i++) {
			m_Copiers.get(i).stopCopying();
		}

		m_Copiers.clear();
		shareServerStatusDidChange();
	}

	/**
	 * Creates a copier for one remote item and registers it before starting it, so a copier that
	 * finishes at once is already in m_Copiers for copyItemDidFinish to remove. The add uses the
	 * same monitor as the synchronized copyItemDidFinish.
	 */
	public void copyNetworkItem(String source, String dest, long filesize, Boolean isFolder, String name) {
		BUZZFileCopier copier = new BUZZFileCopier(source, dest, this);

		copier.setFileSize(filesize);
		copier.setIsFolder(isFolder);
		copier.setStrFileName(name);
		synchronized (this) {
			m_Copiers.add(copier);
		}
		shareServerStatusDidChange();
		copier.startCopying();
	}

	/**
	 * Appends the copier and starts it again. Nothing checks for an existing entry, so a copier
	 * still in m_Copiers would be listed twice.
	 */
	public void resumeDownloader(BUZZFileCopier copier) {
		synchronized (this) {
			m_Copiers.add(copier);
		}
		shareServerStatusDidChange();
		copier.startCopying();
	}

	/**
	 * The copier stays in m_Copiers here; only copyItemDidFinish and cancelAllCopiers remove
	 * entries.
	 */
	public void cancelDownloader(BUZZFileCopier copier) {
		copier.stopCopying();
	}

	/**
	 * Checks the selection before copying: a destination inside a source folder aborts with an
	 * alert, an existing item of the same name brings up a Keep Both or Replace choice, and
	 * otherwise copying starts at once. The scan stops at the first hit, testing containment
	 * before existence for each item. Example: copying /sd/A into /sd/A/sub gives /sd/A/sub/A,
	 * which starts with "/sd/A/", so it is refused. Copying an item into its own folder makes the
	 * destination equal the source, which exists, so the user gets the choice.
	 */
	public void copyLocalItems(ArrayList<LocalItemInfo> sources, final String destFolder, final OnCopyLocalItemListener<LocalItemInfo> copyListener) {
		cancelLocalFileTask();

		boolean bExistAtDestFolder = false;
		boolean bContainItself = false;

		for (int idx = 0; idx < sources.size(); idx++) {
			LocalItemInfo itemInfo = sources.get(idx);
			String sourcePath = itemInfo.getPath();

			File fileSource = new File(sourcePath);
			String strDestPath = destFolder + "/" + fileSource.getName();

			if (strDestPath.startsWith(sourcePath + "/")) {
				bContainItself = true;
				break;
			}

			File fileDest = new File(strDestPath);
			if (fileDest.exists()) {
				bExistAtDestFolder = true;
				break;
			}
		}

		// Resets the choice to Keep Both, index 0, before any dialog, matching the preselected
		// row, so pressing OK without choosing keeps both.
		mPositionAlertIndex = 0;
		if (bContainItself) {
			showInformAlert(CommonUtility.getLocalizedString(R.string.CopyingFailed), CommonUtility.getLocalizedString(R.string.CopyPathToItself), CommonUtility.getLocalizedString(R.string.Ok));
		} else if (bExistAtDestFolder) {
			AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
			alert.setTitle(CommonUtility.getLocalizedString(R.string.ChooseActionWhenItemSamenameExist, getPathName(destFolder)));
			alert.setIcon(R.drawable.ic_menu_about);

			// The copy runs only on OK, reading mPositionAlertIndex as the choice list last set
			// it; Cancel just closes the dialog.
			alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					performCopyItemsWithOption(sources, destFolder, copyListener);
				}
			});

			alert.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			String[] strOptions = { CommonUtility.getLocalizedString(R.string.KeepBoth), CommonUtility.getLocalizedString(R.string.Replace) };
			// Index 0 is Keep Both and 1 Replace; the perform methods turn 1 into replace mode.
			alert.setSingleChoiceItems(strOptions, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mPositionAlertIndex = which;
				}
			});

			alert.show();
		} else {
			performCopyItemsWithOption(sources, destFolder, copyListener);
		}
		return;
	}

	/**
	 * Starts a copy task with replace mode taken from the last dialog choice. The post-execute
	 * callback alerts on failure, hands the results to the caller's listener and then clears the
	 * task; the cancelled callback does the same cleanup. Dismissing the progress dialog goes
	 * through cancelLocalFileTask.
	 */
	private void performCopyItemsWithOption(ArrayList<LocalItemInfo> sources, final String destFolder, final OnCopyLocalItemListener<LocalItemInfo> copyListener) {
		mLocalFileTask = new LocalFileTask(BUZZPlayer.this, sources, destFolder, R.id.actionCopy, getSupportFragmentManager(), true);
		mLocalFileTask.setIsReplace(mPositionAlertIndex == 1);
		mLocalFileTask.setFileTaskListener(new LocalFileTask.OnLocalFileTaskListener() {
			@Override
			public void onLocalFileTaskProgressUpdate(int precent) {

			}

			@Override
			public void onLocalFileTaskPreExecute() {

			}

			@Override
			public void onLocalFileTaskPostExecute(boolean success, ArrayList<LocalItemInfo> processedItems, ArrayList<LocalItemInfo> destItems) {
				if (!success) {
					AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
					alert.setTitle(CommonUtility.getLocalizedString(R.string.CopyingFailed));
					alert.setIcon(R.drawable.ic_menu_about);

					String strFormat = CommonUtility.getLocalizedString(R.string.ErrorCopy_d_Items_to_s);
					// The message counts the items requested, taken from sources, not the ones
					// processed.
					String strMessage = String.format(Locale.getDefault(), strFormat, sources.size(), destFolder);

					alert.setMessage(strMessage);

					alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alert.show();
				}

				if (copyListener != null) {
					copyListener.onItemsCopied(processedItems, destItems, success, null);
				}

				// Both listeners are detached before the field is cleared, dropping the task's
				// references back into this activity.
				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}

			@Override
			public void onLocalFileTaskCancelled() {
				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}
		});

		mLocalFileTask.setOnClickDismissProgressDialogListener(new ProgressDialogFragment.OnClickDismissDialogListener() {

			@Override
			public void onClickDismissDialogListener() {
				cancelLocalFileTask();
			}
		});

		mLocalFileTask.execute();
	}

	/**
	 * One-button alert whose button just dismisses it.
	 */
	public void showInformAlert(String title, String message, String strButton) {
		AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setIcon(R.drawable.ic_menu_about);

		alert.setPositiveButton(strButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alert.show();
	}

	/**
	 * Moves one item with File.renameTo, which fails for example when source and target lie on
	 * different file systems; a failure shows an alert. No background task is used, so the rename
	 * runs on the calling thread.
	 */
	public void moveLocalItem(String source, String dest) {
		File fileSource = new File(source);

		if (!fileSource.renameTo(new File(dest))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
			alert.setTitle(CommonUtility.getLocalizedString(R.string.Error));
			alert.setIcon(R.drawable.ic_menu_about);

			alert.setMessage(String.format(CommonUtility.getLocalizedString(R.string.ErrorMove_d_Items_to_s), source, dest));

			alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			alert.show();
		}
	}

	/**
	 * Same checks as copyLocalItems, plus refusal when the destination equals the source. Example:
	 * moving /sd/A/x.mp4 into /sd/A gives /sd/A/x.mp4, the source itself, so the move-to-itself
	 * alert appears instead of the name-clash choice.
	 */
	public void moveLocalItems(final ArrayList<LocalItemInfo> sources, final String destFolder, final OnMoveLocalItemListener<LocalItemInfo> moveListener) {
		cancelLocalFileTask();

		boolean bExistAtDestFolder = false;
		boolean bContainItself = false;
		for (int idx = 0; idx < sources.size(); idx++) {
			LocalItemInfo itemInfo = sources.get(idx);
			String sourcePath = itemInfo.getPath();

			File fileSource = new File(sourcePath);
			String strDestPath = destFolder + "/" + fileSource.getName();

			if (strDestPath.startsWith(sourcePath + "/") || strDestPath.equals(sourcePath)) {
				bContainItself = true;
				break;
			}

			File fileDest = new File(strDestPath);
			if (fileDest.exists()) {
				bExistAtDestFolder = true;
				break;
			}
		}

		mPositionAlertIndex = 0;
		if (bContainItself) {
			showInformAlert(CommonUtility.getLocalizedString(R.string.MovingFailed), CommonUtility.getLocalizedString(R.string.MovePathToItself), CommonUtility.getLocalizedString(R.string.Ok));
		} else if (bExistAtDestFolder) {
			AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
			alert.setTitle(CommonUtility.getLocalizedString(R.string.ChooseActionWhenItemSamenameExist, getPathName(destFolder)));
			alert.setIcon(R.drawable.ic_menu_about);

			alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					performMoveItemsWithOption(sources, destFolder, moveListener);
				}
			});

			alert.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			String[] strOptions = { CommonUtility.getLocalizedString(R.string.KeepBoth), CommonUtility.getLocalizedString(R.string.Replace) };
			alert.setSingleChoiceItems(strOptions, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mPositionAlertIndex = which;
				}
			});

			alert.show();
		} else {
			performMoveItemsWithOption(sources, destFolder, moveListener);
		}
		return;
	}

	/**
	 * Cancels any running task, then starts a move task. It is public, so a caller that skips
	 * moveLocalItems gets replace mode from whatever mPositionAlertIndex holds since its last
	 * reset.
	 */
	public void performMoveItemsWithOption(ArrayList<LocalItemInfo> sources, final String destFolder, final OnMoveLocalItemListener<LocalItemInfo> moveListener) {
		cancelLocalFileTask();

		mLocalFileTask = new LocalFileTask(BUZZPlayer.this, sources, destFolder, R.id.actionMove, getSupportFragmentManager(), true);
		mLocalFileTask.setIsReplace(mPositionAlertIndex == 1);
		mLocalFileTask.setFileTaskListener(new LocalFileTask.OnLocalFileTaskListener() {
			@Override
			public void onLocalFileTaskProgressUpdate(int precent) {

			}

			@Override
			public void onLocalFileTaskPreExecute() {

			}

			@Override
			public void onLocalFileTaskPostExecute(boolean success, ArrayList<LocalItemInfo> processedItems, ArrayList<LocalItemInfo> destItems) {
				if (!success) {
					AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
					alert.setTitle(CommonUtility.getLocalizedString(R.string.MovingFailed));
					alert.setIcon(R.drawable.ic_menu_about);

					String strFormat = CommonUtility.getLocalizedString(R.string.ErrorMove_d_Items_to_s);
					String strMessage = String.format(Locale.getDefault(), strFormat, sources.size(), destFolder);

					alert.setMessage(strMessage);

					alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alert.show();
				}

				if (moveListener != null) {
					moveListener.onItemsMoved(processedItems, destItems, success, null);
				}

				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}

			@Override
			public void onLocalFileTaskCancelled() {
				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}
		});

		mLocalFileTask.setOnClickDismissProgressDialogListener(new ProgressDialogFragment.OnClickDismissDialogListener() {

			@Override
			public void onClickDismissDialogListener() {
				cancelLocalFileTask();
			}
		});
		mLocalFileTask.execute();
	}

	/**
	 * Deletes the selection with no destination and no confirmation here, cancelling any running
	 * task first. The failure alert has a fixed text, and the listener receives only the processed
	 * items.
	 */
	public void deleteLocalItems(final ArrayList<LocalItemInfo> sources, final OnDeleteLocalItemListener<LocalItemInfo> deleteListener) {
		cancelLocalFileTask();

		mLocalFileTask = new LocalFileTask(BUZZPlayer.this, sources, null, R.id.actionDelete, getSupportFragmentManager(), true);
		mLocalFileTask.setFileTaskListener(new LocalFileTask.OnLocalFileTaskListener() {
			@Override
			public void onLocalFileTaskProgressUpdate(int precent) {

			}

			@Override
			public void onLocalFileTaskPreExecute() {

			}

			@Override
			public void onLocalFileTaskPostExecute(boolean success, ArrayList<LocalItemInfo> processedItems, ArrayList<LocalItemInfo> destItems) {
				if (!success) {
					AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
					alert.setTitle(CommonUtility.getLocalizedString(R.string.DeleteFailed));
					alert.setIcon(R.drawable.ic_menu_about);

					String strMessage = CommonUtility.getLocalizedString(R.string.ErrorDelete_d_Items);
					alert.setMessage(strMessage);

					alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alert.show();
				}

				if (deleteListener != null) {
					deleteListener.onItemsDeleted(processedItems, success, null);
				}

				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}

			@Override
			public void onLocalFileTaskCancelled() {
				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}
		});

		mLocalFileTask.setOnClickDismissProgressDialogListener(new ProgressDialogFragment.OnClickDismissDialogListener() {

			@Override
			public void onClickDismissDialogListener() {
				cancelLocalFileTask();
			}
		});
		mLocalFileTask.execute();
	}

	/**
	 * Compresses the selection into destFolder, with replace mode from mPositionAlertIndex and
	 * results reported through the copy listener type. It reassigns mLocalFileTask without
	 * cancelling a running task first.
	 */
	public void performCompressItemsWithOption(ArrayList<LocalItemInfo> sources, final String destFolder, final OnCopyLocalItemListener<LocalItemInfo> copyListener) {
		mLocalFileTask = new LocalFileTask(BUZZPlayer.this, sources, destFolder, R.id.actionCompress, getSupportFragmentManager(), true);
		mLocalFileTask.setIsReplace(mPositionAlertIndex == 1);
		mLocalFileTask.setFileTaskListener(new LocalFileTask.OnLocalFileTaskListener() {
			@Override
			public void onLocalFileTaskProgressUpdate(int precent) {

			}

			@Override
			public void onLocalFileTaskPreExecute() {

			}

			@Override
			public void onLocalFileTaskPostExecute(boolean success, ArrayList<LocalItemInfo> processedItems, ArrayList<LocalItemInfo> destItems) {
				if (!success) {
					AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
					alert.setTitle(CommonUtility.getLocalizedString(R.string.CompressedFailed));
					alert.setIcon(R.drawable.ic_menu_about);

					String strMessage = CommonUtility.getLocalizedString(R.string.ErrorCompress_d_Items_to_s, sources.size(), destFolder);
					alert.setMessage(strMessage);

					alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alert.show();
				}

				if (copyListener != null) {
					copyListener.onItemsCopied(processedItems, destItems, success, null);
				}

				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}

			@Override
			public void onLocalFileTaskCancelled() {
				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}
		});

		mLocalFileTask.setOnClickDismissProgressDialogListener(new ProgressDialogFragment.OnClickDismissDialogListener() {

			@Override
			public void onClickDismissDialogListener() {
				cancelLocalFileTask();
			}
		});

		mLocalFileTask.execute();
	}

	/**
	 * Extracts the selected archives into destFolder like the compress path; its failure text
	 * takes only the item count. Results also go through the copy listener type.
	 */
	public void performDecompressItemsWithOption(ArrayList<LocalItemInfo> sources, final String destFolder, final OnCopyLocalItemListener<LocalItemInfo> copyListener) {
		mLocalFileTask = new LocalFileTask(BUZZPlayer.this, sources, destFolder, R.id.actionDecompress, getSupportFragmentManager(), true);
		mLocalFileTask.setIsReplace(mPositionAlertIndex == 1);
		mLocalFileTask.setFileTaskListener(new LocalFileTask.OnLocalFileTaskListener() {
			@Override
			public void onLocalFileTaskProgressUpdate(int precent) {

			}

			@Override
			public void onLocalFileTaskPreExecute() {

			}

			@Override
			public void onLocalFileTaskPostExecute(boolean success, ArrayList<LocalItemInfo> processedItems, ArrayList<LocalItemInfo> destItems) {
				if (!success) {
					AlertDialog.Builder alert = new AlertDialog.Builder(BUZZPlayer.this);
					alert.setTitle(CommonUtility.getLocalizedString(R.string.DecompressedFailed));
					alert.setIcon(R.drawable.ic_menu_about);

					String strMessage = CommonUtility.getLocalizedString(R.string.ErrorDecompress_d_Items, sources.size());
					alert.setMessage(strMessage);

					alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alert.show();
				}

				if (copyListener != null) {
					copyListener.onItemsCopied(processedItems, destItems, success, null);
				}

				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}

			@Override
			public void onLocalFileTaskCancelled() {
				mLocalFileTask.setOnClickDismissProgressDialogListener(null);
				mLocalFileTask.setFileTaskListener(null);
				mLocalFileTask = null;
			}
		});

		mLocalFileTask.setOnClickDismissProgressDialogListener(new ProgressDialogFragment.OnClickDismissDialogListener() {

			@Override
			public void onClickDismissDialogListener() {
				cancelLocalFileTask();
			}
		});

		mLocalFileTask.execute();
	}

	/**
	 * Detaches both listeners, then cancels the task unless it has finished;
	 * AsyncTask.cancel(true) also interrupts its worker thread. With no task the field just stays
	 * null.
	 */
	public void cancelLocalFileTask() {
		if (mLocalFileTask != null) {
			mLocalFileTask.setOnClickDismissProgressDialogListener(null);
			mLocalFileTask.setFileTaskListener(null);

			if (mLocalFileTask.getStatus() != AsyncTask.Status.FINISHED) {
				mLocalFileTask.cancel(true);
			}
		}

		mLocalFileTask = null;
	}

	private void doCheck() {
	}

	/**
	 * The running player, and whether it is running; the older screens check for it.
	 */
	public static BUZZPlayer sharedInstance = null;
	/**
	 * Set true in onCreate and false at the end of onDestroy.
	 */
	public static boolean isRunning = false;

	/**
	 * Asks the licence server whether this install is licensed. When it is not, the screen that
	 * asked is closed.
	 */
	public void checkSoftwareLicensing(android.app.Activity activity) {
		// The check uses the package name of the screen passed in, and that screen, not
		// necessarily this activity, is finished.
		if (!stubs.licensing.LicenseServer.isLicensed(activity.getPackageName())) {
			activity.finish();
		}
	}

	/**
	 * Tears down in order: the HTTP service's servers are stopped by their status bits (bit 1 for
	 * stopHTTPServer, bit 2 for stopMediaServer, so a status of 3 stops both) before the service
	 * itself, then UPnP and mDNS discovery stop and native state is released. The static
	 * references are cleared only after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		if (HTTPService.sharedInstance != null) {
			if ((HTTPService.sharedInstance.mRunningStatus & 1) > 0) {
				HTTPService.sharedInstance.stopHTTPServer();
			}
			if ((HTTPService.sharedInstance.mRunningStatus & 2) > 0) {
				HTTPService.sharedInstance.stopMediaServer();
			}
			Intent intent = new Intent(this, HTTPService.class);
			stopService(intent);
		}

		if (m_UPNPDiscoverThread != null) {
			m_UPNPDiscoverThread.stopDiscovering();
			m_UPNPDiscoverThread = null;
		}

		stopServiceDiscovery();
		// Pairs with nativeOnCreate from onCreate.
		nativeOnDestroy();
		super.onDestroy();

		AppImpl.setCurrentActivity(null);
		sharedInstance = null;
		isRunning = false;
	}

	/**
	 * Opens the network file browser when networking is allowed: two or more available networks
	 * always qualify, exactly one qualifies only when EnableCellularNetworkPreference is above 0,
	 * and none never does. Example: one network with the preference at 0 shows the no-network
	 * alert. Any exception is swallowed.
	 */
	public void btnAddConnectTo(View v) {
		try {
			int availableNetworks = NetworkUtilities.getAvailableNetworks(BUZZPlayer.this);

			Boolean bConnect = false;
			if (availableNetworks > 0) {
				if (availableNetworks < 2) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
					int useEDGE = app_preferences.getInt("EnableCellularNetworkPreference", 0);
					if (useEDGE > 0) {
						bConnect = true;
					}
				} else {
					bConnect = true;
				}
			}

			if (bConnect) {
				BUZZNetworkFileBrowser fragment = new BUZZNetworkFileBrowser();
				showPopoverWithRootFragment(fragment, null, null, null);
			} else {
				AlertDialog.Builder alertWrong = new AlertDialog.Builder(this);
				alertWrong.setIcon(R.drawable.ic_menu_about);
				alertWrong.setTitle(CommonUtility.getLocalizedString(R.string.NetworkBrowser));
				alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.NoNetworkBrowser));
				alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertWrong.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens a tab for the server, or selects it if one with the same key exists, the key being its
	 * server-info string. With auto-lookup on, the address is first refreshed from
	 * m_SharedServers, so the key is built from the updated address. The fragment receives a clone
	 * of s.
	 */
	public void btnAddSMBServerContentBrowser(ServerItemInfo s) {
		boolean replaceIPAddress = SettingsNetworkFragment.getCheckAutolookupServerAddressPreference();
		if (replaceIPAddress) {
			replaceIPAddressForServerInfo(s);
		}
		String strServerInfo = s.getServerInfo();
		String title = s.getDisplayShareName();
		String tabId = strServerInfo;

		TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
		if (tabsFragment.getTabManager().isTabAreadyExist(tabId)) {
			tabsFragment.getTabManager().selectTabByTag(tabId);
		} else {
			Bundle args = new Bundle();
			if (strServerInfo != null) {
				args.putString("serverInfoString", strServerInfo);
			}

			SMBServerContentBrowser fragment = new SMBServerContentBrowser();
			fragment.setServerInfo(s.clone());
			fragment.setInitArguments(args);
			tabsFragment.getTabManager().addTab(tabId, title, fragment);
		}
	}

	/**
	 * Server list shown by the network browser. loadSharedServers rebuilds it from UPnP and mDNS
	 * results and an SMB listing, addUPNPServer and removeUPNPServer change it, mDNS resolves add
	 * to it through the UI thread and mDNS removals edit it on the JmDNS thread. The address
	 * lookups compare against it.
	 */
	public ArrayList<ServerItemInfo> m_SharedServers = new ArrayList<ServerItemInfo>();
	/**
	 * Servers found through mDNS alone, kept so loadSharedServers can copy them back after
	 * clearing m_SharedServers; onResume empties both.
	 */
	public ArrayList<ServerItemInfo> m_BounjourServers = new ArrayList<ServerItemInfo>();
	/**
	 * Resolved AIRPLAY_SERVICE_TYPE events; adds and removals lock on the list itself, and
	 * removeDiscoveryListener empties it.
	 */
	private ArrayList<ServiceEvent> mAirPlayDevices = new ArrayList<ServiceEvent>();

	public Object iCurrent = null;
	public int iCurrentTabSpec = 0;
	RelativeLayout relaTabSpec;
	boolean bTap1 = true;

	/**
	 * Recreated and started on each resume, stopped and cleared on pause and destroy; its
	 * m_Servers feeds loadSharedServers.
	 */
	public UPNPDiscoverThread m_UPNPDiscoverThread = null;
	/**
	 * Supplies the SMB server names as newline-separated text for loadSharedServers.
	 */
	public BUZZNetworkItemsHelper m_ServerBrowser = null;
	/**
	 * Filled on a background thread by loadSupportedFonts; null until the first run finishes.
	 */
	public HashMap<String, String> m_SupportedFonts = null;

	/**
	 * Same network gate as btnAddConnectTo, opening the add-network-file screen instead of the
	 * browser.
	 */
	public void btnInternetBrowser(View v) {
		try {
			int availableNetworks = NetworkUtilities.getAvailableNetworks(BUZZPlayer.this);

			Boolean bConnect = false;
			if (availableNetworks > 0) {
				if (availableNetworks < 2) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
					int useEDGE = app_preferences.getInt("EnableCellularNetworkPreference", 0);
					if (useEDGE > 0) {
						bConnect = true;
					}
				} else {
					bConnect = true;
				}
			}

			if (bConnect) {
				BUZZAddNetworkFileActivity fragment = new BUZZAddNetworkFileActivity();
				showPopoverWithRootFragment(fragment, null, null, null);
			} else {
				AlertDialog.Builder alertWrong = new AlertDialog.Builder(this);
				alertWrong.setIcon(R.drawable.ic_menu_about);
				alertWrong.setTitle(CommonUtility.getLocalizedString(R.string.OpenNetworkURL));
				alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.NoNetworkBrowser));
				alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertWrong.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Set while the downloads popover is open so copy progress can refresh it; its close listener
	 * clears it, so btnDownload opens at most one at a time.
	 */
	private DownloadsFragment mDownloadsFragment = null;

	public void btnDownload(View v) {
		if (mDownloadsFragment == null) {
			mDownloadsFragment = new DownloadsFragment();
			showPopoverWithRootFragment(mDownloadsFragment, new OnPopoverCloseListerner() {

				@Override
				public void onPopoverClosed() {
					mDownloadsFragment = null;
				}
			}, null, null);
		}
	}

	/**
	 * Same network gate as btnAddConnectTo, opening the file-sharing screen.
	 */
	public void btnWifi(View v) {
		try {
			int availableNetworks = NetworkUtilities.getAvailableNetworks(BUZZPlayer.this);

			Boolean bConnect = false;
			if (availableNetworks > 0) {
				if (availableNetworks < 2) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
					int useEDGE = app_preferences.getInt("EnableCellularNetworkPreference", 0);
					if (useEDGE > 0) {
						bConnect = true;
					}
				} else {
					bConnect = true;
				}
			}

			if (bConnect) {
				FileSharingFragment fragment = new FileSharingFragment();
				showPopoverWithRootFragment(fragment, null, null, null);
			} else {
				AlertDialog.Builder alertWrong = new AlertDialog.Builder(this);
				alertWrong.setIcon(R.drawable.ic_menu_about);
				alertWrong.setTitle(CommonUtility.getLocalizedString(R.string.FileSharing));
				alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.NoNetworkBrowser));
				alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertWrong.show();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * When the settings popover closes, the current tab's top fragment gets
	 * fragmentWillAppear(true), since the popover covered it while settings changed; a missing
	 * tabs fragment only logs a stack trace.
	 */
	public void btnSetting(View v) {
		SettingsFragment fragment = new SettingsFragment();
		OnPopoverCloseListerner closeListerner = new TabsActivity.OnPopoverCloseListerner() {

			@Override
			public void onPopoverClosed() {
				try {
					TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
					tabsFragment.getCurrentFragment().fragmentWillAppear(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		showPopoverWithRootFragment(fragment, closeListerner, null, null);
	}

	public void btnHelp(View v) {
		HelpFragment fragment = new HelpFragment(0, CommonUtility.getLocalizedString(R.string.Help));
		showPopoverWithRootFragment(fragment, null, null, null);
	}

	/**
	 * Short toast centred on screen.
	 */
	public void ToastString(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private int iMaxTab = 6;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private boolean mFullScreen = false;

	private static final String BASE64_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";

	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Receiver application id passed to VideoCastManager.initialize in onCreate and onResume.
	 */
	public static String BUZZPLAYER_APPLICATION_ID = "YOUR_CAST_APP_ID";

	public VideoCastManager mCastManager = null;
	private BaseCastConsumerImpl mBaseCastConsumer = null;
	/**
	 * Tally of cast route events: raised when availability appears and on each detected device,
	 * lowered when availability goes; getChromecastDevicesCount returns it.
	 */
	private int mRouteCount = 0;

	/**
	 * Multicast lock held while mDNS discovery runs. Being non-null also marks setup as done,
	 * which initializeDiscoveryListener checks before setting up again.
	 */
	private WifiManager.MulticastLock lock;
	/**
	 * Serialises setup in initializeDiscoveryListener with teardown in removeDiscoveryListener, so
	 * a pause cannot close JmDNS while it is being created.
	 */
	private final Object mDiscoveryLock = new Object();

	/**
	 * Hosts answered in the connect-permission dialog, remembered for the life of the activity;
	 * allowClientToConnect polls these lists for the answer.
	 */
	private ArrayList<String> mWhiteList = new ArrayList<String>();
	private ArrayList<String> mBlackList = new ArrayList<String>();

	/**
	 * Lowercase endings with their leading dot, matched by suffix on lowercased paths.
	 */
	public static String[] kSupportedMusicTypes = {
			".mp3", ".wav", ".ac3", ".aif", ".adts", ".aiff", ".aifc", ".caf", ".au", ".m4a", ".snd", ".sd2", ".wma", ".aac", ".ra",
			".ape", ".flac", ".aa", ".aa3", ".acm", ".afc", ".at3", ".cpr", ".dcf", ".dss", ".emp", ".emx", ".iff", ".m1a", ".m4b",
			".m4r", ".mod", ".mpa", ".nra", ".vpm", ".amr", ".ogg"
	};

	/**
	 * Video endings; ".iso" also appears among the archive endings.
	 */
	public static String[] kSupportedVideoTypes = {
			".mpv", ".mov", ".mp4", ".m4v", ".3gp", ".avi", ".divx", ".dat", ".vcd", ".wmv", ".bin", ".iso",

			".vob", ".mkv", ".rmvb", ".flv", ".swf", ".rm", ".ts", ".nsv", ".ram",

			".vfw", ".mpg", ".mpeg", ".m1v", ".m2v", ".dv3", ".gp", ".mqv", ".ogm", ".ogv", ".asf", ".dvr-ms", ".m2t", ".m2ts", ".rec",

			".bik", ".dv",


			".h265", ".hevc",".265"
	};

	/**
	 * Subset of kSupportedVideoTypes used by isPopularVideoFileType.
	 */
	public static String[] kPopularVideoTypes = {
			".mpv", ".mov", ".mp4", ".m4v", ".3gp", ".avi", ".divx", ".vcd", ".wmv",

			".vob", ".mkv", ".rmvb", ".flv", ".rm", ".ts",

			".mpg", ".mpeg", ".m1v", ".m2v", ".dv3", ".mqv", ".asf", ".dvr-ms", ".m2t", ".m2ts",

			".h265", ".hevc",".265"
	};

	/**
	 * Subtitle endings matched by isSubtitleFileType.
	 */
	public static String[] kSupportedSubtitleTypes = {
			".srt", ".sub", ".smi", ".ass", ".ssa", ".vtt"
	};

	public static String[] kSupportedImageTypes = {
			".png", ".jpg", ".bmp", ".gif"
	};

	/**
	 * Archive endings with dots for suffix matching; the dotless groups below split the same
	 * formats by kind.
	 */
	public static String[] kSupportedCompressedTypes = {
			".zip", ".rar", ".cbr", ".7z", ".bz2", ".gz", ".tar", ".zipx", ".iso", ".ar", ".xar", ".cpio", ".cpgz", ".mtree"
	};

	public static String[] kSupportedZipTypes = {
			"zip"
	};

	public static String[] kSupportedRarTypes = {
			"cbr", "rar"
	};

	public static String[] kSupported7ZTypes = {
			"7z"
	};

	public static String[] kSupportedBZ2Types = {
			"bz2"
	};

	public static String[] kSupportedGZIPTypes = {
			"gz"
	};

	/**
	 * The archive kinds outside the zip, rar, 7z, bz2 and gz groups.
	 */
	public static String[] kSupportedGNUTARTypes = {
			"tar", "zipx", "iso", "ar", "xar", "cpio", "cpgz", "mtree"
	};

	/**
	 * Preference key for a boolean that is true while any copier is listed.
	 */
	public static String PREF_DOWNLOAD_STATUS_DID_CHANGE = "DownloadStatusChanged";
	/**
	 * Preference key for a boolean toggled on every local file change.
	 */
	public static String PREF_LOCAL_FILES_DID_CHANGE = "localFilesDidChange";

	/**
	 * checkNet returns NONET, FAULTYURL or NETOK; it never returns CONN_MISSING.
	 */
	public enum NetStatus {
		NONET, FAULTYURL, NETOK, CONN_MISSING

	}

	/**
	 * Loads the native library before any native call; it sits outside the try, and a missing
	 * library throws an Error that catch (Exception) would not catch anyway. Any exception during
	 * native, SMB config, discovery or cast setup returns early and skips the launch-intent
	 * handling below. When launched with a data URI, a path is worked out and played as a one-item
	 * list, and the player is then set with setCloseActivityOnStop.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		sharedInstance = this;
		isRunning = true;
		System.loadLibrary("buzzplayercore");
		try {
			nativeOnCreate();

			File cacheDir = getCacheDir();
			nativeSetCacheDir(cacheDir.getAbsolutePath());

			setupSAMBAConfig();

			m_UPNPDiscoverThread = new UPNPDiscoverThread(this);
			m_ServerBrowser = new BUZZNetworkItemsHelper();

			mCastManager = VideoCastManager.initialize(BUZZPlayer.this, BUZZPLAYER_APPLICATION_ID, null, null);
			mCastManager.enableFeatures(31);
			mCastManager.setContext(this);
			mCastManager.setStopOnDisconnect(false);
		} catch (Exception e) {
			return;
		}

		try {
			Uri theUri = getIntent().getData();
			if (theUri != null) {
				String path = null;

				String strScheme = theUri.getScheme();
				// For content URIs the _data column of the first row is read as a file path; the
				// cursor is closed in finally even when the column is missing.
				if (strScheme.compareTo("content") == 0) {
					Cursor cursor = getContentResolver().query(theUri, null, null, null, null);

					try {
						if (cursor.moveToFirst()) {

							int column_index = cursor.getColumnIndexOrThrow("_data");
							Uri filePathUri = Uri.parse(cursor.getString(column_index));
							path = filePathUri.getPath();
						}
					} finally {
						cursor.close();
					}
				} else if (strScheme.compareTo("file") == 0) {
					path = theUri.getPath();
				} else if (strScheme.compareTo("buzzplayer") == 0) {
					path = theUri.toString().substring(13);
				} else {
					path = theUri.toString();
				}

				// Only %20 is decoded; other percent escapes stay as they are.
				path = path.replaceAll("%20", " ");
				ArrayList<MediaItemInfo> songs = new ArrayList<MediaItemInfo>();
				String strPath = path;
				String title = path;
				// The title is the text after the last slash, but only when that slash is past
				// index 0, so "/a.mp4" keeps its slash.
				int pos = title.lastIndexOf("/");
				if (pos > 0) {
					title = path.substring(pos + 1);
				}

				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm a");
				String dateDesc = formatter.format(new Date());

				// Size is unknown here, so the item carries 0.
				long size = 0;
				MediaItemInfo mediaItem = new MediaItemInfo(strPath, title, null, dateDesc, size, 1, null, null);
				songs.add(mediaItem);
				playMediaItems(songs, 0, null);

				if (mMediaPlayer != null) {
					mMediaPlayer.setCloseActivityOnStop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True between onPause and the next onResume; a discovery setup thread that runs late sees it
	 * and does nothing.
	 */
	private Boolean m_IsPausing = false;

	/**
	 * m_IsPausing is set first so a setup thread still waiting for mDiscoveryLock gives up. It
	 * then stops UPnP discovery, removes mDNS listeners and releases the multicast lock, and
	 * detaches the cast consumer and lowers the UI counter, balancing the add and increment in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		m_IsPausing = true;
        AppImpl.setCurrentActivity(null);
        if (m_UPNPDiscoverThread != null) {
            m_UPNPDiscoverThread.stopDiscovering();
            m_UPNPDiscoverThread = null;
        }
		removeDiscoveryListener();

		mCastManager.removeBaseCastConsumer(mBaseCastConsumer);
		mCastManager.decrementUiCounter();

		super.onPause();
	}

	/**
	 * Keeps to one cache check at a time; onResume starts another only after the last has ended.
	 */
	private Thread mCheckCacheDirThread = null;

	/**
	 * Restarts what onPause stopped: both server lists are cleared, mDNS setup starts on a thread,
	 * the list is rebuilt, and a fresh UPnP thread starts. The cast manager is created here if
	 * onCreate did not get that far, then a new consumer is added and the UI counter raised. The
	 * cache-size check runs in the background, and any exception is only logged.
	 */
	@Override
	protected void onResume() {
		m_IsPausing = false;
		super.onResume();

		try {
			AppImpl.setCurrentActivity(this);
			RelativeLayout mainScreenLayout = (RelativeLayout) findViewById(R.id.main_screen);
			// Lays the content out behind the system bars with stable insets.
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mainScreenLayout.setSystemUiVisibility(flags);

			// Both lists start empty so servers seen before the pause are listed again only once
			// rediscovered.
			m_SharedServers.clear();
			m_BounjourServers.clear();

			initializeDiscoveryListener();
			loadSharedServers();
			if (m_UPNPDiscoverThread != null) {
				m_UPNPDiscoverThread.stopDiscovering();
				m_UPNPDiscoverThread = null;
			}
			// A fresh thread each time, since a Java thread that has run cannot be started again.
			m_UPNPDiscoverThread = new UPNPDiscoverThread(this);
			m_UPNPDiscoverThread.start();

			/** Check and enumerate supported subtitles fonts **/
			loadSupportedFonts();

			/** CHROMECAST **/
			if (mCastManager == null) {
				mCastManager = VideoCastManager.initialize(BUZZPlayer.this, BUZZPLAYER_APPLICATION_ID, null, null);
				mCastManager.enableFeatures(31);
			}
			mCastManager.setContext(this);
			mCastManager.setStopOnDisconnect(false);
			setupBaseCastListener();
			mCastManager.addBaseCastConsumer(mBaseCastConsumer);
			mCastManager.incrementUiCounter();

			if (mCheckCacheDirThread == null || !mCheckCacheDirThread.isAlive()) {
				mCheckCacheDirThread = new Thread(new Runnable() {
					public void run() {
						checkCacheDir();
					}
				});
				mCheckCacheDirThread.start();
			}

			// Applies the saved rotation lock again on every resume.
			boolean isLockedScreenOrientation = CommonUtility.isLockedScreenRotation(this);
			CommonUtility.lockScreenRotation(this, isLockedScreenOrientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enumerates subtitle fonts off the UI thread; m_SupportedFonts is replaced when the run ends,
	 * and each resume starts another run.
	 */
	private void loadSupportedFonts() {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				m_SupportedFonts = FontManager.enumerateFonts();
			}
		});
		thread.start();
	}

    /**
     * Builds a new consumer on each resume; onPause removes whichever is current at that time.
     */
    private void setupBaseCastListener() {
		mBaseCastConsumer = new BaseCastConsumerImpl() {
			// Appearing availability raises mRouteCount and tells a running player; disappearing
			// availability lowers it.
			@Override
			public void onCastAvailabilityChanged(boolean castPresent) {
				if (castPresent) {
					mRouteCount++;
					if (mMediaPlayer != null) {
						mMediaPlayer.onChromecastDeviceAdded();
					}
				} else {
					mRouteCount--;
					if (mMediaPlayer != null) {
						mMediaPlayer.onChromecastDeviceRemoved();
					}
				}
			}

			@Override
			public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
				mRouteCount++;
			}
		};
	}

	private void removeCurrentPathFromPrefs() {
		try {
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.remove("currentLocalFolder");
			editor.remove("currentRemoteFolder");
			editor.commit();
		} catch (Exception e) {

		}
	}

	/**
	 * Same network gate and action as btnAddConnectTo.
	 */
	public void onNetworkClicked(View view) {
		try {
			int availableNetworks = NetworkUtilities.getAvailableNetworks(BUZZPlayer.this);

			Boolean bConnect = false;
			if (availableNetworks > 0) {
				if (availableNetworks < 2) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
					int useEDGE = app_preferences.getInt("EnableCellularNetworkPreference", 0);
					if (useEDGE > 0) {
						bConnect = true;
					}
				} else {
					bConnect = true;
				}
			}

			if (bConnect) {
				BUZZNetworkFileBrowser fragment = new BUZZNetworkFileBrowser();
				showPopoverWithRootFragment(fragment, null, null, null);
			} else {
				AlertDialog.Builder alertWrong = new AlertDialog.Builder(this);
				alertWrong.setIcon(R.drawable.ic_menu_about);
				alertWrong.setTitle(CommonUtility.getLocalizedString(R.string.NetworkBrowser));
				alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.NoNetworkBrowser));
				alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertWrong.show();
			}
		} catch (Exception e) {

		}
	}

	public void onPlaylistsClicked(View view) {
	}

	public void showFileCopyProgress() {
	}

	/**
	 * Same network gate and action as btnWifi.
	 */
	public void onSharingClicked(View view) {
		try {
			int availableNetworks = NetworkUtilities.getAvailableNetworks(BUZZPlayer.this);

			Boolean bConnect = false;
			if (availableNetworks > 0) {
				if (availableNetworks < 2) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
					int useEDGE = app_preferences.getInt("EnableCellularNetworkPreference", 0);
					if (useEDGE > 0) {
						bConnect = true;
					}
				} else {
					bConnect = true;
				}
			}

			if (bConnect) {
				FileSharingFragment fragment = new FileSharingFragment();
				showPopoverWithRootFragment(fragment, null, null, null);
			} else {
				AlertDialog.Builder alertWrong = new AlertDialog.Builder(this);
				alertWrong.setIcon(R.drawable.ic_menu_about);
				alertWrong.setTitle(CommonUtility.getLocalizedString(R.string.FileSharing));
				alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.NoNetworkBrowser));
				alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertWrong.show();
			}
		} catch (Exception e) {

		}
	}

	public void playMediaItems(ArrayList<MediaItemInfo> songItems, int index, ArrayList<MediaItemInfo> subtitles) {
		try {
			stopThumbnailLoadingThread();

			boolean replaceIPAddress = SettingsNetworkFragment.getCheckAutolookupServerAddressPreference();
			if (replaceIPAddress) {
				for (MediaItemInfo mediaItem : songItems) {
					replaceIPAddressForMediaItemInfo(mediaItem);
					String strPath = mediaItem.getPath();
					if (strPath.startsWith("buzzplayer://")) {
						strPath = strPath.substring(13);
						mediaItem.setPath(strPath);
					}
				}
			}

			if (mMediaPlayer == null) {
				mMediaPlayer = new BUZZMediaPlayer();
				mMediaPlayer.setPlayItems(songItems, index, subtitles, false);

				RelativeLayout playerContainer = (RelativeLayout) findViewById(R.id.player_screen_full);
				playerContainer.setVisibility(View.VISIBLE);

				FragmentTransaction ftTabContent = getFragmentManager().beginTransaction();
				ftTabContent.add(R.id.player_screen, mMediaPlayer);
				ftTabContent.commit();

				findViewById(R.id.main_content_container).setVisibility(View.GONE);
			} else {
				// The stop reason is set before nativeDone so the player sees it while stopping;
				// the 500 ms sleep blocks the calling thread before the new list is set.
				mMediaPlayer.mStopReason = BUZZMediaPlayer.STOPREASON_KEEPUI;
				mMediaPlayer.nativeDone();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mMediaPlayer.setPlayItems(songItems, index, subtitles, true);

				// In popup mode the browser stays visible behind the player.
				if (!mMediaPlayer.isRunningPopup()) {
					findViewById(R.id.main_content_container).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the playlist picker in a new popover, or pushes it onto the open one.
	 */
	public void addMediaItemsToPlaylist(ArrayList<MediaItemInfo> songItems) {
		AddToPlaylistFragment fragment = new AddToPlaylistFragment(songItems);

		if (!isShowingPopover()) {
			showPopoverWithRootFragment(fragment, null, null, null);
		} else {
			getPopoverFragment().pushFragment(fragment, true);
		}
	}

	public boolean isTabIdAlreadyExist(String tabId) {
		TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
		return tabsFragment.getTabManager().isTabAreadyExist(tabId);
	}

	/**
	 * Selects the first tab of the tab manager.
	 */
	public void selectLocalBrowserTab() {
		TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
		tabsFragment.getTabManager().selectFirstTab();
	}

	/**
	 * Dispatches toolbar buttons by item id; v must be a CustomBarButtonView or the cast throws.
	 * History and playlists open a tab under a fixed id, or select it if it is open, so each
	 * appears once. Ids not listed return false.
	 */
	@Override
	public boolean onBarButtonViewClick(View v) {
		String tabId = "";

		boolean bRetValue = false;
		CustomBarButtonView bbtView = (CustomBarButtonView)v;
		BarButtonItem item = bbtView.getBarButtonItem();
		switch (item.getItemId()) {
			case R.id.toolbar_button_connect_to_server:
				btnAddConnectTo(null);
				bRetValue = true;
				break;

			case R.id.toolbar_button_internet_browser:
				btnInternetBrowser(null);
				bRetValue = true;
				break;

			case R.id.toolbar_button_downloads:
				btnDownload(null);
				bRetValue = true;
				break;

			case R.id.toolbar_button_share_server:
				btnWifi(null);
				bRetValue = true;
				break;

			case R.id.toolbar_button_history:
				tabId = "TabID_History";
				TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
				if (tabsFragment.getTabManager().isTabAreadyExist(tabId)) {
					tabsFragment.getTabManager().selectTabByTag(tabId);
					bRetValue = true;
				} else {
					HistoryManagerFragment fragment = new HistoryManagerFragment();
					String title = CommonUtility.getLocalizedString(R.string.nameButtonHistory);
					tabsFragment.getTabManager().addTab(tabId, title, fragment);
					bRetValue = true;
				}
				break;

			case R.id.toolbar_button_playlist:
				tabId = "TabID_Playlist";
				tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
				if (tabsFragment.getTabManager().isTabAreadyExist(tabId)) {
					tabsFragment.getTabManager().selectTabByTag(tabId);
					bRetValue = true;
				} else {
					PlaylistsManagerFragment fragment = new PlaylistsManagerFragment();
					String title = CommonUtility.getLocalizedString(R.string.nameButtonPlaylists);
					tabsFragment.getTabManager().addTab(tabId, title, fragment);
					bRetValue = true;
				}
				break;

			case R.id.toolbar_button_settings:
				btnSetting(null);
				bRetValue = true;
				break;

			case R.id.toolbar_button_help:
				btnHelp(null);
				bRetValue = true;
				break;
		}

		return bRetValue;
	}

	/**
	 * Choice from the name-clash dialog, 0 Keep Both and 1 Replace. copyLocalItems and
	 * moveLocalItems reset it to 0, and all four perform methods read it.
	 */
	private int mPositionAlertIndex = 0;

	/**
	 * createNewFolder checks write permission before showing the dialog, validates after OK,
	 * treats any nonzero code other than 1 as already-exists, and treats any nonzero createFolder
	 * result as failure.
	 */
	public interface OnCreateFolderListener {
        /**
         * 0: Valid name
         * 1: Invalid name
         * 2: Already exist
         */
		int isValidFolderName(String name);

		int createFolder(String name);

		void onFolderCreated(String name);

		void onFolderCreateFailed(String name);

		boolean checkWritePermissionAtDestination();
	}

	/**
	 * renameItem shows its already-exists text whenever isValidItemName returns false, and treats
	 * any nonzero rename result as failure.
	 */
	public interface OnRenameItemListener {
		Boolean isValidItemName(String name);

		int rename(String name);

		void onItemRenamed(String name);

		void onItemRenameFailed(String name);

		boolean checkWritePermissionAtDestination();
	}

	/**
	 * Every call in this class passes null as the message.
	 */
	public interface OnCopyLocalItemListener<T> {
		void onItemsCopied(ArrayList<T> processedItems, ArrayList<T> destItems, boolean success, String message);
	}

	public interface OnMoveLocalItemListener<T> {
		void onItemsMoved(ArrayList<T> processedItems, ArrayList<T> destItems, boolean success, String message);
	}

	public interface OnDeleteLocalItemListener<T> {
		void onItemsDeleted(ArrayList<T> processedItems, boolean success, String message);
	}

	/**
	 * Asks for a folder name only when the listener allows writing at the destination. On OK the
	 * name is validated, then created; success calls onFolderCreated, failure calls
	 * onFolderCreateFailed and shows an error. Cancel just closes.
	 */
	public void createNewFolder(final OnCreateFolderListener listerner) {
		if (!listerner.checkWritePermissionAtDestination()) {
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(CommonUtility.getLocalizedString(R.string.NewFolder));
		alert.setIcon(R.drawable.ic_menu_add);

		final EditText input = new EditText(BUZZPlayer.this);
		input.setSingleLine();
		// The visible-password variation keeps the keyboard from suggesting or autocorrecting the
		// name while still showing it as plain text.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		alert.setView(input);
		alert.setMessage(CommonUtility.getLocalizedString(R.string.NewFolderMess));
		alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = input.getText().toString();

                // Validate and check if folder already exist
                int error = listerner.isValidFolderName(name);
                if (error != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BUZZPlayer.this);
                    builder.setIcon(R.drawable.ic_menu_about);

                    String s;
                    // Code 1 shows the invalid-name text; any other nonzero code, such as 2, shows
                    // the already-exists text with the name filled in.
                    if (error == 1) {
                        s = CommonUtility.getLocalizedString(R.string.CreateNewFolderInvalidNameMess);
                    } else {
                        s = String.format(CommonUtility.getLocalizedString(R.string.CreateNewFolderAlreadyExistMess), name);
                    }

                    builder.setTitle(CommonUtility.getLocalizedString(R.string.NewFolder)).setMessage(s).setCancelable(false).setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else { // Create new local folder
                    int errcode = listerner.createFolder(name);
                    if (errcode == 0) { // Successfully
                        listerner.onFolderCreated(name);
                    } else { // Failed. Could be no permission to write
                        listerner.onFolderCreateFailed(name);

                        AlertDialog.Builder builder = new AlertDialog.Builder(BUZZPlayer.this);
                        builder.setIcon(R.drawable.ic_menu_about);
                        builder.setTitle(CommonUtility.getLocalizedString(R.string.Error)).setMessage(CommonUtility.getLocalizedString(R.string.ErroCreateNewFolderMess)).setCancelable(false).setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
			}
		});
		alert.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * Shows a rename dialog prefilled with the current name, only when writing is allowed. An
	 * empty entry closes the dialog silently; a rejected name shows the already-exists text; a
	 * nonzero rename result calls onItemRenameFailed and shows both names in the alert.
	 */
	public void renameItem(String originalName, final OnRenameItemListener listerner) {
		if (!listerner.checkWritePermissionAtDestination()) {
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(CommonUtility.getLocalizedString(R.string.Rename));
		alert.setIcon(R.drawable.ic_menu_rename);

		final EditText input = new EditText(BUZZPlayer.this);
		input.setSingleLine();
		input.setHint(originalName);
		input.setText(originalName);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		// Selects the prefilled name so typing replaces it.
		input.selectAll();
		alert.setView(input);
		alert.setMessage(CommonUtility.getLocalizedString(R.string.EnterNewName));
		alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Rename), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = input.getText().toString();

				if (name.length() == 0) {
					return;
				}

				Boolean isValidName = listerner.isValidItemName(name);
                if (!isValidName) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BUZZPlayer.this);
					builder.setIcon(R.drawable.ic_menu_about);

					builder.setTitle(CommonUtility.getLocalizedString(R.string.InvalidFileName)).setMessage(CommonUtility.getLocalizedString(R.string.ItemAlreadyExist)).setCancelable(false).setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					int errcode = listerner.rename(name);
					if (errcode == 0) {
						listerner.onItemRenamed(name);
					} else {
						listerner.onItemRenameFailed(name);

						String strFormat = CommonUtility.getLocalizedString(R.string.RenameFailedFromTo);
						String strMessage = String.format(Locale.getDefault(), strFormat, originalName, name);

						AlertDialog.Builder builder = new AlertDialog.Builder(BUZZPlayer.this);
						builder.setIcon(R.drawable.ic_menu_about);
						builder.setTitle(CommonUtility.getLocalizedString(R.string.RenameFailed)).setMessage(strMessage).setCancelable(false).setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		});
		alert.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * Lets the user pick a local folder, starting from the currentDestinationFolder path, and
	 * downloads each shared item there. The left button creates a folder in the folder being
	 * browsed; the right button checks write permission, starts one copier per item, closes the
	 * popover and may show a toast.
	 */
	public void copyToDevice(final ArrayList<ShareItemInfo> items) {
		String destinationPath = CommonUtility.getPathFromPrefs("currentDestinationFolder");
		final DestinationFolderSelector fragment = new DestinationFolderSelector(destinationPath);

		View.OnClickListener leftOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Log.i("mLeftToolbarButtonOnclickListerner", "### Create folder");
                final NavigationFragment naviManager = fragment.getNavigationManager();
                createNewFolder(new OnCreateFolderListener() {
                    @Override
                    public void onFolderCreated(String name) {
                        localFilesDidChange();
                    }

                    @Override
                    public void onFolderCreateFailed(String name) {

                    }

                    @Override
                    public int isValidFolderName(String name) {
                        // Each callback re-reads the top fragment, so the folder used is the one
                        // shown at that moment, not the one shown when the dialog opened.
                        DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();

                        String dest = topFragment.getCurrentPath();
                        String strNewFolder = dest + "/" + name;

                        File newFolder = new File(strNewFolder);
                        // Only existence is checked; 2 selects the already-exists text.
                        return newFolder.exists() ? 2 : 0;
                    }

                    @Override
                    public int createFolder(String name) {
                        DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();

                        String dest = topFragment.getCurrentPath();
                        String strNewFolder = dest + "/" + name;

                        File newFolder = new File(strNewFolder);
                        // mkdir creates one level only; a false result becomes code 1 and the
                        // error alert.
                        return newFolder.mkdir() ? 0 : 1;
                    }

                    @Override
                    public boolean checkWritePermissionAtDestination() {
                        DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();

                        String destPath = topFragment.getCurrentPath();
                        boolean bAllowWrite = CommonUtility.checkWritePermissionAtPath(destPath);
                        if (!bAllowWrite) {
                            CommonUtility.showAlertWithTitleMessage(BUZZPlayer.this,
                                    CommonUtility.getLocalizedString(R.string.Information),
                                    CommonUtility.getLocalizedString(R.string.NoPermission));
                            return false;
                        }

                        return true;
                    }
                });
			}
		};

		View.OnClickListener rightOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationFragment naviManager = fragment.getNavigationManager();
				DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();

				String destPath = topFragment.getCurrentPath();
				boolean bAllowWrite = CommonUtility.checkWritePermissionAtPath(destPath);
				if (bAllowWrite) {
					for (int loop = 0; loop < items.size(); ++loop) {
						ShareItemInfo item = items.get(loop);

						String dest = topFragment.getCurrentPath() + "/" + item.getName();
						// Skips any item whose name would resolve outside the chosen folder, such
						// as a remote name of "../x".
						if (!isPathInsideFolder(topFragment.getCurrentPath(), dest)) {
							continue;
						}

						Log.i("mLeftToolbarButtonOnclickListerner", "### Download");
						copyNetworkItem(item.getShareFullPath(true, true), dest, item.getSize(), item.isDirectory(), item.getName());
					}

					closePopover(true);

					// The toast appears only when the download-alert preference is on.
					boolean bShowProgress = SettingsNetworkFragment.getCheckDisplayAlertWhenDownloadPreference();
					if (bShowProgress) {
						String strMessage = CommonUtility.getLocalizedString(R.string.messageCopyToDevice);
						CommonUtility.ToastString(strMessage);
					}
				} else {
					CommonUtility.showAlertWithTitleMessage(BUZZPlayer.this,
							CommonUtility.getLocalizedString(R.string.Information),
							CommonUtility.getLocalizedString(R.string.NoPermission));
				}
			}
		};

		showPopoverWithRootFragment(fragment, null,
				leftOnClickListener, rightOnClickListener);
	}

	/**
	 * Compares canonical paths, which resolve ".", ".." and symbolic links, and appends the
	 * separator so "/sd/A" does not admit "/sd/AB/x". Example: folder /sd/Movies and path
	 * /sd/Movies/../x give /sd/x, which lacks the prefix, so false. The folder itself also yields
	 * false, as does any I/O error.
	 */
	private static boolean isPathInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Created by the setup thread, and closed and cleared by removeDiscoveryListener.
	 */
	private JmDNS jmdns = null;
	/**
	 * One listener serves every service type; stopServiceDiscovery clears it.
	 */
	private ServiceListener listener = null;
	/**
	 * Fully qualified DNS-SD types ending in a dot; serviceResolved adds the dot to event types
	 * that lack it before comparing.
	 */
	private final String SAMBA_SERVICE_TYPE = "_smb._tcp.local.";
	private final String AFP_SERVICE_TYPE = "_afpovertcp._tcp.local.";
	private final String FTP_SERVICE_TYPE = "_ftp._tcp.local.";
	private final String WEBDAV_SERVICE_TYPE = "_webdav._tcp.local.";

	private final String AIRPLAY_SERVICE_TYPE = "_airplay._tcp.local.";

	public void initializeDiscoveryListener() {
		// Setup runs on its own thread because JmDNS.create does network I/O.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				synchronized (mDiscoveryLock) {
				// Nothing is set up once a pause has come first, or when a lock is already held by
				// the setup for this resume.
				if (m_IsPausing || lock != null) {
					return;
				}
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				lock = wifi.createMulticastLock("mylockthereturn");
				// With reference counting on, each acquire needs a matching release;
				// removeDiscoveryListener releases once and clears the field.
				lock.setReferenceCounted(true);
				lock.acquire();
				try {
					jmdns = JmDNS.create();
					listener = new ServiceListener() {
						// AIRPLAY_SERVICE_TYPE events go to the device list. Other types, when
						// auto-discovery is on, use the first non-loopback IPv4 address and become
						// entries with type codes 0 for SMB, 1 for AFP, 2 for FTP and 4 for
						// WebDAV; code 3 is used by addUPNPServer. The browser is asked to refresh
						// even when auto-discovery is off.
						@Override
						public void serviceResolved(ServiceEvent ev) {
							String serviceType = ev.getType();
							if (serviceType.endsWith(AIRPLAY_SERVICE_TYPE)) {
								Log.i("TAG", "### AIRPLAY_SERVICE_TYPE resolved: " +
										ev.getInfo().getQualifiedName() + " port:" + ev.getInfo().getPort());

								onAirPlayServiceResolved(ev);
							} else {
								boolean autodiscover = SettingsNetworkFragment.getCheckAutoDiscoverLocalServersPreference();
								if (autodiscover) {
									String address = "";
									if (ev.getInfo().getInetAddresses() != null && ev.getInfo().getInetAddresses().length > 0) {
										InetAddress[] addyArray = ev.getInfo().getInetAddresses();
										for (int i = 0; i < addyArray.length; i++) {
											InetAddress iAddress = addyArray[i];

											if (!iAddress.isLoopbackAddress()) {
												String currentIP = iAddress.getHostAddress();
												boolean bActive = InetAddressUtils.isIPv4Address(currentIP);
												if (bActive) {
													Log.i("address", "address: " + currentIP);
													address = currentIP;
													break;
												}
											}
										}
									}
									// Drops a leading "/" from the address if one is present.
									if (address.startsWith("/")) {
										address = address.substring(1);
									}

									// Events that resolved to no IPv4 address add nothing.
									if (!address.isEmpty()) {
										// DNS-SD escapes a space as "\032" (decimal 32); both the
										// doubly and singly escaped forms become spaces, so
										// "My\032NAS" shows as "My NAS".
										String title = ev.getInfo().getName().replace("\\\\032", " ");
										title = title.replace("\\032", " ");
										final ServerItemInfo o1 = new ServerItemInfo();
										o1.setShareName(title);

										String strServerInfo = null;

										// Normalising to a trailing dot lets the endsWith tests
										// match whichever form the event reported.
										if (!serviceType.endsWith(".")) {
											serviceType += ".";
										}
										if (serviceType.endsWith(SAMBA_SERVICE_TYPE)) {
											strServerInfo = "smb://" + address;
											o1.setShareLink(strServerInfo);
											o1.setShareTypeServer(0);
										} else if (serviceType.endsWith(AFP_SERVICE_TYPE)) {
											strServerInfo = "afp://" + address;
											o1.setShareLink(strServerInfo);
											o1.setShareTypeServer(1);
										} else if (serviceType.endsWith(FTP_SERVICE_TYPE)) {
											strServerInfo = "ftp://" + address;
											o1.setShareLink(strServerInfo);
											o1.setShareTypeServer(2);
										} else if (serviceType.endsWith(WEBDAV_SERVICE_TYPE)) {
											strServerInfo = "dav://" + address + ":" + ev.getInfo().getPort();
											o1.setShareLink(strServerInfo);
											o1.setShareTypeServer(4);
										}

										o1.setManualAdded(false);
										// Both lists are changed on the UI thread.
										runOnUiThread(new Runnable() {
											public void run() {
												m_BounjourServers.add(o1);
												m_SharedServers.add(o1);
											}
										});
									}
								}
								if (BUZZNetworkFileBrowser.sharedInstance != null) {
									BUZZNetworkFileBrowser.sharedInstance.updateServers();
								}
							}
						}

						// Removes the first entry in each list whose name and scheme prefix match
						// the event. Here the type is compared with equals, without the
						// trailing-dot step of serviceResolved.
						@Override
						public void serviceRemoved(ServiceEvent ev) {
							String serviceType = ev.getType();

							if (serviceType.endsWith(AIRPLAY_SERVICE_TYPE)) {
								onAirPlayServiceRemoved(ev);
							} else {
								String strName = ev.getInfo().getName().replace("\\\\032", " ");
								strName = strName.replace("\\032", " ");

								String strServerInfo = null;
								if (serviceType.equals(SAMBA_SERVICE_TYPE)) {
									strServerInfo = "smb://";
								} else if (serviceType.equals(AFP_SERVICE_TYPE)) {
									strServerInfo = "afp://";
								} else if (serviceType.equals(FTP_SERVICE_TYPE)) {
									strServerInfo = "ftp://";
								} else if (serviceType.equals(WEBDAV_SERVICE_TYPE)) {
									strServerInfo = "dav://";
								}

								for (int loop = 0; loop < m_SharedServers.size(); loop++) {
									ServerItemInfo server = m_SharedServers.get(loop);
									if (server.getShareName().equals(strName) && server.getShareFullPath().startsWith(strServerInfo)) {
										m_SharedServers.remove(loop);
										break;
									}
								}

								for (int loop = 0; loop < m_BounjourServers.size(); loop++) {
									ServerItemInfo server = m_BounjourServers.get(loop);
									if (server.getShareName().equals(strName) && server.getShareFullPath().startsWith(strServerInfo)) {
										m_BounjourServers.remove(loop);
										break;
									}
								}

								if (BUZZNetworkFileBrowser.sharedInstance != null) {
									BUZZNetworkFileBrowser.sharedInstance.updateServers();
								}
							}
						}

						// Added events carry no address yet; requestServiceInfo with a 1 ms
						// timeout asks for the details, and serviceResolved runs when they arrive.
						@Override
						public void serviceAdded(final ServiceEvent event) {
							jmdns.requestServiceInfo(event.getType(), event.getName(), 1);
						}
					};

					discoverServices();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
		});
		thread.start();
	}

	/**
	 * Subscribes the listener to each server type enabled in settings and always to
	 * AIRPLAY_SERVICE_TYPE. Before setup has created both jmdns and listener it does nothing, and
	 * any exception is ignored.
	 */
	private void discoverServices() {
		try {
			if (jmdns != null && listener != null) {
				boolean bDiscoverableSambaServer = SettingsNetworkFragmentDiscoverableServerTypes.getCheckDiscoverableSambaServerPreference();
				boolean bDiscoverableFTPServer = SettingsNetworkFragmentDiscoverableServerTypes.getCheckDiscoverableFTPServerPreference();
				boolean bDiscoverableAFPServer = SettingsNetworkFragmentDiscoverableServerTypes.getCheckDiscoverableAFPServerPreference();
				boolean bDiscoverableWebDAVServer = SettingsNetworkFragmentDiscoverableServerTypes.getCheckDiscoverableWebDAVServerPreference();

				if (bDiscoverableSambaServer) {
					jmdns.addServiceListener(SAMBA_SERVICE_TYPE, listener);
				}

				if (bDiscoverableAFPServer) {
					jmdns.addServiceListener(AFP_SERVICE_TYPE, listener);
				}

				if (bDiscoverableFTPServer) {
					jmdns.addServiceListener(FTP_SERVICE_TYPE, listener);
				}

				if (bDiscoverableWebDAVServer) {
					jmdns.addServiceListener(WEBDAV_SERVICE_TYPE, listener);
				}

				jmdns.addServiceListener(AIRPLAY_SERVICE_TYPE, listener);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Under mDiscoveryLock it unsubscribes, unregisters and closes JmDNS, then releases the
	 * multicast lock. Clearing lock lets the next initializeDiscoveryListener set up again. The
	 * device list is emptied outside the lock.
	 */
	private void removeDiscoveryListener() {
		synchronized (mDiscoveryLock) {
			stopServiceDiscovery();
			if (jmdns != null) {
				jmdns.unregisterAllServices();
				try {
					jmdns.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				jmdns = null;
			}

			if (lock != null) {
				lock.release();
				lock = null;
			}
		}

		if (mAirPlayDevices != null) {
			mAirPlayDevices.clear();
		}
	}

	/**
	 * Removes the listener from all five types whether or not each was added, then clears it, so a
	 * second call does nothing; onDestroy also calls it.
	 */
	private void stopServiceDiscovery() {
		try {
			if (jmdns != null && listener != null) {
				jmdns.removeServiceListener(SAMBA_SERVICE_TYPE, listener);
				jmdns.removeServiceListener(AFP_SERVICE_TYPE, listener);
				jmdns.removeServiceListener(FTP_SERVICE_TYPE, listener);
				jmdns.removeServiceListener(WEBDAV_SERVICE_TYPE, listener);

				jmdns.removeServiceListener(AIRPLAY_SERVICE_TYPE, listener);
				listener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadSharedServers() {
		try {
			m_SharedServers.clear();

			boolean autodiscover = SettingsNetworkFragment.getCheckAutoDiscoverLocalServersPreference();
			if (autodiscover) {
				boolean bDiscoverableSambaServer = SettingsNetworkFragmentDiscoverableServerTypes.getCheckDiscoverableSambaServerPreference();
				boolean bDiscoverableUPnPServer = SettingsNetworkFragmentDiscoverableServerTypes.getCheckDiscoverableUPnPServerPreference();
				if (bDiscoverableUPnPServer) {
					int loop = 0;

					if (m_UPNPDiscoverThread != null) {
						for (loop = 0; loop < m_UPNPDiscoverThread.m_Servers.size(); loop++) {
							m_SharedServers.add(m_UPNPDiscoverThread.m_Servers.get(loop));
						}
					}

					for (loop = 0; loop < m_BounjourServers.size(); loop++) {
						m_SharedServers.add(m_BounjourServers.get(loop));
					}
				}

				if (bDiscoverableSambaServer) {
					Thread thread = new Thread(new Runnable() {
						public void run() {
							try {
								String[] arrServerInfos = m_ServerBrowser.getSMBServers().split("\n");
								for (int loop = 0; loop < arrServerInfos.length; loop++) {
									String strServerInfo = arrServerInfos[loop];
									if (strServerInfo.length() > 0) {
										String longServerInfo = "smb://" + strServerInfo;
										final ServerItemInfo o1 = new ServerItemInfo();
										o1.setShareName(strServerInfo);
										o1.setShareLink(longServerInfo);
										o1.setManualAdded(false);
										o1.setShareTypeServer(0);
										runOnUiThread(new Runnable() {
											public void run() {
												m_SharedServers.add(o1);
											}
										});
									}
								}

								runOnUiThread(new Runnable() {
									public void run() {
										if (BUZZNetworkFileBrowser.sharedInstance != null) {
											BUZZNetworkFileBrowser.sharedInstance.updateServers();
										}
									}
								});
							} catch (Exception e) {
							}
						}
					});
					thread.start();
				}
			}

			if (BUZZNetworkFileBrowser.sharedInstance != null) {
				BUZZNetworkFileBrowser.sharedInstance.updateServers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int addUPNPServer(String strName, String strLink) {
		try {
			boolean autodiscover = SettingsNetworkFragment.getCheckAutoDiscoverLocalServersPreference();
			boolean bDiscoverableUPnPServer = SettingsNetworkFragmentDiscoverableServerTypes.getCheckDiscoverableUPnPServerPreference();
			if (autodiscover && bDiscoverableUPnPServer) {
				String longServerInfo = "msv://" + strLink;

				Boolean bAdd = true;
				int loop = 0;
				for (loop = 0; loop < m_SharedServers.size(); loop++) {
					ServerItemInfo server = m_SharedServers.get(loop);
					if (server.getShareFullPath().equals(longServerInfo)) {
						bAdd = false;
						break;
					}
				}

				if (bAdd) {
					ServerItemInfo o1 = new ServerItemInfo();
					o1.setShareName(strName);
					o1.setShareLink(longServerInfo);
					o1.setManualAdded(false);
					o1.setShareTypeServer(3);
					m_SharedServers.add(o1);

					if (BUZZNetworkFileBrowser.sharedInstance != null) {
						BUZZNetworkFileBrowser.sharedInstance.updateServers();
					}
				}
			}
		} catch (Exception e) {
		}

		return 0;
	}

	public int removeUPNPServer(String strName, String strLink) {
		try {
			String longServerInfo = "msv://" + strLink;

			for (int loop = 0; loop < m_SharedServers.size(); loop++) {
				ServerItemInfo server = m_SharedServers.get(loop);
				if (server.getShareFullPath().equals(longServerInfo)) {
					m_SharedServers.remove(loop);
					if (BUZZNetworkFileBrowser.sharedInstance != null) {
						BUZZNetworkFileBrowser.sharedInstance.updateServers();
					}
					break;
				}
			}
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Finds the first shared server with the same type and name as the item's server. If its
	 * address differs from the stored one, the item's server info and the item itself are both
	 * rewritten from the old address to the new and true is returned; otherwise false. Example: an
	 * item saved with address A whose server is now listed at B is rewritten to B.
	 */
	public Boolean replaceIPAddressForMediaItemInfo(MediaItemInfo itemInfo) {
		Boolean value = false;
		try {
			ServerItemInfo serverInfo = itemInfo.getServerInfo();
			if (serverInfo != null && m_SharedServers.size() > 0) {
				String serverName = serverInfo.getShareName();
				String serverAddress = serverInfo.getServerIPAddress();

				String replaceServerAddress = null;
				for (ServerItemInfo curServer : m_SharedServers) {
					if (curServer.getShareTypeServer() == serverInfo.getShareTypeServer()) {
						if (curServer.getShareName().equals(serverName)) {
							replaceServerAddress = curServer.getServerIPAddress();
							break;
						}
					}
				}

				if (replaceServerAddress != null && serverAddress != null && !serverAddress.equals(replaceServerAddress)) {
					Log.i("TAG", "serverAddress: " + serverAddress + " .replaceServerAddress: " + replaceServerAddress);
					serverInfo.replaceServerIPAddress(serverAddress, replaceServerAddress);
					itemInfo.replaceIPAddress(serverAddress, replaceServerAddress);
					value = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Same lookup as replaceIPAddressForMediaItemInfo, rewriting only the server info; null input
	 * or an empty list returns false.
	 */
	public Boolean replaceIPAddressForServerInfo(ServerItemInfo serverInfo) {
		boolean value = false;
		if (serverInfo != null) {
			try {
				if (m_SharedServers.size() > 0) {
					String serverName = serverInfo.getShareName();
					String serverAddress = serverInfo.getServerIPAddress();

					String replaceServerAddress = null;
					for (ServerItemInfo curServer : m_SharedServers) {
						if (curServer.getShareTypeServer() == serverInfo.getShareTypeServer()) {
							if (curServer.getShareName().equals(serverName)) {
								replaceServerAddress = curServer.getServerIPAddress();
								break;
							}
						}
					}

					if (serverAddress != null && replaceServerAddress != null && !serverAddress.equals(replaceServerAddress)) {
						Log.i("TAG", "serverAddress: " + serverAddress + " .replaceServerAddress: " + replaceServerAddress);
						serverInfo.replaceServerIPAddress(serverAddress, replaceServerAddress);
						value = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * Lists the resolved device, then tells a running player one was added.
	 */
	private void onAirPlayServiceResolved(ServiceEvent info) {
		synchronized (mAirPlayDevices) {
			mAirPlayDevices.add(info);
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.onAirPlayDeviceAdded();
		}
	}

	/**
	 * Drops the matching event from the device list, then tells a running player.
	 */
	private void onAirPlayServiceRemoved(ServiceEvent info) {
		synchronized (mAirPlayDevices) {
			mAirPlayDevices.remove(info);
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.onAirPlayDeviceRemoved();
		}
	}

	public int getChromecastDevicesCount() {
		return mRouteCount;
	}

	public int getAirplayDevicesCount() {
		return mAirPlayDevices.size();
	}

	/**
	 * Out-of-range indexes return null.
	 */
	public ServiceEvent getAirplayDevice(int index) {
		ServiceEvent device = null;
		if (index >= 0 && index < mAirPlayDevices.size()) {
			device = mAirPlayDevices.get(index);
		}

		return device;
	}

	/**
	 * Least R+G+B sum, out of 765, for a sampled pixel to count as bright.
	 */
	private static final int MIN_BRIGHTNESS = 150;

	/**
	 * Face search stops after one face.
	 */
	private static final int MAX_FACES = 1;

	private Boolean useFaceDetection = false;

	/**
	 * Judges a candidate thumbnail of width*height RGBA bytes, so the array must hold at least
	 * width*height*4. Every fifth column and row is sampled, and one sample with R+G+B of at least
	 * 150 makes the frame bright. Example: pixel at column 10, row 20 of a 100-wide frame starts
	 * at byte (20*100+10)*4 = 8040. A bright frame returns 1 unless face detection is on, in which
	 * case a face is also needed; a dark frame returns 0. A pending stop request returns 1 at
	 * once.
	 */
	public int isThumbnailContainsFace(byte[] thumbnail, int width, int height) {
		if (requestStopLoadingThumbnail)  return 1;
		Boolean enough_brightness = false;
		for (int col = 0; col < width; col+=5) {
			for (int row = 0; row < height; row+=5) {
				int r = (thumbnail[(row * width + col) * 4] & 0xff);
				int g = (thumbnail[(row * width + col) * 4 + 1] & 0xff);
				int b = (thumbnail[(row * width + col) * 4 + 2] & 0xff);
				if (r + g + b >= MIN_BRIGHTNESS) {
					enough_brightness = true;
					break;
				}
			}
			if (enough_brightness) {
				break;
			}
		}

		if (enough_brightness) {
			if (!useFaceDetection) {
				return 1;
			}

			FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
			try {
				Bitmap outBitmap = null;
				try {
					outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (outBitmap == null)  return 0;

				outBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(thumbnail));

				Bitmap maskBitmap = Bitmap.createBitmap(outBitmap.getWidth(),
						outBitmap.getHeight(), Bitmap.Config.RGB_565);

				Canvas c = new Canvas();
				c.setBitmap(maskBitmap);
				Paint p = new Paint();
				p.setFilterBitmap(true);
				c.drawBitmap(outBitmap, 0, 0, p);
				outBitmap.recycle();

				FaceDetector fd = new FaceDetector(width, height, MAX_FACES);
				if (fd.findFaces(maskBitmap, faces) > 0) {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	private Thread thumbnailLoadingThread = null;
	/**
	 * Volatile so the worker sees the flag that stopThumbnailLoadingThread sets from another
	 * thread.
	 */
	private volatile Boolean requestStopLoadingThumbnail = false;
	/**
	 * Pending thumbnail requests, guarded by the list's own monitor; the worker handles the head
	 * and removes it only when done.
	 */
	private ArrayList<ThumbnailLoadingData> thumbnailLoadingItems = new ArrayList<ThumbnailLoadingData>();

	/**
	 * Clears the stop flag, queues the item unless a request for the same path, compared without
	 * case, is already queued, and starts the worker if none is running.
	 */
	public void loadThumbnailForItem(ThumbnailLoadingData item) {
		requestStopLoadingThumbnail = false;

		synchronized (thumbnailLoadingItems) {
			Boolean alreadyContains = false;
			for (int loop = 0; loop < thumbnailLoadingItems.size(); loop++) {
				ThumbnailLoadingData current = thumbnailLoadingItems.get(loop);
				if (current.path.equalsIgnoreCase(item.path)) {
					alreadyContains = true;
					break;
				}
			}

			if (!alreadyContains) {
				thumbnailLoadingItems.add(item);
			}
		}

		startThumbnailLoadingThread();
	}

	/**
	 * Sets the stop flag and waits for the worker to return, which can take as long as the current
	 * native call. The queue is kept, so the next loadThumbnailForItem resumes it.
	 */
	private void stopThumbnailLoadingThread() {
		if (thumbnailLoadingThread != null && thumbnailLoadingThread.isAlive()) {
			requestStopLoadingThumbnail = true;

			try {
				thumbnailLoadingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thumbnailLoadingThread = null;
		}
	}

	/**
	 * Removes the first queued request for the path; an item the worker is already processing
	 * still finishes.
	 */
	public void cancelLoadingThumbnailForItem(String path) {
		synchronized (thumbnailLoadingItems) {
			for (int loop = 0; loop < thumbnailLoadingItems.size(); loop++) {
				ThumbnailLoadingData current = thumbnailLoadingItems.get(loop);
				if (current.path.equalsIgnoreCase(path)) {
					thumbnailLoadingItems.remove(loop);
					break;
				}
			}
		}
	}

	/**
	 * Peeks without removing, so the item stays in the queue while processed and a duplicate
	 * request for it is refused.
	 */
	private ThumbnailLoadingData firstThumbnailLoadingItem() {
		synchronized (thumbnailLoadingItems) {
			return thumbnailLoadingItems.size() > 0 ? thumbnailLoadingItems.get(0) : null;
		}
	}

	/**
	 * Refuses to start while the player is playing; requests stay queued. The worker reads the
	 * position settings once per run, then takes items until the queue empties or a stop is
	 * requested. Video and image paths go through nativeGetThumbnail; other paths are decoded with
	 * BitmapFactory or fetched remotely and scaled to fit 256 pixels keeping the aspect ratio. A
	 * result is saved as PNG to savePath and reported to the item's listener.
	 */
	private void startThumbnailLoadingThread() {
		if (thumbnailLoadingThread == null || !thumbnailLoadingThread.isAlive()) {
			if (mMediaPlayer != null && mMediaPlayer.nativeIsPlaying() != 0) {
				return;
			}

			thumbnailLoadingThread = new Thread(new Runnable() {
				public void run() {
					try {
						// 256 * 256 * 4 = 262,144 bytes, room for a 256x256 RGBA frame, reused for
						// every item.
						byte[] frame = new byte[256 * 256 * 4];
						int[] dimesions = new int[2];

						int iThumbnailLocalAt = SettingsAppearanceLocalFileThumbnailFragment.getCheckGetLocalThumbnailImageAtPreference();
						int iThumbnailNetworkAt = SettingsAppearanceNetworkFileThumbnailFragment.getCheckGetThumbnailImageAtPreference();

						ThumbnailLoadingData currentItem;
						while (!requestStopLoadingThumbnail && (currentItem = firstThumbnailLoadingItem()) != null) {
							if (currentItem != null && currentItem.path != null) {
								// Network and local paths use their own position settings, and ftp
								// paths always use 0.
								int thumbnailAt = (CommonUtility.isNetworkPath(currentItem.path)) ? iThumbnailNetworkAt : iThumbnailLocalAt;
								if (currentItem.path.startsWith("ftp://")) {
									thumbnailAt = 0;
								}

								Boolean thumbnailConfigued = false;
								if (thumbnailConfigued) {

								} else {
									Bitmap outBitmap = null;
									int result = -1;

									if (isVideoFileType(currentItem.path) || isImageFileType(currentItem.path)) {
										result = nativeGetThumbnail(currentItem.path, thumbnailAt, frame, dimesions);
										if (result == 0 && !requestStopLoadingThumbnail && dimesions[0] > 0 && dimesions[1] > 0) {
											outBitmap = Bitmap.createBitmap(dimesions[0], dimesions[1], Bitmap.Config.ARGB_8888);
											if (outBitmap != null) {
												outBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame));
											}
										}
									} else {
										FileInputStream fis = null;
										try {
											Bitmap imageBitmap = null;
											if (currentItem.path.contains("://")) {
												imageBitmap = CommonUtility.getRemoteImage(currentItem.path);
											} else {
												fis = new FileInputStream(currentItem.path);
												imageBitmap = BitmapFactory.decodeStream(fis);
												fis.close();
											}

											if (imageBitmap != null) {
												int width = imageBitmap.getWidth();
												int height = imageBitmap.getHeight();

												if (width > 0 && height > 0) {
													int iThumbnailSize = 256;
													// Fits the longer side to 256: a 1920x1080 image
													// becomes 256 x (int)(256 * 1080/1920) = 256 x 144.
													if (width > height) {
														dimesions[0] = iThumbnailSize;
														dimesions[1] = (int) (iThumbnailSize * ((float) height / width));
													} else {
														dimesions[1] = iThumbnailSize;
														dimesions[0] = (int) (iThumbnailSize * ((float) width / height));
													}

													int iFrameStartXIndex = (256 - dimesions[0]) / 2;
													int iFrameEndXIndex = 256 - iFrameStartXIndex;
													int iFrameStartYIndex = (256 - dimesions[1]) / 2;
													int iFrameEndYIndex = 256 - iFrameStartYIndex;
													outBitmap = Bitmap.createScaledBitmap(imageBitmap, dimesions[0], dimesions[1], false);

													result = 0;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (fis != null) {
												fis.close();
											}
										}
									}

									// The file is written only on success with no stop request
									// pending, and the listener runs after the file is closed.
									if (result == 0 && !requestStopLoadingThumbnail && outBitmap != null) {
										try {
											FileOutputStream os = new FileOutputStream(new File(currentItem.savePath));
											outBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
											os.flush();
											os.close();

											if (currentItem.onDoneListenrner != null) {
												currentItem.onDoneListenrner.onLoadThumbnailDone(currentItem.path);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								// The item is removed whether or not a thumbnail was made, so a
								// failed item is not retried in this run.
								synchronized (thumbnailLoadingItems) {
									thumbnailLoadingItems.remove(currentItem);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thumbnailLoadingThread.start();
		}
	}

	/**
	 * Adds and starts the watcher without checking for another on the same path; null is ignored.
	 */
	public void addFolderWatcher(FolderWatcher folderWatcher) {
		if (folderWatcher == null)
			return;

		ArrayList<FolderWatcher> watchers = getFolderWatchers();
		watchers.add(folderWatcher);
		folderWatcher.startWatching();
	}

	/**
	 * Keeps one watcher per path, compared without case, watching writes, creation, deletion and
	 * moves of entries and of the folder itself. A new watcher starts before it is listed, and the
	 * listener, when given, is attached to the existing or new watcher.
	 */
	public void addFolderWatcherListenerForPath(String strPath, FolderWatcher.OnFolderWatcherListener listener) {
		if (strPath == null)
			return;

		ArrayList<FolderWatcher> watchers = getFolderWatchers();
		FolderWatcher folderWatcher = getFolderWatcherForPath(watchers, strPath);
		if (folderWatcher == null) {
			int watchedEvent = FileObserver.CLOSE_WRITE | FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
					| FileObserver.MOVE_SELF | FileObserver.DELETE_SELF;

			folderWatcher = new FolderWatcher(strPath, watchedEvent);
			folderWatcher.startWatching();

			watchers.add(folderWatcher);
		}

		if (listener != null) {
			folderWatcher.addListener(listener);
		}
	}

	/**
	 * Detaches the listener and, when none remain, stops and drops the watcher; every remaining
	 * watcher is then started again, including those already watching.
	 */
	public void removeFolderWatcherListenerForPath(String strPath, FolderWatcher.OnFolderWatcherListener listener) {
		if (strPath == null)
			return;

		ArrayList<FolderWatcher> watchers = getFolderWatchers();
		FolderWatcher folderWatcher = getFolderWatcherForPath(watchers, strPath);
		if (folderWatcher != null) {
			if (listener != null) {
				folderWatcher.removeListener(listener);
			}
			if (folderWatcher.getFolderListeners().size() == 0) {
				folderWatcher.stopWatching();
				watchers.remove(folderWatcher);
			}

			startAllFolderWatchers();
		}
	}

	/**
	 * First watcher whose source path equals strPath without regard to case, or null.
	 */
	private FolderWatcher getFolderWatcherForPath(ArrayList<FolderWatcher> watchers, String strPath) {
		FolderWatcher folderWatcher = null;
		for (int idx = 0; idx < watchers.size(); idx++) {
			FolderWatcher watcher = watchers.get(idx);
			if (watcher.getSourcePath().equalsIgnoreCase(strPath)) {
				folderWatcher = watcher;
				break;
			}
		}
		return folderWatcher;
	}

	private void stopAllFolderWatchers() {
		ArrayList<FolderWatcher> watchers = getFolderWatchers();
		for (int idx = 0; idx < watchers.size(); idx++) {
			FolderWatcher watcher = watchers.get(idx);
			watcher.stopWatching();
		}
	}

	private void startAllFolderWatchers() {
		ArrayList<FolderWatcher> watchers = getFolderWatchers();
		for (int idx = 0; idx < watchers.size(); idx++) {
			FolderWatcher watcher = watchers.get(idx);
			watcher.startWatching();
		}
	}

	public ArrayList<FolderWatcher> m_LocalFolderWatchers = null;

	/**
	 * Creates the list on first use, so callers never get null.
	 */
	public ArrayList<FolderWatcher> getFolderWatchers() {
		if (m_LocalFolderWatchers == null) {
			 m_LocalFolderWatchers = new ArrayList<FolderWatcher>();
		}
		return m_LocalFolderWatchers;
	}

	/**
	 * Decides whether a sharing client may connect. When the matching sharing preference is off,
	 * every host is allowed; when on, a host listed on the black list is refused, one on the white
	 * list is allowed, and any other is asked about. OK adds it to the white list, while Cancel or
	 * dismissing adds it to the black list. The caller then polls every 10 ms for the answer, so
	 * calling this on the UI thread would block forever, because the dialog is posted to that same
	 * thread.
	 */
	public Boolean allowClientToConnect(final String host, Boolean isWebDAV) {
		Boolean value = true;

		boolean askPermission = false;
		if (isWebDAV) {
			askPermission = SettingsFileSharingFragment.getCheckWebDAVPSharingPreference();
		} else {
			askPermission = SettingsFileSharingFragment.getCheckUPnPSharingPreference();
		}

		if (askPermission) {
			if (mBlackList.contains(host)) {
				value = false;
			} else if (mWhiteList.contains(host)) {
				value = true;
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								BUZZPlayer.this);
						alert.setIcon(R.drawable.ic_menu_about);
						alert.setTitle(CommonUtility.getLocalizedString(R.string.ConnectReques));

						alert.setMessage(String.format(CommonUtility.getLocalizedString(R.string.TriesToConnect), host));

						alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										mWhiteList.add(host);
									}
								});

						alert.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										mBlackList.add(host);
									}
								});

						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								mBlackList.add(host);
							}
						});
						alert.show();
					}
				});

				// Wait until the user answers the dialog
				while (!mBlackList.contains(host) && !mWhiteList.contains(host)) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Answers are kept for the life of the activity, so each host is asked once.
				value = mWhiteList.contains(host);
			}
		}

		return value;
	}

	/**
	 * Deletes any earlier config file and, when CustomizeSambaConfig is on (the default), writes a
	 * [global] section and passes its path to the native layer; otherwise null is passed. With the
	 * defaults the file sets "client lanman auth = yes" and "client ntlmv2 auth = no". The file
	 * lives in the network thumbnail cache folder, which checkCacheDir may prune by age, and
	 * onCreate writes it again on every start.
	 */
	public void setupSAMBAConfig() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
		Boolean customize = app_preferences.getBoolean("CustomizeSambaConfig", true);

		File cacheDir = CommonUtility.networkThumbnailCacheDir(true);
		String configPath = cacheDir.getAbsolutePath() + "/samba.cfg";
		File configFile = new File(configPath);
		if (configFile.exists()) {
			configFile.delete();
		}

		if (customize) {
			try {
				Boolean useLANMAN = app_preferences.getBoolean("UseLANMANAuthorization", true);
				Boolean useLANMANV2 = app_preferences.getBoolean("UseLANMANAuthorizationV2", false);

				String strContent = String.format("[global]\nlanman auth = yes\nclient lanman auth = %s\nclient ntlmv2 auth = %s\n\n",
						(useLANMAN) ? "yes" : "no",
						(useLANMANV2) ? "yes" : "no");

				FileOutputStream os = new FileOutputStream(configFile);
				os.write(strContent.getBytes(Charset.forName("UTF-8")));
				os.flush();
				os.close();

				nativeSetSAMBAConfigFile(configPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			nativeSetSAMBAConfigFile(null);
		}
	}

	/**
	 * Created by playMediaItems and cleared by onMediaPlayerFinished; thumbnails, cast and device
	 * callbacks check it first.
	 */
	private BUZZMediaPlayer mMediaPlayer = null;

	public void onMediaPlayerFinished() {
		mMediaPlayer = null;
	}

	public BUZZMediaPlayer getMediaPlayerInstance() {
		return mMediaPlayer;
	}

	public native void nativeOnCreate();

	public native void nativeOnDestroy();

	/**
	 * The thumbnail worker treats 0 as success and reads width and height from dimensions[0] and
	 * dimensions[1].
	 */
	public native int nativeGetThumbnail(String path, int thumbnailAt, byte[] frame, int[] dimensions);

	public native void nativeSetCacheDir(String cacheDir);

	public native void nativeSetSAMBAConfigFile(String configPath);

	/**
	 * Sums file lengths recursively; a missing or unlistable folder counts as 0.
	 */
	public static long getFolderSize(File dir) {
		if (dir.exists()) {
			long result = 0;
			File[] fileList = dir.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					// Recursive call if it's a directory
					if (fileList[i].isDirectory()) {
						result += getFolderSize(fileList[i]);
					} else {
						// Sum the file size in bytes
						result += fileList[i].length();
					}
				}
				return result; // return the file size
			}
		}
		return 0;
	}

	/**
	 * Decimal bytes, about 95.4 MiB.
	 */
	private static final long MAX_CACHE_SIZE = 100000000L; // 100 mbs
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms.
	 */
	private static final long MAX_CACHE_TIME = 7 * 24 * 60 * 60 * 1000L; // 7 days

	/**
	 * Looks only at top-level entries and deletes any whose last-modified time is more than seven
	 * days old. A folder's time changes when entries inside it are added or removed.
	 */
	private void cleanupCacheDir(File dir) {
		try {
			File[] fileList = dir.listFiles();
			if (fileList != null) {
				long currentTime = new Date().getTime();
				for (int i = 0; i < fileList.length; i++) {
					long fileTime = fileList[i].lastModified();
					if (currentTime - fileTime > MAX_CACHE_TIME) {
						CommonUtility.deleteItem(fileList[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Measures the whole cache folder, and only when it exceeds the limit ages out entries in the
	 * network and local thumbnail folders. The size is not measured again, so the cache can stay
	 * above the limit when its files are recent.
	 */
	private void checkCacheDir() {
		try {
			File cacheDirFile = getCacheDir();
			if (cacheDirFile != null) {
				long size = getFolderSize(cacheDirFile);
				if (size > MAX_CACHE_SIZE) {
					File networkCacheDir = CommonUtility.networkThumbnailCacheDir(false);
					if (networkCacheDir != null) {
						if (networkCacheDir.exists()) {
							cleanupCacheDir(networkCacheDir);
						}
					}

					File localCacheDir = CommonUtility.localThumbnailCacheDir(false);
					if (localCacheDir != null) {
						if (localCacheDir.exists()) {
							cleanupCacheDir(localCacheDir);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BaseFragment getTopTabFragment() {
		TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
		BaseFragment topFragment = tabsFragment.getCurrentFragment();
		return topFragment;
	}

	public BaseFragment getTopFragmentAtTabIndex(int tabIndex) {
		TabsFragment tabsFragment = (TabsFragment) getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment);
		BaseFragment topFragment = tabsFragment.topFragmentAtTabIndex(tabIndex);
		return topFragment;
	}

	/**
	 * Publishes true while any copier is listed and false otherwise.
	 */
	private void shareServerStatusDidChange() {
		CommonUtility.setBoolValueForPreference(PREF_DOWNLOAD_STATUS_DID_CHANGE, m_Copiers != null && m_Copiers.size() > 0);
	}

    public boolean isDownloading() {
        return m_Copiers != null && m_Copiers.size() > 0;
	}

	/**
	 * Toggles the stored value; the default of true means the first call stores false.
	 */
	public void localFilesDidChange() {
		boolean isValue = CommonUtility.getBoolValueFromPreference(PREF_LOCAL_FILES_DID_CHANGE, true);
		CommonUtility.setBoolValueForPreference(PREF_LOCAL_FILES_DID_CHANGE, !isValue);
	}
}
