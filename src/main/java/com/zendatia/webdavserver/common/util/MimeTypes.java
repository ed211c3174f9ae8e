/*
 * Turns a file extension into a MIME type through a map that a static initializer builds once,
 * when the class loads, from a flat array of extension and type pairs; the repository uses it for
 * Content-Type and supplies its own fallback when null comes back.
 */
package com.zendatia.webdavserver.common.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * The project's table of file extensions (without the dot, any case) and their MIME types.
 */
public class MimeTypes
{
	/**
	 * Each even index holds a lowercase extension without its dot and the next odd index holds its
	 * type, so the array length must stay even or the loader reads past the end and class loading
	 * fails; several extensions may share one type.
	 */
	private static final String[] kTypes = {
		// video
		"mp4", "video/mp4", "m4v", "video/x-m4v", "mov", "video/quicktime", "3gp", "video/3gpp",
		"avi", "video/x-msvideo", "divx", "video/divx", "wmv", "video/x-ms-wmv", "asf", "video/x-ms-asf",
		"mkv", "video/x-matroska", "webm", "video/webm", "flv", "video/x-flv", "swf", "application/x-shockwave-flash",
		"mpg", "video/mpeg", "mpeg", "video/mpeg", "mpv", "video/mpeg", "m1v", "video/mpeg", "m2v", "video/mpeg",
		"vob", "video/mpeg", "dat", "video/mpeg", "ts", "video/mp2t", "m2t", "video/mp2t", "m2ts", "video/mp2t",
		"mts", "video/mp2t", "ogv", "video/ogg", "ogm", "video/ogg", "rm", "application/vnd.rn-realmedia",
		"rmvb", "application/vnd.rn-realmedia-vbr", "ram", "audio/x-pn-realaudio", "dv", "video/x-dv",
		"h265", "video/hevc", "hevc", "video/hevc", "265", "video/hevc",
		"m3u8", "application/vnd.apple.mpegurl", "m3u", "audio/x-mpegurl",
		// audio
		"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav", "flac", "audio/flac",
		"ogg", "audio/ogg", "oga", "audio/ogg", "opus", "audio/ogg", "wma", "audio/x-ms-wma", "ac3", "audio/ac3",
		"amr", "audio/amr", "mka", "audio/x-matroska", "mid", "audio/midi", "midi", "audio/midi",
		// image
		"png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "bmp", "image/bmp",
		"webp", "image/webp",
		// subtitle
		"srt", "application/x-subrip", "vtt", "text/vtt", "ass", "text/x-ssa", "ssa", "text/x-ssa",
		"smi", "application/smil", "sub", "text/plain",
		// text
		"txt", "text/plain", "html", "text/html", "htm", "text/html", "xml", "text/xml", "css", "text/css",
		"js", "application/javascript", "json", "application/json", "pdf", "application/pdf",
		// archive
		"zip", "application/zip", "rar", "application/x-rar-compressed", "7z", "application/x-7z-compressed",
		"gz", "application/gzip", "bz2", "application/x-bzip2", "tar", "application/x-tar",
		"iso", "application/x-iso9660-image", "apk", "application/vnd.android.package-archive",
	};
	private static final HashMap<String, String> kMap = new HashMap<String, String>();
	static
	{
		// Steps two at a time over the pairs; an extension listed twice would keep the later type,
		// since put replaces the earlier entry.
		for (int i = 0; i < kTypes.length; i += 2)
			kMap.put(kTypes[i], kTypes[i + 1]);
	}

	/**
	 * The MIME type of an extension such as "html" or "MKV"; null when the extension is unknown.
	 */
	public static String ext2mimeType(String ext)
	{
		// Lowercasing with Locale.US keeps the match independent of the device language, so "MKV"
		// finds "mkv"; keys must therefore be stored lowercase, and null or an unknown extension
		// gives null.
		return (ext == null) ? null : kMap.get(ext.toLowerCase(Locale.US));
	}
}
