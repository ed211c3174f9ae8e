/*
 * Wraps a native 7z extractor in two ways. One method extracts a single named entry and turns the
 * native status into a Boolean. The other empties or creates a temporary directory and makes it
 * the native working directory. It then extracts the whole archive there and returns the paths
 * that appear directly inside that directory.
 */
package com.zendatia.BUZZPlayer.decompress;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;

import java.io.File;
import java.util.ArrayList;

public class LZMAExtractor {

	// ####################
    // Native Interface
    // ####################
	public native static int	nativeDo7zExtractEntry(String strArchivePath, String strArchiveEntry, String strOutputDir);
	public native static int	nativeChDir(String path);

    /**
     * A status of 0 gives true, and any other code gives false.
     */
    public static Boolean extractArchiveEntry(String strArchivePath, String strArchiveEntry, String strOutputDir) {

        int res = LZMAExtractor.nativeDo7zExtractEntry(strArchivePath, strArchiveEntry, strOutputDir);
        if(res == 0) {
            return true;
        }
        else {
            return false;
        }
    }

	public static ArrayList<String> extract7zArchive(String strArchivePath, String strMyTempDir) {
		
		File myTmpFileDir = new File(strMyTempDir);
		Boolean bExist = myTmpFileDir.exists();
		Boolean bIsDir = myTmpFileDir.isDirectory();
    	
        // A plain file sitting at the temp path is deleted. Because bIsDir is false, control then
        // falls to the mkdir branch below.
        if (bExist && (!bIsDir)) {
        	bExist = myTmpFileDir.delete();
        }
		
        if (bExist && bIsDir) { //目录存在，先清除掉
        	String[] arrUnzippedFiles = myTmpFileDir.list();
			for (int i=0; i< arrUnzippedFiles.length; i++ ) {
				String strExtractedFiles = strMyTempDir + "/" + arrUnzippedFiles[i];
        		File deleteItem = new File(strExtractedFiles);
				CommonUtility.deleteItem(deleteItem);
			}
        }
        else { //目录不存在
        	myTmpFileDir.mkdir();
        }

		// The working directory must change before the extraction call, because that call is given
		// no entry and no output directory.
		Boolean bRet = nativeChDir(strMyTempDir) == 0;
		int res = nativeDo7zExtractEntry(strArchivePath, null, null);
		// A non-zero status returns null, not an empty list.
		if (res != 0)
			return null;


		ArrayList<String> arrFullNamePathes = new ArrayList<String>();
		// Only names directly inside the temp directory are listed; nested folders are not walked.
		String[] arrUnzippedFiles = myTmpFileDir.list();
		for (int i=0; i< arrUnzippedFiles.length; i++ ) {
			String strExtractedFiles = strMyTempDir + "/" + arrUnzippedFiles[i];
			arrFullNamePathes.add(strExtractedFiles);
		}
		
		return arrFullNamePathes;
	}
	

}
