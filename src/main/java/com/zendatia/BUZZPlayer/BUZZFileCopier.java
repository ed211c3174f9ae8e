/*
 * Copies one remote file or folder to a local path on its own thread. The source's scheme prefix
 * picks the transfer: native SMB, AFP or FTP routines, or HTTPDownloader for everything else, with
 * a WebDAV folder download when the item is a folder. Progress arrives through
 * updateDownloadProgress, which forwards it to the BUZZPlayer delegate and returns -1 once
 * stopCopying has set the cancel flag. Copy state can be saved as a newline-separated string with
 * getDownloadInfo and restored with loadFromDownloadInfo.
 */
package com.zendatia.BUZZPlayer;

import java.io.File;

public class BUZZFileCopier implements Runnable {
	public static final int COPY_TYPE_SAMBA = 0;
	public static final int COPY_TYPE_AFP = 1;
	public static final int COPY_TYPE_FTP = 2;
	public static final int COPY_TYPE_HTTP = 3;
	private String mSourceFile;
	private String mDestFile;
	private long mFileSize = 0;
	private long mCopiedSize = 0;
	private long mTime = 0;
	private long mSpeeds = 0;
	private long mLastSpeeds = 0;
	private long mLastTimeSpeeds = 0;
	private long mLastCopiedSize = 0;
	private int mCopyType;
	/**
	 * Kept as an int, 0 or 1, which is the form passed to the native copy calls and written by
	 * getDownloadInfo.
	 */
	private int mIsFolder = 0;
	private Boolean mCancel = false;
	/**
	 * Set to 1 by startCopying and to 0 by both constructors and loadFromDownloadInfo; it is
	 * passed to the native calls and gates copyItemDidFinish.
	 */
	private int mUpdateProgress = 0;
	public Boolean mIsCopying = false;
	HTTPDownloader m_httpDownloader = new HTTPDownloader(this);
	private String mFileName = "";
	private BUZZPlayer mDelegate = null;


	public BUZZFileCopier(String source, String dest, BUZZPlayer delegate) {
		mSourceFile = source;
		mDelegate = delegate;
		// A destination that already exists at this moment gets a numbered name instead.
		mDestFile = getUniqueFileInFolder(dest);
		if (mSourceFile.startsWith("smb://"))
			mCopyType = COPY_TYPE_SAMBA;
		else if (mSourceFile.startsWith("afp://"))
			mCopyType = COPY_TYPE_AFP;
		else if (mSourceFile.startsWith("ftp://"))
			mCopyType = COPY_TYPE_FTP;
		else
			mCopyType = COPY_TYPE_HTTP;

		mCancel = false;
		mUpdateProgress = 0;
	}

	/**
	 * Builds a placeholder holding only a name and the delegate; mCopyType keeps its default 0,
	 * the Samba value.
	 */
	public BUZZFileCopier(String dummy, BUZZPlayer delegate) {
		mSourceFile = null;
		mFileName = dummy;
		mDestFile = null;
		mCancel = false;
		mUpdateProgress = 0;
		mDelegate = delegate;
	}
	
	private String getUniqueFileInFolder(String dest)
	{
		String uniqueDest = dest;
		File destFile = new File(uniqueDest);
		int index = 0;
		String name = uniqueDest;
		String ext = null;
		String nameNoExt = name;
		// Only a dot in the last path segment counts, and a leading dot stays part of the name. If
		// "/a/b.mp4" exists, this tries "/a/b 1.mp4", then "/a/b 2.mp4", until a name is free.
		int pos = name.lastIndexOf(".");
		if (pos > name.lastIndexOf(File.separatorChar) + 1) {
			ext = name.substring(pos+1);
			nameNoExt = name.substring(0, pos);
		}
		while (destFile.exists()) {
			index+=1;
			if (ext != null) 
				uniqueDest = String.format("%s %d.%s", nameNoExt, index, ext);
			else
				uniqueDest = String.format("%s %d", nameNoExt, index);
			destFile = new File(uniqueDest);
		}
		return uniqueDest;
	}

	public void startCopying() {
		mUpdateProgress = 1;
		mCancel = false;
		Thread copyThread = new Thread(this);
		copyThread.start();
	}

	public void stopCopying() {
		mCancel = true;
		
		// For the native types only the flag is set, and updateDownloadProgress reports it as -1.
		// The HTTP downloader is also told to stop directly.
		if(mCopyType == COPY_TYPE_SAMBA || mCopyType == COPY_TYPE_AFP || mCopyType == COPY_TYPE_FTP)
			return;
		
		m_httpDownloader.stopCopying();
	}

	public void run() {
		// Any exception ends the run silently: mIsCopying stays true and copyItemDidFinish is not
		// called.
		try {
			mIsCopying = true;
			// The copied count restarts at 0 on every run, even after loadFromDownloadInfo
			// restored a saved value.
			mCopiedSize = 0;
			if (mCopyType == COPY_TYPE_SAMBA) {
				nativeCopySMBItem(mSourceFile, mDestFile, mIsFolder, mUpdateProgress);
			} else if (mCopyType == COPY_TYPE_AFP) {
				nativeCopyAFPItem(
						mSourceFile,
						mDestFile,
						mIsFolder, mUpdateProgress);
			} else if (mCopyType == COPY_TYPE_FTP) {
				nativeCopyFTPItem(
						mSourceFile,
						mDestFile,
						mFileSize,
						mIsFolder, mUpdateProgress);
			} else {
				if (mIsFolder != 0) {
					m_httpDownloader
							.downloadWebDAVFolder(mSourceFile, mDestFile);
				} else {
					m_httpDownloader.download(mSourceFile, mDestFile);
				}
			}
			mIsCopying = false;
			// Only copiers started through startCopying reach copyItemDidFinish, since the other
			// paths leave mUpdateProgress at 0.
			if (mUpdateProgress > 0 && mDelegate != null)
				mDelegate.copyItemDidFinish(this);
		} catch (Exception ex) {

		}
	}

