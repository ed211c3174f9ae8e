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
		m_TimerTimeOut = new Timer();
		m_TimerTimeOut.schedule(
				new TimerTask() {
					@Override
					public void run() {
						m_TimerTimeOut.cancel();
						m_TimerTimeOut = null;
						dismiss();						
					}
				},
				10000, 500000);
		
		super.show();
		
	}
	
	@Override
	public void dismiss() {
		if( m_TimerTimeOut != null ) {
			m_TimerTimeOut.cancel();
			m_TimerTimeOut = null;
		}
		
		super.dismiss();
	}
}
