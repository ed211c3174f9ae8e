package com.zendatia.BUZZPlayer.baseUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.R;

import java.util.ArrayList;

/**
 * Base for screens shown by a NavigationFragment. Subclasses override the hooks that return null
 * or false here: toolbar items, the back fragment and the title arrows. It listens for preference
 * changes only while started.
 */
public class BaseFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    public BUZZPlayer mActivity;

    /**
     * Null until setNavigationManager is called. Most methods below check for null and do nothing
     * when it is missing.
     */
    protected NavigationFragment mNavigationManager;      // navigation controll to manage current fragment
    protected String mTitle = null;                     // title of this fragment
    protected String mSubTitle = null;                  // subtitle of this fragment
    protected String mBackTitle = null;                 // title of the back button
    public String mTitleLeftButton = null;              // title of button on the left side
    protected boolean mIsEditting = false;              // true if this fragment is editing state
    private boolean mIsViewLoaded = false;             // The same with isViewLoaded of view controller

    protected boolean mNeedUpdateUI = false;
    protected boolean mNeedReloadData = false;
    protected boolean mNeedReCalculateDisplayData = false;
    /**
     * Clearing this flag makes updateToolbar do nothing.
     */
    protected boolean mNeedUpdateToolbar = true;
    /**
     * Clearing this flag makes updateActionBar do nothing.
     */
    protected boolean mNeedUpdateActionbar = true;

    public BaseFragment()
    {
    }

    /**
     * The context argument is ignored.
     */
    public BaseFragment(Context context)
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host activity must be a BUZZPlayer; otherwise this cast throws ClassCastException.
        mActivity = (BUZZPlayer) getActivity();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returns no view, so subclasses supply their own layout.
        return null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        // Set up a listener whenever a key changes
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
        // This registration is paired with the unregister in onStop. Moving either one without the
        // other leaks the listener or drops changes.
        app_preferences.registerOnSharedPreferenceChangeListener(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Unregister the listener whenever a key changes
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(AppImpl.getContext());
        app_preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean isHidden)
    {
        super.onHiddenChanged(isHidden);
    }

    /**
     * Back pressed on this fragment
     *
     * @return true if this fragment handled the back press
     */
    public boolean onBackPressed()
    {
        // The default is false, so the activity handles the back press itself.
        boolean bBacked = false;
        return bBacked;
    }

    /**
     * Check the current fragment can go back or canceled
     * if it can be, override the getBackFragment to create the fragment will show right after the current fragment
     *
     * @return true if current fragment can go back
     */
    public boolean isCanGoBack()
    {
        return false;
    }

    /**
     * Return arguments to control back fragment
     *
     * @return arguments
     */
    public Bundle getBackArguments()
    {
        return null;
    }

    /**
     * Return the back fragment
     *
     * @return back fragment
     */
    public BaseFragment getBackFragment()
    {
        return null;
    }

    public void onBackToNewFragment(BaseFragment newFragment)
    {
        BaseFragment FragmentController = newFragment;
        getNavigationManager().popToNewContentFragment(FragmentController, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        return false;
    }

    /**
     * Return current title of this fragment
     *
     * @return mTitle
     */
    public String getTitle()
    {
        return mTitle;
    }

    /**
     * Set title for this fragment
     *
     * @param mTitle title of the fragment
     */
    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }

    /**
     * Return current subtitle of this fragment
     *
     * @return mSubTitle
     */
    public String getSubTitle()
    {
        return mSubTitle;
    }

    /**
     * Set subtitle for this fragment
     *
     * @param mTitle subTitle of the fragment
     */
    public void setSubTitle(String mTitle)
    {
        this.mSubTitle = mTitle;
    }

    /**
     * Check current fragment is the editting mode
     *
     * @return true if the fragment is editting
     */
    public boolean isEditting()
    {
        return mIsEditting;
    }

    /**
     * Change state of the fragment to editting or not
     *
     * @param isEditing true or not to change state of fragment
     */
    public void setEditting(boolean isEditing)
    {
        mIsEditting = isEditing;
    }

    /**
     * Action bar control bar on the right side of activity
     *
     * @return view on the action bar
     */
    public BarButtonItem getRightBarButtonItem()
    {
        // By default the right slot always holds the Edit/Done button.
        BarButtonItem rightActionButtonItem = getEditButtonItem();
        return rightActionButtonItem;
    }

    /**
     * Action bar control bar on the left side of activity
     *
     * @return view on the action bar
     */
    public BarButtonItem getLeftBarButtonItem()
    {
        BarButtonItem leftActionButtonItem = null;

        // The left slot gets Add only while editing; otherwise it is null. Its listener is this
        // fragment, whose onClick only toasts unless a subclass overrides it.
        if (isEditting())
        {
            leftActionButtonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Add), true, null, false, this);
            leftActionButtonItem.setItemId(R.id.actionbar_button_add);
        }

        return leftActionButtonItem;
    }

    /**
     * Cached so that every call returns the same instance; only its title changes.
     */
    private BarButtonItem mEditButtonItem = null;

    /**
     * Get edit button at right side of the fragment data
     *
     * @return edit button
     */
    public BarButtonItem getEditButtonItem()
    {
        // The label shows the action a tap performs: "Done" while editing, "Edit" otherwise.
        String strEdit = isEditting() ? CommonUtility.getLocalizedString(R.string.Done) : CommonUtility.getLocalizedString(R.string.Edit);
        if (mEditButtonItem == null)
        {
            mEditButtonItem = new BarButtonItem(strEdit, null, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toogleEdit();
                }
            });
        }
        mEditButtonItem.mTitle = strEdit;
        return mEditButtonItem;
    }

    /**
     * Toggle the editing state
     */
    public void toogleEdit()
    {
        // The state is flipped before updating, so the labels read the new state.
        setEditting(!mIsEditting);

        updateEditingState(false);
    }

    /**
     * Update edit button state: editing or not
     *
     * @param animated whether if the update is animated or not
     */
    protected void updateEditingState(boolean animated)
    {
        try
        {
            updateEditButtonItem();

            // Reload edit button state
            BarButtonItem editButtonItem = getEditButtonItem();
            // getEditButtonItem sets the title from the current state again before the item goes
            // to the navigation bar.
            getNavigationManager().setRightBarButtonItem(editButtonItem);
        } catch (Exception ex)
        {
            // Failures, such as a null navigation manager, are printed and swallowed, so the
            // toggle itself still stands.
            ex.printStackTrace();
        }
    }

    /**
     * Set up the editing button label
     */
    private void updateEditButtonItem()
    {
        try
        {
            // Check whether editing state to set up editing title
            BarButtonItem editButtonItem = getEditButtonItem();
            editButtonItem.mTitle = (isEditting() ? CommonUtility.getLocalizedString(R.string.Edit) : CommonUtility.getLocalizedString(R.string.Done));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * check this fragment is loaded or not
     *
     * @return true if this fragment is loaded
     */
    public boolean isViewLoaded()
    {
        return mIsViewLoaded;
    }

    public void setIsViewLoaded(boolean isViewLoaded)
    {
        this.mIsViewLoaded = isViewLoaded;
    }

    /**
     * Will appear at the first time the fragment being shown
     *
     * @param animated Whether if the appear action is animated or not
     */
    public void fragmentWillAppear(boolean animated)
    {
        // Update update title on toolbar
        updateActionBar(animated);

        // Update tool bar
        updateToolbar(animated);
    }

    /**
     * Update toolbar controls
     *
     * @param animated whether if the update is animated or not
     */
    protected void updateToolbar(boolean animated)
    {
        // Defaults to true. Subclasses clear it to keep whatever toolbar is already shown.
        if (mNeedUpdateToolbar)
        {
            try
            {
                // Setup new value for the navigation again
                NavigationFragment navi = getNavigationManager();
                if (navi != null)
                {
                    // Reload toolbar left items first show on the left
                    ArrayList<BarButtonItem> toolbarLeftItems = getLeftToolbarButtonItems();
                    ArrayList<BarButtonItem> toolbarRightItems = getRightToolbarButtonItems();
                    // The default null lists are passed straight through to the navigation bar.
                    navi.setLeftToolbarBarButtonItems(toolbarLeftItems);
                    navi.setRightToolbarBarButtonItems(toolbarRightItems);
                    navi.showToolbar(isShowToolbar());
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public ArrayList<BarButtonItem> getRightToolbarButtonItems()
    {
        return null;
    }

    public ArrayList<BarButtonItem> getLeftToolbarButtonItems()
    {
        return null;
    }

    /**
     * Will disappear event
     *
     * @param animated Whether if given the disappear action is animated or not
     */
    public void fragmentWillDisappear(boolean animated)
    {
        // Hide key board
        CommonUtility.hideSoftKeyboardForControl((BUZZPlayer) getNavigationManager().getActivity());
    }

    /**
     * Update the action bar with title and buttons on the left and the right side
     *
     * @param animated
     */
    public void updateActionBar(boolean animated)
    {
        try
        {
            if (mNeedUpdateActionbar)
            {
                // Get navigation to set new information
                NavigationFragment navi = getNavigationManager();
                if (navi != null)
                {
                    // Reload title between the actionbar
                    updateTitleActionBar();

                    // Reload edit button state
                    navi.setRightBarButtonItem(getRightBarButtonItem());

                    // Init the back button
                    if (isShowBackButtonItem())
                    {
                        // The left item is cleared so that it and the back button never show
                        // together.
                        navi.setLeftBarButtonItem(null);
                        navi.showBackButton(true);
                        navi.setBackTitle(getBackTitle());
                        // A new listener is installed on every update, and a back tap always
                        // animates.
                        navi.setBackClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onBackButtonItemClick(true);
                            }
                        });
                    } else
                    {
                        // Setup new value for the navigation again
                        navi.showBackButton(false);
                        // This is null unless editing, so outside editing the left slot is empty.
                        navi.setLeftBarButtonItem(getLeftBarButtonItem());
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Check action back button should be showed or not
     *
     * @return true if the button should be displayed in the actionbar
     */
    public boolean isShowBackButtonItem()
    {
        boolean isShow = false;
        // While editing the back button is hidden, so the left slot can show Add instead.
        if (!isEditting())
        {
            NavigationFragment navi = getNavigationManager();

            // Init the back button
            if (navi != null)
            {
                // Shown when the navigation stack has something to pop or the fragment offers its
                // own back target.
                if (navi.canPopFragment() || isCanGoBack())
                {
                    isShow = true;
                }
            }
        }
        return isShow;
    }

    /**
     * Update title and subtitle on the navigation bar
     */
    public void updateTitleActionBar()
    {
        // Set properties for title view
        NavigationFragment navi = getNavigationManager();
        if (navi != null)
        {
            boolean isShowMore = isShowMoreOnTitle();
            navi.setTitle(getTitle(), isShowMore);
            // The click listener is set even when no arrow is shown.
            navi.setTitleClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onTitleButtonItemClick(v);
                }
            });
            navi.setSubtitle(getSubTitle(), isShowMoreOnSubTitle());
        }
    }

    /**
     * Check the title should be show more button for user to click on it
     *
     * @return true if title should be click able and shown right arrow icon
     */
    public boolean isShowMoreOnTitle()
    {
        return false;
    }

    /**
     * Check the subtitle should be show more button for user to click on it
     *
     * @return true if subtitle should be click able and shown right arrow icon
     */
    public boolean isShowMoreOnSubTitle()
    {
        return false;
    }

    /**
     * Call back whenever user tap to the button of the title on the navigation bar
     *
     * @param v
     */
    public void onTitleButtonItemClick(View v)
    {
    }

    /**
     * Call back whenever user tap to the back button on the action bar
     *
     * @param animated
     */
    public void onBackButtonItemClick(boolean animated)
    {
        NavigationFragment navi = getNavigationManager();
        if (navi != null)
        {
            // Pop fragment managerfor the first case
            if (navi.canPopFragment() || isCanGoBack())
            {
                // Popping the stack takes priority. getBackFragment is asked only when there is
                // nothing to pop.
                if (navi.canPopFragment())
                {
                    // Notify current fragment pressed back
                    BaseFragment topFragment = navi.getCurrentFragment();
                    // The current top fragment, which may not be this one, is notified while it is
                    // still on the stack, before the pop.
                    topFragment.didBackPressed();

                    // Pop fragment
                    navi.popFragment(animated);
                } else
                {
                    // Get back fragment for the second case
                    BaseFragment newBackFragment = getBackFragment();
                    // Create new fragment if not null
                    if (newBackFragment != null)
                    {
                        // Notify current fragment pressed back
                        BaseFragment topFragment = navi.getCurrentFragment();
                        topFragment.didBackPressed();

                        navi.popToNewContentFragment(newBackFragment, animated);
                    }
                }
            }
        }
    }

    /**
     * Return navigation manager when fragment added
     */
    public NavigationFragment getNavigationManager()
    {
        return mNavigationManager;
    }

    @Override
    public void onClick(View v)
    {
        // Default handler for items that use this fragment as listener. It only toasts the view's
        // description.
        CommonUtility.ToastString(v.toString());
    }

    /**
     * Set navigation manager that holds this fragment
     *
     * @param mNavigationManager
     */
    public void setNavigationManager(NavigationFragment mNavigationManager)
    {
        this.mNavigationManager = mNavigationManager;
    }

    /**
     * Text string to display on the left of back button(if back button is showed). This is text that describes the previous screen.
     */
    public String getBackTitle()
    {
        return mBackTitle;
    }

    /**
     * Text string to display on the left of back button(if back button is showed). This is text that describes the previous screen.
     *
     * @param mBackTitle
     */
    public void setBackTitle(String mBackTitle)
    {
        this.mBackTitle = mBackTitle;
    }

    /**
     * Retrieve by context call from navigation
     */
    public Context getContext()
    {
        Context context = null;
        if (getNavigationManager() != null)
        {
            // Overrides Fragment.getContext. It returns null until a navigation manager is set,
            // even when the fragment is attached.
            context = mNavigationManager.getActivity();
        }
        return context;
    }

    /**
     * Bar button on action bar clicked
     *
     * @param customViewBarButton
     */
    public boolean onBarButtonViewClick(View customViewBarButton)
    {
        return false;
    }

    /**
     * back button pressed, tell this class back button pressed, let free the resource like in editing mode ...
     */
    public void didBackPressed()
    {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // override this function in inherited class, unregistered when onStop
    }

    public boolean isTopFragment()
    {
        // A fragment with no navigation manager counts as the top one.
        boolean isTopFragment = true;
        NavigationFragment navi = getNavigationManager();
        if (navi != null)
        {
            BaseFragment topFragment = navi.getCurrentFragment();
            isTopFragment = (topFragment == this);
        }
        return isTopFragment;
    }

    public boolean isShowToolbar()
    {
        // The toolbar is shown unless a subclass returns false.
        return true;
    }
}
