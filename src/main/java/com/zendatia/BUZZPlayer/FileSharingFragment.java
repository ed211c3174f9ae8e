/*
 * Lets the user switch the HTTP (WebDAV) server and the UPnP media server on and off, and shows
 * how to reach each one. The two switches call startStopHTTPServer and startStopMediaServer. Each
 * of these either starts HTTPService with an "ishttp" extra or, once HTTPService.sharedInstance
 * exists, flips that server directly. updateServerInfo then reads the service's mRunningStatus bit
 * flags to show or hide the address and name rows. The static sharedInstance is the only state
 * this fragment shares with the service, and it stays null until the service has been created.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.PopoverContentFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

public class FileSharingFragment extends PopoverContentFragment {
	/**
	 * The five text views are looked up in onViewCreated and only then filled by updateServerInfo,
	 * which dereferences them without null checks, so it must not run before onViewCreated has set
	 * them.
	 */
	private TextView m_txtHTTPServerAddress = null;
	private TextView m_txtHTTPServerBonjourAddress = null;
	private TextView m_txtMediaServerName = null;
	private TextView m_txtAddress = null;
	private TextView m_txtUPnPServer = null;
	
	public  FileSharingFragment() {
		mTitle = CommonUtility.getLocalizedString(R.string.FileSharingTitle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		try {			
			// attachToRoot is false because the fragment framework adds the returned view itself;
			// if inflation throws, the exception is swallowed and null is returned.
			root = inflater.inflate(R.layout.share, container, false);
			mTitle = CommonUtility.getLocalizedString(R.string.FileSharingTitle);
		} catch (Exception ex) {
		}
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	try {
    		super.onViewCreated(view, savedInstanceState);
    	
    	
			// The views are found through mActivity rather than through the view passed in, so the
			// inflated layout must already be part of the activity's hierarchy when this runs.
			m_txtHTTPServerAddress = (TextView)mActivity.findViewById(R.id.txtIPAddress);
			m_txtHTTPServerBonjourAddress = (TextView)mActivity.findViewById(R.id.txtBonjourAddress);
			m_txtMediaServerName = (TextView)mActivity.findViewById(R.id.txtMediaServerName);
			m_txtAddress  = (TextView)mActivity.findViewById(R.id.txtAddress);
			m_txtUPnPServer = (TextView)mActivity.findViewById(R.id.txtUPnPServer);
			
			Switch swtHTTP = (Switch)mActivity.findViewById(R.id.switchHTTPServer);
			Boolean httpServerRunning = false;
			Boolean mediaServerRunning = false;
			// With no service instance yet, both servers count as stopped.
			if(HTTPService.sharedInstance!=null) {
				 httpServerRunning = (HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_HTTP_RUNNING)>0;
				 mediaServerRunning = (HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_UPNP_RUNNING)>0;
			}
			// The initial checked state is set before the listener is attached, so showing the
			// current state does not trigger a start or stop.
			swtHTTP.setChecked(httpServerRunning);
			swtHTTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// The new checked value is not used; the method decides whether to start or
					// stop from the service's status bits.
					startStopHTTPServer();
				}
			});
			
			Switch swtMediaServer = (Switch)mActivity.findViewById(R.id.switchMediaServer);
			swtMediaServer.setChecked(mediaServerRunning);
			swtMediaServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					startStopMediaServer();
				}
			});
			
			updateServerInfo();
    	} catch (Exception ex) {			
		}
	}
	
	@Override
	public BarButtonItem getLeftBarButtonItem() {
		BarButtonItem bbtnItemDone = null;
		try {
			// The Done button hides the soft keyboard and closes the popover through the
			// navigation manager's activity; failures are only printed.
			bbtnItemDone = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		   			try {
		   				CommonUtility.hideSoftKeyboardForControl((BUZZPlayer)mNavigationManager.getActivity());
		   				((TabsActivity)mNavigationManager.getActivity()).closePopover(true);
		   			} catch (Exception ex) {
		   				ex.printStackTrace();
		   			}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bbtnItemDone;
	}
	@Override
	public BarButtonItem getRightBarButtonItem() {
		return null;
	}
	private void displayNoNetworkAlert() {
		AlertDialog.Builder alertWrong = new AlertDialog.Builder(getActivity());
		alertWrong.setIcon(R.drawable.ic_menu_about);				
		alertWrong.setTitle(CommonUtility.getLocalizedString(R.string.NetworkBrowser));
		alertWrong.setMessage(CommonUtility.getLocalizedString(R.string.NoNetworkBrowser));
		alertWrong.setNegativeButton(CommonUtility.getLocalizedString(R.string.Ok),new AlertDialog.OnClickListener() {
		   	public void onClick(DialogInterface dialog, int which) {
		    	}
		});
		alertWrong.show();
	}
	/**
	 * Three cases: with no service, it starts HTTPService with ishttp=true; if the HTTP bit is
	 * set, it stops the HTTP server; otherwise it starts the HTTP server on the existing service.
	 */
	public void startStopHTTPServer() {
		if(HTTPService.sharedInstance==null) {
			int nAvailableNetworks = NetworkUtilities.getAvailableNetworks(getActivity());
			// Fewer than two available networks only shows the alert and starts nothing.
			if(nAvailableNetworks<2)
				displayNoNetworkAlert();
			else {
				Intent intent = new Intent(mActivity, HTTPService.class);
				intent.putExtra("ishttp", true);
				mActivity.startService(intent);
				
				// The service's onCreate, which sets sharedInstance, runs later than startService
				// returns, so the refresh is posted one second later instead of running now.
				Handler handel = new Handler();
				handel.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateServerInfo();
					}
				}, 1000);
			}
		} else {
			// With mRunningStatus 3 (both bits), only the HTTP server stops and the status becomes
			// 2, leaving the service alive for the media server. With 1, the status becomes 0 and
			// the whole service is stopped.
			if((HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_HTTP_RUNNING)>0) {
				if((HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_UPNP_RUNNING)>0) {
					HTTPService.sharedInstance.stopHTTPServer();
				} else {
					HTTPService.sharedInstance.stopHTTPServer();
					Intent intent = new Intent(mActivity, HTTPService.class);
					mActivity.stopService(intent);			
				}
			} else  {
				int nAvailableNetworks = NetworkUtilities.getAvailableNetworks(getActivity());
				if(nAvailableNetworks<2) {
					displayNoNetworkAlert();
					return;
				}
				HTTPService.sharedInstance.startHTTPServer();				
			}
			// The existing instance changes its status synchronously, so the rows can be refreshed
			// at once.
			updateServerInfo();
		}
	}
	/**
	 * Mirrors startStopHTTPServer with the roles of the two status bits swapped: ishttp=false
	 * starts the service with the media server, and the service is stopped only when the HTTP bit
	 * is also clear.
	 */
	public void startStopMediaServer() {
		if(HTTPService.sharedInstance==null) {
			int nAvailableNetworks = NetworkUtilities.getAvailableNetworks(getActivity());
			if(nAvailableNetworks<2)
				displayNoNetworkAlert();
			else {
				Intent intent = new Intent(mActivity, HTTPService.class);
				intent.putExtra("ishttp", false);
				mActivity.startService(intent);
				
				Handler handel = new Handler();
				handel.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateServerInfo();
					}
				}, 1000);
			}
		} else {
			if((HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_UPNP_RUNNING)>0) {
				if((HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_HTTP_RUNNING)>0) {
					HTTPService.sharedInstance.stopMediaServer();
				} else {
					HTTPService.sharedInstance.stopMediaServer();
					Intent intent = new Intent(mActivity, HTTPService.class);
					mActivity.stopService(intent);			
				}
			} else {
				int nAvailableNetworks = NetworkUtilities.getAvailableNetworks(getActivity());
				if(nAvailableNetworks<2) {
					displayNoNetworkAlert();
					return;
				}
				HTTPService.sharedInstance.startMediaServer();				
			}
			updateServerInfo();
		}
	}
	/**
	 * Each server's rows are shown with fresh text when its bit is set, and hidden and cleared
	 * otherwise, so stale text never stays visible.
	 */
	private void updateServerInfo() {
		Boolean httpServerRunning = false;
		Boolean mediaServerRunning = false;
		if(HTTPService.sharedInstance!=null) {
			 httpServerRunning = (HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_HTTP_RUNNING)>0;
			 mediaServerRunning = (HTTPService.sharedInstance.mRunningStatus&HTTPService.STATUS_UPNP_RUNNING)>0;
		}
		
		if(httpServerRunning) {
			m_txtAddress.setVisibility(View.VISIBLE);
			m_txtHTTPServerAddress.setVisibility(View.VISIBLE);
			m_txtHTTPServerBonjourAddress.setVisibility(View.VISIBLE);
			String ipAddress = CommonUtility.getLocalIpAddress();
			// When no local address is found, the loopback address is shown instead.
			if(ipAddress==null)
				ipAddress = "127.0.0.1";
			String httpPath = "http://" + ipAddress +":"+ HTTPService.sharedInstance.getHttpServerPort();
			m_txtAddress.setText(CommonUtility.getLocalizedString(R.string.Address));
			m_txtHTTPServerAddress.setText(httpPath);
			// The second row uses the host name that the service derives from the local IP
			// address, with the same port.
			m_txtHTTPServerBonjourAddress.setText("http://" + HTTPService.sharedInstance.getHTTPServerBonjourName() +":"+ HTTPService.sharedInstance.getHttpServerPort());
		} else {
			m_txtAddress.setVisibility(View.GONE);
			m_txtHTTPServerAddress.setVisibility(View.GONE);
			m_txtHTTPServerBonjourAddress.setVisibility(View.GONE);
			m_txtAddress.setText("");
			m_txtHTTPServerAddress.setText("");
			m_txtHTTPServerBonjourAddress.setText("");
		}
		if(mediaServerRunning) {
			m_txtUPnPServer.setVisibility(View.VISIBLE);
			m_txtMediaServerName.setVisibility(View.VISIBLE);
			m_txtUPnPServer.setText(CommonUtility.getLocalizedString(R.string.MediaServerName));
			m_txtMediaServerName.setText(HTTPService.sharedInstance.getMediaServerName());
		} else {
			m_txtUPnPServer.setVisibility(View.GONE);
			m_txtMediaServerName.setVisibility(View.GONE);
			m_txtUPnPServer.setText("");
			m_txtMediaServerName.setText("");
		}
	}
}
