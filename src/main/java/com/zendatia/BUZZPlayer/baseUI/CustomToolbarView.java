/*
 * Lays out a toolbar with left, center and right panels of buttons built from BarButtonItem lists,
 * and moves buttons that do not fit into an overflow popup menu. Callers pass item lists to the
 * set methods, which rebuild a panel's button views and request layout. onMeasure fits the left
 * panel first, the right panel next and the center last into the width, reserving room for the
 * more button; once a panel overflows, its trailing buttons and every button of the panels after
 * it are hidden and gathered into shared invisible lists. onLayout places the panels from the
 * widths stored there and spreads each panel's buttons, and tapping the more button opens a popup
 * built from the invisible lists whose entries forward clicks to the hidden items' listeners.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendatia.BUZZPlayer.R;

import java.util.ArrayList;

/**
 * Custom ViewGroup whose direct children come from the inflated toolbar layout; each child is
 * placed by the position field of its own LayoutParams and must itself be a ViewGroup, since
 * onLayout casts every child to one.
 */
public class CustomToolbarView extends ViewGroup implements View.OnClickListener{
    private static final String TAG = "=CustomToolbarView==========";

    /**
     * Scratch rectangles reused by onLayout and onLayoutPanel so laying out does not allocate a
     * new Rect for each panel or button; they carry no state from one call to the next.
     */
    private final Rect mTmpContainerRect = new Rect();
    private final Rect mTmpChildRect = new Rect();

    // 左侧view相关变量
    protected ArrayList<BarButtonItem> mLeftButtonItems = null;
    /**
     * Button views for the left panel, kept index-aligned with mLeftButtonItems so entry i shows
     * item i; the right and center lists follow the same rule.
     */
    private ArrayList<CustomBarButtonView> mLeftBarButtonViews;
    /**
     * Width including margins that onMeasure gave the left panel; onLayout uses it to size the
     * left slot and to find where the middle slot starts.
     */
    private int mLeftWidth;
    // Right侧view相关变量
    protected ArrayList<BarButtonItem> mRightButtonItems = null;
    private ArrayList<CustomBarButtonView> mRightBarButtonViews;
    /**
     * Width onMeasure gave the right panel; onLayout subtracts it from the right edge to find
     * where the middle slot ends.
     */
    private int mRightWidth;
    // Center侧view相关变量
    protected ArrayList<BarButtonItem> mCenterButtonItems = null;
    private ArrayList<CustomBarButtonView> mCenterBarButtonViews;
    private int mCenterWidth;
    // more侧view相关变量
    private boolean mIsShowingMoreButton = false;
    /**
     * Overflow button view; it is created in initViews but joins the right panel only when
     * setShowingMoreButton or updateShowingMoreButton adds it.
     */
    private CustomBarButtonView mBarButtonViewMore;
    private BarButtonItem mButtonItemMore;
    /**
     * Measured width with margins of the overflow button, reserved by
     * getInvisibleIndexForContainerPanel in every panel it checks.
     */
    private int mButtonMoreWidth;
    /**
     * Items and views hidden in the last measure pass, appended in the same order by
     * updateInvisibleItems, so index i of both lists names the same button; showPopupMore builds
     * its entries from them and maps a tapped entry back by that index.
     */
    private ArrayList<BarButtonItem> mInvisibleButtonItems = null;
    private ArrayList<CustomBarButtonView> mInvisibleButtonViews = null;

    private ViewGroup mLeftPanel = null;
    private ViewGroup mCenterPanel = null;
    private ViewGroup mRightPanel = null;

    /**
     * Created on the first showPopupMore call and anchored to the overflow button; later calls
     * reuse it after clearing its menu.
     */
    private PopupMenu mPopupMore = null;
    /**
     * Set true right after the popup is shown and back to false by its dismiss listener.
     */
    private boolean mIsShowingPopupMore;

    public CustomToolbarView(Context context) {
        super(context);
        initViews(context, null);
    }