	/**
	 * The delegate sees every report, even the one answered with -1. For folders, the first report
	 * seen while mFileSize is 0 fixes the total: totals of 500 then 900 leave mFileSize at 500.
	 */
	public int updateDownloadProgress(long progress, long total) {
		if (mDelegate != null) {
			mDelegate.updateCopyProgress(this, progress, total);
		}
		if (mCancel == true)
			return -1;
		else {
			if (mIsFolder > 0) {
				if (mFileSize == 0)
					mFileSize = total;
			}
		}
		return 0;
	}
	

	public native int nativeCopySMBItem(String sourceItem, String desItem,
			int isFolder, int showProgress);

	public native int nativeCopyAFPItem(String sourceItem, String desItem,
			int isFolder,int showProgress);

	public native int nativeCopyFTPItem(String sourceItem, String desItem,
			long fileSize, int isFolder, int showProgress);
	
	String getSourceFile()
	{
		return mSourceFile;
	}
	
	String getDestFile()
	{
		return mDestFile;
	}

	void setStrFileName(String name) {
		mFileName = name;
	}

	String getStrFileName() {
		return mFileName;
	}

	void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	long getFileSize() {
		return mFileSize;
	}

	void setSpeeds(long speeds) {
		mSpeeds = speeds;
	}

	long getSpeeds() {
		return mSpeeds;
	}

	void setLastTimeSpeeds(long lastTimeSpeeds) {
		mLastTimeSpeeds = lastTimeSpeeds;
	}

	long getLastTimeSpeeds() {
		return mLastTimeSpeeds;
	}

	void setLastSpeeds(long lastSpeeds) {
		mLastSpeeds = lastSpeeds;
	}

	long getLastSpeeds() {
		return mLastSpeeds;
	}

	void setLastCopiedSize(long lastCopiedSize) {
		mLastCopiedSize = lastCopiedSize;
	}

	long getLastCopiedSize() {
		return mLastCopiedSize;
	}

	void setTimeRemaining(long time) {
		mTime = time;
	}

	long getTimeRemaining() {
		return mTime;
	}

	void setCopiedSize(long copiedSize) {
		mCopiedSize = copiedSize;
	}

	long getCopiedSize() {
		return mCopiedSize;
	}

	public Boolean isFolder() {
		if (mIsFolder != 0)
			return true;
		return false;
	}

	public void setIsFolder(Boolean value) {
		mIsFolder = value ? 1 : 0;
	}
	
	public String getDownloadInfo()
	{
		// Writes ten fields in the fixed order that loadFromDownloadInfo reads back by index. A
		// null source or destination is written as the text "null", and mLastSpeeds is not saved.
		String info = mSourceFile;
		info += "\n";
		info += mDestFile;
		info += "\n";
		info += mCopiedSize;
		info += "\n";
		info += mFileSize;
		info += "\n";
		info += mTime;
		info += "\n";
		info += mSpeeds;
		info += "\n";
		info += mLastCopiedSize;
		info += "\n";
		info += mLastTimeSpeeds;
		info += "\n";
		info += mFileName;
		info += "\n";
		info += mIsFolder;
		
		return info;
	}
	
	public void loadFromDownloadInfo(String infos)
	{
		try {
			// A field containing a newline would shift every later index. If a field is missing or
			// fails to parse, the exception is swallowed and the fields assigned so far keep their
			// new values.
			String attrs[] = infos.split("\n");
			mSourceFile  = attrs[0];
			mDestFile = attrs[1];
			// The saved destination is made unique again, so "/a/b.mp4" becomes "/a/b 1.mp4" if it
			// exists.
			mDestFile = getUniqueFileInFolder(mDestFile);
			mCopiedSize = Long.parseLong(attrs[2]);
			mFileSize = Long.parseLong(attrs[3]);
			mTime = Long.parseLong(attrs[4]);
			mSpeeds = Long.parseLong(attrs[5]);
			mLastCopiedSize = Long.parseLong(attrs[6]);
			mLastTimeSpeeds = Long.parseLong(attrs[7]);
			mFileName = attrs[8];
			mIsFolder = Integer.parseInt(attrs[9]);
	
			File destFile = new File(mDestFile);
			int index = 0;
			String dest = mDestFile;
			// A name that is still taken gets a plain " n" after the whole name, as in "/a/b.mp4
			// 1", without splitting off the extension.
			while (destFile.exists()) {
				index++;
				mDestFile = String.format("%s %d", dest, index);
				destFile = new File(mDestFile);
			}
			
			if (mSourceFile.startsWith("smb://"))
				mCopyType = COPY_TYPE_SAMBA;
			else if (mSourceFile.startsWith("afp://"))
				mCopyType = COPY_TYPE_AFP;
			else if (mSourceFile.startsWith("ftp://"))
				mCopyType = COPY_TYPE_FTP;
			else
				mCopyType = COPY_TYPE_HTTP;
	
			mCancel = false;
			mUpdateProgress = 0;
		} catch (Exception e) {
			
		}	
	}
	
	public BUZZPlayer getDelegate()
	{
		return mDelegate;
	}
}
