/*
 * Process-wide singleton holding player settings plus analytics and ad plugin data. JSON configs
 * go through a RootConfigParser, whose results the set*Data methods copy into public fields. XML
 * configs are walked here with a pull parser, using flags that mark the enclosing sections.
 * AMPConfigLoader drives the order: init decides the format from the URL, then the matching parse
 * method runs.
 */
package com.akamai.amp.config;

import com.akamai.amp.config.data.FreewheelData;
import com.akamai.amp.config.data.GoogleAnalyticsData;
import com.akamai.amp.config.data.IMAData;
import com.akamai.amp.config.data.MediaAnalyticsData;
import com.akamai.amp.config.data.NielsenData;
import com.akamai.amp.config.data.heartbeat.HeartbeatConfigurationData;
import com.akamai.amp.config.data.streamsense.StreamsenseData;
import com.akamai.amp.config.js.JsEvaluator;
import com.akamai.amp.media.elements.Media;
import com.akamai.amp.parser.config.RootConfigParser;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config {
	
	public String controlsAdMode;
	public String controlsMode;
	public String feedURL;
	public String feedData;
	public String configJsonData;
	public Media media;
	public String configURL;
	public boolean configLoaded = false;
	public boolean isJsonFormat = false;
	public boolean isLocalJson = false;
	public boolean isRemoteConfig = true;
	public boolean autoplay = true;
	public boolean fullScreen = true;
	public boolean captionsEnabled = true;

	public IMAData imaData;
	public FreewheelData freewheelData;
	public NielsenData nielsenData;
	public HeartbeatConfigurationData heartbeatConfigurationData;
	public StreamsenseData streamsenseData;
	/**
	 * Created eagerly because parseXMLConfig clears its dimensions before reading any tag.
	 */
	public MediaAnalyticsData mediaAnalyticsData = new MediaAnalyticsData();
	public GoogleAnalyticsData googleAnalyticsData;
	
	@Deprecated
	private String _comscoreC2 = null;
	@Deprecated
	private String _comscorePublisherSecret = null;
	@Deprecated
	public Boolean _autoHideControlBar = false;
	@Deprecated
	public int _controlBarShowTime = 5000;	
		
	/**
	 * parseJsonConfig feeds this parser, and every set*Data method builds its object from the same
	 * instance.
	 */
	private RootConfigParser _rootConfigParser = new RootConfigParser();
	public JsEvaluator jsEvaluator = new JsEvaluator();

	private static Config instance = null;
	private String adId;
	
	/**
	 * Creates the instance lazily on first use, so unlike getInstance it does not return null.
	 */
	public static Config getConfig(){
		if(instance == null){
			instance = new Config();
		}
		return instance;
	}

	/**
	 * Installs the given config only when none exists, including one already created by getConfig;
	 * otherwise the call does nothing.
	 */
	public static void setConfig(Config config){
		if(instance == null) {
			instance = config;
		}
	}

	public static Config getInstance() {
		return instance;
	}

	public static void setInstance(Config config){
		instance = config;
	}
	
	/**
	 * The format check is a plain substring test: a URL ending in config.json?v=1 counts as JSON,
	 * config.xml does not.
	 */
	public void init(String url){
		configURL = url;
		isJsonFormat = url.contains(".json");
	}
	
	public void setIMAData()
	{
		imaData = _rootConfigParser.buildIMAData();
		// adId comes from getAdsId(false) here and getAdsId(true) in setFreeWheelData, so
		// whichever runs last decides it.
		adId = _rootConfigParser.getAdsId(false);
	}
	
	public void setNielsenData()
	{
		nielsenData = _rootConfigParser.buildNielsenData();
	}

	public void setHeartbeatData() {
		heartbeatConfigurationData = _rootConfigParser.buildHeartbeatData();
	}
	
	public void setStreamsenseData() {
	    streamsenseData = _rootConfigParser.buildStreamsenseData();
	}	
	
	public void setMediaAnalyticsData() {
		mediaAnalyticsData = _rootConfigParser.buildMediaAnalyticsData();
	}

	public void setGoogleAnalyticsData() {
		googleAnalyticsData = _rootConfigParser.buildGoogleAnalyticsData();
	}

	public void setFreeWheelData() {
		freewheelData = _rootConfigParser.buildFreeWheelData();
		adId = _rootConfigParser.getAdsId(true);
	}

	public void parseJsonConfig(String jsonData){
		_rootConfigParser.parseJson(jsonData);
	}

	public String validateJSExpression(String string) {
		// Only strings containing a JS expression are evaluated, between startEval and finishEval;
		// null and plain strings are returned unchanged.
		if(string != null && JsEvaluator.containsJSExpression(string))
		{
			jsEvaluator.startEval();
			string = jsEvaluator.evaluate(string);
			jsEvaluator.finishEval();
		}
		return string;
	}

	public void parseXMLConfig(String url, String data)
	{		
		// Returns early when init marked the URL as JSON, so XML is parsed only after init has
		// seen a non-JSON URL.
		if(isJsonFormat)
			return;
		
		// Replaced on every XML parse, so IMA settings from an earlier load are dropped.
		imaData = new IMAData();
		XmlPullParserFactory xmlFactoryObject;
		
		try {
			xmlFactoryObject = XmlPullParserFactory.newInstance();
			xmlFactoryObject.setNamespaceAware(true);
			XmlPullParser parser = xmlFactoryObject.newPullParser();
			
			parser.setInput(new StringReader(data));
			
			int event = parser.getEventType();

			String name = "";
			
			// These flags track the enclosing section; each is set on its START_TAG and cleared on
			// its END_TAG, so nested tags such as enabled or config count only inside the right
			// parent.
			boolean insideView_player = false;
			boolean insideIMA = false;
			boolean insidePreroll = false;
			boolean insideMediaAnalytics = false;
			boolean insideDimensions = false;
			boolean insideComscore = false;
			
			// Cleared first so a repeated parse keeps no dimensions from the previous document.
			mediaAnalyticsData.getMediaAnalyticsDimensions().clear();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				
				if(event == XmlPullParser.START_DOCUMENT) {
				} else if(event == XmlPullParser.START_TAG) {
					
					name = parser.getName();
					
					// Inside dimensions every child tag's name and text become one dimension, e.g.
					// <genre>news</genre> stores genre=news; nextText moves past the child's end
					// tag, so that END_TAG is not handled separately.
					if (insideDimensions) {
						String val = parser.nextText();
						mediaAnalyticsData.getMediaAnalyticsDimensions().put(name, val);
					}
					
					if (name.equalsIgnoreCase("feed")) {

					} else if (name.equalsIgnoreCase("core_ads_enabled")) {

						// Any case of "true" enables ads here, while the ima enabled tag below
						// disables them only on exactly "false".
						boolean coreAdsEnabled = parser.nextText().equalsIgnoreCase("true");

						if(imaData != null)
							imaData.setAdsEnabled(coreAdsEnabled);

					} else if (name.equalsIgnoreCase("view")) {
						insideView_player = true;
					} else if (name.equalsIgnoreCase("element")) {
						
						// autoHide controlbar ?
						if (insideView_player) {
							// look at attribute "autoHide"
							String elementId = parser.getAttributeValue(null, "id");

							if ("controls".equalsIgnoreCase(elementId)) {
								// "3000" sets a 3000 ms show time with auto-hide on, "0" turns
								// auto-hide off, and a missing or non-numeric attribute throws
								// NumberFormatException, turning auto-hide off while the show time
								// keeps its previous value.
								String autohide = parser.getAttributeValue(null, "autoHide");

								try {
									_controlBarShowTime = Integer.parseInt(autohide);
									
									if (_controlBarShowTime > 0)
										_autoHideControlBar = true;
									else
										_autoHideControlBar = false;

								} catch (NumberFormatException e) {
									_autoHideControlBar = false;
								}
							}

						}
						
					} else if (name.equalsIgnoreCase("branding")) {
					} else if (name.equalsIgnoreCase("title")) {
						
					} else if (name.equalsIgnoreCase("player")) {

						String showFeatureBar = parser.getAttributeValue(null, "show_feature_bar");

					} else if (name.equalsIgnoreCase("ima")) {

						insideIMA = true;

					} else if (name.equalsIgnoreCase("enabled")) {

						if (insideIMA) {

							boolean adsDisabled = parser.nextText().equals("false");

							if(imaData != null)
								imaData.setAdsEnabled(!adsDisabled);
						}

					} else if (name.equalsIgnoreCase("preroll")) {

						if (insideIMA) {
							insidePreroll = true;
						}

					} else if (name.equalsIgnoreCase("adTagUrl")) {

						// The ad tag is taken anywhere inside ima, since insidePreroll can only be
						// set there.
						if (insidePreroll || insideIMA) {

							String adTagURL = parser.nextText();
							
							if(imaData != null)
								imaData.setAdTagUrl(adTagURL);
						}
					} else if (name.equalsIgnoreCase("mediaanalytics")) {
						insideMediaAnalytics = true;
					} else if (name.equalsIgnoreCase("dimensions")) {
						if (insideMediaAnalytics) {
							insideDimensions = true;
						}
					} else if (name.equalsIgnoreCase("nielsen")) {
						
					} else if (name.equalsIgnoreCase("config")) {
						if (insideMediaAnalytics) {
							// Within mediaanalytics the config tag's text is the beacon URL.
							mediaAnalyticsData.setMediaAnalyticsBeacon(parser.nextText());
						}
					} else if (name.equalsIgnoreCase("comscore")) {
						insideComscore = true;
					} else if (name.equalsIgnoreCase("customersecret")) {
						if (insideComscore) {
							_comscorePublisherSecret = parser.nextText();
						}
					} else if(name.equalsIgnoreCase("c2")) {
						if (insideComscore) {
							_comscoreC2 = parser.nextText();
						}
					}
					
				} else if(event == XmlPullParser.END_TAG) {

					String tagName = parser.getName();
					
					if(tagName.equalsIgnoreCase("feed")) {
						
					} else if(tagName.equalsIgnoreCase("view")) {
						insideView_player = false;
					} else if(tagName.equalsIgnoreCase("branding")) {
						
					} else if(tagName.equalsIgnoreCase("ima")) {

						insideIMA = false;

					} else if(tagName.equalsIgnoreCase("preroll")) {

						// The preroll flag is cleared only inside ima, matching how it was set.
						if (insideIMA) {
							insidePreroll = false;
						}

					} else if(tagName.equalsIgnoreCase("mediaanalytics")) {
						insideMediaAnalytics = false;
					} else if (tagName.equalsIgnoreCase("dimensions")) {
						if (insideDimensions) {
							insideDimensions = false;
						}
					} else if (tagName.equalsIgnoreCase("nielsen")) {
						
					} else if(tagName.equalsIgnoreCase("comscore")) {
						insideComscore = false;
					}
				}
				
				// Advances to the next event; nextText calls above have already moved the parser
				// past the tags they read.
				event = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void clearConfig() {
		// Drops the shared instance so the next getConfig builds a fresh one; code still holding
		// this object keeps using it.
		instance = null;
	}
}
