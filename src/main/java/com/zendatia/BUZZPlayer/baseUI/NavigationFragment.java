/*
 * Hosts a stack of BaseFragment screens inside one container view and gives them push/pop
 * navigation by adding and removing them through the activity's support FragmentManager. It also
 * forwards title and button calls to an action bar view and a toolbar view found in its own
 * layout. The stack is built in onViewCreated with the root fragment at the bottom, but the root
 * is only added to the FragmentManager on the first onResume after that. onDestroyView removes
 * every stacked fragment and drops the stack. A push or pop updates the stack, commits a
 * transaction, fires the fragmentWillAppear/fragmentWillDisappear callbacks and then refreshes
 * which stacked views are visible.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zendatia.BUZZPlayer.R;

import java.util.ArrayList;
import java.util.Stack;

@SuppressLint({ "NewApi", "ValidFragment" })
public class NavigationFragment extends Fragment {

	
	protected CustomActionBarView mCustomActionBarView = null;
	protected boolean isShowActionBar = true;
	
	protected CustomToolbarView mCustomToolbarView = null;
	
	// Navigation stack with the root at index 0 and the visible screen on top; it is null before
	// onViewCreated and after onDestroyView, which is why most readers check it for null.
	protected Stack<BaseFragment> mFragments;
	protected BaseFragment mRootFragment = null;
	protected int mLayoutId = R.layout.navigation_fragment;
	
	// Set in onStop and cleared in onStart; removeFragmentContentForStack reads it to decide
	// whether a transaction may still be committed.
	public boolean mIsStopped = false;
	// Guards onLoadRootFragment so the root is added to the FragmentManager once per view
	// lifetime; it is reset when a view is created with a root and when the view is destroyed.
	protected boolean isLoadRootFragment = false;
	
	public NavigationFragment() {
		super();
		mLayoutId = R.layout.navigation_fragment;
	}
	
	public NavigationFragment(BaseFragment rootFragment) {
		super();
		mLayoutId = R.layout.navigation_fragment;
		mRootFragment = rootFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mIsStopped = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(mLayoutId, container, false);
		// Consuming every touch keeps taps on empty parts of this screen from reaching views that
		// lie beneath it in the activity.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			
			// A fresh stack is made on each view creation, and mRootFragment is pushed as it is,
			// so with no root the stack holds one null entry.
			mFragments = new Stack<BaseFragment>();
			mFragments.push(mRootFragment);
			
			View v = getView();
			// findViewById gives null when a view is not in the layout; the toolbar methods check
			// for that, while the action bar methods rely on their catch blocks.
			mCustomActionBarView = (CustomActionBarView)v.findViewById(R.id.custom_actionbar_view);
			mCustomToolbarView = (CustomToolbarView)v.findViewById(R.id.custom_toolbar_view);
			if (mRootFragment != null) {
				mRootFragment.setNavigationManager(this);
				isLoadRootFragment = false;
			}
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView() {
		
		// Removal has to run before the stack is cleared and nulled, because
		// removeFragmentContentForStack needs the entries to know what to take out of the
		// FragmentManager.
		removeFragmentContentForStack(mFragments, false);
		
		if (mFragments != null) {
			mFragments.clear();
		}
		mFragments = null;
		isLoadRootFragment = false;
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mIsStopped = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume; isLoadRootFragment makes only the first resume after view creation
		// add the root.
		onLoadRootFragment();
	}
	
	public void onLoadRootFragment() {
		if (isLoadRootFragment == false && mRootFragment != null) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(R.id.navigation_content_container, mRootFragment);
			ft.commit();
			// commit only schedules the transaction, so the root's fragmentWillAppear runs before
			// the transaction has executed.
			mRootFragment.fragmentWillAppear(false);
			isLoadRootFragment = true;
		}
	}
	
	
	/*
	 * Public Routines
	 */
	
	public void pushFragment(BaseFragment fragment, boolean animated) {
		// Needs a non-empty stack, because peek on an empty Stack throws EmptyStackException, and
		// an activity that is a TabsActivity. The old top is told it will disappear unless it is
		// the very fragment being pushed.
		if (fragment != null) {
			Stack<BaseFragment> fragments = getCurrentFragmentsStack();
			int iContainerId = getCurrentFragmentContainerId();
			
			BaseFragment topFragment = fragments.peek();
			if (topFragment != fragment) {
				topFragment.fragmentWillDisappear(animated);
			}

			fragment.setNavigationManager(this);
			// A fragment already in the stack is not pushed a second time, but it is still added
			// to the container below.
			if (fragments.indexOf(fragment) == -1) {
				fragments.push(fragment);
				// Set backtitle for this fragment;
				if (fragment.getBackTitle() == null || fragment.getBackTitle().length() == 0) {
					String backTitle = topFragment.getTitle();
					fragment.setBackTitle(backTitle);
				}
			}
			
			TabsActivity fragmentActivity = (TabsActivity)this.getActivity();
			FragmentManager manager = fragmentActivity.getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			if (animated) {
				// Only an enter animation is set; nothing is removed, so the old top stays
				// attached beneath the new one.
				ft.setCustomAnimations(R.anim.slide_in_right , 0);
			}
			ft.add(iContainerId, fragment);
			ft.commit();
			
			fragment.fragmentWillAppear(animated);
			
			updateFragmentsVisibleState();
		}
	}
	
	public void updateFragmentsVisibleState() {
		// Show the top two fragments and hide all but the three topmost ones
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		
		if (fragments == null || fragments.size() < 1) {
			return;
		}
		
		int iNumVisisble = 0;
		// Walks down from the top and makes at most two views visible; for a stack of 5 this
		// covers indices 4 and 3, giving iNumVisisble 2.
		for (int iVisible = fragments.size() - 1; iVisible >= 0; iVisible--) {
			BaseFragment fragment = fragments.elementAt(iVisible);
			View view = fragment.getView();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
			iNumVisisble++;
			if (iNumVisisble == 2) {
				break;
			}
		}
		
		// For a stack of 5 the limit is 5 - 1 - 2 = 2, so indices 0 and 1 are set GONE and index 2
		// keeps whatever visibility it had; for a stack of 3 or fewer nothing is hidden.
		int invisibleIndexLimit = fragments.size() - 1 - iNumVisisble;
		for (int idx = 0; idx < invisibleIndexLimit; idx++) {
			BaseFragment fragment = fragments.elementAt(idx);
			View view = fragment.getView();
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	
	public void popFragment(boolean animated) {
		try {
			Stack<BaseFragment> fragments = getCurrentFragmentsStack();
			// A stack of one is left alone, so the root is never popped here; any exception is
			// printed and swallowed.
			if (fragments != null && fragments.size() > 1) {
				BaseFragment topFragment = fragments.pop();
				topFragment.fragmentWillDisappear(animated);
				
				TabsActivity fragmentActivity = (TabsActivity)this.getActivity();
				FragmentManager manager = fragmentActivity.getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				if (animated) {
					// The exit animation applies to the removed fragment; the newly exposed screen
					// was already attached.
					ft.setCustomAnimations(0, R.anim.slide_out_right);
				}
				ft.remove(topFragment);
				ft.commit();
				
				BaseFragment newTopFragment = fragments.peek();
				newTopFragment.fragmentWillAppear(animated);
				
				updateFragmentsVisibleState();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public int indexOfFragment(BaseFragment fragment) {
		int index = -1;
		
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		if (fragments != null && fragments.size() >= 0) {
			// Returns -1 when the stack is null or the fragment is not in it; Stack.indexOf
			// matches with equals.
			index = fragments.indexOf(fragment);
		}
		
		return index;
	}
	
	public void popToFragment(int index, boolean ani) {
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		
		// Index 0 and -1 (not found) return at once, as does an index at or past the top.
		if (index <=0 || index >= fragments.size()) {
			return;
		}
		
		// Pops until the stack size equals index, so the entry at index goes too: with size 4 and
		// index 2, entries 3 and 2 are popped and entry 1 becomes the top.
		for (int size = fragments.size(); size > index; size--) {
			BaseFragment topFragment = fragments.pop();
			boolean animated = ani;
			if (ani == true) {
				// When animating, only the last pop (size == index + 1) animates, so a single
				// slide is shown however many screens go.
				if (size == index + 1) {
					animated = true;
				}
				else {
					animated = false;
				}
			}
			
			topFragment.fragmentWillDisappear(animated);
			
			// Each pop commits its own transaction and calls fragmentWillAppear on the new top, so
			// an intermediate screen gets an appear callback just before it is popped itself.
			TabsActivity fragmentActivity = (TabsActivity)this.getActivity();
			FragmentManager manager = fragmentActivity.getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			if (animated) {
				ft.setCustomAnimations(0, R.anim.slide_out_right);
			}
			ft.remove(topFragment);
			ft.commit();
			
			BaseFragment newTopFragment = fragments.peek();
			newTopFragment.fragmentWillAppear(animated);
		}
		
		updateFragmentsVisibleState();
	}
	
	public void popToFragment(BaseFragment fragment, boolean ani) {
		try {
			// A fragment that is not in the stack gives -1, which the int overload ignores.
			int index = indexOfFragment(fragment);
			popToFragment(index, ani);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Swaps the top screen for the given one in a single transaction. There is no size check, so
	// with only the root on the stack it replaces the root, and unlike pushFragment no back title
	// is filled in.
	public void popToNewContentFragment(BaseFragment fragment, boolean animated) {
		if (fragment != null) {
			Stack<BaseFragment> fragments = getCurrentFragmentsStack();
			int iContainerId = getCurrentFragmentContainerId();
			
			BaseFragment topFragment = fragments.pop();
			topFragment.fragmentWillDisappear(animated);

			fragment.setNavigationManager(this);
			if (fragments.indexOf(fragment) == -1) {
				fragments.push(fragment);
			}
			
			TabsActivity fragmentActivity = (TabsActivity)this.getActivity();
			FragmentManager manager = fragmentActivity.getSupportFragmentManager();

			FragmentTransaction ft = manager.beginTransaction();
			// The exit animation belongs to the removed top; the added fragment comes in without
			// an enter animation.
			if (animated) {
				ft.setCustomAnimations(0, R.anim.slide_out_right);
			}
			
			ft.remove(topFragment);
			ft.add(iContainerId, fragment);
			
			ft.commit();
			
			fragment.fragmentWillAppear(animated);

			updateFragmentsVisibleState();
		}
	}
	
	public void removeFragmentContentForStack(Stack<BaseFragment> fragments, boolean animated) {
		try {
			if (fragments != null && fragments.size() > 0) {
				// A commit happens only while not stopped, except that a PopoverFragment commits
				// in either state; the support FragmentManager throws IllegalStateException for a
				// commit after the activity has saved its state.
				if ((this instanceof PopoverFragment && this.mIsStopped == true) || this.mIsStopped == false) {
					TabsActivity fragmentActivity = (TabsActivity)this.getActivity();
					FragmentManager manager = fragmentActivity.getSupportFragmentManager();
					
					FragmentTransaction ft = manager.beginTransaction();
					if (animated) {
						ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					// Going from top to bottom, each non-null entry gets fragmentWillDisappear and
					// is queued for removal in one shared transaction.
					for (int idx = fragments.size() - 1; idx >= 0; idx--) {
						BaseFragment fragment = fragments.get(idx);
						if (fragment != null) {
							fragment.fragmentWillDisappear(animated);
							ft.remove(fragment);
						}
					}
					ft.commit();
				}
				else {
					Log.w("TAG", "### isAddToBackStackAllowed FALSE");
				}
				
				// The stack is cleared whether or not the transaction was committed.
				fragments.clear();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void removeFragmentContent(boolean animated) {
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		removeFragmentContentForStack(fragments, animated);
	}
	
	public void popToRootFragment(Boolean animated) {
		try {
			Stack<BaseFragment> fragments = getCurrentFragmentsStack();
			if (fragments.size() >= 2) {
				TabsActivity fragmentActivity = (TabsActivity)this.getActivity();
				FragmentManager manager = fragmentActivity.getSupportFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				
				if (animated) {
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				}
				
				// Pops everything above the bottom entry: with A, B, C, D it removes D, then C and
				// B, and A becomes the top. Only the original top gets fragmentWillDisappear and a
				// cleared navigation manager; the middle entries are removed without callbacks.
				BaseFragment topFragment = fragments.pop();
				ft.remove(topFragment);
				while (fragments.size() > 1) {
					BaseFragment fragment = fragments.pop();
					ft.remove(fragment);
				}
				
				BaseFragment newTopFragment = null;
				if (fragments.size() > 0) {
					newTopFragment = fragments.peek();
				}
				
				// These callbacks run before commit, while the removals are still pending.
				topFragment.fragmentWillDisappear(animated);
				if (newTopFragment != null) {
					newTopFragment.fragmentWillAppear(animated);
				}
				topFragment.setNavigationManager(null);
				
				ft.commit();
				
				updateFragmentsVisibleState();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Pops down to the bottom entry like popToRootFragment, but with no animation and no
	// appear/disappear callbacks.
	public void popToRealRootFragment() {
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		if (fragments.size() > 1) {
			TabsActivity fragmentActivity = (TabsActivity)this.getActivity();
			FragmentManager manager = fragmentActivity.getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			
			while (fragments.size() > 1) {
				BaseFragment fragment = fragments.pop();
				ft.remove(fragment);
			}
			
			ft.commit();
			
			updateFragmentsVisibleState();
		}
	}
	
	public boolean canPopFragment() {
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		return (fragments != null && fragments.size() > 1 ? true : false);
	}
	
	// Every stack operation reads the stack and the container id through these two methods, so
	// overriding them redirects all of the push/pop logic.
	public Stack<BaseFragment> getCurrentFragmentsStack() {
		return mFragments;
	}
	
	public int getCurrentFragmentContainerId() {
		return R.id.navigation_content_container;
	}
	
	public BaseFragment getCurrentFragment() {
		BaseFragment fragment = null;
		
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		if (fragments != null && fragments.size() > 0) {
			fragment = fragments.peek();
		}
		
		return fragment;
	}
	
	public BaseFragment getFragmentBehindCurrentFragment() {
		BaseFragment fragment = null;
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		if (fragments != null && fragments.size() > 1) {
			// Second from the top: with a size of 3 this is index 1; the result is null for a null
			// stack or one with fewer than two entries.
			fragment = fragments.get(fragments.size() - 2);
		}
		return fragment;
	}
	
	public BaseFragment topFragment() {
		BaseFragment top = null;
		
		Stack<BaseFragment> fragments = getCurrentFragmentsStack();
		// Needs a non-null stack, that is a call between onViewCreated and onDestroyView;
		// otherwise it matches getCurrentFragment.
		if (fragments.size() > 0) {
			top = fragments.peek();
		}
		
		return top;
	}
	
	public void setLeftBarButtonItem(BarButtonItem barButtonItem) {
		try {
			// These action bar setters discard any exception silently, including the one thrown
			// when the bar view was not found.
			mCustomActionBarView.setLeftBarButtonItem(barButtonItem);
		}
		catch (Exception ex) {}
	}
	
	public void setRightBarButtonItem(BarButtonItem barButtonItem) {
		try {
			mCustomActionBarView.setRightBarButtonItem(barButtonItem);
		}
		catch (Exception ex) {}
	}
	
	public View getActionBarView() {
		return mCustomActionBarView;
	}
	
	public void setTitle(String title) {
		try {
			mCustomActionBarView.setTitle(title);
		}
		catch (Exception ex) {}
	}
	
	public void setTitle(String title, boolean showMore) {
		try {
			mCustomActionBarView.setTitle(title, showMore);
		}
		catch (Exception ex) {}
	}
	
	public void setSubtitle(String title) {
		try {
			mCustomActionBarView.setSubtitle(title);
		}
		catch (Exception ex) {}
	}
	
	public void setSubtitle(String title, boolean showMore) {
		try {
			mCustomActionBarView.setSubtitle(title, showMore);
		}
		catch (Exception ex) {}
	}
	
	public void setTitleClickListener(View.OnClickListener listener) {
		try {
			mCustomActionBarView.setTitleClickListener(listener);
		}
		catch (Exception e) {}
	}
	
	public void setBackTitle(String title) {
		try {
			// The setters from here on print the exception instead of discarding it.
			mCustomActionBarView.setBackTitle(title);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setBackClickListener(View.OnClickListener listener) {
		try {
			mCustomActionBarView.setBackClickListener(listener);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void showBackButton(boolean showBack) {
		try {
			mCustomActionBarView.showBackButton(showBack);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setLeftToolbarBarButtonItems(ArrayList<BarButtonItem> items) {
		try {
			if (mCustomToolbarView != null) {
				mCustomToolbarView.setLeftBarButtonItems(items);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setLeftToolbarBarButtonItem(BarButtonItem item) {
		try {
			if (mCustomToolbarView != null) {
				ArrayList<BarButtonItem> items = null;
				// A null item passes null to the toolbar rather than an empty list.
				if (item != null) {
					items = new ArrayList<BarButtonItem>();
					items.add(item);
				}
				mCustomToolbarView.setLeftBarButtonItems(items);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ArrayList<BarButtonItem> getLeftToolbarBarButtonItems() {
		
		ArrayList<BarButtonItem> items = null;
		
		try {
			if (mCustomToolbarView != null) {
				// Returns null when the toolbar is missing or not VISIBLE, even if items were set
				// on it earlier.
				if (isShowingToolbar()) {
					items = mCustomToolbarView.getLeftToolbarBarButtonItems();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return items;
	}
	
	public void setRightToolbarBarButtonItems(ArrayList<BarButtonItem> items) {
		try {
			if (mCustomToolbarView != null) {
				mCustomToolbarView.setRightBarButtonItems(items);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setRightToolbarBarButtonItem(BarButtonItem item) {
		try {
			if (mCustomToolbarView != null) {
				ArrayList<BarButtonItem> items = null;
				if (item != null) {
					items = new ArrayList<BarButtonItem>();
					items.add(item);
				}
				mCustomToolbarView.setRightBarButtonItems(items);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ArrayList<BarButtonItem> getRightToolbarBarButtonItems() {
		
		ArrayList<BarButtonItem> items = null;
		
		try {
			if (mCustomToolbarView != null) {
				if (isShowingToolbar()) {
					items = mCustomToolbarView.getRightToolbarBarButtonItems();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return items;
	}
	
	public void setToolbarBarButtonItems(ArrayList<BarButtonItem> items) {
		try {
			if (mCustomToolbarView != null) {
				mCustomToolbarView.setToolbarBarButtonItems(items);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ArrayList<BarButtonItem> getToolbarBarButtonItems() {
		
		ArrayList<BarButtonItem> items = null;
		
		try {
			if (mCustomToolbarView != null) {
				if (isShowingToolbar()) {
					items = mCustomToolbarView.getToolbarBarButtonItems();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return items;
	}
	
	
	public void showToolbar(boolean showToolbar) {
		try {
			if (mCustomToolbarView != null) {
				if (showToolbar) {
					mCustomToolbarView.setVisibility(View.VISIBLE);
				}
				else {
					// GONE rather than INVISIBLE, so the hidden toolbar takes no layout space.
					mCustomToolbarView.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean isShowingToolbar() {
		boolean showToolbar = false;
		
		try {
			if (mCustomToolbarView != null) {
				// INVISIBLE and GONE both count as not showing, and a missing toolbar view gives
				// false.
				if (mCustomToolbarView.getVisibility() == View.VISIBLE) {
					showToolbar = true;
				}
				else {
					showToolbar = false;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return showToolbar;
	}
}
