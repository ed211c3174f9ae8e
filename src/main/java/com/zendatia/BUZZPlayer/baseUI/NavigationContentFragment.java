package com.zendatia.BUZZPlayer.baseUI;

/**
 * Base of every page shown in a tab (TabContentFragment and the browsers below it).
 */
public class NavigationContentFragment extends BaseFragment {
}
