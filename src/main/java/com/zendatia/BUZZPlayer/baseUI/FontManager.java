package com.zendatia.BUZZPlayer.baseUI;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists the fonts installed on the device.
 */
public class FontManager {

	private static final String[] FONT_DIRS = { "/system/fonts", "/system/font", "/data/fonts" };

	/**
	 * Maps each TrueType/OpenType file in the system font folders to its font name. The map is
	 * empty where none of the folders exists.
	 */
	public static HashMap<String, String> enumerateFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		for (String dir : FONT_DIRS) {
			File[] files = new File(dir).listFiles();
			if (files == null)
				continue;
			for (File file : files) {
				String fileName = file.getName();
				String lower = fileName.toLowerCase(Locale.US);
				if (!lower.endsWith(".ttf") && !lower.endsWith(".otf"))
					continue;
				String name = readFontName(file);
				if (name == null || name.trim().length() == 0)
					name = fileName.substring(0, fileName.length() - 4);
				fonts.put(file.getAbsolutePath(), name);
			}
		}
		return fonts;
	}

	/**
	 * Reads the full font name (name id 4) from the font's 'name' table, or null when the file
	 * has none or cannot be read.
	 */
	private static String readFontName(File file) {
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			in.seek(4);
			int numTables = in.readUnsignedShort();
			for (int i = 0; i < numTables; i++) {
				in.seek(12 + 16 * i);
				if (in.readInt() != 0x6E616D65) // 'name'
					continue;
				in.skipBytes(4);
				long table = in.readInt() & 0xFFFFFFFFL;
				in.seek(table + 2);
				int count = in.readUnsignedShort();
				long strings = table + in.readUnsignedShort();
				for (int r = 0; r < count; r++) {
					in.seek(table + 6 + 12 * r);
					int platform = in.readUnsignedShort();
					in.skipBytes(4);
					int nameId = in.readUnsignedShort();
					int length = in.readUnsignedShort();
					int offset = in.readUnsignedShort();
					if (nameId != 4)
						continue;
					byte[] bytes = new byte[length];
					in.seek(strings + offset);
					in.readFully(bytes);
					// Macintosh names are single-byte; Unicode and Windows names are UTF-16BE.
					return new String(bytes, platform == 1 ? "ISO-8859-1" : "UTF-16BE");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
}
