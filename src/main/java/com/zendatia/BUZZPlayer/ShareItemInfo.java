package com.zendatia.BUZZPlayer;

import java.util.Date;

public class ShareItemInfo extends BaseItemInfo {

	private ServerItemInfo _serverInfo = null;

	public ShareItemInfo() {
	}
	
	public String getShareFullPath( Boolean withAuth, Boolean replaceDav ) {
		String path = _path;
		if( withAuth == true && _serverInfo != null && _serverInfo.getUserName() != null ) {
			String strPath = path.substring(0, 6);
			strPath += _serverInfo.getUserName();
			strPath += ":";
			strPath += _serverInfo.getPassword();
			strPath += "@";
			strPath += path.substring( 6, path.length() );
			path = strPath;
		}
		
		if( replaceDav == true && path.startsWith("dav://") )
			path = path.replace("dav://", "http://");
		
		return path;
	}
	
	public void setShareLink( String _path ) {
		this._path = _path;
	}
	
	@Override
	public String getDateDescription() {
		return _dateDescription;
	}
	
	public void setDateDescription( String _dateDescription ) {	
		this._dateDescription = _dateDescription;
	}	
	
	public ServerItemInfo getServerInfo() {
		return this._serverInfo;
	}
	
	public void setServerInfo( ServerItemInfo item ) {
		this._serverInfo = item;
	}
	
	@Override
	public String getThumbnailSourcePath() {
		String path = getShareFullPath( true, true );
				
		return path;
	}	
	
	@Override
	public MediaItemInfo toMediaItem() {
		// Returns null unless the item is a media file. The subtitle variant below builds the same
		// object when the item is a subtitle file.
		MediaItemInfo mediaItem = null;
		if( isMediaFile() == true ) {
			String serverName = _serverInfo != null ? _serverInfo.getShareName() : null;;
			mediaItem = new MediaItemInfo( _path, _name, null, _dateDescription, _size, getType(), _serverInfo, serverName );
			mediaItem.setThumbnailSourcePath(getThumbnailSourcePath());
		}
		return mediaItem;
	}
	
	@Override
	public MediaItemInfo toSubtitleItem() {
		MediaItemInfo mediaItem = null;
		if( isSubtitleFile() == true ) {
			String serverName = _serverInfo != null ? _serverInfo.getShareName() : null;;
			mediaItem = new MediaItemInfo( _path, _name, null, _dateDescription, _size, getType(), _serverInfo, serverName );
			mediaItem.setThumbnailSourcePath(getThumbnailSourcePath());
		}
		return mediaItem;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		try {
			if( o instanceof ShareItemInfo ) {
				ShareItemInfo object = (ShareItemInfo ) o;
				String path1 = getShareFullPath( true, true );
				String path2 = object.getShareFullPath( true, true );
				if( path1.equals(path2) )
					isEqual = true;
			}
		} catch( Exception e ) {
			e.printStackTrace();
			isEqual = false;
		}
		
		return isEqual;
	}

	public String getComparePath() {
		return this._path;
	}
	
	@Override
	public String getCompareName() {
		return this._name;
	}
	
	@Override
	public long getCompareSize() {
		return this._size;
	}
	
	@Override
	public Date getCompareDate() {
		// Null when there is no description or it fails to parse with g_dateFormatter.
		Date date = null;
		String strDate = getDateDescription();
		if( strDate != null ) {
			try {
				date = g_dateFormatter.parse(strDate);
			} catch( Exception e ) {
				date = null;
				e.printStackTrace();
			}
		}

		return date;
	}
	
}
