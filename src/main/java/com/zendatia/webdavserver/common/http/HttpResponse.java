package com.zendatia.webdavserver.common.http;

import org.apache.http.entity.InputStreamEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer a handler builds: status (200 unless set), headers, content type and content.
 */
public class HttpResponse
{
	private int _status = 200;
	private final Map<String, String> _headers = new LinkedHashMap<String, String>();
	private String _contentType = null;
	private InputStream _content = null;

	public void setResponseStatus(int status)
	{
		_status = status;
	}

	public void setResponseHeader(String name, String value)
	{
		_headers.put(name, value);
	}

	public void setContentType(String type)
	{
		_contentType = type;
	}

	public void setContentStream(InputStream content)
	{
		_content = content;
	}

	/**
	 * Copies the answer into the response httpcore sends. The content is sent with the length of
	 * the Content-Length header (chunked without one). A HEAD answer has that header and no
	 * content; the length is then still reported.
	 */
	void writeTo(org.apache.http.HttpResponse response)
	{
		response.setStatusCode(_status);
		long length = -1;
		for (Map.Entry<String, String> header : _headers.entrySet())
		{
			if (header.getKey().equalsIgnoreCase("Content-Length"))
				length = Long.parseLong(header.getValue());
			else
				response.setHeader(header.getKey(), header.getValue());
		}
		if (_content != null || length >= 0)
		{
			InputStreamEntity entity = new InputStreamEntity((_content != null) ? _content : new ByteArrayInputStream(new byte[0]), length);
			entity.setContentType(_contentType);
			response.setEntity(entity);
		}
	}
}
