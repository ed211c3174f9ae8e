package com.zendatia.BUZZPlayer.baseUI;

/**
 * Base of every page shown inside a popover (settings, help, sharing, server list...).
 */
public class PopoverContentFragment extends BaseFragment {

	/**
	 * Closes the popover that holds this page.
	 */
	public void closePopover(boolean animated) {
		((TabsActivity) mNavigationManager.getActivity()).closePopover(animated);
	}
}
