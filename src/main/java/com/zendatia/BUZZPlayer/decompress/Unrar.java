/*
 * Declares native calls that open a RAR archive, extract it to a directory with a comments flag,
 * and close it.
 */
package com.zendatia.BUZZPlayer.decompress;

public class Unrar {

	// ####################
    // Native Interface
    // ####################
    public native static int   	nativeUnrarFileTo(String strDir, Boolean bComments);
    public native static int	nativeUnrarOpenFile(String strArchivePath);
    public native static int	nativeUnrarCloseFile();
	
}
