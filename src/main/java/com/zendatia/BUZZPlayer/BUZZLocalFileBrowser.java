/*
 * Browses the device's local storage in one of three modes and runs file actions on what it lists.
 * Mode 2 lists one folder at a time. Modes 0 and 1 show one flat list of video or audio files
 * gathered from the whole tree. That flat list is read first from a cached preference string, then
 * rebuilt by a low-priority background thread that walks from "/" and swaps the result into the
 * list on the UI thread. mStrSelectedItem holds the current folder path. Each folder push creates
 * a new instance of this fragment, and the saved preference path lets a mode switch or the next
 * launch reopen the last folder. Copy, move, rename, delete and compress first stop that
 * background scan, and afterwards either rewrite the cached list or ask the activity to reload.
 */
package com.zendatia.BUZZPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.FolderWatcher;
import com.zendatia.BUZZPlayer.baseUI.MimeUtils;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverFragment;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceLocalFileThumbnailFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Fragment for one folder level. It also registers with the activity's folder watcher so changes
 * on disk in the shown folder reload the list.
 */
public class BUZZLocalFileBrowser extends BaseFileBrowser<LocalItemInfo> implements FolderWatcher.OnFolderWatcherListener {

	/**
	 * Preference key for the last folder opened in folder-structure mode (mode 2), written by
	 * openFolder and didBackPressed and read back by onChangeToBrowseMode.
	 */
	public final static String KEY_CURRENT_LOCAL_FOLDER = "currentLocalFolder";

	/**
	 * Top folder used when no valid current folder exists; setupRootFile picks it again on each
	 * call from the MediaRootFolderPreference setting.
	 */
	protected File rootFile;
	/**
	 * Absolute path of the folder this instance shows. getWorkingFolder replaces a missing or
	 * non-directory path with rootFile's path, and in modes 0 and 1 onChangeToBrowseMode sets it
	 * to "/".
	 */
	protected String mStrSelectedItem = null;
	/**
	 * Background thread that walks the tree for modes 0 and 1. File actions interrupt it and join
	 * it before they touch the disk, so the walk does not list items while they are moved or
	 * deleted.
	 */
	private Thread mLoadingRootFolderThread = null;
	/**
	 * Canonical folder paths the tree walk has already visited. Both the loader's own walk and the
	 * background thread use it, so every access is synchronized on the list itself.
	 */
	private ArrayList<String> mProcessedFolderPath = new ArrayList<String>();
	/**
	 * Preference key that openFolder and didBackPressed write the current path under. Every
	 * constructor path here sets it to KEY_CURRENT_LOCAL_FOLDER.
	 */
	protected String mStrSavePathToPrefKey;

	/**
	 * Default mode and sub-mode come from preferences. The sub-mode default 15 is 1|2|4|8, so the
	 * folders, videos, audios and others filter bits are all set.
	 */
	public BUZZLocalFileBrowser() {
		super();
		mStrSavePathToPrefKey = KEY_CURRENT_LOCAL_FOLDER;
		mSupportBrowseFilterPopup = true;
		mMediaMode = CommonUtility.getIntValueFromPreference("mediaMode", 2);
		mMediaSubMode = CommonUtility.getIntValueFromPreference("mediaSubMode", 15);
	}

	/**
	 * Starts the fragment at selectedPath by passing it through setInitArguments under the same
	 * "currentFolder" key that openFolder and getBackArguments use.
	 */
	public BUZZLocalFileBrowser(String selectedPath) {
		super();
		Bundle args = new Bundle();
		args.putString("currentFolder", selectedPath);
		this.setInitArguments(args);
		mStrSavePathToPrefKey = KEY_CURRENT_LOCAL_FOLDER;
		mSupportBrowseFilterPopup = true;
		mMediaMode = CommonUtility.getIntValueFromPreference("mediaMode", 2);
		mMediaSubMode = CommonUtility.getIntValueFromPreference("mediaSubMode", 15);
	}

	/**
	 * Only the exact string "/" counts as root. A null path, or a path with a trailing slash such
	 * as "//", returns false.
	 */
	public static boolean isRootLocalPath(String path) {
		if (path != null && path.equals("/")) {
			return true;
		}
		return false;
	}

	/**
	 * Cuts the path at its last slash. For example "/sdcard/Music" has its last slash at index 7
	 * and gives "/sdcard". For "/sdcard" the slash is at index 0, so the else branch keeps only
	 * the first character, which gives "/". A null path returns null.
	 */
	public static String getParentPathOfLocalPath(String path) {
		String parentPath = null;
		if (path != null) {
			int index = path.lastIndexOf("/");
			if (index > 0) {
				parentPath = path.substring(0, index);
			} else {
				// Index 0 or -1 both end up here, and the result is the first character of the
				// path.
				parentPath = path.substring(0, 1);
			}
		}
		return parentPath;
	}

	/**
	 * Returns the last path segment, such as "Movies" for "/sdcard/Movies". Root maps to the
	 * device name, text with no slash is returned whole, and null or empty input returns null.
	 */
	public static String getNameOfLocalPath(String path) {
		String name = null;
		if (path != null && path.length() > 0) {
			if (isRootLocalPath(path)) {
				name = CommonUtility.getDeviceName();
			} else {
				int index = path.lastIndexOf("/");
				int pathLength = path.length();
				if (index < 0 || index + 1 > pathLength) {
					name = path.substring(0, pathLength);
				} else {
					name = path.substring(index + 1, pathLength);
				}
			}
		}
		return name;
	}

	/**
	 * Returns a full destination path, not only a name. If destFolder/fullSourceName is free it is
	 * returned as is. Otherwise numberOfCopy counts up from 1, and the first candidate built from
	 * the localized copy pattern that does not exist wins. The pattern takes the base name and the
	 * counter, plus the extension when the source has one.
	 */
	public static String getUniqueNameInDestinationFolder(String fullSourceName, String destFolder) {
		int numberOfCopy = 0;
		String destPath = destFolder + "/" + fullSourceName;
		String sourceExtension = BUZZPlayer.getExtension(fullSourceName);
		String sourceName = BUZZPlayer.getPathName(fullSourceName);
		File destFile = new File(destPath);
		String fullDuplicateName;
		boolean bExistExtension = false;

		// A name with no extension, or an empty one, uses the two-argument pattern so no stray
		// extension part is formatted in.
		if (sourceExtension != null && sourceExtension.length() > 0) {
			bExistExtension = true;
		}
		// Checks the file system on each pass, so a folder already holding copies 1 to 3 leaves
		// the loop at copy 4.
		while (destFile.exists()) {
			numberOfCopy++;
			if (!bExistExtension) {
				fullDuplicateName = String.format(CommonUtility.getLocalizedString(R.string.CopyFile_s_d_NoExtension), sourceName, numberOfCopy);
			} else {
				fullDuplicateName = String.format(CommonUtility.getLocalizedString(R.string.CopyFile_s_d_Extension_s), sourceName, numberOfCopy, sourceExtension);
			}
			destPath = destFolder + "/" + fullDuplicateName;
			destFile = new File(destPath);
		}
		return destPath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout only. Data loading and folder watching start in onActivityCreated,
		// once the activity exists.
		View view = inflater.inflate(R.layout.local, container, false);
		return view;
	}

	/**
	 * Waits for the background scan to finish before the base teardown, because the scan thread
	 * touches this fragment's lists and preferences.
	 */
	@Override
	public void onDestroy() {
		rootFile = null;
		mStrSelectedItem = null;
		mStrSavePathToPrefKey = null;
		cleanupThreadLoadingRootFolder();
		super.onDestroy();
	}
	
	/**
	 * Interrupts the scan and then joins it, so after this returns no walk is running. The field
	 * is cleared even when no thread was alive.
	 */
	private void cleanupThreadLoadingRootFolder() {
		if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
			mLoadingRootFolderThread.interrupt();
			try {
				mLoadingRootFolderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mLoadingRootFolderThread = null;
	}

	/**
	 * Stores the requested path in both mStrSelectedItem and a fresh mCurrentFolderItemInfo. The
	 * path is checked only later, in getWorkingFolder, so a null or stale path is accepted here.
	 */
	@Override
	public void setInitArguments(Bundle args) {
		super.setInitArguments(args);
		if (args != null) {
			mStrSelectedItem = args.getString("currentFolder");
			// create current folder ItemInfo Item using current folder Path
			mCurrentFolderItemInfo = new LocalItemInfo();
			mCurrentFolderItemInfo.setPath(args.getString("currentFolder"));
		}
	}
	
	/**
	 * Order matters here: getWorkingFolder resolves mStrSelectedItem, falling back to the root,
	 * before startWatchingFolder reads it through getCurrentPath. Otherwise the watcher would be
	 * registered for a null or missing path.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// start watching for changes in current folder (the root when none is saved yet)
			getWorkingFolder();
			startWatchingFolder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the working folder does not exist. In mode 2 it returns that folder's
	 * direct children. In modes 0 and 1 it returns the cached or freshly walked media list.
	 */
	@Override
	protected ArrayList<LocalItemInfo> loadCurrentFolderContents() {
		ArrayList<LocalItemInfo> newData = null;
		File workingFolder = getWorkingFolder();
		if (workingFolder != null && workingFolder.exists()) {
			newData = loadFolderContents(workingFolder);
		}
		return newData;
	}

	/**
	 * Empties the cached path list of the current mode: mode 0 clears "videoItems" and any other
	 * mode clears "audioItems". With the cache empty, the next loadFolderContents in that mode
	 * walks external storage first and then starts the root scan.
	 */
	@Override
	protected void willRefreshingItems() {
		CommonUtility.setStringValueForPreference(mMediaMode == 0 ? "videoItems" : "audioItems", "");
	}

	@Override
	protected void didRefreshingItems() {
	}

	/**
	 * Calls setupRootFile first so rootFile is current, then validates mStrSelectedItem. A null
	 * path, a missing path or a path that is a file is replaced by the root's absolute path.
	 * mCurrentFolderItemInfo is rebuilt each time so it matches the final path.
	 */
	private File getWorkingFolder() {
		setupRootFile();
		File workingFolder = null;
		if (mStrSelectedItem != null) {
			File currentFile = new File(mStrSelectedItem);
			if (currentFile.exists() && currentFile.isDirectory()) {
				workingFolder = currentFile;
			} else {
				// The current folder is not accessible or removed
				mStrSelectedItem = rootFile.getAbsolutePath();
				workingFolder = rootFile;
			}
		} else {
			mStrSelectedItem = rootFile.getAbsolutePath();
			workingFolder = rootFile;
		}

		// create current folder ItemInfo Item
		mCurrentFolderItemInfo = new LocalItemInfo();
		mCurrentFolderItemInfo.setPath(mStrSelectedItem);
		return workingFolder;
	}

	/**
	 * Reads MediaRootFolderPreference. 0 or any negative value keeps the external storage
	 * directory. 1 uses its parent when there is one. 2 uses "/removable" only if it exists as a
	 * directory. Any value above 2 uses "/". When a candidate is rejected, external storage stays.
	 * The raw preference value is returned.
	 */
	private int setupRootFile() {
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());

		// default root is the external storage directory
		rootFile = Environment.getExternalStorageDirectory();

		// read settings and update default settings
		int nUseRoot = app_preferences.getInt("MediaRootFolderPreference", 0);

		// Each case replaces the default only when its candidate is present, so rootFile is never
		// left null by this switch.
		if (nUseRoot > 0) {
			switch (nUseRoot) {
			case 1: {
				File root = Environment.getExternalStorageDirectory().getParentFile();
				if (root != null) {
					rootFile = root;
				}
			}
				break;
			case 2: {
				File root = new File("/removable");
				if (root.exists() && root.isDirectory()) {
					rootFile = root;
				}
			}
				break;
			default: {
				File root = new File("/");
				if (root.exists() && root.isDirectory()) {
					rootFile = root;
				}
			}
				break;
			}
		}

		return nUseRoot;
	}

