/*
 * A ProgressDialog that closes itself ten seconds after show() unless dismissed earlier.
 */
package com.zendatia.BUZZPlayer;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class TimeOutProgressDialog extends ProgressDialog {

	Timer m_TimerTimeOut = null;
	
	public TimeOutProgressDialog(Context context) {
	    super(context);
	}
	
	@Override
	public void show() {
		// The task cancels its own timer on its first run, so the 500000 ms repeat period is never
		// reached. dismiss() cancels the timer if it fires first.
		final Timer timer = new Timer();
		m_TimerTimeOut = timer;
		timer.schedule(
				new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						m_TimerTimeOut = null;
						dismiss();						
					}
				},
				10000, 500000);
		
		super.show();
		
	}
	
	@Override
	public void dismiss() {
		Timer timer = m_TimerTimeOut;
		if( timer != null ) {
			timer.cancel();
			m_TimerTimeOut = null;
		}
		
		super.dismiss();
	}
}
