package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;

import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.http.HttpProcessing;

/**
 * Base of the handlers: the repository they answer from and the app context.
 */
public abstract class HandlerBase implements HttpProcessing
{
	protected Context _context;
	protected S3Repository _repository;

	protected HandlerBase(Context context, S3Repository repository)
	{
		_context = context;
		_repository = repository;
	}
}
