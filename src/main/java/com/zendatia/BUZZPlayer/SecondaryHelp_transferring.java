package com.zendatia.BUZZPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

public class SecondaryHelp_transferring extends Activity {
	public static SecondaryHelp_transferring sharedInstance = null;
	public static String selectedHelpName;
	public static int iHelpTransfer = 0;
	
	/**
    * Called when the activity is first created.
    */
    @Override
    
    public  void onCreate(Bundle savedInstanceState) {
        // A failure while setting the layout is rethrown, so the screen fails at its cause.
        try {   
        	
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.help_transferring);
        }
        catch (Exception ex)
        {
        	throw new RuntimeException(ex);
        }
    }
    
    public void helpUSBTransferClicked(View view)
    {    
    	selectedHelpName = CommonUtility.getLocalizedString(R.string.TransferringFile);
        // Both handlers differ only in the code: 401 here, 402 for Wi-Fi. SecondaryHelp shows the
        // page of BUZZHelpActivity.iHelp: both open the file transfer topic (400), as its menu does.
        iHelpTransfer = 401;
        BUZZHelpActivity.iHelp = 400;
        Intent i = new Intent(this, SecondaryHelp.class);
		startActivity(i);
    }
    
    public void helpWIFITransferClicked(View view)
    {    
    	selectedHelpName = CommonUtility.getLocalizedString(R.string.TransferringFile);
        iHelpTransfer = 402;
        BUZZHelpActivity.iHelp = 400;
        Intent i = new Intent(this, SecondaryHelp.class);
		startActivity(i);
    }
}
