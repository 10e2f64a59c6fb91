/*
 * Downloads one HTTP resource with HttpURLConnection; a subclass turns the body stream into a T
 * and reports its size. loadFile unquotes the URL, may send a non-standard host's request to an IP
 * with the name in a Host header, sets user agent, referer, range and cookies, rejects 4xx and 5xx
 * codes, then reads the body, measures bandwidth and records cookies and the final URL. The
 * connection, stream and response code live in instance fields used by each step and by
 * cancelDownload. Download failures return null, and exceptions are kept in a static slot shared
 * by all instances.
 */
package com.akamai.amp.media.hls.httpdownloaders;

import android.os.Build;
import android.util.Log;

import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class HttpDownloader<T>
{
	private static final String TAG = "HttpDownloader";

	/**
	 * Buffer size of the BufferedInputStream wrapped around each response body.
	 */
	protected static final int READ_BUFFER_SIZE = 4096;

	protected static final int STORE_BUFFER_SIZE = 2097152;

	/**
	 * Connection of the current request; replaced by preProcess and createConnection and read by
	 * the post-read, error and cancel paths.
	 */
	HttpURLConnection mConnection = null;
	
	BufferedInputStream mInputStream = null;
	
	/**
	 * Expiration reported by the last connection; HttpURLConnection gives 0 when the response
	 * carries none.
	 */
	private long mExpiration = 0;
	
	/**
	 * Last measured throughput from calculateBandwidth; it stays 0 until a download with positive
	 * size and elapsed time completes.
	 */
	private int mBandwidth = 0;

	private int mLastHttpResponseCode = 0;
	
	/**
	 * When set, read's finally block leaves the connection undisconnected; it stays set until
	 * resetCancelDownload.
	 */
	protected boolean mCancel = false;

	private Hashtable<String, String> mCookies = null;
	
	private String mReferer = "";

	private String mProcessedURL = null;
	
	private boolean mOutOfMemoryRaised = false;

	/**
	 * Static, so every downloader instance writes the same slot; most entry points reset it to
	 * null first, and callers take it through fetchLatestExceptionAndNullify.
	 */
	public static Exception latestException = null; 

	/**
	 * Returns null on failure: an empty or malformed URL, an error status, a null body from the
	 * subclass, or a caught exception. Timing starts here, so the measured bandwidth also covers
	 * opening the connection.
	 */
	public T loadFile(String url, String range, boolean saveCookies) 
	{
		latestException = null;
		
	    Inputs inputs = checkInputs(url);
	    
	    if (inputs == null)
	    	return null;

	    final long startMillis = System.currentTimeMillis();

		return read(inputs, range, saveCookies, startMillis);
	}

	private Inputs checkInputs(String url)
	{
		latestException = null;
		
    	if (url == null || url.length() == 0)
    	{
    		Log.e(getTag(), "URL to download is null or empty");
			
    		return null;
    	}

    	Log.d(getTag(), "Downloading file: " + url.substring(url.lastIndexOf('/') + 1));
		
    	final String cleanUrl = cleanPath(url);
		
		URL allegedlyFinalUrl = null;
		String hostHeader = null;

    	try
    	{
    		// For a non-standard host the request goes to the URL with an IP substituted by
    		// Utils.setIPasHost, while the original host name is kept for the Host header.
    		allegedlyFinalUrl = new URL(cleanUrl);

    		if (Utils.isNonStandardHost(allegedlyFinalUrl.getHost()))
			{
				hostHeader = allegedlyFinalUrl.getHost();
				allegedlyFinalUrl = Utils.setIPasHost(allegedlyFinalUrl);
			}
    	}
    	catch (Exception exception)
    	{
    		// A malformed URL or a failing host substitution returns null with the exception
    		// stored.
    		Log.e(getTag(), cleanUrl + " " + exception.getMessage());
    		latestException = exception;
    		
    		return null;
    	}
    	return new Inputs(cleanUrl, allegedlyFinalUrl, hostHeader);
    }
	
	private T read(Inputs inputs, String range, boolean saveCookies, long startMillis)
	{
        try
        {
        	latestException = null;

        	if (!preProcess(inputs, range))
        		return null;

    		// Kept in a field so cancelDownload can close it while readInputStream is still
    		// consuming it.
    		mInputStream = new BufferedInputStream(mConnection.getInputStream(), READ_BUFFER_SIZE);

			T t = readInputStream(mInputStream);

    		if (mInputStream != null)
    			mInputStream.close();

    		// A null result from the subclass skips bandwidth, cookie and URL bookkeeping.
    		if (t == null)
    			return null;

    		final long stopMillis = System.currentTimeMillis();

    		postRead(inputs.getPath(), saveCookies, stopMillis - startMillis, t);

    		return t;
    	}
    	catch (UnknownHostException uhe)
        {
        	latestException = uhe;
			// Retries through loadFile with the connection's URL when its host is non-standard;
			// otherwise control falls through to return null.
			URL url = mConnection.getURL();

        	if (Utils.isNonStandardHost(url.getHost()))
			{
				return loadFile(url.toString(), range, saveCookies);
			}
        }
        catch (IOException e)
        {
        	latestException = e;
        	
        	try 
        	{
        		// Records the status code when the server answered before the IO failure; if even
        		// that fails, the second exception replaces the first in latestException.
        		mLastHttpResponseCode = mConnection.getResponseCode();
        	} 
        	catch (Exception ex) {
        		latestException = ex;
        		reportException(ex, inputs.getPath());
        	}
        	
    		reportException(e, inputs.getPath());
        }
    	catch (OutOfMemoryError oom)
    	{
    		// Wrapped because latestException holds only Exception; mOutOfMemoryRaised lets
    		// callers tell this case apart.
    		latestException = new RuntimeException(oom);
    		mOutOfMemoryRaised = true;
    		reportException(oom, inputs.getPath());
    	}
        catch (Exception e)
        {
        	latestException = e;
			reportException(e, inputs.getPath());
        }
        finally 
        {
        	// A cancelled download is left to cancelDownload, which closes the stream and
        	// connection itself only on API 20 and lower.
        	if(mConnection!=null && !mCancel)
        		mConnection.disconnect();
		}
        
        return null;
	}

    private void reportException(Throwable ex, String path)
    {
    	Log.e(getTag(), ex.getClass().getCanonicalName() + ": " + ex);
    	Log.e(getTag(), "Url: " + path);
    	ex.printStackTrace();
    }

    /**
     * Must run while mConnection still holds the finished request, since cookies and the final URL
     * come from its headers; saved cookies replace all stored ones because readCookies is told to
     * clear first.
     */
    private void postRead(String path, boolean saveCookies, long time, T t)
	{
        reportBandwidth(path, time, t);
        if (saveCookies)
    		readCookies(mConnection, false, true);
        
        mProcessedURL = getProcessedUrl();
        
        Log.i(getTag(), "mProcessedURL: " + mProcessedURL);
	}

    /**
     * For a 3xx code with a non-blank Location header returns that header; otherwise returns the
     * connection's URL.
     */
    private String getProcessedUrl() 
    {
		if (isRedirect(mLastHttpResponseCode))
		{
		    String loc = mConnection.getHeaderField("Location");  //We first look for a "Location" header

		    if(hasContent(loc))
		    {
		        return loc;
		    }
		}
		return mConnection.getURL().toString();
	}

    private boolean hasContent(String str)
    {
    	return str != null && str.trim().length() > 0;
    }

    private void reportBandwidth(String path, long time, T t)
	{
    	if (t == null)
    		return;

    	int lengthInBytes = getLengthInBytes(t);

    	// Zero or negative lengths leave the previous bandwidth value untouched.
    	if (lengthInBytes <= 0)
    		return;

		mBandwidth = calculateBandwidth(lengthInBytes, time);

    	String fileName = path.substring(path.lastIndexOf('/') + 1);
    	String size = prettyPrintFileSize(lengthInBytes);

    	Log.d(getTag(), "Downlad complete. File: " + fileName + ". Size: " + size + ", Bandwidth: " + mBandwidth + "KB/s");
	}

	/**
	 * Integer division with a strict comparison: 1024 prints "1024bytes" and 3000 prints "2KB".
	 */
	private String prettyPrintFileSize(int size)
	{
		return size > 1024 ? size / 1024 + "KB" : size + "bytes";
	}

	/**
	 * Size is in bytes and time in milliseconds, so 8*size/time is kilobits per second: 100000
	 * bytes in 200 ms gives 800000/200 = 4000.
	 */
	private int calculateBandwidth(int size, long time)
	{
		// A download finishing within the same millisecond has no measurable bandwidth
		if (time <= 0)
			return 0;

		return (int) (8 * size / time);
	}

	private boolean preProcess(Inputs inputs, String range) throws IOException
	{
		// Reset first so a failure while opening leaves no stale code from an earlier download.
		mLastHttpResponseCode = 0;
		mConnection = (HttpURLConnection) inputs.getUrl().openConnection();

		Log.d(getTag(), Utils.getDefaultUserAgent());

		if (inputs.getHostHeader() != null)
		{
			// Restores the original host name after the URL's host was replaced by an IP.
			mConnection.setRequestProperty("Host", inputs.getHostHeader());
		}

		// A user agent preset in AMPPreSettings overrides the default one.
		String userAgent = AMPPreSettings.getPreSettingsInstance().getUserAgent();

		if (userAgent == null)
		{
			userAgent = Utils.getDefaultUserAgent();
		}

		mConnection.setRequestProperty("User-Agent", userAgent);

		if (mReferer.length() > 0)
			mConnection.setRequestProperty("Referer", mReferer);

		if(range != null)
		{
			// The range string is sent verbatim, for example "bytes=0-1023".
			mConnection.addRequestProperty("Range", range);
		}

		if (mCookies != null)
			writeCookies(mConnection, mCookies);

		// Both this call and getResponseCode send the request, so every request property must be
		// set above this line; setting one afterwards throws.
		mExpiration = mConnection.getExpiration();

        mLastHttpResponseCode = mConnection.getResponseCode();

        // Only codes 400 to 599 abort here; any other code proceeds to reading the body.
        if (isError(mLastHttpResponseCode))
        {
        	int separatorIndex = inputs.getPath().lastIndexOf('/');
        	String fileName = inputs.getPath().substring(separatorIndex + 1);

        	Log.e(getTag(), "Aborting download [HTTP response code " + mLastHttpResponseCode + "] for " + fileName);

        	return false;
        }
		return true;
	}

	abstract String getTag();

	/**
	 * Subclasses turn the whole body into a T; returning null makes loadFile return null.
	 */
	public abstract T readInputStream(BufferedInputStream inputStream) throws IOException;

	/**
	 * Byte count of a result, used only for bandwidth and size logging; 0 or less skips both.
	 */
	abstract int getLengthInBytes(T t);

	/**
	 * Strips at most one double quote from each end, so "\"a/b.m3u8\"" becomes a/b.m3u8; quotes
	 * inside the string are kept.
	 */
	private String cleanPath(String url)
	{
        StringBuilder pathBuilder = new StringBuilder(url);

        if(pathBuilder.charAt(0)=='"')
        	pathBuilder.deleteCharAt(0);

        if(pathBuilder.charAt(pathBuilder.length()-1)=='"')
        	pathBuilder.deleteCharAt(pathBuilder.length()-1);

        return pathBuilder.toString();
	}

	/**
	 * An empty table is reported as null, the same value callers see before any cookies exist.
	 */
	public Hashtable<String, String> getCookies()
	{
		if(mCookies != null && mCookies.isEmpty()==false)
		    return mCookies;
		else
			return null;
	}

	public void setCookies(Hashtable<String, String> cookieHashTable)
	{
		mCookies = cookieHashTable;
	}

	/**
	 * Joins entries as "k1=v1; k2=v2" in Hashtable enumeration order, which is not insertion
	 * order; an empty table sends an empty Cookie header.
	 */
	public void writeCookies(HttpURLConnection connection, Hashtable<String, String> cookieHashTable)
	{
		String cookieHeader = "";
		Enumeration<String> hashKeys = cookieHashTable.keys();
		while(hashKeys.hasMoreElements())
		{
			String key = hashKeys.nextElement();
			cookieHeader = cookieHeader + key + "=" + cookieHashTable.get(key);
			if(hashKeys.hasMoreElements())
			{
				cookieHeader = cookieHeader + "; ";
			}
		}
		connection.setRequestProperty("Cookie", cookieHeader);
	}

	/**
	 * Walks header fields from index 1 until a null key. Each Set-Cookie value contributes its
	 * part before the first semicolon, so "sid=abc; Path=/" stores sid=abc, and values lacking a
	 * semicolon or an equals sign are skipped. The first occurrence of a name wins, and remove
	 * clears the table beforehand.
	 */
	public void readCookies(HttpURLConnection connection, boolean shouldPrint, boolean remove)
	{
		if(mCookies==null)
		     mCookies=new Hashtable<String, String>();

		if(remove)
		     mCookies.clear();
		
		for (int i = 1;;i++)
		{
			String headerName = connection.getHeaderFieldKey(i);
			if (headerName == null)
			    break;
			if (headerName.equals("Set-Cookie"))
			{
				String cookieText = connection.getHeaderField(i);

				int semiColonIndex = cookieText.indexOf(";");  // Format: key=value;...
				if (cookieText != null && semiColonIndex > 0)
				{
					String cookieItem = cookieText.substring(0, semiColonIndex);
					int equalSignIndex = cookieItem.indexOf("=");
					if (equalSignIndex == -1)
					    continue;

					if (!mCookies.containsKey(cookieItem.substring(0, equalSignIndex)))
					{
						mCookies.put(cookieItem.substring(0, equalSignIndex), cookieItem.substring(equalSignIndex + 1));

						if (shouldPrint)
						{
							System.out.println("Reading Key: " + cookieItem.substring(0, equalSignIndex));
							System.out.println("        Val: " + cookieItem.substring(equalSignIndex + 1));
						}
					}
				}
			}
		}
	}

	public boolean getDownloadCanceled()
	{
		return mCancel;
	}

	/**
	 * Sets the flag on every API level but closes the stream and connection only on API 20 and
	 * lower, storing any failure there in latestException.
	 */
	public void cancelDownload()
	{
		Log.d(getTag(), "Cancel download requested");

		mCancel = true;

		/*
		 * The input stream and connection are only closed from here up to SDK 20;
		 * otherwise, let the OS take care of reclaiming any socket/threads...
		 */
		if (Build.VERSION.SDK_INT <= 20)
		{
			if (mInputStream != null)
			{
				latestException = null;
				try
				{
					mInputStream.close();

					mInputStream.notify();
				}
				catch(IOException ie)
				{
					latestException = ie;
				}
				catch(Exception e)
				{
					latestException = e;
				}

				try 
				{
					if(mConnection != null)
					{
						mConnection.disconnect();
						mConnection = null;
					}

				} 
				catch(Exception exception) 
				{
					latestException = exception;
				}
			}
		}
	}

	/**
	 * Must be called before reusing an instance after a cancel, or the next read again skips
	 * disconnecting.
	 */
	public void resetCancelDownload()
	{
		mCancel = false;
	}

	public int getLastHttpResponseCode()
	{
		return mLastHttpResponseCode;
	}
	
	public int getBandwidth()
	{
		return mBandwidth;
	}
	
	public long getExpiration()
	{
		return mExpiration;
	}
	
	public void setReferer(String referer)
	{
		mReferer = referer;
	}
	
	public String getProcessedURL()
	{
		return mProcessedURL;
	}

	public boolean isOutOfMemoryRaised()
	{
		return mOutOfMemoryRaised;
	}

	/**
	  * When the original url contains a redirection to another location, we furnish as value for the mime type, the mime type
	  * corresponding to the final url. A possible scenario illustrating this situation is an apache server configured to 
	  * respond to a url corresponding to a folder appending a trailing slash and having a location redirection to the index.html page, as below:
	  * 
	  * http://localhost:8008/azhls_1/ ==> http://localhost:8008/azhls_1/index.html
	  * if mime type for http://localhost:8008/azhls_1/ is resolved at http://localhost:8008/azhls_1/index.html, thus "text/html",
	  * instead of the requested "application/vnd.apple.mpegurl".
	**/
	public boolean resolveMimeType(MediaResource providedMediaResource)
	{
        latestException = null;
        
		// Follows redirects by hand for up to five requests: each 3xx stores Location through
		// setRedirectedUrl and the next attempt connects to what getResourceUrl then returns,
		// while any other code stores the Content-Type, which may be null. Five redirects in a
		// row, a 3xx without Location, or an IOException yield false.
		for (int attempts = 0; attempts < 5; attempts++)
		{
			try
			{
				HttpURLConnection httpConnection = createConnection(providedMediaResource.getResourceUrl());
				if (httpConnection == null)
				{
					return false;
				}

				// Disabled so the 3xx code and its Location header reach this loop.
				httpConnection.setInstanceFollowRedirects(false); //Disable automatic redirection.

				int code = httpConnection.getResponseCode();

				LogManager.log(TAG,  "resolveMimeType conn.getResponseCode() = " + code);

				if (code / 100 == 3)
				{
					String loc = httpConnection.getHeaderField("Location");  // Redirect target

					if (loc == null || loc.length() <= 0)
					{
						return false;
					}

					providedMediaResource.setRedirectedUrl(loc);
				}
				else
				{
					String mime = httpConnection.getContentType();
					providedMediaResource.setMimeType(mime);

					LogManager.log (TAG, "resolveMimeType " + mime);

					return true;
				}
			}
			catch(IOException ie)
			{
				ie.printStackTrace();

				latestException = ie;

				return false;
			}
		}

		return false;
	}

	/**
	 * Repeats the URL cleaning, host substitution and header setup of loadFile but sends no Range
	 * or cookies, and it replaces the shared mConnection.
	 */
	private HttpURLConnection createConnection(String path) throws IOException
    {
    	if (path == null || path.length() == 0)
    	{
    		Log.e(TAG, "URL to download is null or empty");
			
    		return null;
    	}

    	Log.d(TAG, "Downloading file: " + path.substring(path.lastIndexOf('/') + 1));

        StringBuilder pathBuilder = new StringBuilder(path);

        if (pathBuilder.charAt(0) == '\"')
        	pathBuilder.deleteCharAt(0);

        if (pathBuilder.charAt(pathBuilder.length() - 1) == '\"')
        	pathBuilder.deleteCharAt(pathBuilder.length() - 1);

        String cleanedUrl = pathBuilder.toString();

		URL allegedlyFinalUrl;
		String hostHeader = null;

    	try
    	{
    		allegedlyFinalUrl = new URL(cleanedUrl);

			if (Utils.isNonStandardHost(allegedlyFinalUrl.getHost()))
			{
				hostHeader = allegedlyFinalUrl.getHost();
				allegedlyFinalUrl = Utils.setIPasHost(allegedlyFinalUrl);
			}
    	}
    	catch (Exception exception)
    	{
    		Log.e(TAG, cleanedUrl + " " + exception.getMessage());
    		latestException = exception;
    		
    		return null;
    	}

		mLastHttpResponseCode = 0;
		mConnection = (HttpURLConnection) allegedlyFinalUrl.openConnection();

		if (hostHeader != null)
		{
			mConnection.setRequestProperty("Host", hostHeader);
		}

		String userAgent = AMPPreSettings.getPreSettingsInstance().getUserAgent();

		if (userAgent == null)
		{
			userAgent = Utils.getDefaultUserAgent();
		}

		mConnection.setRequestProperty("User-Agent", userAgent);

		if (mReferer.length() > 0)
			mConnection.setRequestProperty("Referer", mReferer);

		return mConnection;
	}

	/**
	 * Returns the stored exception once and clears it, so a second call returns null until another
	 * failure.
	 */
	public static Exception fetchLatestExceptionAndNullify()
	{
		if (latestException == null)
		{
			return null;
		}
		else
		{
			Exception ex = latestException;
			latestException = null;
			return ex;
		}
		
	}
	
	private boolean isError(int responseCode)
	{
		return responseCode >= 400 && responseCode < 600;
	}
	
	private boolean isRedirect(int responseCode)
	{
		// Covers 300 to 399, the same range as the 3xx check in resolveMimeType.
		return (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && responseCode < HttpURLConnection.HTTP_BAD_REQUEST);
	}
}
