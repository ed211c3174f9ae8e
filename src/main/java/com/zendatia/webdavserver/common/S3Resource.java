package com.zendatia.webdavserver.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file of an S3Repository. getContent gives a FileInputStream, so callers may skip to a range.
 */
public interface S3Resource
{
	InputStream getContent() throws IOException;

	long getLength();

	long getLastModified();

	String getContentType();
}
