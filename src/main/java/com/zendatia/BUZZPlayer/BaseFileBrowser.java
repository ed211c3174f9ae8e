/*
 * Shows a folder's items in a pull-to-refresh grid that can switch between a one-column list and a
 * thumbnail grid, and lets the user play, select and act on them. A background thread asks the
 * subclass for the folder contents and sorts them. It then posts the result to the UI thread,
 * where three shared lists are rebuilt: every item, the filtered or searched subset, and the
 * selection. After that a handler message stops the spinner and refreshes the adapter and bars.
 * Clicks, the adapter and playback all read the list chosen by getCurrentItemList. Preference
 * changes set pending flags that updateDataAndUIIfNeeded applies one per call.
 */
package com.zendatia.BUZZPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.BaseFragment;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.CustomBarButtonView;
import com.zendatia.BUZZPlayer.baseUI.ProgressWheel;
import com.zendatia.BUZZPlayer.baseUI.TabContentFragment;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceLocalFileThumbnailFragment;
import com.zendatia.pulltorefresh.library.PullToRefreshBase;
import com.zendatia.pulltorefresh.library.PullToRefreshBase.Mode;
import com.zendatia.pulltorefresh.library.PullToRefreshBase.OnChangeListGridEventListener;
import com.zendatia.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.zendatia.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.zendatia.pulltorefresh.library.PullToRefreshBase.OnSearchTextEventListener;
import com.zendatia.pulltorefresh.library.PullToRefreshBase.State;
import com.zendatia.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Generic over the item type so subclasses supply their own item class and fill in the hooks:
 * loading, opening folders, file actions and menus.
 */
public class BaseFileBrowser<T extends BaseItemInfo> extends TabContentFragment {

	protected static final String KEY_ACTION_IS_ENABLED = "actionIsEnabled";
	protected static final String KEY_ACTION_IS_SUPPORTED = "actionIsSupported";

	public static final String KEY_MEDIAMODE = "mediaMode";
	/**
	 * Preference key whose change makes the item lists be recomputed, but only when the filter
	 * popup is supported.
	 */
	public static final String KEY_MEDIASUBMODE = "mediaSubMode";
	/**
	 * Preference key read with a default of true. When it is true, video mode keeps only popular
	 * video types; when it is false, it keeps every video type.
	 */
	public static final String KEY_DISPLAY_ALL_POPUPAR_VIDEOS = "allPopularVideos";
	public static final String KEY_CURRENT_FOLDER = "currentFolder";
	public static final String KEY_CURRENT_VIDEO_ITEMS = "videoItems";
	public static final String KEY_CURRENT_AUDIO_ITEMS = "audioItems";

	/**
	 * MEDIAMODE_NONE is directory browsing: folders and visible files are shown, and only in this
	 * mode does the sub-mode filter apply.
	 */
	public static final int MEDIAMODE_VIDEO = 0;
	public static final int MEDIAMODE_AUDIO = 1;
	public static final int MEDIAMODE_NONE = 2;

	/**
	 * Bit flags that are combined with OR. MEDIASUBMODE_ALL (0xF) is all four flags together. For
	 * example, 0x3 shows folders and videos and hides audio and other files.
	 */
	public static final int MEDIASUBMODE_FOLDERS = 0x1;
	public static final int MEDIASUBMODE_VIDEOS = 0x2;
	public static final int MEDIASUBMODE_AUDIOS = 0x4;
	public static final int MEDIASUBMODE_OTHERS = 0x8;
	public static final int MEDIASUBMODE_ALL = 0xF;

	protected PopupWindow mPopupBrowseMode;
	protected boolean mIsShowingPopupMore;
	/**
	 * Set by the grid's scroll listener: true while a touch or fling scroll is in progress, false
	 * once the grid is idle.
	 */
	protected boolean mIsScrolling;

	protected int mMediaMode = MEDIAMODE_NONE;
	protected int mMediaSubMode = MEDIASUBMODE_ALL;

	/**
	 * Gates the "more" marker on the title and whether a sub-mode preference change recalculates
	 * the lists.
	 */
	protected boolean mSupportBrowseFilterPopup;

	protected T mCurrentFolderItemInfo = null;

	// UI
	protected ProgressWheel mProgressWheel = null;

	/**
	 * Thumbnail size index last applied to the column width, from 0 to 2. The value -1 forces
	 * setGridviewSize to recompute the width the next time it runs.
	 */
	protected int mCurrentThumbnailSize = -1;
	protected int mCurrentGridType = -1;

	/**
	 * When false, grid mode ignores the thumbnail-size setting and always uses size 1.
	 */
	protected boolean mBrowserThumbnailSizeRemembered = true;
	protected boolean mBrowserThumbnailSizeDefault = false;
	/**
	 * Preference that stores list (true) or grid (false) layout. It is read at setup and on
	 * reappearing, and written when the user toggles the layout.
	 */
	protected String mBrowserListViewTypePreferenceKey = "DisplayLocalThumbnail";
	protected boolean mBrowserListViewTypeDefault = false;

	/**
	 * Directory mode is the only mode in which the sub-mode filter takes effect; see isFiltering.
	 */
	public boolean isDirectoryMode() {
		return mMediaMode == MEDIAMODE_NONE;
	}

	public boolean isAllVideosMode() {
		return mMediaMode == MEDIAMODE_VIDEO;
	}

	public boolean isAllAudiosMode() {
		return mMediaMode == MEDIAMODE_AUDIO;
	}

	/**
	 * Defaults: directory mode, no sub-mode filter, filter popup on, and the layout read from the
	 * local-thumbnail preference.
	 */
	public BaseFileBrowser() {
		super();
		mSupportBrowseFilterPopup = true;

		this.mMediaMode = MEDIAMODE_NONE;
		this.mMediaSubMode = MEDIASUBMODE_ALL;

		mBrowserThumbnailSizeRemembered = true;
		mBrowserListViewTypePreferenceKey = "DisplayLocalThumbnail";
		mBrowserListViewTypeDefault = false;
	}

