/*
 * Shows a modal progress dialog with a title, a message and a 0 to 100 progress bar, which the
 * back key and outside taps cannot close. The setters store their values in fields and update the
 * views only once onCreateDialog has created them, so text set before showing is applied when the
 * dialog is built. Tapping the panel container notifies the optional listener and then dismisses
 * the dialog.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.R;

public class ProgressDialogFragment extends DialogFragment {
	
	private String mStrTitle;
	private String mStrMessage;
	private int mPercent;
	
	private ProgressBar mProgressBar;
	private TextView mTextTitle;
	private TextView mTextMessage;
	
	private OnClickDismissDialogListener mListener;
	
	public ProgressDialogFragment() {
		super();
	}
	
	/**
	 * The no-argument constructor leaves the listener null, so a panel tap then only dismisses.
	 */
	public ProgressDialogFragment(OnClickDismissDialogListener listener) {
		super();
		mListener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(R.layout.progress_dialog_fragment);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		        // Consuming the back key stops it from closing the dialog; other keys go to the
		        // system.
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	return true;
		        } else {
		            return false; //  system handling of the key
		        }
		    }
		});
		
		mProgressBar = (ProgressBar)dialog.findViewById(R.id.progressBar);
		// With a maximum of 100 the percent maps straight onto the bar, e.g.
		// setProgressBarValue(40) fills 40 of 100.
		mProgressBar.setMax(100);		
		mProgressBar.setProgress(0);
		// The stored percent is reset here, so a value set before the dialog exists is not kept,
		// unlike the title and message.
		mPercent = 0;
		
		mTextTitle = (TextView)dialog.findViewById(R.id.txtTitle);
		mTextMessage = (TextView)dialog.findViewById(R.id.txtMessage);
		
		setTitleText(mStrTitle);
		setMessageText(mStrMessage);
		
		setProgressBarValue(mPercent);
		
		View panelContainer = dialog.findViewById(R.id.panel_container);
		panelContainer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onClickDismissDialogListener();
				ProgressDialogFragment.this.dismiss();
			}
		});
		
		return dialog;
	}
	
	
	public void setProgressBarValue(int percent){	
		mPercent = percent;
		if (mProgressBar != null)
			mProgressBar.setProgress(percent);
	}
	
	public void setTitleText(String text){		
		mStrTitle = text;		
		if (mTextTitle != null)				
			mTextTitle.setText(text);
	}
	
	public void setMessageText(String text){
		mStrMessage = text;		
		if (mTextTitle != null)				
			mTextMessage.setText(text);
	}
	
	public interface OnClickDismissDialogListener{
		public void onClickDismissDialogListener();
	}
}
