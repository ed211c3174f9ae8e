/*
 * Models one browsable entry (folder or media, subtitle, image or compressed file) with name,
 * path, date, size, type and a thumbnail. It converts the entry to and from a description string,
 * either a marker line plus JSON or plain newline-separated fields. Thumbnails come from the
 * in-memory bitmap, then a PNG cache file whose path is derived from the thumbnail source, date
 * description and size; otherwise a load is requested from the player. Setting the type also sets
 * the icon ID, and setting date or size fills the matching description only if it is still empty.
 */
package com.zendatia.BUZZPlayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseItemInfo {

	public final static int ITEM_TYPE_FOLDER = 0;
	public final static int ITEM_TYPE_FILE_VIDEO = 1;
	public final static int ITEM_TYPE_FILE_AUDIO = 2;
	public final static int ITEM_TYPE_FILE_SUBTITLE = 3;
	public final static int ITEM_TYPE_FILE_IMAGE = 4;
	public final static int ITEM_TYPE_FILE_COMPRESSED = 5;
	public final static int ITEM_TYPE_UNKNOWN = -1;
	
	/**
	 * First line of a description string that marks the next line as JSON rather than plain
	 * fields.
	 */
	public final static String 	TAG_JSON_OBJECT_MARK	= "_##TAG_JSON_OBJECT_MARK##__";

	public final static String 	TAG_NAME = "name";
	public final static String 	TAG_PATH = "path";
	public final static String 	TAG_DATE = "date";
	public final static String 	TAG_DATE_DESC = "dateDescription";
	public final static String 	TAG_SIZE = "size";
	
	public final static String 	TAG_TYPE = "type";
	public final static String 	TAG_THUMBNAIL_SOURCE_PATH = "thumbnailSourcePath";
	
	public final static String 	TAG_SERVER_INFO = "serverInfo";
	public final static String 	TAG_IS_DIRECTORY = "isDirectory";
	
	/**
	 * Shared formatter used by setDate to fill _dateDescription, e.g. "03/05/21 10:30 AM".
	 */
	public final static SimpleDateFormat g_dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm a", Locale.getDefault());

	
	protected int 			_type = ITEM_TYPE_UNKNOWN;		//item type
	/**
	 * Kept in step with _type by setType via getIconIDOfType.
	 */
	protected int 			_iconID = 0;
	protected String 		_name;
	protected String 		_path;
	protected Date 			_date;
	protected String 		_dateDescription;
	protected long 			_size;
	protected String 		_sizeDescription;

	/**
	 * In-memory copy of the thumbnail, filled the first time the cached PNG is decoded.
	 */
	protected Bitmap 		_thumbnail = null;
	
	private String			_thumbnailSourcePath = null;	//the origin source path of thumbnail, may be a movie file, a vtt subtitle file, audio file or image file 
	
	public BaseItemInfo() {
	}
	public BaseItemInfo(Bundle bundle)
	{
		
	}
	
	/**
	 * Any type without a case, including ITEM_TYPE_UNKNOWN, gets the unknown thumbnail.
	 */
	public static int getIconIDOfType(int type)
	{
		int iconID = R.drawable.thumbnail_unknown;
		
		switch (type) {
		case ITEM_TYPE_FILE_VIDEO:
			iconID = R.drawable.thumbnail_video;
			break;
		case ITEM_TYPE_FILE_AUDIO:
			iconID = R.drawable.thumbnail_audio;
			break;
		case ITEM_TYPE_FILE_SUBTITLE:
			iconID = R.drawable.thumbnail_subtitle;
			break;
		case ITEM_TYPE_FILE_IMAGE:
			iconID = R.drawable.thumbnail_image;
			break;
		case ITEM_TYPE_FILE_COMPRESSED:
			iconID = R.drawable.thumbnail_compressed;
			break;
		case ITEM_TYPE_FOLDER:
			iconID = R.drawable.thumbnail_folder;
			break;
		default:
			break;
		}
		
		return iconID;
	}
	
	/**
	 * The result is the marker, a newline, then the JSON on one line; JSONObject.toString escapes
	 * newlines inside values, so loadFromDescription can split on "\n" and read the JSON from the
	 * second element.
	 */
	public String getDescriptionString()
	{
		String value = TAG_JSON_OBJECT_MARK;
		value += "\n";
		
		JSONObject jsonMediaObject = new JSONObject();
		setDescriptionToJsonObject(jsonMediaObject);
		
		if (jsonMediaObject != null) {
			value += jsonMediaObject.toString();
		}
		
		return value;
	}
	
	/**
	 * Each put has its own try, so one failing key does not stop the rest. The date is written as
	 * epoch milliseconds when present; only without a date is the date description written
	 * instead.
	 */
	public void setDescriptionToJsonObject(JSONObject jsonMediaObject)
	{
		if (jsonMediaObject != null) {
			try {
				jsonMediaObject.put(TAG_NAME, getName()); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				jsonMediaObject.put(TAG_PATH, getPath()); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (_date != null) {
				try {
					jsonMediaObject.put(TAG_DATE, _date.getTime()); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else {
				if (_dateDescription != null) {
					try {
						jsonMediaObject.put(TAG_DATE_DESC, _dateDescription); 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				jsonMediaObject.put(TAG_SIZE, _size); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				jsonMediaObject.put(TAG_TYPE, _type); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				if (getThumbnailSourcePath() != null) {
					jsonMediaObject.put(TAG_THUMBNAIL_SOURCE_PATH, getThumbnailSourcePath()); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads either the JSON form, when the first line equals the marker and a second line exists,
	 * or plain fields: name, path, epoch time (0 means no date), then an optional date description
	 * and an optional size. Any exception stops parsing and leaves the fields set so far.
	 */
	public boolean loadFromDescription(String description) {
		boolean isLoadSuccess = true;
		
		try {
			String[] attrs = description.split("\n");
			if (attrs.length > 1) {
				if (attrs[0].equals(TAG_JSON_OBJECT_MARK)) {
					//process the json format description string
					String jsonString = attrs[1];
					
					JSONObject jsonObject = new JSONObject(jsonString);
					
					return loadFromJSONObject(jsonObject);
				}
			}
			
			// Example: "a.mp4\n/sdcard/a.mp4\n0" sets name and path and a null date; with no
			// fourth field the branch below stats the file.
			if (attrs.length >= 3) {
				_name = attrs[0];
				_path = attrs[1];
				long time = Long.parseLong(attrs[2]);
				if (time != 0) {
					_date = new Date(time);
				}
				else {
					_date = null;
				}
			}
			if (attrs.length >= 4) {
				_dateDescription = attrs[3];
			}
			else {
				// Without a date description the file at _path supplies the date, size and type;
				// this replaces the date parsed above.
				try
				{
					File f = new File(_path);
					Long modified = f.lastModified();
					Date lastModDate = new Date(modified);
					_date = lastModDate;
					_size = f.length();
					if(f.isDirectory()) {
						setType(ITEM_TYPE_FOLDER);
					}else {
						setType(CommonUtility.typeOfFile(_name));
					}
				}
				catch (Exception ex) {
				}
			}
			
			if (attrs.length >= 5) {
				_size = Long.parseLong(attrs[4]);
			}
			
			// The item's own path becomes the thumbnail source in the plain format.
			setThumbnailSourcePath(_path);
			
			// The type is finally taken from the name, after any type set from the file system
			// above.
			final int fType = CommonUtility.typeOfFile(_name);
		    
		    setType(fType);
		    
			
		}
		catch (Exception ex) {
		}
		
		return isLoadSuccess;
	}
	
	/**
	 * Each key is read only if present. The type is always set, defaulting to ITEM_TYPE_UNKNOWN
	 * when missing. A bad value stops the remaining keys, but the method still returns true.
	 */
	public boolean loadFromJSONObject(JSONObject jsonObject)
	{
		boolean isLoadSuccess = true;
		
		try { 
			if (jsonObject.has(TAG_NAME) == true) {
				_name = jsonObject.getString(TAG_NAME);
			}
			if (jsonObject.has(TAG_PATH) == true) {
				_path = jsonObject.getString(TAG_PATH); 
			}
			if (jsonObject.has(TAG_DATE) == true) {
				long lDate = jsonObject.getLong(TAG_DATE); 
				_date = new Date(lDate);
			}
			if (jsonObject.has(TAG_DATE_DESC) == true) {
				_dateDescription = jsonObject.getString(TAG_DATE_DESC); 
			}
			if (jsonObject.has(TAG_SIZE) == true) {
				_size = jsonObject.getLong(TAG_SIZE);
			}
			
			int type = ITEM_TYPE_UNKNOWN;
			if (jsonObject.has(TAG_TYPE) == true) {
				type = jsonObject.getInt(TAG_TYPE);
			}
			setType(type);
			
			
			if (jsonObject.has(TAG_THUMBNAIL_SOURCE_PATH) == true) {
				String strThumbnailSourcePath = jsonObject.getString(TAG_THUMBNAIL_SOURCE_PATH);
				setThumbnailSourcePath(strThumbnailSourcePath);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLoadSuccess;
	}
	
	/**
	 * Looks only at memory and the disk cache and never starts a load; returns null when neither
	 * has a thumbnail.
	 */
	public Bitmap getThumbnailIfExist()
	{
		Bitmap value = null;
		try {
			
			if (_thumbnail != null) {
				value = _thumbnail;
			}
			else {
				String strCachedThumbailFilePath = getThumbnailCachedPath();
				
				if (strCachedThumbailFilePath != null) {
					File fIconFile = new File(strCachedThumbailFilePath);
					if (fIconFile != null && fIconFile.exists()) {
			
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						
						_thumbnail = BitmapFactory.decodeFile(strCachedThumbailFilePath, options);
						
						value = _thumbnail;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Like getThumbnailIfExist, but a cache hit also sets the file's modified time to now. A miss
	 * with a known source hands the source path, the cache path to save to and the listener to
	 * context.loadThumbnailForItem, and returns null.
	 */
	public Bitmap getOrLoadThumbnail(LocalItemInfo.OnLoadThumbnailDoneListerner listerner, BUZZPlayer context)
	{
		Bitmap value = null;
		try {
			if (_thumbnail != null) {
				value = _thumbnail;
			}
			else {
				String strCachedThumbailFilePath = getThumbnailCachedPath();
				
				if (strCachedThumbailFilePath != null) {
					File fIconFile = new File(strCachedThumbailFilePath);
					if (fIconFile != null && fIconFile.exists()) {
			
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						
						_thumbnail = BitmapFactory.decodeFile(strCachedThumbailFilePath, options);
						
						value = _thumbnail;
						
						fIconFile.setLastModified(new Date().getTime());
					}
					else {
						
						String strThumbnailSourcePath = getThumbnailSourcePath();
						
						if (strThumbnailSourcePath != null) {
							ThumbnailLoadingData thumbnailLoadingData = new ThumbnailLoadingData();
							
							thumbnailLoadingData.path = strThumbnailSourcePath;
							thumbnailLoadingData.savePath = strCachedThumbailFilePath;
							thumbnailLoadingData.onDoneListenrner = listerner;
							
							context.loadThumbnailForItem(thumbnailLoadingData);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return value;
	}
	
	
	public boolean isMediaFile() {
		Boolean value = false;
		
		if (_type == ITEM_TYPE_FILE_VIDEO
			|| _type == ITEM_TYPE_FILE_AUDIO) {
			
			value = true;
		}
		
		return value;
	}
	
	public boolean isVideoFile() {
		Boolean value = false;
		
		if (_type == ITEM_TYPE_FILE_VIDEO) {
			value = true;
		}
		
		return value;
	}
	
	public boolean isAudioFile() {
		Boolean value = false;
		
		if (_type == ITEM_TYPE_FILE_AUDIO) {
			value = true;
		}
		
		return value;
	}
	
	/**
	 * Returns null unless the type is video or audio; the thumbnail source path is copied to the
	 * new item.
	 */
	public MediaItemInfo toMediaItem() {
		MediaItemInfo mediaItem = null;
		
		if (isMediaFile()) {
			mediaItem = new MediaItemInfo(_path, _name, _date, null, _size, getType(), null, null);
			mediaItem.setThumbnailSourcePath(getThumbnailSourcePath());
		}
		
		return mediaItem;
	}
	
	/**
	 * Returns null unless the type is subtitle; unlike toMediaItem, the thumbnail source path is
	 * not copied.
	 */
	public MediaItemInfo toSubtitleItem() {
		MediaItemInfo mediaItem = null;
		
		if (isSubtitleFile()) {
			mediaItem = new MediaItemInfo(_path, _name, _date, null, _size, getType(), null, null);
		}
		
		return mediaItem;
	}
	
	public boolean isSubtitleFile() {
		Boolean value = false;
		
		if (_type == ITEM_TYPE_FILE_SUBTITLE) {
			value = true;
		}
		
		return value;
	}
	
	public long getSize() {
		return _size;
	}

	public Date getDate() {
		return _date;
	}
	public String getDateDescription() {
		return _dateDescription;
	}

	public String getSizeDescription() {
		return _sizeDescription;
	}

	/**
	 * The description is filled only when null or a single space, so an existing one is kept; a
	 * null date gives "".
	 */
	public void setDate(Date date) {
		_date = date;
		if (_dateDescription == null || _dateDescription.equals(" ")) {
			if (_date != null) {
				_dateDescription = g_dateFormatter.format(_date);
			}
			else {
				_dateDescription = "";
			}
		}
	}
	
	public int getICONID() {
		return _iconID;
	}
	
	public void setICONID(int iconId) {
		_iconID = iconId;
	}
	
	
	/**
	 * Same fill rule as setDate; a negative size gives an empty description.
	 */
	public void setSize(long length) {
		_size = length;
		if (_sizeDescription == null || _sizeDescription.equals(" ")) {
			if (_size >= 0) {
				_sizeDescription = CommonUtility.stringFromFileSize(_size);
			}
			else {
				_sizeDescription = "";
			}
		}
	}
	
	public String getPath() {
		return _path;
	}
	public String getFullPath() {
		return _path;
	}

	public void setPath(String absolutePath) {
		_path = absolutePath;
	}
	
	public void setName(String fileName) {
		_name = fileName;
	}

	public String getName() {
		return _name;
	}
	

	/**
	 * Two items are equal when their paths are equal. A null path on this item throws inside the
	 * try and yields false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		
		try {
			if (o instanceof BaseItemInfo) {
				BaseItemInfo object = (BaseItemInfo)o;
				String path1 = getPath();
				String path2 = object.getPath();
				isEqual= path1.equals(path2);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			isEqual = false;
		}

		return isEqual;
	}
	
	/**
	 * Matches equals by hashing the path, with 0 for a null path.
	 */
	@Override
	public int hashCode() {
		String path = getPath();
		return (path != null) ? path.hashCode() : 0;
	}
	
	public String getCompareName() {
		return _name;
	}

	public long getCompareSize() {
		return _size;
	}
	public Date getCompareDate() {
		return _date;
	}

	public int getType() {
		return _type;
	}

	/**
	 * Updates the icon ID together with the type, so callers need not set it separately.
	 */
	public void setType(int _type) {
		this._type = _type;
		
		final int iconID = getIconIDOfType(_type);
		_iconID = iconID;
	}
	
	/**
	 * Returns null without a thumbnail source. A source containing "://" uses the network cache
	 * directory, others the local one.
	 */
	public String getThumbnailCachedPath()
	{
		String value = null;
		
		String cachedFileName = null;
		
		String strSourcePath = getThumbnailSourcePath();

		try {
			if (strSourcePath != null) {
				
				File fCachedFileDic;
				if (strSourcePath.contains("://")) {
					fCachedFileDic = CommonUtility.networkThumbnailCacheDir(true);
				}
				else {
					fCachedFileDic = CommonUtility.localThumbnailCacheDir(true);
				}
				
				String strDesc = getDateDescription();
				
				// Without a date description, the name comes from the source path. "://" is
				// replaced before "/" and ":" so it gets its own token; e.g. "/sdcard/a_b.mp4"
				// becomes "#slash#sdcard#slash#a-b.mp4". Underscores become "-", so these names
				// never contain "_".
				if (strDesc == null) {
					strDesc = strSourcePath; 
					strDesc = strDesc.replaceAll("://","###slash###");
					strDesc = strDesc.replaceAll("/","#slash#");
					strDesc = strDesc.replaceAll(":","###");
					
					strDesc = strDesc.replaceAll("_", "-");
					
					cachedFileName = strDesc;
				}
				else {
					
					
					// With a date description, "/" and ":" become "-" and the size is appended
					// after "_"; e.g. "03/05/21 10:30 AM" with size 2048 gives "03-05-21 10-30
					// AM_2048.png".
					if (strDesc != null) {
						strDesc = strDesc.replace("/", "-");
						strDesc = strDesc.replace(":", "-");
						cachedFileName = strDesc + "_" + _size;
					}
				}
				
				if (fCachedFileDic != null && cachedFileName != null) {
					value = fCachedFileDic.getAbsolutePath() + "/" + cachedFileName + ".png";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			value = null;
		}
		return value;
	}

	public boolean isDirectory() {
		return (getType() == ITEM_TYPE_FOLDER);
	}

	/**
	 * Only true changes the type; false leaves the current type as it is.
	 */
	public void setIsDirectory(boolean _isFolder) {
		if (_isFolder) {
			setType(ITEM_TYPE_FOLDER);
		}
	}
	public String getThumbnailSourcePath() {
		return _thumbnailSourcePath;
	}
	public void setThumbnailSourcePath(String _thumbnailSourcePath) {
		this._thumbnailSourcePath = _thumbnailSourcePath;
	}

}
