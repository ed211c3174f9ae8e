/*
 * Shows one bundled HTML help page in a WebView, chosen by the code in BUZZHelpActivity.iHelp. The
 * title reads "Help-" followed by a topic name. The home button closes the screen, and the two
 * extra title buttons are hidden. Codes 100 to 1300, in steps of 100, each map to an asset page,
 * and 1200 reuses the page for 100. Code 400 uses a fixed title, while the others take
 * BUZZHelpActivity.selectedHelpName. A code not in the switch leaves strTitle and strURL unset.
 * Any exception during setup is swallowed, so the screen may show partly set up.
 */
package com.zendatia.BUZZPlayer;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class SecondaryHelp extends CustomWindowForActivity {

	WebView webview;
	private WebView mWebView;
	private static final String LOG_TAG = "WebViewDemo";
	
	public String strTitle;
	public String strURL;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.secondaryhelp);
			
			bttHome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			bttTitle1.setVisibility(View.INVISIBLE);
			bttTitle2.setVisibility(View.INVISIBLE);
										
			// The topic code must be set on BUZZHelpActivity before this screen is created,
			// because it is read only here.
			switch(BUZZHelpActivity.iHelp){
				case 100:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/introduction.html";
					break;
				case 200:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/howto.html";
					break;
				case 300:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/playfiles.html";
					break;
				case 400:
					strTitle = "Transferring Files";
					strURL = "file:///android_asset/help/file_transfer.html";
					break;
				case 500:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/browsenetwork.html";
					break;
				case 600:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/internetbrowser.html";
					break;
				case 700:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/managefile.html";
					break;
				case 800:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/subtitle.html";
					break;
				case 900:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/externaldisplay.html";
					break;
				case 1000:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/troubleshooting.html";
					break;
				case 1100:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/sharing.html";
					break;
				case 1200:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/introduction.html";
					break;
				case 1300:
					strTitle = BUZZHelpActivity.selectedHelpName;
					strURL = "file:///android_asset/help/contacts.html";
					break;
				default:
					break;
			}
			
			mWebView = (WebView) findViewById(R.id.webview);
			// JavaScript is enabled before any load so that scripts in the help pages can run.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl("javascript:wave()");
			mWebView.loadUrl(strURL);
			
			title.setText("Help-"+strTitle);
			
		} catch (Exception pt) {}
	}
}
