package com.zendatia.webdavclient;

import java.util.Date;

/**
 * One entry of a WebDAV listing. A folder's path is given without its trailing "/", since the
 * callers compare the path with "/" + name and append "/" + name to it. The root stays "/".
 */
public class DavResource {
	private final com.github.sardine.DavResource mResource;

	DavResource(com.github.sardine.DavResource resource) {
		mResource = resource;
	}

	public String getName() {
		return mResource.getName();
	}

	public String getPath() {
		String path = mResource.getPath();
		return (path.length() > 1 && path.endsWith("/")) ? path.substring(0, path.length() - 1) : path;
	}

	public boolean isDirectory() {
		return mResource.isDirectory();
	}

	public Long getContentLength() {
		return mResource.getContentLength();
	}

	public Date getModified() {
		return mResource.getModified();
	}
}
