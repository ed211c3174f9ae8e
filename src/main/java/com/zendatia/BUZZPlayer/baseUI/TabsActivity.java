/*
 * Hosts the tab screen and one overlay popover above it, and routes the hardware back key between
 * them. onCreate installs a TabsFragment on first creation. Both show methods replace any current
 * popover, attach a PopoverFragment, set mIsShowingPopover and slide the container in.
 * closePopover hides the container, then after the hide delay removes the fragment and calls the
 * close listener. The popover fragment, its listener and the showing flag are shared by these
 * methods, and the identity checks in the delayed close stop an old popover from clearing a newer
 * one. Back goes to the popover first, then the media player, then the current tab's navigation,
 * and finally to a press-twice-to-exit check.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zendatia.BUZZPlayer.AppImpl;
import com.zendatia.BUZZPlayer.BUZZMediaPlayer;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.BUZZPlayer.R;

import java.util.Date;

public class TabsActivity extends FragmentActivity { 

	/**
	 * The current popover, or null when none is set; a close only clears it if it is still the
	 * same instance.
	 */
	private PopoverFragment mPopoverFragment = null;
	/**
	 * Listener for the current popover; the delayed close clears it only if no newer listener has
	 * replaced it.
	 */
	private OnPopoverCloseListerner mOnPopoverCloseListerner = null;
	/**
	 * Time in milliseconds of the last "tap again" back press; starting at 0 means the first press
	 * always shows the toast instead of exiting.
	 */
	private long mPressedBackButtonTime = 0;
	
    public static final String TAB_ID_BROWSER_LOCAL         =  "TabID_BrowserLocal";
    public static final String TAB_ID_BROWSER_NETWORK_PREFIX = "TabID_BrowserNetwork";
    public static final String TAB_ID_PLAYLIST              = "TabID_Playlist";
    public static final String TAB_ID_HISTORY              = "TabID_History";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		// On API 21+, setStatusBarColor only takes effect when the window draws system bar
		// backgrounds and the status bar is not translucent, so the flags are set first.
		window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		if (Build.VERSION.SDK_INT >= 21) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.theme_light));
		}

		setContentView(R.layout.activity_tabs);

        // On recreation the fragment manager restores the existing TabsFragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            TabsFragment tabsFragment = new TabsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.custom_tabs_fragment, tabsFragment);
            fragmentTransaction.commit();
        }
	}

    public TabsFragment getCustomTabsFragment()
    {
        // May return null if called before the transaction committed in onCreate has run.
        return ((TabsFragment)getSupportFragmentManager().findFragmentById(R.id.custom_tabs_fragment));
    }
	
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)   { 
            if(keyCode == KeyEvent.KEYCODE_BACK) {
            	if(isShowingPopover())	{
            		// Pops a page inside the popover if it has one; otherwise back closes the
            		// whole popover.
            		if(getPopoverFragment().canPopFragment())	{
            			getPopoverFragment().popFragment(true);
            		} else {
            			closePopover(true);
            		}
            	} else	{

					// The cast requires this activity to be a BUZZPlayer; a player not showing its
					// own popup takes the back press.
					BUZZMediaPlayer mediaPlayer = ((BUZZPlayer) this).getMediaPlayerInstance();
					if(mediaPlayer != null && !mediaPlayer.isRunningPopup())	{
                        mediaPlayer.onBackButtonItemClick(true);
                    } else {
                        BaseFragment curFragment = getCustomTabsFragment().getCurrentFragment();


                        NavigationFragment naviFrag = curFragment.getNavigationManager();
                        Boolean shouldFinish = false;
                        if(naviFrag != null)    {
                            // Back stays inside the tab while its navigation stack can pop or the
                            // fragment reports it can go back; otherwise it counts toward exiting.
                            if(naviFrag.canPopFragment() || curFragment.isCanGoBack())  {
                                curFragment.onBackButtonItemClick(true);
                            } else    {
                                shouldFinish = true;
                            }
                        } else {
                            shouldFinish = true;
                        }

                        // Exit only when back is pressed twice within 5 seconds
                        if(shouldFinish){
                            Date date = new Date();
                            // Example: with the field at 0, a press at 100000 shows the toast and
                            // records 100000; a press at 103000 finishes (100000 is not below
                            // 98000); a press at 106000 instead shows the toast again and restarts
                            // the window.
                            if (mPressedBackButtonTime < (date.getTime() - 5000)) {
                                mPressedBackButtonTime = date.getTime();
                                String alertStr = CommonUtility.getLocalizedString(R.string.tapagaintoexit);
                                CommonUtility.ToastString(alertStr);
                            } else {
                                finish();
                            }
                        }
                    }
            	}
            } else {
                    // Keys other than back keep the default handling.
                    return super.onKeyDown(keyCode, event);
            }
            // Returning true consumes the back press so the system does not finish the activity
            // itself.
            return true;
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Adds no handling beyond the superclass.
		super.onConfigurationChanged(newConfig);
	}
	
	public PopoverFragment showPopoverWithRootFragment(BaseFragment rootView, OnPopoverCloseListerner onPopoverCloseListerner,
                                                       OnClickListener leftToolbarOnClickListener, OnClickListener rightToolbarOnClickistener)	{
		// The old popover's removal is posted through a handler and runs after this method, so the
		// new fragment and listener set below survive thanks to the identity checks in
		// closePopover.
		if(getPopoverFragment() != null)	{
			closePopover(false);
		}

		setPopoverFragment(new PopoverFragment(rootView));
		getPopoverFragment().mLeftToolbarButtonOnclickListerner = leftToolbarOnClickListener;
		getPopoverFragment().mRightToolbarButtonOnclickListerner = rightToolbarOnClickistener;
		// Also serves as the "still open" marker: closePopover removes the fragment only while
		// this is non-null and then nulls it, so a repeated close of the same popover does
		// nothing.
		getPopoverFragment().mOnClickDismissListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				closePopover(true);
			}
		};
		

		mOnPopoverCloseListerner = onPopoverCloseListerner;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.popover_container, getPopoverFragment());
		fragmentTransaction.commit(); 

		// Set at once although the fragment commit runs asynchronously.
		mIsShowingPopover = true;

		final View popoverView = findViewById(R.id.popover_container); 
		
		animateShowHidePopover(popoverView, true);
		
		return getPopoverFragment();
	}
	
	/**
	 * Large devices show or hide instantly; others slide for 300 ms, the same delay closePopover
	 * waits before removing the fragment.
	 */
	protected void animateShowHidePopover(final View popoverView, final boolean isShow)  {
		if(CommonUtility.isLargeDevice(AppImpl.getContext())) {
			showHidePopover(popoverView, isShow);
		} else {
			if(isShow)  {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
				animation.setDuration(300);
				animation.setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
                            // Made visible at the start so the slide-in is seen.
                            popoverView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
                            popoverView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

					}
				);

				popoverView.startAnimation(animation);
			}   else    {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
				animation.setDuration(300);
				animation.setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
                            // Hidden only when the slide-out ends, so the animation stays visible
                            // while it plays.
                            popoverView.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

					}
				);

				popoverView.startAnimation(animation);
			}
		}
	}
	
	protected void showHidePopover(View popoverView, boolean isShow)	{
		if(isShow)	{
			popoverView.setVisibility(View.VISIBLE);
		} else {
            popoverView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as showPopoverWithRootFragment but attaches the fragment to R.id.player_screen and
	 * returns nothing; the animation still runs on R.id.popover_container.
	 */
	public void showPopoverOnTopWithRootFragment(BaseFragment rootView, OnPopoverCloseListerner onPopoverCloseListerner,
                                                       OnClickListener leftToolbarOnClickListener, OnClickListener rightToolbarOnClickistener)	{
		if(getPopoverFragment() != null)	{
			closePopover(false);
		}

		setPopoverFragment(new PopoverFragment(rootView));
		getPopoverFragment().mLeftToolbarButtonOnclickListerner = leftToolbarOnClickListener;
		getPopoverFragment().mRightToolbarButtonOnclickListerner = rightToolbarOnClickistener;
		getPopoverFragment().mOnClickDismissListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				closePopover(true);
			}
		};
		// Set only on devices that are not tablets.
		if (!CommonUtility.isTablet(getApplicationContext())) {
			getPopoverFragment().mIsShiftNavigationBar = true;
		}

		mOnPopoverCloseListerner = onPopoverCloseListerner;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.player_screen, getPopoverFragment());
		fragmentTransaction.commit();

		mIsShowingPopover = true;

		final View popoverView = findViewById(R.id.popover_container);

		animateShowHidePopover(popoverView, true);
	}
	
	/**
	 * True from a show call until the delayed close removes the fragment that is still current.
	 */
	private boolean mIsShowingPopover;
	
	/**
	 * Hides the popover container, then removes the fragment and notifies the close listener once.
	 * Nothing happens if no popover fragment is set when this is called.
	 */
	public void closePopover(boolean animated)	{
		// Fragment and listener are captured now so the delayed task acts on this popover even if
		// another is shown in the meantime.
		final View popoverView = findViewById(R.id.popover_container);
		final PopoverFragment closingFragment = getPopoverFragment();
		final OnPopoverCloseListerner closingListener = mOnPopoverCloseListerner;

		if(animated) {
			animateShowHidePopover(popoverView, false);
		} else {
            popoverView.setVisibility(View.GONE);
		}

		int delay = 0;

		// Remove the fragment once the hide animation has finished
		Handler myHandler = new Handler();
		// The Handler is bound to the calling thread's Looper, so closePopover must run on a
		// thread that has one.
		myHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if(closingFragment != null && closingFragment.mOnClickDismissListener != null)    {
                                closingFragment.mOnClickDismissListener = null;
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.remove(closingFragment);
                                // Allows the removal even if the delayed task runs after the
                                // activity state was saved.
                                fragmentTransaction.commitAllowingStateLoss();

                                if(getPopoverFragment() == closingFragment)    {
                                    setPopoverFragment(null);

                                    mIsShowingPopover = false;
                                }

                                if(mOnPopoverCloseListerner == closingListener)   {
                                    mOnPopoverCloseListerner = null;
                                }
                                // The listener is called after the removal is committed; if the
                                // transaction throws, the catch below prints the error and the
                                // listener is not called.
                                if(closingListener != null)   {
                                    closingListener.onPopoverClosed();
                                }
                            }
                        } catch (Exception e)   {
                            e.printStackTrace();
                        }

                    }
                });
			}
		}, (animated == true) ? 300 : delay);
	}

	/**
	 * Reports the flag, not whether the container view is visible.
	 */
	public boolean isShowingPopover()	{
		return mIsShowingPopover;
	}

	/**
	 * Always returns false here; subclasses may override it.
	 */
	public boolean onBarButtonViewClick(View view)	{
		return false;
	}
	
	/**
	 * Called once per popover from the delayed close task, after its fragment has been removed.
	 */
	public interface OnPopoverCloseListerner	{
		public void onPopoverClosed();
	}

    public PopoverFragment getPopoverFragment() {
        return mPopoverFragment;
    }

    public void setPopoverFragment(PopoverFragment mPopoverFragment) {
        this.mPopoverFragment = mPopoverFragment;
    }

}
