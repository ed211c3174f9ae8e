/*
 * Base content fragment for a tab that supplies the toolbar buttons and routes their clicks. The
 * toolbar getters choose between edit-mode lists, which are empty here, and default lists of four
 * buttons per side, each built with this fragment as the click listener. A click goes first to
 * onBarButtonViewClick, which handles a few ids and otherwise defers to the base class; anything
 * still unhandled is passed to mActivity. Back presses are not handled here, and
 * onBackToNewFragment replaces the fragment with a fresh one built from getBackArguments.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.HTTPService;
import com.zendatia.BUZZPlayer.R;

import java.util.ArrayList;

public class TabContentFragment extends NavigationContentFragment implements View.OnClickListener{
	private TabsFragment.TabManager mTabManager;
	protected boolean mNeedResortData = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * Builds a new TabContentFragment from the back arguments, which are empty here, and pops the
	 * navigation stack to it. Subclasses supply real arguments through getBackArguments and
	 * setInitArguments.
	 */
	public void onBackToNewFragment(){
		try{
			Bundle args = getBackArguments();
			TabContentFragment fragment = new TabContentFragment(); 
			fragment.setInitArguments(args);
			getNavigationManager().popToNewContentFragment(fragment, true);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning false reports the press as not consumed.
		return false;
	}
	
	@Override
	public boolean isCanGoBack() {
		return false;
	}
	
	@Override
	public Bundle getBackArguments() {
		Bundle args = new Bundle();
		
		return args;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Null until setTabManager is called.
	 */
	public TabsFragment.TabManager getTabManager() {
		return mTabManager;
	}

	public void setTabManager(TabsFragment.TabManager mTabManager) {
		this.mTabManager = mTabManager;
	}
    
	public void setInitArguments(Bundle arguments){
	}
	
	public void updateTabUIState(boolean animated){
	}
	
	@Override
	public ArrayList<BarButtonItem> getLeftToolbarButtonItems(){
        // isEditting picks the edit-mode or default list.
        return isEditting() ? getLeftToolbarEditItems() : getDefaultLeftToolbarButtonItems();
    }

    @Override
    public ArrayList<BarButtonItem> getRightToolbarButtonItems(){
        return isEditting() ? getRightToolbarEditItems() : getDefaultRightToolbarButtonItems();
    }
	
	protected ArrayList<BarButtonItem> getLeftToolbarEditItems(){
		ArrayList<BarButtonItem> leftToolbarEditItems = new ArrayList<BarButtonItem>();
		
		return leftToolbarEditItems;
	}

	protected ArrayList<BarButtonItem> getRightToolbarEditItems(){
		ArrayList<BarButtonItem> rightEditToolbarItems = new ArrayList<BarButtonItem>();
		
		return rightEditToolbarItems;
	}
	
	public ArrayList<BarButtonItem> getDefaultLeftToolbarButtonItems(){
		ArrayList<BarButtonItem> toolbarItems = new ArrayList<BarButtonItem>();
		// All four items share one try block. If a drawable lookup or the activity cast fails, the
		// items added so far are returned; e.g. a failure on the downloads button yields a list of
		// two.
		try{
			BarButtonItem buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.connect_to_server),
   				 false, 
   				 getContext().getResources().getDrawable(R.drawable.btnconnecttoserver), 
   				 true,
   				 this);
			buttonItem.setItemId(R.id.toolbar_button_connect_to_server);
			toolbarItems.add(buttonItem);
			
			buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.OpenNetworkURL),
  				 false, 
  				 getContext().getResources().getDrawable(R.drawable.internetbrowser), 
  				 true,
  				 this);
			buttonItem.setItemId(R.id.toolbar_button_internet_browser);
			toolbarItems.add(buttonItem);
			
			// The cast requires the host activity to be BUZZPlayer; the downloads icon switches to
			// the downloading drawable when isDownloading is true.
			boolean isDownloading = ((BUZZPlayer)getActivity()).isDownloading();
			buttonItem = new BarButtonItem(
				CommonUtility.getLocalizedString(R.string.toolbar_button_downloads),
				false, 
				getContext().getResources().getDrawable(isDownloading?R.drawable.btndownloading : R.drawable.btndownload),
				true,
				this);
			buttonItem.setItemId(R.id.toolbar_button_downloads);

			toolbarItems.add(buttonItem);
			
			// The share icon reflects whether HTTPService reports the sharing server as on at the
			// moment the list is built.
			boolean isSharingServer = HTTPService.isSharingServer();
            buttonItem = new BarButtonItem(
            		CommonUtility.getLocalizedString(R.string.toolbar_button_share_server),
					false, 
					getContext().getResources().getDrawable(isSharingServer ? R.drawable.share_server_on:R.drawable.btnwifion),
					true,
					this);
			buttonItem.setItemId(R.id.toolbar_button_share_server);

			toolbarItems.add(buttonItem);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return toolbarItems;
	}
	
	public ArrayList<BarButtonItem> getDefaultRightToolbarButtonItems(){
		ArrayList<BarButtonItem> toolbarItems = new ArrayList<BarButtonItem>();
		try{
			BarButtonItem buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.nameButtonHistory),
	   				 false, 
	   				 getContext().getResources().getDrawable(R.drawable.btnhistory), 
	   				 true, 
	   				 this);
			buttonItem.setItemId(R.id.toolbar_button_history);
			toolbarItems.add(buttonItem);
			
			buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.nameButtonPlaylists),
					false, 
					getContext().getResources().getDrawable(R.drawable.btncollection), 
					true,
					this);
			buttonItem.setItemId(R.id.toolbar_button_playlist);
			toolbarItems.add(buttonItem);
			
			buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Settings),
					false, 
					getContext().getResources().getDrawable(R.drawable.btnsetting), 
					true,
					this);
			buttonItem.setItemId(R.id.toolbar_button_settings);
			toolbarItems.add(buttonItem);
			
			buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Help),
					false, 
					getContext().getResources().getDrawable(R.drawable.btnhelp), 
					true,
					this);
            buttonItem.setItemId(R.id.toolbar_button_help);
			toolbarItems.add(buttonItem);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return toolbarItems;
	}

	@Override
	public void onClick(View v) {
		// Falls back to the activity only when the fragment returns false, and only when mActivity
		// is set.
		if (!onBarButtonViewClick(v)){
			if (mActivity != null){
				mActivity.onBarButtonViewClick(v);
			}
		}
	}
	
	@Override
	public boolean onBarButtonViewClick(View arg0) {
		boolean bHandled = false;
		
    	// The cast assumes the clicked view is a CustomBarButtonView, which holds the item whose
    	// id drives the switch.
    	CustomBarButtonView bbtView = (CustomBarButtonView)arg0;
    	BarButtonItem item = bbtView.getBarButtonItem();
    	int buttonId = item.getItemId();
    	
    	switch (buttonId){
    		// These four ids only show a toast with the id name and count as handled. The toolbar
    		// ids built above are not listed, so they go to the base class.
    		case R.id.actionbar_button_add:
    			CommonUtility.ToastString("Click: actionbar_button_add");
    			bHandled = true;
    			break;
    		
    		case R.id.toolbar_button_delete:
    			CommonUtility.ToastString("Click: toolbar_button_delete");
    			bHandled = true;
    			break;
    		
    		case R.id.toolbar_button_select_all:
    			CommonUtility.ToastString("Click: toolbar_button_select_all");
    			bHandled = true;
    			break;
    		
    		case R.id.toolbar_button_add_to_playlist:
    			CommonUtility.ToastString("Click: toolbar_button_add_to_playlist");
    			bHandled = true;
    			break;
    			
    		default:
    			bHandled = super.onBarButtonViewClick(arg0);
    			break;
    	}
    	
    	return bHandled;
	}
	
	@Override
	protected void updateEditingState(boolean animated){
		// The toolbar and action bar are refreshed only after the base editing update has run.
		super.updateEditingState(animated);
		updateToolbar(animated);
		updateActionBar(animated);
	}
}
