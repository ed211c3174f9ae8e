package com.zendatia.webdavserver.common;

/**
 * Log of the servers; getLogger gives a log whose lines start with the given prefix.
 */
public interface S3Log
{
	S3Log getLogger(String prefix);

	void log(String message);
}
