/*
 * Shows a popover screen where the user types a network URL, checks that its scheme is in a fixed
 * list, and starts playing it. onViewCreated fills a note with the accepted schemes and wires the
 * OK button to okAddNetworkFileClicked. That method either shows an error dialog, or wraps the URL
 * in a one-item MediaItemInfo list, hides the keyboard, closes the popover and plays the item 400
 * ms later. The Done bar button on the left closes the popover without playing anything.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;

public class BUZZAddNetworkFileActivity extends PopoverContentFragment{

	/**
	 * Accepted scheme prefixes. The list is compared case-insensitively and is also joined with ",
	 * " for both the note and the error message.
	 */
	public final String arrURL[] = { "http://", "https://", "ftp://", "mms://",
			"mmsh://", "mmst://", "rtmp://", "rtmps://", "rtp://", "rtsp://",
			"mpst://", "smb://", "afp://", "ffmpeg://", "buzzplayer://" };

	public BUZZAddNetworkFileActivity() {
		super();
		this.mTitle = CommonUtility
				.getLocalizedString(R.string.OpenNetworkURL);
	}

	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
		} catch (Exception ex) {

		}
	}
	
	 /**
	  * Returns null if inflation throws, because the exception is swallowed.
	  */
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		 View rootView = null;
		 try {
		 rootView = inflater.inflate(R.layout.addnetworkfile, container, false);
		 } catch (Exception e) {

		 }
		 return rootView;
	 }

	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			TextView tv_note = (TextView) view.findViewById(R.id.noteRrlNwtwork);
			String stringURLs = arrURL[0];
			for (int loop = 1; loop < arrURL.length; loop++) {
				stringURLs += ", ";
				stringURLs += arrURL[loop];
			}
			tv_note.setText(String.format(CommonUtility.getLocalizedString(R.string.InputANetworkURL, stringURLs)));

			Button bttOk = (Button) view.findViewById(R.id.bttOk);
			bttOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					okAddNetworkFileClicked();
				}
			});
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Hides the soft keyboard when the popover goes away; a failure is only printed.
	 */
	public void fragmentWillDisappear(boolean animated)
	{
		try {
			CommonUtility.hideSoftKeyboardForControl((BUZZPlayer)mNavigationManager.getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public BarButtonItem getLeftBarButtonItem() {
		BarButtonItem bbtnItemDone = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					((TabsActivity) mNavigationManager.getActivity()).closePopover(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return bbtnItemDone;
	}
	
	public BarButtonItem getRightBarButtonItem() {
		return null;
	}
	
	public void okAddNetworkFileClicked()
	 {
		try {
			EditText edtURL = (EditText) getView().findViewById(R.id.urlNetwork);
			String strURL = edtURL.getText().toString();
			boolean b_check = false;
			// The scheme is everything up to and including the first "//". A URL that starts with
			// "//" (i = 0) or has none (i = -1) is rejected.
			int i = strURL.indexOf("//");	
			if (i > 0) {
				// only the scheme is compared case-insensitively
				String strCompare = strURL.substring(0, i + 2).toLowerCase();
				for (int idx = 0; idx < arrURL.length; idx++) {
					String strArrURL = arrURL[idx].toLowerCase();
					if (strCompare.equals(strArrURL)) {
						if (strArrURL.equals("buzzplayer://"))
							strURL = strURL.substring(13);
						b_check = true;
						break;
					}
				}
			} else {
				b_check = false;
			}

			if (b_check == false) {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(
						getActivity());
				alt_bld.setIcon(R.drawable.ic_menu_about);
				alt_bld.setTitle(CommonUtility.getLocalizedString(R.string.Error));
				String stringURLs = arrURL[0];
				for (int loop = 1; loop < arrURL.length; loop++) {
					stringURLs += ", ";
					stringURLs += arrURL[loop];
				}
				alt_bld.setMessage(String.format(CommonUtility.getLocalizedString(R.string.InvalidInputProtocol, stringURLs)));
				alt_bld.setPositiveButton(CommonUtility.getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.show();
				// Stops here, so nothing is played and the popover stays open for a correction.
				return;
			}

			// songs is final because the delayed Runnable below reads it.
			final ArrayList<MediaItemInfo> songs = new ArrayList<MediaItemInfo>();
			MediaItemInfo itemInfo = new MediaItemInfo(strURL, null, null, null,0,1,null,null);
			songs.add(itemInfo);
			CommonUtility.hideSoftKeyboardForControl((BUZZPlayer)mNavigationManager.getActivity());
			final BUZZPlayer activity = (BUZZPlayer)getActivity();
			activity.closePopover(true);
			// The Handler is bound to the current thread's looper. Playback is posted 400 ms after
			// closePopover is called, and then runs through runOnUiThread.
			Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								activity.playMediaItems(songs, 0, null);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
		        }
		    }, 400 );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