	/**
	 * Starts from an empty argument bundle; the remaining defaults match the no-argument
	 * constructor.
	 */
	public BaseFileBrowser(String strCurrentFilePath) {
		super();
		Bundle args = new Bundle();
		setInitArguments(args);
		mSupportBrowseFilterPopup = true;

		this.mMediaMode = MEDIAMODE_NONE;
		this.mMediaSubMode = MEDIASUBMODE_ALL;

		mBrowserThumbnailSizeRemembered = true;
		mBrowserListViewTypePreferenceKey = "DisplayLocalThumbnail";
		mBrowserListViewTypeDefault = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain pull_refresh_grid and pw_spinner, which setupUI looks up.
		View view = inflater.inflate(R.layout.local, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setInitArguments(Bundle args) {
		super.setInitArguments(args);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lists are created before setupUI because setupUI builds the adapter from
		// getCurrentItemList. The first load starts only once the handler exists. On an exception
		// the trace is printed and the fragment is left part-way through setup.
		try {
			m_ItemInfos = new ArrayList<T>();
			m_ItemInfos_Selected = new ArrayList<T>();
			m_ItemInfos_Search = new ArrayList<T>();

			setupUI();

			startLoadingItems(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// UI
	PullToRefreshGridView mPullToRefreshGridView;
	protected GridView mGridView;
	protected View mEmptyView;

	protected BaseItemInfoAdapter<T> m_adapter;

	protected ArrayList<T> m_ItemInfos, m_ItemInfos_Search, m_ItemInfos_Selected;

	protected void setupUI() {
		mPullToRefreshGridView = (PullToRefreshGridView) getView().findViewById(R.id.pull_refresh_grid);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mProgressWheel = (ProgressWheel) getView().findViewById(R.id.pw_spinner);
		// The handler and the posted publishing code check this flag before touching views or
		// lists.
		setIsViewLoaded(true);

		// The list/grid choice is restored before any listener is attached, so this first change
		// writes nothing back to the preference.
		boolean isListViewType = CommonUtility.getBoolValueFromPreference(mBrowserListViewTypePreferenceKey,
				mBrowserListViewTypeDefault);

		mPullToRefreshGridView.changeListGrid(isListViewType);

		// Empty text sets mSearchText to null, which turns searching off. Next the subset list is
		// rebuilt, the selection is pruned to what is now shown, and the adapter is rebound to
		// whichever list is now current.
		mPullToRefreshGridView.setOnSearchTextListener(new OnSearchTextEventListener<GridView>() {

			@Override
			public void OnSearchTextEventListener(PullToRefreshBase<GridView> refreshView, State state, Mode direction,
					CharSequence s) {
				try {
					String strSearchKey;
					if (s.length() > 0) {
						strSearchKey = s.toString();

						mSearchText = strSearchKey;
					} else {
						mSearchText = null;
					}

					updateSearchData();

					updateSeletedData();

					getCurrentAdapter().setItems(getCurrentItemList());

					getCurrentAdapter().notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Kept in a field so updateDataAndUIIfNeeded can detach it while changing the layout from
		// code. The user's toggle is saved to the preference, and a new adapter is built for the
		// new layout.
		mChangeListGridListener = new OnChangeListGridEventListener<GridView>() {

			@Override
			public void OnChangeListGridEventListener(PullToRefreshBase<GridView> refreshView, State state,
					Mode direction) {
				Boolean isListViewType = mPullToRefreshGridView.isListGrid();

				if (mBrowserListViewTypePreferenceKey != null)
					CommonUtility.setBoolValueForPreference(mBrowserListViewTypePreferenceKey, isListViewType);

				// Resetting to -1 makes the next grid-size pass recompute the column width, even
				// if the thumbnail size itself has not changed.
				mCurrentThumbnailSize = -1;
				viewListUpdate();
			}
		};

		mPullToRefreshGridView.setOnChangeListGridListener(mChangeListGridListener);

		mPullToRefreshGridView.setOnPullEventListener(new OnPullEventListener<GridView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<GridView> refreshView, State state, Mode direction) {
				// On RESET the top inset snaps. For example, at density 2 the bound is -88 px:
				// with no inset set and scrollY at -40, the inset becomes -88. Any other offset,
				// or an inset that is already set, resets it to 0.
				if (state == State.RESET) {
					int currentOffset = mPullToRefreshGridView.getScrollY();

					final float density = mActivity.getApplicationContext().getResources()
							.getDisplayMetrics().density;

					if (mPullToRefreshGridView.getTopContentInset() == 0) {
						if (currentOffset > -Math.round(44.0f * density) && currentOffset < 0) {
							mPullToRefreshGridView.setTopContentInset(-Math.round(44.0f * density));
						} else
							mPullToRefreshGridView.setTopContentInset(0);
					} else
						mPullToRefreshGridView.setTopContentInset(0);
				}
			}
		});

		mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The pull header is closed at once. The reload runs on a background thread, so
				// didRefreshingItems runs before the new data arrives.
				mPullToRefreshGridView.onRefreshComplete();
				willRefreshingItems();

				startLoadingItems(true);

				didRefreshingItems();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Toast.makeText(getContext(), "Pull Up!", Toast.LENGTH_SHORT).show();
			}
		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mIsScrolling = false;
				} else {
					mIsScrolling = true;
					// Once the user starts dragging the list, any inset left by the pull snap is
					// removed.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						if (mPullToRefreshGridView.getTopContentInset() != 0) {
							mPullToRefreshGridView.resetTopContentInset();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cellClicked(position);
			}
		});

		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no ordinary click follows it.
				cellLongClicked(position);
				return true;
			}

		});

		// Created before startLoadingItems runs, because the loading thread ends by sending a
		// message to this handler.
		_handler = new MyHandler(this);
		mCurrentThumbnailSize = -1;
		viewListUpdate();
	}

	/**
	 * Subclass hook. When it returns false, the spinner keeps running after a data refresh.
	 */
	protected boolean shouldStopProgressSpinner() {
		return true;
	}

