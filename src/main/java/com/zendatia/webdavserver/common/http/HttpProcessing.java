package com.zendatia.webdavserver.common.http;

import java.io.IOException;

/**
 * What answers one kind of request (a handler of an HttpServer).
 */
public interface HttpProcessing
{
	void process(HttpRequest request, HttpResponse response) throws IOException;
}
