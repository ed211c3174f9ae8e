package com.zendatia.pulltorefresh.library.internal;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zendatia.BUZZPlayer.R;
import com.zendatia.pulltorefresh.library.PullToRefreshBase;

/**
 * Header of a PullToRefreshBase (id relaView): the search field (id searchtext), then the list and
 * grid buttons.
 */
public class LoadingLayout extends LinearLayout {

	/** The header last built or touched; the list/grid buttons act on it. */
	public static LoadingLayout mLoadingLayout;

	private final PullToRefreshBase<?> mRefreshView;
	private final ImageButton mListButton;
	private final ImageButton mGridButton;

	public LoadingLayout(Context context, PullToRefreshBase<?> refreshView) {
		super(context);
		mRefreshView = refreshView;
		mLoadingLayout = this;
		setId(R.id.relaView);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		EditText search = new EditText(context);
		search.setId(R.id.searchtext);
		search.setSingleLine(true);
		search.setHint(android.R.string.search_go);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mRefreshView.onSearchTextChanged(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		addView(search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		mListButton = addSwitchButton(context, R.drawable.list, true);
		mGridButton = addSwitchButton(context, R.drawable.grid, false);
	}

	private ImageButton addSwitchButton(Context context, int icon, boolean isList) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(icon);
		button.setOnClickListener(new ListenerChangeListOrGrid(context, isList));
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With several browsers the static field points at the one being touched.
		mLoadingLayout = this;
		return false;
	}

	/** True shows the items as a list, false as a grid. */
	public void setmIsListOrGridView(boolean isListOrGridView) {
		mRefreshView.changeListGrid(isListOrGridView);
	}

	/** Dims the button of the view type not shown. */
	public void showListGrid(boolean isList) {
		mListButton.setAlpha(isList ? 1.0f : 0.4f);
		mGridButton.setAlpha(isList ? 0.4f : 1.0f);
	}
}
