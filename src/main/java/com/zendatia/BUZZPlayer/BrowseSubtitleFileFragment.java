/*
 * Lets the user browse local folders inside a popover and pick files, in one of two modes set at
 * construction: adding external subtitles, or uploading. In subtitle mode the list shows only
 * folders and files that BUZZPlayer.isSubtitleFileType accepts; in upload mode every item is
 * listed. Tapping a folder records its path in preferences under a key for the mode, clears the
 * selection and pushes a new instance for that folder. Tapping a file toggles its selection, and
 * getSelectedSubtitleFiles returns the selected paths. Going back rebuilds the parent level from
 * getBackArguments and keeps the mode.
 */
package com.zendatia.BUZZPlayer;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.PopoverFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.util.ArrayList;

public class BrowseSubtitleFileFragment extends BUZZLocalFileBrowser {


	public static final String KEY_CURRENT_LOCAL_FOLDER_FOR_ADD_SUBTITLE = "currentLocalFolderForAddSubtitle";
    public static final String KEY_CURRENT_LOCAL_FOLDER_FOR_UPLOAD = "currentLocalFolderForUpload";

	/**
	 * Chooses the preference key, the title, the toolbar button label and whether the list is
	 * filtered, so every new instance built on navigation is passed the same value.
	 */
	private Boolean mIsSubtitleOnly = false;

	/**
	 * Uses the superclass no-argument constructor and applies the same browser settings as the
	 * path constructor below.
	 */
	public BrowseSubtitleFileFragment(boolean isSubtitleOnly) {
		mStrSavePathToPrefKey = ((isSubtitleOnly)?(KEY_CURRENT_LOCAL_FOLDER_FOR_ADD_SUBTITLE):(KEY_CURRENT_LOCAL_FOLDER_FOR_UPLOAD));
		mIsSubtitleOnly = isSubtitleOnly;
		mSupportBrowseFilterPopup = false;
		mMediaMode = 2;
		mMediaSubMode = 15;
		mBrowserThumbnailSizeRemembered = false;
		mBrowserListViewTypePreferenceKey = null;
	}

	public BrowseSubtitleFileFragment(String selectedPath, boolean isSubtitleOnly)
	{
		super(selectedPath);
		mStrSavePathToPrefKey = ((isSubtitleOnly)?(KEY_CURRENT_LOCAL_FOLDER_FOR_ADD_SUBTITLE):(KEY_CURRENT_LOCAL_FOLDER_FOR_UPLOAD));
		mIsSubtitleOnly = isSubtitleOnly;
		mSupportBrowseFilterPopup = false;
		mMediaMode = 2;
		mMediaSubMode = 15;
		mBrowserThumbnailSizeRemembered = false;
		mBrowserListViewTypePreferenceKey = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns null when isCanGoBack is false, which onBackButtonItemClick checks for; otherwise
	 * the new instance keeps this mode and takes its folder from getBackArguments.
	 */
	@Override
	public BaseFragment getBackFragment()
	{
		BrowseSubtitleFileFragment newFragment = null;
		if (isCanGoBack())
		{
			Bundle args = getBackArguments();

			newFragment = new BrowseSubtitleFileFragment(mIsSubtitleOnly);
			newFragment.setInitArguments(args);
		}
		return newFragment;
	}

	/**
	 * After the superclass update, replaces the right button with Cancel and refreshes the titles;
	 * an exception is printed and the bar may be left half updated.
	 */
	@Override
	public void updateActionBar(boolean animated)
	{
		try
		{
			super.updateActionBar(animated);
			NavigationFragment navi = getNavigationManager();
			if (navi != null)
			{
				// The cast assumes the navigation manager is hosted by a TabsActivity;
				// closePopover dismisses the whole browser, not just this level.
				BarButtonItem bbtnItemDone = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Cancel), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((TabsActivity)navi.getActivity()).closePopover(true);
					}
				});

