/*
 * An HTTP server that answers only GET and HEAD. It registers their handlers in init when the
 * repository is available and dispatches each request by its method name. The GET handler is given
 * this server so that it can ask the media player whether a path is still awaiting transcoding.
 */
package com.zendatia.webdavserver.dav.webdav;

import com.zendatia.BUZZPlayer.BUZZMediaPlayer;
import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.webdavserver.common.S3Log;
import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.http.HttpProcessing;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpStreamingServer extends HttpServer
{
	 /**
	  * A raw map from method name to handler. init fills it, and getProcessing reads it.
	  */
	 private final Map _handlers = new HashMap();
	
	/**
	 * Creates a new instance of HttpStreamingServer
	 */
	public HttpStreamingServer(int port, S3Repository repository ,S3Log log, BUZZPlayer context) {
		super(port, repository, log, context);
		
	}
	
	public Boolean isWaitingForTranscodingFile(String fileName)
	{
		// The answer is false when no media player instance exists.
		Boolean result = false;
		BUZZMediaPlayer player = _context.getMediaPlayerInstance();
		if(player != null)
		{
			result = player.isWaitingForTranscodingFile(fileName);
		}
		return result;
	}

	@Override
	protected void init(S3Repository repository)
	{
		// When the repository is unavailable the map stays empty, and every request then gets a
		// null handler.
		if (_repository.isAvailable())
		{
			_handlers.put("GET", new HandlerGetLocal(_context,_repository , this));
			_handlers.put("HEAD", new HandlerHead(_context,_repository));		
		}		
	}
	
	public File rootDirectory()
	{
		// Returns null when the repository is null or rootDirectory throws.
		File rootdir = null;
		if (_repository != null)
		{
			try
			{
				rootdir = _repository.rootDirectory();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return rootdir;
	}
	@Override
	protected HttpProcessing getProcessing(HttpRequest request)
	{
		// this is just for debugging purpose ...
        String litmus = request.getHttpHeader("X-Litmus");
        // The X-Litmus header only causes a banner to be logged; dispatch is unchanged.
        if(litmus != null) {
            _log.log("**********");
            _log.log("Litmus test:"+litmus);
            _log.log("**********");
        }
		// Methods not registered, such as PUT, get null.
		return (HandlerBase)_handlers.get( request.getMethod() );
	}
	
	
	
}
