/*
 * Declares one native call that extracts a tar file into an output directory and returns an int
 * status.
 */
package com.zendatia.BUZZPlayer.decompress;

public class Untar {

	// ####################
    // Native Interface
    // ####################

    public native static int 	nativeUntarFile(String strInputFilePath, String strOutputDirPath);
	
}
