/*
 * Runs the player's settings screen. onCreate reads each stored option from the default
 * SharedPreferences and shows it in checkboxes, labels and seek bars, and each control writes the
 * user's change straight back. On/off options are stored as 0/1 ints. Choice options are stored as
 * list positions and edited through single-choice dialogs, which keep the pending pick in an
 * iCheck field until OK saves it and refreshes the label. Subtitle options are read and edited
 * through SubtitleSettingUtilities, with this activity passed as context. Playing history is the
 * set of preference keys starting with "CurrentPos:"; it is counted when the screen opens and
 * removed on request.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;

import java.io.File;
import java.util.Map;

/**
 * Settings screen built on CustomWindowForActivity, which supplies the header widgets used here
 * (title, bttHome, bttTitle1, bttTitle2). Every value is read and written through
 * PreferenceManager's default SharedPreferences, so other screens see a change as soon as it is
 * committed.
 */
public class BUZZSettingsActivity extends CustomWindowForActivity
{
	/**
	 * Set in onCreate once the layout is inflated, so it refers to the most recently created
	 * settings screen. onDestroy clears it when that screen is destroyed.
	 */
	public static BUZZSettingsActivity sharedInstance = null; 
	
	/**
	 * Checkboxes for the on/off options. Each one is found and loaded in onCreate, and each gets a
	 * listener there that stores 1 when checked and 0 when unchecked.
	 */
	public CheckBox cb_disableAutoLockScreen;
	public CheckBox cb_displayUnsupportedFiles;
	public CheckBox cb_displaySubtitle;
	public CheckBox cb_rememberNetworkItems;
	public CheckBox cb_enableCellularNetwork;
	public CheckBox cb_shuffle;
	public CheckBox cb_rememberPlayingPosition;
	public CheckBox cb_skipFrame;
	public CheckBox cb_SoftwareColorConversion;
	
	/**
	 * These labels are static, so code holding no reference to this activity can still reach the
	 * live screen's views. onDestroy sets them back to null, but only when the activity being
	 * destroyed is the current sharedInstance.
	 */
	public static TextView tvAlertSubFontType;
	public static TextView tvAlertSubFontSize;
	public static TextView tvAlertSubFontColor;
	public static TextView tvAlertSubTextEncoding;
	public static TextView tvAlertSubPosition;
	public static TextView tvAlertPosition;
	/**
	 * Value labels for the dialog-backed options. Each dialog's OK handler rewrites its label so
	 * the screen matches the stored value without reloading.
	 */
	public TextView tvAlertPlayMode;
	public TextView tvAlertCoreEngine;
	public TextView tvAlertBackgroundMode;
	public TextView tvAlertMediaRootFolder;
	public TextView tvAlertMediaRootFolderDescription;
	public TextView tvVideoStreamIndex_info, tvAudioStreamIndex_info, tvSubtitleStreamIndex_info;
	public TextView tvAlertVideoStreamIndex, tvAlertAudioStreamIndex, tvAlertSubtitleStreamIndex;
	
	/**
	 * Pending choices for the single-choice dialogs. Each is seeded from the stored value when its
	 * dialog opens, changed by row taps, and read by OK; Cancel leaves the stored value untouched.
	 */
	public int iCheckPlayMode;
	public int iCheckCoreEngine;
	public int iCheckWallPaperMode;
	public int iCheckMediaRootFolder;
	public int iCheckVideoStreamIndex, 
				iCheckAudioStreamIndex, iCheckSubtitleStreamIndex;
	
	/**
	 * Static captions for the three seek bars. The seek bars' behaviour is wired in
	 * SubtitleSettingUtilities, so these captions are static.
	 */
	public static TextView tvAlertSeekBar;
	public static TextView tvAlertSeekInterval;
	public static TextView tvAlertSeekBackgroundOpacity;
	/**
	 * Seek bars for subtitle timing offset, seek interval and background opacity. Their progress
	 * is set here from the stored values before their handlers are attached.
	 */
	public SeekBar mSeekBar;
	public SeekBar mSeekInterval;	
	public SeekBar mBackgroundOpacity;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base class call comes first so the inherited header widgets are ready before this
		// method uses them.
		super.onCreate(savedInstanceState);