				navi.setRightBarButtonItem(bbtnItemDone);
				navi.setTitle(getTitle());
				navi.setSubtitle(getSubTitle());
				navi.setBackTitle(getBackTitle());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the same Cancel button as updateActionBar, but looks up the navigation manager only
	 * when it is clicked.
	 */
	@Override
	public BarButtonItem getRightBarButtonItem()
	{
		BarButtonItem bbtnItemDone = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Cancel), new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					((TabsActivity)getNavigationManager().getActivity()).closePopover(true);
				}
			});
		return bbtnItemDone;
	}

	@Override
	public String getTitle()
	{
		return CommonUtility.getLocalizedString((mIsSubtitleOnly)?(R.string.AddExternalSubtitle):(R.string.UploadFiles));
	}

	/**
	 * Besides returning the current folder's name, sets the back title to the parent folder's name
	 * unless the folder is a root path.
	 */
	@Override
	public String getSubTitle()
	{
		String name = getNameOfLocalPath(mStrSelectedItem);

		if (!isRootLocalPath(mStrSelectedItem))
		{
			String parentName = getNameOfLocalPath(getParentPathOfLocalPath(mStrSelectedItem));
			setBackTitle(parentName);
		}

		return name;
	}

	/**
	 * At a root path, or if resolving the parent throws, falls back to the superclass back title.
	 */
	@Override
	public String getBackTitle()
	{
		String parentName;
		try
		{
			if (!isRootLocalPath(mStrSelectedItem))
			{
				parentName = getNameOfLocalPath(getParentPathOfLocalPath(mStrSelectedItem));
			}
			else
			{
				parentName = super.getBackTitle();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			parentName = super.getBackTitle();
		}

		return parentName;
	}


	/**
	 * Nothing happens without a navigation manager; the right toolbar items are cleared so that
	 * only the left action button is shown.
	 */
	@Override
	protected void updateToolbar(boolean animated)
	{
		NavigationFragment navi = getNavigationManager();
		if (navi != null)
		{
			navi.showToolbar(true);
			updateToolbarButton();
			mNavigationManager.setRightToolbarBarButtonItems(null);
		}
	}

	private void updateToolbarButton()
	{
		try {
			PopoverFragment naviManager = (PopoverFragment) getNavigationManager();
			// The button is enabled only while at least one file is selected.
			naviManager.updateLeftToolbarButtonEnableStatus(!(m_ItemInfos_Selected.size() <= 0));
			if (mIsSubtitleOnly)
			{
				// The selection count is formatted into the localized label; with 3 files selected
				// the format receives 3.
				naviManager.updateLeftToolbarButtonTitle(String.format(CommonUtility.getLocalizedString(R.string.AddStr), m_ItemInfos_Selected.size()));
			}
			else
			{
				naviManager.updateLeftToolbarButtonTitle(String.format(CommonUtility.getLocalizedString(R.string.UploadFile), m_ItemInfos_Selected.size()));
			}
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A long press behaves exactly like a tap.
	 */
	@Override
	protected void cellLongClicked(int position)
	{
		LocalItemInfo itemInfoSelectedItem = itemInfoAtPosition(position);
		handleClickItem(itemInfoSelectedItem);
	}

	@Override
	protected void cellClicked(int position)
	{
		LocalItemInfo itemInfoSelectedItem = itemInfoAtPosition(position);
		handleClickItem(itemInfoSelectedItem);
	}

	/**
	 * Folders are opened and files are toggled, so a folder can never be added to the selection.
	 */
	private void handleClickItem(LocalItemInfo itemInfoSelectedItem)
	{
		if (itemInfoSelectedItem.isDirectory()) {
			openFolder(itemInfoSelectedItem);
		} else {
			selectOrDeselectItem(itemInfoSelectedItem);
		}
	}

	/**
	 * Returns the paths in the order they are kept in the selection list; the result is empty if
	 * nothing is selected.
	 */
	public ArrayList<String> getSelectedSubtitleFiles()
	{
		ArrayList<String> items = new ArrayList<String>();
		for (int loop = 0; loop < m_ItemInfos_Selected.size(); loop++)
		{
			LocalItemInfo item = m_ItemInfos_Selected.get(loop);
			items.add(item.getPath());
		}
		return items;
	}

	@Override
	public boolean isFiltering() {
		// Subtitle mode always reports filtering as active, whatever the superclass setting.
		return mIsSubtitleOnly ? true : super.isFiltering();
	}

	/**
	 * Upload mode keeps every item. In subtitle mode with mMediaMode 2, folders are kept when bit
	 * 1 of mMediaSubMode is set, which 15 has, and files only if they are subtitle types. Any
	 * other mMediaMode leaves the item kept. An exception excludes the item.
	 */
	@Override
	protected boolean shouldAddToDisplayItemsList(LocalItemInfo itemInfo)
	{
		boolean bAdd = true;
		try
		{
			if (mIsSubtitleOnly)
			{
				String fileName = itemInfo.getName();
				if (mMediaMode == 2)
				{
					if (itemInfo.isDirectory())
					{
						if (( mMediaSubMode & 1) > 0 )
						{
							bAdd = true;
						}
						else
						{
							bAdd = false;
						}
					}
					else
					{
						bAdd = BUZZPlayer.isSubtitleFileType(fileName);
					}
				}
			}
			else
			{
				bAdd = true;
			}
		}
		catch (Exception ex)
		{
			bAdd = false;
			ex.printStackTrace();
		}

		return bAdd;
	}

	@Override
	protected void openFolder(LocalItemInfo itemInfoSelectedItem)
	{
		try
		{
			// The selection is cleared before the push, so selected files never carry over into
			// the next folder.
			deselectDeselectAllItems();
			String selectedItem = itemInfoSelectedItem.getPath();
			NavigationFragment navi = getNavigationManager();
			if (navi != null)
			{
				// The path is stored under the mode's key before the new level is shown.
				CommonUtility.addCurrentPathToPrefs(selectedItem, mStrSavePathToPrefKey);
				BrowseSubtitleFileFragment fragment = new BrowseSubtitleFileFragment(selectedItem, mIsSubtitleOnly);
				getNavigationManager().pushFragment(fragment, true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inside the local folder tree, the top fragment is replaced with a rebuilt parent level;
	 * otherwise the navigation stack is popped. In both cases the top fragment is told first via
	 * didBackPressed.
	 */
	@Override
	public void onBackButtonItemClick(boolean animated)
	{
		NavigationFragment navi = getNavigationManager();
		if ((navi != null) && (navi.canPopFragment() || isCanGoBack()))
		{
			if (isCanGoBack())
			{
				BaseFragment newBackFragment = getBackFragment();
				if (newBackFragment != null)
				{
					BaseFragment topFragment = navi.getCurrentFragment();
					topFragment.didBackPressed();
					navi.popToNewContentFragment(newBackFragment, animated);
				}
			}
			else
			{
				BaseFragment topFragment = navi.getCurrentFragment();
				topFragment.didBackPressed();
				navi.popFragment(animated);
			}
		}
	}

	/**
	 * Reloads only when the "DisplayUnsupported" setting or the local-files-changed flag is the
	 * key that changed.
	 */
	@Override
	protected boolean checkNeedReloadDataForPreferenceKey(String key)
	{
		boolean needUpdate = "DisplayUnsupported".equals(key);
		if (!needUpdate)
		{
			if (BUZZPlayer.PREF_LOCAL_FILES_DID_CHANGE.equals(key))
			{
				needUpdate = true;
			}
		}
		return needUpdate;
	}

	@Override
	public void updateItemSelectForView(LocalItemInfo o, ImageView select)
	{
		if (select != null)
		{
			// Folders get no selection mark; for files the image reflects whether the item is in
			// m_ItemInfos_Selected.
			select.setVisibility(o.isDirectory()?View.GONE:View.VISIBLE);
			if (m_ItemInfos_Selected.contains(o))
				select.setImageResource(R.drawable.btnisselected);
			else
				select.setImageResource(R.drawable.btnnotselected);
		}
	}
}
