/*
 * Shows one bundled help page in a WebView inside a popover. The constructor stores a numeric page
 * id and a title, onCreateView inflates the layout, and onViewCreated maps the id to an asset HTML
 * path and loads it. Links containing "mailto:" open an email chooser instead of navigating, while
 * every other link is loaded in the same WebView.
 */
package com.zendatia.BUZZPlayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;

@SuppressLint("SetJavaScriptEnabled")
public class HelpContentFragment extends PopoverContentFragment {
	
	private WebView mWebView;
	private int iHelp;
	public	String	strTitle;
	public	String	strURL;
	
	/**
	 * which picks the page in onViewCreated; title is also written to the inherited mTitle field.
	 */
	public HelpContentFragment(int which, String title) {
		super();
		this.iHelp = which;
		this.strTitle = title;
		this.mTitle = strTitle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// If inflation throws, the exception is swallowed and null is returned, so the fragment
    	// ends up with no view.
    	View rootView = null;
    	try {
	        rootView = inflater.inflate(R.layout.secondaryhelp, container, false);    	
    	}
    	catch (Exception e) {
    		
    	}
        return rootView;
    }
	
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
    	try {
			super.onViewCreated(view, savedInstanceState);
			
			// Each id maps to one asset file; for example 2000 loads transfer_wifi.html. Ids 800
			// and 2100 share one page, as do 100 and 1200. An id with no case leaves strURL as it
			// was.
			switch (this.iHelp) {
			case 100:
				this.strURL = "file:///android_asset/help/introduction.html";
				break;
			case 200:
				this.strURL = "file:///android_asset/help/whatnews.html";
				break;
			case 300:
				this.strURL = "file:///android_asset/help/howto.html";
				break;
			case 400:
				this.strURL = "file:///android_asset/help/file_transfer.html";
				break;
			case 600:
				this.strURL = "file:///android_asset/help/managefiles.html";
				break;
			case 700:
				this.strURL = "file:///android_asset/help/webbrowser.html";
				break;
			case 800:
				this.strURL = "file:///android_asset/help/connect_to_servers.html";
				break;
			case 900:
				this.strURL = "file:///android_asset/help/sharefiles.html";
				break;
			case 1000:
				this.strURL = "file:///android_asset/help/troubleshooting.html";
				break;
			case 1100:
				this.strURL = "file:///android_asset/help/tellafriend.html";
				break;
			case 1200:
				this.strURL = "file:///android_asset/help/introduction.html";
				break;
			case 1300:
				this.strURL = "file:///android_asset/help/contacts.html";
				break;
			case 2000:
				this.strURL = "file:///android_asset/help/transfer_wifi.html";
				break;
			case 2100:
				this.strURL = "file:///android_asset/help/connect_to_servers.html";
				break;
			case 3000:
				this.strURL = "file:///android_asset/help/video_audio_viewer.html";
				break;
			case 3100:
				this.strURL = "file:///android_asset/help/picture_viewer.html";
				break;
			}
			
			mWebView = (WebView) view.findViewById(R.id.webview);
			// JavaScript is switched on before any load so the help pages' scripts can run.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl("javascript:wave()");
			mWebView.loadUrl(this.strURL);
			// Handles links the user follows from the loaded page.
			mWebView.setWebViewClient(new WebViewClient() {		
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	// Returning true tells the WebView the URL was handled here. For other links
			    	// the code calls loadUrl itself and still returns false.
			    	boolean bRet = false;
			    	
			    	if (url.contains("mailto:")) {
			    		try {            	
			            	// MailTo splits the link into recipient, subject, body and cc; for
			            	// "mailto:a?subject=Hi", getSubject() returns "Hi".
			            	MailTo mt = MailTo.parse(url);
		            	
			            	String strReceiver = mt.getTo();
			            	String strBody = null;
			            	// Mails to the support address get the feedback message as body
			            	if ((strReceiver != null) && (strReceiver.equals("support@helpdesk.example"))) {
				            	strBody = CommonUtility.getFeedbackMailMessage(getActivity());	            		
			            	}
			            	else {
			            		strBody = mt.getBody();
			            	}
			            	// The intent is built with the base class's mActivity and wrapped in a
			            	// chooser. With no mail app installed a toast is shown; any other
			            	// failure is only printed.
			            	Intent i = CommonUtility.newEmailIntent(mActivity, strReceiver, mt.getSubject(), strBody, mt.getCc());
			            	mActivity.startActivity(Intent.createChooser(i, "Send mail..."));
			            } catch (android.content.ActivityNotFoundException ex) {
			                Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			            } catch (Exception e) {
			                e.printStackTrace();
			            }
			            // After a mail link the page is reloaded and the link is reported as
			            // handled, so the WebView never navigates to the mailto URL.
			            view.reload();
			            bRet = true;
			    	}
			    	else {
			            view.loadUrl(url);
			    	}
		            
		            return bRet;
			    }
			});
    	}
    	catch (Exception e) {
    		
    	}		
    }
}
