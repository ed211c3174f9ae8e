/*
 * Answers a HEAD request for a file from the repository's metadata, setting headers only;
 * HttpResponse.writeTo then sends the Content-Length as the entity length with empty content.
 */
package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;

import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.S3Resource;
import com.zendatia.webdavserver.common.S3UrlName;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpResponse;
import com.zendatia.webdavserver.common.util.Util;

import java.io.IOException;

/**
 * Handler for HEAD request: the headers a GET of the file would have, without content.
 */
public class HandlerHead extends HandlerBase
{
	HandlerHead(Context context, S3Repository repository)
	{
		super(context, repository);
	}

	@Override
	public void process(HttpRequest request, HttpResponse response) throws IOException
	{
		S3UrlName href = request.getUrl();
		// 403 when the shared folder is missing; folders and missing paths both get 404 below.
		if (!_repository.isAvailable())
		{
			response.setResponseStatus(403);
		}
		else if (!_repository.objectExists(href) || _repository.isFolder(href))
		{
			response.setResponseStatus(404);
		}
		else
		{
			S3Resource resource = _repository.getResource(href);
			response.setResponseHeader("last-modified", Util.getHttpDate(resource.getLastModified()));
			// This header is what writeTo turns into the reported length, e.g. a 1048576-byte file
			// advertises 1048576 with no body.
			response.setResponseHeader("Content-Length", String.valueOf(resource.getLength()));
			response.setResponseHeader("Accept-Ranges", "bytes");
			response.setContentType(resource.getContentType());
		}
	}
}
