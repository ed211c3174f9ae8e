package com.zendatia.webdavserver.common;

import java.net.URLDecoder;
import java.util.LinkedList;

/**
 * The path a request URL (or a Destination URL) names in a repository: scheme, host and query are
 * dropped, escapes decoded and "." and ".." segments resolved, so "/a/../b/" gives "/b" and no
 * path climbs above the root "/".
 */
public class S3UrlName
{
	private final String _uri;

	public S3UrlName(String url)
	{
		String path = url;
		int scheme = path.indexOf("://");
		if (scheme >= 0)
		{
			int slash = path.indexOf('/', scheme + 3);
			path = (slash >= 0) ? path.substring(slash) : "/";
		}
		int query = path.indexOf('?');
		if (query >= 0)
			path = path.substring(0, query);
		try
		{
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		}
		catch (Exception e)
		{
			// a malformed escape: the path is kept as sent
		}
		LinkedList<String> segments = new LinkedList<String>();
		for (String segment : path.split("/"))
		{
			if (segment.equals(".."))
			{
				if (!segments.isEmpty())
					segments.removeLast();
			}
			else if (segment.length() > 0 && !segment.equals("."))
			{
				segments.add(segment);
			}
		}
		StringBuilder uri = new StringBuilder();
		for (String segment : segments)
			uri.append('/').append(segment);
		_uri = (uri.length() == 0) ? "/" : uri.toString();
	}

	private S3UrlName(String uri, boolean resolved)
	{
		_uri = uri;
	}

	/**
	 * The decoded path, starting with "/".
	 */
	public String getUri()
	{
		return _uri;
	}

	/**
	 * The folder holding this path; null for the root.
	 */
	public S3UrlName getParent()
	{
		if (_uri.equals("/"))
			return null;
		int slash = _uri.lastIndexOf('/');
		return new S3UrlName((slash == 0) ? "/" : _uri.substring(0, slash), true);
	}
}
