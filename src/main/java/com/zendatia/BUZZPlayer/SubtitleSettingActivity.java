/*
 * On create, the screen reads each subtitle preference through SubtitleSettingUtilities and writes
 * a readable label for it. It then hands the display checkbox and the timing seek bar to their
 * helpers. The ...Clicked(View) methods each pass this activity to a helper editor for one
 * setting. SubtitleFileClicked also passes the clicked view, while the others pass null. Setup
 * failures in onCreate are rethrown, but failures in onResume are swallowed.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.settings.SubtitleSettingUtilities;

import java.io.File;

/**
 * Shows the current subtitle preferences and opens an editor for each one. The label views are
 * static, so they refer to the views of the most recently created screen while it is alive.
 */
public class SubtitleSettingActivity extends CustomWindowForActivity { 
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity.
	 */
	public static SubtitleSettingActivity sharedInstance = null;
	
	CheckBox cb_displaySubtitle;
	SeekBar mSeekBar;
	SeekBar mSeekInterval;
	public static TextView tvAlertSeekInterval;
	public static TextView tvAlertSeekBar;
	public static TextView tvAlertSubtitleFile;
	public static TextView tvAlertSubTextEncoding;
	public static TextView tvAlertSubFontType;
	public static TextView tvAlertSubFontColor;
	public static TextView tvAlertSubFontSize;
	public static TextView tvAlertSubPosition;
	public static TextView tvAlertPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.subtitlesetting);
			
			sharedInstance = this;
			
			title.setText("Subtitle");
			
			bttHome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			bttTitle1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			bttTitle1.setVisibility(View.INVISIBLE);
			bttTitle2.setVisibility(View.INVISIBLE);						
			
			cb_displaySubtitle = (CheckBox) findViewById(R.id.checkDisplaySubtitle);
			SubtitleSettingUtilities.DisplaySubtitle(cb_displaySubtitle, SubtitleSettingActivity.this);
			
			tvAlertSubFontType = (TextView) findViewById(R.id.alertFontTyle);
			int iFontType = SubtitleSettingUtilities.getFontTypePreference(SubtitleSettingActivity.this);
			// Codes 0 to 3 map to Normal, Bold, Italic and Bold & Italic; any other code leaves
			// the label's existing text.
			switch(iFontType){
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
			
			tvAlertSubFontSize = (TextView) findViewById(R.id.alertFontSize);
			int FontSize = SubtitleSettingUtilities.getFontSizePreference(SubtitleSettingActivity.this);
			String strFontSize;
			// Codes 0 to 6 map to point sizes from 18 to 96, and an unknown code falls back to 18;
			// code 2, for example, shows "36 pt".
			switch(FontSize){
				case 0:
					strFontSize = "18";
					break;
				case 1:
					strFontSize = "24";
					break;
				case 2:
					strFontSize = "36";
					break;
				case 3:
					strFontSize = "48";
					break;
				case 4:
					strFontSize = "64";
					break;
				case 5:
					strFontSize = "72";
					break;
				case 6:
					strFontSize = "96";
					break;
				default:
					strFontSize = "18";
					break;
			}
			tvAlertSubFontSize.setText(strFontSize + " pt");
			
			tvAlertSubFontColor = (TextView) findViewById(R.id.alertFontColor);
			int iFontColor = SubtitleSettingUtilities.getFontColorPreference(SubtitleSettingActivity.this);
			// Codes 0 to 5 name a color; any other code leaves the label's existing text.
			switch(iFontColor){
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
			
			tvAlertSubTextEncoding = (TextView) findViewById(R.id.alertTextEncoding);
			int iTextEncoding = SubtitleSettingUtilities.getTextEncodingPreference(SubtitleSettingActivity.this);
			// The stored encoding code is used directly as an index into arrEcodingNamesView, so
			// an out-of-range value makes onCreate throw.
			tvAlertSubTextEncoding.setText(SubtitleSettingUtilities.arrEcodingNamesView[iTextEncoding]);
			
			int iPosition = SubtitleSettingUtilities.getPositionPreference(SubtitleSettingActivity.this);			
			tvAlertPosition = (TextView) findViewById(R.id.alertPosition);
			// 0 shows Bottom, 1 shows Top, and any other value shows Center.
			tvAlertPosition.setText(iPosition == 0 ? "Bottom" : (iPosition == 1 ? "Top" : "Center") );
			
			tvAlertSubtitleFile =  (TextView) findViewById(R.id.alertSubtitleFile);
			// A missing player and an empty subtitle list both show the placeholder. Otherwise
			// only the file name of the entry at mSubtitleFileIndex is shown, so
			// "/sdcard/a/movie.srt" shows "movie.srt".
			if (BUZZMediaPlayer.mSingleton == null || BUZZMediaPlayer.mSingleton.mSubtitleFiles.size() == 0) {
				tvAlertSubtitleFile.setText("No Subtitle File");
			} else {
				String strFileName = BUZZMediaPlayer.mSingleton.mSubtitleFiles.get(BUZZMediaPlayer.mSingleton.mSubtitleFileIndex);
				File f = new File(strFileName);
				tvAlertSubtitleFile.setText(f.getName());
			}
			
			mSeekBar = (SeekBar) findViewById(R.id.seekbarTimingOffset);
			mSeekBar.setProgress(SubtitleSettingUtilities.getTimingOffSetPreference(SubtitleSettingActivity.this)+50);
			SubtitleSettingUtilities.TimingOffset(SubtitleSettingActivity.this, mSeekBar);
			
			tvAlertSeekBar = (TextView)findViewById(R.id.txtSeekBarTiming);
			// The offset is stored in seconds and the bar is shifted by 50: progress 47 is -3
			// second(s), and 50 is 0.
			tvAlertSeekBar.setText(SubtitleSettingUtilities.getTimingOffSetPreference(SubtitleSettingActivity.this)+" second(s)");
			
		} catch (Exception pt) {
			// Setup failures are wrapped in a RuntimeException and rethrown rather than swallowed,
			// so a broken setting stops the screen.
			throw new RuntimeException(pt);
		}
	}
	
	@Override
	protected void onResume() {
		try {
			if (BUZZPlayer.sharedInstance != null) {
				// The licensing check runs before super.onResume(), and any exception from either
				// call is swallowed.
				BUZZPlayer.sharedInstance.checkSoftwareLicensing(SubtitleSettingActivity.this);
			}
			super.onResume();
		} catch (Exception pt) {}
	}
	
	@Override
	protected void onDestroy() {
		// Only the screen that is still registered clears the shared fields. Destroying an older
		// screen after a newer one was created therefore leaves the newer screen's labels in
		// place.
		if (sharedInstance == this) {
			sharedInstance = null;
			tvAlertSeekInterval = null;
			tvAlertSeekBar = null;
			tvAlertSubtitleFile = null;
			tvAlertSubTextEncoding = null;
			tvAlertSubFontType = null;
			tvAlertSubFontColor = null;
			tvAlertSubFontSize = null;
			tvAlertSubPosition = null;
			tvAlertPosition = null;
		}
		super.onDestroy();
	}
	
	public void DisplaySubtitle2Clicked(View view){
		// Toggles the stored flag rather than reading the checkbox: 0 becomes 1 and any nonzero
		// value becomes 0. The checkbox is set to match before the new value is saved.
		int iSub = SubtitleSettingUtilities.getDisplaySubtitlePreference(SubtitleSettingActivity.this);
		iSub = (iSub==0) ? 1 : 0;
		cb_displaySubtitle.setChecked((iSub!=0) ? true : false);
		
		SubtitleSettingUtilities.setDisplaySubtitlePreference(SubtitleSettingActivity.this, iSub);
	}
	
	public void SubtitleFileClicked(View view) {
		// An empty subtitle list shows a dialog whose OK button only closes it; otherwise the
		// helper gets this activity and the clicked view.
		if (BUZZMediaPlayer.mSingleton.mSubtitleFiles.size() == 0) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(SubtitleSettingActivity.this);
	    	alt_bld.setIcon(R.drawable.ic_menu_more);
	    	alt_bld.setTitle("Subtitle File");
	    	alt_bld.setMessage("No subtitle file availables." );
	    	alt_bld.setPositiveButton("OK",
	    	       new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {
	    	    	   
	    	   }
	    	});
	    	AlertDialog alert = alt_bld.create();
	    	alert.show();
		} else {
			SubtitleSettingUtilities.SubtitleFile(SubtitleSettingActivity.this,view);
		}
	}
	
	public void TextEncodingClicked(View view){
		// The encoding, font type, size, color and position editors all receive null as their view
		// argument.
		SubtitleSettingUtilities.TextEncoding(SubtitleSettingActivity.this,null);
	}
	
	public void FontTypeClicked(View view){
		SubtitleSettingUtilities.FontType(SubtitleSettingActivity.this,null);
	}
	
	public void FontSizeClicked(View view){
		SubtitleSettingUtilities.FontSize(SubtitleSettingActivity.this,null);
	}
	
	public void FontColorClicked(View view){
		SubtitleSettingUtilities.FontColor(SubtitleSettingActivity.this,null);
	}
	
	public void PositionClicked (View view){
		SubtitleSettingUtilities.Position(SubtitleSettingActivity.this,null);
	}
	
	
}
