/*
 * Downloads a feed on a background thread and turns its text into a MediaResource. The result goes
 * to an optional listener on the UI thread. Only the first url argument passed to execute is used.
 */
package com.akamai.amp.media.elements;

import android.os.AsyncTask;

import com.akamai.amp.media.hls.httpdownloaders.StringHttpDownloader;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.MediaResourceUtils;

public class AMPFeedLoader extends AsyncTask<String, Void, MediaResource> {

	private static final String TAG = "Android SDK - AMP Feed Loader";

	private AMPFeedLoaderListener mListener;

	public interface AMPFeedLoaderListener
	{
		public void feedLoaded(MediaResource loadedResource);
	}
	
	
	public AMPFeedLoader(AMPFeedLoaderListener listener)
	{
		mListener = listener;
	}

	 /** Downloading file in background thread */
	@Override
	 protected MediaResource doInBackground(String... args)
	 {

		String url = args[0];
		LogManager.log(TAG, "Loading feed url: " + url);
		StringHttpDownloader mDownloadTask = new StringHttpDownloader();

		// If the download yields null, the empty MediaResource below is returned rather than null,
		// so the listener still gets an object, with no url or title.
		String outputData = mDownloadTask.loadFile(url, null, false);
		MediaResource mediaResource = new MediaResource();

		if (outputData != null) {
			LogManager.log(TAG, "Parsing json feed");
			mediaResource = MediaResourceUtils.createMediaResourceFromRawFeed(outputData);
		}

		return mediaResource;
	}

	@Override
	protected void onPostExecute(MediaResource loadedMediaResource)
	{
		LogManager.log(TAG, "Raising feed url was downloaded");

		if (loadedMediaResource != null)
		{
			LogManager.log(TAG, "Url to open: " + loadedMediaResource.getUrl() +", Title: " + loadedMediaResource.getTitle());
		}

		// The listener is called even when the resource is null.
		if( mListener != null)
			mListener.feedLoaded(loadedMediaResource);


		super.onPostExecute(loadedMediaResource);
	}
}
