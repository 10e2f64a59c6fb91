/*
 * Keeps a path, a URL and a Host header value together, each final and set once, for use inside
 * this package.
 */
package com.akamai.amp.media.hls.httpdownloaders;

import java.net.URL;

class Inputs
{
	private final String mPath;

	private final URL mUrl;

	private final String mHostHeader;

	Inputs(String path, URL url, String hostHeader)
	{
		mPath = path;
		mUrl = url;
		mHostHeader = hostHeader;
	}

	String getPath()
	{
		return mPath;
	}

	URL getUrl()
	{
		return mUrl;
	}

	String getHostHeader()
	{
		return mHostHeader;
	}
}
