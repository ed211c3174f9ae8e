package com.zendatia.webdavserver.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util
{
	/**
	 * The time (ms since 1970) as an HTTP date, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
	 */
	public static String getHttpDate(long time)
	{
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}
}
