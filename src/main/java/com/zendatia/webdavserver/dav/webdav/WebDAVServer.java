package com.zendatia.webdavserver.dav.webdav;

import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.webdavserver.common.S3Log;
import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.http.HttpProcessing;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpServer;

import java.util.HashMap;
import java.util.Map;

/**
 * The file sharing server's WebDAV side: GET (listing page, download), HEAD, POST (the page's
 * upload and create-folder forms), MKCOL and MOVE, each by its handler; any other method is
 * unsupported.
 */
public class WebDAVServer extends HttpServer
{
	private final Map<String, HandlerBase> _handlers = new HashMap<String, HandlerBase>();
	private HandlerBase _unsupported;

	public WebDAVServer(int port, S3Repository repository, S3Log log, BUZZPlayer context)
	{
		super(port, repository, log, context);
	}

	@Override
	protected void init(S3Repository repository)
	{
		_handlers.put("GET", new HandlerGet(_context, repository));
		_handlers.put("HEAD", new HandlerHead(_context, repository));
		_handlers.put("POST", new HandlerPost(_context, repository));
		_handlers.put("MKCOL", new HandlerMkcol(_context, repository));
		_handlers.put("MOVE", new HandlerMove(_context, repository));
		_unsupported = new HandlerUnsupported(_context, repository);
	}

	@Override
	protected HttpProcessing getProcessing(HttpRequest request)
	{
		HandlerBase handler = _handlers.get(request.getMethod());
		return (handler != null) ? handler : _unsupported;
	}
}
