/*
 * Stand-in for an AirPlay video receiver (a device such as a TV box), for runs and tests here. An
 * HTTP listener on 127.0.0.1, registered over JmDNS on loopback as _airplay._tcp, answering the
 * AirPlay video requests: POST /play (Content-Location and Start-Position body), POST /rate?value=,
 * GET /scrub ("duration: D\nposition: P"), POST /scrub?position= and POST /stop. It fetches no
 * media: the duration is the one it is given, and the position moves with the clock at the rate
 * it was told. It keeps every request line it was sent, and what /play told it.
 */
package stubs.airplay;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class AirPlayReceiver implements Closeable {
	private final double mDuration;
	private final ServerSocket mServer;
	private final JmDNS mJmDNS;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private String mContentLocation;
	private String mStartPosition;
	private double mRate;
	private double mPosition;
	private long mPositionTime = System.currentTimeMillis();

	/** Starts listening and announces itself under the given name, playing media of that length (s). */
	public AirPlayReceiver(String name, double duration) throws IOException {
		mDuration = duration;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mServer = new ServerSocket(0, 50, loopback);
		Thread acceptThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = mServer.accept();
						Thread connectionThread = new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
						connectionThread.setDaemon(true);
						connectionThread.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptThread.setDaemon(true);
		acceptThread.start();
		mJmDNS = JmDNS.create(loopback, name);
		mJmDNS.registerService(ServiceInfo.create("_airplay._tcp.local.", name, mServer.getLocalPort(), ""));
	}

	/** Request lines received so far, as "POST /rate?value=0.0". */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	public synchronized String getContentLocation() {
		return mContentLocation;
	}

	public synchronized String getStartPosition() {
		return mStartPosition;
	}

	public synchronized double getRate() {
		return mRate;
	}

	public synchronized double getPosition() {
		long now = System.currentTimeMillis();
		mPosition = Math.min(mDuration, mPosition + mRate * (now - mPositionTime) / 1000.0);
		mPositionTime = now;
		return mPosition;
	}

	public void close() throws IOException {
		mJmDNS.unregisterAllServices();
		mJmDNS.close();
		mServer.close();
	}

	/** Answers the requests of one persistent connection until the client closes it. */
	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
				int length = 0;
				for (String header = readLine(in); header != null && header.length() > 0; header = readLine(in)) {
					if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
						length = Integer.parseInt(header.substring(15).trim());
					}
				}
				byte[] body = new byte[length];
				in.readFully(body);
				String[] request = line.split(" ");
				mRequests.add(request[0] + " " + request[1]);
				String reply = answer(request[0], request[1], new String(body, StandardCharsets.UTF_8));
				String head = reply == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n";
				byte[] replyBody = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
				out.write((head + (replyBody.length > 0 ? "Content-Type: text/parameters\r\n" : "")
						+ "Content-Length: " + replyBody.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(replyBody);
				out.flush();
			}
			socket.close();
		} catch (IOException e) {
			// connection lost
		}
	}

	/** @return the reply body, or null for a request this receiver does not know */
	private synchronized String answer(String method, String target, String body) {
		String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
		String query = target.contains("=") ? target.substring(target.indexOf('=') + 1) : null;
		if (method.equals("POST") && path.equals("/play")) {
			for (String bodyLine : body.split("\n")) {
				if (bodyLine.startsWith("Content-Location:")) {
					mContentLocation = bodyLine.substring(17).trim();
				} else if (bodyLine.startsWith("Start-Position:")) {
					mStartPosition = bodyLine.substring(15).trim();
				}
			}
			mPosition = mDuration * Double.parseDouble(mStartPosition);
			mPositionTime = System.currentTimeMillis();
			mRate = 1.0;
			return "";
		} else if (method.equals("POST") && path.equals("/rate") && query != null) {
			getPosition();
			mRate = Double.parseDouble(query);
			return "";
		} else if (method.equals("GET") && path.equals("/scrub")) {
			return String.format(Locale.ROOT, "duration: %f\nposition: %f\n", mDuration, getPosition());
		} else if (method.equals("POST") && path.equals("/scrub") && query != null) {
			getPosition();
			mPosition = Double.parseDouble(query);
			return "";
		} else if (method.equals("POST") && path.equals("/stop")) {
			mRate = 0;
			mPosition = 0;
			return "";
		}
		return null;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				return line.size() > 0 ? line.toString("UTF-8") : null;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}
}
