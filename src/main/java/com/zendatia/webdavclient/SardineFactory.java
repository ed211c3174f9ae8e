package com.zendatia.webdavclient;

/**
 * Hands out a new WebDAV client for each job. A client that was aborted is not reused.
 */
public class SardineFactory {
	public static Sardine begin() {
		return new Sardine();
	}
}
