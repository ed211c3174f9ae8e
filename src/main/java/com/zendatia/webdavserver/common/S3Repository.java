package com.zendatia.webdavserver.common;

import java.io.File;
import java.io.IOException;

/**
 * The files a server shares, addressed by S3UrlName paths below one root folder.
 */
public interface S3Repository
{
	boolean isAvailable();

	boolean objectExists(S3UrlName name);

	boolean isFolder(S3UrlName name);

	File rootDirectory() throws IOException;

	S3Resource getResource(S3UrlName name);

	void createFolder(S3UrlName name) throws IOException;

	void deleteObject(S3UrlName name) throws IOException;

	void move(S3UrlName from, S3UrlName to) throws IOException;
}
