package com.zendatia.BUZZPlayer;

import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders browser items by the sort settings of the appearance screen, read when the comparator is
 * made: criterion (0 name, 1 date, 2 kind, 3 size), ascending or not, and folders first (always
 * on top, whatever the order). Names compare ignoring case, kind is the name's extension, a
 * missing date counts as the oldest, and equal values fall back to the name.
 */
public class ItemInfoComparator implements Comparator<BaseItemInfo> {

	private final int mSortType = SettingsAppearanceFragment.getCheckSortTypePreference();
	private final boolean mAscending = SettingsAppearanceFragment.getCheckAscendingPreference();
	private final boolean mFoldersFirst = SettingsAppearanceFragment.getCheckFolderFirstTopPreference();

	@Override
	public int compare(BaseItemInfo lhs, BaseItemInfo rhs) {
		if (mFoldersFirst && lhs.isDirectory() != rhs.isDirectory()) {
			return lhs.isDirectory() ? -1 : 1;
		}
		int value = 0;
		switch (mSortType) {
		case 1:
			Date lDate = lhs.getCompareDate();
			Date rDate = rhs.getCompareDate();
			value = (lDate == null) ? ((rDate == null) ? 0 : -1) : ((rDate == null) ? 1 : lDate.compareTo(rDate));
			break;
		case 2:
			value = BUZZPlayer.getExtension(nameOf(lhs)).compareToIgnoreCase(BUZZPlayer.getExtension(nameOf(rhs)));
			break;
		case 3:
			value = Long.compare(lhs.getCompareSize(), rhs.getCompareSize());
			break;
		}
		if (value == 0) {
			value = nameOf(lhs).compareToIgnoreCase(nameOf(rhs));
		}
		return mAscending ? value : -value;
	}

	private static String nameOf(BaseItemInfo item) {
		String name = item.getCompareName();
		return (name != null) ? name : "";
	}
}
