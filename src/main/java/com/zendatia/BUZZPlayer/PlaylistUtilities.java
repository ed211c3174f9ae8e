/*
 * Keeps the playlists in memory, stores them as one string in the default shared preferences, and
 * maps file paths to type codes and icon resources. The constructor loads the saved playlists
 * first and only then puts itself in m_SharedInstance. When saving, each playlist's info string is
 * preceded by a blank-line separator. When loading, the string is split on that separator and each
 * piece is parsed by PlaylistItem. The load, save and add methods swallow any exception, so a
 * failure leaves the list partly built or the preferences unchanged.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlaylistUtilities {
	static public PlaylistUtilities m_SharedInstance = null;
	public ArrayList<PlaylistItem> m_Playlists = new ArrayList<PlaylistItem>();
	private Context m_Context = null;
	
	public PlaylistUtilities(Context appContext)
	{
		m_Context = appContext;
		
		loadFromPreferences();
		
		m_SharedInstance = this;
	}
	
	/**
	 * Appends to m_Playlists without clearing it first, so a second call adds every saved playlist
	 * again.
	 */
	public void loadFromPreferences()
	{
		try {
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
			String strPlaylistsInfo = app_preferences.getString("Playlists", null);
			
			if (strPlaylistsInfo != null && strPlaylistsInfo != "") {
				String[] strPlaylists = strPlaylistsInfo.split("\n\n");
				for (int i = 0; i < strPlaylists.length; ++i) {
					// A saved string always starts with the separator, so splitting it gives an
					// empty first piece; pieces of two characters or fewer are skipped so that
					// piece adds no playlist.
					if (strPlaylists[i].length() > 2) {
						PlaylistItem playlistItem = new PlaylistItem();
						playlistItem.loadPlaylistFromString(strPlaylists[i]);
						m_Playlists.add(playlistItem);
					}
				}
			}			
		} catch (Exception pt) {}
	}
	
	public void saveToPreferences()
	{
		try {
			PlaylistItem playlistItem = new PlaylistItem();			
			String strPlaylistsInfo = "";
			for (int i = 0; i < m_Playlists.size(); ++i) {
				playlistItem = m_Playlists.get(i);
				// strPlaylistsInfo starts as an empty string and is never null, so every playlist,
				// the first included, gets a separator; two playlists A and B are saved as
				// "\n\nA\n\nB".
				if (strPlaylistsInfo != null) {
					strPlaylistsInfo = strPlaylistsInfo + "\n\n";
				}
				strPlaylistsInfo = strPlaylistsInfo + playlistItem.getPlaylistInfo();
			}
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(m_Context);
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString("Playlists", strPlaylistsInfo);
			// commit() writes the preferences synchronously before returning.
			editor.commit();			
		} catch (Exception pt) {}
	}
	
	public void addNewPlaylistWithItem(String strPlaylistName, LocalItemInfo item)
	{
		try {
			PlaylistItem playlistItem = new PlaylistItem();
			playlistItem.setName(strPlaylistName);
			// The playlist is stamped with the current time; the other add methods stamp it the
			// same way.
			Date usersDate = new Date();
			long playlistDate = usersDate.getTime();
			playlistItem.setDate(new Date(playlistDate));
			playlistItem.addFile(item);
			m_Playlists.add(playlistItem);
		} catch (Exception pt) {}
	}
	
	public void addNewPlaylistWithItem(String strPlaylistName, String strItemName, String strItemURL)
	{
		try {
			PlaylistItem playlistItem = new PlaylistItem();
			playlistItem.setName(strPlaylistName);
			Date usersDate = new Date();
			long playlistDate = usersDate.getTime();
			playlistItem.setDate(new Date(playlistDate));
			playlistItem.addFile(new LocalItemInfo(strItemURL));
			m_Playlists.add(playlistItem);
		} catch (Exception pt) {}
	}
	
	public void addNewPlaylist(String strPlaylistName)
	{
		try {
			PlaylistItem playlistItem = new PlaylistItem();
			playlistItem.setName(strPlaylistName);
			Date usersDate = new Date();
			long playlistDate = usersDate.getTime();
			playlistItem.setDate(new Date(playlistDate));
			m_Playlists.add(playlistItem);
		} catch (Exception pt) {}
	}
	
	/**
	 * Returns 2 for video, 1 for audio, 3 for subtitle and 0 otherwise; video is tested first, so
	 * a path that matches several types gets the first match.
	 */
	public static int getNumberTypeOfPath(String path){
		int iCheck = 0;
		
		if (BUZZPlayer.isVideoFileType (path)) {
			 iCheck = 2;
		} else if (BUZZPlayer.isAudioFileType (path)) {
			iCheck = 1;
		} else if (BUZZPlayer.isSubtitleFileType(path)) {
			iCheck = 3;
		}
		
		return iCheck;
	}
	
	public static int iconOfFile(String path){
		int iCheck = getNumberTypeOfPath(path);
		int  iconID;
		switch(iCheck){
			case 1:
				iconID = R.drawable.filetype_songs;
				break;
			case 2:
				iconID = R.drawable.filetype_videos;
				break;
			case 3:
				iconID = R.drawable.filetype_subtitle;
				break;
			default:
				iconID = R.drawable.filetype_unknow;
				break;
		}
		
		return iconID;
	}
	
	public static void iconOfFileType(LocalItemInfo item) {
		// The item's status string is used as the file path; a directory gets the folder icon
		// before any type check.
		String path = item.getLocalItemInfoStatus();
		File  fi = new File(path);
		if (fi.isDirectory()) {
			item.setICONID(R.drawable.filetype_folder);
		} else {
			int iCheck = getNumberTypeOfPath(path);
			
			switch(iCheck){
				case 1:
					item.setICONID(R.drawable.filetype_songs);
					break;
				case 2:
					item.setICONID(R.drawable.filetype_videos);
					break;
				case 3:
					item.setICONID(R.drawable.filetype_subtitle);
					break;
				default:
					item.setICONID(R.drawable.filetype_unknow);
					break;
			}
		}

	}
	
	public static void iconOfNetworkItem(ShareItemInfo networkItem){
		
		// Network items are classified by their name alone, with no directory check.
		String mPath = networkItem.getName();
		
		int iCheck = getNumberTypeOfPath(mPath);
		switch(iCheck){
			case 1:
				networkItem.setICONID(R.drawable.filetype_songs);
				break;
			case 2:
				networkItem.setICONID(R.drawable.filetype_videos);
				break;
			case 3:
				networkItem.setICONID(R.drawable.filetype_subtitle);
				break;
			default:
				networkItem.setICONID(R.drawable.filetype_unknow);
				break;
		}
		
	}
	
	
	/**
	 * Sizes below 1024 are shown as truncated whole bytes. Larger sizes are divided by 1024 at
	 * each step until the result is below 1000, then shown with "@@#", which keeps 2 to 3
	 * significant digits. For example, 1536 gives 1.5, which shows as "1.5 KB". 1,024,000 gives
	 * 1000 KB, which is not below 1000, so it moves on to "0.977 MB". A size that reaches 1000 GB
	 * returns the empty string.
	 */
	public String stringFromFileSize(float fileSize)
	{
		String strSize = "";
		
		if (fileSize < 1024.0f) {
			strSize = (int)fileSize + " Bytes";
		} else {
			float fSize = fileSize/1024.0f;
			if (fSize < 1000.0) {
				double d = fSize;
				strSize = new DecimalFormat("@@#").format(d);
				strSize = strSize + " KB";		
			} else {
				fSize /= 1024.0f;				
				if (fSize < 1000.0) {
					double d = fSize;
					strSize = new DecimalFormat("@@#").format(d);
					strSize = strSize + " MB";					
				} else {
					fSize /= 1024.0f;					
					if (fSize < 1000.0) {
						double d = fSize;
						strSize = new DecimalFormat("@@#").format(d);
						strSize = strSize + " GB";	
					}
				}
			}
		}			
		
		return strSize;
	}
}
