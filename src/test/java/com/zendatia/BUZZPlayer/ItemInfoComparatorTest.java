package com.zendatia.BUZZPlayer;

import static org.junit.Assert.assertEquals;

import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoComparatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ArrayList<LocalItemInfo> mItems = new ArrayList<LocalItemInfo>();

	@Before
	public void makeItems() throws Exception {
		mItems.add(new LocalItemInfo(folder.newFolder("m")));
		mItems.add(file("b.mp3", 300, 1000000000000L));
		mItems.add(file("A.mkv", 100, 3000000000000L));
		mItems.add(file("c.avi", 200, 2000000000000L));
	}

	private LocalItemInfo file(String name, int size, long date) throws Exception {
		File f = folder.newFile(name);
		Files.write(f.toPath(), new byte[size]);
		f.setLastModified(date);
		return new LocalItemInfo(f);
	}

	/** Sorts as the browsers do, after writing the settings the appearance screen writes. */
	private String sorted(int sortType, boolean ascending, boolean foldersFirst) {
		SettingsAppearanceFragment.setCheckSortTypePreference(sortType);
		SettingsAppearanceFragment.setCheckAscendingPreference(ascending);
		SettingsAppearanceFragment.setCheckFolderFirstTopPreference(foldersFirst);
		ArrayList<LocalItemInfo> items = new ArrayList<LocalItemInfo>(mItems);
		Collections.sort(items, new ItemInfoComparator());
		StringBuilder names = new StringBuilder();
		for (LocalItemInfo item : items) {
			names.append(item.getName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void sortsByEachCriterionInEitherOrder() {
		assertEquals("m A.mkv b.mp3 c.avi", sorted(0, true, true));
		assertEquals("m b.mp3 c.avi A.mkv", sorted(1, true, true));
		assertEquals("m c.avi A.mkv b.mp3", sorted(2, true, true));
		assertEquals("m A.mkv c.avi b.mp3", sorted(3, true, true));
		assertEquals("m c.avi b.mp3 A.mkv", sorted(0, false, true));
	}

	@Test
	public void foldersGoFirstOnlyWhenSet() {
		assertEquals("A.mkv b.mp3 c.avi m", sorted(0, true, false));
	}
}
