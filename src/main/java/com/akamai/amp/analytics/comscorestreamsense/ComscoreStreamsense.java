package com.akamai.amp.analytics.comscorestreamsense;

import android.content.Context;

import com.akamai.amp.config.data.streamsense.StreamsenseAppData;
import com.akamai.amp.config.data.streamsense.StreamsenseData;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.utils.LogManager;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import java.util.Map;

public class ComscoreStreamsense {

	private static final String LOG_TAG = "AMPComscoreStreamsense";
	
	// Readily accessible by the plugin to assure we don't attempt to grab 
	// a StreamingAnalytics instance unless application init is done
	static boolean appInitDone = false;
	
	/**
	 * Default is 15 * 60 * 1000 = 900,000 ms. It is only read through
	 * getShortLongFormLimitInMillis().
	 */
	private static long SHORT_LONG_FORM_LIMIT_MILLIS = 15 * 60 * 1000; // Default to 15 minutes
	
	/**
	 * Instantiate a NEW tracker independent of a VideoPlayerView
	 * @param streamsenseData StreamsenseData with appropriate data.
	 * @return Instance of the tracker.
	 */
	public static AmpComscoreStreamsenseAnalyticsTracker create(StreamsenseData streamsenseData) {
		return new StreamsenseEventsHandler(streamsenseData);
	}
	
	/**
	 * Instantiate a tracker attached to a VideoPlayerView for automatically picking up player events for StreamSense.
	 * @param videoPlayerView VideoPlayerView associated with video playback.
	 * @param streamsenseData StreamsenseData with appropriate data.
	 * 
	 * @return Instance of the tracker.
	 */
	public static AmpComscoreStreamsenseAnalyticsTracker create(VideoPlayerView videoPlayerView, StreamsenseData streamsenseData) {
		return new StreamsenseEventsHandler(videoPlayerView, streamsenseData);
	}
	
	/**
	 * Initialize Comscore Streamsense when when your app's Application.onCreate() is invoked.
	 * @param streamsenseApplicationData StreamsenseApplicationData object, must contain valid data
	 * @param appContext Application context (i.e. Activity or Application)
	 */
	public static void onApplicationCreate(
			StreamsenseAppData streamsenseApplicationData,
			Context appContext) {
		
		// Without an explicit consent, the persistent consent label carries UserConsent.NO_ACTION.
		onApplicationCreate(streamsenseApplicationData, appContext, UserConsent.NO_ACTION);
	}
	
	/**
	 * Initialize Comscore Streamsense when when your app's Application.onCreate() is invoked.
	 * @param streamsenseApplicationData StreamsenseApplicationData object, must contain valid data
	 * @param appContext Application context (i.e. Activity or Application)
	 */
	public static void onApplicationCreate(
			StreamsenseAppData streamsenseApplicationData,
			Context appContext,
			UserConsent userConsent) {
		
		
		LogManager.log(LOG_TAG, "Invoked ComscoreStreamsense.onApplicationCreate()");
		
		LogManager.log(LOG_TAG, "Using StreamsenseAppData " + streamsenseApplicationData);
		LogManager.log(LOG_TAG, "Setting UserConsent " + userConsent);
		
		// add publisher.
		Map<String, String> persistentLabels = StreamsenseEventsHandler.buildUserConsentPersistentLabels(userConsent);
		
		// The consent label is a persistent label of this publisher client, so it goes with every
		// event from start on. Building it also stores the consent that getUserConsent() returns.
		final PublisherConfiguration publisherConfiguration = new PublisherConfiguration.Builder()
				.publisherId(streamsenseApplicationData.getPublisherId())
				.persistentLabels(persistentLabels).build();

		// The client, application name and version are all configured before Analytics.start()
		// below.
		Analytics.getConfiguration().addClient(publisherConfiguration);

		Analytics.getConfiguration().setApplicationName(streamsenseApplicationData.getAppName());
		Analytics.getConfiguration().setApplicationVersion(streamsenseApplicationData.getAppVersion());
		
		// Validation mode is switched on only while LogManager logging is enabled.
		if(LogManager.isLogEnabled()) {
			Analytics.getConfiguration().enableImplementationValidationMode();
		}
	
		// start StreamSense tracking automatically now that we have all the data necessary
		Analytics.start(appContext);
		// Set only after Analytics.start() returns. Until then, every handler's init() throws
		// IllegalStateException.
		appInitDone = true;
		LogManager.log(LOG_TAG, "Called com.comscore.Analytics.start() with context " + appContext);
	}
	
	public static long getShortLongFormLimitInMillis()
	{
		return SHORT_LONG_FORM_LIMIT_MILLIS;
	}

	/**
	 * Any value is accepted, including zero or negative.
	 */
	public static void setShortLongFormLimitInMillis(long shortLongFormLimitInMillis)
	{
		SHORT_LONG_FORM_LIMIT_MILLIS = shortLongFormLimitInMillis;
	}
}
