package com.zendatia.BUZZPlayer;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.io.File;
import java.util.Date;

/**
 * A file or folder on this device. Name, date, size and kind are read from the file when the item
 * is made; the file itself is the thumbnail source.
 */
public class LocalItemInfo extends MediaItemInfo {

	/**
	 * Told when a thumbnail asked for by getOrLoadThumbnail has been written.
	 */
	public interface OnLoadThumbnailDoneListerner {
		void onLoadThumbnailDone(String path);
	}

	public LocalItemInfo() {
	}

	public LocalItemInfo(String path) {
		this(new File(path));
	}

	public LocalItemInfo(File file) {
		_name = file.getName();
		_path = file.getAbsolutePath();
		setDate(new Date(file.lastModified()));
		setSize(file.length());
		setType(file.isDirectory() ? ITEM_TYPE_FOLDER : CommonUtility.typeOfFile(_name));
		setThumbnailSourcePath(_path);
	}

	/**
	 * The file's path, as the playlist code reads it.
	 */
	public String getLocalItemInfoStatus() {
		return _path;
	}
}
