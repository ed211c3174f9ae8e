/*
 * The tab's content comes from loadHistoryItems, which this page calls through
 * loadCurrentFolderContents. Tapping a group pushes a HistoryContentBrowser for that day. Deleting
 * groups first expands them into their items, then removeHistoryItems rewrites the preference. A
 * change to the History key reloads the list, and sorting is off, so groups keep the order in
 * which their first item appears in the stored string. Both static helpers read the same format:
 * entries separated by a blank line, each one parsed by HistoryItem.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.util.ArrayList;

/**
 * The History tab. Lists the played items that the player records under the "History" preference,
 * grouped by the day they were played; a group opens in a HistoryContentBrowser.
 */
public class HistoryManagerFragment extends BaseFileBrowser<HistoryGroupItem>
{
	public static final String PREF_HISTORY = "History";
	/** Groups by the day an item was played; any other type groups by file type. */
	public static final int DISPLAY_BY_DATE = 0;

	public HistoryManagerFragment()
	{
		super();
		mSupportBrowseFilterPopup = false;
		// These are the same mode values that PlaylistContentBrowser sets.
		mMediaMode = 2;
		mMediaSubMode = 15;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.playlists, container, false);
	}

	@Override
	public String getTitle()
	{
		// While editing, the title is the base browser's and the tab name moves to the subtitle;
		// getSubTitle mirrors this swap.
		return isEditting() ? super.getTitle() : CommonUtility.getLocalizedString(R.string.nameButtonHistory);
	}

	@Override
	public String getSubTitle()
	{
		return isEditting() ? CommonUtility.getLocalizedString(R.string.nameButtonHistory) : super.getSubTitle();
	}

	@Override
	protected ArrayList<BarButtonItem> getLeftToolbarEditItems()
	{
		calculateSelectionInfo();
		ArrayList<BarButtonItem> leftToolbarEditItems = new ArrayList<BarButtonItem>();
		addEditActionToList(leftToolbarEditItems, R.id.actionDelete);
		return leftToolbarEditItems;
	}

	@Override
	protected ArrayList<BarButtonItem> getRightToolbarEditItems()
	{
		calculateSelectionInfo();
		ArrayList<BarButtonItem> rightEditToolbarItems = new ArrayList<BarButtonItem>();
		addEditActionToList(rightEditToolbarItems, R.id.actionSelectAll);
		return rightEditToolbarItems;
	}

	@Override
	protected ArrayList<HistoryGroupItem> loadCurrentFolderContents()
	{
		return loadHistoryItems(DISPLAY_BY_DATE, AppImpl.getContext());
	}

	@Override
	protected void openFolder(HistoryGroupItem group)
	{
		// The pushed page gets the grouping type and the group's name, not the group's items.
		getNavigationManager().pushFragment(new HistoryContentBrowser(DISPLAY_BY_DATE, group.getName()), true);
	}

	@Override
	protected ArrayList<CustomMenuItem> getCustomMenuItemsForSelectedItemInfo(HistoryGroupItem itemInfo)
	{
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		menuItems.add(new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Delete), R.drawable.ic_menu_delete, R.id.actionDelete));
		menuItems.add(new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Dismiss), R.drawable.ic_menu_dismiss, R.id.actionDismiss));
		return menuItems;
	}

	@Override
	protected void deleteItems(ArrayList<HistoryGroupItem> arrayItemInfo)
	{
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		for (HistoryGroupItem group : arrayItemInfo)
		{
			// A group stands for every item played that day, so deleting the group removes each of
			// those items.
			items.addAll(group.getHistoryItems());
		}
		removeHistoryItems(items, AppImpl.getContext());
	}

	@Override
	protected boolean checkNeedReloadDataForPreferenceKey(String key)
	{
		// The page reloads only when the stored history itself changes, for example after
		// removeHistoryItems commits.
		return PREF_HISTORY.equals(key);
	}

	@Override
	protected boolean isSupportSortData()
	{
		return false;
	}

	@Override
	protected boolean checkNeedResortDataForPreferenceKey(String key)
	{
		return false;
	}

	/**
	 * Reads the stored history, newest first as the player writes it, into groups named by the
	 * day played (DISPLAY_BY_DATE) or by the file type.
	 */
	public static ArrayList<HistoryGroupItem> loadHistoryItems(int displayType, Context context)
	{
		ArrayList<HistoryGroupItem> groups = new ArrayList<HistoryGroupItem>();
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String strHistory = app_preferences.getString(PREF_HISTORY, "");
		// An empty string splits into one empty entry, so checking the length first leaves the
		// list empty instead.
		if (strHistory.length() > 0)
		{
			for (String history : strHistory.split("\n\n"))
			{
				HistoryItem item = new HistoryItem(history);
				HistoryGroupItem group = new HistoryGroupItem(displayType == DISPLAY_BY_DATE
						? HistoryGroupItem.groupNameWithDate(context, item.getAddedDate())
						: HistoryGroupItem.groupNameWithFileType(item.getType()));
				// The new group is looked up by indexOf, which uses its equals. When an equal
				// group is already listed, that one receives the item and the new one is dropped.
				int index = groups.indexOf(group);
				if (index == -1)
				{
					groups.add(group);
				}
				else
				{
					group = groups.get(index);
				}
				group.addHistoryItem(item);
			}
		}
		return groups;
	}

	/**
	 * Rewrites the stored history without the given items (matched by their media, whatever the
	 * time they were played).
	 */
	public static void removeHistoryItems(ArrayList<HistoryItem> items, Context context)
	{
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String strHistory = app_preferences.getString(PREF_HISTORY, "");
		String strNewHistory = "";
		for (String history : strHistory.split("\n\n"))
		{
			// Each stored entry is parsed and matched with HistoryItem's equals. Empty pieces, as
			// from an empty preference, are skipped, so no blank entry is written back.
			if (history.length() > 0 && !items.contains(new HistoryItem(history)))
			{
				// Kept entries are joined with the same blank-line separator, with none before the
				// first one. Keeping A and C out of A, B, C gives "A\n\nC".
				strNewHistory += (strNewHistory.length() > 0 ? "\n\n" : "") + history;
			}
		}
		// commit writes synchronously, so a load made right after sees the new history.
		app_preferences.edit().putString(PREF_HISTORY, strNewHistory).commit();
	}
}
