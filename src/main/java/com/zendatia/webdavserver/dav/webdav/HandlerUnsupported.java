/*
 * Answers every request it is given with 501 Not Implemented, without touching the request or the
 * repository.
 */
package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;

import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpResponse;

import java.io.IOException;

/**
 * Handler for all unsupported HTTP methods.
 * 
 */

public class HandlerUnsupported extends HandlerBase
{

	HandlerUnsupported(Context context, S3Repository repository)
	{
		super(context, repository);
	}

	/**
	 * @param request
	 *            HttpRequest
	 * @param response
	 *            HttpResponse
	 * 
	 */
	@Override
	public void process(HttpRequest request, HttpResponse response) throws IOException
	{
		// Only the status is set; no headers or body are added here.
		response.setResponseStatus(501);
	}

}