	/**
	 * Only interrupts the scan without waiting; the join happens later in onDestroy. The watcher
	 * is removed before the view goes away so no reload is posted for a dead view.
	 */
	@Override
	public void onDestroyView() {
		if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
			mLoadingRootFolderThread.interrupt();
		}

		stopWatchingFolder();
		super.onDestroyView();
	}

	/**
	 * While editing, the base title is used, and the folder or mode label moves to getSubTitle
	 * instead. Outside editing, mode 2 shows the folder name, for example "Music" for
	 * "/sdcard/Music", and modes 0 and 1 show localized labels.
	 */
	@Override
	public String getTitle() {
		String title;
		if (isEditting()) {
			title = super.getTitle();
		} else {
			title = null;
			if (mMediaMode == 2) {
				title = this.getNameOfLocalPath(this.mStrSelectedItem);
			} else if (mMediaMode == 0) {
				title = CommonUtility.getLocalizedString(R.string.VideoFiles);
			} else if (mMediaMode == 1) {
				title = CommonUtility.getLocalizedString(R.string.AudioFiles);
			}
		}
		return title;
	}

	/**
	 * Only mode 2 has a back label: the name of the parent folder, such as "sdcard" for
	 * "/sdcard/Music". At "/" and in modes 0 and 1 it stays null.
	 */
	@Override
	public String getBackTitle() {
		String backTitle = null;
		if (mMediaMode == 2) {
			if (!isRootLocalPath(this.mStrSelectedItem)) {
				String parentName = this.getNameOfLocalPath(this.getParentPathOfLocalPath(this.mStrSelectedItem));
				backTitle = parentName;
			}
		}
		return backTitle;
	}

	@Override
	public boolean isSupportMultipleBrowseMode() {
		return true;
	}

	/**
	 * Mirror of getTitle: while editing, the folder or mode label appears as the subtitle;
	 * otherwise the base subtitle is used.
	 */
	@Override
	public String getSubTitle() {
		String subTitle;
		if (isEditting()) {
			subTitle = null;
			if (mMediaMode == 2) {
				subTitle = this.getNameOfLocalPath(this.mStrSelectedItem);
			} else if (mMediaMode == 0) {
				subTitle = CommonUtility.getLocalizedString(R.string.VideoFiles);
			} else if (mMediaMode == 1) {
				subTitle = CommonUtility.getLocalizedString(R.string.AudioFiles);
			}
		} else {
			subTitle = super.getSubTitle();
		}
		return subTitle;
	}

	/**
	 * Builds the browse-mode popup each time it is called. updatePopupBrowseModeState runs before
	 * setupPopupBrowseMode, so the setChecked calls that set up the first state happen before any
	 * listener is attached and do not fire them.
	 */
	@Override
	public PopupWindow popupDisplay() {
		isSupportMultipleBrowseMode();
		// initialize a pop up window type
		final PopupWindow popupWindow = new PopupWindow(this.getActivity());

		// inflate the browse mode layout
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_window_local_browse_mode, null);

		// Width and height follow the content, because the filter and video-setting groups are
		// shown or hidden per mode.
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setContentView(view);
		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));

		// The shared checkbox listener keeps a reference to this popupWindow. Clearing it on
		// dismiss makes the next popup build a listener bound to its own window.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mFilterBrowseCheckedChangeListener = null;
			}
		});
		updatePopupBrowseModeState(popupWindow, mMediaMode, mMediaSubMode);
		this.setupPopupBrowseMode(popupWindow);
		return popupWindow;
	}

	/**
	 * Wires the popup's controls. The four filter checkboxes share one listener that toggles bits
	 * in mMediaSubMode. The browse-mode group only writes the "mediaMode" preference. The
	 * video-setting group writes "allPopularVideos" and reloads. Any failure in finding or wiring
	 * views is caught and logged.
	 */
	protected void setupPopupBrowseMode(final PopupWindow popupWindow) {
		View view;
		if (popupWindow != null) {
			try {
				view = popupWindow.getContentView();
				final RadioGroup rdgBrowseMode = (RadioGroup) view.findViewById(R.id.rdg_browseMode);
				final CheckBox chkFilterFolders = (CheckBox) view.findViewById(R.id.filterFolders);
				final CheckBox chkFilterVideos = (CheckBox) view.findViewById(R.id.filterVideos);
				final CheckBox chkFilterAudios = (CheckBox) view.findViewById(R.id.filterAudios);
				final CheckBox chkFilterOthers = (CheckBox) view.findViewById(R.id.filterOthers);

				final RadioGroup rdgAllVideosModeSettings = (RadioGroup) view.findViewById(R.id.rdg_allVideosModeSetting);

				// Reused across calls while the popup stays open, so repeated setup does not build
				// a new listener each time.
				if (mFilterBrowseCheckedChangeListener == null) {
					mFilterBrowseCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							int checkId = buttonView.getId();
							int iSubMode = 0;
							// Bit values are folders 1, videos 2, audios 4, others 8, the same
							// bits updatePopupBrowseModeState reads back.
							switch (checkId) {
							case R.id.filterFolders:
								iSubMode = 1;
								break;
							case R.id.filterVideos:
								iSubMode = 2;
								break;
							case R.id.filterAudios:
								iSubMode = 4;
								break;
							case R.id.filterOthers:
								iSubMode = 8;
								break;
							}
							// For example, with mMediaSubMode 15, unchecking videos gives 15 & ~2
							// = 13, and checking it again gives 13 | 2 = 15.
							if (isChecked) {
								mMediaSubMode = mMediaSubMode | iSubMode;
							} else {
								mMediaSubMode = mMediaSubMode & (~iSubMode);
							}
							// The new mask is persisted, edit mode is left, and the current items
							// are filtered again and pushed to the adapter. Nothing is reread from
							// disk.
							CommonUtility.setIntValueForPreference("mediaSubMode", mMediaSubMode);
							setEditting(false);
							updateEditingState(false);
							updateSearchData();
							// update new data
							updateSeletedData();
							getCurrentAdapter().setItems(getCurrentItemList());
							getCurrentAdapter().notifyDataSetChanged();
							// Refreshes the checkbox drawables and enabled state. setChecked only
							// notifies the listener when the state really changes, so this does
							// not loop back here.
							updatePopupBrowseModeState(popupWindow, mMediaMode, mMediaSubMode);
						}
					};
				}
				chkFilterFolders.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);
				chkFilterVideos.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);
				chkFilterAudios.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);
				chkFilterOthers.setOnCheckedChangeListener(mFilterBrowseCheckedChangeListener);
				if (rdgBrowseMode != null) {
					rdgBrowseMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Starts from the current mode, so an unknown button id writes the
							// mode unchanged.
							int newMode = mMediaMode;
							switch (checkedId) {
							case R.id.modeAllVideos:
								newMode = 0;
								break;
							case R.id.modeAllAudios:
								newMode = 1;
								break;
							case R.id.modeViewFolderStructure:
								newMode = 2;
								break;
							}
							// Only the preference is written. The switch itself happens when
							// checkNeedReloadDataForPreferenceKey sees the "mediaMode" key and
							// calls onChangeToBrowseMode.
							CommonUtility.setIntValueForPreference("mediaMode", newMode);
						}
					});
				}
				if (rdgAllVideosModeSettings != null) {
					rdgAllVideosModeSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Defaults to true, matching the default of the "allPopularVideos"
							// preference that updatePopupBrowseModeState reads.
							boolean newMode = true;
							switch (checkedId) {
							case R.id.onlyPopularVideos:
								newMode = true;
								break;
							case R.id.allVideoTypes:
								newMode = false;
								break;
							}
							CommonUtility.setBoolValueForPreference("allPopularVideos", newMode);
							// Clearing the cached video list makes the reload below rebuild it
							// under the new setting instead of reusing old paths.
							CommonUtility.setStringValueForPreference("videoItems", "");
							updatePopupBrowseModeState(popupWindow, mMediaMode, mMediaSubMode);
							startLoadingItems(true);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Brings the popup controls in line with the given mode and sub-mode. The filter checkboxes
	 * are enabled and their group is visible only in mode 2. The popular or all-types choice is
	 * visible and enabled only in mode 0. Before Lollipop, each radio button and checkbox also
	 * gets a tinted on or off drawable and a 0.3 alpha when disabled.
	 */
	protected void updatePopupBrowseModeState(PopupWindow popupWindow, int mediaMode, int mediaSubMode) {
		View view;
		if (popupWindow != null) {
			try {
				view = popupWindow.getContentView();
				final RadioGroup rdgBrowseMode = (RadioGroup) view.findViewById(R.id.rdg_browseMode);
				final CheckBox chkFilterFolders = (CheckBox) view.findViewById(R.id.filterFolders);
				final CheckBox chkFilterVideos = (CheckBox) view.findViewById(R.id.filterVideos);
				final CheckBox chkFilterAudios = (CheckBox) view.findViewById(R.id.filterAudios);
				final CheckBox chkFilterOthers = (CheckBox) view.findViewById(R.id.filterOthers);
				final RadioGroup rdgAllVideosModeSettings = (RadioGroup) view.findViewById(R.id.rdg_allVideosModeSetting);
				final RadioButton rdPopularVideos = (RadioButton) view.findViewById(R.id.onlyPopularVideos);
				final RadioButton rdAllVideoTypes = (RadioButton) view.findViewById(R.id.allVideoTypes);
				final RadioGroup rdgFilters = (RadioGroup) view.findViewById(R.id.rdg_filters);

				int checkedVideosSetting;
				boolean isVideosMode = (mediaMode == 0);
				boolean isNotLollipop;

				// Missing preference counts as true, so "only popular videos" is checked by
				// default.
				boolean isPopularChecked = CommonUtility.getBoolValueFromPreference("allPopularVideos", true);
				if (isPopularChecked) {
					checkedVideosSetting = R.id.onlyPopularVideos;
				} else {
					checkedVideosSetting = R.id.allVideoTypes;
				}

				if (CommonUtility.isAtLeastLollipop()) {
					isNotLollipop = false;
				} else {
					isNotLollipop = true;
				}

				if (rdgBrowseMode != null) {
					// Falls back to the all-videos button when mMediaMode is outside 0 to 2.
					int curModeId = R.id.modeAllVideos;
					switch (mMediaMode) {
					case 0:
						curModeId = R.id.modeAllVideos;
						break;
					case 1:
						curModeId = R.id.modeAllAudios;
						break;
					case 2:
						curModeId = R.id.modeViewFolderStructure;
						break;
					}
					rdgBrowseMode.check(curModeId);
					// Before Lollipop, the group's check state is not enough on its own, so each
					// button is set explicitly and given a tinted on or off drawable.
					if (isNotLollipop) {
						final RadioButton rbVideoMode = (RadioButton) view.findViewById(R.id.modeAllVideos);
						final RadioButton rbAudioMode = (RadioButton) view.findViewById(R.id.modeAllAudios);
						final RadioButton rbFolderTreeMode = (RadioButton) view.findViewById(R.id.modeViewFolderStructure);
						// Both drawables are shared by every radio button here; clearColorFilter
						// resets any earlier tint before the theme colour is applied again.
						final Drawable buttonRadioOn = this.getResources().getDrawable(R.drawable.abc_btn_radio_to_on_mtrl_015);
						buttonRadioOn.clearColorFilter();
						buttonRadioOn.setColorFilter(this.getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
						final Drawable buttonRadioOFF = this.getResources().getDrawable(R.drawable.abc_btn_radio_to_on_mtrl_000);
						buttonRadioOFF.clearColorFilter();
						buttonRadioOFF.setColorFilter(this.getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
						
						rbVideoMode.setChecked(curModeId == R.id.modeAllVideos);
						rbVideoMode.setButtonDrawable(curModeId == R.id.modeAllVideos ? buttonRadioOn : buttonRadioOFF);
						rbAudioMode.setChecked(curModeId == R.id.modeAllAudios);
						rbAudioMode.setButtonDrawable(curModeId == R.id.modeAllAudios ? buttonRadioOn : buttonRadioOFF);
						rbFolderTreeMode.setChecked(curModeId == R.id.modeViewFolderStructure);
						rbFolderTreeMode.setButtonDrawable(curModeId == R.id.modeViewFolderStructure ? buttonRadioOn : buttonRadioOFF);
						
						rdPopularVideos.setChecked(isPopularChecked);
						rdPopularVideos.setButtonDrawable(isPopularChecked ? buttonRadioOn : buttonRadioOFF);
						rdAllVideoTypes.setChecked(!isPopularChecked);
						rdAllVideoTypes.setButtonDrawable(isPopularChecked ? buttonRadioOFF : buttonRadioOn);
					}
				}

				Drawable buttonChkOn = null;
				Drawable buttonChkOFF = null;
				// The checkbox drawables are loaded only before Lollipop; they stay null otherwise
				// and are used only under the same condition below.
				if(isNotLollipop) {
					buttonChkOn = this.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_015);
					buttonChkOn.clearColorFilter();
					buttonChkOn.setColorFilter(this.getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
					buttonChkOFF = this.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_000);
					buttonChkOFF.clearColorFilter();
					buttonChkOFF.setColorFilter(this.getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
				}
				boolean isDirectoryMode = ((2 == mediaMode) ? true : false);
				if (rdgFilters != null) {
					rdgFilters.setVisibility(isDirectoryMode ? View.VISIBLE : View.GONE);
				}
				// Each checkbox shows one bit of the mask. For example, 13 (binary 1101) checks
				// folders, audios and others and leaves videos unchecked.
				boolean isFolderChecked = (mediaSubMode & 1) > 0;
				chkFilterFolders.setChecked(isFolderChecked);
				chkFilterFolders.setEnabled(isDirectoryMode);
				boolean isVideosChecked = (mediaSubMode & 2) > 0;
				chkFilterVideos.setChecked(isVideosChecked);
				chkFilterVideos.setEnabled(isDirectoryMode);
				boolean isAudiosChecked = (mediaSubMode & 4) > 0;
				chkFilterAudios.setChecked(isAudiosChecked);
				chkFilterAudios.setEnabled(isDirectoryMode);
				boolean isOthersChecked = (mediaSubMode & 8) > 0;
				chkFilterOthers.setChecked(isOthersChecked);
				chkFilterOthers.setEnabled(isDirectoryMode);
				if (isNotLollipop) {
					chkFilterFolders.setButtonDrawable(isFolderChecked ? buttonChkOn : buttonChkOFF);
					chkFilterVideos.setButtonDrawable(isVideosChecked ? buttonChkOn : buttonChkOFF);
					chkFilterAudios.setButtonDrawable(isAudiosChecked ? buttonChkOn : buttonChkOFF);
					chkFilterOthers.setButtonDrawable(isOthersChecked ? buttonChkOn : buttonChkOFF);
					
					chkFilterFolders.setAlpha(isDirectoryMode ? 1.0f : 0.3f);
					chkFilterVideos.setAlpha(isDirectoryMode ? 1.0f : 0.3f);
					chkFilterAudios.setAlpha(isDirectoryMode ? 1.0f : 0.3f);
					chkFilterOthers.setAlpha(isDirectoryMode ? 1.0f : 0.3f);
					
					rdPopularVideos.setAlpha(isVideosMode ? 1.0f : 0.3f);
					rdAllVideoTypes.setAlpha(isVideosMode ? 1.0f : 0.3f);
				}
				// The video-setting group is checked and its visibility set on every version; the
				// pre-Lollipop branch above only changes drawables and alpha.
				rdgAllVideosModeSettings.check(checkedVideosSetting);
				rdgAllVideosModeSettings.setVisibility(isVideosMode ? View.VISIBLE : View.GONE);

				rdPopularVideos.setEnabled(isVideosMode);
				rdAllVideoTypes.setEnabled(isVideosMode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies a new browse mode. It stops this instance's scan, pops back to the root fragment,
	 * and reconfigures that root in place: mode, sub-mode, watched folder and current path. Then
	 * it clears the root's data and starts a full reload. Nothing happens when newMode equals the
	 * current mode.
	 */
	@Override
	public void onChangeToBrowseMode(int newMode) {
		if (newMode != mMediaMode) {
			if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
				mLoadingRootFolderThread.interrupt();
				try {
					mLoadingRootFolderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// After the pop, topFragment is the root browser, which may or may not be this
			// instance; its own scan is stopped separately below.
			NavigationFragment navi = this.getNavigationManager();
			if (navi != null) {
				navi.popToRealRootFragment();
			}
			BUZZLocalFileBrowser topFragment = (BUZZLocalFileBrowser)navi.topFragment();
			boolean needRemainPopup = false;
			if (topFragment != null) {
				if (topFragment.mLoadingRootFolderThread != null && topFragment.mLoadingRootFolderThread.isAlive()) {
					topFragment.mLoadingRootFolderThread.interrupt();
					try {
						topFragment.mLoadingRootFolderThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				//update media Mode
				mMediaMode = newMode;

				topFragment.mMediaMode = mMediaMode;
				topFragment.mMediaSubMode = mMediaSubMode;
				// The old folder is unwatched before the path changes, because stopWatchingFolder
				// looks up the registration by the current path.
				topFragment.stopWatchingFolder();
				// Mode 2 restores the last saved folder. Modes 0 and 1 use "/" because they list
				// media from the whole tree. getWorkingFolder then validates the path and falls
				// back to the root folder when it is missing.
				if(topFragment.mMediaMode == 2) {
					String strSavedLocalPath = CommonUtility.getPathFromPrefs(KEY_CURRENT_LOCAL_FOLDER);
					topFragment.mStrSelectedItem = strSavedLocalPath;
					topFragment.mCurrentFolderItemInfo.setPath(topFragment.mStrSelectedItem);
				} else {
					topFragment.mStrSelectedItem = "/";
					topFragment.mCurrentFolderItemInfo.setPath(topFragment.mStrSelectedItem);
				}
				topFragment.getWorkingFolder();
				topFragment.startWatchingFolder();
				topFragment.setEditting(false);
				topFragment.updateEditingState(false);
				topFragment.clearData();
				topFragment.notifyDataSetChanged();
				topFragment.startLoadingItems(true);

				// Modes 2 and 0 have extra options in the popup (filters or video types), so it
				// stays open for them. If the root is another instance, that instance shows its
				// own popup from the action bar; otherwise this popup is refreshed in place. Mode
				// 1 closes it.
				needRemainPopup = (newMode == 2 || newMode == 0);
				if(needRemainPopup) {
					if(topFragment != this) {
						topFragment.showPopupMoreBrowseMode(this.getNavigationManager().getActionBarView());
					} else {
						updatePopupBrowseModeState(mPopupBrowseMode, mMediaMode, mMediaSubMode);
					}
				}
			}
			if(!needRemainPopup) {
				mPopupBrowseMode.dismiss();
			}
		}
	}

	/**
	 * Builds a new browser for the parent folder from getBackArguments. It returns null when
	 * isCanGoBack is false, which covers root, mode 0 and mode 1.
	 */
	@Override
	public BaseFragment getBackFragment() {
		BUZZLocalFileBrowser newFragment = null;
		if (isCanGoBack()) {
			Bundle args = this.getBackArguments();
			newFragment = new BUZZLocalFileBrowser();
			newFragment.setInitArguments(args);
		}
		return newFragment;
	}

	/**
	 * Sets the field only; nothing is reloaded or saved.
	 */
	public void setMediaMode(int value) {
		mMediaMode = value;
	}

	public void setMediaSubMode(int value) {
		mMediaSubMode = value;
	}

	/**
	 * Recursively collects media files under folderPath into items and returns the same list. The
	 * files of a folder are checked before its subfolders, which are then walked in listing order.
	 * Hidden entries (name starts with ".") are skipped, and shouldAddToAllItemsList decides which
	 * files go in. Folders already recorded in mProcessedFolderPath are not walked again.
	 */
	private ArrayList<LocalItemInfo> getMediaItemsFromFolder(String folderPath, ArrayList<LocalItemInfo> items) {
		File fileItem = new File(folderPath);
		ArrayList<String> subFolderItems = new ArrayList<String>();
		if (fileItem != null && fileItem.exists() && fileItem.isDirectory()) {
			try {
				// symlinked folders are skipped; the legacy emulated storage path is mapped to '/storage/emulated/0'
				String realPath;
				// A folder counts as a symlink when its canonical path differs from its given
				// path, ignoring case, or cannot be resolved. Such folders are skipped, so the
				// same storage reached through a link is not listed twice.
				File realItem = fileItem;
				boolean isSymLink = false;
				String originPath = fileItem.getPath();
				try {
					realPath = fileItem.getCanonicalPath();
					if ((realPath == null) || (originPath == null) || !originPath.equalsIgnoreCase(realPath)) {
						isSymLink = true;
					}
				} catch(Exception e) {
					e.printStackTrace();
					realPath = originPath;
					isSymLink = true;
		            Log.e("getMediaItemsFromFolder", "Exception");
				}
				if (!isSymLink) {
					// For example "/storage/emulated/legacy/Music" becomes
					// "/storage/emulated/0/Music". The legacy path and the numbered path then
					// share one entry in mProcessedFolderPath, and the folder is read through the
					// numbered path.
					if (realPath.equalsIgnoreCase("/storage/emulated/legacy") || realPath.startsWith("/storage/emulated/legacy/")) {
						realPath = realPath.replaceFirst("/storage/emulated/legacy", "/storage/emulated/0");
						realItem = new File(realPath);
					}
					// Returns false for a folder already visited in this walk, which also stops
					// loops through repeated paths.
					if (addProcessedFolderPath(realPath)) {
						File[] listFiles = realItem.listFiles();
						if (listFiles != null) {
							Boolean added = false;
							for (int i = 0; i < listFiles.length; i++) {
								// Checked per entry so an interrupted scan stops reading the rest
								// of the listing. When the walk runs on the caller's thread and no
								// scan thread exists, the check always passes.
								if (mLoadingRootFolderThread == null || !mLoadingRootFolderThread.isInterrupted()) {
									File file = listFiles[i];
									String fileName = file.getName().toLowerCase();
									if (!fileName.startsWith(".")) {
										if (file.isDirectory()) {
											subFolderItems.add(file.getAbsolutePath());
										} else if (!added) {
											LocalItemInfo localItem = new LocalItemInfo(file);
											boolean bAdd = shouldAddToAllItemsList(localItem);
											if (bAdd) {
												items.add(localItem);
											}
										}
									}
								} else {
									break;
								}
							}
							// Subfolders are taken from the front and walked one by one on this
							// thread, so the walk is depth-first; very deep trees mean deep
							// recursion.
							while (subFolderItems.size() > 0) {
								String subFolder = subFolderItems.get(0);
								subFolderItems.remove(0);
								this.getMediaItemsFromFolder(subFolder, items);
							}
							return items;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Checks and adds under one lock, so two walkers cannot both claim the same folder. Returns
	 * true only for the first caller with a given path.
	 */
	private boolean addProcessedFolderPath(String path) {
		synchronized (mProcessedFolderPath) {
			if (mProcessedFolderPath.contains(path)) {
				return false;
			}
			return mProcessedFolderPath.add(path);
		}
	}

	/**
	 * Starts the background walk from "/" into items unless a scan is already alive, in which case
	 * nothing happens and items is left as it is. When the walk finishes uninterrupted, the result
	 * is sorted if sorting is on, saved to the mode's cache, and then swapped into m_ItemInfos on
	 * the UI thread.
	 */
	private void scanMediaItemsFromRoot(final ArrayList<LocalItemInfo> items) {
		try {
			if (mLoadingRootFolderThread == null || !mLoadingRootFolderThread.isAlive()) {
				Log.i("mLoadingRootFolderThread", "mLoadingRootFolderThread START");
				mLoadingRootFolderThread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs off the UI thread, so it writes only to its own items list and the
						// preference; m_ItemInfos is changed only in the posted runnable.
						try {
							getMediaItemsFromFolder("/", items);
							// An interrupted walk leaves a partial list, so it is neither saved
							// nor shown.
							if (!mLoadingRootFolderThread.isInterrupted()) {
								if (items != null && items.size() > 0 && isSupportSortData()) {
									Collections.sort(items, new ItemInfoComparator());
								}
								// Paths are joined with a blank line ("\n\n"), the separator
								// loadFolderContents splits on. For example two files give
								// "/a.mp4\n\n/b.mp4".
								String saveString = "";
								for (LocalItemInfo item : items) {
									if (!saveString.isEmpty()) {
										saveString += "\n\n";
									}
									saveString += item.getPath();
								}
								// Mode 0 writes "videoItems" and any other mode writes
								// "audioItems", the same keys loadFolderContents reads.
								CommonUtility.setStringValueForPreference(mMediaMode == 0 ? "videoItems" : "audioItems", saveString);
								// getActivity can be null once the fragment is detached; the saved
								// cache is still used by the next load.
								Activity curActivity = getActivity();
								if (curActivity != null) {
									curActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												// Skips the swap if the view is gone, because
												// updateUIThread would have nothing to draw into.
												if (isViewLoaded()) {
													m_ItemInfos.clear();
													if (items != null && items.size() > 0) {
														m_ItemInfos.addAll(items);
													}
													updateSearchData();
													updateSeletedData();
													updateUIThread();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
								// Clearing the field lets the next scanMediaItemsFromRoot call
								// start a fresh scan instead of finding this thread still alive.
								if(mLoadingRootFolderThread.isAlive()) {
									try {
										mLoadingRootFolderThread.interrupt();
										mLoadingRootFolderThread = null;
									} catch (Exception e) {
										Log.i("mLoadingRootFolderThread", "Error while interrupting thread", e);
									}
								}

								// All data has been processed, so we can clear list now (if you don't clear this list, processed data will not be updated)
								synchronized (mProcessedFolderPath) {
									// The visited set is emptied so that a later walk reads every
									// folder again and sees their new contents.
									mProcessedFolderPath.clear();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
				// Low priority keeps the tree walk from competing with UI and playback threads.
				mLoadingRootFolderThread.setPriority(Thread.MIN_PRIORITY);
				mLoadingRootFolderThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns true.
	 */
	@Override
	protected boolean shouldStopProgressSpinner() {
		boolean shouldShow = false;
		return !shouldShow;
	}
	
	/**
	 * Builds the item list for the working folder. In mode 2 it lists fileItem's direct children,
	 * filtered by shouldAddToAllItemsList, with no recursion. In modes 0 and 1 it returns the
	 * cached media paths that still exist and starts a background scan from "/". If the cache is
	 * empty, it first walks external storage on the calling thread.
	 */
	private ArrayList<LocalItemInfo> loadFolderContents(File fileItem) {
		// Resets the visited set so this load walks every folder again.
		synchronized (mProcessedFolderPath) {
			mProcessedFolderPath.clear();
		}
		ArrayList<LocalItemInfo> items = new ArrayList<LocalItemInfo>();
		ArrayList<LocalItemInfo> itemsScan = new ArrayList<LocalItemInfo>();
		if (mMediaMode != 2) {
			// Mode 0 reads "videoItems" and mode 1 reads "audioItems"; a missing or empty value
			// means no scan has been saved yet.
			String strMediaItems = CommonUtility.getStringValueFromPreference(mMediaMode == 0 ? "videoItems" : "audioItems", null);
			if (strMediaItems != null && !strMediaItems.isEmpty()) {
				// Splits on the same "\n\n" separator the scan writes. Paths whose file no longer
				// exists are dropped, so a deleted file leaves the cached view at once.
				String[] strItems = strMediaItems.split("\n\n");
				if (strItems.length > 0) {
					for (int i = 0; i < strItems.length; i++) {
						File file = new File(strItems[i]);
						if (file.exists()) {
							LocalItemInfo localItem = new LocalItemInfo(file);
							items.add(localItem);
						}
					}
				}
				// Starts with an empty list, so the background walk rebuilds everything from "/"
				// and replaces the cached view when it finishes.
				this.scanMediaItemsFromRoot(itemsScan);
			} else {
				// read All Video or All Audio from specific root folder if preference read is empty
				File sdcardDir = Environment.getExternalStorageDirectory(); 
				// The synchronous walk gives a first result at once. Its folders stay in
				// mProcessedFolderPath, so the root scan that follows can skip them. That scan
				// starts from a copy of these items and only has to add media found elsewhere.
				if (sdcardDir != null && sdcardDir.exists()) {
					this.getMediaItemsFromFolder(sdcardDir.getAbsolutePath(), items);
					itemsScan.addAll(items);
					this.scanMediaItemsFromRoot(itemsScan);
				} else {
					// Without external storage the whole tree is walked here on the calling thread
					// and no background scan starts.
					this.getMediaItemsFromFolder("/", items);
				}
			}
		} else {
			// Any failure while listing is logged and the items gathered so far are returned.
			if (fileItem != null && fileItem.exists() && fileItem.isDirectory()) {
				try {
					File[] listFiles = fileItem.listFiles();
					if (listFiles != null) {
						for (int i = 0; i < listFiles.length; i++) {
							File file = listFiles[i];
							LocalItemInfo localItem = new LocalItemInfo(file);
							if (shouldAddToAllItemsList(localItem)) {
								items.add(localItem);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}

	/**
	 * Registers with the activity under the canonical form of the current path, so a folder
	 * reached by different paths is watched under one key. Does nothing when the path is null; any
	 * failure is only logged.
	 */
	protected void startWatchingFolder() {
		// start watching for changes in current folder
		String folder = this.getCurrentPath();
		if (folder != null) {
			File file = new File(folder);
			try {
				((BUZZPlayer) this.getActivity()).addFolderWatcherListenerForPath(file.getCanonicalPath(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must resolve the path the same way as startWatchingFolder, so call it before
	 * mStrSelectedItem changes; otherwise the lookup misses the registration made for the old
	 * folder.
	 */
	protected void stopWatchingFolder() {
		// stop watching for changes in current folder
		String folder = this.getCurrentPath();
		File file = new File(folder);
		try {
			((BUZZPlayer) this.getActivity()).removeFolderWatcherListenerForPath(file.getCanonicalPath(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void showAlertWorkingFolderInvalid() {
		
	}

	/**
	 * Delegates to the navigation manager; the popped browser's own lifecycle methods stop its
	 * watcher.
	 */
	public void popFragment(boolean animated) {
		mNavigationManager.popFragment(animated);
	}

	/**
	 * Pushes a new browser at selectedPath without saving it to preferences, unlike openFolder.
	 */
	public void pushFragment(String selectedPath, boolean animated) {
		BUZZLocalFileBrowser fragment = new BUZZLocalFileBrowser(selectedPath);
		mNavigationManager.pushFragment(fragment, animated);
	}

	@Override
	protected void onCreateNewFolder() {
		((BUZZPlayer) getActivity()).createNewFolder(new BUZZPlayer.OnCreateFolderListener() {

			@Override
			public void onFolderCreated(String name) {
				// Reload table view data
				((BUZZPlayer) getActivity()).localFilesDidChange();
			}

			@Override
			public int isValidFolderName(String name) {
				// Blank covers whitespace-only names such as "   ", which trim to empty.
				if (name.trim().isEmpty()) {
					return 1;
				}
				String[] ReservedChars = CommonUtility.getInvalidFileNameChars();
				for (String c : ReservedChars) {
					if (name.indexOf(c) >= 0) {
						return 1;
					}
				}
				String strNewFolder = mStrSelectedItem + "/" + name;
				File newFolder = new File(strNewFolder);
				return newFolder.exists() ? 2 : 0;
			}

			@Override
			public int createFolder(String name) {
				String strNewFolder = mStrSelectedItem + "/" + name;
				File newFolder = new File(strNewFolder);
				// mkdir creates only the last level, so a name like "a/b" would fail unless "a"
				// exists; the reserved-character check normally rejects such names first.
				return newFolder.mkdir() ? 0 : 1;
			}

			@Override
			public void onFolderCreateFailed(String name) {
			}

			@Override
			public boolean checkWritePermissionAtDestination() {
				if (!CommonUtility.checkWritePermissionAtPath(mStrSelectedItem)) {
					CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Opens a child folder by pushing a new browser for it. In mode 2 the path is saved first, so
	 * a later mode switch or relaunch returns to it. Null input is ignored.
	 */
	@Override
	protected void openFolder(LocalItemInfo itemInfoSelectedItem) {
		if (itemInfoSelectedItem != null) {
			try {
				String selectedItem = itemInfoSelectedItem.getPath();
				NavigationFragment navi = this.getNavigationManager();
				if (navi != null) {
					if (mMediaMode == 2) {
						CommonUtility.addCurrentPathToPrefs(selectedItem, mStrSavePathToPrefKey);
					}
					Bundle args = new Bundle();
					args.putString("currentFolder", selectedItem);
					BUZZLocalFileBrowser fragment = new BUZZLocalFileBrowser();
					fragment.setInitArguments(args);
					this.getNavigationManager().pushFragment(fragment, true);
				} else {
					Log.e("ERROR", "navi null!!!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Going back is possible only in mode 2 and only above root. For example "/sdcard" can go back
	 * to "/", but "/" and every mode 0 or 1 view cannot.
	 */
	@Override
	public boolean isCanGoBack() {
		boolean isCanGoBack = false;
		if (mMediaMode == 2 && mStrSelectedItem != null) {
			if (this.isRootLocalPath(mStrSelectedItem)) {
				isCanGoBack = false;
			} else {
				isCanGoBack = true;
			}
		}
		return isCanGoBack;
	}

	/**
	 * Keeps whatever arguments the base class returns and sets "currentFolder" to the parent path,
	 * which setInitArguments reads in the new fragment.
	 */
	@Override
	public Bundle getBackArguments() {
		Bundle args = super.getBackArguments();
		if (args == null) {
			args = new Bundle();
		}
		String parentPath = this.getParentPathOfLocalPath(mStrSelectedItem);
		args.putString("currentFolder", parentPath);
		return args;
	}

	/**
	 * Saves the parent path as the last folder, so state saved from here matches where the user
	 * lands after going back.
	 */
	@Override
	public void didBackPressed() {
		String parentPath = this.getParentPathOfLocalPath(mStrSelectedItem);
		CommonUtility.addCurrentPathToPrefs(parentPath, mStrSavePathToPrefKey);
	}

	/**
	 * Builds the action menu for one item. Files get copy, move, rename, delete, open-in, compress
	 * or decompress (the latter only for archive types), new-folder only in mode 2, and
	 * add-to-playlist only for media files. Folders whose names start with "." get no actions
	 * besides the Dismiss entry added last.
	 */
	@Override
	protected ArrayList<CustomMenuItem> getCustomMenuItemsForSelectedItemInfo(LocalItemInfo itemInfo) {
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		String strSelectedPath = itemInfo.getPath();
		// check if the selected item is a folder or a file
		boolean isFile = itemInfo.isDirectory() ? false : true;

		boolean isAudioOrVideoFile = itemInfo.isMediaFile();

		// isDirectory false means a file, including a path that isn't a folder.
		if (isFile) {
			/// Menu for file
			if (mMediaMode == 2) {
				// new folder
				CustomMenuItem item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.NewFolder), R.drawable.ic_menu_add, R.id.actionNewFolder);
				menuItems.add(item);
			}
			// copy
			CustomMenuItem item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Copy), R.drawable.ic_menu_copy, R.id.actionCopy);
			menuItems.add(item);
			// move
			item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Move), R.drawable.ic_menu_move, R.id.actionMove);
			menuItems.add(item);
			// rename
			item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Rename), R.drawable.ic_menu_rename, R.id.actionRename);
			menuItems.add(item);
			// delete
			item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Delete), R.drawable.ic_menu_delete, R.id.actionDelete);
			menuItems.add(item);
			// An archive offers only decompress and any other file only compress, so the two never
			// appear together.
			if (BUZZPlayer.isCompressedFileType(strSelectedPath)) {
				// decompress
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Decompress), R.drawable.ic_menu_compress, R.id.actionDecompress);
				menuItems.add(item);
			} else {
				// compress
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Compress), R.drawable.ic_menu_compress, R.id.actionCompress);
				menuItems.add(item);
			}

			// open in
			item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.OpenIn), R.drawable.ic_menu_open_in, R.id.actionOpenIn);
			menuItems.add(item);
			// add to playlist (media files only)
			if (isAudioOrVideoFile) {
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.AddToPlaylist), R.drawable.ic_menu_add_to_playlist, R.id.actionAddToPlaylist);
				menuItems.add(item);
			}
		} else {
			/// Menu for folder
			if (!itemInfo.getName().startsWith(".")) {
				// new folder
				CustomMenuItem item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.NewFolder), R.drawable.ic_menu_add, R.id.actionNewFolder);
				menuItems.add(item);
				// copy
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Copy), R.drawable.ic_menu_copy, R.id.actionCopy);
				menuItems.add(item);
				// move
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Move), R.drawable.ic_menu_move, R.id.actionMove);
				menuItems.add(item);
				// rename
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Rename), R.drawable.ic_menu_rename, R.id.actionRename);
				menuItems.add(item);
				// delete
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Delete), R.drawable.ic_menu_delete, R.id.actionDelete);
				menuItems.add(item);
				// compress
				item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Compress), R.drawable.ic_menu_compress, R.id.actionCompress);
				menuItems.add(item);
			}
		}
		// dismiss
		CustomMenuItem item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Dismiss), R.drawable.ic_menu_dismiss, R.id.actionDismiss);
		// Added for every item, so the menu is never empty.
		menuItems.add(item);

		return menuItems;
	}

	/**
	 * Chooses the folder to check for permission and free space. That is the current folder when
	 * mode is 2 and the sub-mode mask is exactly 2; otherwise it is the parent of the first item.
	 * The archive itself is always written to the first item's parent folder. The size needed is
	 * taken as the total size of the selected items.
	 */
	@Override
	protected void onCompressItems(ArrayList<LocalItemInfo> arrItems) {
		String destPath;
		if(mMediaMode == 2 && mMediaSubMode == 2) {
			destPath = this.mStrSelectedItem;
		} else {
			File fileOriginal = new File(arrItems.get(0).getPath());
			File fileParent = fileOriginal.getParentFile();
			destPath = fileParent.getPath();
		}
		
		if (!CommonUtility.checkWritePermissionAtPath(destPath)) {
			CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
		} else {
			//check have enough space before compressing
			long neededSpace = LocalFileTask.getTotalInfoFromSourceItems(arrItems, null).getLong("total_size");
			// The scan is stopped only after both checks pass, so a refused compress leaves the
			// background walk running.
			if(!CommonUtility.checkSpaceAtPath(destPath, neededSpace)) {
				CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NotEnoughSpaceForAction));
			} else {
				if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
					mLoadingRootFolderThread.interrupt();
					try {
						mLoadingRootFolderThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Uses only the first item's folder, so items from several folders all compress
				// into that one folder.
				String firstItem = arrItems.get(0).getPath();
				File firstFile = new File(firstItem);
				String destFolder = firstFile.getParent();
				((BUZZPlayer) getActivity()).performCompressItemsWithOption(arrItems, destFolder, new BUZZPlayer.OnCopyLocalItemListener<LocalItemInfo>() {
		
					@Override
					public void onItemsCopied(ArrayList<LocalItemInfo> copiedItems, ArrayList<LocalItemInfo> destItems, boolean success, String error) {
						((BUZZPlayer) getActivity()).localFilesDidChange();
					}
		
				});
			}
		}
	}
	
	/**
	 * Same destination and permission rules as onCompressItems. Here the scan is stopped before
	 * the space check, and the needed space is the total size of the archives themselves. The
	 * output goes to the first item's parent folder.
	 */
	@Override
	protected void onDecompressItems(ArrayList<LocalItemInfo> arrItems) {
		String destPath;
		if(mMediaMode == 2 && mMediaSubMode == 2) {
			destPath = this.mStrSelectedItem;
		} else {
			File fileOriginal = new File(arrItems.get(0).getPath());
			File fileParent = fileOriginal.getParentFile();
			destPath = fileParent.getPath();
		}
		
		if (!CommonUtility.checkWritePermissionAtPath(destPath)) {
			CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
		} else {
			if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
				mLoadingRootFolderThread.interrupt();
				try {
					mLoadingRootFolderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//check have enough space before decompressing
			long neededSpace = LocalFileTask.getTotalInfoFromSourceItems(arrItems, null).getLong("total_size");
			if(!CommonUtility.checkSpaceAtPath(destPath, neededSpace)) {
				CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NotEnoughSpaceForAction));
			} else {
				String firstItem = arrItems.get(0).getPath();
				File firstFile = new File(firstItem);
				String destFolder = firstFile.getParent();
				((BUZZPlayer) getActivity()).performDecompressItemsWithOption(arrItems, destFolder, new BUZZPlayer.OnCopyLocalItemListener<LocalItemInfo>() {
		
					@Override
					public void onItemsCopied(ArrayList<LocalItemInfo> copiedItems, ArrayList<LocalItemInfo> destItems, boolean success, String error) {
						((BUZZPlayer) getActivity()).localFilesDidChange();
					}
		
				});
			}
		}
	}

	/**
	 * Turns the item into one media entry and hands a list of it to the activity's playlist
	 * handler.
	 */
	public void onAddtoPlaylist(LocalItemInfo itemInfo) {
		MediaItemInfo mediaItem = itemInfo.toMediaItem();
		ArrayList<MediaItemInfo> items = new ArrayList<MediaItemInfo>();
		items.add(mediaItem);
		((BUZZPlayer) getActivity()).addMediaItemsToPlaylist(items);
	}

	/**
	 * Asks for a new playlist name and creates a playlist holding this one item. The Ok button's
	 * click listener is replaced after show(), so a blank or duplicate name leaves the dialog open
	 * with an alert instead of closing it.
	 */
	public void onViewDialogAddNewItem(final LocalItemInfo itemInfo) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		final EditText input = new EditText(mActivity);
		input.setSingleLine();
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		alert.setView(input);
		alert.setIcon(R.drawable.ic_menu_add);
		alert.setTitle(CommonUtility.getLocalizedString(R.string.NewPlaylist));
		alert.setMessage(CommonUtility.getLocalizedString(R.string.addNewItemMessage));
		final String strCancel = this.getResources().getString(R.string.Cancel);
		final String strOk = this.getResources().getString(R.string.Ok);
		final AlertDialog alDialog = alert.create();
		alDialog.setButton(AlertDialog.BUTTON_NEGATIVE, strCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alDialog.setButton(AlertDialog.BUTTON_POSITIVE, strOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// AlertDialog only creates its buttons on show, so getButton after this call returns the
		// Ok button.
		alDialog.show();

		// make check for Editext not to empty
		Button okButton = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean b_checkPlaylist = false;
				String strNewPlaylist = input.getText().toString();
				// Whitespace-only names count as empty. The duplicate check below is
				// case-sensitive, so "Mix" and "mix" can both exist.
				if (input != null && !strNewPlaylist.trim().equals("")) {
					ArrayList<PlaylistItem> playlists = PlaylistsManagerFragment.loadFromPreferences(getActivity());
					for (int i = 0; i < playlists.size(); i++) {
						PlaylistItem playlist = playlists.get(i);
						String str = playlist.getName();
						if (str.equals(strNewPlaylist)) {
							b_checkPlaylist = true;
							break;
						}
					}
					if (!b_checkPlaylist) {
						alDialog.dismiss();
						PlaylistItem playlist = new PlaylistItem();
						playlist.setName(strNewPlaylist);
						Date currentDate = new Date();
						playlist.setDate(currentDate);
						// add the selected file to the new playlist
						MediaItemInfo mediaItem = itemInfo.toMediaItem();
						// The playlist gets the current date and the item, and the whole list is
						// saved back through the playlist manager's preference helpers.
						playlist.addFile(mediaItem);
						playlists.add(playlist);
						PlaylistsManagerFragment.saveToPreferences(playlists, getActivity());
					} else {
						AlertDialog.Builder alertWrong = new AlertDialog.Builder(mActivity);
						alertWrong.setIcon(R.drawable.ic_menu_about);
						alertWrong.setMessage(String.format(getResources().getString(R.string.ReadNameFailMessage), strNewPlaylist));
						alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertWrong.show();
					}
				} else {
					AlertDialog.Builder alertWrong = new AlertDialog.Builder(mActivity);
					alertWrong.setIcon(R.drawable.ic_menu_about);
					alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.PleaseChooseAName));
					alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertWrong.show();
				}
			}
		});
	}

	/**
	 * Renames one item through the activity's dialog. rename returns 0 for success or for a no-op
	 * name (empty, or equal ignoring case) and 1 when renameTo fails. isValidItemName rejects any
	 * name that matches an existing item ignoring case. onItemRenamed then updates the model.
	 */
	@Override
	public void onRenameItem(final LocalItemInfo itemInfo) {
		final String originalName = itemInfo.getName();
		((BUZZPlayer) getActivity()).renameItem(originalName, new BUZZPlayer.OnRenameItemListener() {

			// Takes the first selected item and updates it only if its name still equals the
			// original. That keeps it from renaming a different item if the selection changed.
			@Override
			public void onItemRenamed(String name) {
				LocalItemInfo itemInfo = m_ItemInfos_Selected.get(0);	//only rename one item so get first item only
				if (itemInfo.getName().equals(originalName)) {
					String oldPath = itemInfo.getPath();
					String parentPath;
					// Mode 2 derives the parent from the path string. The flat modes use
					// File.getParentFile, since their items come from many folders.
					if (mMediaMode == 2) {
						parentPath = getParentPathOfLocalPath(oldPath);
					} else {
						File fileOriginal = new File(oldPath);
						File fileParent = fileOriginal.getParentFile();
						parentPath = fileParent.getPath();
					}
					String newPath = parentPath + "/" + name;
					itemInfo.setName(name);
					itemInfo.setPath(newPath);
					if (mMediaMode != 2) {
						//update preference for All Videos/Audios mode
						String key = (mMediaMode == 0) ? "videoItems" : "audioItems";
						// Rebuilds the mode's cache from all current items. Each path is preceded
						// by the "\n\n" separator, and loadFolderContents splits on it and keeps
						// only paths that exist.
						String strMediaItems = "";
						ArrayList<LocalItemInfo> allItems = getAllCurrentItemList();
						for (LocalItemInfo curitem : allItems) {
							strMediaItems += "\n\n";
							strMediaItems += curitem.getPath();
						}
						CommonUtility.setStringValueForPreference(key, strMediaItems);

						startLoadingItems(false);
					} else {
						// Reload table view data
						((BUZZPlayer) getActivity()).localFilesDidChange();
					}
				}
			}

			@Override
			public Boolean isValidItemName(String name) {
				// Compares against the current, filtered list, so a hidden or filtered-out item
				// with the same name does not block the rename.
				ArrayList<LocalItemInfo> currentItems = getCurrentItemList();
				Boolean isValid = true;
				for (int loop = 0; loop < currentItems.size(); loop++) {
					LocalItemInfo item = currentItems.get(loop);
					if (item.getName().equalsIgnoreCase(name)) {
						isValid = false;
						break;
					}
				}
				return isValid;
			}

			@Override
			public int rename(String name) {
				// Returning 0 for an unchanged or empty name makes these cases count as success
				// without touching the file.
				if (name.length() == 0 || name.equalsIgnoreCase(originalName)) {
					return 0;
				}
				// Stops the scan before renaming, so the background walk does not list the old
				// path after it has moved.
				if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
					mLoadingRootFolderThread.interrupt();
					try {
						mLoadingRootFolderThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// rename the item inside its parent folder
				File fileOriginal = new File(itemInfo.getPath());
				// The new name stays in the item's own folder; only the last segment changes.
				String strNewPath = fileOriginal.getParent() + "/" + name;
				File fileRenamed = new File(strNewPath);
				return fileOriginal.renameTo(fileRenamed) ? 0 : 1;
			}

			@Override
			public void onItemRenameFailed(String name) {
			}

			@Override
			public boolean checkWritePermissionAtDestination() {
				// The write check is on the current folder when mode is 2 and the sub-mode mask is
				// exactly 2, and on the item's parent folder otherwise.
				String mStrSelectedItem = BUZZLocalFileBrowser.this.mStrSelectedItem;
				String parentFolder;
				if(mMediaMode == 2 && mMediaSubMode == 2) {
					parentFolder = BUZZLocalFileBrowser.this.mStrSelectedItem;
				} else {
					File fileOriginal = new File(itemInfo.getPath());
					File fileParent = fileOriginal.getParentFile();
					parentFolder = fileParent.getPath();
				}
				if (!CommonUtility.checkWritePermissionAtPath(parentFolder)) {
					CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * An item can be deleted when its own path passes the write-permission check.
	 */
	@Override
	protected boolean checkDeletePermissionForItem(LocalItemInfo item) {
		return CommonUtility.checkWritePermissionAtPath(item.getPath());
	}

	/**
	 * Stops the scan, then lets the activity delete. When at least one item was deleted, the flat
	 * modes remove them from the full list, rewrite the cache and reload. Mode 2 asks the activity
	 * to reload instead. If nothing was deleted, the lists stay as they are.
	 */
	@Override
	protected void deleteItems(ArrayList<LocalItemInfo> arrayItemInfo) {
		if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
			mLoadingRootFolderThread.interrupt();
			try {
				mLoadingRootFolderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		((BUZZPlayer) getActivity()).deleteLocalItems(arrayItemInfo, new BUZZPlayer.OnDeleteLocalItemListener<LocalItemInfo>() {

			@Override
			public void onItemsDeleted(ArrayList<LocalItemInfo> deletedItems, boolean success, String error) {
				if(deletedItems != null && deletedItems.size() > 0) {
					ArrayList<LocalItemInfo> allItems = getAllCurrentItemList();
					// Changes the full item list in place, so the cache built from it below
					// already lacks the deleted paths.
					allItems.removeAll(deletedItems);
					if (mMediaMode != 2) {
						//update preference for All Videos/Audios mode
						String key = (mMediaMode == 0) ? "videoItems" : "audioItems";
						String strMediaItems = "";
						for (LocalItemInfo curitem : allItems) {
							strMediaItems += "\n\n";
							strMediaItems += curitem.getPath();
						}
						CommonUtility.setStringValueForPreference(key, strMediaItems);
						
						startLoadingItems(false);
					} else {
						// Reload table view data
						((BUZZPlayer) getActivity()).localFilesDidChange();
					}
				}
			}
		});
	}

	/**
	 * Opens a popover with a destination folder picker that starts at the saved
	 * "currentDestinationFolder" path. The left toolbar button creates a folder in the picker, and
	 * the right button copies or moves arrItems into the folder the picker shows. The right
	 * button's title reads for example "Move 3 items here", using the singular pattern for one
	 * item.
	 */
	public void copyOrMoveToFolder(final ArrayList<LocalItemInfo> arrItems, final Boolean isMove) {
		try {
			String destinationPath = CommonUtility.getPathFromPrefs("currentDestinationFolder");
			final DestinationFolderSelector fragment = new DestinationFolderSelector(destinationPath);
			View.OnClickListener leftOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each callback looks up the picker's top fragment again, because the user may
					// have gone into subfolders since the popover opened.
					final NavigationFragment naviManager = fragment.getNavigationManager();
					((BUZZPlayer) getActivity()).createNewFolder(new BUZZPlayer.OnCreateFolderListener() {

						@Override
						public void onFolderCreated(String name) {
							// Reload table view data
							((BUZZPlayer) getActivity()).localFilesDidChange();
						}

						@Override
						public int isValidFolderName(String name) {
							DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();
							String dest = topFragment.getCurrentPath();
							if (name.trim().isEmpty()) {
								return 1;
							}
							String[] ReservedChars = CommonUtility.getInvalidFileNameChars();
							for (String c : ReservedChars) {
								if (name.indexOf(c) >= 0) {
									return 1;
								}
							}
							String strNewFolder = dest + "/" + name;
							File newFolder = new File(strNewFolder);
							return newFolder.exists() ? 2 : 0;
						}

						@Override
						public int createFolder(String name) {
							DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();
							String dest = topFragment.getCurrentPath();
							String strNewFolder = dest + "/" + name;
							File newFolder = new File(strNewFolder);
							return newFolder.mkdir() ? 0 : 1;
						}

						@Override
						public void onFolderCreateFailed(String name) {
						}

						@Override
						public boolean checkWritePermissionAtDestination() {
							DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();
							String destPath = topFragment.getCurrentPath();
							if (!CommonUtility.checkWritePermissionAtPath(destPath)) {
								CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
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
					// Stops the scan before any files are touched, even if a check below then
					// refuses the action.
					if (mLoadingRootFolderThread != null && mLoadingRootFolderThread.isAlive()) {
						mLoadingRootFolderThread.interrupt();
						try {
							mLoadingRootFolderThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					final NavigationFragment naviManager = fragment.getNavigationManager();
					DestinationFolderSelector topFragment = (DestinationFolderSelector) naviManager.topFragment();
					String destPath = topFragment.getCurrentPath();
					// A move needs write access at the destination and at the first item's parent
					// folder. A copy needs write access at the destination and enough free space
					// for the total size of the items. Each failed check shows an alert and
					// returns before closePopover, so the picker stays open and the user can pick
					// another folder.
					if (isMove) {
						if (!CommonUtility.checkWritePermissionAtPath(destPath)) {
							CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
							return;
						}
						LocalItemInfo sourceInfo = arrItems.get(0);
						String sourcePath = sourceInfo.getPath();
						if (!CommonUtility.checkWritePermissionAtPath(getParentPathOfLocalPath(sourcePath))) {
							CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
							return;
						}
						((BUZZPlayer) getActivity()).moveLocalItems(arrItems, topFragment.getCurrentPath(), new BUZZPlayer.OnMoveLocalItemListener<LocalItemInfo>() {

							@Override
							public void onItemsMoved(ArrayList<LocalItemInfo> movedItems, ArrayList<LocalItemInfo> destItems, boolean success, String error) {
								// In the flat modes, moved entries are replaced by their
								// destination entries in the full list and in the selection, then
								// the cache is rewritten and the list reloaded. Mode 2 asks the
								// activity to reload.
								if(movedItems != null && movedItems.size() > 0) {
									if (mMediaMode != 2) {
										//update preference for All Videos/Audios mode
										ArrayList<LocalItemInfo> allItems = getAllCurrentItemList();
										allItems.removeAll(movedItems);
										String key = (mMediaMode == 0) ? "videoItems" : "audioItems";
										String strMediaItems = "";
										allItems.addAll(destItems);
										ArrayList<LocalItemInfo> selectedItems = getSelectedItemList();
										// The selected list is edited separately only when it is a
										// different list object; if it is the same list as
										// allItems, it was already updated above.
										if(selectedItems != allItems) {
											selectedItems.removeAll(movedItems);
											selectedItems.addAll(destItems);
										}
										for (LocalItemInfo curitem : allItems) {
											strMediaItems += "\n\n";
											strMediaItems += curitem.getPath();
										}
										CommonUtility.setStringValueForPreference(key, strMediaItems);
										startLoadingItems(false);
									} else {
										// Reload table view data
										((BUZZPlayer) getActivity()).localFilesDidChange();
									}
								}
							}
						});
					} else {
						if (!CommonUtility.checkWritePermissionAtPath(destPath)) {
							CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NoPermission));
							return;
						}
						//check have enough space before do copy
						long neededSpace = LocalFileTask.getTotalInfoFromSourceItems(arrItems, null).getLong("total_size");
						if(!CommonUtility.checkSpaceAtPath(destPath, neededSpace)) {
							CommonUtility.showAlertWithTitleMessage(getActivity(), CommonUtility.getLocalizedString(R.string.Information), CommonUtility.getLocalizedString(R.string.NotEnoughSpaceForAction));
							return;
						}
						((BUZZPlayer) getActivity()).copyLocalItems(arrItems, topFragment.getCurrentPath(), new BUZZPlayer.OnCopyLocalItemListener<LocalItemInfo>() {

							@Override
							public void onItemsCopied(ArrayList<LocalItemInfo> copiedItems, ArrayList<LocalItemInfo> destItems, boolean success, String error) {
								// Copies add their destination entries to the full list; the
								// source entries stay, since the originals remain on disk.
								if (copiedItems != null && copiedItems.size() > 0) {
									if (mMediaMode != 2) {
										//update preference for All Videos/Audios mode
										String key = (mMediaMode == 0) ? "videoItems" : "audioItems";
										String strMediaItems = "";
										ArrayList<LocalItemInfo> allItems = getAllCurrentItemList();
										allItems.addAll(destItems);
										for (LocalItemInfo curitem : allItems) {
											strMediaItems += "\n\n";
											strMediaItems += curitem.getPath();
										}
										CommonUtility.setStringValueForPreference(key, strMediaItems);

										startLoadingItems(false);
									} else {
										// Reload table view data
										((BUZZPlayer) getActivity()).localFilesDidChange();
									}
								}
							}
						});
					}
					((BUZZPlayer) getActivity()).closePopover(true);
				}
			};

			// The picker fragment becomes the popover's root; both click listeners use it through
			// its navigation manager.
			PopoverFragment popOverFragment = ((BUZZPlayer) getActivity()).showPopoverWithRootFragment(fragment, null, leftOnClickListener, rightOnClickListener);
			String strAction;
			String strActionFormat;
			if (isMove) {
				strActionFormat = arrItems.size() == 1 ? CommonUtility.getLocalizedString(R.string.Move_d_item_here) : CommonUtility.getLocalizedString(R.string.Move_d_items_here);
			} else {
				strActionFormat = arrItems.size() == 1 ? CommonUtility.getLocalizedString(R.string.Copy_d_item_here) : CommonUtility.getLocalizedString(R.string.Copy_d_items_here);
			}
			strAction = String.format(strActionFormat, arrItems.size());
			popOverFragment.updateRightToolbarButtonTitle(strAction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the folder this instance shows. This is "/" in modes 0 and 1 after a mode switch,
	 * and it may be null before getWorkingFolder has run.
	 */
	public String getCurrentPath() {
		return mStrSelectedItem;
	}
	
	/**
	 * Points this instance at a new path and rereads mode and sub-mode from preferences, like the
	 * path constructor does, and then starts a full reload. The folder watcher is not moved.
	 */
	public void resetCurrentPathToNewPath(String selectedPath) {
		Bundle args = new Bundle();
		args.putString("currentFolder", selectedPath);
		this.setInitArguments(args);
		mStrSavePathToPrefKey = KEY_CURRENT_LOCAL_FOLDER;
		mSupportBrowseFilterPopup = true;
		mMediaMode = CommonUtility.getIntValueFromPreference("mediaMode", 2);
		mMediaSubMode = CommonUtility.getIntValueFromPreference("mediaSubMode", 15);
		startLoadingItems(true);
	}

	/**
	 * Empty or null selections are ignored, so copyOrMoveToFolder always gets at least one item
	 * for its arrItems.get(0) checks.
	 */
	@Override
	protected void onMoveToFolder(ArrayList<LocalItemInfo> items) {
		if (items != null && items.size() > 0) {
			copyOrMoveToFolder(items, true);
		}
	}

	@Override
	protected void onCopyToFolder(ArrayList<LocalItemInfo> items) {
		if (items != null && items.size() > 0) {
			copyOrMoveToFolder(items, false);
		}
	}

	/**
	 * Only mode 2 gets a New Folder button, since the flat modes have no single folder to create
	 * it in.
	 */
	@Override
	protected BarButtonItem getLeftActionBarButtonItemInEditMode() {
		BarButtonItem leftActionButtonItem = null;
		if (mMediaMode == 2) {
			leftActionButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.NewFolder), true, null, false, this);
			leftActionButtonItem.setItemId(R.id.actionNewFolder);
		}
		return leftActionButtonItem;
	}

	/**
	 * Each toolbar is rebuilt from a fresh selection summary; calculateSelectionInfo runs first so
	 * addEditActionToList sees the current selection.
	 */
	@Override
	protected ArrayList<BarButtonItem> getLeftToolbarEditItems() {
		ArrayList<BarButtonItem> leftToolbarEditItems = new ArrayList<BarButtonItem>();
		calculateSelectionInfo();
		addEditActionToList(leftToolbarEditItems, R.id.actionDelete);
		return leftToolbarEditItems;
	}

	@Override
	protected ArrayList<BarButtonItem> getRightToolbarEditItems() {
		ArrayList<BarButtonItem> rightEditToolbarItems = new ArrayList<BarButtonItem>();
		calculateSelectionInfo();
		addEditActionToList(rightEditToolbarItems, R.id.actionSelectAll);
		addEditActionToList(rightEditToolbarItems, R.id.actionMove);
		addEditActionToList(rightEditToolbarItems, R.id.actionCopy);
		addEditActionToList(rightEditToolbarItems, R.id.actionRename);
		addEditActionToList(rightEditToolbarItems, R.id.actionOpenIn);
		addEditActionToList(rightEditToolbarItems, R.id.actionCompress);
		addEditActionToList(rightEditToolbarItems, R.id.actionDecompress);
		addEditActionToList(rightEditToolbarItems, R.id.actionAddToPlaylist);
		return rightEditToolbarItems;
	}
	
	/**
	 * Guesses the MIME type from the extension only. Returns null when there is no extension or
	 * the extension is unknown.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = BUZZPlayer.getExtension(url);
		if (extension != null) {
			type = MimeUtils.guessMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Hands the file to other apps through a chooser with a file Uri and the extension's MIME
	 * type. If no activity can handle the intent, a dialog offers a store search for the
	 * extension, and a missing store app is ignored.
	 */
	@Override
	protected void onOpenIn(LocalItemInfo itemInfo) {
		try {
			String path = itemInfo.getPath();
			String name = itemInfo.getName();
			final String extension = BUZZPlayer.getExtension(name);
			final File file = new File(path);
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, getMimeType(name));
			try {
				startActivity(Intent.createChooser(intent, CommonUtility.getLocalizedString(R.string.OpenIn) + " (" + name + ")"));
			} catch (ActivityNotFoundException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("No Application Found");
				builder.setIcon(R.drawable.ic_menu_more);
				builder.setMessage("We could not find an application to view selected file type.  Would you like to download one from Android Market?");
				builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://search?q=" + extension));
						try {
							startActivity(marketIntent);
						} catch (ActivityNotFoundException e) {
						}
					}
				});
				builder.setNegativeButton("No, Thanks", null);
				builder.create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads on changes to the watched folder. Entry names starting with "." are ignored. The
	 * event bits are tested in the order shown and the first match decides. Write-close, move,
	 * create and delete events reload; access, modify, attribute, open and read-close events do
	 * not. For example an event carrying both MODIFY and CLOSE_WRITE stops at MODIFY and does not
	 * reload.
	 */
	@Override
	public void onFolderWatcherListener(int event, final String path) {
		if (path != null && !path.startsWith(".")) {
			boolean isWatch = false;
			if (this instanceof BUZZLocalFileBrowser) {
				if ((event & FileObserver.ACCESS) != 0) {
				} else if ((event & FileObserver.MODIFY) != 0) {
				} else if ((event & FileObserver.ATTRIB) != 0) {
				} else if ((event & FileObserver.CLOSE_WRITE) != 0) {
					isWatch = true;
				} else if ((event & FileObserver.CLOSE_NOWRITE) != 0) {
				} else if ((event & FileObserver.OPEN) != 0) {
				} else if ((event & FileObserver.MOVED_FROM) != 0) {
					isWatch = true;
				} else if ((event & FileObserver.MOVED_TO) != 0) {
					isWatch = true;
				} else if ((event & FileObserver.CREATE) != 0) {
					isWatch = true;
				} else if ((event & FileObserver.DELETE) != 0) {
					isWatch = true;
				} else if ((event & FileObserver.DELETE_SELF) != 0) {
					isWatch = true;
				} else if ((event & FileObserver.MOVE_SELF) != 0) {
					isWatch = true;
				}
			}
			if(isWatch) {
				// Watcher callbacks can arrive off the UI thread, so the reload is posted to it.
				getActivity().runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
				    	try {
					    	BUZZLocalFileBrowser.this.startLoadingItems(true);
				    	} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				});
			}
		}
	}

	/**
	 * Returns true only for "DisplayUnsupported", the local-files-changed key, or a sub-mode
	 * change while in mode 2, where the filter applies. A "mediaMode" change is handled directly
	 * by onChangeToBrowseMode in the top fragment and returns false, since that method already
	 * reloads.
	 */
	@Override
	protected boolean checkNeedReloadDataForPreferenceKey(String key) {
		boolean needUpdate = "DisplayUnsupported".equals(key);
		if(!needUpdate) {
			if (BUZZPlayer.PREF_LOCAL_FILES_DID_CHANGE.equals(key)) {
				needUpdate = true;
			} else if ("mediaMode".equals(key) && isSupportMultipleBrowseMode()) {
				if(isTopFragment()) {
					int newMode = CommonUtility.getIntValueFromPreference("mediaMode", 2);
					onChangeToBrowseMode(newMode);
				}
			} else if ("mediaSubMode".equals(key)) {
				needUpdate = (mMediaMode == 2);
				// Keeps the field in step with the preference even in modes 0 and 1, so switching
				// back to mode 2 uses the current filter.
				mMediaSubMode = CommonUtility.getIntValueFromPreference("mediaSubMode", 15);
			}
		}
		return needUpdate;
	}

	/**
	 * Sort settings only need the loaded items re-sorted, not reloaded.
	 */
	@Override
	protected boolean checkNeedResortDataForPreferenceKey(String key) {
		boolean needUpdate = ("SortFoldersFirst".equals(key) || "SortAscending".equals(key) || "SortType"
				.equals(key));
		return needUpdate;
	}

	/**
	 * Thumbnail, download and sharing-status keys only change how rows are drawn, so a UI refresh
	 * is enough.
	 */
	@Override
	protected boolean checkNeedUpdateUIDataForPreferenceKey(String key) {
		boolean needUpdate = ("ThumbnailSize".equals(key)
				|| "LocalDisplayFilesAsThumbnail".equals(key)
				|| "LocalThumbnailImageAt".equals(key)
				|| "DisplayLocalThumbnail".equals(key) || BUZZPlayer.PREF_DOWNLOAD_STATUS_DID_CHANGE.equals(key) ||
				HTTPService.PREF_SHARE_SERVER_STATUS.equals(key)
				);
		return needUpdate;
	}
	
	/**
	 * Video items show a thumbnail when the thumbnail setting is on. While it loads, the tinted
	 * placeholder icon shows, and the load callback refreshes the adapter on the UI thread so the
	 * row can show the bitmap. Every other icon is tinted with the theme colour.
	 */
	@Override
	public void updateItemIconForView(LocalItemInfo itemInfo, ImageView icon) {
		if (icon != null) {
			int iconID = itemInfo.getICONID();
			// Rows are reused, so an old tint is cleared first; otherwise a thumbnail bitmap would
			// be drawn under the previous row's colour filter.
			icon.clearColorFilter();
			// update thumbnail image for video if needed
			if (iconID == R.drawable.thumbnail_video && SettingsAppearanceLocalFileThumbnailFragment.getCheckDisplayFilesAsThumbnailPreference()) {
				Bitmap thumbnail = itemInfo.getOrLoadThumbnail(new LocalItemInfo.OnLoadThumbnailDoneListerner() {

					@Override
					public void onLoadThumbnailDone(String path) {
						try {
							Activity curActivity = getActivity();
							if (curActivity != null) {
								curActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											BaseItemInfoAdapter<LocalItemInfo> curAdapter = getCurrentAdapter();
											if (curAdapter != null) {
												curAdapter.notifyDataSetChanged();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, (BUZZPlayer) getActivity());
				if (thumbnail == null) {
					icon.setColorFilter(this.getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
					icon.setImageResource(iconID);
				} else {
					icon.setImageBitmap(thumbnail);
				}
			} else {
				icon.setImageResource(iconID);
				icon.setColorFilter(this.getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
			}
		}
	}
	
	/**
	 * Modes 0 and 1 show the item's folder, resolved through its canonical path and ending in "/".
	 * For example "/sdcard/Movies/a.mp4" shows "/sdcard/Movies/". Mode 2 shows the date
	 * description. If the canonical path cannot be resolved, the raw item path is shown.
	 */
	@Override
	public void updateItemBottomTextForView(LocalItemInfo o, TextView bt) {
		if (bt != null) {
			String strDisplay;
			if (mMediaMode != 2) {
				strDisplay = o.getPath();
				File file = new File(strDisplay);
				try {
					// show the resolved parent folder of the item
					strDisplay = file.getCanonicalPath();
					strDisplay = getParentPathOfLocalPath(strDisplay);
					if (!strDisplay.endsWith("/")) {
						strDisplay += "/";
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				strDisplay = o.getDateDescription();
			}
			// A description of exactly "0" is shown as blank.
			if (strDisplay != null && strDisplay.equals("0")) {
				strDisplay = "";
			}
			bt.setText(strDisplay);
		}
	}

}
