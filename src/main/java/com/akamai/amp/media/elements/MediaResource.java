/*
 * Holds the description of one playable media item: its url and an optional redirected url, size,
 * duration, type strings, catalogue tags, JSON metadata and DRM keys. Most members are plain
 * accessors. getResourceUrl and getUrlWithoutQueryString prefer the redirected url when it is
 * non-empty, and getDRMKey looks up a key by scheme. Duration uses -1 to mean unset.
 */
package com.akamai.amp.media.elements;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.akamai.amp.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MediaResource {

	public static final String VIDEO_CONTENT_LIVE = "LIVE";
	public static final String VIDEO_CONTENT_VOD = "VOD";
	
	private String description;
	private String guid;
	private String url;
	/**
	 * Takes precedence over url in getResourceUrl when non-empty.
	 */
	private String redirectedUrl;
	private int height;
	private int width;
	private int duration = -1;      //-1 while the duration is not set
	private String temporalType;
	private String videoContentType;
	private String category;
	private String poster;
	private String title;
	private String extension;
	private String mimeType;
	private String rating;
	private String channel;
	private List<String> categories;
	private List<String> genres;

	private JSONObject metadata;
	/**
	 * Created on the first setDRMKey call and null until then, which getDRMKey treats as no keys.
	 */
	private List<DRMKey> drmKeys;
	private DrmScheme selectedScheme;
	
	/**
	 * Used to know if multiple audio and/or subtitle tracks are available
	 */
	private boolean multipleTracksAvailable;
	
	public MediaResource()
	{
	}
	
	/**
	 * Goes through the setters, so a null mimeType still reads back as an empty string.
	 */
	public MediaResource(String url, String mimeType) {
		setUrl(url);
		setMimeType(mimeType);
		LogManager.log("MediaResource", "MediaResource [ URL: "+url + " MimeType: " + mimeType +"]");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public String getGuid() {
		return guid;
	}
	
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public String getVideoContentType() {
		return videoContentType;
	}
	public void setVideoContentType(String videoContentType) {
		this.videoContentType = videoContentType;
	}
	
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public JSONObject getMetadata() {
		return metadata;
	}

	public void setMetadata(JSONObject metadata) {
		this.metadata = metadata;
	}
	
	public String getTemporalType() {
		return temporalType;
	}
	public void setTemporalType(String temporalType) {
		this.temporalType = temporalType;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Redirected Url is used to store the redirection url of the media url.
	 * @return redirectUrl
	 */
	public String getRedirectedUrl() {
		return redirectedUrl;
	}
	/**
	 * Redirected Url is used to store the redirection url of the media url.
	 * @param redirectedUrl
	 */
	public void setRedirectedUrl(String redirectedUrl) {
		this.redirectedUrl = redirectedUrl;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getUrlWithoutQueryString()
	{
		// Requires url or redirectedUrl to be non-null, since indexOf is called on the result.
		String resourceUrl = getResourceUrl();
		String urlWithoutQueryString = resourceUrl;
		int index = resourceUrl.indexOf("?");
		// Cuts at the first '?', so "a/b.m3u8?t=1" becomes "a/b.m3u8". A '?' at index 0, or no '?'
		// at all, leaves the url as is.
		if(index > 0){
			urlWithoutQueryString = resourceUrl.substring(0,index);
		}
		return urlWithoutQueryString;
	}
	
	/**
	 * Returns the redirectedURL if has a valid value, otherwise it returns the media url
	 */
	public String getResourceUrl(){
		// An empty redirect string counts as unset and falls back to url.
		if(redirectedUrl != null && redirectedUrl.length() > 0){
			return redirectedUrl;
		}
		return url;
	}
	/**
	 * Sets the media url.
	 * @param resourceUrl
	 */
	public void setResourceURL(String resourceUrl){
		// Writes url only; a non-empty redirectedUrl still wins in getResourceUrl.
		url = resourceUrl;
	}
	public String getMimeType() {
		// Null reads back as an empty string.
		return mimeType == null ? "" : mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setDRMKey(DRMKey drmKey) {
		if (drmKeys == null) {
			drmKeys = new ArrayList<DRMKey>();
		}
		// Keys are appended, so several keys for one scheme can coexist; getDRMKey returns the
		// earliest one.
		drmKeys.add(drmKey);
	}

	public DRMKey getDRMKey(DrmScheme drmScheme) {
		if (drmKeys == null || drmKeys.size() == 0)
			return null;

		for (DRMKey drmKey : drmKeys) {
			// Matches by reference, returning the first key whose scheme is the same object.
			if (drmKey.getDRMScheme() == drmScheme) {
				return drmKey;
			}
		}
		return null;
	}

	public void setDRMKeys(List<DRMKey> drmKeys) {
		// Copies the given list, replacing any keys added through setDRMKey. Later changes to the
		// caller's list do not show here, and a null list throws.
		this.drmKeys = new ArrayList<DRMKey>(drmKeys);
	}

	public DrmScheme getSelectedScheme() {
		return selectedScheme;
	}

	public void setSelectedScheme(DrmScheme selectedScheme) {
		this.selectedScheme = selectedScheme;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setGenres(List<String> genres) {
		// Keeps the caller's list itself, so later changes to it show through getGenres.
		this.genres = genres;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public String getRating(){
		return rating;
	}

	public List<String> getGenres(){
		return genres;
	}

	public String getChannel(){
		return channel;
	}

	public List<String> getCategories(){
		return categories;
	}

	public boolean isDurationSet() {
		// A setDuration(-1) call makes the duration read as unset again.
		return duration != -1;
	}

	public void setExtension(String extension){
		this.extension = extension;
	}

	public String getExtension(){
		return this.extension;
	}

	public boolean isMultipleTracksAvailable() {
		return multipleTracksAvailable;
	}

	public void setMultipleTracksAvailable(boolean multipleTracksAvailable) {
		this.multipleTracksAvailable = multipleTracksAvailable;
	}
}
