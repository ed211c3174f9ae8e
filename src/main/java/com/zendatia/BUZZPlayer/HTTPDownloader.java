/*
 * Copies remote content to local files: a single URL in download, or a whole WebDAV folder tree in
 * downloadWebDAVFolder. The folder copy runs in two passes. First, getWebDAVFolderSize walks the
 * tree and adds every file length into mTotalSize. Then downloadWebDAVSubFolder recreates the
 * folders and calls downloadWebDAVSubFile for each file. Byte counts go to the parent copier's
 * delegate, and mIsCopying is the flag that stopCopying clears to end a read loop.
 */
package com.zendatia.BUZZPlayer;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.zendatia.webdavclient.DavResource;
import com.zendatia.webdavclient.Sardine;
import com.zendatia.webdavclient.SardineFactory;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class HTTPDownloader {
	/**
	 * Acts as the cancel flag: every read loop checks it before each read, so clearing it ends the
	 * copy after the current buffer.
	 */
	public Boolean mIsCopying = false;
	private BUZZFileCopier mParent = null;
	/**
	 * Both fields are shared by every file of one folder copy, so progress is reported against the
	 * folder's total and not against each file.
	 */
	private long mTotalSize = 0;
	private long mProgress = 0;

	public HTTPDownloader(BUZZFileCopier parent) {
		mParent = parent;
		mIsCopying = false;
	}
	public Boolean isCopying() {
		return mIsCopying;
	}
	public void stopCopying() {	
		mIsCopying = false;
	}
	public int updateCopyProgress(long progress,long total) {
		mParent.getDelegate().updateCopyProgress(mParent, progress, total);
		// The return value is always 1.
		return 1;
	}
	public void download(String strSourcePath, String strDestPath) {
		OutputStream writer = null;
		DataInputStream dis = null;
		try {
			writer = new FileOutputStream(new File(strDestPath));
	
			// Spaces are encoded as for the folder listings.
			URL url = new URL(strSourcePath.replace(" ", "%20"));
			URLConnection urlConn = null;

			long progress = 0;
			
			int update = 0;
			
			urlConn = openConnection(url);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);		            	
			 	            	
			dis = new DataInputStream(urlConn.getInputStream());
			mIsCopying = true;
			String length = urlConn.getHeaderField("Content-Length");
			// Without a Content-Length header the size reported to the delegate is -1.
			long size = length != null ? Long.parseLong(length) : -1;
			byte[] buffer = new byte[2048];
             
			while (mIsCopying) {
				int readsize = dis.read(buffer);
				if (readsize <= 0)
					break;
				
				progress += readsize;
				writer.write(buffer, 0, readsize);
				update++;
				// update exceeds 10 on every 11th read, so with the 2048-byte buffer the delegate
				// hears at most once per 22528 bytes, plus a final report after the loop.
				if(update>10){
					mParent.getDelegate().updateCopyProgress(mParent, progress, size);	
					update = 0;
				}
			}
			mParent.getDelegate().updateCopyProgress(mParent, progress, size);	
			// A cancelled copy skips the flush but still closes the stream, leaving a partial file
			// at the destination.
			if(mIsCopying) {
				writer.flush();
			}
			writer.close();
			dis.close();
		} catch (MalformedURLException m) {
		} catch (IOException e) {
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(writer);
			closeQuietly(dis);
		}
		// Reset whether the copy finished, was cancelled or failed; the URL and I/O exceptions
		// above are dropped without any report.
		mIsCopying = false;
	}
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	/** URLConnection leaves out a URL's "user:password@", so the login is sent as Basic authorization. */
	private static URLConnection openConnection(URL url) throws IOException {
		URLConnection urlConn = url.openConnection();
		if (url.getUserInfo() != null)
			urlConn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(Uri.decode(url.getUserInfo()).getBytes(), Base64.NO_WRAP));
		return urlConn;
	}
	/**
	 * Each level lists its folder on a new thread and blocks on join, and subfolders recurse the
	 * same way. A subfolder that fails ends its parent's loop, but the thread's early return does
	 * not change this level's result, which is false only on interruption or an exception outside
	 * the thread.
	 */
	private Boolean getWebDAVFolderSize(final String path) {
		Boolean result = true;
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Sardine sardine = SardineFactory.begin();
					try {
						List<DavResource> resources = sardine.list(path.replace(" ", "%20"));
						int count = 0;
						for (DavResource res:resources) {
							count++;
							String itemName = res.getName();
							// The first entry of a listing may be the folder itself
							if(count==1) {
								String checkPath = "/" + itemName;						
								if (res.getPath().endsWith(checkPath))						
									continue;
							}					
							if(res.isDirectory()) {
								String subPath = path + "/" + res.getName();
								if(!getWebDAVFolderSize(subPath)) 
									return;
							} else {
								Long length = res.getContentLength();						
								// Only file lengths are added; folders add nothing themselves.
								mTotalSize = mTotalSize + length;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				result = false;
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	/**
	 * Writes into the shared mProgress and reports against mTotalSize. It reads only while
	 * mIsCopying is true, so it must be called after downloadWebDAVFolder has set that flag, or it
	 * writes an empty file.
	 */
	public Boolean downloadWebDAVSubFile(String strSourcePath, String strDestPath) {
		Boolean result = true;
		OutputStream writer = null;
		DataInputStream dis = null;
		try {
			writer = new FileOutputStream(new File(strDestPath));
	
			URL url = new URL(strSourcePath.replace(" ", "%20"));
			URLConnection urlConn = null;
			int update = 0;
			
			urlConn = openConnection(url);
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);		            	
			 	            	
			dis = new DataInputStream(urlConn.getInputStream());
			long size = urlConn.getContentLength();
			byte[] buffer = new byte[2048];
             
			while (mIsCopying) {
				int readsize = dis.read(buffer);
				if (readsize <= 0)
					break;
				
				mProgress += readsize;
				writer.write(buffer, 0, readsize);
				update++;
				if(update>10){
					mParent.getDelegate().updateCopyProgress(mParent, mProgress, mTotalSize);	
					update = 0;
				}
			}
			mParent.getDelegate().updateCopyProgress(mParent, mProgress, mTotalSize);	
			writer.flush();
			writer.close();
			dis.close();
		} catch (MalformedURLException m) {
			result = false;
		} catch (IOException e) {
			result = false;
		} finally {
			closeQuietly(writer);
			closeQuietly(dis);
		}
		return result;
	}
	/**
	 * Creates the destination folder if it is missing, then copies each listed entry, recursing
	 * into subfolders. The listing runs on a separate thread that is joined, and a failure from
	 * any child makes the result false.
	 */
	private Boolean downloadWebDAVSubFolder(final String path, final String strDestPath) {
		Boolean result = true;
		
		try {
			boolean isExists = false;
			File destFile = new File(strDestPath);
			isExists = destFile.exists();
			// mkdir creates only the last path element, so the parent of strDestPath must already
			// exist.
			if(!isExists && ((destFile.mkdir())==false)) {
				result = false;
			} else {

				// A one-element array lets the anonymous thread report failure back, because
				// captured locals must be effectively final.
				final boolean[] failed = {false};
				Thread thread = new Thread(new Runnable() {
					public void run() {
						Sardine sardine = SardineFactory.begin();
						try {
							List<DavResource> resources = sardine.list(path.replace(" ", "%20"));
							int count = 0;
							for (DavResource res:resources) {
								count++;
								String itemName = res.getName();
								// The first entry of a listing may be the folder itself
								if(count==1) {
									String checkPath = "/" + itemName;						
									if (res.getPath().endsWith(checkPath))						
										continue;
								}					
							
								String subPath = path + "/" + res.getName();	
								String subDest = strDestPath + "/" + res.getName();
								// Entries whose names would resolve outside the destination, such
								// as "../x", are skipped instead of written.
								if(!isInsideFolder(strDestPath, subDest))
									continue;
							
								if(res.isDirectory()) {
									failed[0] = !downloadWebDAVSubFolder(subPath,subDest);
									if(failed[0])
										return;							
								} else {
									failed[0] = !downloadWebDAVSubFile(subPath,subDest);
									if(failed[0])
										return;
								}	
							}
						} catch (IOException e) {
							failed[0] = true;
							e.printStackTrace();
						}
					}
				});
				thread.start();
				try {
					thread.join();
					if(failed[0])
						result = false;
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					result = false;
				}
			}
		} catch (Exception ex) {
			result = false;
		}
		
		return result;
	}

	/**
	 * Compares canonical paths with a trailing separator added to the base, so "/a/b" does not
	 * count as containing "/a/bc/x"; an I/O error counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String child) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(child).getCanonicalPath();
			if(!base.endsWith(File.separator))
				base = base + File.separator;
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The size pass must finish first so that mTotalSize is known, and mProgress is reset before
	 * the copy. mIsCopying is set here because downloadWebDAVSubFile reads only while it is true.
	 */
	public void downloadWebDAVFolder(String strSourcePath, String strDestPath) {
		try {
			mTotalSize = 0;
			if(getWebDAVFolderSize(strSourcePath)) {
				Log.i("aaa", "### getWebDAVFolderSize: " + mTotalSize);
				mProgress = 0;
				mIsCopying = true;
				
				if(!downloadWebDAVSubFolder(strSourcePath,strDestPath))
					Log.e("aaa", "### downloadWebDAVSubFolder: FAILED");					
			} else {
				Log.e("aaa", "### getWebDAVFolderSize: FAILED");
			}
		} catch (Exception ex) {
		}
		mIsCopying = false;
	}
}
