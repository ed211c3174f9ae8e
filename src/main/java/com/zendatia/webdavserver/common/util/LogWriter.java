package com.zendatia.webdavserver.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Where the servers' log lines go: always to the Android log, and with toFile set also to
 * "server.log" in the given folder. A folder that cannot be written only leaves the file out.
 */
public class LogWriter
{
	private static final String TAG = "webdavserver";
	private PrintWriter _file = null;

	public LogWriter(boolean toFile, File dir)
	{
		if (toFile)
		{
			try
			{
				dir.mkdirs();
				_file = new PrintWriter(new FileWriter(new File(dir, "server.log"), true), true);
			}
			catch (IOException e)
			{
				Log.w(TAG, "no log file in " + dir + ": " + e.getMessage());
			}
		}
	}

	public synchronized void write(String line)
	{
		Log.d(TAG, line);
		if (_file != null)
			_file.println(line);
	}
}
