/*
 * Runs a com.sun HttpServer on a free loopback port, with one context that sends every request to
 * handle, which maps the URI path onto a file under root. Handlers run on a cached thread pool, so
 * a PUT held on putGate or a GET held on getSteps does not block other requests. The hook fields
 * are volatile because the test thread sets them and handler threads read them. Tests set these
 * hooks before they send the request that should use them.
 */
package com.zendatia.BUZZPlayer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Test counterpart of a WebDAV server: serves a folder on loopback with PROPFIND (depth 1),
 * MKCOL, MOVE, DELETE, PUT and GET. When login ("user:password") is set, a request without that
 * Basic authorization gets 401. When putGate is set, a PUT waits for it before reading; when
 * getSteps is set, a GET takes one of its permits before sending each half of the file.
 */
class DavResponder implements AutoCloseable {
	final File root;
	/**
	 * Holds a single count, so it opens at the first PUT and lets a test wait until an upload has
	 * reached the server.
	 */
	final CountDownLatch putStarted = new CountDownLatch(1);
	volatile CountDownLatch putGate;
	volatile Semaphore getSteps;
	volatile String login;
	private final HttpServer server;

	DavResponder(File root) throws IOException {
		this.root = root;
		// Port 0 lets the system choose a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The server's address as the app writes it: "dav://127.0.0.1:port". */
	String url() {
		return "dav://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The status starts at 201, which is the answer a PUT gets when its copy succeeds.
	 */
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(root, path);
		int status = 201;
		byte[] body = new byte[0];
		if (login != null && !("Basic " + Base64.getEncoder().encodeToString(login.getBytes("UTF-8")))
				.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"dav\"");
			ex.sendResponseHeaders(401, -1);
			ex.close();
			return;
		}
		try {
			switch (ex.getRequestMethod()) {
				case "PROPFIND":
					StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
					entry(xml, path, f);
					File[] children = f.listFiles();
					// Removing a trailing slash first avoids a double slash: "/share/" and
					// "Movies" give "/share/Movies".
					for (int i = 0; children != null && i < children.length; i++)
						entry(xml, path.replaceAll("/$", "") + "/" + children[i].getName(), children[i]);
					body = xml.append("</D:multistatus>").toString().getBytes("UTF-8");
					// A missing target still gets an empty multistatus body, because entry writes
					// nothing for a file that does not exist.
					status = f.exists() ? 207 : 404;
					break;
				case "MKCOL":
					status = f.mkdir() ? 201 : 405;
					break;
				case "MOVE":
					// Only the path of the Destination URI is used, so its host and port are
					// ignored.
					File to = new File(root, URI.create(ex.getRequestHeaders().getFirst("Destination")).getPath());
					status = f.renameTo(to) ? 201 : 409;
					break;
				case "DELETE":
					status = delete(f) ? 204 : 404;
					break;
				case "PUT":
					// The latch is counted down before the gate, so a test can see that a PUT has
					// arrived while it is still held.
					putStarted.countDown();
					if (putGate != null)
						putGate.await();
					Files.copy(ex.getRequestBody(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
					break;
				// Every other method, GET included, is answered with the file's bytes.
				default:
					status = f.isFile() ? 200 : 404;
					body = f.isFile() ? Files.readAllBytes(f.toPath()) : body;
					// Each half needs a permit: the headers and the first half wait for the first,
					// and the rest waits for the second. A 200000-byte file goes out as 100000
					// bytes and then 100000.
					if (getSteps != null && f.isFile()) {
						getSteps.acquire();
						ex.sendResponseHeaders(status, body.length);
						ex.getResponseBody().write(body, 0, body.length / 2);
						ex.getResponseBody().flush();
						getSteps.acquire();
						ex.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
						ex.close();
						return;
					}
			}
		} catch (Exception e) {
			// Any failure, including an interrupted wait or a failed copy, is answered with 500.
			status = 500;
		}
		// A length of -1 tells HttpServer that no body follows.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/**
	 * The multi-argument URI constructor percent-encodes the href, so "/share/holiday film.mp4"
	 * becomes "/share/holiday%20film.mp4". A directory gets a trailing slash, and its properties
	 * carry a collection type instead of a length.
	 */
	private static void entry(StringBuilder xml, String path, File f) throws Exception {
		if (!f.exists())
			return;
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		String href = new URI(null, null, path + (f.isDirectory() && !path.endsWith("/") ? "/" : ""), null).toASCIIString();
		xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop>")
				.append(f.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>"
						: "<D:resourcetype/><D:getcontentlength>" + f.length() + "</D:getcontentlength>")
				.append("<D:getlastmodified>").append(rfc1123.format(new Date(f.lastModified())))
				.append("</D:getlastmodified></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that is not empty. Only the
	 * result for f itself is returned.
	 */
	private static boolean delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		return f.delete();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
