package com.zendatia.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.zendatia.pulltorefresh.library.internal.LoadingLayout;

/**
 * A header (search field and list/grid switch) above a refreshable view. Pulling down while the
 * view is at its top moves both down; released far enough, it refreshes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pulls are taken from the top only. */
	public static enum Mode {
		PULL_FROM_START
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnSearchTextEventListener<V extends View> {
		void OnSearchTextEventListener(PullToRefreshBase<V> refreshView, State state, Mode direction, CharSequence s);
	}

	public interface OnChangeListGridEventListener<V extends View> {
		void OnChangeListGridEventListener(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** The finger moves this many times farther than the content. */
	private static final float FRICTION = 2.0f;
	private static final int REFRESH_DISTANCE_DP = 64;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final int mTouchSlop;
	private final int mRefreshDistance;

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mIsListGrid = false;
	private int mTopContentInset = 0;
	private float mInitialY;
	private boolean mIsBeingDragged = false;

	private OnPullEventListener<T> mOnPullEventListener;
	private OnRefreshListener2<T> mOnRefreshListener;
	private OnSearchTextEventListener<T> mOnSearchTextListener;
	private OnChangeListGridEventListener<T> mOnChangeListGridListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = Math.round(REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, this);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mHeaderLayout.showListGrid(mIsListGrid);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first row at the top, so a pull may start. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		mOnPullEventListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnSearchTextListener(OnSearchTextEventListener<T> listener) {
		mOnSearchTextListener = listener;
	}

	public void setOnChangeListGridListener(OnChangeListGridEventListener<T> listener) {
		mOnChangeListGridListener = listener;
	}

	/** True shows the items as a list, false as a grid. */
	public boolean isListGrid() {
		return mIsListGrid;
	}

	/** Switches between list and grid; the listener hears of a change. */
	public void changeListGrid(boolean isListGrid) {
		if (mIsListGrid == isListGrid)
			return;
		mIsListGrid = isListGrid;
		mHeaderLayout.showListGrid(isListGrid);
		if (mOnChangeListGridListener != null)
			mOnChangeListGridListener.OnChangeListGridEventListener(this, mState, mMode);
	}

	/** Called by the header's search field with its text. */
	public void onSearchTextChanged(CharSequence s) {
		if (mOnSearchTextListener != null)
			mOnSearchTextListener.OnSearchTextEventListener(this, mState, mMode, s);
	}

	/** Offset of the header from the top in px: 0 shows it, minus its height hides it. */
	public int getTopContentInset() {
		return mTopContentInset;
	}

	public void setTopContentInset(int inset) {
		mTopContentInset = inset;
		LayoutParams lp = (LayoutParams) mHeaderLayout.getLayoutParams();
		lp.topMargin = inset;
		mHeaderLayout.setLayoutParams(lp);
	}

	public void resetTopContentInset() {
		setTopContentInset(0);
	}

	/** Ends a refresh: the content goes back to the top. */
	public void onRefreshComplete() {
		if (mState == State.REFRESHING)
			setState(State.RESET);
	}

	private void setState(State state) {
		mState = state;
		// The listener sees the pull offset still in place on RESET; it is dropped afterwards.
		if (mOnPullEventListener != null)
			mOnPullEventListener.onPullEvent(this, state, mMode);
		if (state == State.RESET) {
			scrollTo(0, 0);
		} else if (state == State.REFRESHING) {
			scrollTo(0, -mRefreshDistance);
			if (mOnRefreshListener != null)
				mOnRefreshListener.onPullDownToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitialY = ev.getY();
			mIsBeingDragged = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startPullIfNeeded(ev.getY());
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			startPullIfNeeded(ev.getY());
			if (mIsBeingDragged) {
				int offset = Math.round(Math.max(0, ev.getY() - mInitialY) / FRICTION);
				scrollTo(0, -offset);
				State state = offset >= mRefreshDistance ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
				if (state != mState)
					setState(state);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
			}
			return true;
		}
		return false;
	}

	private void startPullIfNeeded(float y) {
		if (!mIsBeingDragged && mState != State.REFRESHING && y - mInitialY > mTouchSlop && isReadyForPull()) {
			mInitialY = y;
			mIsBeingDragged = true;
		}
	}
}
