/*
 * An S3Log that sends each line, with its accumulated prefix and a space, to one LogWriter that
 * every derived logger shares.
 */
package com.zendatia.webdavserver.common.util;

import com.zendatia.webdavserver.common.S3Log;

/**
 * An S3Log writing its prefixed lines to a LogWriter.
 */
public class S3LogImpl implements S3Log
{
	private final LogWriter _writer;
	private final String _prefix;

	public S3LogImpl(LogWriter writer)
	{
		this(writer, "");
	}

	private S3LogImpl(LogWriter writer, String prefix)
	{
		_writer = writer;
		_prefix = prefix;
	}

	public S3Log getLogger(String prefix)
	{
		// Prefixes join without a separator: "A" then "B" gives "AB".
		return new S3LogImpl(_writer, _prefix + prefix);
	}

	public void log(String message)
	{
		_writer.write(_prefix + " " + message);
	}
}