    public CustomToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Delegates to the two-argument constructor, which runs initViews.
     */
    public CustomToolbarView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Inflates the panel layout into this view, so the panels become its direct children, then
     * creates the empty item and view lists that the set methods and onMeasure fill; these lists
     * must exist before the first measure, because onMeasure clears and reads them directly.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_toolbar_view, this);

        mLeftButtonItems = new ArrayList<BarButtonItem>();
        mRightButtonItems = new ArrayList<BarButtonItem>();
        mCenterButtonItems = new ArrayList<BarButtonItem>();
        mInvisibleButtonItems = new ArrayList<BarButtonItem>();

        mLeftBarButtonViews = new ArrayList<CustomBarButtonView>();
        mRightBarButtonViews = new ArrayList<CustomBarButtonView>();
        mCenterBarButtonViews = new ArrayList<CustomBarButtonView>();
        mInvisibleButtonViews = new ArrayList<CustomBarButtonView>();

        // These ids must be present in the inflated layout, because later code calls methods on
        // these panels directly.
        mLeftPanel = (ViewGroup) findViewById(R.id.actionbar_leftPanel);
        mCenterPanel = (ViewGroup) findViewById(R.id.actionbar_titlePanel);
        mRightPanel = (ViewGroup) findViewById(R.id.actionbar_rightPanel);

        // 设置更多按钮
        mButtonItemMore = new BarButtonItem(null, getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupMore();
                    }
                });

        // Bound to the overflow item here once; it gets no parent until the first measure pass
        // calls setShowingMoreButton.
        mBarButtonViewMore = new CustomBarButtonView(getContext());
        mBarButtonViewMore.updateWithBarButtonItem(mButtonItemMore);

        // 设置默认背景
        setBackgroundColor(getContext().getResources().getColor(R.color.theme_light));
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Return false so that we do not delay pressed state of buttons etc.
        return false;
    }

    /**
     * Fits the panels in a fixed order: the left panel is tested against the whole width, the
     * right against what the left leaves, the center against what both leave. The toolbar itself
     * always reports the full size from the specs; only the stored panel widths and the set of
     * hidden buttons change from pass to pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for both AT_MOST and EXACTLY, so the toolbar takes
        // whatever width and height its parent offers.
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        mLeftWidth = 0;
        mRightWidth = 0;
        mCenterWidth = 0;

        int measuredLeftWidth = 0;
        int measuredCenterWidth = 0;
        int measuredRightWidth = 0;

        int remainingWidth = widthSize;
        int remainingHeight = heightSize;

        int childMesureSpecWidth = 0;
        int childMesureSpecHeight = 0;

        // The hidden lists are rebuilt on every pass and the overflow button starts hidden, so a
        // wider measure can bring buttons back out of the popup.
        mInvisibleButtonItems.clear();
        mInvisibleButtonViews.clear();
        // Also adds the overflow button to the right panel if it has no parent yet, before it is
        // measured below.
        setShowingMoreButton(false);

        childMesureSpecWidth = MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST);
        childMesureSpecHeight = MeasureSpec.makeMeasureSpec(remainingHeight, MeasureSpec.AT_MOST);
        // Measured first so its width can be reserved while testing each panel, even if the button
        // ends up hidden.
        measureChildWithMargins(mBarButtonViewMore, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
        mButtonMoreWidth = getMeasuredWidthWithMargins(mBarButtonViewMore);

        int inVisibleIndex = -1;

        // Example: with a 360-pixel toolbar, a 48-pixel overflow button and four 100-pixel left
        // buttons, the index is 3, since 48 + 300 = 348 fits but 48 + 400 = 448 does not; buttons
        // from 3 on are hidden and all right and center buttons follow them into the popup.
        inVisibleIndex = getInvisibleIndexForContainerPanel(mLeftPanel, mLeftButtonItems, mLeftBarButtonViews,
                childMesureSpecWidth, childMesureSpecHeight, remainingWidth);
        // Left overflow: the left keeps its leading buttons, and every right and center button is
        // hidden. Hidden items are appended left first, then right, then center, which is the
        // order the popup lists them.
        if (inVisibleIndex != -1) {
            // 左侧空间不足
            setShowingMoreButton(true);
            // 更新左侧按钮显示状态
            updateInvisibleItems(mLeftButtonItems, mLeftBarButtonViews, inVisibleIndex);
            // 隐藏Right和Center的全部按钮
            if (mRightButtonItems.size() > 0) {
                updateInvisibleItems(mRightButtonItems, mRightBarButtonViews, 0);
            }
            if (mCenterButtonItems.size() > 0) {
                updateInvisibleItems(mCenterButtonItems, mCenterBarButtonViews, 0);
            }

            // 更新Left和Right面板宽度
            if (mLeftPanel.getVisibility() != GONE) {
                // Panels are measured again after hiding so their widths count only the buttons
                // still visible; the center width stays zero on this path.
                measureChildWithMargins(mLeftPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                measuredLeftWidth = getMeasuredWidthWithMargins(mLeftPanel);
            }
            if (mRightPanel.getVisibility() != GONE) {
                measureChildWithMargins(mRightPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                measuredRightWidth = getMeasuredWidthWithMargins(mRightPanel);
            }
        } else {

            
            // The left panel fits, so it is measured and the rest of the width is handed to the
            // right panel.
            if (mLeftPanel.getVisibility() != GONE) {
                measureChildWithMargins(mLeftPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                measuredLeftWidth = getMeasuredWidthWithMargins(mLeftPanel);
            }
            // 左侧足够空间
            remainingWidth -= measuredLeftWidth;

            // The spec shrinks to what the left panel left over, so the right panel's buttons are
            // measured against that width.
            childMesureSpecWidth = MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST);
            inVisibleIndex = getInvisibleIndexForContainerPanel(mRightPanel, mRightButtonItems, mRightBarButtonViews,
                    childMesureSpecWidth, childMesureSpecHeight, remainingWidth);
            // Right overflow: the right keeps its leading buttons and all center buttons are
            // hidden, while the left panel keeps every button.
            if (inVisibleIndex != -1) {

                setShowingMoreButton(true);
                // 更新右侧按钮显示状态
                updateInvisibleItems(mRightButtonItems, mRightBarButtonViews, inVisibleIndex);

                if (mRightPanel.getVisibility() != GONE) {
                    measureChildWithMargins(mRightPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                    measuredRightWidth = getMeasuredWidthWithMargins(mRightPanel);
                }

                if (mCenterButtonItems.size() > 0) {
                    updateInvisibleItems(mCenterButtonItems, mCenterBarButtonViews, 0);
                }
            } else {
               
                // Both side panels fit, so the center is tested against only what remains after
                // them.
                if (mRightPanel.getVisibility() != GONE) {
                    measureChildWithMargins(mRightPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                    measuredRightWidth = getMeasuredWidthWithMargins(mRightPanel);
                }

                // 右侧足够空间
                remainingWidth -= measuredRightWidth;
                childMesureSpecWidth = MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST);
                inVisibleIndex = getInvisibleIndexForContainerPanel(mCenterPanel, mCenterButtonItems, mCenterBarButtonViews,
                        childMesureSpecWidth, childMesureSpecHeight, remainingWidth);

                // Center overflow: only the trailing center buttons are hidden; the left and right
                // panels keep all of theirs.
                if (inVisibleIndex != -1) {
                    setShowingMoreButton(true);
                    // 更新中间按钮显示状态
                    updateInvisibleItems(mCenterButtonItems, mCenterBarButtonViews, inVisibleIndex);

                    // Measured again because setShowingMoreButton has just made the overflow
                    // button visible inside this panel, which adds to its width.
                    if (mRightPanel.getVisibility() != GONE) {
                        measureChildWithMargins(mRightPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                        measuredRightWidth = getMeasuredWidthWithMargins(mRightPanel);
                    }

                    if (mCenterPanel.getVisibility() != GONE) {
                        measureChildWithMargins(mCenterPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                        measuredCenterWidth = getMeasuredWidthWithMargins(mCenterPanel);
                    }

                } else {
                    // Nothing overflowed, so the overflow button stays hidden and every button is
                    // shown.
                    if (mCenterPanel.getVisibility() != GONE) {
                        measureChildWithMargins(mCenterPanel, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                        measuredCenterWidth = getMeasuredWidthWithMargins(mCenterPanel);
                    }
                }
            }
        }

        // Moves the overflow button to the end of the right panel, after any buttons added there
        // since it was first attached.
        updateShowingMoreButton();

        // Saved for onLayout, which reads these widths rather than measuring again.
        mLeftWidth = measuredLeftWidth;
        mRightWidth = measuredRightWidth;
        mCenterWidth = measuredCenterWidth;

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 
     * 更新不许显示的items buttonViews
     * 
     * @param allBtnItems 所有的按钮items
     * @param allBtnViews 所有的按钮view
     * @param inVisibleIndex 不显示的起始索引
     */

    private void updateInvisibleItems(ArrayList<BarButtonItem> allBtnItems,
            ArrayList<CustomBarButtonView> allBtnViews, int inVisibleIndex) {
        // Loops over the items but reads views at the same index, so both lists must be the same
        // length; a shorter view list throws, and the catch prints the trace and leaves the
        // remaining buttons unchanged.
        try {
            if (inVisibleIndex >= 0) {
                for (int idx = 0; idx < allBtnItems.size(); idx++) {
                    CustomBarButtonView btnView = allBtnViews.get(idx);
                    // Example: five buttons and index 2 leave buttons 0 and 1 visible and append
                    // buttons 2, 3 and 4 to the hidden lists in that order; index 0 hides every
                    // button of the panel.
                    if (idx >= inVisibleIndex) {
                        btnView.setVisibility(View.GONE);
                        BarButtonItem btnItem = allBtnItems.get(idx);
                        mInvisibleButtonItems.add(btnItem);
                        mInvisibleButtonViews.add(btnView);
                    } else {
                        btnView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定ContainerPanel下不显示的view的索引
     * 
     * @param containerPanel
     * @param buttonItems 按钮数据源
     * @param barButtonViews 按钮视图
     * @param childMesureSpecWidth
     * @param childMesureSpecHeight
     * @param maxWidth 当前container能使用的最大的宽度
     * @return 不显示的view的索引值
     */
    private int getInvisibleIndexForContainerPanel(View containerPanel, ArrayList<BarButtonItem> buttonItems,
            ArrayList<CustomBarButtonView> barButtonViews, int childMesureSpecWidth, int childMesureSpecHeight,
            int maxWidth) {
        // Rebinds and shows each button, measures it, and stops at the first one whose running
        // total plus the overflow width exceeds maxWidth, returning its index; -1 means every
        // button fits. Buttons after the one found keep their previous visibility until the
        // caller's updateInvisibleItems sets it.
        int invisibleIndex = -1;
        int itemsCount = 0;
        int itemsViewCount = 0;
        int totalWidth = 0;

        if (buttonItems != null) {
            itemsCount = buttonItems.size();
        }
        if (barButtonViews != null) {
            itemsViewCount = barButtonViews.size();
        }

        // A panel with no items is set GONE, which the caller's visibility checks use to skip
        // measuring it and onLayout uses to skip placing it.
        if (itemsCount > 0) {
            containerPanel.setVisibility(View.VISIBLE);
            for (int idx = 0; idx < itemsCount; idx++) {
                // Items without a view at the same index are skipped and add no width.
                if (idx < itemsViewCount) {
                    CustomBarButtonView buttonView = barButtonViews.get(idx);
                    BarButtonItem buttonItem = buttonItems.get(idx);
                    buttonView.updateWithBarButtonItem(buttonItem);
                    buttonView.setVisibility(View.VISIBLE);

                    measureChildWithMargins(buttonView, childMesureSpecWidth, 0, childMesureSpecHeight, 0);
                    int itemWidth = getMeasuredWidthWithMargins(buttonView);
                    totalWidth += itemWidth;
                    // The overflow width is reserved even when nothing else overflows, so a panel
                    // whose buttons fit only without that reserve is still treated as overflowing.
                    if (mButtonMoreWidth + totalWidth > maxWidth) {
                        invisibleIndex = Math.max(0, idx);
                        break;
                    }
                }
            }
        } else {
            containerPanel.setVisibility(View.GONE);
        }

        return invisibleIndex;
    }

    /**
     * Places each visible direct child by its LayoutParams.position: left panels from the left
     * edge using mLeftWidth, right panels from the right edge using their own measured width, and
     * anything else between the two side widths; each panel's buttons are then spread by
     * onLayoutPanel.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int parentLeft = getPaddingLeft();
        int parentRight = r - l - getPaddingRight();
        // Middle slot bounds; for example, no padding, a 720-pixel-wide toolbar, mLeftWidth 100
        // and mRightWidth 150 give a middle slot from 100 to 570.
        final int parentMiddleLeft = parentLeft + mLeftWidth;
        final int parentMiddleRight = parentRight - mRightWidth;
        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final ViewGroup child = (ViewGroup) getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                if (lp.position == LayoutParams.POSITION_LEFT) {
                    mTmpContainerRect.left = parentLeft + lp.leftMargin;
                    mTmpContainerRect.right = parentLeft + mLeftWidth - lp.rightMargin;
                    // parentLeft moves past this panel so a further left child would start after
                    // it.
                    parentLeft = mTmpContainerRect.right;
                } else if (lp.position == LayoutParams.POSITION_RIGHT) {
                    mTmpContainerRect.right = parentRight - lp.rightMargin;
                    mTmpContainerRect.left = parentRight - width - lp.leftMargin;
                    parentRight = mTmpContainerRect.left;
                } else {
                    mTmpContainerRect.left = parentMiddleLeft + lp.leftMargin;
                    mTmpContainerRect.right = parentMiddleRight - lp.rightMargin;
                }
                // Every panel spans the full inner height less its vertical margins.
                mTmpContainerRect.top = parentTop + lp.topMargin;
                mTmpContainerRect.bottom = parentBottom - lp.bottomMargin;

                child.layout(mTmpContainerRect.left, mTmpContainerRect.top, mTmpContainerRect.right,
                        mTmpContainerRect.bottom);

                onLayoutPanel(child, mTmpContainerRect.left, mTmpContainerRect.top, mTmpContainerRect.right,
                        mTmpContainerRect.bottom);
            }
        }
    }

    /**
     * Lays out a panel's visible children in one row, splitting the leftover width into equal
     * gaps. Children must carry LinearLayout.LayoutParams or the casts throw ClassCastException,
     * and positions are relative to the panel, so only the width and height implied by l, t, r and
     * b matter.
     */
    protected void onLayoutPanel(ViewGroup panel, int l, int t, int r, int b) {
       
        final int count = panel.getChildCount();

        final int parentLeft = panel.getPaddingLeft();
        final int parentRight = r - l - panel.getPaddingRight();
        final int parentPanelWidth = parentRight - parentLeft;
        final int parentTop = panel.getPaddingTop();
        final int parentBottom = b - t - panel.getPaddingBottom();

        int xStart = parentLeft;
        int spaceWidth = 0;
        int contentWidth = 0;
        int visibleCount = 0;
        // 获取内容总宽度
        for (int i = 0; i < count; i++) {
            final View child = panel.getChildAt(i);

            if (child.getVisibility() != GONE) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                contentWidth += width;
                visibleCount++;
            }
        }

        // 如果子view数量大于2个，则两端不留间距；否则两端与子view之间的间距相等
        if (visibleCount > 2) {
            // Example: a 300-pixel panel with four 50-pixel buttons gets gaps of (300 - 200) / 3 =
            // 33 pixels, and the integer division leaves the last pixel at the right end.
            spaceWidth = (parentPanelWidth - contentWidth) / (visibleCount - 1);
        } else {
            // Example: two 60-pixel buttons in a 300-pixel panel give (300 - 120) / 3 = 60, so
            // they sit at 60 to 120 and 180 to 240. With no visible child the division is by 1 and
            // nothing is placed; content wider than the panel gives a negative gap and the buttons
            // overlap.
            spaceWidth = (parentPanelWidth - contentWidth) / (visibleCount + 1);
            xStart += spaceWidth;
        }

        for (int i = 0; i < count; i++) {
            final View child = panel.getChildAt(i);
            if (child.getVisibility() != GONE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();

                mTmpChildRect.left = xStart + lp.leftMargin;
                mTmpChildRect.right = xStart + width + lp.rightMargin;
                mTmpChildRect.top = parentTop + lp.topMargin;
                mTmpChildRect.bottom = parentBottom - lp.bottomMargin;

                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);

                // The next child starts one gap after this child's right edge.
                xStart = mTmpChildRect.right + spaceWidth;
            }
        }
    }

    /**
     * On a configuration change such as rotation, resets this view's height to the theme's action
     * bar size, which can resolve to a different dimension in the new configuration; 48 is the
     * pixel height used when the theme does not resolve that attribute.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newHeight = 48;
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the resolved dimension to whole pixels for the current display metrics.
            newHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = newHeight;
        setLayoutParams(lp);

        requestLayout();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the position attributes children declare in XML, so inflated panels get this
        // class's LayoutParams.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without parameters fill the toolbar and take the middle position.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // checkLayoutParams rejects any other params type, so foreign params are converted here,
        // keeping width and height while gravity and position stay at their defaults.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // --------------- View布局等相关辅助方法-----------------------------------------------

    @Override
    public void onClick(View v) {
        // Shows a short message naming the clicked view through CommonUtility.ToastString.
        CommonUtility.ToastString("click view: v" + v.toString());
    }

    /**
     * Places a view at the given origin shifted by its left and top margins, with the given size;
     * the view's params must be MarginLayoutParams.
     */
    private void layoutView(View view, int left, int top, int width, int height) {
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

        left += lp.leftMargin;
        top += lp.topMargin;
        view.layout(left, top, left + width, top + height);
    }

    /**
     * Reads the laid-out width from getWidth, so before the first layout it returns only the
     * margins, unlike getMeasuredWidthWithMargins.
     */
    private int getWidthWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getWidth() + lp.leftMargin + lp.rightMargin;
    }

    /**
     * Gives the same value as getMeasuredHeightWithMargins, since both read the measured height.
     */
    private int getHeightWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Width a child takes in its row after measuring; onMeasure uses it both for panel widths and
     * for the per-button running total.
     */
    private int getMeasuredWidthWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int getMeasuredHeightWithMargins(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * Replaces the left panel's buttons and asks for a new measure so the overflow split is
     * redone; any exception is printed and swallowed, leaving the panel as far as the rebuild got.
     */
    public void setLeftBarButtonItems(ArrayList<BarButtonItem> buttonItems) {
        try {
            updatePanelBarButtonItems(mLeftPanel, mLeftButtonItems, mLeftBarButtonViews, buttonItems);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild for the right panel.
     */
    public void setRightBarButtonItems(ArrayList<BarButtonItem> buttonItems) {
        try {
            updatePanelBarButtonItems(mRightPanel, mRightButtonItems, mRightBarButtonViews, buttonItems);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild for the center panel.
     */
    public void setCenterBarButtonItems(ArrayList<BarButtonItem> buttonItems) {
        try {
            updatePanelBarButtonItems(mCenterPanel, mCenterButtonItems, mCenterBarButtonViews, buttonItems);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the panel and both owned lists, then creates one button view per new item in order,
     * keeping the lists index-aligned. Items are added to the toolbar's own list, so adding to or
     * removing from the caller's list later does not change the toolbar; a null or empty list
     * leaves the panel empty.
     */
    private void updatePanelBarButtonItems(ViewGroup containerPanel, ArrayList<BarButtonItem> buttonItems,
            ArrayList<CustomBarButtonView> barButtonViews, ArrayList<BarButtonItem> newButtonItems) {
        if (barButtonViews.size() > 0) {
            // Also detaches the overflow button if it sits in this panel; setShowingMoreButton
            // adds it back on the next measure because its parent is then null.
            containerPanel.removeAllViews();
            barButtonViews.clear();
        }
        if (buttonItems.size() > 0) {
            buttonItems.clear();
        }
        // 清空后为每个新的item重新创建按钮
        int iNewItemsCount = 0;
        if (newButtonItems != null) {
            iNewItemsCount = newButtonItems.size();
        }
        if (iNewItemsCount > 0) {
            for (int idx = 0; idx < iNewItemsCount; idx++) {
                BarButtonItem buttonItem = newButtonItems.get(idx);
                CustomBarButtonView barButtonView = new CustomBarButtonView(getContext());
                buttonItems.add(buttonItem);
                barButtonViews.add(barButtonView);
                containerPanel.addView(barButtonView);
                barButtonView.updateWithBarButtonItem(buttonItem);
                // 设置Id 以区分按钮
                barButtonView.setId(buttonItem.getItemId());
                // 设置按钮可用性
                barButtonView.setEnabled(buttonItem.mEnable);
            }
        }
    }

    public boolean isShowingMoreButton() {
        return mIsShowingMoreButton;
    }

    /**
     * Records whether overflow is needed and shows or hides the overflow button, first adding it
     * to the right panel if it has no parent. Showing it forces the right panel visible, since
     * getInvisibleIndexForContainerPanel sets that panel GONE when it has no items.
     */
    public void setShowingMoreButton(boolean mIsShowingMoreButton) {
        this.mIsShowingMoreButton = mIsShowingMoreButton;

        if (mBarButtonViewMore.getParent() == null) {
            mRightPanel.addView(mBarButtonViewMore);
        }

        if (mIsShowingMoreButton) {
            mBarButtonViewMore.setVisibility(View.VISIBLE);
            mRightPanel.setVisibility(View.VISIBLE);
        } else {
            mBarButtonViewMore.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the overflow button and re-adds it only when needed, so it ends up after every
     * other right-panel button; when not needed it stays detached until setShowingMoreButton adds
     * it on the next measure.
     */
    public void updateShowingMoreButton() {
        if (mBarButtonViewMore.getParent() != null) {
            mRightPanel.removeView(mBarButtonViewMore);
        }
        if (mIsShowingMoreButton) {
            mRightPanel.addView(mBarButtonViewMore);
            mBarButtonViewMore.setVisibility(View.VISIBLE);
            mRightPanel.setVisibility(View.VISIBLE);
        } else {
            mBarButtonViewMore.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the menu from the hidden items of the latest measure pass each time it opens, so
     * the entries match the buttons currently hidden.
     */
    private void showPopupMore() {
        if (mPopupMore == null) {
            mPopupMore = new PopupMenu(getContext(), mBarButtonViewMore);
        }
        mPopupMore.getMenu().clear();
        for (int idx = 0; idx < mInvisibleButtonItems.size(); idx++) {
            BarButtonItem buttonItem = mInvisibleButtonItems.get(idx);

            // Each entry's order is its index in the hidden lists, and with ids of Menu.NONE that
            // order is what maps a tapped entry back to its item and view; entries are added in
            // rising order, so getItem(idx) returns the one just added.
            mPopupMore.getMenu().add(Menu.NONE, Menu.NONE, idx, buttonItem.mTitle);
            MenuItem menuItem = mPopupMore.getMenu().getItem(idx);
            menuItem.setEnabled(buttonItem.mEnable);
        }

        mPopupMore.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int index = item.getOrder();
                // The click goes to the hidden item's own listener with its hidden button view as
                // the clicked view; an item without a listener is still reported as handled.
                BarButtonItem btnItem = mInvisibleButtonItems.get(item.getOrder());
                CustomBarButtonView btnView = mInvisibleButtonViews.get(index);

                if (btnItem.mClickListener != null) {
                    btnItem.mClickListener.onClick(btnView);
                }
                return true;
            }
        });

        mPopupMore.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mIsShowingPopupMore = false;
            }
        });

        // The flag is set after show and cleared by the dismiss listener above.
        mPopupMore.show();
        mIsShowingPopupMore = true;
    }

    private void dimisPopupMore() {
        // Dismisses only if the popup has been created by showPopupMore.
        if (mPopupMore != null) {
            mPopupMore.dismiss();
        }
    }

    /**
     * Same rebuild as setLeftBarButtonItems.
     */
    public void setLeftToolbarBarButtonItems(ArrayList<BarButtonItem> items) {
        try {
            updatePanelBarButtonItems(mLeftPanel, mLeftButtonItems, mLeftBarButtonViews, items);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the toolbar's own list rather than a copy; changes made to it directly get no
     * matching button views.
     */
    public ArrayList<BarButtonItem> getLeftToolbarBarButtonItems() {
        return mLeftButtonItems;
    }

    /**
     * Same rebuild as setRightBarButtonItems.
     */
    public void setRightToolbarBarButtonItems(ArrayList<BarButtonItem> items) {
        try {
            updatePanelBarButtonItems(mRightPanel, mRightButtonItems, mRightBarButtonViews, items);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<BarButtonItem> getRightToolbarBarButtonItems() {
        return mRightButtonItems;
    }

    /**
     * Rebuilds the center panel, the same as setCenterBarButtonItems.
     */
    public void setToolbarBarButtonItems(ArrayList<BarButtonItem> items) {
        try {
            updatePanelBarButtonItems(mCenterPanel, mCenterButtonItems, mCenterBarButtonViews, items);
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<BarButtonItem> getToolbarBarButtonItems() {
        return mCenterButtonItems;
    }

    //---------子视图布局参数
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static int POSITION_MIDDLE = 0;
        public static int POSITION_LEFT = 1;
        public static int POSITION_RIGHT = 2;

        public int gravity = Gravity.TOP | Gravity.START;
        /**
         * Picks the slot onLayout gives the child; any value other than left or right is laid out
         * as middle.
         */
        public int position = POSITION_MIDDLE;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Reads index 0 as gravity and index 1 as position, so the CustomLayoutLP styleable
            // must hold those attributes at those indexes; absent attributes keep the defaults.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomLayoutLP);
            gravity = a.getInt(0, gravity);
            position = a.getInt(1, position);
            // Returns the TypedArray to the shared pool, which the framework requires once reading
            // is finished.
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Copies only width and height; gravity and position keep their defaults.
            super(source);
        }
    }
}