	// data management
	@Override
	public void fragmentWillAppear(boolean animated) {
		try {
			// Before the view exists, appearing does nothing, not even the superclass's work.
			if (isViewLoaded()) {
				super.fragmentWillAppear(animated);
				updateDataAndUIIfNeeded();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fragmentWillDisappear(boolean animated) {
		cancelLoadingThumbnails();
		super.fragmentWillDisappear(animated);
	}

	/**
	 * For each item with a thumbnail source path, asks the host activity to cancel loading that
	 * thumbnail. The host activity must be a BUZZPlayer.
	 */
	public void cancelLoadingThumbnails() {
		try {
			if (m_ItemInfos != null) {
				for (int loop = 0; loop < m_ItemInfos.size(); loop++) {
					T item = m_ItemInfos.get(loop);

					String thumbnailSourcePath = item.getThumbnailSourcePath();

					if (thumbnailSourcePath != null) {
						((BUZZPlayer) this.getActivity()).cancelLoadingThumbnailForItem(thumbnailSourcePath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateGridViewWidth() {
		// In list mode the column width is the full display width, which gives one column. In grid
		// mode the width comes from the thumbnail-size setting.
		if (mPullToRefreshGridView.isListGrid())
			mGridView.setColumnWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
		else
			setGridviewSize();
	}

	/**
	 * Creates the adapter only when there is none, using the layout for the current mode. An
	 * existing adapter is returned unchanged, because viewListUpdate replaces it when the layout
	 * changes. Can return null if creation throws.
	 */
	protected BaseItemInfoAdapter<T> getCurrentAdapter() {
		try {
			boolean isListGrid = mPullToRefreshGridView.isListGrid();

			final int resource = getItemViewResourceIdForList(isListGrid);

			if (m_adapter == null) {
				ArrayList<T> itemList = getCurrentItemList();
				m_adapter = new BaseItemInfoAdapter<T>(mActivity, resource, itemList, this); // create a new one
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return m_adapter;
	}

	protected int getItemViewResourceIdForList(boolean isListGrid) {
		int resource;

		if (isListGrid)
			resource = R.layout.row2;
		else
			resource = R.layout.item_grid;
		return resource;
	}

	protected void notifyDataSetChanged() {
		BaseItemInfoAdapter<T> adapter = getCurrentAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Names that start with "." are always rejected. Directory mode accepts folders and visible
	 * file types. Video mode accepts popular or all video types, depending on the preference.
	 * Audio mode accepts audio types. Any exception rejects the item.
	 */
	protected boolean shouldAddToAllItemsList(T itemInfo) {
		boolean bAdd = false;
		try {
			String filePath = itemInfo.getPath();

			if (itemInfo.getName().startsWith(".")) // hidden files
				bAdd = false;
			else {
				if (mMediaMode == MEDIAMODE_NONE) {
					if (itemInfo.isDirectory())
						bAdd = true;
					else {
						bAdd = BUZZPlayer.isVisibleFileType(filePath);
					}
				} else if (mMediaMode == MEDIAMODE_VIDEO) {
					boolean isOnlyPopularVideo = CommonUtility.getBoolValueFromPreference(
							KEY_DISPLAY_ALL_POPUPAR_VIDEOS, true);

					if (isOnlyPopularVideo) {
						bAdd = BUZZPlayer.isPopularVideoFileType(filePath);
					} else {
						bAdd = BUZZPlayer.isVideoFileType(filePath);
					}

				} else if (mMediaMode == MEDIAMODE_AUDIO) {
					bAdd = BUZZPlayer.isAudioFileType(filePath);
				}
			}
		} catch (Exception e) {
			bAdd = false;
			e.printStackTrace();
		}
		return bAdd;
	}

	/**
	 * Returns true whenever no filter is active. With a filter, for example sub-mode 0x5 (folders
	 * and audio): a folder passes, an audio file passes, and video and other files are dropped. An
	 * exception drops the item.
	 */
	protected boolean shouldAddToDisplayItemsList(T itemInfo) {
		boolean bAdd = true;

		try {
			boolean isFiltering = isFiltering();
			// 筛选
			if (isFiltering) {
				String filePath = itemInfo.getPath();

				if (mMediaMode == MEDIAMODE_NONE) {
					if (itemInfo.isDirectory()) {
						if ((mMediaSubMode & MEDIASUBMODE_FOLDERS) > 0)
							bAdd = true;
						else
							bAdd = false;
					} else {
						if (itemInfo.isVideoFile()) {
							if ((mMediaSubMode & MEDIASUBMODE_VIDEOS) > 0)
								bAdd = true;
							else
								bAdd = false;
						} else if (itemInfo.isAudioFile()) {
							if ((mMediaSubMode & MEDIASUBMODE_AUDIOS) > 0)
								bAdd = true;
							else
								bAdd = false;
						} else {
							if ((mMediaSubMode & MEDIASUBMODE_OTHERS) > 0)
								bAdd = true;
							else
								bAdd = false;
						}
					}
				} else if (mMediaMode == MEDIAMODE_VIDEO) {
					boolean isOnlyPopularVideo = CommonUtility.getBoolValueFromPreference(
							KEY_DISPLAY_ALL_POPUPAR_VIDEOS, true);

					if (isOnlyPopularVideo) {
						bAdd = BUZZPlayer.isPopularVideoFileType(filePath);
					} else {
						bAdd = BUZZPlayer.isVideoFileType(filePath);
					}
				} else if (mMediaMode == MEDIAMODE_AUDIO) {
					bAdd = BUZZPlayer.isAudioFileType(filePath);
				}
			}
		} catch (Exception e) {
			bAdd = false;
			e.printStackTrace();
		}
		return bAdd;
	}

	/**
	 * The key must already be lower case; only the item's name is lowered here, using the default
	 * locale. If reading the name throws, the item counts as a match.
	 */
	protected boolean searchResultOf(T itemInfo, String strSearchKey) {
		boolean isOk = true;

		try {
			String strName = itemInfo.getName().toLowerCase(Locale.getDefault());

			isOk = strName.contains(strSearchKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * Rebuilds the subset from every item when searching or filtering. Otherwise the subset is
	 * left empty, which is harmless because getCurrentItemList then uses the full list.
	 */
	protected void updateSearchData() {
		try {
			m_ItemInfos_Search.clear();

			boolean isFiltering = isFiltering();
			boolean isSearching = isSearching();

			if (isFiltering || isSearching) {
				ArrayList<T> searchResult = searchFromDataList(m_ItemInfos, mSearchText);

				if (searchResult != null && searchResult.size() > 0) {
					m_ItemInfos_Search.addAll(searchResult);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the lists from a fresh load in a single pass: every item goes to the full list, and
	 * the subset gets those that pass the filter and the search. The search key is lowered once,
	 * before the loop. A null newData leaves both lists empty and keeps the selection as it was.
	 */
	protected void updateDataWithNewData(ArrayList<T> newData) {
		willUpdateDataWithNewData();
		boolean isSearching = isSearching();
		boolean isFiltering = isFiltering();
		String strSearchKey = null;
		if (mSearchText != null)
			strSearchKey = mSearchText.toLowerCase(Locale.getDefault());

		// The selection is rebuilt only if something is selected. Kept items are matched with
		// contains, so equality rather than identity decides what stays selected.
		boolean isNeedUpdateSelectedList = m_ItemInfos_Selected.size() > 0 ? true : false;
		ArrayList<T> newSeletedItems = null;
		if (isNeedUpdateSelectedList)
			newSeletedItems = new ArrayList<T>();

		if (newData != null) {

			for (int idx = 0; idx < newData.size(); idx++) {
				T itemInfo = newData.get(idx);

				addItemToAllItemList(itemInfo);

				boolean bAdd = true;

				// 筛选
				if (isFiltering) {
					bAdd = shouldAddToDisplayItemsList(itemInfo);
				}

				// 搜索
				if (bAdd) {
					// Searching applies only to items that passed the filter, and only when there
					// is a non-empty key.
					if (isSearching && strSearchKey != null) {
						bAdd = searchResultOf(itemInfo, strSearchKey);
					}
				}

				if (bAdd) {
					// With neither search nor filter active, bAdd stays true, so the subset
					// becomes a full copy. getCurrentItemList ignores that copy until a search or
					// filter begins.
					m_ItemInfos_Search.add(itemInfo);
				}

				if (isNeedUpdateSelectedList && m_ItemInfos_Selected.contains(itemInfo)) {
					newSeletedItems.add(itemInfo);
				}
			}

			if (isNeedUpdateSelectedList) {
				m_ItemInfos_Selected.clear();

				m_ItemInfos_Selected.addAll(newSeletedItems);
			}
		}
	}

	/**
	 * Runs before new items are added. An override must still clear both lists, or reloads would
	 * pile items onto the old ones.
	 */
	protected void willUpdateDataWithNewData() {

		m_ItemInfos.clear();
		m_ItemInfos_Search.clear();
	}

	/**
	 * Per-item hook, so a subclass can index or transform items as they enter the full list.
	 */
	protected void addItemToAllItemList(T itemInfo) {
		m_ItemInfos.add(itemInfo);
	}

	/**
	 * Replaces only the full list; the subset and the selection are left as they are.
	 */
	protected void updateAllData(ArrayList<T> newData) {
		try {

			m_ItemInfos.clear();

			if (newData != null && newData.size() > 0)
				m_ItemInfos.addAll(newData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only selected items that are still in the current list, in that list's order. For
	 * example, a selection of [C, A] with current list [A, B] becomes [A].
	 */
	protected void updateSeletedData() {
		if (m_ItemInfos_Selected.size() > 0) {
			ArrayList<T> currentAllItems = getCurrentItemList();

			// update selected items
			ArrayList<T> newSeletedItems = new ArrayList<T>();

			for (int idx = 0; idx < currentAllItems.size(); idx++) {
				T itemInfo = currentAllItems.get(idx);

				if (m_ItemInfos_Selected.contains(itemInfo)) {
					newSeletedItems.add(itemInfo);
				}
			}

			// update selected list
			m_ItemInfos_Selected.clear();
			m_ItemInfos_Selected.addAll(newSeletedItems);
		}
	}

	protected void willRefreshingItems() {
	}

	protected void didRefreshingItems() {
	}

	/**
	 * An index above the visible range is jumped to the top. One at or past the last visible row
	 * is jumped near the bottom: first 10, last 19, index 30 gives setSelection(21). A smooth
	 * scroll 100 ms later settles the exact position.
	 */
	public void scrollToPosition(final int index) {
		final int first = mGridView.getFirstVisiblePosition();
		final int last = mGridView.getLastVisiblePosition();

		if (index < first) {
			mGridView.setSelection(index);
		} else if (index >= last) {
			mGridView.setSelection(index + 1 - (last - first));
		}
		mGridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGridView.smoothScrollToPosition(index);
			}
		}, 100);
	}

	@Override
	public void onDestroyView() {

		// The flag is cleared and the thread interrupted, but there is no wait for it to end. The
		// isViewLoaded checks and the weak references keep its late posts from touching the
		// cleared fields.
		if (mThreadLoadingData != null && mThreadLoadingData.isAlive()) {
			mThreadLoadingData.close();
			mThreadLoadingData.interrupt();
			mThreadLoadingData = null;
		}

		clearData();
		m_ItemInfos = null;
		m_ItemInfos_Search = null;
		m_ItemInfos_Selected = null;

		// The adapter is detached before the lists are dropped, so the grid does not keep reading
		// from them.
		mGridView.setAdapter(null);

		m_adapter = null;

		mGridView = null;
		mPullToRefreshGridView = null;
		mProgressWheel = null;
		// Cleared before the superclass teardown, so handler messages and posted runnables still
		// in the queue skip their work.
		setIsViewLoaded(false);
		super.onDestroyView();
	}

	// UserInterface
	// 是否编辑状态

	@Override
	protected void updateEditingState(boolean animated) {
		super.updateEditingState(animated);
		// A redraw is needed because each cell's selection marker depends on the editing state.
		notifyDataSetChanged();
	}

	@Override
	public boolean isShowMoreOnTitle() {
		return this.mSupportBrowseFilterPopup && (!isEditting());
	}

	@Override
	public void onTitleButtonItemClick(View v) {
		try {
			showPopupMoreBrowseMode(getNavigationManager().getActionBarView());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getTitle() {
		// While editing, the title shows "tap to select" when nothing is selected, or a plural
		// count such as "3 items selected". The normal title moves into the subtitle.
		String s;
		if (isEditting()) {
			s = null;

			int iNoSelected = 0;
			try {
				if (m_ItemInfos_Selected != null)
					iNoSelected = m_ItemInfos_Selected.size();

				if (iNoSelected == 0) {

					s = CommonUtility.getLocalizedString(R.string.TapToSelect);
				} else if (iNoSelected > 0) {
					s = CommonUtility.getLocalizedQuantityString(R.plurals.numberOfItemSelected, iNoSelected,
							iNoSelected);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			s = this.mTitle;
		return s;
	}

	@Override
	public String getSubTitle() {
		return isEditting() ? this.mTitle : mSubTitle;
	}

	@Override
	public BaseFragment getBackFragment() {
		BaseFileBrowser<?> newFragment = null;
		if (isCanGoBack()) {

			Bundle args = getBackArguments();

			newFragment = new BaseFileBrowser<T>();
			newFragment.setInitArguments(args);
		}
		return newFragment;
	}

	// 加载数据
	private MyThread mThreadLoadingData;

	private MyHandler _handler;

	/**
	 * Passing false hides the spinner and still reloads; this is a silent refresh. The old thread
	 * is only flagged to stop, and the call it is in may still finish.
	 */
	public void startLoadingItems(boolean showProgressWheel) {
		try {
			if (mProgressWheel != null) {
				if (showProgressWheel) {
					mProgressWheel.setVisibility(View.VISIBLE);
					mProgressWheel.spin();
				} else {
					mProgressWheel.stopSpinning();
					mProgressWheel.setVisibility(View.GONE);
				}
			}

			if (mThreadLoadingData != null && mThreadLoadingData.isAlive())
				mThreadLoadingData.close();

			mThreadLoadingData = new MyThread(this);
			mThreadLoadingData.mActionType = MyThread.ACTION_TYPE_LOAD_DATA;
			mThreadLoadingData.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the browser weakly so a long load does not keep a destroyed fragment alive.
	 * mActionType must be set before start.
	 */
	private static class MyThread extends Thread {
		public static int ACTION_TYPE_LOAD_DATA = 0;
		public static int ACTION_TYPE_RESORT_DATA = 1;

		private final WeakReference<BaseFileBrowser> mBrowser;
		/**
		 * Volatile, so a close called from the UI thread is seen by the worker between its stages.
		 */
		private volatile boolean mRunning = true;
		private int mActionType = ACTION_TYPE_LOAD_DATA;

		public MyThread(BaseFileBrowser browser) {
			mBrowser = new WeakReference<BaseFileBrowser>(browser);
		}

		@Override
		public void run() {
			// close() clears the flag, also before run starts. Cancelling is cooperative: a
			// closed thread finishes the call it is in and skips the later stages.
			BaseFileBrowser browser = mBrowser.get();
			if (browser != null) {
				try {
					if (mRunning) {
						if (mActionType == ACTION_TYPE_LOAD_DATA) {
							if (browser.checkCurrentFolderValid()) {

								// Runs on the worker thread. The base returns null, which clears
								// both lists once published.
								ArrayList newData = browser.loadCurrentFolderContents();

								if (mRunning) {
									// Sorting happens on the worker thread, before anything is
									// handed to the UI thread.
									browser.sortNewData(newData);
									// One loading thread publishes at a time, so a replaced one
									// still publishing is not interleaved with the newer one.
									synchronized (browser) {
										if (mRunning) {
											// The lists and the adapter are updated on the UI thread,
											// which also draws from them. The redraw follows through
											// updateUIThread.
											browser.publishNewData(newData, this);

											browser.updateUIThread();
										}
									}
								}
							} else if (mRunning) {
								// The folder check failed: the lists stay as they are, and the UI
								// is refreshed and the alert hook called on the UI thread.
								browser.updateUIThreadWorkingFolderInvalid();
							}
						} else if (mActionType == ACTION_TYPE_RESORT_DATA) {
							// Resorting posts its own UI-thread work, so the worker only starts
							// it.
							browser.resortData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The fragment has already been collected, so the thread marks itself stopped.
				close();
			}
		}

		public void close() {
			mRunning = false;
		}
	}

	/**
	 * Every message triggers the same refresh, whatever its content: stop the spinner if allowed,
	 * redraw the grid and rebuild both bars. Nothing happens once the view is gone.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<BaseFileBrowser> mBrowser;

		public MyHandler(BaseFileBrowser browser) {
			mBrowser = new WeakReference<BaseFileBrowser>(browser);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFileBrowser browser = mBrowser.get();

			if (browser != null && browser.isViewLoaded()) {

				if (browser.shouldStopProgressSpinner()) {
					browser.mProgressWheel.stopSpinning();
					browser.mProgressWheel.setVisibility(View.GONE);
				}

				browser.notifyDataSetChanged();

				browser.updateToolbar(false);

				browser.updateActionBar(false);
			}
		}
	}

	/**
	 * Runs later on the UI thread. It checks the thread's flag again, because a newer load may
	 * have closed that thread after this was posted. The adapter is then rebound to whichever list
	 * is current at that moment.
	 */
	private void publishNewData(final ArrayList<T> newData, final MyThread thread) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (thread.mRunning && isViewLoaded()) {
						updateDataWithNewData(newData);
						getCurrentAdapter().setItems(getCurrentItemList());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Both this and publishNewData post to the main thread from the worker, and the publish is
	 * posted first. So the handler message, queued from inside this runnable, is handled after the
	 * new data is in place.
	 */
	public void updateUIThread() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					_handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Refreshes the UI first so the spinner stops, then calls the alert hook, which is empty in
	 * the base class.
	 */
	public void updateUIThreadWorkingFolderInvalid() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					_handler.sendEmptyMessage(0);

					showAlertWorkingFolderInvalid();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// sort
	public void startResortData() {
		if (isSupportSortData()) {
			if (mThreadLoadingData != null && mThreadLoadingData.isAlive()) {
				mThreadLoadingData.close();
			}

			mThreadLoadingData = new MyThread(this);
			mThreadLoadingData.mActionType = MyThread.ACTION_TYPE_RESORT_DATA;
			mThreadLoadingData.start();
		}
	}

	/**
	 * Sorts both the full list and the subset on the UI thread, because the adapter reads them
	 * there. The refresh is posted after the sort, so it draws the sorted order.
	 */
	public void resortData() {
		if (isSupportSortData()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (isViewLoaded()) {
							Collections.sort(m_ItemInfos, new ItemInfoComparator());
							Collections.sort(m_ItemInfos_Search, new ItemInfoComparator());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			updateUIThread();
		}
	}

	/**
	 * Returning false turns off both resorting and the sorting of freshly loaded data.
	 */
	protected boolean isSupportSortData() {
		return true;
	}

	/**
	 * Returning false skips the load and goes to the invalid-folder path instead.
	 */
	protected boolean checkCurrentFolderValid() {
		return true;
	}

	// subClass needs override this method
	protected ArrayList<T> loadCurrentFolderContents() {
		return null;
	}

	/**
	 * Null and empty lists are left as they are, and there is no sort when sorting is unsupported.
	 */
	protected void sortNewData(ArrayList<T> newData) {
		if (newData != null && newData.size() > 0 && isSupportSortData()) {
			Collections.sort(newData, new ItemInfoComparator());
		}
	}

	protected void showAlertWorkingFolderInvalid() {
		// Do nothing, sub class can override this method to show alert
	}

	// view browse customization
	public void viewListUpdate() {
		try {
			if (mPullToRefreshGridView.isListGrid()) {// true ->ListView/false ->GridView
				ArrayList<T> itemList = getCurrentItemList();

				m_adapter = new BaseItemInfoAdapter<T>(mActivity, R.layout.row2, itemList, this);
			} else {
				ArrayList<T> itemList = getCurrentItemList();
				m_adapter = new BaseItemInfoAdapter<T>(mActivity, R.layout.item_grid, itemList, this);
			}

			updateGridViewWidth();
			mGridView.setAdapter(m_adapter);

		} catch (Exception e) {

		}
	}

	/**
	 * Sizes 0, 1 and 2 map to 56, 86 and 148 dp. For example, size 2 at density 3 gives a 444 px
	 * column. Any other value records the size but leaves the width unchanged. The width is
	 * recomputed only when the size differs from the last one applied.
	 */
	protected void setGridviewSize() {
		int checkedSize = 1;
		if (mBrowserThumbnailSizeRemembered) {
			checkedSize = SettingsAppearanceFragment.getCheckThumbnailSizePreference();
		}

		if (checkedSize != mCurrentThumbnailSize) {
			mCurrentThumbnailSize = checkedSize;
			final float density = getActivity().getApplicationContext().getResources()
					.getDisplayMetrics().density;

			switch (checkedSize) {
			case 0:
				mGridView.setColumnWidth(Math.round(56.0f * density));
				break;
			case 1:
				mGridView.setColumnWidth(Math.round(86.0f * density));
				break;
			case 2:
				mGridView.setColumnWidth(Math.round(148.0f * density));
				break;
			}
		}
	}

	// 编辑操作
	// 清空缓存数据
	public void clearData() {
		if (m_ItemInfos != null)
			m_ItemInfos.clear();

		if (m_ItemInfos_Search != null)
			m_ItemInfos_Search.clear();

		if (m_ItemInfos_Selected != null)
			m_ItemInfos_Selected.clear();
	}

	// 点击item
	protected void cellClicked(int position) {
		try {
			if (!isEditting())
				cellClickedNonEditingAtPosition(position);
			else {
				T itemInfoSelectedItem = itemInfoAtPosition(position);
				selectOrDeselectItem(itemInfoSelectedItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// click cell
	protected void cellClickedNonEditingAtPosition(int position) {
		T itemInfoSelectedItem = itemInfoAtPosition(position);

		if (!itemInfoSelectedItem.isDirectory()) {
			if (itemInfoSelectedItem.isMediaFile()) {
				onPlay(itemInfoSelectedItem);
			} else
				cellLongClicked(position);
		}
		
		// 文件夹默认操作
		else
			openFolder(itemInfoSelectedItem);
	}

	protected void openFolder(T itemInfoSelectedItem) {
	}

	/**
	 * Builds a playlist from the current list: each item that converts to a media item is added as
	 * a song, and other items may add subtitles. For [folder, a.mp4, b.srt, c.mp4], tapping c
	 * gives songs [a, c], index 1 and subtitles [b]. An index that is not found falls back to 0.
	 * With no songs, nothing plays.
	 */
	protected void onPlay(T itemInfoSelectedItem) {
		ArrayList<MediaItemInfo> songs = new ArrayList<MediaItemInfo>();
		ArrayList<MediaItemInfo> subtitles = new ArrayList<MediaItemInfo>();
		int songIndex = -1;
		int tempSongIndex = -1;

		MediaItemInfo mediaItemSelected = itemInfoSelectedItem.toMediaItem();
		ArrayList<T> curItems = getCurrentItemList();

		for (int loop = 0; loop < curItems.size(); loop++) {
			T curItem = curItems.get(loop);

			MediaItemInfo mediaItem = curItem.toMediaItem();
			if (mediaItem != null) {
				songs.add(mediaItem);
				tempSongIndex++;

				if (mediaItemSelected.equals(mediaItem))
					songIndex = tempSongIndex;
			} else {
				MediaItemInfo subItem = curItem.toSubtitleItem();

				if (subItem != null) {
					subtitles.add(subItem);
				}
			}
		}

		if (songs.size() > 0) {
			if (songIndex < 0) {
				Log.e("### BUG", "song Index < 0");
				songIndex = 0;
			}

			((BUZZPlayer) getActivity()).playMediaItems(songs, songIndex, subtitles);
		}
	}

	/**
	 * Uses the same list the adapter shows, so grid positions line up with it. A position outside
	 * that list throws.
	 */
	protected T itemInfoAtPosition(int position) {
		T itemInfoSelectedItem;
		if (isSearching() || isFiltering())
			itemInfoSelectedItem = m_ItemInfos_Search.get(position);
		else
			itemInfoSelectedItem = m_ItemInfos.get(position);
		return itemInfoSelectedItem;
	}

	/**
	 * Toggles the item by equality, then rebuilds both bars and redraws, since the bar buttons
	 * depend on the selection.
	 */
	protected void selectOrDeselectItem(T itemInfoSelectedItem) {
		if (m_ItemInfos_Selected.contains(itemInfoSelectedItem))
			m_ItemInfos_Selected.remove(itemInfoSelectedItem);
		else
			m_ItemInfos_Selected.add(itemInfoSelectedItem);

		// 操作工具栏
		updateActionBar(false);
		updateToolbar(false);

		notifyDataSetChanged();
	}

	// 返回
	@Override
	public boolean isCanGoBack() {
		// The base browser has no parent level, which disables getBackFragment.
		return false;
	}

	@Override
	public Bundle getBackArguments() {
		// Never returns null: an empty bundle replaces a missing one.
		Bundle args = super.getBackArguments();
		if (args == null) {
			args = new Bundle();
		}

		return args;
	}

	@Override
	public void didBackPressed() {
	}

	// 编辑模式Listener
	@Override
	public void setEditting(boolean isEditing) {
		// The selection is cleared both when editing starts and when it ends, so no stale
		// selection carries over.
		super.setEditting(isEditing);

		try {
			m_ItemInfos_Selected.clear();

			// 操作工具栏
			updateToolbar(false);
			updateActionBar(false);

			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected PullToRefreshBase.OnChangeListGridEventListener<GridView> mChangeListGridListener;
	protected CompoundButton.OnCheckedChangeListener mFilterBrowseCheckedChangeListener;

	/**
	 * The pending menu choice: recorded when an entry is clicked and run when the dialog is
	 * dismissed. The value -1 means no choice is pending.
	 */
	protected int mActionMenuItemId = -1;
	protected int mActionItemPosition = -1;

	/**
	 * While editing, a long press toggles selection like a tap. Otherwise the selection is
	 * replaced by this single item, and a menu dialog is shown with the item's name as its title.
	 * The title separator is hidden before Lollipop.
	 */
	protected void cellLongClicked(final int position) {
		final T itemInfo = itemInfoAtPosition(position);

		if (isEditting()) {
			selectOrDeselectItem(itemInfo);
		} else {
			m_ItemInfos_Selected.clear();
			m_ItemInfos_Selected.add(itemInfo);

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);

			LayoutInflater customInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View titleView = customInflater.inflate(R.layout.custommenu_title, null);
			TextView title = (TextView) titleView.findViewById(R.id.title);
			title.setText(itemInfo.getName().substring(0));

			View separatorView = titleView.findViewById(R.id.separator);

			if (!CommonUtility.isAtLeastLollipop()) {
				separatorView.setVisibility(View.GONE);
			}

			ImageView icon = (ImageView) titleView.findViewById(R.id.icon);

			icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more));

			alt_bld.setCustomTitle(titleView);

			// The base hook returns an empty list, so the dialog has no entries unless a subclass
			// adds some.
			ArrayList<CustomMenuItem> menuItems = getCustomMenuItemsForSelectedItemInfo(itemInfo);

			final MenuItemAdapter adapter = new MenuItemAdapter(mActivity, R.layout.custommenuitem, menuItems);

			// The click only records the entry and position; the action runs in the dismiss
			// listener, once the dialog has closed.
			alt_bld.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					CustomMenuItem menuItem = adapter.getItem(item);

					int itemId = menuItem.m_ItemID;

					mActionMenuItemId = itemId;

					mActionItemPosition = position;
				}
			});

			alt_bld.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing without a choice leaves both values at -1, so nothing runs. Both
					// are reset after the action so a later dismiss cannot repeat it.
					if (mActionMenuItemId != -1 && mActionItemPosition != -1) {
						int iItemPosition = mActionItemPosition;
						int iMenuId = mActionMenuItemId;

						cellLongClickedAtPositionAndActionId(iItemPosition, iMenuId);

						mActionItemPosition = -1;
						mActionMenuItemId = -1;
					}
				}
			});

			AlertDialog alert = alt_bld.create();

			alert.show();
		}
	}

	/**
	 * Subclass hook for the long-press menu entries of one item.
	 */
	protected ArrayList<CustomMenuItem> getCustomMenuItemsForSelectedItemInfo(T itemInfo) {
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		return menuItems;
	}

	/**
	 * "Open" reruns the normal tap path. Every other entry goes, as a one-item list, through the
	 * same handler the toolbar buttons use.
	 */
	protected void cellLongClickedAtPositionAndActionId(int position, int itemId) {
		switch (itemId) {
		case R.id.actionOpen:
			cellClicked(position);

			break;
		default: {
			ArrayList<T> arrItems = new ArrayList<T>();

			arrItems.add(itemInfoAtPosition(position));

			handleActionWithItems(itemId, arrItems);
			break;
		}
		}
	}

	/**
	 * Returns the subset while a search or filter is active and the full list otherwise.
	 * Positions, the adapter, playback and select-all all depend on this choice.
	 */
	public ArrayList<T> getCurrentItemList() {
		return (isSearching() || isFiltering()) ? m_ItemInfos_Search : m_ItemInfos;
	}

	// 获取所有Item数组
	public ArrayList<T> getAllCurrentItemList() {
		return m_ItemInfos;
	}

	public ArrayList<T> getSelectedItemList() {
		return this.m_ItemInfos_Selected;
	}

	/**
	 * 是否搜索
	 */
	public boolean isSearching() {
		// Null or empty text both mean not searching.
		boolean isSearching = false;

		if (mSearchText != null && mSearchText.length() > 0)
			isSearching = true;
		return isSearching;
	}

	public boolean isFiltering() {
		// Only directory mode filters, and only when the sub-mode is anything other than all four
		// flags.
		boolean isFiltering = false;

		if (mMediaMode == MEDIAMODE_NONE) {
			if (mMediaSubMode != MEDIASUBMODE_ALL)
				isFiltering = true;
		}
		return isFiltering;
	}

	@Override
	public boolean onBarButtonViewClick(View view) {
		boolean z;
		try {
			CustomBarButtonView bbtView = (CustomBarButtonView) view;

			BarButtonItem item = bbtView.getBarButtonItem();

			int buttonId = item.getItemId();
			ArrayList<T> items = this.m_ItemInfos_Selected;

			if (handleActionWithItems(buttonId, items))
				z = true;
			else
				z = super.onBarButtonViewClick(view);
		} catch (Exception e) {
			e.printStackTrace();
			z = super.onBarButtonViewClick(view);
		}
		return z;
	}

	/**
	 * Returns true for each id listed here and false for any other, so callers can pass those on.
	 * Play, rename and open-in act on the first item only and need at least one item.
	 */
	protected boolean handleActionWithItems(int actionId, ArrayList<T> items) {
		boolean z = false;
		switch (actionId) {
		case R.id.actionPlay:
			onPlay(items.get(0));
			z = true;
			break;
		case R.id.actionNewFolder:
			onCreateNewFolder();
			z = true;
			break;
		case R.id.actionCopy:
			onCopyToFolder(items);
			z = true;
			break;
		case R.id.actionMove:
			onMoveToFolder(items);
			z = true;
			break;
		case R.id.actionRename:
			onRenameItem(items.get(0));
			z = true;
			break;
		case R.id.actionDelete:
			onDeleteItems(items);
			z = true;
			break;
		case R.id.actionCompress:
			onCompressItems(items);
			z = true;
			break;
		case R.id.actionDecompress:
			onDecompressItems(items);
			z = true;
			break;
		case R.id.actionOpenIn:
			onOpenIn(items.get(0));
			z = true;
			break;
		case R.id.actionAddToPlaylist:
			onAddMediaItemsToPlaylist(items);
			z = true;
			break;
		case R.id.actionSelectAll:
			onSelectDeselectAllItems();
			z = true;
			break;
		}
		return z;
	}

	/**
	 * Empty action hooks from here on; subclasses override the ones they support.
	 */
	protected void onOpenIn(T itemInfo) {
	}

	// 解压
	protected void onDecompressItems(ArrayList<T> items) {
	}

	// 压缩
	protected void onCompressItems(ArrayList<T> items) {
	}

	// 复制到文件夹
	protected void onCopyToFolder(ArrayList<T> items) {
	}

	// 移动到文件夹
	protected void onMoveToFolder(ArrayList<T> items) {
	}

	// 重命名
	protected void onRenameItem(T itemInfo) {
	}

	/**
	 * Does nothing for a null or empty list. Permission is checked on the first item only. If it
	 * is refused, an information alert is shown; otherwise a confirm dialog calls deleteItems only
	 * on the Delete button.
	 */
	protected void onDeleteItems(final ArrayList<T> arrayItemInfo) {
		if (arrayItemInfo != null && arrayItemInfo.size() > 0) {
			if (!checkDeletePermissionForItem(arrayItemInfo.get(0))) {
				CommonUtility.showAlertWithTitleMessage(getActivity(),
						CommonUtility.getLocalizedString(R.string.Information),
						CommonUtility.getLocalizedString(R.string.NoPermission));
			} else {
				if (arrayItemInfo != null && arrayItemInfo.size() > 0) {
					try {
						AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
						alert.setTitle(CommonUtility.getLocalizedString(R.string.Delete));
						alert.setIcon(R.drawable.ic_menu_clear);
						alert.setMessage(CommonUtility.getLocalizedString(R.string.ConfirmDelete));
						alert.setPositiveButton(CommonUtility.getLocalizedString(R.string.Delete),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										deleteItems(arrayItemInfo);
									}

								});
						alert.setNegativeButton(CommonUtility.getLocalizedString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}

								});
						alert.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Hook: the base class allows every delete.
	 */
	protected boolean checkDeletePermissionForItem(T item) {
		return true;
	}

	protected void deleteItems(ArrayList<T> arrayItemInfo) {
	}

	/**
	 * Toggles between all and none. For example, 3 of 5 selected becomes all 5, and 5 of 5 becomes
	 * none. With an empty list the selection stays empty. The bars are rebuilt because their
	 * titles and enabled states follow the selection.
	 */
	protected void onSelectDeselectAllItems() {
		ArrayList<T> currentAllItemList = getCurrentItemList();

		if (m_ItemInfos_Selected.size() >= currentAllItemList.size()
				&& m_ItemInfos_Selected.size() != 0) {
			m_ItemInfos_Selected.clear();
		} else {
			m_ItemInfos_Selected.clear();
			m_ItemInfos_Selected.addAll(currentAllItemList);
		}

		// 操作工具栏
		updateActionBar(false);
		updateToolbar(false);

		notifyDataSetChanged();
	}

	protected void deselectDeselectAllItems() {
		m_ItemInfos_Selected.clear();

		// 操作工具栏
		updateActionBar(false);
		updateToolbar(false);

		notifyDataSetChanged();
	}

	// 新建文件夹
	protected void onCreateNewFolder() {
	}

	// 添加到列表
	protected void onAddMediaItemsToPlaylist(ArrayList<T> items) {
		// Only media files are converted; folders and other files are skipped. The list is passed
		// to the activity even when it ends up empty.
		ArrayList<MediaItemInfo> mediaitems = new ArrayList<MediaItemInfo>();

		for (int i = 0; i < items.size(); i++) {
			T itemInfo = items.get(i);
			if (itemInfo.isMediaFile()) {

				MediaItemInfo mediaItem = itemInfo.toMediaItem();

				mediaitems.add(mediaItem);
			} else if (itemInfo.isDirectory()) {

			}
		}

		((BUZZPlayer) getActivity()).addMediaItemsToPlaylist(mediaitems);
	}

	// 获取左边按钮
	@Override
	public BarButtonItem getLeftBarButtonItem() {
		// Both variants return null in the base class, so no left button is shown unless a
		// subclass supplies one.
		return isEditting() ? getLeftActionBarButtonItemInEditMode() : getLeftActionBarButtonItem();
	}

	protected BarButtonItem getLeftActionBarButtonItemInEditMode() {
		return null;
	}

	protected BarButtonItem getLeftActionBarButtonItem() {
		return null;
	}

	/**
	 * Defaults to the superclass's edit button.
	 */
	protected BarButtonItem getRightActionBarButtonItem() {
		return getEditButtonItem();
	}

	// 添加编辑操作

	protected BarButtonItem addEditActionToList(ArrayList<BarButtonItem> itemList, int actionId) {
		boolean isSupported;
		boolean isEnabled;
		BarButtonItem buttonItem = null;
		android.graphics.drawable.Drawable imageName = null;
		String title;

		if (itemList != null && isEditting()) {
			switch (actionId) {
			case R.id.actionSelectAll:
				isSupported = true;
				int iTotalCount = getCurrentItemList().size();
				isEnabled = (iTotalCount > 0) ? true : false;

				if (isSupported) {

					// Shows "Select All" for an empty list or when some items are unselected, and
					// "Deselect All" otherwise. For example, 5 shown and 5 selected gives
					// "Deselect All", which matches the toggle in onSelectDeselectAllItems.
					if (iTotalCount == 0 || iTotalCount > m_SelectedItemsCount)
						title = CommonUtility.getLocalizedString(R.string.SelectAll);
					else {
						title = CommonUtility.getLocalizedString(R.string.DeselectAll);
					}

					buttonItem = new BarButtonItem(title, true, imageName, false, this);
					buttonItem.setItemId(R.id.actionSelectAll);
					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionPlay:

				// Play appears only when something is selected and at least one selected item is a
				// media file.
				isSupported = (m_SelectedItemsCount > 0 && m_SeletectedItemsHasAudioOrVideoFile) ? true
						: false;
				isEnabled = (m_SelectedItemsCount > 0 && m_SeletectedItemsHasAudioOrVideoFile) ? true
						: false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Play), true,
							imageName, false, this);
					buttonItem.setItemId(R.id.actionPlay);

					buttonItem.mEnable = isEnabled;
				}

				break;
			case R.id.actionNewFolder:
				isSupported = true;
				isEnabled = true;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.NewFolder), true, imageName,
							false, this);
					buttonItem.setItemId(R.id.actionNewFolder);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionCopy:
				isSupported = true;
				isEnabled = (m_SelectedItemsCount > 0) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Copy), true, imageName,
							false, this);
					buttonItem.setItemId(R.id.actionCopy);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionMove:
				isSupported = true;
				isEnabled = (m_SelectedItemsCount > 0) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Move), true, imageName,
							false, this);
					buttonItem.setItemId(R.id.actionMove);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionRename:
				isSupported = true;
				// Rename and open-in are enabled only for exactly one selected item.
				isEnabled = (m_SelectedItemsCount == 1) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Rename), true, imageName,
							false, this);
					buttonItem.setItemId(R.id.actionRename);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionDelete:
				isSupported = true;
				isEnabled = (m_SelectedItemsCount > 0) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Delete), true, imageName,
							false, this);
					buttonItem.setItemId(R.id.actionDelete);

					buttonItem.mEnable = isEnabled;
					// Delete is tinted red to mark it as destructive.
					buttonItem.mTintColor = R.color.colorstate_barbutton_tint_red;
				}
				break;
			case R.id.actionCompress:
				// Compress is hidden only when the single selected item is itself compressed, in
				// which case Decompress is offered instead. A zip together with another item still
				// shows Compress.
				isSupported = (m_SelectedItemsCount > 0)
						&& !((m_SelectedItemsCount == 1) && m_SelectedItemsHasCompressedFile == true) ? true
						: false;

				isEnabled = (m_SelectedItemsCount > 0) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Compress), true,
							imageName, false, this);
					buttonItem.setItemId(R.id.actionCompress);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionDecompress:
				// Decompress needs exactly one selected item, and it must be a compressed file.
				isEnabled = isSupported = ((m_SelectedItemsCount == 1) && m_SelectedItemsHasCompressedFile == true) ? true
						: false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Decompress), true,
							imageName, false, this);
					buttonItem.setItemId(R.id.actionDecompress);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionLockWithPassword:
				isSupported = true;
				isEnabled = (m_SelectedItemsCount > 0) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.LockWithPassword), true,
							imageName, false, this);
					buttonItem.setItemId(R.id.actionLockWithPassword);
					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionOpenIn:
				isSupported = true;
				isEnabled = (m_SelectedItemsCount == 1) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.OpenIn), true, imageName,
							false, this);
					buttonItem.setItemId(R.id.actionOpenIn);
					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionConvertToMp4:
				isSupported = ((m_SelectedItemsCount == 1) && m_SeletectedItemsHasAudioOrVideoFile) ? true : false;
				isEnabled = ((m_SelectedItemsCount == 1) && m_SeletectedItemsHasAudioOrVideoFile) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.ConvertToMp4), true,
							imageName, false, this);
					buttonItem.setItemId(R.id.actionConvertToMp4);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionAddToPlaylist:
				isSupported = true;
				isEnabled = ((m_SelectedItemsCount > 0) && m_SeletectedItemsHasAudioOrVideoFile) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.AddToPlaylist), true,
							imageName, false, this);
					buttonItem.setItemId(R.id.actionAddToPlaylist);

					buttonItem.mEnable = isEnabled;
				}
				break;
			case R.id.actionOpen:
				// Open needs exactly one selected item, and it must be a folder.
				isSupported = (m_SelectedItemsCount == 1 && m_SeletectedItemsHasFolder) ? true : false;
				isEnabled = (m_SelectedItemsCount == 1 && m_SeletectedItemsHasFolder) ? true : false;

				if (isSupported) {
					buttonItem = new BarButtonItem(CommonUtility.getLocalizedString(R.string.Open), true, imageName,
							false, this);
					buttonItem.setItemId(R.id.actionOpen);
					buttonItem.mEnable = isEnabled;
				}
				break;

			default:
				break;
			}
		}

		// With a null list the switch is skipped and buttonItem stays null, so this add never runs
		// on a null list.
		if (buttonItem != null)
			itemList.add(buttonItem);

		return buttonItem;
	}

	/**
	 * Summary of the current selection, valid only right after calculateSelectionInfo. The toolbar
	 * builders use it to decide which buttons exist and which are enabled.
	 */
	protected int m_SelectedItemsCount;
	protected boolean m_SeletectedItemsHasFolder, m_SeletectedItemsHasAudioOrVideoFile, m_SelectedItemsHasCompressedFile;
	protected boolean m_TitleShowMore;
	protected boolean m_SubTitleShowMore;

	/**
	 * A directory sets the folder flag, and a media file sets the media flag. Only non-media,
	 * non-directory items are checked for compressed types. The loop stops early once all three
	 * flags are set.
	 */
	protected void calculateSelectionInfo() {
		m_SelectedItemsCount = m_ItemInfos_Selected.size();

		m_SeletectedItemsHasFolder = false;
		m_SeletectedItemsHasAudioOrVideoFile = false;
		m_SelectedItemsHasCompressedFile = false;

		if (m_SelectedItemsCount > 0) {
			for (int idx = 0; idx < m_ItemInfos_Selected.size(); idx++) {
				T itemInfo = m_ItemInfos_Selected.get(idx);
				String strSelectedPath = itemInfo.getPath();

				boolean isFile = itemInfo.isDirectory() ? false : true;

				if (!isFile)
					m_SeletectedItemsHasFolder = true;

				if (itemInfo.isMediaFile()) {
					m_SeletectedItemsHasAudioOrVideoFile = true;
				} else {
					boolean isZipFile = (isFile && BUZZPlayer.isCompressedFileType(strSelectedPath)) ? true : false;

					if (isZipFile)
						m_SelectedItemsHasCompressedFile = true;
				}

				if (m_SeletectedItemsHasFolder && m_SeletectedItemsHasAudioOrVideoFile
						&& m_SelectedItemsHasCompressedFile)
					break;
			}
		}
	}

	@Override
	protected ArrayList<BarButtonItem> getLeftToolbarEditItems() {
		ArrayList<BarButtonItem> leftToolbarEditItems = new ArrayList<BarButtonItem>();
		calculateSelectionInfo();

		addEditActionToList(leftToolbarEditItems, R.id.actionDelete);

		return leftToolbarEditItems;
	}

	@Override
	protected ArrayList<BarButtonItem> getRightToolbarEditItems() {
		ArrayList<BarButtonItem> rightEditToolbarItems = new ArrayList<BarButtonItem>();
		calculateSelectionInfo();

		addEditActionToList(rightEditToolbarItems, R.id.actionSelectAll);
		addEditActionToList(rightEditToolbarItems, R.id.actionMove);
		addEditActionToList(rightEditToolbarItems, R.id.actionCopy);
		addEditActionToList(rightEditToolbarItems, R.id.actionRename);
		addEditActionToList(rightEditToolbarItems, R.id.actionCompress);
		addEditActionToList(rightEditToolbarItems, R.id.actionDecompress);

		addEditActionToList(rightEditToolbarItems, R.id.actionAddToPlaylist);

		return rightEditToolbarItems;
	}

	// 搜索
	protected String mSearchText;

	/**
	 * Returns null when neither search nor filter is active, or when the given data is empty.
	 * Otherwise it scans the full item list. Each item must pass the display filter and, while
	 * searching, its lowered name must contain the lowered key; for example, key "Cat" matches
	 * "Concat.mp4".
	 */
	protected ArrayList<T> searchFromDataList(ArrayList<T> data, String searchKey) {
		ArrayList<T> searchResult = null;
		boolean isSearching = isSearching();
		boolean isFiltering = isFiltering();

		if ((isSearching || isFiltering) && data != null && data.size() > 0) {
			searchResult = new ArrayList<T>();

			String strSearchKey = null;
			if (searchKey != null)
				strSearchKey = searchKey.toLowerCase(Locale.getDefault());

			for (int loop = 0; loop < m_ItemInfos.size(); loop++) {
				T itemInfo = m_ItemInfos.get(loop);

				String strName = itemInfo.getName().toLowerCase(Locale.getDefault());

				boolean bAdd = true;
				// 筛选
				bAdd = shouldAddToDisplayItemsList(itemInfo);

				// 搜索
				if (bAdd) {
					if (isSearching && strSearchKey != null) {
						bAdd = strName.contains(strSearchKey);
					}
				}

				if (bAdd)
					searchResult.add(itemInfo);
			}
		}
		return searchResult;
	}

	/**
	 * Any open popup is dismissed first, so only one is shown. The new one drops from the anchor,
	 * shifted half its width right and half its height up.
	 */
	protected void showPopupMoreBrowseMode(View anchorView) {
		try {
			if (mPopupBrowseMode != null) {
				mPopupBrowseMode.dismiss();
			}

			mPopupBrowseMode = popupDisplay();
			if (mPopupBrowseMode != null) {
				mPopupBrowseMode.showAsDropDown(anchorView, anchorView.getWidth() / 2, -anchorView.getHeight() / 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSupportMultipleBrowseMode() {
		return false;
	}

	/**
	 * Subclass hook that builds the browse-mode popup. The base returns null, so no popup appears.
	 */
	public PopupWindow popupDisplay() {
		return null;
	}

	/**
	 * The base class changes nothing; subclasses handle switching modes.
	 */
	public void onChangeToBrowseMode(int newMode) {
		if (newMode == this.mMediaMode) {
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		boolean isTopFragment = isTopFragment();

		if (checkNeedReloadDataForPreferenceKey(key)) {
			mNeedReloadData = true;
			if (isTopFragment)
				updateDataAndUIIfNeeded();
		} else if (checkNeedResortDataForPreferenceKey(key)) {
			mNeedResortData = true;
			if (isTopFragment)
				updateDataAndUIIfNeeded();
		} else if (checkNeedUpdateUIDataForPreferenceKey(key)) {
			mNeedUpdateUI = true;
			if (isTopFragment)
				updateDataAndUIIfNeeded();
		} else if (checkNeedRecalculateDataForPreferenceKey(key)) {
			mNeedReCalculateDisplayData = true;
			if (isTopFragment)
				updateDataAndUIIfNeeded();
		}
	}

	/**
	 * In the base class, the sub-mode key is the only preference that triggers any update, and
	 * only when the filter popup is supported.
	 */
	protected boolean checkNeedRecalculateDataForPreferenceKey(String key) {
		boolean needUpdate = false;
		if (this.mSupportBrowseFilterPopup) {
			needUpdate = KEY_MEDIASUBMODE.equals(key);
		}
		return needUpdate;
	}

	protected boolean checkNeedReloadDataForPreferenceKey(String key) {
		boolean needUpdate = false;
		return needUpdate;
	}

	protected boolean checkNeedResortDataForPreferenceKey(String key) {
		boolean needUpdate = false;
		return needUpdate;
	}

	protected boolean checkNeedUpdateUIDataForPreferenceKey(String key) {
		boolean needUpdate = false;
		return needUpdate;
	}

	/**
	 * The bars are always rebuilt. With a view, the layout is first matched to its preference,
	 * with the toggle listener detached so the change is not written back. Then one pending flag
	 * is handled per call, in the order reload, resort, redraw, recalculate. Lower flags that are
	 * still set wait for a later call.
	 */
	public void updateDataAndUIIfNeeded() {
		try {
			updateActionBar(false);
			updateToolbar(false);

			if (isViewLoaded()) {
				boolean listViewType = CommonUtility.getBoolValueFromPreference(mBrowserListViewTypePreferenceKey,
						mBrowserListViewTypeDefault);

				if (mPullToRefreshGridView.isListGrid() != listViewType) {
					mPullToRefreshGridView.setOnChangeListGridListener(null);
					mPullToRefreshGridView.changeListGrid(listViewType);
					mPullToRefreshGridView.setOnChangeListGridListener(mChangeListGridListener);
					mCurrentThumbnailSize = -1;

					viewListUpdate();

				} else {
					updateGridViewWidth();
				}

				if (mNeedReloadData) {
					mNeedReloadData = false;

					startLoadingItems(true);
				} else if (mNeedResortData) {
					mNeedResortData = false;

					startResortData();
				} else if (mNeedUpdateUI) {
					mNeedUpdateUI = false;

					notifyDataSetChanged();
				} else if (mNeedReCalculateDisplayData) {
					mNeedReCalculateDisplayData = false;

					this.updateSearchData();
					this.updateSeletedData();
					this.getCurrentAdapter().setItems(getCurrentItemList());
					notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views of one row or cell. Any of them may be null when the layout lacks it, and each such
	 * view is then skipped.
	 */
	public static class ViewHolder {
		TextView toptext;
		TextView bottomtext;
		TextView endtext;
		ImageView icon;
		ImageView select;
	}

	public void updateItemInfoToView(ViewHolder viewHolder, T itemInfo) {
		if (itemInfo != null) {
			TextView tt = viewHolder.toptext;
			TextView bt = viewHolder.bottomtext;
			ImageView icon = viewHolder.icon;
			TextView et = viewHolder.endtext;
			ImageView select = viewHolder.select;

			if (select != null)
				updateItemSelectForView(itemInfo, select);
			if (tt != null)
				updateItemMainTextForView(itemInfo, tt);

			if (bt != null)
				updateItemBottomTextForView(itemInfo, bt);

			if (et != null)
				updateItemEndTextForView(itemInfo, et);

			if (icon != null) {
				updateItemIconForView(itemInfo, icon);
			}
		}
	}

	public void updateItemMainTextForView(T itemInfo, TextView tt) {
		if (tt != null) {
			String strSort = itemInfo.getName();

			tt.setText(strSort);
		}
	}

	/**
	 * While editing, the marker shows the selected or unselected image. Outside editing, list rows
	 * drop the marker entirely.
	 */
	public void updateItemSelectForView(T itemInfo, ImageView select) {
		if (select != null) {
			if (isEditting()) {
				select.setVisibility(View.VISIBLE);
				if (m_ItemInfos_Selected.contains(itemInfo))
					select.setImageResource(R.drawable.btnisselected);
				else {
					select.setImageResource(R.drawable.btnnotselected);
				}
			} else {
				
				if (mPullToRefreshGridView.isListGrid())
					select.setVisibility(View.GONE);
				else {// for gridview
					// INVISIBLE keeps the marker's space so grid cells keep the same layout in and
					// out of editing.
					select.setVisibility(View.INVISIBLE);  //保留控件占用的空间，但不显示
				}
			}
		}
	}

	/**
	 * Files show their size description; folders show empty text, so a recycled view does not keep
	 * an old size.
	 */
	public void updateItemEndTextForView(T itemInfo, TextView et) {
		if (et != null) {
			if (!itemInfo.isDirectory()) {
				String strSize = itemInfo.getSizeDescription();

				et.setText(strSize);
			} else
				et.setText("");
		}
	}

	public void updateItemBottomTextForView(T itemInfo, TextView bt) {
		if (bt != null) {
			String s = itemInfo.getDateDescription();
			// A date description of "0" is shown as blank.
			if (s != null && s.equals("0"))
				s = "";
			bt.setText(s);
		}
	}

	/**
	 * The tint is cleared first so a recycled view does not keep the previous item's tint.
	 * Thumbnails are tried only for the video icon with the preference on. A null result shows the
	 * tinted placeholder. The load callback later redraws the whole adapter on the UI thread, and
	 * the cell then picks up the bitmap.
	 */
	public void updateItemIconForView(T itemInfo, ImageView icon) {
		if (icon != null) {
			int iconID = itemInfo.getICONID();

			icon.clearColorFilter();

			if (iconID == R.drawable.thumbnail_video
					&& SettingsAppearanceLocalFileThumbnailFragment.getCheckDisplayFilesAsThumbnailPreference()) {
				Bitmap thumbnail = itemInfo.getOrLoadThumbnail(new LocalItemInfo.OnLoadThumbnailDoneListerner() {
					@Override
					public void onLoadThumbnailDone(final String path) {
						try {
							BaseFileBrowser.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										getCurrentAdapter().notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, ((BUZZPlayer) getActivity()));
				if (thumbnail == null) {
					icon.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);

					icon.setImageResource(iconID);
				} else {
					icon.setImageBitmap(thumbnail);
				}
			} else {
				icon.setImageResource(iconID);
				icon.setColorFilter(getResources().getColor(R.color.theme_light), PorterDuff.Mode.SRC_ATOP);
			}
		}
	}
}
