/*
 * Only the playlist's name is kept here. loadCurrentFolderContents and deleteItems both re-read
 * every playlist from preferences and look the name up with findPlaylist. deleteItems then writes
 * the whole list back, and a change to the PREF_PLAYLISTS key reloads this page. The manager
 * passed to the constructor is not stored.
 */
package com.zendatia.BUZZPlayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatia.BUZZPlayer.baseUI.BarButtonItem;
import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.util.ArrayList;

/**
 * Lists the items of one playlist, found by name among the stored playlists on every load. Items
 * play on tap and can be removed from the playlist.
 */
public class PlaylistContentBrowser extends BaseFileBrowser<MediaItemInfo>
{
	private String mPlaylistName;

	public PlaylistContentBrowser(String name, PlaylistsManagerFragment playlistsManager)
	{
		super();
		mPlaylistName = name;
		mSupportBrowseFilterPopup = false;
		mMediaMode = 2;
		mMediaSubMode = 15;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.playlists_childen, container, false);
	}

	@Override
	public String getTitle()
	{
		return isEditting() ? super.getTitle() : mPlaylistName;
	}

	@Override
	public String getSubTitle()
	{
		// Outside editing there is no subtitle, since the title already names the playlist.
		return isEditting() ? mPlaylistName : null;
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
	protected ArrayList<MediaItemInfo> loadCurrentFolderContents()
	{
		PlaylistItem playlist = findPlaylist(PlaylistsManagerFragment.loadFromPreferences(AppImpl.getContext()));
		// If the playlist was renamed or removed in the meantime, this returns null rather than an
		// empty list.
		return playlist != null ? playlist.getPlaylistItems() : null;
	}

	@Override
	protected ArrayList<CustomMenuItem> getCustomMenuItemsForSelectedItemInfo(MediaItemInfo itemInfo)
	{
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		menuItems.add(new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Remove), R.drawable.ic_menu_delete, R.id.actionDelete));
		menuItems.add(new CustomMenuItem(CommonUtility.getLocalizedString(R.string.Dismiss), R.drawable.ic_menu_dismiss, R.id.actionDismiss));
		return menuItems;
	}

	@Override
	protected void onDeleteItems(ArrayList<MediaItemInfo> arrayItemInfo)
	{
		// The selected items are removed at once through deleteItems.
		deleteItems(arrayItemInfo);
	}

	@Override
	protected void deleteItems(ArrayList<MediaItemInfo> arrayItemInfo)
	{
		// The playlist found in this list is changed in place, and saveToPreferences then writes
		// this same list. That is why both steps must work on the one loaded copy.
		ArrayList<PlaylistItem> playlists = PlaylistsManagerFragment.loadFromPreferences(AppImpl.getContext());
		PlaylistItem playlist = findPlaylist(playlists);
		// When no playlist has the name, nothing is removed and nothing is written.
		if (playlist != null)
		{
			playlist.removeItems(arrayItemInfo);
			PlaylistsManagerFragment.saveToPreferences(playlists, AppImpl.getContext());
		}
	}

	private PlaylistItem findPlaylist(ArrayList<PlaylistItem> playlists)
	{
		for (PlaylistItem playlist : playlists)
		{
			// The match is exact and case-sensitive, and if names repeat, the first playlist with
			// that name is used.
			if (playlist.getName().equals(mPlaylistName))
				return playlist;
		}
		return null;
	}

	@Override
	protected boolean checkNeedReloadDataForPreferenceKey(String key)
	{
		return PlaylistsManagerFragment.PREF_PLAYLISTS.equals(key);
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
}
