/*
 * Lets the user choose a destination folder by browsing local folders inside a popover. Tapping a
 * folder records its path in preferences under KEY_CURRENT_DESTINATION_FOLDER and pushes a new
 * selector for that folder. Taps on files and all long presses are ignored. The Done button closes
 * the popover, and going back rebuilds the parent level from getBackArguments.
 */
package com.zendatia.BUZZPlayer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.NavigationFragment;
import com.zendatia.BUZZPlayer.baseUI.TabsActivity;

import java.io.File;

public class DestinationFolderSelector extends BUZZLocalFileBrowser {

    public static final String KEY_CURRENT_DESTINATION_FOLDER = "currentDestinationFolder";

    /**
     * Uses the superclass no-argument constructor with the same settings as the path constructor;
     * mNeedUpdateToolbar is set false in both.
     */
    public DestinationFolderSelector() {
        mStrSavePathToPrefKey = KEY_CURRENT_DESTINATION_FOLDER;
        mSupportBrowseFilterPopup = false;
        mMediaMode = 2;
        mMediaSubMode = 15;
        mBrowserThumbnailSizeRemembered = false;
        mBrowserListViewTypePreferenceKey = null;
        mNeedUpdateToolbar = false;
    }

    public DestinationFolderSelector(String selectedPath)
    {
        super(selectedPath);
        mStrSavePathToPrefKey = KEY_CURRENT_DESTINATION_FOLDER;
        mSupportBrowseFilterPopup = false;
        mMediaMode = 2;
        mMediaSubMode = 15;
        mBrowserThumbnailSizeRemembered = false;
        mBrowserListViewTypePreferenceKey = null;
        mNeedUpdateToolbar = false;
    }

    /**
     * Done only closes the popover; this class keeps no chosen value of its own beyond the path
     * written to preferences in openFolder.
     */
    @Override
    public BarButtonItem getRightBarButtonItem()
    {
        BarButtonItem bbtnItemDone = new BarButtonItem(null, CommonUtility.getLocalizedString(R.string.Done), new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ((TabsActivity) getNavigationManager().getActivity()).closePopover(true);
            }
        });
        return bbtnItemDone;
    }

    /**
     * Only a path that File.isFile confirms as a file is ignored; a path that does not exist on
     * disk reports false and is therefore opened as a folder.
     */
    @Override
    protected void cellClickedNonEditingAtPosition(int position)
    {
        LocalItemInfo itemInfoSelectedItem = itemInfoAtPosition(position);
        String selectedItem = itemInfoSelectedItem.getPath();
        File fileSelectedItem = new File(selectedItem);
        if (fileSelectedItem.isFile())
        {
        }
        else
        {
            openFolder(itemInfoSelectedItem);
        }
    }

    /**
     * Long presses do nothing here.
     */
    @Override
    protected void cellLongClicked(int position)
    {
    }

    /**
     * A null item does nothing; without a navigation manager an error is logged and nothing is
     * pushed.
     */
    @Override
    protected void openFolder(LocalItemInfo itemInfoSelectedItem)
    {
        try
        {
            if (itemInfoSelectedItem != null)
            {
                String selectedItem = itemInfoSelectedItem.getPath();
                NavigationFragment navi = getNavigationManager();
                if (navi != null)
                {
                    // The path is saved before the push, so the stored destination always matches
                    // the deepest folder opened.
                    CommonUtility.addCurrentPathToPrefs(selectedItem, mStrSavePathToPrefKey);
                    DestinationFolderSelector fragment = new DestinationFolderSelector(selectedItem);
                    getNavigationManager().pushFragment(fragment, true);
                }
                else
                {
                    Log.e("ERROR", "navi null!!!");
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when isCanGoBack is false; otherwise the folder to show comes from
     * getBackArguments.
     */
    @Override
    public BaseFragment getBackFragment()
    {
        DestinationFolderSelector newFragment = null;
        if (isCanGoBack())
        {
            Bundle args = getBackArguments();

            newFragment = new DestinationFolderSelector();
            newFragment.setInitArguments(args);
        }
        return newFragment;
    }

    /**
     * Reloads the list only for the "DisplayUnsupported" key or the local-files-changed flag.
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

    /**
     * While editing, the superclass title is shown instead of the destination prompt.
     */
    @Override
    public String getTitle()
    {
        return isEditting()?super.getTitle():CommonUtility.getLocalizedString(R.string.ChooseDestination);
    }

    /**
     * Returns null at a root path; otherwise the parent folder's name.
     */
    @Override
    public String getBackTitle()
    {
        String backTitle = null;
        if (!isRootLocalPath(mStrSelectedItem))
        {
            String parentName = getNameOfLocalPath(getParentPathOfLocalPath(mStrSelectedItem));
            backTitle = parentName;
        }
        return backTitle;
    }

    /**
     * The subtitle is the name of the folder currently shown.
     */
    @Override
    public String getSubTitle()
    {
        return getNameOfLocalPath(mStrSelectedItem);
    }
}
