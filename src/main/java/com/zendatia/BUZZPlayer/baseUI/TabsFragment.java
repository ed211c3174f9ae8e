/*
 * Hosts a tab strip in which each tab keeps its own stack of BaseFragments shown in a dedicated
 * FrameLayout. The inner TabManager keeps one TabInfo per tab in mStacks, in the same order as the
 * TabHost's tab views, so a TabHost index and a list index refer to the same tab. The TabHost
 * reports each selection to onTabChanged, which runs doTabChanged to record the current tab,
 * restyle the headers, wire the close buttons, show only that tab's container and show its top
 * fragment. The fragment lifecycle drives setup: onCreate builds the TabManager, onCreateView
 * creates the TabHost and then restores the saved index, onLoadRootFragment adds the first tab,
 * and onSaveInstanceState and onDestroyView keep the selected index across view re-creation.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zendatia.BUZZPlayer.BUZZLocalFileBrowser;
import com.zendatia.BUZZPlayer.R;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;

import java.util.ArrayList;
import java.util.Stack;

public class TabsFragment extends NavigationFragment {

    private static final String TAG = "==TabsFragment==";

    /**
     * Created in onCreate and null before that, which is why the wrapper methods near the end of
     * the class check it for null.
     */
    private TabManager mTabManager = null;

    /**
     * Counter shared by every TabInfo in the process. It is incremented before it is returned, so
     * the first container id is 1001; these ids let findViewById on mContainerView find each tab's
     * FrameLayout.
     */
    private static int sUniqueId = 1000;

    /**
     * Owns the tab list, the TabHost and the per-tab container views, and reacts to tab selection
     * through onTabChanged.
     */
    public class TabManager implements TabHost.OnTabChangeListener {

        private final Context mContext;

        private final FragmentManager mManager;

        /**
         * Id of the view in the inflated layout that receives one FrameLayout per tab; onCreate
         * passes R.id.realtabcontent.
         */
        private final int mContainerId;

        private TabHost mTabHost;

        private ViewGroup mContainerView;

        /**
         * One entry per tab, in the same order as the TabHost tab views. doTabChanged uses a list
         * index as a tab-widget index, and updateTabHostFromStack rebuilds the widget from this
         * list so the two orders stay the same.
         */
        private ArrayList<TabInfo> mStacks;

        /**
         * Stays false until handleViewStateRestored and is reset by handleDestroyView;
         * onTabChanged ignores every event while it is false.
         */
        private boolean mInitialized;

        // current tab
        private int mCurrentTabIndex;
        /**
         * doTabChanged sets the tag, the title and mCurrentTabIndex together; handleDestroyView
         * also saves the index and tag from the TabHost.
         */
        private String mCurrentTabTag;
        private String mCurrentTabTitle;

        /**
         * While true, doTabChanged returns without doing anything; removeTab(int, int) sets it
         * around an intermediate tab switch.
         */
        private boolean mIgnoreTabChanged = false;
        private boolean mIsEditting = false;

        private final TabsFragment mTabFragment;

        public TabManager(Context context, FragmentManager manager, int containerId, TabsFragment theFragment) {

            mContext = context;
            mManager = manager;
            mContainerId = containerId;
            mTabFragment = theFragment;
        }

        /**
         * Returns the current tab's own Stack object rather than a copy, or null before
         * handleCreateView has created mStacks. ArrayList.get throws if no tab has been added yet.
         */
        public Stack<BaseFragment> getCurrentFragmentsStack() {
            Stack<BaseFragment> fragments = null;
            if (mStacks != null) {
                TabInfo tabInfo = mStacks.get(mCurrentTabIndex);
                fragments = tabInfo.mFragments;
            }
            return fragments;
        }

        public Stack<BaseFragment> getFragmentsStackAtTabIndex(int tabIndex) {
            Stack<BaseFragment> fragments = null;
            if (mStacks != null) {
                TabInfo tabInfo = mStacks.get(tabIndex);
                fragments = tabInfo.mFragments;
            }
            return fragments;
        }

        /**
         * Any exception, for example when mStacks is still null or holds no tab, is printed and -1
         * is returned.
         */
        public int getCurrentFragmentContainerId() {
            int iContainerId = -1;
            try {
                TabInfo tabStack = mStacks.get(mCurrentTabIndex);
                iContainerId = tabStack.getTabContainerId();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return iContainerId;
        }


        /**
         * May run only once per view, because it throws while mTabHost is still set;
         * handleDestroyView clears mTabHost so a re-created view can call it again.
         * TabHost.setup() must come before any tab is added when the TabHost is found by id inside
         * a layout.
         */
        public TabHost handleCreateView(View root) {
            if (mTabHost != null) {
                throw new IllegalStateException("TabHost already set");
            }

            mStacks = new ArrayList<>();

            mTabHost = (TabHost) root.findViewById(android.R.id.tabhost);
            mContainerView = (ViewGroup) root.findViewById(mContainerId);

            mTabHost.setup();
            mTabHost.setOnTabChangedListener(this);

            initializeTabs();

            TabWidget tabHeader = mTabHost.getTabWidget();
            tabHeader.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
            tabHeader.setDividerDrawable(null);

            return mTabHost;
        }

        public boolean isTabAreadyExist(String tabId) {
            int iTabIndex = indexOfTabTag(tabId);
            return (iTabIndex != -1);
        }

        /**
         * Linear search that compares tags with equals and returns the first match; a null tag or
         * a tag that isn't present gives -1.
         */
        public int indexOfTabTag(String tabId) {
            int iTabIndex = -1;
            if (tabId != null) {
                for (int idx = 0; idx < mStacks.size(); idx++) {
                    TabInfo tabInfo = mStacks.get(idx);
                    if (tabInfo.tag.equals(tabId)) {
                        iTabIndex = idx;
                        break;
                    }
                }
            }
            return iTabIndex;
        }

        /**
         * True when the current tab's stack holds only the fragment it was created with.
         */
        public boolean isRootTabItem() {
            TabInfo tabInfo = mStacks.get(mCurrentTabIndex);
            return (tabInfo.mFragments.size() == 1);
        }

        public void selectTabByTag(String tabId) {
            mTabHost.setCurrentTabByTag(tabId);
        }

        public void selectFirstTab() {
            TabInfo tabInfo = mStacks.get(0);
            mTabHost.setCurrentTabByTag(tabInfo.tag);
        }

        /**
         * A tag that is already present is ignored without notice. When six tabs already exist, an
         * alert is shown instead of adding one. Otherwise the tab gets its TabInfo, a full-size
         * white FrameLayout and a TabSpec, and is then selected.
         */
        public void addTab(String tabId, String title, BaseFragment rootFragment) {

            if (!isTabAreadyExist(tabId)) {
                if (mTabHost.getTabWidget().getTabCount() >= 6) {
                    CommonUtility.showAlertWithTitleMessage(TabsFragment.this.getActivity(),
                            CommonUtility.getLocalizedString(R.string.Information),
                            CommonUtility.getLocalizedString(R.string.MaxTabMessage));
                }
                else {

                    // The TabInfo is appended before addTabSpec adds the header, so the list index
                    // and the widget index match.
                    TabManager.TabInfo info = new TabManager.TabInfo(tabId, title, rootFragment);
                    mStacks.add(info);

                    FrameLayout tabContainerView = new FrameLayout(mContext);
                    ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tabContainerView.setLayoutParams(param);
                    // The unique id is what doTabChanged and removeTab use to find this container
                    // again.
                    tabContainerView.setId(info.getTabContainerId());
                    tabContainerView.setBackgroundColor(mContext.getResources().getColor(R.color.white));

                    mContainerView.addView(tabContainerView);

                    addTabSpec(tabId, title);

                    // Once mInitialized is set, this selection reaches doTabChanged, which pushes
                    // the root fragment because it has not been added yet.
                    mTabHost.setCurrentTabByTag(tabId);
                }
            }
        }

        private void removeTab(String tabId) {

            if (isTabAreadyExist(tabId)) {

                int tabIndex = indexOfTabTag(tabId);
                if (0 <= tabIndex && tabIndex < mStacks.size()) {
                    TabManager.TabInfo info = mStacks.get(tabIndex);
                    mStacks.remove(tabIndex);

                    int tabViewContainerId = info.getTabContainerId();
                    FrameLayout tabContainerView = (FrameLayout)mContainerView.findViewById(tabViewContainerId);

                    mContainerView.removeView(tabContainerView);

                    mTabHost.setCurrentTabByTag(tabId);
                }
            }
        }

        /**
         * The TabSpec content is an empty placeholder because the real content lives in the
         * per-tab FrameLayouts; the header view comes from createTabView.
         */
        public TabHost.TabSpec addTabSpec(String tabId, String title) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabId);
            tabSpec.setContent(new DummyTabFactory(mContext));
            View tabview = createTabView(mTabHost.getContext(), title);
            tabSpec.setIndicator(tabview);

            mTabHost.addTab(tabSpec);
            return tabSpec;
        }

        /**
         * Inflates R.layout.tabs_header_item, puts the title into R.id.tabsText and also stores
         * the title as the view's tag.
         */
        private View createTabView(Context context, String text) {
            View view = LayoutInflater.from(context).inflate(R.layout.tabs_header_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tabsText);
            tv.setText(text);
            view.setTag(text);
            return view;
        }

        /**
         * Supplies the content view the TabHost requires, as a plain View with zero minimum size.
         */
        public class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Casts the top of the current tab's stack to TabContentFragment, so a different
         * BaseFragment on top throws ClassCastException, and Stack.peek throws EmptyStackException
         * when the stack is empty.
         */
        public TabContentFragment getCurrentTabContentFragment() {
            TabContentFragment fragment = null;
            TabInfo tabStack = mStacks.get(mCurrentTabIndex);
            if (tabStack != null) {
                fragment = (TabContentFragment) tabStack.mFragments.peek();
            }
            return fragment;
        }

        /**
         * Bundle.getInt gives 0 when "tabIndex" is missing. mInitialized is set only after the
         * index is applied, so tab changes reach doTabChanged only from this point on.
         */
        public void handleViewStateRestored(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                mCurrentTabIndex = savedInstanceState.getInt("tabIndex");
            }
            mTabHost.setCurrentTab(mCurrentTabIndex);
            mInitialized = true;
        }

        /**
         * The TabHost's index and tag are read before the reference is dropped, so
         * handleSaveInstanceState can still report the index after the view is gone.
         */
        public void handleDestroyView() {
            mCurrentTabIndex = mTabHost.getCurrentTab();
            mCurrentTabTag = mTabHost.getCurrentTabTag();
            mTabHost = null;
            mStacks.clear();
            mInitialized = false;
        }

        /**
         * Uses the live TabHost when there is one, otherwise the index that handleDestroyView
         * saved.
         */
        public void handleSaveInstanceState(Bundle outState) {
            outState.putInt("tabIndex", mTabHost != null ? mTabHost.getCurrentTab() : mCurrentTabIndex);
        }

        /**
         * Hook that handleCreateView calls after setting up the TabHost; it adds no tabs here.
         */
        public void initializeTabs() {
        }

        @Override
        public void onTabChanged(String tabId) {
            Log.d("Custom Tabs Fragment", "tab changed: " + tabId);
            if (mInitialized) {
                doTabChanged(tabId);
            }
        }

        public void setCurrentTab(int val) {
            mTabHost.setCurrentTab(val);
        }

        /**
         * Closes the tab at index and then selects newTabIndex. Every fragment in the tab's stack
         * gets fragmentWillDisappear and is removed in one transaction, then the container view
         * and the TabInfo are removed and the header strip is rebuilt. Any exception is printed
         * and swallowed.
         */
        private void removeTab(int index, int newTabIndex) {

            try {

                TabManager.TabInfo tabInfo = mStacks.get(index);
                int iTabContainerId = tabInfo.getTabContainerId();
                FrameLayout tabView = (FrameLayout)mContainerView.findViewById(iTabContainerId);

                // Requires the hosting activity to be a TabsActivity.
                TabsActivity fragmentActivity = (TabsActivity) this.mTabFragment.getActivity();
                FragmentManager manager = fragmentActivity.getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();

                for (int idx = 0; idx < tabInfo.mFragments.size(); idx++) {
                    BaseFragment contentFragment = tabInfo.mFragments.get(idx);

                    contentFragment.fragmentWillDisappear(false);
                    ft.remove(contentFragment);
                }
                // commit only schedules the transaction; the fragments are removed when the
                // FragmentManager runs it.
                ft.commit();

                mContainerView.removeView(tabView);

                mStacks.remove(index);

                // TabHost offers clearAllTabs but no single-tab removal, so the whole strip is
                // rebuilt from mStacks to keep the indices matching.
                updateTabHostFromStack();

                // TabHost.setCurrentTab does nothing for the index that is already current. With
                // events ignored, the host is first moved to another index (the last one when the
                // target is 0, otherwise 0), so that the final setCurrentTab is a real change that
                // reaches onTabChanged.
                if (newTabIndex == mCurrentTabIndex) {
                    if (mStacks.size() > 1) {

                        setIgnoreTabChanged(true);
                        int i = 0;
                        if (newTabIndex == 0)
                            i = mStacks.size() - 1;
                        mTabHost.setCurrentTab(i);
                        setIgnoreTabChanged(false);
                    }
                }

                setIgnoreTabChanged(false);
                mTabHost.setCurrentTab(newTabIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles a tab selection. It records the new current tab, hides the header strip when
         * only one tab exists, otherwise colours and wires each header, shows only the selected
         * tab's container, and either pushes the tab's top fragment or tells it that it is
         * reappearing.
         */
        private void doTabChanged(String tabId) {

            if (!isIgnoreTabChanged()) {
                BaseFragment newTab = null;
                int iTabIndex = indexOfTabTag(tabId);

                TabInfo curTabStack = mStacks.get(iTabIndex);

                if (curTabStack.mFragments.size() > 0)
                    newTab = curTabStack.mFragments.peek();

                // A tab whose stack is empty is treated as an error.
                if (newTab == null) {
                    throw new IllegalStateException("No tab known for tag " + tabId);
                }

                mCurrentTabTag = tabId;
                mCurrentTabIndex = iTabIndex;
                mCurrentTabTitle = curTabStack.title;

                int nNumberOfTabs = mTabHost.getTabWidget().getChildCount();

                if (nNumberOfTabs == 1) {
                    mTabHost.getTabWidget().setVisibility(View.GONE);
                }
                else {
                    mTabHost.getTabWidget().setVisibility(View.VISIBLE);

                    for (int index = 0; index < nNumberOfTabs; index++) {
                        // Each header view must be a DrawTabSpec that contains a DrawCloseTabSpec
                        // with the id tabsButtonClose and a TextView with the id tabsText, or
                        // these casts fail.
                        DrawTabSpec drawTabSpec = (DrawTabSpec)mTabHost.getTabWidget().getChildTabViewAt(index);

                        if (iTabIndex == index) {
                            // The selected tab's circle uses theme_light and every other tab uses
                            // theme_dark.
                            drawTabSpec.setCircleColor(TabsFragment.this.getResources().getColor(R.color.theme_light));
                        }
                        else {
                            drawTabSpec.setCircleColor(TabsFragment.this.getResources().getColor(R.color.theme_dark));
                        }

                        final DrawCloseTabSpec btnClose = (DrawCloseTabSpec)drawTabSpec.findViewById(R.id.tabsButtonClose);
                        final TextView textTitle = (TextView)drawTabSpec.findViewById(R.id.tabsText);

                        // The listener is attached again on every tab change. The index is read
                        // from the header's position at click time because removing a tab shifts
                        // the positions.
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DrawTabSpec drawTabView = (DrawTabSpec) v.getParent();
                                final int index = mTabHost.getTabWidget().indexOfChild(drawTabView);

                                int newTabIndex = mCurrentTabIndex;
                                // For example, when tab 3 is current and tab 2 is closed,
                                // newTabIndex becomes 1; when tab 1 is current and tab 3 is
                                // closed, it stays 1.
                                if(mCurrentTabIndex >= index)
                                {
                                    newTabIndex = index - 1;
                                }

                                // The settings preference decides whether the tab closes at once
                                // or only after a Yes in a confirmation dialog.
                                Boolean needConfirm = SettingsAppearanceFragment.getCheckConfirmCloseTabPreference();

                                if(!needConfirm) {

                                    removeTab(index,newTabIndex);
                                }
                                else {
                                    final int i = newTabIndex;
                                    AlertDialog.Builder alert = new AlertDialog.Builder(TabsFragment.this.getActivity());
                                    alert.setTitle(CommonUtility.getLocalizedString(R.string.ConfirmClose));
                                    alert.setIcon(R.drawable.ic_menu_about);

                                    // The header's current text, which is the tab title, is
                                    // substituted into the localized confirmation message.
                                    String message = String.format(CommonUtility.getLocalizedString(R.string.ConfirmCloseMessage),textTitle.getText());
                                    alert.setMessage(message);
                                    alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            removeTab(index,i);
                                            dialog.cancel();
                                        }
                                    });
                                    alert.setNegativeButton(CommonUtility.getLocalizedString(R.string.No), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();

                                        }
                                    });

                                    alert.show();
                                }

                            }
                        });

                        // Every header after the first is shifted by the tab_header_overlap
                        // dimension and shows a close button. The first header shows none, so the
                        // tab at index 0 can't be closed from the strip.
                        if (index > 0) {
                            int iOverlap = (int)mContext.getResources().getDimension(R.dimen.tab_header_overlap);
                            CommonUtility.setMarginStartForView(drawTabSpec, iOverlap);
                            btnClose.setVisibility(View.VISIBLE);
                        }
                        else {
                            btnClose.setVisibility(View.GONE);

                            CommonUtility.setMarginStartForView(textTitle, 0);
                            CommonUtility.setMarginEndForView(textTitle, 0);
                        }

                    };
                }

                // Besides bringing the current container to the front, the loop below makes only
                // that container visible and hides every other one.
                FrameLayout tabContainerView = (FrameLayout)mContainerView.findViewById(curTabStack.getTabContainerId());
                mContainerView.bringChildToFront(tabContainerView);

                for (int idx = 0; idx < mStacks.size(); idx++) {
                    TabInfo tabStack = mStacks.get(idx);
                    FrameLayout containerView = (FrameLayout)mContainerView.findViewById(tabStack.getTabContainerId());

                    if (idx == mCurrentTabIndex) {
                        containerView.setVisibility(View.VISIBLE);
                    }
                    else  {
                        containerView.setVisibility(View.GONE);
                    }
                }

                // A fragment that has not been added yet, such as a new tab's root, goes through
                // pushFragment; one that is already added only gets fragmentWillAppear.
                if (newTab.isAdded() == false) {
                    pushFragment(newTab, false);
                }
                else {
                    newTab.fragmentWillAppear(false);
                }

            }
        }

        private void updateTabHostFromStack() {
            mTabHost.clearAllTabs();
            for (TabManager.TabInfo tabInfo : mStacks) {
                addTabSpec(tabInfo.tag, tabInfo.title);
            }
        }

        /**
         * Pops the top fragment off the current tab's stack, then in one transaction removes it
         * and adds fragment to that tab's container, with a slide animation when animated is true.
         * mContext must be a TabsActivity; onCreate passes the activity.
         */
        public void popToNewContentFragment(TabContentFragment fragment, boolean animated) {

            TabInfo tabInfo = mStacks.get(mCurrentTabIndex);
            BaseFragment topFragment = tabInfo.mFragments.pop();

            TabsActivity fragmentActivity = (TabsActivity) mContext;
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            if (animated) {
                ft.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
            }

            ft.remove(topFragment);

            ft.add(tabInfo.getTabContainerId(), fragment);
            ft.commit();

        }

        /**
         * Always returns true, and exceptions are printed and swallowed. The top fragment stays
         * on the stack while its own onBackPressed is asked, so the size check below counts the
         * stack with it.
         */
        public boolean onBackPressed() {

            Boolean isHandled = true;

            try {
                Stack<BaseFragment> curFragments = mStacks.get(mCurrentTabIndex).mFragments;

                if (curFragments.size() > 0) {
                    BaseFragment topFragment = mStacks.get(mCurrentTabIndex).mFragments.peek();
                    // fragmentWillDisappear runs before the fragment is asked to handle back, so
                    // it also runs when the fragment consumes the event.
                    topFragment.fragmentWillDisappear(true);

                    if (!topFragment.onBackPressed()) {
                        if (mStacks.get(mCurrentTabIndex).mFragments.size() == 1) {
                            topFragment.isCanGoBack();
                        } else {

                            // popFragment belongs to the enclosing fragment, which this manager
                            // drives.
                            TabsFragment.this.popFragment(true);
                        }
                    }
                }

             } catch (Exception e) {
                e.printStackTrace();
            }

            return isHandled;
        }

        /**
         * Passes the activity result on to the top fragment of the current tab, and does nothing
         * when that tab's stack is empty.
         */
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            if (mStacks.get(mCurrentTabIndex).mFragments.size() == 0)
                return;

            BaseFragment curFragment = mStacks.get(mCurrentTabIndex).mFragments.peek();
            curFragment.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Per-tab record: the tag used by TabHost, the header title, the fragment stack and the id
         * of the tab's FrameLayout.
         */
        protected class TabInfo {
            private final String tag;
            private final String title;
            private Stack<BaseFragment> mFragments;
            private final int mTabContainerId;

            TabInfo(String _tag, String _title, Class<?> _class, Bundle _args) {
                tag = _tag;
                title = _title;
                mTabContainerId = getUniqueId();
            }

            TabInfo(String _tag, String _title, BaseFragment rootFragment) {
                tag = _tag;
                title = _title;
                mFragments = new Stack<>();
                mFragments.add(rootFragment);

                mTabContainerId = getUniqueId();
            }

            public int getTabContainerId() {
                return mTabContainerId;
            }

            /**
             * Advances the shared static counter, so no two TabInfo instances in the process get
             * the same id.
             */
            public int getUniqueId() {
                sUniqueId++;
                return sUniqueId;
            }
        }

        public boolean IsEditting() {
            return mIsEditting;
        }

        public void setEditting(boolean mIsEditting) {
            this.mIsEditting = mIsEditting;
        }

        public boolean isIgnoreTabChanged() {
            return mIgnoreTabChanged;
        }

        public void setIgnoreTabChanged(boolean mIgnoreTabChanged) {
            this.mIgnoreTabChanged = mIgnoreTabChanged;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is built here with the activity and R.id.realtabcontent, so it exists before
        // onCreateView uses it.
        setTabManager(new TabManager(getActivity(), getFragmentManager(), R.id.realtabcontent, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tabs_fragment, container, false);

        mCustomActionBarView = (CustomActionBarView)v.findViewById(R.id.custom_actionbar_view);

        mCustomToolbarView = (CustomToolbarView)v.findViewById(R.id.custom_toolbar_view);

        // handleCreateView must run before handleViewStateRestored, which uses the TabHost it
        // creates.
        getTabManager().handleCreateView(v);
        getTabManager().handleViewStateRestored(savedInstanceState);

        // With the stored value 2, which is also the default, the browser opens the saved
        // "currentLocalFolder" path; any other value opens "/" and is passed to the browser
        // through setMediaMode.
        int iMediaMode = CommonUtility.getIntValueFromPreference("mediaMode", 2);

        String strSavedLocalPath;

        if (iMediaMode != 2) {
            strSavedLocalPath = "/";
        }
        else {
            strSavedLocalPath = CommonUtility.getPathFromPrefs("currentLocalFolder");
        }

        BUZZLocalFileBrowser rootFragment = new BUZZLocalFileBrowser(strSavedLocalPath);
        if (iMediaMode != 2) {
            rootFragment.setMediaMode(iMediaMode);
        }


        rootFragment.setNavigationManager(this);
        rootFragment.setTabManager(getTabManager());

        // The browser is only kept here; its tab is added later by onLoadRootFragment. Resetting
        // the flag lets a re-created view add the tab again.
        mRootFragment = rootFragment;
        isLoadRootFragment = false;

        return v;
    }

    @Override
    public void onDestroyView() {
        getTabManager().handleDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getTabManager().handleSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadRootFragment() {

        // The flag makes sure the root tab is added only once per view.
        if (isLoadRootFragment == false) {
            // The root tab uses the fixed tag "TabID_BrowserLocal" and the device name as its
            // title.
            getTabManager().addTab("TabID_BrowserLocal", CommonUtility.getDeviceName(), mRootFragment);
            isLoadRootFragment = true;
        }
    }

    public TabManager getTabManager() {
        return mTabManager;
    }

    public void setTabManager(TabManager mTabManager) {
        this.mTabManager = mTabManager;
    }


    @Override
    public Stack<BaseFragment> getCurrentFragmentsStack() {

        Stack<BaseFragment> fragments = null;
        if (mTabManager != null) {
            fragments = mTabManager.getCurrentFragmentsStack();
        }
        return fragments;
    }

    public Stack<BaseFragment> getFragmentsStackAtTabIndex(int tabIndex) {

        Stack<BaseFragment> fragments = null;
        if (mTabManager != null) {
            fragments = mTabManager.getFragmentsStackAtTabIndex(tabIndex);
        }
        return fragments;
    }

    /**
     * Returns null when there is no manager or the tab's stack is empty; an index outside the tab
     * list throws from ArrayList.get.
     */
    public BaseFragment topFragmentAtTabIndex(int tabIndex) {

        BaseFragment top = null;
        Stack<BaseFragment> fragments = getFragmentsStackAtTabIndex(tabIndex);

        if (fragments != null && fragments.size() > 0) {
            top = fragments.peek();
        }
        return top;
    }


    @Override
    public int getCurrentFragmentContainerId() {

        int iContinaerId = -1;
        if (mTabManager != null) {
            iContinaerId = mTabManager.getCurrentFragmentContainerId();
        }
        return iContinaerId;
    }

    /**
     * Returns the hosting activity, which is null while the fragment is detached.
     */
    public Context getContext() {
        return getActivity();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
