package com.zendatia.BUZZPlayer.baseUI;

import com.zendatia.webdavserver.common.util.MimeTypes;

/**
 * MIME lookups for the file browsers; the table is the one the file sharing server uses.
 */
public class MimeUtils {

	/**
	 * Takes an extension without its dot; returns null when the extension is unknown.
	 */
	public static String guessMimeTypeFromExtension(String extension) {
		return MimeTypes.ext2mimeType(extension);
	}
}
