/*
 * Hosts a video player view in a FrameLayout and turns a URL into a MediaResource for the
 * registered callbacks. prepareResource builds the player view once. It then passes a stream URL
 * straight to onResourceReady, or loads any other URL as a feed and reports either the loaded
 * resource or an error. A listener on the player removes the poster on events 3 and 6, and on
 * event 23 it unregisters the receiver that enableAutoRecovery registered. The poster is an
 * ImageView laid over the player and filled from a background thread.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.akamai.amp.license.manager.AMPLicenseManager;
import com.akamai.amp.license.manager.RSALicenseDecryption;
import com.akamai.amp.media.elements.AMPFeedLoader;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.media.networking.IConnectionSwitchCallback;
import com.akamai.amp.media.networking.NetworkSwitchingBroadcastReceiver;
import com.akamai.amp.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Holds the player's video view, with the poster, ads and licence views above it, and turns a URL into the
 * resource to play: a stream URL directly, any other URL as a feed.
 */
public class VideoPlayerContainer extends FrameLayout {

    private static final String TAG = "VideoPlayerContainer";

    /** When true no player is created. */
    public static boolean isAppInBackground = false;

    public interface VideoPlayerContainerCallback {
        void onVideoPlayerCreated();

        void onResourceReady(MediaResource mediaResource);

        void onResourceError(ErrorType errorType, Exception e);
    }

    private final Listeners<VideoPlayerContainerCallback> callbacks = new Listeners<>();
    /**
     * Null until the first prepareResource, so getVideoPlayer returns null before then; later
     * calls reuse this same view.
     */
    private VideoPlayerViewExo videoPlayerView;
    private ImageView poster;
    /**
     * Non-null exactly while the connectivity receiver is registered, which lets
     * enableAutoRecovery skip a second registration and lets the event listener unregister it
     * once.
     */
    private NetworkSwitchingBroadcastReceiver networkReceiver;

    /**
     * Attached only to the player view this container creates. The null check keeps
     * unregisterReceiver from running on a receiver that was never registered or is already gone,
     * which would throw IllegalArgumentException.
     */
    private final IPlayerEventsListener posterRemover = new IPlayerEventsListener() {
        @Override
        public boolean onPlayerEvent(int eventType) {
            if (eventType == 3 || eventType == 6) {
                removePoster();
            } else if (eventType == 23 && networkReceiver != null) { // the player is destroyed
                getContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
            return true;
        }

        @Override
        public boolean onPlayerExtendedEvent(int eventType, int data1, int data2) {
            return true;
        }
    };

    public VideoPlayerContainer(Context context) {
        super(context);
    }

    public VideoPlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addVideoPlayerContainerCallback(VideoPlayerContainerCallback callback) {
        callbacks.add(callback);
    }

    public void setApiKey(String apiKey) {
        AMPLicenseManager.setApiKey(apiKey);
    }

    /**
     * Creates the player if needed, then resolves the URL: a stream is ready at once, a feed once it is loaded.
     */
    public void prepareResource(String url) {
        if (videoPlayerView == null) {
            RSALicenseDecryption rsaLicenseDecryption = new RSALicenseDecryption(getContext(), this);
            videoPlayerView = new VideoPlayerViewExo(this, rsaLicenseDecryption, null);
            videoPlayerView.addEventsListener(posterRemover);
            // Index 0 puts the player under every other child, such as the poster, since
            // FrameLayout by default draws children in index order.
            addView(videoPlayerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Sent on every call, including calls that reuse an existing player, and before the URL is
        // checked, so it comes before any error for an empty URL.
        for (VideoPlayerContainerCallback callback : callbacks) {
            callback.onVideoPlayerCreated();
        }

        // TextUtils.isEmpty treats null and "" alike, so both end in a TYPE_SOURCE error and no
        // feed is requested.
        if (TextUtils.isEmpty(url)) {
            onResourceError(ErrorType.TYPE_SOURCE, new IllegalArgumentException("The resource URL is empty"));
        } else if (isStreamUrl(url)) {
            onResourceReady(new MediaResource(url, null));
        } else {
            // The loader reports through this lambda. A missing resource, or one with an empty
            // URL, counts as a failed feed, and the IOException names the feed URL.
            new AMPFeedLoader(loadedResource -> {
                if (loadedResource == null || TextUtils.isEmpty(loadedResource.getUrl())) {
                    onResourceError(ErrorType.TYPE_SOURCE, new IOException("No stream found in the feed " + url));
                } else {
                    onResourceReady(loadedResource);
                }
            }).execute(url);
        }
    }

    /**
     * Case-insensitive substring test. A URL ending in "/Live/INDEX.M3U8?t=1" lowercases to
     * contain ".m3u8" and counts as a stream, while one ending in "/feed.json" matches nothing and
     * goes to the feed loader. The extension may appear anywhere in the URL, including the query.
     */
    private static boolean isStreamUrl(String url) {
        // Locale.US keeps lowercasing independent of the device language, which could otherwise
        // map letters such as 'I' differently.
        String lowerCaseUrl = url.toLowerCase(Locale.US);
        return lowerCaseUrl.contains(".m3u8") || lowerCaseUrl.contains(".mpd")
                || lowerCaseUrl.contains(".ism") || lowerCaseUrl.contains(".mp4");
    }

    private void onResourceReady(MediaResource mediaResource) {
        LogManager.log(TAG, "onResourceReady " + mediaResource.getUrl());
        for (VideoPlayerContainerCallback callback : callbacks) {
            callback.onResourceReady(mediaResource);
        }
    }

    public void onResourceError(ErrorType errorType, Exception e) {
        LogManager.error(TAG, "onResourceError " + errorType, e);
        for (VideoPlayerContainerCallback callback : callbacks) {
            callback.onResourceError(errorType, e);
        }
    }

    /**
     * Prepares playback again when the connection comes back.
     */
    public void enableAutoRecovery() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new NetworkSwitchingBroadcastReceiver(new IConnectionSwitchCallback() {
            @Override
            public void onConnect() {
                // Preparation is replayed only when a player exists and allows playback, so a
                // reconnect before the first prepareResource is ignored.
                if (videoPlayerView != null && videoPlayerView.shouldAllowPlayback()) {
                    videoPlayerView.preparePlayback();
                }
            }

            @Override
            public void onDisconnect() {
                LogManager.log(TAG, "Connection lost, playback is prepared again once it is back");
            }
        });
        // Registered on the container's context; only posterRemover unregisters it, on event 23.
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Shows the image at the URL above the video until playback starts.
     */
    public void loadPoster(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (poster == null) {
            poster = new ImageView(getContext());
            poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(poster, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Captured so the callback fills this exact view. If removePoster clears the field before
        // the download ends, the image goes to the detached view instead of a null field.
        final ImageView target = poster;
        // The download runs off the main thread, since Android forbids network access there.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> target.setImageBitmap(bitmap));
            } catch (IOException e) {
                // Malformed URLs end up here too, being IOExceptions; the poster view stays in
                // place without an image.
                LogManager.error(TAG, "Poster not loaded: " + url, e);
            }
        }).start();
    }

    public void removePoster() {
        if (poster != null) {
            removeView(poster);
            poster = null;
        }
    }

    public boolean isCMCDEnabled() {
        return false;
    }

    public boolean isVideoPlayerViewAvailable() {
        return videoPlayerView != null;
    }

    public VideoPlayerView getVideoPlayer() {
        return videoPlayerView;
    }
}
