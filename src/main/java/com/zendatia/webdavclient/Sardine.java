package com.zendatia.webdavclient;

import android.net.Uri;

import com.github.sardine.impl.SardineImpl;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * WebDAV client of the server browser and the downloader, handing on to com.github.sardine. A URL
 * may carry the login as "user:password@" (percent-encoded); it is taken out of the URL and used as
 * the credentials. Only plain http is registered, because httpclient's https socket factory clashes
 * with the older copies of those classes inside Android.
 */
public class Sardine {
	private final SardineImpl mSardine = new SardineImpl(HttpClientBuilder.create().setConnectionManager(
			new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())));

	public List<DavResource> list(String url) throws IOException {
		List<DavResource> resources = new ArrayList<DavResource>();
		for (com.github.sardine.DavResource res : mSardine.list(withoutLogin(url))) {
			resources.add(new DavResource(res));
		}
		return resources;
	}

	public void createDirectory(String url) throws IOException {
		mSardine.createDirectory(withoutLogin(url));
	}

	public void delete(String url) throws IOException {
		mSardine.delete(withoutLogin(url));
	}

	public void move(String sourceUrl, String destinationUrl) throws IOException {
		mSardine.move(withoutLogin(sourceUrl), withoutLogin(destinationUrl));
	}

	/**
	 * Sends length bytes read from dataStream as they are read, so a counting stream shows the
	 * progress.
	 */
	public void put(String url, InputStream dataStream, long length) throws IOException {
		mSardine.put(withoutLogin(url), dataStream, null, true, length);
	}

	/**
	 * Closes the client and its connections from any thread, so a running request ends with an
	 * IOException. The instance is not used again afterwards.
	 */
	public void abort() throws IOException {
		mSardine.shutdown();
	}

	private String withoutLogin(String url) {
		int start = url.indexOf("://") + 3;
		int end = url.indexOf('/', start);
		int at = url.lastIndexOf('@', end < 0 ? url.length() : end);
		if (at < start) {
			return url;
		}
		String login = url.substring(start, at);
		int colon = login.indexOf(':');
		String user = Uri.decode(colon < 0 ? login : login.substring(0, colon));
		if (!user.isEmpty()) {
			mSardine.setCredentials(user, colon < 0 ? null : Uri.decode(login.substring(colon + 1)));
		}
		return url.substring(0, start) + url.substring(at + 1);
	}
}
