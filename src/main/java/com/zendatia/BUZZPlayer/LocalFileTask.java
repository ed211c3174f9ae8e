/*
 * Runs one file operation on a background thread over a list of source items: copy, move, rename,
 * delete, compress to zip, or extract archives, chosen by an action id. Most actions first walk
 * the sources to get a total item count, a total byte size and a per-path size table. The items
 * are then processed while a running byte count grows, and publishProgress turns that count into a
 * percent. Progress, the success flag and the lists of processed and resulting items reach the UI
 * thread through an optional progress dialog and a listener. The setters should be called before
 * execute, since onPreExecute and the action methods read those fields. After finishing or
 * cancelling, the task drops its listener and source data.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.baseUI.ProgressDialogFragment;
import com.zendatia.BUZZPlayer.decompress.LZMAExtractor;
import com.zendatia.BUZZPlayer.decompress.Unrar;
import com.zendatia.BUZZPlayer.decompress.Untar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The first type argument is unused. Progress values are percents computed from byte counts, and
 * the task produces no result value; outcomes travel through fields to onPostExecute.
 */
public class LocalFileTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Each callback runs on the UI thread, from onPreExecute, onProgressUpdate, onPostExecute or
	 * onCancelled, when a listener is set at that moment.
	 */
	public interface OnLocalFileTaskListener {
		public void onLocalFileTaskPreExecute();

		public void onLocalFileTaskProgressUpdate(int percent);

		/**
		 * processedItems holds the sources that finished, and destinationItems the paths they
		 * produced. After a failure both lists still hold the items completed before it.
		 */
		public void onLocalFileTaskPostExecute(boolean isSuccess,
				ArrayList<LocalItemInfo> processedItems, ArrayList<LocalItemInfo> destinationItems);

		public void onLocalFileTaskCancelled();
	}

	/**
	 * actionMoveOneFile rewrites canonical paths that start with SDCARD_PATH so they start with
	 * LEGACY_PATH instead, but only when LEGACY_PATH exists.
	 */
	public static final String SDCARD_PATH = "/storage/emulated/0"; 
	public static final String LEGACY_PATH = "/storage/emulated/legacy"; 
	
	/**
	 * Byte count of each read and write chunk when zipping and when extracting zip or gzip data.
	 */
	static final int BUFFER = 2048;

	private boolean mIsSuccess;
	private String mDestFolder;
	/**
	 * Running byte count, turned into a percent as 100 * processed / total. When mTotalSize is 0,
	 * Java double division gives NaN for 0 processed bytes, which casts to 0, and Infinity for
	 * more, which casts to Integer.MAX_VALUE.
	 */
	private long mProcessedSize;
	private long mTotalSize;
	private OnLocalFileTaskListener mFileTaskListener;

	/**
	 * One of the R.id.action* ids handled in doInBackground. Any other id does nothing, and
	 * mIsSuccess stays false.
	 */
	private int mActionTypeId;

	private ArrayList<LocalItemInfo> mSourceItems;

	private FragmentManager mFragmentManager;
	private boolean mIsShowProgressDialog;
	private ProgressDialogFragment mProgressDialog;

	/**
	 * Files and directories each count as one item. The dialog title shows mTotalItems minus
	 * mProcessedItemsNumber as the number of items remaining.
	 */
	private int mTotalItems;
	private int mProcessedItemsNumber;
	public static final String STR_KEY_TOTAL_ITEMS = "total_items";
	public static final String STR_KEY_TOTAL_SIZE = "total_size";
	/**
	 * Stays false while calculateSourceInfos walks the sources. Meanwhile the dialog shows a
	 * generic title and the "Processing" message instead of counts and sizes.
	 */
	private boolean mSourceItemsCalculated = false;

	public native String nativeRealPath(String orgPath);
	
	private ProgressDialogFragment.OnClickDismissDialogListener mOnClickDismissDialogListener;

	/**
	 * For rename this is the full target path from the constructor. For compress, actionCompress
	 * sets it to the zip file path.
	 */
	private String mDestPath;

	/**
	 * Maps each path string visited by getTotalItemInfoFromPath to its byte count. Lookups by
	 * other path strings fall back to 0 through getLong's default.
	 */
	private Bundle mSourceItemSizes;

	private ArrayList<LocalItemInfo> mProcessedItems; 
	private ArrayList<LocalItemInfo> mDestinationItems; 
	
	/**
	 * When false, copy and move ask BUZZLocalFileBrowser for a unique name in the destination
	 * folder instead of using folder + "/" + name.
	 */
	private boolean mIsReplace;
	
	/**
	 * decompressItem resets this flag for each archive. The format-specific extractors set it, and
	 * decompressItem reads it back to decide success.
	 */
	private boolean mDecompressFailed;
	
	private Context mContext = null;
	
	/**
	 * This form never shows a progress dialog, because mFragmentManager stays null. destFolder
	 * goes only into mDestFolder, even for rename.
	 */
	public LocalFileTask(Context context, ArrayList<LocalItemInfo> sourceItems,
			String destFolder, int actionTypeId) {
		mSourceItems = new ArrayList<LocalItemInfo>();
		if ((sourceItems != null) && (sourceItems.size() > 0)) {
			mSourceItems.addAll(sourceItems);
		}
		mProcessedItems = new ArrayList<LocalItemInfo>();
		mDestinationItems = new ArrayList<LocalItemInfo>();
		mDestFolder = destFolder;
		mContext = context;
		mActionTypeId = actionTypeId;

		mFragmentManager = null;
		mIsShowProgressDialog = false;
		mSourceItemsCalculated = false;

		mSourceItemSizes = new Bundle();
		
		setIsReplace(false);
	}

	/**
	 * Rename keeps destFolder as the full new path in mDestPath. Every other action treats it as
	 * the folder that receives items.
	 */
	public LocalFileTask(Context context, ArrayList<LocalItemInfo> sourceItems,
			String destFolder, int actionTypeId,
			FragmentManager fragmentManager, boolean isShowProgressDialog) {

		mContext = context;
		
		mSourceItems = new ArrayList<LocalItemInfo>();

		mProcessedItems = new ArrayList<LocalItemInfo>();
		mDestinationItems = new ArrayList<LocalItemInfo>();
		
		if ((sourceItems != null) && (sourceItems.size() > 0)) {
			mSourceItems.addAll(sourceItems);
		}
		if (actionTypeId == R.id.actionRename) {
			// for rename item, we use mDestPath as full path for destination
			mDestPath = destFolder;			
		} else {
			// this is only for the rest of file task, not "rename"
			mDestFolder = destFolder;
		}
		mActionTypeId = actionTypeId;

		mFragmentManager = fragmentManager;
		mIsShowProgressDialog = isShowProgressDialog;
		mSourceItemsCalculated = false;

		mSourceItemSizes = new Bundle();
		
		setIsReplace(false);
	}

	/**
	 * Runs on the worker thread. Each action method records its outcome in mIsSuccess and the item
	 * lists, which onPostExecute passes on.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		switch (mActionTypeId) {
		case R.id.actionCopy:
			actionCopy();
			break;
		case R.id.actionMove:
			actionMove();
			break;
		case R.id.actionRename:
			actionRename();
			break;
		case R.id.actionDelete:
			actionDelete();
			break;
		case R.id.actionCompress:
			actionCompress();
			break;
		case R.id.actionDecompress:
			actionDecompress();
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * Copies items in list order and stops at the first failure. Items copied before the failure
	 * stay in place and are reported in both lists.
	 */
	private void actionCopy() {

		boolean isOK = true;

		calculateSourceInfos();

		for (int idx = 0; idx < mSourceItems.size(); idx++) {
			LocalItemInfo itemInfo = mSourceItems.get(idx);
			String itemPath = itemInfo.getPath();
			String itemName = itemInfo.getName();
			String destPath = mDestFolder + "/" + itemName;
			if(false == isIsReplace()) {
				destPath = BUZZLocalFileBrowser.getUniqueNameInDestinationFolder(itemName, mDestFolder);
			}
			boolean isCurOk = actionCopyOneFile(itemPath, destPath);

			if (isCurOk == false) {
				isOK = false;
				break;
			}
			
			LocalItemInfo destItemInfo = new LocalItemInfo(destPath);
			mDestinationItems.add(destItemInfo); 
			
			mProcessedItems.add(itemInfo);
			
			// For example, 30 of 120 bytes processed gives (int)(3000.0 / 120) = 25.
			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																					// value
																					// from
																					// 0->100
			publishProgress(percentValue);
		}

		mIsSuccess = isOK;

	}

	/**
	 * Zeroes the counters, then publishes 0 before and after the walk. The first update shows the
	 * generic dialog text. The second shows counts and sizes, because mSourceItemsCalculated has
	 * turned true.
	 */
	private void calculateSourceInfos() {
		mTotalItems = 0;
		mTotalSize = 0;
		mProcessedSize = 0;

		mSourceItemsCalculated = false;
		publishProgress(0); // publish progress one time for notifying the
							// progress dialog to show message
		
		Bundle totalBundle = getTotalInfoFromSourceItems(mSourceItems, mSourceItemSizes);
		if(totalBundle != null) {
			mTotalItems = totalBundle.getInt(STR_KEY_TOTAL_ITEMS, 0);
			mTotalSize = totalBundle.getLong(STR_KEY_TOTAL_SIZE, 0);
		}
		
		mSourceItemsCalculated = true;
		publishProgress(0);
	}

	/**
	 * Adds the counts for itemPath, recursively, onto the running totals held in totalBundle. For
	 * a folder holding files of 10 and 20 bytes, the totals grow by 3 items and 30 bytes, and
	 * itemSizes maps the folder to 30 and the files to 10 and 20.
	 */
	public static void getTotalItemInfoFromPath(
			String itemPath, Bundle totalBundle, Bundle itemSizes) {

		if(totalBundle != null) {
			
			int totalItems = totalBundle.getInt(STR_KEY_TOTAL_ITEMS, 0);
			long totalSize = totalBundle.getLong(STR_KEY_TOTAL_SIZE, 0);
			long startSize = totalSize;
			
			if (itemPath != null) {
				File fileSource = new File(itemPath);
				if (fileSource.isDirectory()) {
					String[] children = fileSource.list();
					// The child names come from list() and the loop bound from a separate
					// listFiles() call, so each pass reads the directory listing twice.
					for (int i = 0; i < fileSource.listFiles().length; i++) {
						String subItemPath = (itemPath + "/" + children[i]);
						getTotalItemInfoFromPath(subItemPath, totalBundle, itemSizes);
						// the bundle already holds the running totals including this child
						totalItems = totalBundle.getInt(STR_KEY_TOTAL_ITEMS);
						totalSize = totalBundle.getLong(STR_KEY_TOTAL_SIZE);						
					}
					// The directory itself counts as one item, added after all of its children.
					totalItems++;
				} else {
					totalItems ++;
					// Files add their byte size. A directory adds nothing beyond what its children
					// add.
					totalSize += LocalFileTask.getFileSizeOfPath(itemPath);
				}			
			}

			totalBundle.putInt(STR_KEY_TOTAL_ITEMS, totalItems);
			totalBundle.putLong(STR_KEY_TOTAL_SIZE, totalSize);
			
			// The value stored under the path is the path's own byte count, including everything
			// below a directory. With a 100-byte file followed by a 50-byte file, the second is
			// stored as 50.
			if(itemSizes != null) {
				itemSizes.putLong(itemPath, totalSize - startSize);
			}
		}
	}

	public static long getFileSizeOfPath(String itemPath) {

		File fileSource = new File(itemPath);
		
		return getFileSizeOfFile(fileSource);
	}
	
	/**
	 * Reads the size through a FileChannel. Any exception, such as opening a directory or a
	 * missing path, is printed and the method returns 0.
	 */
	public static long getFileSizeOfFile(File fileSource) {
		
		long fileSize = 0;
				
		FileChannel sourceChannel = null;
		try { // open source channel
			sourceChannel = new FileInputStream(fileSource).getChannel();
			fileSize = sourceChannel.size();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (sourceChannel != null)
					sourceChannel.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fileSize;
	}
	
	/**
	 * Returns a new bundle holding the combined totals of all items. Per-path sizes are added to
	 * the bundle passed in, which the caller owns and may already hold entries.
	 */
	public static Bundle getTotalInfoFromSourceItems(ArrayList<LocalItemInfo> sourceItems, Bundle sourceItemSizes) {

		Bundle totalBundle = new Bundle();
		
		for (int idx = 0; idx < sourceItems.size(); idx++) {
			LocalItemInfo itemInfo = sourceItems.get(idx);
			String itemPath = itemInfo.getPath();
			getTotalItemInfoFromPath(itemPath, totalBundle, sourceItemSizes);
		}
		
		return totalBundle;
	}

	/**
	 * Copies a file, or a directory recursively, to dest. A file copy reports false when fewer
	 * bytes than the source size were transferred, which includes cancellation. An IOException
	 * also reports false.
	 */
	private boolean actionCopyOneFile(String source, String dest) {
		boolean isOK = true;
		try {
			File fileSource = new File(source);
			File destFile = new File(dest);
			// mkdir creates only the last path level, so the parent of dest must already exist.
			// Children are copied depth first, and the first failed child ends the whole copy with
			// false.
			if (fileSource.isDirectory()) {
				if (!destFile.exists()) {
					destFile.mkdir();
				}
				String[] children = fileSource.list();
				for (int i = 0; i < fileSource.listFiles().length; i++) {
					if (!actionCopyOneFile(source + "/" + children[i], dest + "/"
							+ children[i])) {
						return false;
					}
				}
				
				// The directory is counted after its contents, which matches the order in
				// getTotalItemInfoFromPath.
				mProcessedItemsNumber ++;
				int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																						// value
																						// from
																						// 0->100
				publishProgress(percentValue);				
				
				return isOK;
			}

			if (!destFile.exists()) {
				destFile.createNewFile();
			}

			FileChannel sourceChannel = null;
			FileChannel destinationChannel = null;

			try { // open source channel
				// When source and dest are the same path, for example in replace mode into the
				// item's own folder, no bytes move. The stored size is added so the percent still
				// advances.
				if(false == source.equals(dest)) {
					long transferSize = 0;
					sourceChannel = new FileInputStream(fileSource).getChannel();

					// open destination channel
					destinationChannel = new FileOutputStream(destFile).getChannel();						

					// copy in chunks so progress can be reported and the task cancelled
					while (transferSize < sourceChannel.size()) {
						if (isCancelled()) {
							break;
						}
						// Chunks hold 512 KiB. A 1,200,000-byte file moves as 524,288, 524,288 and
						// then 151,424 bytes, with a progress update after each.
						long packageSize = 512 * 1024;
						if (packageSize > (sourceChannel.size() - transferSize)) {
							packageSize = sourceChannel.size() - transferSize;
						}

						if(isCancelled()) {
							break;
						}
						
						// transferFrom reads from the source channel's current position and writes
						// at transferSize in the destination. It may move fewer bytes than
						// requested, and the loop continues from the new offset.
						long writtenSize = destinationChannel.transferFrom(sourceChannel, transferSize, packageSize);
						transferSize += writtenSize;
						mProcessedSize += writtenSize;
						
						int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																								// value
																								// from
																								// 0->100
						publishProgress(percentValue);
						
					}
					// A cancel breaks the loop early, so transferSize is below the file size and
					// the copy reports false.
					if(transferSize == sourceChannel.size()) { 
						isOK = true;
					} else {
						isOK = false;
					}
				} else {
					isOK = true;
					mProcessedSize += mSourceItemSizes.getLong(source, 0);
				}

				mProcessedItemsNumber ++;
				
				int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																						// value
																						// from
																						// 0->100
				publishProgress(percentValue);
			} finally {
				if (sourceChannel != null) {
					sourceChannel.close();
				}
				if (destinationChannel != null) {
					destinationChannel.close();
				}
			}

		} catch (IOException exception) {
			isOK = false;
			exception.printStackTrace();
			Log.e("Local File Copy", exception.getMessage());
		}

		return isOK;

	}

	/**
	 * Deletes items in list order and stops at the first failure. Items deleted before the failure
	 * are reported in mProcessedItems, and no destinations are recorded.
	 */
	private void actionDelete() {

		boolean isOK = true;

		calculateSourceInfos();

		for (int idx = 0; idx < mSourceItems.size(); idx++) {
			LocalItemInfo itemInfo = mSourceItems.get(idx);
			String itemPath = itemInfo.getPath();

			boolean isCurOk = actionDeleteOneFile(itemPath);

			if (isCurOk == false) {
				isOK = false;
				break;
			}
			
			mProcessedItems.add(itemInfo);
			
			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																					// value
																					// from
																					// 0->100
			publishProgress(percentValue);
		}

		mIsSuccess = isOK;

	}

	/**
	 * When deleteItem throws, the exception is printed and isOK keeps its initial value.
	 */
	private boolean actionDeleteOneFile(String source) {

		boolean isOK = true;
		try {
			File fileSource = new File(source);

			isOK = deleteItem(fileSource);

			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																					// value
																					// from
																					// 0->100
			publishProgress(percentValue);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOK;

	}

	/**
	 * Deletes depth first: subfolders through recursion, then files, then the folder itself. The
	 * first failed delete stops the walk, and the folder is then left in place. Each file adds its
	 * stored size to the progress, keyed by its getPath string.
	 */
	private boolean deleteItem(File file) {
		boolean bSuccess;

		try {
			bSuccess = true;
			boolean isDir = file.isDirectory();
			if (isDir) {
				File[] listFiles = file.listFiles();
				// listFiles returns null when the folder cannot be read. Children are then
				// skipped, and the folder delete fails unless the folder is empty.
				if (listFiles != null) {
					for (int i = 0; i < listFiles.length; i++) {
						if (listFiles[i].isDirectory()) {
							if (deleteItem(listFiles[i]) == false) {
								bSuccess = false;
								break;
							}
						} else {
							if (listFiles[i].delete() == false) {
								bSuccess = false;
								break;
							} else {
								mProcessedItemsNumber ++;
								mProcessedSize += mSourceItemSizes.getLong(listFiles[i].getPath(), 0);
								int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
								// value
								// from
								// 0->100
							publishProgress(percentValue);
							}
						}
					}
				}
			}

			if (bSuccess) {
				// Finally delete the top folder
				if (file.delete() == false)
					bSuccess = false;
			}

			mProcessedItemsNumber ++;
			// A directory's bytes were already added through its files. Adding its stored total
			// again would count them twice.
			if (!isDir) {
				mProcessedSize += mSourceItemSizes.getLong(file.getPath(), 0);
			}
			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
			// value
			// from
			// 0->100
		publishProgress(percentValue);
		} catch (Exception e) {
			bSuccess = false;
			e.printStackTrace();
		}

		return bSuccess;
	}

	/**
	 * Same flow as actionCopy, but each item is moved. Both lists are filled only up to the first
	 * failed item.
	 */
	private void actionMove() {

		boolean isOK = true;

		calculateSourceInfos();

		for (int idx = 0; idx < mSourceItems.size(); idx++) {
			LocalItemInfo itemInfo = mSourceItems.get(idx);
			String itemPath = itemInfo.getPath();
			String itemName = itemInfo.getName();
			String destPath = mDestFolder + "/" + itemName;
			if(false == isIsReplace()) {
				destPath = BUZZLocalFileBrowser.getUniqueNameInDestinationFolder(itemName, mDestFolder);
			}

			boolean isCurOk = actionMoveOneFile(itemPath, destPath);

			if (isCurOk == false) {
				isOK = false;
				break;
			}
			
			LocalItemInfo destItemInfo = new LocalItemInfo(destPath);
			mDestinationItems.add(destItemInfo);
			
			mProcessedItems.add(itemInfo);
			
			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																					// value
																					// from
																					// 0->100
			publishProgress(percentValue);
		}

		mIsSuccess = isOK;

	}

	/**
	 * Tries a rename first, which moves nothing when it succeeds. When rename fails, it copies the
	 * source and then deletes it, and it succeeds only if both steps succeed. If either step
	 * fails, the source may be partly copied.
	 */
	private boolean actionMoveOneFile(String source, String dest) {

		boolean isOK = true;

		try { 
			if(source.equals(dest)) {
				isOK = true;
			} else {
				// resolve the real path; use the legacy mount point when it exists
				source = (new File(source)).getCanonicalPath();
				// For example, /storage/emulated/0/Music/a.mp3 becomes
				// /storage/emulated/legacy/Music/a.mp3 when the legacy folder exists.
				if(source.startsWith(SDCARD_PATH) && (new File(LEGACY_PATH)).exists()) {
					source = LEGACY_PATH + source.substring(SDCARD_PATH.length());
				}
				dest = (new File(dest)).getCanonicalPath();
				if(dest.startsWith(SDCARD_PATH) && (new File(LEGACY_PATH)).exists()) {
					dest = LEGACY_PATH + dest.substring(SDCARD_PATH.length());
				}
				
				File fileSource = new File(source);
				isOK = fileSource.renameTo(new File(dest));
				if (isOK == false) {
					// rename failed (e.g. across mount points): copy, then delete the source
					isOK = actionCopyOneFile(source, dest);
					if (isOK == true) {
						isOK = actionDeleteOneFile(source);
					}
				}
			}
			mProcessedItemsNumber ++;
			// The size lookup uses the source string as it stands after canonicalizing and
			// rewriting.
			mProcessedSize += mSourceItemSizes.getLong(source, 0);
			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
																					// value
																					// from
																					// 0->100
			publishProgress(percentValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOK;

	}

	/**
	 * Only the first source item is renamed, to mDestPath. An empty list leaves mIsSuccess true
	 * with nothing done.
	 */
	private void actionRename() {
		boolean isOK = true;

		calculateSourceInfos();

		// the rename action we support only one source path and one destination path
		//
		if(mSourceItems.size() > 0) {
			LocalItemInfo itemInfo = mSourceItems.get(0);
			String itemPath = itemInfo.getPath();

			boolean isCurOk = actionRenameOneFile(itemPath, mDestPath);

			if (isCurOk == false) {
				isOK = false;
			} else {
				LocalItemInfo destItemInfo = new LocalItemInfo(mDestPath);
				mDestinationItems.add(destItemInfo);
				
				mProcessedItems.add(itemInfo);				
			}
		}

		mIsSuccess = isOK;

		int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
		// value
		// from
		// 0->100
		publishProgress(percentValue);
	}

	/**
	 * File.renameTo reports failure by returning false rather than by throwing. The progress adds
	 * the size stored for the source path.
	 */
	private boolean actionRenameOneFile(String source, String dest) {

		boolean isOK = true;

		try {
			File fileSource = new File(source);
			isOK = fileSource.renameTo(new File(dest));
			mProcessedItemsNumber ++;
			mProcessedSize += mSourceItemSizes.getLong(fileSource.getPath(), 0);
			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
			// value
			// from
			// 0->100
		publishProgress(percentValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOK;

	}

	/**
	 * The zip path is chosen before the totals are computed, so the dialog can name it. One item
	 * goes to compressOneItem. Several items are written into a single zip whose entry names all
	 * start with "/Archive/".
	 */
	private void actionCompress() {
		boolean isOK = true;
		mDestPath = getDestinationZipFilePath(); 
		
		calculateSourceInfos(); 
		 
		if (mSourceItems.size() == 1) {
			
			LocalItemInfo itemInfo = mSourceItems.get(0);
			boolean isCurOk = compressOneItem(itemInfo);

			if (isCurOk == false) {
				isOK = false;
			} else {
				LocalItemInfo destItemInfo = new LocalItemInfo(mDestPath);
				mDestinationItems.add(destItemInfo);
				
				mProcessedItems.add(itemInfo);				
			}
		} else {
			// zipping multiple items //
			

			try { /* zip all selected file to one zip file under same current directory*/
				File zipFile = new File(mDestPath);

				FileOutputStream dest = new FileOutputStream(zipFile);
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
				
				for (int idx = 0; idx < mSourceItems.size(); idx++) {
					LocalItemInfo itemInfo = mSourceItems.get(idx);
					File fileItem = new File(itemInfo.getPath());
					// For example, a selected file song.mp3 becomes the entry "/Archive/song.mp3",
					// and a folder's files go below "/Archive/<folder>".
					String relativePath = "/Archive/" + fileItem.getName();

					boolean isCurOk = true;
					if(itemInfo.isDirectory()) {
						isCurOk = compressFolder(itemInfo.getPath(), relativePath, out);
					} else {
						isCurOk = compressFile(itemInfo.getPath(), relativePath, out);
					}

					if (isCurOk == false) {
						isOK = false;
						break;
					} else {
						// Every item that succeeds adds the same zip path, so three items leave
						// that path three times in mDestinationItems.
						LocalItemInfo destItemInfo = new LocalItemInfo(mDestPath);
						mDestinationItems.add(destItemInfo);
						
						mProcessedItems.add(itemInfo);						
					}

				}

				out.close();	

			} catch(FileNotFoundException e) {
				isOK = false;
				e.printStackTrace();
			} catch(IOException e) {
				isOK = false;
				e.printStackTrace();
			}
		}

		mIsSuccess = isOK;
	}

	/**
	 * Picks a zip path that does not exist yet. For one item /a/b.txt, it tries /a/b.txt.zip, then
	 * /a/b.txt1.zip, /a/b.txt2.zip and so on. For several items it uses the first item's folder:
	 * /a/Archive.zip, then /a/Archive 1.zip.
	 */
	private String getDestinationZipFilePath() {
		String zipPath = null;
		try {
			if(mSourceItems.size() == 1) {
				LocalItemInfo firstItemInfo = mSourceItems.get(0);
				String path = firstItemInfo.getPath();
				zipPath = path + ".zip";

				File zipFile = new File(zipPath);
				int index = 1;
				while(zipFile.exists()) {
					zipPath = path + index + ".zip";
					zipFile = new File(zipPath);				

					index ++;
				}
				
			} else {
				LocalItemInfo firstItemInfo = mSourceItems.get(0);
				String path = firstItemInfo.getPath();
				File sourceFile = new File(path);
				String zipPathNoExt = sourceFile.getParent() + "/Archive";
				zipPath = zipPathNoExt + ".zip";

				File zipFile = new File(zipPath);
				int index = 1;
				while(zipFile.exists()) {
					zipPath = zipPathNoExt + " " + index + ".zip";
					zipFile = new File(zipPath);				

					index ++;
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}


		return zipPath;
	}
	
	/**
	 * Writes one file or folder into a new zip at mDestPath. Any exception gives false.
	 */
	private Boolean compressOneItem(LocalItemInfo itemInfo) {
		Boolean value = false;

		try {
			String path = itemInfo.getPath();			
			File sourceFile = new File(path);
			File zipFile = new File(mDestPath);

			FileOutputStream dest = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			// The zip sits in the same folder as the source, so stripping the parent path leaves
			// "/name". For example, /a/b gives the entry prefix "/b".
			String relativePath = path.substring(zipFile.getParent().length());
			if(sourceFile.isDirectory()) {
				value = compressFolder(path, relativePath, out);
			} else {
				value = compressFile(path, relativePath, out);
			}

			out.close();	

		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Writes one zip entry named relativePath, copying BUFFER-sized chunks and adding each chunk's
	 * bytes to the progress. A cancel ends the entry after the current chunk and returns false.
	 */
	private Boolean compressFile(String path, String relativePath, ZipOutputStream out) {
		Boolean value = true;
		BufferedInputStream origin = null;
		try {
			byte data[] = new byte[BUFFER];
			File srcFile = new File(path);
			FileInputStream fi = new FileInputStream(srcFile);
			origin = new BufferedInputStream(fi, BUFFER);
			Log.i("relativePath", "###=relativePath: " + relativePath);
			ZipEntry entry = new ZipEntry(relativePath);
			out.putNextEntry(entry);
			int count;
			while ((count = origin.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
				if(count > 0) {
					mProcessedSize += count;
					int percent = (int) (100 * (1.0 * mProcessedSize) / mTotalSize);
					publishProgress(percent);
				}
				if(isCancelled()) {
					value = false;
					break;
				}
			}

			origin.close(); 

			mProcessedItemsNumber ++;

			int percent = (int) (100 * (1.0 * mProcessedSize) / mTotalSize);
			publishProgress(percent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			value = false;
		} catch (IOException e) {
			e.printStackTrace();
			value = false;
		} finally {
			if (origin != null) {
				try {
					origin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return value;
	}

	/**
	 * Only files become entries, so an empty folder adds nothing to the zip. The first failing
	 * child or a cancel stops the walk with false.
	 */
	private Boolean compressFolder(String path, String relativePath, ZipOutputStream out) {
		Boolean value = true;

		try {
			File sourceFile = new File(path);
			File [] files = sourceFile.listFiles(); 
			if(files != null) {
				for(int i = 0; i < files.length; i ++) {
					File subFile = files[i];
					if(subFile.isDirectory()) {
						value = compressFolder(subFile.getAbsolutePath(), relativePath + "/" + subFile.getName(), out);
						if(value == false) {
							break;
						}
					} else {
						value = compressFile(subFile.getAbsolutePath(), relativePath + "/" + subFile.getName(), out);
						if(value == false) {
							break;
						}
					}

					if(isCancelled()) {
						value = false;
						break;
					}
				}
			}
			
			// The folder counts as one item once its contents are done, matching the item count
			// from the walk.
			mProcessedItemsNumber ++;

			int percent = (int) (100 * (1.0 * mProcessedSize) / mTotalSize);
			publishProgress(percent);
		} catch (Exception e) {
			e.printStackTrace();
			value = false;
		}


		return value;
	}

	/**
	 * Extracts each archive in list order and stops at the first failure. Items in
	 * mDestinationItems are added by the extractors themselves.
	 */
	private void actionDecompress() {
		boolean isOK = true;

		calculateSourceInfos(); 
		
		for (int idx = 0; idx < mSourceItems.size(); idx++) {
			LocalItemInfo itemInfo = mSourceItems.get(idx);			
				
			boolean isCurOk = decompressItem(itemInfo);

			if (isCurOk == false) {
				isOK = false;
				break;
			}
			
			mProcessedItems.add(itemInfo);      
		}

		mIsSuccess = isOK;
	}

	/**
	 * Matches the lowercased path against the suffix lists in a fixed order: zip, rar, 7z, gzip,
	 * then GNU tar, and the first match wins. A path with no known suffix returns false.
	 */
	private Boolean decompressItem(LocalItemInfo itemInfo) {		
		Boolean value = false;
		Boolean processed = false;
		mDecompressFailed = false;
		String path = itemInfo.getPath();
		String lowercaseName = path.toLowerCase();
	 
		int loop = 0;
		
		for(loop = 0; loop < 	BUZZPlayer.kSupportedZipTypes.length; loop ++) {
			if(lowercaseName.endsWith(BUZZPlayer.kSupportedZipTypes[loop])) {
				processed = true;
				decompressZipItem(itemInfo);		
				break;
			}		
		}		
		if(!processed) {
			for(loop = 0; loop < 	BUZZPlayer.kSupportedRarTypes.length; loop ++) {
				if(lowercaseName.endsWith(BUZZPlayer.kSupportedRarTypes[loop])) {
					processed = true;
					decompressRarItem(itemInfo);		
					break;
				}		
			}
		}
		if(!processed) {
			for(loop = 0; loop < 	BUZZPlayer.kSupported7ZTypes.length; loop ++) {
				if(lowercaseName.endsWith(BUZZPlayer.kSupported7ZTypes[loop])) {
					processed = true;
					decompress7zItem(itemInfo);		
					break;
				}		
			}
		}
		if(!processed) {
			for(loop = 0; loop < 	BUZZPlayer.kSupportedGZIPTypes.length; loop ++) {
				if(lowercaseName.endsWith(BUZZPlayer.kSupportedGZIPTypes[loop])) {
					processed = true;
					decompressGZIPItem(itemInfo);		
					break;
				}		
			}
		}
		if(!processed) {
			for(loop = 0; loop < 	BUZZPlayer.kSupportedGNUTARTypes.length; loop ++) {
				if(lowercaseName.endsWith(BUZZPlayer.kSupportedGNUTARTypes[loop])) {
					processed = true;
					decompressGNUTARItem(itemInfo);
					break;
				}		
			}
		}
	
		value = processed && !mDecompressFailed;

		return value;
	}
	
	/**
	 * Extracts into a new hidden temporary folder next to the archive, then moves each top-level
	 * result into the archive's folder, renaming on clashes. mDecompressFailed stays true until
	 * the entry loop finishes, so only errors raised before that point count as a failure.
	 */
	private void decompressZipItem(LocalItemInfo itemInfo) {
		
		try {
			String path = itemInfo.getPath();			
			// decompressing individual zipfile //
			mDecompressFailed = true;
			ZipFile zipfile = new ZipFile(path);

				File file = new File(path); 
				// The progress total becomes the sum of the entries' uncompressed sizes, replacing
				// the total computed from the source items.
				mTotalSize = 0;
				Enumeration<? extends ZipEntry> sizeEntries = zipfile.entries();
				while (sizeEntries.hasMoreElements()) {
					mTotalSize += Math.max(0, sizeEntries.nextElement().getSize());
				}

				String tmpFolder = file.getParent() + "/.tmp"; 
				File tmpFolderFile = new File(tmpFolder);
				// If .tmp exists, underscores are added until the name is free: .tmp_, then
				// .tmp__.
				while (tmpFolderFile.exists()) {
					tmpFolder = tmpFolder + "_";

					tmpFolderFile = new File(tmpFolder);
				} 

				try {
				Enumeration<? extends ZipEntry> e = zipfile.entries();
				while (e.hasMoreElements() && !isCancelled()) {
					ZipEntry entry = (ZipEntry) e.nextElement();

					Log.i("Extracting: ", "### Extracting: " + entry);                 

					BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));      

					int count;           

					byte data[] = new byte[BUFFER];                        

					try {
					String outPath = tmpFolder + "/" + entry.getName();
					// skip entries whose names would place them outside the temporary folder
					boolean isInsideTmpFolder = new File(outPath).getCanonicalPath()
							.startsWith(new File(tmpFolder).getCanonicalPath() + File.separator);
					// Entries whose names end in "/" are directory records. They are skipped, and
					// folders come into being through mkdirs on each file's parent.
					if(!outPath.trim().endsWith("/") && isInsideTmpFolder) {
						File outFile = new File(outPath);
						int index = 1; 

						String pathNoExt = outPath;
						String ext = null;
						// The suffix is split off only when the last dot lies within the final
						// five characters. "clip.mp4" clashes to "clip 1.mp4", while
						// "notes.backup" becomes "notes.backup 1".
						int pos = outPath.lastIndexOf(".");
						if(pos > 0) {
							if(pos >= (outPath.length() - 5)) {
								pathNoExt = outPath.substring(0, pos);
								ext = outPath.substring(pos);
							}
						}

						// This handles archives holding the same name twice inside the temporary
						// folder.
						while(outFile.exists()) {
							outPath = pathNoExt + " " + index;
							if(ext != null) {
								outPath += ext;
							}
							outFile = new File(outPath);
							index ++;
						}
						File outParent = outFile.getParentFile();
						if(!outParent.exists()) {
							outParent.mkdirs();
						}

						FileOutputStream fos = new FileOutputStream(outPath);                                                                  
						BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
						try {
						while ((count = is.read(data, 0, BUFFER))                             
								!= -1) {                       
							dest.write(data, 0, count); 
							// The percent is measured against the summed uncompressed sizes. A
							// cancel ends this entry, and the enumeration loop's isCancelled check
							// ends the rest.
							mProcessedSize += count;
							int percent = (int) (100 * (1.0 * mProcessedSize) / mTotalSize);
							publishProgress(percent);
							if(isCancelled()) {
								break;
							}
						}                          
						dest.flush();                 
						dest.close();  
						} finally {
						dest.close();
						}
						// close the inputstream  //
						is.close();           

					}
					} finally {
						is.close();
					}
				}
				} finally {
				zipfile.close();
				}
				// A cancel also reaches this point, so the entries extracted so far are still
				// moved out.
				mDecompressFailed = false;

				File[] subfiles = tmpFolderFile.listFiles();
				File destFolderFile = file.getParentFile();
				if(subfiles != null) { 
					for(int loop = 0; loop < subfiles.length; loop ++) {
						File sub = subfiles[loop];
						File destSub = new File(destFolderFile.getAbsolutePath() + "/" + sub.getName());
						
						// Existing directories get no suffix split. For example, "Music" clashes
						// to "Music 1", and a file "a.txt" to "a 1.txt".
						if(destSub.exists()) {
							String tmpPath = destSub.getAbsolutePath();
							String tmpPathNoExt = tmpPath;
							String tmpExt = null;
							if(!destSub.isDirectory()) {
								int pos = tmpPath.lastIndexOf(".");
								if(pos > 0) {
									if(pos >= (tmpPath.length() - 5)) {
										tmpPathNoExt = tmpPath.substring(0, pos);
										tmpExt = tmpPath.substring(pos);
									}
								}
							}
							int index = 1;
							while(destSub.exists()) {
								if(tmpExt != null) {
									destSub = new File(tmpPathNoExt + " " + index + tmpExt);
								} else {
									destSub = new File(tmpPathNoExt + " " + index);
								}
								index ++;
							}
						}
						
						sub.renameTo(destSub);
						
						LocalItemInfo destItemInfo = new LocalItemInfo(destSub);
						mDestinationItems.add(destItemInfo);
					}
				}

				// Removes the temporary folder together with anything left in it.
				deleteItem(tmpFolderFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Decompresses one gzip stream into a temporary folder. If the only result is a .tar, it is
	 * unpacked in place. The results are then moved next to the archive. Any exception marks the
	 * item as failed.
	 */
	private void decompressGZIPItem(LocalItemInfo itemInfo) {
		try {
			String path = itemInfo.getPath();			
			// decompressing individual gz file //

				File file = new File(path); 
				// The total is the compressed file length, while progress counts decompressed
				// bytes, so the percent compares the two.
				mTotalSize = file.length();

				String tmpFolder = file.getParent() + "/.tmp"; 
				File tmpFolderFile = new File(tmpFolder);
				while (tmpFolderFile.exists()) {
					tmpFolder = tmpFolder + "_";

					tmpFolderFile = new File(tmpFolder);
				} 
				tmpFolderFile.mkdir();

				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream is = null;
				try {
				is = new BufferedInputStream(new GZIPInputStream(fis));

				int count;           

				byte data[] = new byte[BUFFER];                        

				String destFileName = file.getName();
				// The last three characters are dropped, so "data.tar.gz" becomes "data.tar" and
				// "song.gz" becomes "song".
				destFileName = destFileName.substring(0, destFileName.length() - 3); 
				String outPath = tmpFolder + "/" + destFileName; 
				File outFile = new File(outPath);
				int index = 1; 

				String pathNoExt = outPath;
				String ext = null;
				int pos = outPath.lastIndexOf(".");
				if(pos > 0) {
					if(pos >= (outPath.length() - 5)) {
						pathNoExt = outPath.substring(0, pos);
						ext = outPath.substring(pos);
					}
				}

				while(outFile.exists()) {
					outPath = pathNoExt + " " + index;
					if(ext != null) {
						outPath += ext;
					}
					outFile = new File(outPath);
					index ++;
				}
				File outParent = outFile.getParentFile();
				if(!outParent.exists()) {
					outParent.mkdirs();
				} 

				FileOutputStream fos = new FileOutputStream(outPath);                                                                  
				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
				try {
				while ((count = is.read(data, 0, BUFFER))                             
						!= -1) {                       
					dest.write(data, 0, count); 
					mProcessedSize += count;
					int percent = (int) (100 * (1.0 * mProcessedSize) / mTotalSize);
					publishProgress(percent);
					if(isCancelled()) {
						break;
					}
				}                          
				dest.flush();
				} finally {
				dest.close();
				}
				// close the inputstream  //
				is.close();           

				// check if gzip contains a tar
				File[] subfiles = tmpFolderFile.listFiles(); 
				// Only a single output whose name ends in ".tar" is unpacked. When the untar
				// result is 0, the tar is deleted and the listing is read again, so its contents
				// are what gets moved.
				if ((subfiles != null) && (subfiles.length == 1)) {
					if (subfiles[0].getName().endsWith(".tar")) {
						int un_result = Untar.nativeUntarFile(subfiles[0].getPath(), subfiles[0].getParent()); 
						/* delete the gnutar   */ 
						if(un_result == 0) {
							subfiles[0].delete();
							subfiles = tmpFolderFile.listFiles();
						}
					}
				}
				
				File destFolderFile = file.getParentFile();

				if(subfiles != null) {

					for(int loop = 0; loop < subfiles.length; loop ++) {
						File sub = subfiles[loop];
						File destSub = new File(destFolderFile.getAbsolutePath() + "/" + sub.getName());
						if(destSub.exists()) {
							String tmpPath = destSub.getAbsolutePath();
							String tmpPathNoExt = tmpPath;
							String tmpExt = null;
							if(!destSub.isDirectory()) {
								int pos1 = tmpPath.lastIndexOf(".");
								if(pos1 > 0) {
									if(pos1 >= (tmpPath.length() - 5)) {
										tmpPathNoExt = tmpPath.substring(0, pos1);
										tmpExt = tmpPath.substring(pos1);
									}
								}
							}  
							// This reuses the counter from the clash loop above, restarting it at
							// 1.
							index = 1;
							while(destSub.exists()) {
								if(tmpExt != null) {
									destSub = new File(tmpPathNoExt + " " + index + tmpExt);
								} else {
									destSub = new File(tmpPathNoExt + " " + index);
								}
								index ++;
							}
						}
						sub.renameTo(destSub);

						LocalItemInfo destItemInfo = new LocalItemInfo(destSub);
						mDestinationItems.add(destItemInfo);
					}
				}

				deleteItem(tmpFolderFile);
				} finally {
					if (is != null) {
						is.close();
					}
					fis.close();
				}
		} catch (Exception e) {
			mDecompressFailed = true;
			e.printStackTrace();
		}
	}
	/**
	 * Extracts into "<archive> Folder" next to the archive. The last dot in "x.rar Folder" is more
	 * than five characters from the end, so a clash appends a number with no space, giving "x.rar
	 * Folder1".
	 */
	private void decompressRarItem(LocalItemInfo itemInfo) {
		try {
			String path = itemInfo.getPath();			
			// extract into a new folder next to the archive //
			String outPath = path + " Folder";          
			File outFile = new File(outPath); 
			int index = 1;  
			
			String pathNoExt = outPath;
			String ext = null;
			int pos = outPath.lastIndexOf(".");
			if(pos > 0) {
				if(pos >= (outPath.length() - 5)) {
					pathNoExt = outPath.substring(0, pos);
					ext = outPath.substring(pos);
				}
			}
			 
			while(outFile.exists()) {
				outPath = pathNoExt + index;
				if(ext != null) {
					outPath += ext;
				}

				outFile = new File(outPath);
				index ++;
			}
			// Extraction and close run only when the open returns 0. A nonzero result from either
			// call marks the item as failed.
			int result = Unrar.nativeUnrarOpenFile(path);
			if(result == 0) {
				result = Unrar.nativeUnrarFileTo(outPath, true);

				Unrar.nativeUnrarCloseFile();
			}
			mDecompressFailed = (result != 0);
			if(result == 0) {
				String[] contents = outFile.list(); 
				// When exactly one item was extracted, it is moved up beside the archive and the
				// output folder is removed. With several items they stay in the folder, and no
				// destination is recorded.
				if(contents.length == 1) {
					// a single extracted item is moved up next to the archive
					String subItem = outPath + "/" + contents[0];
					File subFile = new File(subItem);
					// Going up two levels from the extracted item reaches the archive's own
					// folder.
					String movingFilePath = subFile.getParentFile().getParentFile().getPath() + "/" + subFile.getName();
					File movingFile = new File(movingFilePath);
					
					pathNoExt = movingFilePath;
					ext = null;
					pos = movingFilePath.lastIndexOf(".");
					if(pos > 0) {
						if(pos >= (movingFilePath.length() - 5)) {
							pathNoExt = movingFilePath.substring(0, pos);
							ext = movingFilePath.substring(pos);
						}
					}
					// Clash suffixes start at 0 and have no space: "song.mp3" becomes "song0.mp3",
					// then "song1.mp3".
					index = 0;
					while(movingFile.exists()) { 
						movingFilePath = pathNoExt + index;
						if(ext != null) {
							movingFilePath += ext;
						}
						movingFile = new File(movingFilePath);
						index ++;
					}

					subFile.renameTo(movingFile);

					LocalItemInfo destItemInfo = new LocalItemInfo(movingFile);
					mDestinationItems.add(destItemInfo);

					deleteItem(outFile);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same layout as the rar case, but the extractor returns the list of extracted paths, and null
	 * marks the item as failed. A single path is moved up two folder levels beside the archive.
	 */
	private void decompress7zItem(LocalItemInfo itemInfo) {
		try {
			String path = itemInfo.getPath();			
			// extract into a new folder next to the archive //
			String outPath = path + " Folder";          
			File outFile = new File(outPath); 
			int index = 1;  
			
			String pathNoExt = outPath;
			String ext = null;
			int pos = outPath.lastIndexOf(".");
			if(pos > 0) {
				if(pos >= (outPath.length() - 5)) {
					pathNoExt = outPath.substring(0, pos);
					ext = outPath.substring(pos);
				}
			}
			 
			while(outFile.exists()) {
				outPath = pathNoExt + index;
				if(ext != null) {
					outPath += ext;
				}

				outFile = new File(outPath);
				index ++;
			}
			
			ArrayList<String> contents = LZMAExtractor.extract7zArchive(path, outPath);
			
			if(contents == null) { // open error
				Log.e("decompress7zItem", "### decompress7zItem :: null result");
				mDecompressFailed = true;
				return;
			}
			
			if(contents.size() == 1) {
				String subItem = contents.get(0);
				File subFile = new File(subItem);
				String movingFilePath = subFile.getParentFile().getParentFile().getPath() + "/" + subFile.getName();
				File movingFile = new File(movingFilePath);

				pathNoExt = movingFilePath;
				ext = null;
				pos = movingFilePath.lastIndexOf(".");
				if(pos > 0) {
					if(pos >= (movingFilePath.length() - 5)) {
						pathNoExt = movingFilePath.substring(0, pos);
						ext = movingFilePath.substring(pos);
					}
				}
				index = 0;
				
				while(movingFile.exists()) { 
					movingFilePath = pathNoExt + index;
					if(ext != null) {
						movingFilePath += ext;
					}
					movingFile = new File(movingFilePath);
					index ++;
				}

				subFile.renameTo(movingFile); 

				LocalItemInfo destItemInfo = new LocalItemInfo(movingFile);
				mDestinationItems.add(destItemInfo);

				deleteItem(outFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the output folder before the native untar call. A result of 0 counts as success, and
	 * then a single extracted item is moved beside the archive as in the rar case.
	 */
	private void decompressGNUTARItem(LocalItemInfo itemInfo) {
		
		try {
			String path = itemInfo.getPath();			
			// extract into a new folder next to the archive //
			String outPath = path + " Folder";          
			File outFile = new File(outPath); 
			int index = 1;  
			
			String pathNoExt = outPath;
			String ext = null;
			int pos = outPath.lastIndexOf(".");
			if(pos > 0) {
				if(pos >= (outPath.length() - 5)) {
					pathNoExt = outPath.substring(0, pos);
					ext = outPath.substring(pos);
				}
			}
			 
			while(outFile.exists()) {
				outPath = pathNoExt + index;
				if(ext != null) {
					outPath += ext;
				}

				outFile = new File(outPath);
				index ++;
			}
			outFile.mkdir();
			int result = Untar.nativeUntarFile(path, outPath);
			mDecompressFailed = (result != 0);
			if(result == 0) {
				String[] contents = outFile.list(); 
				if(contents.length == 1) {
					String subItem = outPath + "/" + contents[0];
					File subFile = new File(subItem);
					String movingFilePath = subFile.getParentFile().getParentFile().getPath() + "/" + subFile.getName();
					File movingFile = new File(movingFilePath);

					pathNoExt = movingFilePath;
					ext = null;
					pos = movingFilePath.lastIndexOf(".");
					if(pos > 0) {
						if(pos >= (movingFilePath.length() - 5)) {
							pathNoExt = movingFilePath.substring(0, pos);
							ext = movingFilePath.substring(pos);
						}
					}
					index = 0;
					
					while(movingFile.exists()) { 
						movingFilePath = pathNoExt + index;
						if(ext != null) {
							movingFilePath += ext;
						}
						movingFile = new File(movingFilePath);
						index ++;
					}

					subFile.renameTo(movingFile); 

					LocalItemInfo destItemInfo = new LocalItemInfo(movingFile);
					mDestinationItems.add(destItemInfo );

					deleteItem(outFile);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates and shows the dialog only once, then fills in its starting text before notifying the
	 * listener.
	 */
	@Override
	protected void onPreExecute() {
		if (shouldShowProgressDialog()) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialogFragment(getOnClickDismissProgressDialogListener());
				mProgressDialog.show(mFragmentManager, "progress_dialog");
			}
			updateProgressDialog(0);
		}

		if (getFileTaskListener() != null) {
			getFileTaskListener().onLocalFileTaskPreExecute();
		}
		super.onPreExecute();

	}

	/**
	 * dismissAllowingStateLoss lets the dialog close even after the activity state has been saved.
	 * cleanUpMemory does not clear the processed and destination lists handed to the listener.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (shouldShowProgressDialog()) {
			if (mProgressDialog != null) {
				mProgressDialog.dismissAllowingStateLoss();
			}
			mProgressDialog = null;
		}

		if (getFileTaskListener() != null) {
			getFileTaskListener().onLocalFileTaskPostExecute(mIsSuccess, mProcessedItems, mDestinationItems);
		}

		cleanUpMemory();
	}
	
	/**
	 * Drops the listener, the dialog dismiss listener, the fragment manager, the source list and
	 * the per-path sizes. Any later progress or callback therefore reaches no one.
	 */
	private void cleanUpMemory() {
		setFileTaskListener(null);
				
		mSourceItems.clear();
		mDestFolder = null;
		mDestPath = null;
		
		mOnClickDismissDialogListener = null;
		mFragmentManager = null;
		mSourceItemSizes.clear();
	}

	/**
	 * The dialog ignores the published value and recomputes the percent from the byte fields,
	 * while the listener receives the value as published.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {

		if (shouldShowProgressDialog()) {
			updateProgressDialog(values[0]);
		}

		if (getFileTaskListener() != null) {
			getFileTaskListener().onLocalFileTaskProgressUpdate(values[0]);
		}

		super.onProgressUpdate(values);
	}

	/**
	 * The title shows mTotalItems minus mProcessedItemsNumber. For example, with 3 items found and
	 * 1 processed, the title reads 2 items remaining. Rename always uses a fixed title.
	 */
	private void updateProgressDialog(int percent) {
		if (mProgressDialog != null) {
			int percentValue = (int) (100 * (1.0 * mProcessedSize) / mTotalSize); // percent
			mProgressDialog.setProgressBarValue(percentValue);
			String titleText = null;
			long remainItems = mTotalItems - mProcessedItemsNumber;
			switch (mActionTypeId) {
			case R.id.actionCopy:
				if(mSourceItemsCalculated) {
					titleText = CommonUtility.getLocalizedString(
							R.string.Copying_d_items_to_s, remainItems,
							BUZZLocalFileBrowser.getNameOfLocalPath(mDestFolder));
				} else {
					titleText = CommonUtility.getLocalizedString(
							R.string.Copying);					
				}
				break;
			case R.id.actionMove:
				if(mSourceItemsCalculated) {
					titleText = CommonUtility.getLocalizedString(
							R.string.Moving_d_items_to_s, remainItems,
							BUZZLocalFileBrowser.getNameOfLocalPath(mDestFolder));
				} else {
					titleText = CommonUtility.getLocalizedString(
							R.string.Moving);	
				}
				break;
			case R.id.actionRename:
				titleText = CommonUtility.getLocalizedString(
						R.string.Rename);
				break;
			case R.id.actionDelete:
				if (mSourceItemsCalculated) {
					titleText = CommonUtility.getLocalizedString(
							R.string.Deleting_d_items, remainItems);
				} else {
					titleText = CommonUtility.getLocalizedString(
							R.string.Deleting);					
				}
				break;
			case R.id.actionCompress:
				if(mSourceItemsCalculated) {
					titleText = CommonUtility.getLocalizedString(
							R.string.Compressing_d_items_to_s, remainItems,
							BUZZLocalFileBrowser.getNameOfLocalPath(mDestPath));	
				} else {
					titleText = CommonUtility.getLocalizedString(
							R.string.Compress);
				}
				break;
			case R.id.actionDecompress:
				if(mSourceItemsCalculated) {
					// Only the first source's name is shown, even when several archives are
					// extracted.
					titleText = CommonUtility.getLocalizedString(
							R.string.Decompressing_s, mSourceItems.get(0).getName());
				} else {
					titleText = CommonUtility.getLocalizedString(
							R.string.Decompress);
				}
				break;
			default:
				break;
			}
			
			// Every title has the tap-to-cancel hint appended on a second line through the s_n_s
			// format.
			titleText = CommonUtility.getLocalizedString(R.string.s_n_s, titleText, CommonUtility.getLocalizedString(R.string.TapHereToCancel));
			String messageText;
			if(!mSourceItemsCalculated) {
				messageText = CommonUtility.getLocalizedString(R.string.Processing);
			} else {
				// Once the totals are known, the message reads as processed size of total size,
				// each formatted by stringFromFileSize.
				messageText = CommonUtility.getLocalizedString(
						R.string.s_of_s,
						CommonUtility.stringFromFileSize(mProcessedSize),
						CommonUtility.stringFromFileSize(mTotalSize));				
			}
			
			mProgressDialog.setTitleText(titleText);
			mProgressDialog.setMessageText(messageText);
		}
	}
		
	@Override
	protected void onCancelled(Void result) {
		if (getFileTaskListener() != null) {
			getFileTaskListener().onLocalFileTaskCancelled();
		}
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		
		// The base implementation calls onCancelled(), where cleanUpMemory runs. The listener is
		// detached first so it is notified only once.
		setFileTaskListener(null);
		super.onCancelled(result);
	}

	/**
	 * Notifies the listener, closes the dialog and clears task state.
	 */
	@Override
	protected void onCancelled() {
		if (getFileTaskListener() != null) {
			getFileTaskListener().onLocalFileTaskCancelled();
		}
				
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		
		cleanUpMemory();
		
		super.onCancelled();
	}
	
	public OnLocalFileTaskListener getFileTaskListener() {
		return mFileTaskListener;
	}

	public void setFileTaskListener(OnLocalFileTaskListener mListener) {
		mFileTaskListener = mListener;
	}

	/**
	 * The dialog needs both the flag from the constructor and a fragment manager to show on.
	 */
	private boolean shouldShowProgressDialog() {
		return mIsShowProgressDialog && (mFragmentManager != null);
	}

	/**
	 * Handed to the progress dialog when onPreExecute creates it, so it must be set before
	 * execute.
	 */
	public ProgressDialogFragment.OnClickDismissDialogListener getOnClickDismissProgressDialogListener() {
		return mOnClickDismissDialogListener;
	}

	public void setOnClickDismissProgressDialogListener(
			ProgressDialogFragment.OnClickDismissDialogListener mOnClickDismissDialogListener) {
		this.mOnClickDismissDialogListener = mOnClickDismissDialogListener;
	}

	public boolean isIsReplace() {
		return mIsReplace;
	}

	/**
	 * Read for each item inside actionCopy and actionMove on the worker thread. Set it before
	 * execute so every item sees the same value.
	 */
	public void setIsReplace(boolean mIsReplace) {
		this.mIsReplace = mIsReplace;
	}
	
	
}
