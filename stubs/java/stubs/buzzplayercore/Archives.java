package stubs.buzzplayercore;

import com.github.junrar.Archive;
import com.github.junrar.Junrar;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the archivers of the native engine: the JNI functions of the decompress natives
 * (Untar, Unrar, LZMAExtractor) in stubs/native/buzzplayercore.c call these methods, which
 * extract with commons-compress (tar, ar, cpio, zip, and the same wrapped in gzip/bzip2/xz; 7z)
 * and junrar (rar). Each returns 0 for success and 1 for failure, as the callers read it.
 */
public class Archives {

	/** The "working directory" that LZMAExtractor.nativeChDir sets, since Java cannot chdir. */
	private static String sCwd = ".";

	/** The archive opened by Unrar.nativeUnrarOpenFile, until nativeUnrarCloseFile. */
	private static File sRar;

	public static int untar(String archive, String outDir) {
		try (InputStream raw = new BufferedInputStream(new FileInputStream(archive))) {
			InputStream in = raw;
			try {
				in = new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(raw));
			} catch (CompressorException notCompressed) {
			}
			ArchiveInputStream<?> entries = new ArchiveStreamFactory().createArchiveInputStream(in);
			for (ArchiveEntry e; (e = entries.getNextEntry()) != null; )
				write(e, entries, outDir);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	public static int chDir(String dir) {
		sCwd = dir;
		return 0;
	}

	/** Extracts entry (every entry when null) into outDir, or into the chDir folder when null. */
	public static int extract7z(String archive, String entry, String outDir) {
		try (SevenZFile z = SevenZFile.builder().setFile(archive).get()) {
			InputStream current = new InputStream() {
				public int read() throws IOException { return z.read(); }
				public int read(byte[] b, int off, int len) throws IOException { return z.read(b, off, len); }
			};
			for (SevenZArchiveEntry e; (e = z.getNextEntry()) != null; )
				if (entry == null || entry.equals(e.getName()))
					write(e, current, outDir != null ? outDir : sCwd);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	public static int rarOpen(String archive) {
		try (Archive a = new Archive(new File(archive))) {
			sRar = new File(archive);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/** Creates outDir, which the caller lists afterwards. */
	public static int rarExtractTo(String outDir) {
		try {
			File dir = new File(outDir);
			dir.mkdirs();
			Junrar.extract(sRar, dir);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	public static int rarClose() {
		sRar = null;
		return 0;
	}

	private static void write(ArchiveEntry e, InputStream in, String dir) throws IOException {
		File f = new File(dir, e.getName());
		if (e.isDirectory()) {
			f.mkdirs();
			return;
		}
		f.getParentFile().mkdirs();
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