		// All setup runs in one try block whose catch is empty. If any step throws, the widgets
		// after it keep their layout defaults and no error is shown.
		try
		{
			// The layout must be inflated before any findViewById call below, and before
			// sharedInstance is published.
			setContentView(R.layout.setting);
			sharedInstance = this;
			
			// Set the text for header
			title.setText("Settings");
			// The home button only finishes this activity, returning to whatever screen opened it.
			bttHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			bttTitle1.setVisibility(View.INVISIBLE);
			bttTitle2.setVisibility(View.INVISIBLE);

			// Disable Auto Lock Screen when playing
			cb_disableAutoLockScreen = (CheckBox) findViewById(R.id.checkDisableAutoLockScreen);
			// The getter defaults to 1, so on a fresh install this box starts checked.
			int iCheck = getDisableAutoLockScreenPreference();
			cb_disableAutoLockScreen.setChecked(iCheck != 0);
			// The listener saves each state change. setChecked calls elsewhere also fire it
			// whenever the state actually changes, which is how the row-click toggles below reach
			// storage.
			cb_disableAutoLockScreen
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								setDisableAutoLockScreenPreference(1);
							} else {
								setDisableAutoLockScreenPreference(0);
							}
						}
					});

			// Display or hide unsupported files
			cb_displayUnsupportedFiles = (CheckBox) findViewById(R.id.checkDisplayUnsupportedFiles);
			// The default here is 0, so unsupported files start hidden.
			iCheck = getDisplayUnsupportedPreference();
			cb_displayUnsupportedFiles.setChecked(iCheck != 0);
			cb_displayUnsupportedFiles
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {

								setDisplayUnsupportedPreference(1);

							} else {
								setDisplayUnsupportedPreference(0);
							}
						}
					});

			// Remember network folders and files
			cb_rememberNetworkItems = (CheckBox) findViewById(R.id.checkRememberNetworkItems);
			// Defaults to 1, so network items are remembered until the user turns this off.
			iCheck = getRememberNetworkItemsPreference();
			cb_rememberNetworkItems.setChecked(iCheck != 0);
			cb_rememberNetworkItems
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {

								setRememberNetworkItemsPreference(1);

							} else {
								setRememberNetworkItemsPreference(0);
							}
						}
					});

			// Enable cellular network
			cb_enableCellularNetwork = (CheckBox) findViewById(R.id.checkEnableCellularNetwork);
			// Defaults to 0, so cellular use starts disabled.
			iCheck = getEnableCellularNetworkPreference();
			cb_enableCellularNetwork.setChecked(iCheck != 0);
			cb_enableCellularNetwork
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {

								setEnableCellularNetworkPreference(1);

							} else {
								setEnableCellularNetworkPreference(0);
							}
						}
					});

			// Shuffle
			cb_shuffle = (CheckBox) findViewById(R.id.checkShuffle);
			iCheck = getShufflePreference();
			cb_shuffle.setChecked(iCheck != 0);
			cb_shuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						setShufflePreference(1);
					} else {
						setShufflePreference(0);
					}
				}
			});

			// Skip frame
			cb_skipFrame = (CheckBox) findViewById(R.id.checkSkipFrame);
			// Skip frame defaults to 1 (on).
			iCheck = getSkipFramePreference();
			cb_skipFrame.setChecked(iCheck != 0);
			cb_skipFrame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						setSkipFramePreference(1);
					} else {
						setSkipFramePreference(0);
					}
				}
			});

			// Remember playing position
			cb_rememberPlayingPosition = (CheckBox) findViewById(R.id.checkRememberPlayingPosition);
			// Defaults to 1. The "CurrentPos:" keys counted at the end of onCreate are the stored
			// positions this option governs.
			iCheck = getRememberPlayingPositionPreference();
			cb_rememberPlayingPosition.setChecked(iCheck != 0);
			cb_rememberPlayingPosition
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								setRememberPlayingPositionPreference(1);
							} else {
								setRememberPlayingPositionPreference(0);
							}
						}
					});

			// Use Software color conversion method
			cb_SoftwareColorConversion = (CheckBox) findViewById(R.id.checkSoftwareColorConversion);
			// Turning this box on goes through setUseSoftwareColorConversionPreference, which also
			// pops up an information dialog when the new value is 1.
			iCheck = getUseSoftwareColorConversionPreference();
			cb_SoftwareColorConversion.setChecked(iCheck != 0);
			cb_SoftwareColorConversion
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								setUseSoftwareColorConversionPreference(1);
							} else {
								setUseSoftwareColorConversionPreference(0);
							}
						}
					});

			// Check subtitle setting
			cb_displaySubtitle = (CheckBox) findViewById(R.id.checkDisplaySubtitle);
			// SubtitleSettingUtilities loads and wires the subtitle checkbox itself.
			// DisplaySubtitleClicked below also toggles it.
			SubtitleSettingUtilities.DisplaySubtitle(cb_displaySubtitle, this);
			// Subtitle type
			tvAlertSubFontType = (TextView) findViewById(R.id.alertFontTyle);

			int i = SubtitleSettingUtilities.getFontTypePreference(this);

			// Font type codes: 0 Normal, 1 Bold, 2 Italic, 3 Bold & Italic. Any other stored value
			// leaves the layout's text unchanged.
			switch (i) {
			case 0:
				tvAlertSubFontType.setText("Normal");
				break;
			case 1:
				tvAlertSubFontType.setText("Bold");
				break;
			case 2:
				tvAlertSubFontType.setText("Italic");
				break;
			case 3:
				tvAlertSubFontType.setText("Bold & Italic");
				break;
			default:
				break;
			}

			// Subtitle font size
			tvAlertSubFontSize = (TextView) findViewById(R.id.alertFontSize);
			// Reads the real size in points rather than a list position, so the label is the
			// number itself, e.g. 18 becomes "18 pt".
			i = SubtitleSettingUtilities.getRealFontSizePreference(this);
			String strFontSize = String.format("%d pt", i);
			tvAlertSubFontSize.setText(strFontSize);
			// Color
			tvAlertSubFontColor = (TextView) findViewById(R.id.alertFontColor);

			i = SubtitleSettingUtilities.getFontColorPreference(this);

			// Font colour codes 0 to 5 map to White, Blue, Green, Yellow, Magenta and Red. Any
			// other value leaves the layout's text in place.
			switch (i) {
			case 0:
				tvAlertSubFontColor.setText("White");
				break;
			case 1:
				tvAlertSubFontColor.setText("Blue");
				break;
			case 2:
				tvAlertSubFontColor.setText("Green");
				break;
			case 3:
				tvAlertSubFontColor.setText("Yellow");
				break;
			case 4:
				tvAlertSubFontColor.setText("Magenta");
				break;
			case 5:
				tvAlertSubFontColor.setText("Red");
				break;
			default:
				break;
			}
			// TextEncoding
			tvAlertSubTextEncoding = (TextView) findViewById(R.id.alertTextEncoding);
			// The stored encoding preference is used directly as an index into
			// arrEcodingNamesView, so stored values and that array's order must stay aligned.
			tvAlertSubTextEncoding
					.setText(SubtitleSettingUtilities.arrEcodingNamesView[SubtitleSettingUtilities
							.getTextEncodingPreference(BUZZSettingsActivity.this)]
							.toString());
			// Position
			i = SubtitleSettingUtilities
					.getPositionPreference(BUZZSettingsActivity.this);
			tvAlertPosition = (TextView) findViewById(R.id.alertPosition);
			// Position code 0 is Bottom, 1 is Top, and every other value shows Center.
			tvAlertPosition.setText((i == 0) ? "Bottom"
					: ((i == 1) ? "Top" : "Center"));
			tvAlertPlayMode = (TextView) findViewById(R.id.alertPlayMode);
			i = getPlayModePreference();
			// Play mode 0 is Normal, 1 Repeat Album, and any other value Repeat One Item. These
			// match the row order in PlayModeClicked.
			tvAlertPlayMode.setText((i == 0) ? "Normal"
					: ((i == 1) ? "Repeat Album" : "Repeat One Item"));

			tvAlertCoreEngine = (TextView) findViewById(R.id.alertCoreEngine);
			i = getCoreEnginePreference();
			// Core engine 0 is Auto Select, 1 System Engine, and any other value the player's own
			// engine. Same order as the CoreEngineClicked list.
			tvAlertCoreEngine.setText((i == 0) ? "Auto Select"
					: ((i == 1) ? "System Engine" : "BUZZ Player Engine"));

			// Wall paper mode for the main screen
			tvAlertBackgroundMode = (TextView) findViewById(R.id.alertWallPaperMode);
			i = getWallPaperModePreference();
			// Wallpaper mode 0 is System Wallpaper; any non-zero value shows Blank Background.
			tvAlertBackgroundMode
					.setText((i == 0) ? "System Wallpaper"
							: "Blank Background");

			// Show Media Root Folder
			tvAlertMediaRootFolder = (TextView) findViewById(R.id.alertMediaRootFolder);
			i = getMediaRootFolderPreference();
			// Media root codes 0 to 3 follow the row order of the MediaRootFolderClicked dialog.
			// Values above 3 or below 0 fall into the root folder case.
			switch (i) {
			case 0:
				tvAlertMediaRootFolder.setText("External Memory Card");
				break;
			case 1:
				tvAlertMediaRootFolder.setText("System's Mount Folder");
				break;
			case 2:
				tvAlertMediaRootFolder.setText("System's Removable Folder");
				break;
			case 3:
			default:
				tvAlertMediaRootFolder.setText("System's Root Folder");
				break;

			}
			tvAlertMediaRootFolderDescription = (TextView) findViewById(R.id.mediaRootFolderDescription);
			String description = "Path: ";
			File root;
			// Builds the path line from the same code. Modes 1 to 3 each test their candidate
			// folder and fall back to the external storage path when it is unusable. For example,
			// mode 2 on a device without a /removable directory shows the external storage path.
			switch (i) {
			case 0:
				description += Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				break;
			case 1:
				// Mode 1 uses the parent of the external storage directory; getParentFile returns
				// null when the path has no parent, hence the check.
				root = Environment.getExternalStorageDirectory()
						.getParentFile();
				if (null != root) {
					description += root.getAbsolutePath();
				} else {
					description += Environment.getExternalStorageDirectory()
							.getAbsolutePath();
				}
				break;
			case 2:
				root = new File("/removable");
				if (root.exists() && root.isDirectory()) {
					description += root.getAbsolutePath();
				} else {
					description += Environment.getExternalStorageDirectory()
							.getAbsolutePath();
				}
				break;
			case 3:
			default:
				root = new File("/");
				if (root.exists() && root.isDirectory()) {
					description += root.getAbsolutePath();
				} else {
					description += Environment.getExternalStorageDirectory()
							.getAbsolutePath();
				}
				break;
			}

			tvAlertMediaRootFolderDescription.setText(description);

			// Timing offset
			mSeekBar = (SeekBar) findViewById(R.id.seekbarTimingOffset);
			// The bar's progress is the stored offset plus 50, so an offset of -5 sets progress 45
			// and an offset of 0 sets 50.
			mSeekBar.setProgress(SubtitleSettingUtilities
					.getTimingOffSetPreference(this) + 50);
			// Check Timing Offset
			SubtitleSettingUtilities.TimingOffset(this, mSeekBar);
			tvAlertSeekBar = (TextView) findViewById(R.id.txtSeekBarTiming);

			// The timing offset is stored in seconds and the bar is shifted by 50. Progress 50
			// shows "0 second(s)", 45 shows "-5" and 60 shows "10".
			tvAlertSeekBar.setText((SubtitleSettingUtilities
					.getTimingOffSetPreference(this) + " second(s)"));

			// Seek interval
			mSeekInterval = (SeekBar) findViewById(R.id.seekbarSeekInterval);
			// Seek interval progress is the stored value itself. The caption below adds 1, so
			// stored 0 reads "1 second(s)" and stored 4 reads "5 second(s)".
			mSeekInterval.setProgress(SubtitleSettingUtilities
					.getSeekIntervalPreference(this));
			// Check Seek Interval
			SubtitleSettingUtilities.SeekInterval(this, mSeekInterval);
			tvAlertSeekInterval = (TextView) findViewById(R.id.txtSeekInterval);
			tvAlertSeekInterval
					.setText(((SubtitleSettingUtilities
							.getSeekIntervalPreference(this) + 1) + " second(s)"));

			// Background Opacity
			mBackgroundOpacity = (SeekBar) findViewById(R.id.seekbarSeekBackgroundOpacity);
			// Opacity progress and the "%" caption both use the stored value unchanged; for
			// example, 40 shows "Opacity: 40 %".
			mBackgroundOpacity.setProgress(SubtitleSettingUtilities
					.getBackgroundOpacityPreference(this));
			// Check Background Opacity
			SubtitleSettingUtilities
					.BackgroundOpacity(this, mBackgroundOpacity);
			tvAlertSeekBackgroundOpacity = (TextView) findViewById(R.id.txtBackgroundOpacity);
			tvAlertSeekBackgroundOpacity
					.setText("Opacity: "
							+ SubtitleSettingUtilities
									.getBackgroundOpacityPreference(this) + " %");

			// Default Video Stream Index
			tvAlertVideoStreamIndex = (TextView) findViewById(R.id.alertVideoStreamIndex);
			tvVideoStreamIndex_info = (TextView) findViewById(R.id.videoStreamIndex_info);
			// Stream indexes are stored as -1 for Disable, 0 for Default, and otherwise the index
			// itself. The short label shows the raw number, and the info line spells out -1 and 0.
			i = getVideoStreamIndexPreference();
			String str = "Video Stream Index: ";
			tvAlertVideoStreamIndex.setText((i == -1) ? "-1" : (i + ""));
			tvVideoStreamIndex_info
					.setText((i == -1) ? (str + "Disable") : ((i == 0) ? (str + "Default (0)")
							: (str + i)));

			// Default Audio Stream Index
			tvAlertAudioStreamIndex = (TextView) findViewById(R.id.alertAudioStreamIndex);
			tvAudioStreamIndex_info = (TextView) findViewById(R.id.audioStreamIndex_info);
			// Same encoding and labelling as the video stream index above.
			i = getAudioStreamIndexPreference();
			str = "Audio Stream Index: ";
			tvAlertAudioStreamIndex.setText((i == -1) ? "-1" : (i + ""));
			tvAudioStreamIndex_info
					.setText((i == -1) ? (str + "Disable") : ((i == 0) ? (str + "Default (0)")
							: (str + i)));

			// Default Subtitle Stream Index
			tvAlertSubtitleStreamIndex = (TextView) findViewById(R.id.alertSubtitleStreamIndex);
			tvSubtitleStreamIndex_info = (TextView) findViewById(R.id.subtitleStreamIndex_info);
			// Same encoding and labelling as the video stream index above.
			i = getSubtitleStreamIndexPreference();
			str = "Subtitle Stream Index: ";
			tvAlertSubtitleStreamIndex.setText((i == -1) ? "-1" : (i + ""));
			tvSubtitleStreamIndex_info
					.setText((i == -1) ? (str + "Disable") : ((i == 0) ? (str + "Default (0)")
							: (str + i)));

			// Count remembered playing positions
			i = 0;

			// Counts history entries by scanning every key in the default preferences for the
			// "CurrentPos:" prefix. Keys are unique, so each stored position is counted once.
			for (String key : PreferenceManager.getDefaultSharedPreferences(
					this).getAll().keySet()) {
				if (key.startsWith("CurrentPos:")) {
					i++;
				}
			}

			// Get records count in history
			TextView tvRememberCount;
			tvRememberCount = (TextView) findViewById(R.id.history_info);
			// The count is shown as "N item(s)"; ClearHistoryClicked resets this same view to 0.
			tvRememberCount.setText(String.format("%d item(s)", i));
			
		} catch (Exception ex) {
		}

	}
	
	/**
	 * Flips the stored subtitle flag: 0 becomes 1 and anything else becomes 0. It then mirrors the
	 * new value on the checkbox and stores it through SubtitleSettingUtilities.
	 */
	public void DisplaySubtitleClicked(View view)
	{
		boolean check = false;
		int i = SubtitleSettingUtilities.getDisplaySubtitlePreference(this);
		i = (i == 0)? 1: 0;

		check = (i != 0)? true: false;
		cb_displaySubtitle.setChecked(check);
		SubtitleSettingUtilities.setDisplaySubtitlePreference(this, i);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/// Disable auto lock screen
	public void DisableAutoLockScreenClicked(View view)
	{
		// Row toggle for the auto-lock option. It reads the stored value instead of the checkbox,
		// so the result follows storage even if the box was out of step.
		int i;
		boolean check = false;

		i = getDisableAutoLockScreenPreference();

		i = (i == 0) ? 1 : 0;

		check = (i != 0) ? true : false;
		// setChecked already fires the listener from onCreate when the state changes. The explicit
		// write below also covers the case where the box already showed the new state, which fires
		// no listener.
		cb_disableAutoLockScreen.setChecked(check);
		setDisableAutoLockScreenPreference(i);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Show MediaRoot Folder
	public void MediaRootFolderClicked(View view) {
		int iMediaRoot;
		// Row order fixes the stored codes: position 0 External Memory Card through 3 System's
		// Root Folder. onCreate's switch must keep the same order.
		CharSequence[] charPlaylist = { "External Memory Card",
				"System's Mount Folder", "System's Removable Folder",
				"System's Root Folder" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Choose Media Root Folder");

		iMediaRoot = getMediaRootFolderPreference();
		// Start from the current setting so OK without a new choice keeps it
		iCheckMediaRootFolder = iMediaRoot;

		// The stored value preselects its row, so reopening the dialog shows the current choice.
		alt_bld.setSingleChoiceItems(charPlaylist, iMediaRoot,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Any row other than 1 to 3 maps to 0.
						switch (item) {
						case 1:
							iCheckMediaRootFolder = 1;
							break;
						case 2:
							iCheckMediaRootFolder = 2;
							break;
						case 3:
							iCheckMediaRootFolder = 3;
							break;
						default:
							iCheckMediaRootFolder = 0;
							break;
						}
					}
				});
		// OK saves the pending choice and then rebuilds the label and path text. It repeats
		// onCreate's switches, so the two must be changed together.
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setMediaRootFolderPreference(iCheckMediaRootFolder);
				String description;
				switch (iCheckMediaRootFolder) {
				case 0:
					tvAlertMediaRootFolder.setText("External Memory Card");
					break;
				case 1:
					tvAlertMediaRootFolder.setText("System's Mount Folder");
					break;
				case 2:
					tvAlertMediaRootFolder.setText("System's Removable Folder");
					break;
				case 3:
				default:
					tvAlertMediaRootFolder.setText("System's Root Folder");
					break;

				}
				description = "Path: ";
				File root;
				// Same folder fallbacks as onCreate: a missing parent, a missing /removable, or an
				// unusable root all show the external storage path.
				switch (iCheckMediaRootFolder) {
				case 0:
					description += Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					break;
				case 1:
					root = Environment.getExternalStorageDirectory()
							.getParentFile();
					if (null != root) {
						description += root.getAbsolutePath();
					} else {
						description += Environment.getExternalStorageDirectory()
								.getAbsolutePath();
					}
					break;
				case 2:
					root = new File("/removable");
					if (root.exists() && root.isDirectory()) {
						description += root.getAbsolutePath();
					} else {
						description += Environment.getExternalStorageDirectory()
								.getAbsolutePath();
					}
					break;
				case 3:
				default:
					root = new File("/");
					if (root.exists() && root.isDirectory()) {
						description += root.getAbsolutePath();
					} else {
						description += Environment.getExternalStorageDirectory()
								.getAbsolutePath();
					}
					break;
				}
				tvAlertMediaRootFolderDescription.setText(description);
			}
		});
		// Cancel has no listener; the pending iCheckMediaRootFolder is simply reseeded the next
		// time the dialog opens.
		alt_bld.setNegativeButton("Cancel", null);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// Display unsupported files
	public void DisplayUnsupportedFilesClicked(View view)
	{
		int i;
		boolean check = false;

		// Same read-flip-mirror-store toggle as DisableAutoLockScreenClicked, for the
		// unsupported-files option.
		i = getDisplayUnsupportedPreference();

		i = ((i == 0))?1:0;

		check = (i != 0)?true:false;
		cb_displayUnsupportedFiles.setChecked(check);
		setDisplayUnsupportedPreference(i);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	/// Remember network folders and files
	public void RememberNetworkItemsClicked(View view)
	{
		int i;
		boolean check = false;

		// Same toggle pattern, for remembering network items.
		i = getRememberNetworkItemsPreference();

		i = ((i == 0))?1:0;

		check = (i != 0)?true:false;
		cb_rememberNetworkItems.setChecked(check);
		setRememberNetworkItemsPreference(i);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	/// Enable cellular network
	public void EnableCellularNetworkClicked(View view)
	{
		int i;
		boolean check = false;

		// Same toggle pattern, for cellular network use.
		i = getEnableCellularNetworkPreference();

		i = ((i == 0))?1:0;

		check = (i != 0)?true:false;
		cb_enableCellularNetwork.setChecked(check);
		setEnableCellularNetworkPreference(i);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// Wall Paper Mode
	public void WallPaperModeClicked(View view) {
		// Row 0 stores 0 (System Wallpaper) and row 1 stores 1 (Blank Background), matching
		// onCreate's label test.
		CharSequence[] charPlaylist = { "System Wallpaper", "Blank Background" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Main Screen Background");

		int iWallPaperMode = getWallPaperModePreference();
		// Start from the current setting so OK without a new choice keeps it
		iCheckWallPaperMode = iWallPaperMode;

		alt_bld.setSingleChoiceItems(charPlaylist, iWallPaperMode,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 1:
							iCheckWallPaperMode = 1;
							break;
						default:
							iCheckWallPaperMode = 0;
							break;
						}
					}
				});
		// OK stores the pending mode and updates the label; any non-zero value reads as Blank
		// Background.
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setWallPaperModePreference(iCheckWallPaperMode);
				tvAlertBackgroundMode
						.setText((iCheckWallPaperMode == 0) ? "System Wallpaper"
								: "Blank Background");
			}
		});
		alt_bld.setNegativeButton("Cancel", null);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	@Override
	protected void onResume()
	{
		try 
		{
			// Calls BUZZPlayer's licensing check, passing this screen, each time the screen
			// resumes. The call is skipped when no BUZZPlayer instance is registered.
			if(BUZZPlayer.sharedInstance!=null)
			{
				BUZZPlayer.sharedInstance.checkSoftwareLicensing (this);
			}
			
	        // super.onResume runs after the check inside the same try, so an exception thrown by
	        // the check also skips this call.
	        super.onResume();
		}
		catch(Exception ex)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		// Only the activity that is still the registered instance clears the shared references. An
		// older settings screen destroyed after a newer one was created leaves the newer one's
		// views in place.
		if (sharedInstance == this)
		{
			sharedInstance = null;
			tvAlertSubFontType = null;
			tvAlertSubFontSize = null;
			tvAlertSubFontColor = null;
			tvAlertSubTextEncoding = null;
			tvAlertSubPosition = null;
			tvAlertPosition = null;
			tvAlertSeekBar = null;
			tvAlertSeekInterval = null;
			tvAlertSeekBackgroundOpacity = null;
		}
		// Base cleanup runs after the static references are cleared.
		super.onDestroy();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/// Play Mode
	public void PlayModeClicked(View view) {
		// Rows 0 to 2 are the stored play mode codes, in the order onCreate uses to label them.
		CharSequence[] charPlaylist = { "Normal", "Repeat Album",
				"Repeat One Item" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Play Mode");

		int iPlayMode = getPlayModePreference();
		// Start from the current setting so OK without a new choice keeps it
		iCheckPlayMode = iPlayMode;

		// Preselects the stored mode; a tap only updates iCheckPlayMode until OK.
		alt_bld.setSingleChoiceItems(charPlaylist, iPlayMode,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 1:
							iCheckPlayMode = 1;
							break;
						case 2:
							iCheckPlayMode = 2;
							break;
						default:
							iCheckPlayMode = 0;
							break;
						}
					}
				});
		// OK stores the pending mode and relabels with the same 0/1/other test used in onCreate.
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setPlayModePreference(iCheckPlayMode);
				tvAlertPlayMode
						.setText((iCheckPlayMode == 0) ? "Normal"
								: ((iCheckPlayMode == 1) ? "Repeat Album"
										: "Repeat One Item"));
			}
		});
		alt_bld.setNegativeButton("Cancel", null);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/// Core Engine
	public void CoreEngineClicked(View view) {
		// Rows 0 to 2 are the stored engine codes: auto, system, the player's own.
		CharSequence[] charPlaylist = { "Auto Select", "System Engine",
				"BUZZPlayer Engine" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Play Mode");

		int iCoreEngine = getCoreEnginePreference();
		// Start from the current setting so OK without a new choice keeps it
		iCheckCoreEngine = iCoreEngine;

		alt_bld.setSingleChoiceItems(charPlaylist, iCoreEngine,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Only rows 0 to 2 exist, so every tap matches a case.
						switch (item) {
						case 0:
							iCheckCoreEngine = 0;
							break;
						case 1:
							iCheckCoreEngine = 1;
							break;
						case 2:
							iCheckCoreEngine = 2;
							break;
						}
					}
				});
		// OK stores the pending engine code and relabels with the same three-way test as onCreate.
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setCoreEnginePreference( iCheckCoreEngine);
				tvAlertCoreEngine
						.setText((iCheckCoreEngine == 0) ? "Auto Select"
								: ((iCheckCoreEngine == 1) ? "System Engine"
										: "BUZZPlayer Engine"));
			}
		});
		alt_bld.setNegativeButton("Cancel", null);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	// Shuffle clicked
	public void ShuffleClicked(View view) {
		int i;
		boolean check = false;

		// Same toggle pattern, for shuffle.
		i = getShufflePreference();

		i = ((i == 0)) ? 1 : 0;

		check = (i != 0) ? true : false;
		cb_shuffle.setChecked(check);
		setShufflePreference(i);
	}

	// Skip Frame clicked
	public void SkipFrameClicked(View view) {
		int i;
		boolean check = false;

		// Same toggle pattern, for skip frame.
		i = getSkipFramePreference();

		i = ((i == 0)) ? 1 : 0;

		check = (i != 0) ? true : false;
		cb_skipFrame.setChecked(check);
		setSkipFramePreference(i);
	}

	// Remember Playing Position clicked
	public void RememberPlayingPositionClicked(View view) {
		int i;
		boolean check = false;

		// Same toggle pattern, for remembering playing positions.
		i = getRememberPlayingPositionPreference();

		i = ((i == 0)) ? 1 : 0;

		check = (i != 0) ? true : false;
		cb_rememberPlayingPosition.setChecked(check);
		setRememberPlayingPositionPreference(i);
	}
	
	// Use Software Color Conversion Method
	public void onSoftwareColorConversionMethodClicked(View view) {
		int i;
		boolean check = false;

		// Computes the flipped value and sets the checkbox. Storing it, and the information dialog
		// on turning it on, happen through the checkbox listener set up in onCreate, which fires
		// when the state changes.
		i = getUseSoftwareColorConversionPreference();

		i = ((i == 0)) ? 1 : 0;

		check = (i != 0) ? true : false;
		cb_SoftwareColorConversion.setChecked(check);
	}

	// Clear Playing History
	public void ClearHistoryClicked(View view) {
		// Asks for confirmation first; history is removed only from the Clear button's handler.
		try {
			AlertDialog.Builder alertConfirm = new AlertDialog.Builder(this);
			alertConfirm.setIcon(R.drawable.ic_menu_more);
			alertConfirm.setTitle("Confirmation");
			alertConfirm.setMessage("Are you sure want to clear Playing History? That can't be undone!");
			alertConfirm.setPositiveButton("Clear",
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences app_preferences = PreferenceManager
									.getDefaultSharedPreferences(BUZZSettingsActivity.this);
							// Iterates a snapshot of all keys from getAll() and queues the
							// removals on one editor, so the map being read is not the one being
							// changed.
							Map<String, ?> prefsMap = app_preferences.getAll();
							SharedPreferences.Editor editor = app_preferences
									.edit();

							// Remove every remembered playing position
							for (String key : prefsMap.keySet()) {
								if (key.startsWith("CurrentPos:")) {
									editor.remove(key);
								}
							}

							// commit writes the removals synchronously before the label and toast
							// are updated.
							editor.commit();

							TextView tvRememberCount;
							// After the removal the count is known to be zero, so the label is set
							// to 0 instead of recounting.
							tvRememberCount = (TextView) findViewById(R.id.history_info);
							tvRememberCount.setText(String.format("%d item(s)",
									0));
							// Show simple message
							Toast.makeText(getApplication(),
									"History Cleared.", Toast.LENGTH_SHORT)
									.show();
						}
					});
			// Cancel does nothing; the dialog just closes.
			alertConfirm.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
						}
					});
			alertConfirm.show();
		} catch (Exception ex) {
		}
	}
	
	// Stream Index Part
	// Video Stream Index
	public void VideoStreamIndexClicked(View view) {
		// Eleven rows map to stored values -1 to 9: row 0 Disable is -1, row 1 Default is 0, and
		// row n is n-1.
		CharSequence[] charPlaylist = { "Disable", "Default (0)", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Video Stream Index");
		
		int iVideoStream = getVideoStreamIndexPreference();
		// Start from the current setting so OK without a new choice keeps it
		iCheckVideoStreamIndex = iVideoStream;

		// The checked row is the stored value plus 1. For example, stored -1 selects row 0 and
		// stored 3 selects row 4 ("3").
		alt_bld.setSingleChoiceItems(charPlaylist, iVideoStream + 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Undoes the +1 shift, so tapping row 4 stores 3 on OK.
				iCheckVideoStreamIndex = (item-1); //Convert to real index
			}
		}); // iVideoStream = index - 1 (starts from 0)
		// OK stores the pending index and refreshes both labels with the same -1/0/other
		// formatting as onCreate.
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setVideoStreamIndexPreference(iCheckVideoStreamIndex);
				String str = "Video Stream Index: ";
				tvAlertVideoStreamIndex.setText((iCheckVideoStreamIndex == -1) ? "-1" : (iCheckVideoStreamIndex + ""));
				tvVideoStreamIndex_info.setText((iCheckVideoStreamIndex == -1) ? (str + "Disable") 
															: ((iCheckVideoStreamIndex == 0)? (str + "Default (0)") : (str + iCheckVideoStreamIndex)));
			}
		});
		alt_bld.setNegativeButton("Cancel", null);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
    // Audio Stream Index
	public void AudioStreamIndexClicked(View view) {
		// Same -1 to 9 list and row-to-index mapping as VideoStreamIndexClicked.
		CharSequence[] charPlaylist = { "Disable", "Default (0)", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Audio Stream Index");
		
		int iAudioStream = getAudioStreamIndexPreference();
		// Start from the current setting so OK without a new choice keeps it
		iCheckAudioStreamIndex = iAudioStream;

		// Checked row is the stored audio index plus 1.
		alt_bld.setSingleChoiceItems(charPlaylist, iAudioStream + 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				iCheckAudioStreamIndex = (item-1); //Convert to real index
			}
		}); // iAudioStream = index - 1 (starts from 0)
		// Stores the pending audio index and refreshes its labels.
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setAudioStreamIndexPreference(iCheckAudioStreamIndex);
				String str = "Audio Stream Index: ";
				tvAlertAudioStreamIndex.setText((iCheckAudioStreamIndex == -1) ? "-1" : (iCheckAudioStreamIndex + ""));
				tvAudioStreamIndex_info.setText((iCheckAudioStreamIndex == -1) ? (str + "Disable") 
															: ((iCheckAudioStreamIndex == 0)? (str + "Default (0)") : (str + iCheckAudioStreamIndex)));
			}
		});
		alt_bld.setNegativeButton("Cancel", null);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// Subtitle Stream Index
	public void SubtitleStreamIndexClicked(View view) {
		// Same -1 to 9 list and mapping as the video and audio dialogs.
		CharSequence[] charPlaylist = { "Disable", "Default (0)", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setIcon(R.drawable.ic_menu_more);
		alt_bld.setTitle("Subtitle Stream Index");
		
		int iSubtitleStream = getSubtitleStreamIndexPreference();
		// Start from the current setting so OK without a new choice keeps it
		iCheckSubtitleStreamIndex = iSubtitleStream;

		// Checked row is the stored subtitle index plus 1.
		alt_bld.setSingleChoiceItems(charPlaylist, iSubtitleStream + 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				iCheckSubtitleStreamIndex = (item-1); //Convert to real index
			}
		}); // iSubtitleStream = index - 1 (starts from 0)
		// Stores the pending subtitle index and refreshes its labels.
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setSubtitleStreamIndexPreference(iCheckSubtitleStreamIndex);
				String str = "Subtitle Stream Index: ";
				tvAlertSubtitleStreamIndex.setText((iCheckSubtitleStreamIndex == -1) ? "-1" : (iCheckSubtitleStreamIndex + ""));
				tvSubtitleStreamIndex_info.setText((iCheckSubtitleStreamIndex == -1) ? (str + "Disable") 
															: ((iCheckSubtitleStreamIndex == 0)? (str + "Default (0)") : (str + iCheckSubtitleStreamIndex)));
			}
		});
		alt_bld.setNegativeButton("Cancel", null);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	// Reset all Streamindexes back to default value
	public void ResetStreamIndexClicked(View view) {
			// Writes 0 (Default) for all three stream indexes, then sets the labels to the text
			// onCreate would produce for 0.
			setVideoStreamIndexPreference(0);
			setAudioStreamIndexPreference(0);
			setSubtitleStreamIndexPreference(0);
			
			tvAlertVideoStreamIndex.setText("0");
			tvVideoStreamIndex_info.setText("Video Stream Index: Default (0)");
			tvAlertAudioStreamIndex.setText("0");
			tvAudioStreamIndex_info.setText("Audio Stream Index: Default (0)");
			tvAlertSubtitleStreamIndex.setText("0");
			tvSubtitleStreamIndex_info.setText("Subtitle Stream Index: Default (0)");
			
			// Show simple message
			Toast message = Toast.makeText( getApplication(), "Video, Audio and Subtitle stream indexes have been reset to default values." , Toast.LENGTH_LONG);
			message.show();		
	}
	
	//Select Subtitle File
	public void SubtitleFileClicked(View view)
	{
		// Subtitle file selection is handled entirely by SubtitleSettingUtilities, which receives
		// the clicked view.
		SubtitleSettingUtilities.SubtitleFile(this, view);
	}
	
	// Set Text Encoding
	public void TextEncodingClicked(View view) {
		// Delegates to SubtitleSettingUtilities, passing null instead of the view.
		SubtitleSettingUtilities.TextEncoding(this, null);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	// Font Types
	public void FontTypeClicked(View view)
	{
		// Delegates to SubtitleSettingUtilities with the clicked view.
		SubtitleSettingUtilities.FontType(this, view);
	}	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Font Sizes
	public void FontSizeClicked(View view)
	{
		// Delegates to SubtitleSettingUtilities, passing null instead of the view.
		SubtitleSettingUtilities.FontSize(this, null);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Font Colors
	public void FontColorClicked(View view)
	{
		// Delegates to SubtitleSettingUtilities, passing null instead of the view.
		SubtitleSettingUtilities.FontColor(this, null);
	}	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Positions
	public void PositionClicked(View view)
	{
		// Delegates to SubtitleSettingUtilities, passing null instead of the view.
		SubtitleSettingUtilities.Position(this, null);
	}
	
	/**
	 * Each setter below follows this shape: open the default preferences, put one int under a
	 * fixed key, and commit. Any exception is swallowed, so a failed write leaves the old value
	 * without notice.
	 */
	void setPlayModePreference(int type)
	{
		try
		{
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = app_preferences.edit();			
			editor.putInt("PlayMode", type);			
			// commit is synchronous, so a getter called right after sees the new value.
			editor.commit();
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Each getter below returns its own default when the key is missing or reading throws. Play
	 * mode's default is 0 (Normal).
	 */
	int getPlayModePreference()
	{
		int iPlayMode = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			iPlayMode = app_preferences.getInt("PlayMode", 0);			
		}
		catch (Exception ex)
		{
			
		}
		return iPlayMode;
	}
	
	/**
	 * Stores the engine code under "CoreEngine".
	 */
	void setCoreEnginePreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("CoreEngine", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Defaults to 0, which onCreate labels Auto Select.
	 */
	int getCoreEnginePreference()
	{
		int iCoreEngine = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			iCoreEngine = app_preferences.getInt("CoreEngine", 0);
		}
		catch(Exception ex)
		{}					
		return iCoreEngine;
	}
	
	
	/**
	 * Stores 1 or 0 under "DisableAutoLockScreenPreference".
	 */
	void setDisableAutoLockScreenPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("DisableAutoLockScreenPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getDisableAutoLockScreenPreference()
	{
		// The local starts at 1 as well, so a failed read also yields 1 and the option reads as
		// on.
		int i = 1;
		try
		{
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("DisableAutoLockScreenPreference", 1);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores 1 or 0 under "DisplayUnsupportedPreference".
	 */
	void setDisplayUnsupportedPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("DisplayUnsupportedPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getDisplayUnsupportedPreference()
	{
		// Defaults to 0, so unsupported files stay hidden unless enabled.
		int i = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("DisplayUnsupportedPreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * The key is "RememberNetworkItemsNetPreference"; the getter must use the same string.
	 */
	void setRememberNetworkItemsPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("RememberNetworkItemsNetPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getRememberNetworkItemsPreference()
	{
		// Defaults to 1, both when the key is absent and when reading fails.
		int i = 1;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("RememberNetworkItemsNetPreference", 1);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores 1 or 0 under "EnableCellularNetworkPreference".
	 */
	void setEnableCellularNetworkPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("EnableCellularNetworkPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getEnableCellularNetworkPreference()
	{
		// Defaults to 0 (cellular off).
		int i = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("EnableCellularNetworkPreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores the wallpaper mode code under "WallPaperModePreference".
	 */
	void setWallPaperModePreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("WallPaperModePreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getWallPaperModePreference()
	{
		// Defaults to 0, shown as System Wallpaper.
		int i = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("WallPaperModePreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores an int under "WallPaperAlphaPreference".
	 */
	void setWallPaperAlphaPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("WallPaperAlphaPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getWallPaperAlphaPreference()
	{
		// Defaults to 50 when nothing is stored or reading fails.
		int i = 50;
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preference.getInt("WallPaperAlphaPreference", 50);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores the media root code (0 to 3 from the dialog) under "MediaRootFolderPreference".
	 */
	void setMediaRootFolderPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("MediaRootFolderPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	String getMediaRootFolderPathPreference()
	{
		String value;
		// Starts from the external storage path, which is the value returned when no path string
		// has been stored or reading fails.
		value = Environment.getExternalStorageDirectory().getAbsolutePath();
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			value = app_preferences.getString("MediaRootFolderPathPreference", value);
		}
		catch(Exception ex)
		{}					
		return value;
	
	}
	/**
	 * Stores the path as a string under its own key, separate from the int mode code.
	 */
	void setMediaRootFolderPathPreference(String path)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putString("MediaRootFolderPathPreference", path);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getMediaRootFolderPreference()
	{
		// Defaults to 0, the external memory card choice.
		int i = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("MediaRootFolderPreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores 1 or 0 under "ShufflePreference".
	 */
	void setShufflePreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("ShufflePreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getShufflePreference()
	{
		// Defaults to 0 (shuffle off).
		int i = 0;
		try
		{
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("ShufflePreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores 1 or 0 under "SkipFramePreference".
	 */
	void setSkipFramePreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("SkipFramePreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getSkipFramePreference()
	{
		// Defaults to 1 (skip frame on).
		int i = 1;
		try
		{
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("SkipFramePreference", 1);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores 1 or 0 under "RememberPlayingPositionPreference".
	 */
	void setRememberPlayingPositionPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("RememberPlayingPositionPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getRememberPlayingPositionPreference()
	{
		// Defaults to 1 (positions remembered).
		int i = 1;
		try
		{
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("RememberPlayingPositionPreference", 1);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores the flag under "UseSoftwareColorConversion". When the new value is 1 it also shows an
	 * information dialog, so turning the option on by checkbox or by row click both show it.
	 */
	void setUseSoftwareColorConversionPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("UseSoftwareColorConversion", type);
			editor.commit();			
			
			// The dialog appears only on enabling; turning the option off writes silently.
			if(type == 1)
			{
				AlertDialog.Builder alertConfirm = new AlertDialog.Builder(this);
				alertConfirm.setIcon(R.drawable.ic_menu_more);
				alertConfirm.setTitle("Information");
				alertConfirm.setMessage("You've just turn on Software Color Conversion setting. This will fix color conversion problem for some video sources (IP camera, some video files...)." +
						" Video rendering speed may be slow. Only turn on this setting if video color is bad.");
				alertConfirm.setPositiveButton("OK",null);
				alertConfirm.show();
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getUseSoftwareColorConversionPreference()
	{
		// Defaults to 0 (option off).
		int i = 0;
		try
		{
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("UseSoftwareColorConversion", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores the video stream index: -1 Disable, 0 Default, 1 to 9 otherwise.
	 */
	void setVideoStreamIndexPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("VideoStreamIndexPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getVideoStreamIndexPreference()
	{
		// Defaults to 0, the Default stream.
		int i = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("VideoStreamIndexPreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores the audio stream index using the same -1/0/n encoding.
	 */
	void setAudioStreamIndexPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("AudioStreamIndexPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getAudioStreamIndexPreference()
	{
		// Defaults to 0, the Default stream.
		int i = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("AudioStreamIndexPreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
	
	/**
	 * Stores the subtitle stream index using the same -1/0/n encoding.
	 */
	void setSubtitleStreamIndexPreference(int type)
	{
		try
		{
			SharedPreferences app_preference = PreferenceManager.getDefaultSharedPreferences(this); 
			SharedPreferences.Editor editor = app_preference.edit(); 	
			editor.putInt("SubtitleStreamIndexPreference", type);
			editor.commit();			
		}
		catch (Exception ex)
		{
			
		}
	}
	
	int getSubtitleStreamIndexPreference()
	{
		// Defaults to 0, the Default stream.
		int i = 0;
		try
		{			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			i = app_preferences.getInt("SubtitleStreamIndexPreference", 0);
		}
		catch(Exception ex)
		{}					
		return i;
	}
}
