package com.zendatia.webdavserver.common.http;

import com.zendatia.BUZZPlayer.BUZZPlayer;
import com.zendatia.webdavserver.common.S3Log;
import com.zendatia.webdavserver.common.S3Repository;

import org.apache.http.HttpException;
import org.apache.http.HttpRequestFactory;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.impl.io.DefaultHttpRequestParserFactory;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An HTTP server thread on a port. run() first lets the subclass set up its handlers (init), then
 * accepts connections and serves each on its own thread, one request per connection: the
 * request goes to the handler registered for its path, by default to the HttpProcessing that
 * getProcessing picks (501 when it gives none), and its status, headers and content are sent back.
 */
public abstract class HttpServer extends Thread
{
	protected S3Repository _repository;
	protected S3Log _log;
	protected BUZZPlayer _context;
	private final int _port;
	private final UriHttpRequestHandlerMapper _mapper = new UriHttpRequestHandlerMapper();
	private ServerSocket _serverSocket = null;
	private volatile boolean _stopped = false;

	// every method (MKCOL, MOVE, ...) is accepted and may carry a body
	private static final HttpRequestFactory kAnyMethod = new HttpRequestFactory()
	{
		public org.apache.http.HttpRequest newHttpRequest(RequestLine line)
		{
			return new BasicHttpEntityEnclosingRequest(line);
		}

		public org.apache.http.HttpRequest newHttpRequest(String method, String uri)
		{
			return new BasicHttpEntityEnclosingRequest(method, uri);
		}
	};

	public HttpServer(int port, S3Repository repository, S3Log log, BUZZPlayer context)
	{
		_port = port;
		_repository = repository;
		_log = log;
		_context = context;
		setDaemon(true);
		_mapper.register("*", new HttpRequestHandler()
		{
			public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, HttpContext context) throws IOException
			{
				HttpRequest davRequest = new HttpRequest(request);
				HttpResponse davResponse = new HttpResponse();
				HttpProcessing processing = getProcessing(davRequest);
				if (processing == null)
					davResponse.setResponseStatus(501);
				else
					processing.process(davRequest, davResponse);
				davResponse.writeTo(response);
			}
		});
	}

	public int port()
	{
		return _port;
	}

	/**
	 * Serves the requests whose path matches the pattern ("/", "*", "/dir/*") by an httpcore
	 * handler instead of getProcessing.
	 */
	public void register(String pattern, HttpRequestHandler handler)
	{
		_mapper.register(pattern, handler);
	}

	protected abstract void init(S3Repository repository);

	protected abstract HttpProcessing getProcessing(HttpRequest request);

	/**
	 * Whether a client may be served; asked on the connection's thread before its request is read.
	 */
	protected boolean allowClient(InetAddress address)
	{
		return true;
	}

	@Override
	public void run()
	{
		init(_repository);
		HttpService service = new HttpService(HttpProcessorBuilder.create().add(new ResponseDate()).add(new ResponseContent())
				.add(new HttpResponseInterceptor()
				{
					public void process(org.apache.http.HttpResponse response, HttpContext context)
					{
						response.setHeader(HTTP.CONN_DIRECTIVE, HTTP.CONN_CLOSE);
					}
				}).build(), _mapper);
		try
		{
			ServerSocket serverSocket = new ServerSocket(_port);
			synchronized (this)
			{
				_serverSocket = serverSocket;
			}
			if (_stopped)
				serverSocket.close();
			_log.log("listening on port " + _port);
			while (!_stopped)
				serve(service, serverSocket.accept());
		}
		catch (IOException e)
		{
			if (!_stopped)
				_log.log("server on port " + _port + " ended: " + e);
		}
	}

	private void serve(final HttpService service, final Socket socket)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				DefaultBHttpServerConnection connection = new DefaultBHttpServerConnection(8 * 1024, 8 * 1024, null, null, null, null, null,
						new DefaultHttpRequestParserFactory(null, kAnyMethod), null);
				try
				{
					if (allowClient(socket.getInetAddress()))
					{
						connection.bind(socket);
						service.handleRequest(connection, new BasicHttpContext());
					}
				}
				catch (IOException e)
				{
					_log.log("connection from " + socket.getInetAddress() + ": " + e);
				}
				catch (HttpException e)
				{
					_log.log("connection from " + socket.getInetAddress() + ": " + e);
				}
				finally
				{
					try
					{
						connection.shutdown();
						socket.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}).start();
	}

	public void stopserver()
	{
		_stopped = true;
		synchronized (this)
		{
			try
			{
				if (_serverSocket != null)
					_serverSocket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
