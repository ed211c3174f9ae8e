package com.zendatia.webdavserver.common.http;

import com.zendatia.webdavserver.common.S3UrlName;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request received by an HttpServer, as its handlers read it.
 */
public class HttpRequest
{
	private final org.apache.http.HttpRequest _request;

	public HttpRequest(org.apache.http.HttpRequest request)
	{
		_request = request;
	}

	public String getMethod()
	{
		return _request.getRequestLine().getMethod();
	}

	public S3UrlName getUrl()
	{
		return new S3UrlName(_request.getRequestLine().getUri());
	}

	/**
	 * The target of a MOVE (Destination header); null without one.
	 */
	public S3UrlName getDestination()
	{
		String destination = getHttpHeader("Destination");
		return (destination == null) ? null : new S3UrlName(destination);
	}

	/**
	 * False only for "Overwrite: F"; WebDAV's default is T.
	 */
	public boolean getOverwrite()
	{
		return !"F".equalsIgnoreCase(getHttpHeader("Overwrite"));
	}

	/**
	 * The value of a header, or null when the request has none.
	 */
	public String getHttpHeader(String name)
	{
		Header header = _request.getFirstHeader(name);
		return (header == null) ? null : header.getValue();
	}

	private HttpEntity getEntity()
	{
		return (_request instanceof HttpEntityEnclosingRequest) ? ((HttpEntityEnclosingRequest) _request).getEntity() : null;
	}

	/**
	 * The body, which ends where the request's body ends; null when there is no entity.
	 */
	public InputStream getInputStream() throws IOException
	{
		HttpEntity entity = getEntity();
		return (entity == null) ? null : entity.getContent();
	}

	public boolean hasBody()
	{
		HttpEntity entity = getEntity();
		return entity != null && (entity.getContentLength() > 0 || entity.isChunked());
	}
}
