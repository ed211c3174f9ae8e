/*
 * Maps S3UrlName paths onto files under one device folder and carries out the WebDAV operations
 * with java.io.File calls, logging each change that succeeds through the S3Log. A failing mkdir,
 * delete or renameTo becomes an IOException, which is how handlers learn of it.
 */
package com.zendatia.webdavserver.common.impl;

import com.zendatia.webdavserver.common.S3Log;
import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.S3Resource;
import com.zendatia.webdavserver.common.S3UrlName;
import com.zendatia.webdavserver.common.util.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A repository over a folder of the device: a name's path is taken below the root folder.
 */
public class S3RepositoryImpl implements S3Repository
{
	private final File _root;
	private final S3Log _log;

	public S3RepositoryImpl(File root, S3Log log)
	{
		_root = root;
		_log = log;
	}

	/**
	 * The name's path starts with "/" and has had its ".." segments resolved by S3UrlName; File
	 * joins it below the root, so "/a/b" under root R gives R/a/b.
	 */
	private File file(S3UrlName name)
	{
		return new File(_root, name.getUri());
	}

	public boolean isAvailable()
	{
		return _root.isDirectory();
	}

	public boolean objectExists(S3UrlName name)
	{
		return file(name).exists();
	}

	public boolean isFolder(S3UrlName name)
	{
		return file(name).isDirectory();
	}

	public File rootDirectory() throws IOException
	{
		if (!_root.isDirectory())
			throw new IOException("no folder " + _root);
		return _root;
	}

	public S3Resource getResource(S3UrlName name)
	{
		final File file = file(name);
		return new S3Resource()
		{
			public InputStream getContent() throws IOException
			{
				return new FileInputStream(file);
			}

			public long getLength()
			{
				return file.length();
			}

			public long getLastModified()
			{
				return file.lastModified();
			}

			public String getContentType()
			{
				String name = file.getName();
				// Everything after the last dot is the extension; a name with no dot gives
				// lastIndexOf -1, so the whole name is looked up, e.g. "README" finds nothing and
				// yields application/octet-stream.
				String type = MimeTypes.ext2mimeType(name.substring(name.lastIndexOf('.') + 1));
				return (type != null) ? type : "application/octet-stream";
			}
		};
	}

	public void createFolder(S3UrlName name) throws IOException
	{
		if (!file(name).mkdir())
			throw new IOException("cannot create " + name.getUri());
		_log.log("created " + name.getUri());
	}

	public void deleteObject(S3UrlName name) throws IOException
	{
		delete(file(name));
		_log.log("deleted " + name.getUri());
	}

	private static void delete(File file) throws IOException
	{
		// listFiles is null for a plain file, so only folders recurse; children go first because
		// File.delete refuses a non-empty folder, and a failure midway leaves the entries already
		// removed gone.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				delete(child);
		}
		if (!file.delete())
			throw new IOException("cannot delete " + file);
	}

	public void move(S3UrlName from, S3UrlName to) throws IOException
	{
		if (!file(from).renameTo(file(to)))
			throw new IOException("cannot move " + from.getUri() + " to " + to.getUri());
		_log.log("moved " + from.getUri() + " to " + to.getUri());
	}
}
