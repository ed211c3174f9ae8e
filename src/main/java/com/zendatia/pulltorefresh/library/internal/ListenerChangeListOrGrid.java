/*
 * On each click, passes a flag fixed at construction to the LoadingLayout instance held in its
 * static mLoadingLayout field.
 */
package com.zendatia.pulltorefresh.library.internal;

import android.content.Context;
import android.view.View;

public class ListenerChangeListOrGrid implements View.OnClickListener {

    Context mContext;
    boolean mIsListOrGridView;

    public ListenerChangeListOrGrid(Context context, boolean isListOrGridView) {
        mContext = context;
        mIsListOrGridView = isListOrGridView;
    }

    /**
     * Leaves mContext null and mIsListOrGridView false, so each click then passes false.
     */
    public ListenerChangeListOrGrid() {
        super();
    }

    @Override
    public void onClick(View v) {
        // apply the list/grid choice to the shared loading layout
        LoadingLayout.mLoadingLayout.setmIsListOrGridView(mIsListOrGridView);
    }

}
