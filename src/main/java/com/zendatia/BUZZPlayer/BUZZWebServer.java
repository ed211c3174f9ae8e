package com.zendatia.BUZZPlayer;

import android.app.NotificationManager;
import android.os.Environment;

import com.zendatia.webdavserver.common.S3Log;
import com.zendatia.webdavserver.common.impl.S3RepositoryImpl;
import com.zendatia.webdavserver.common.util.LogWriter;
import com.zendatia.webdavserver.common.util.S3LogImpl;
import com.zendatia.webdavserver.dav.webdav.WebDAVServer;

import java.io.File;
import java.net.InetAddress;

/**
 * The file sharing server HTTPService runs on its HTTP port, over the external storage: the home
 * page "/" is HomePageHandler's, every other path goes to the WebDAV handlers by method. Each
 * client is first passed to BUZZPlayer.allowClientToConnect, which asks the user when the
 * WebDAV ask-permission setting is on.
 */
public class BUZZWebServer {
	private BUZZPlayer mPlayer = null;
	private WebDAVServer mServer = null;

	public BUZZWebServer(BUZZPlayer player, NotificationManager notifyManager) {
		mPlayer = player;
	}

	public int getPort() {
		return HTTPService.sharedInstance.getHttpServerPort();
	}

	public void startThread() {
		stopThread();
		File root = Environment.getExternalStorageDirectory();
		S3Log log = new S3LogImpl(new LogWriter(false, new File(root, "log")));
		mServer = new WebDAVServer(getPort(), new S3RepositoryImpl(root, log.getLogger(">s3>")), log.getLogger(">dav>"), mPlayer) {
			@Override
			protected boolean allowClient(InetAddress address) {
				return mPlayer.allowClientToConnect(address.getHostAddress(), true);
			}
		};
		mServer.register("/", new HomePageHandler(mPlayer, getPort()));
		mServer.start();
	}

	public void stopThread() {
		if (mServer != null) {
			mServer.stopserver();
			mServer = null;
		}
	}
}
