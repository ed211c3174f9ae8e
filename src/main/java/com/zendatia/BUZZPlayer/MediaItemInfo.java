package com.zendatia.BUZZPlayer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playable item: an item plus the server it was found on. The server's credentials go into the
 * path only when it is played, and the server is kept in the description, so a history or
 * playlist entry of a network file can be played again.
 */
public class MediaItemInfo extends BaseItemInfo {

	private ServerItemInfo _serverInfo = null;

	public MediaItemInfo() {
	}

	/**
	 * Reads a description written by getDescriptionString (either form BaseItemInfo reads).
	 */
	public MediaItemInfo(String description) {
		loadFromDescription(description);
	}

	/**
	 * A null name takes the path, as for an address typed in; such an item hides its path in the
	 * song list. serverName repeats the server's share name and is not kept.
	 */
	public MediaItemInfo(String path, String name, Date date, String dateDescription, long size, int type, ServerItemInfo serverInfo, String serverName) {
		_path = path;
		_name = (name != null) ? name : path;
		_dateDescription = dateDescription;
		setDate(date);
		setSize(size);
		setType(type);
		_serverInfo = serverInfo;
	}

	/**
	 * The path the player opens: as ShareItemInfo.getShareFullPath(true, true), with the server's
	 * user and password put in and dav:// read as http://.
	 */
	public String getPlayPath() {
		if (_path == null) {
			return null;
		}
		ShareItemInfo shareItem = new ShareItemInfo();
		shareItem.setShareLink(_path);
		shareItem.setServerInfo(_serverInfo);
		return shareItem.getShareFullPath(true, true);
	}

	public boolean isHidePath() {
		return _path != null && _path.equals(_name);
	}

	public ServerItemInfo getServerInfo() {
		return _serverInfo;
	}

	/**
	 * Called after the server's own address has been replaced, so the path follows it.
	 */
	public void replaceIPAddress(String currentAddress, String newAddress) {
		if (_path != null) {
			_path = _path.replace(currentAddress, newAddress);
		}
	}

	@Override
	public void setDescriptionToJsonObject(JSONObject jsonMediaObject) {
		super.setDescriptionToJsonObject(jsonMediaObject);
		if (jsonMediaObject != null && _serverInfo != null) {
			try {
				jsonMediaObject.put(TAG_SERVER_INFO, _serverInfo.getServerInfo());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean loadFromJSONObject(JSONObject jsonObject) {
		boolean isLoadSuccess = super.loadFromJSONObject(jsonObject);
		try {
			if (jsonObject.has(TAG_SERVER_INFO)) {
				_serverInfo = new ServerItemInfo();
				_serverInfo.loadServerInfoFromString(jsonObject.getString(TAG_SERVER_INFO));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLoadSuccess;
	}
}
