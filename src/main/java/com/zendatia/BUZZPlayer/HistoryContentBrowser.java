/*
 * Shows the history entries of one named group as a browsable list with edit actions. Each load
 * asks HistoryManagerFragment.loadHistoryItems for every group of the configured display type and
 * keeps the group whose name matches, so the list always reflects stored history rather than a
 * cached copy. Deleting passes the selected items to HistoryManagerFragment.removeHistoryItems.
 * Preference changes are split three ways: the "History" key triggers a reload, display and status
 * keys only redraw rows, and nothing triggers a resort because sorting is turned off.
 */
package com.zendatia.BUZZPlayer;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.util.ArrayList;

public class HistoryContentBrowser extends BaseFileBrowser<HistoryItem>
{		
	private String mHistoryGroupName;
	private int mHistoryDisplayType;
	/**
	 * displayType picks which grouping loadHistoryItems builds, and name picks the group inside
	 * it; both must match what the group list screen used or no group will be found.
	 */
	public HistoryContentBrowser(int displayType,String name)
	{
		super();
		mHistoryGroupName = name;
		mHistoryDisplayType = displayType;
		mSupportBrowseFilterPopup = false;
		mMediaMode = 2;
		mMediaSubMode = 15;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.playlists_childen, container, false);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
    
	
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
		}
		catch (Exception e)
		{
			
		}
	}
	
	@Override
	public String getTitle()
	{
		// Outside edit mode the group name is the title; in edit mode the base title takes over
		// and the group name moves to the subtitle.
		return isEditting() ? super.getTitle() : mHistoryGroupName;
	}

	@Override
	public String getSubTitle() 
	{
		return isEditting() ? mHistoryGroupName : null;
	}
			
	@Override
	protected ArrayList<BarButtonItem> getLeftToolbarEditItems()
	{
		ArrayList<BarButtonItem> leftToolbarEditItems;
		calculateSelectionInfo();		
		leftToolbarEditItems = new ArrayList<BarButtonItem>();
		addEditActionToList(leftToolbarEditItems, R.id.actionDelete);
		return leftToolbarEditItems;		
	}	
	
	@Override
	protected ArrayList<BarButtonItem> getRightToolbarEditItems()
	{
		calculateSelectionInfo();		
		ArrayList<BarButtonItem> rightEditToolbarItems = new ArrayList<BarButtonItem>();
		addEditActionToList(rightEditToolbarItems, R.id.actionSelectAll);
		addEditActionToList(rightEditToolbarItems, R.id.actionAddToPlaylist);	
		
		return rightEditToolbarItems;
	}			
	

    @Override
    protected ArrayList<HistoryItem> loadCurrentFolderContents()
    {
        ArrayList<HistoryItem> newData = null;

        HistoryGroupItem newGroup = null;
        ArrayList<HistoryGroupItem> historyItems;
    	// Groups are rebuilt on every load and searched by exact name, first match wins; if the
    	// group no longer exists (for example all its entries were removed) the result is null.
    	historyItems = HistoryManagerFragment.loadHistoryItems(mHistoryDisplayType,AppImpl.getContext());
        for (int loop = 0;loop < historyItems.size();loop++)
        {
        	if (historyItems.get(loop).getName().equals(mHistoryGroupName))
        	{
        		newGroup = historyItems.get(loop);
        		break;
        	}
        }
        
    	if (newGroup != null)
    	{
    		// This is the group's own list object, since HistoryGroupItem.getHistoryItems returns
    		// its field directly.
    		newData = newGroup.getHistoryItems();
    	}
        return newData;
    }
    
    @Override     
    protected ArrayList<CustomMenuItem> getCustomMenuItemsForSelectedItemInfo(HistoryItem itemInfo) 
    {
    	ArrayList<CustomMenuItem> menuItems; 
    	menuItems = new ArrayList<CustomMenuItem>(); 

		// The per-item menu always offers the same three actions in this order, whatever item was
		// pressed.
		CustomMenuItem item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.AddToPlaylist),R.drawable.ic_menu_add,R.id.actionAddToPlaylist);
		menuItems.add(item);
		
		item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Remove),R.drawable.ic_menu_delete,R.id.actionDelete);
		menuItems.add(item);
		
		item = new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Dismiss),R.drawable.ic_menu_dismiss,R.id.actionDismiss);
		menuItems.add(item);
		
    	return menuItems;
    }     
    
    @Override
    protected void onDeleteItems(ArrayList<HistoryItem> arrayItemInfo)
    {
    	deleteItems(arrayItemInfo); 
    }
    
    @Override
    protected void deleteItems(ArrayList<HistoryItem> arrayItemInfo)
    {
		try	
		{
			// Any failure while removing is printed and swallowed, so the caller gets no signal
			// that deletion failed.
			HistoryManagerFragment.removeHistoryItems(arrayItemInfo, AppImpl.getContext());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}    	
    }
    
    @Override
    protected boolean checkNeedReloadDataForPreferenceKey(String key)
    {
    	boolean needUpdate = false;
 
    	// Only the history store's key causes a full reload; every other key returns false here.
    	if ("History".equals(key))
    	{
    		needUpdate = true;
    	}
    	return needUpdate;
    }
    
    @Override
    protected boolean checkNeedResortDataForPreferenceKey(String key)
    {
    	return false;
    }    
    
    @Override
    protected boolean isSupportSortData()
    {
    	return false;
    }    
    
	@Override
	protected boolean checkNeedUpdateUIDataForPreferenceKey(String key)
	{
		boolean needUpdate;

		needUpdate = false;
		// These keys affect how rows look (thumbnails, download and sharing status), so rows are
		// redrawn without reloading the data.
		if ("ThumbnailSize".equals(key) || "LocalDisplayFilesAsThumbnail".equals(key) 
			 || "LocalThumbnailImageAt".equals(key)
			 || "NetworkDisplayFilesAsThumbnail".equals(key) || "NetworkThumbnailImageAt".equals(key)
			 || "NetworkLoadThumbnailFromArtworks".equals(key)
			 || "DisplayLocalThumbnail".equals(key) 
			 || BUZZPlayer.PREF_DOWNLOAD_STATUS_DID_CHANGE.equals(key) || HTTPService.PREF_SHARE_SERVER_STATUS.equals(key)
		)
		{
			needUpdate = true;
		}
		return needUpdate;
	}    
    
	@Override
	public void updateItemIconForView(HistoryItem o, ImageView icon) 
	{
		// A null view is skipped, and any error from the item or resources is printed instead of
		// breaking the list.
		if (icon != null)
		{
			try
			{
				Bitmap thumbnail = o.getThumbnailIfExist();
				if (thumbnail == null)
				{
					int iconID = o.getICONID();
					icon.setImageResource(iconID);
					// Resource icons are tinted with the theme colour.
					icon.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);			
				}
				else
				{
					// The tint is cleared first because the same view may still carry the filter
					// from an earlier icon, which would otherwise colour the thumbnail.
					icon.clearColorFilter();	
					icon.setImageBitmap(thumbnail);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}
}
