/*
 * Watches a folder through FileObserver and passes each reported event to every registered
 * listener. Registration and the copy taken in onEvent share one lock on this object, and the
 * listeners are called outside that lock, on the thread that delivers FileObserver events.
 */
package com.zendatia.BUZZPlayer.baseUI;

import android.os.FileObserver;

import java.util.ArrayList;

public class FolderWatcher extends FileObserver {
	private String mSourcePath;
	private ArrayList<OnFolderWatcherListener> mListeners;
	
	public interface OnFolderWatcherListener {
		public void onFolderWatcherListener(int event, String path);
	}
	
	public FolderWatcher(String path, int mask) {
		super(path, mask);
		this.setSourcePath(path);	
		
		mListeners = new ArrayList<OnFolderWatcherListener>();
	}

	@Override
	public void onEvent(int event, String path) {
		ArrayList<OnFolderWatcherListener> list;
		synchronized (this) {
			// Copying under the lock and dispatching afterwards lets a listener add or remove
			// listeners during a callback without disturbing this loop.
			list = new ArrayList<OnFolderWatcherListener>(getFolderListeners());
		}
		
		for(int idx = 0; idx < list.size(); idx++) {
			OnFolderWatcherListener listener = list.get(idx);
			if(listener != null) 
				listener.onFolderWatcherListener(event, path);
		}
	}

	/**
	 * @return the mSourcePath
	 */
	public String getSourcePath() {
		return mSourcePath;
	}

	/**
	 * @param mSourcePath the mSourcePath to set
	 */
	public void setSourcePath(String mSourcePath) {
		this.mSourcePath = mSourcePath;
	}
	
	public synchronized void addListener(OnFolderWatcherListener listener) {
		if(listener == null)
			return;
		
		ArrayList<OnFolderWatcherListener> list = getFolderListeners();
		// Null and duplicate listeners are ignored, so each listener is called at most once per
		// event.
		if(!list.contains(listener)) {
			list.add(listener);
		}		
	}
	
	public synchronized void removeListener(OnFolderWatcherListener listener) { 
		if(listener == null)
			return;
		
		ArrayList<OnFolderWatcherListener> list = getFolderListeners();
		list.remove(listener);
	}
	
	/**
	 * @return the mListeners
	 */
	public synchronized ArrayList<OnFolderWatcherListener> getFolderListeners() {
		// Recreates the list if it is missing, so callers get the live, non-null list rather than
		// a copy.
		if(mListeners == null) {
			mListeners = new ArrayList<OnFolderWatcherListener>();
		}
		
		return mListeners;
	}

	
	public synchronized void removeAllListener() {
		ArrayList<OnFolderWatcherListener> list = getFolderListeners();
		list.clear();
	}
}
