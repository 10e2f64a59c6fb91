/*
 * Hosts the ad video view and a frame for the ad UI on top of it, and serves as the IMA
 * VideoAdPlayer that plays ads through that one view. loadAd stores the media and sets the path.
 * playAd starts a 250 ms timer that polls getAdProgress and pushes each result back to the view;
 * pause, stop and release cancel that timer. Each poll also reports every new whole second to the
 * playhead listener. pauseContent and resumeContent save and restore a content position on the
 * same view, and configuration changes call resizeVideo to refit the UI container to the video's
 * shape.
 */
package com.akamai.amp.ads.ima.ImaSDK;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.akamai.amp.ads.ima.IPlayheadUpdate;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Timer;
import java.util.TimerTask;

/**
 * it holds the video and ui container members
 * which allows us to resize it according to the device orientation
 */
public class AdsPlayerHolder extends RelativeLayout implements VideoAdPlayer {

    private static final String TAG = "AdsPlayerHolder";
    /**
     * Created once in init() from the constructor; the player methods call it directly, so it is
     * set before any of them can run.
     */
    public AdsVideoView mAdsVideoView = null;
    //FrameLayout with the Ad ui
    private FrameLayout mAdUiContainer = null;
    /**
     * -1 means no position is saved. pauseContent fills it with the view's current position, and
     * playAd clears it again.
     */
    private int mSavedContentPosition = -1;
    /**
     * Set by resumeContent and cleared by playAd. While it is true, taps on the video view do not
     * toggle playback.
     */
    private boolean mIsContentPlaying = false;
    /**
     * Non-null only while progress tracking runs. startTracking checks it, so a repeated playAd
     * does not start a second timer.
     */
    private Timer adProgressTimer;
    /**
     * Gets whole-second playhead values from checkIsNewSecond. It must be set before the first
     * poll that sees a known duration, because it is called there directly.
     */
    private IPlayheadUpdate playheadUpdateMember;

    public AdsPlayerHolder(Context context) {
        super(context);

        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation changes the display size, so the UI container is fitted again.
        resizeVideo();
    }

    private void init() {
        LogManager.log(TAG, "AdEvent - Initializing holder");

        //the video view
        RelativeLayout.LayoutParams adsVideoViewLayoutParams =
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Both children are added with this same params object, so both fill the holder and are
        // centred.
        adsVideoViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adsVideoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mAdsVideoView = new AdsVideoView(getContext());

        //click to play touch listener
        mAdsVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap toggles the ad only while content is not flagged as playing.
                if (mIsContentPlaying == false) {
                    mAdsVideoView.togglePlayback();
                }
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        // The video view is added first and the UI container second, so the container draws above
        // it; resizeVideo walks the children in this order.
        addView(mAdsVideoView, adsVideoViewLayoutParams);

        //the Ad UI container
        mAdUiContainer = new FrameLayout(getContext());
        addView(mAdUiContainer, adsVideoViewLayoutParams);
    }

    public void showVideoAdsLayer() {
        try {
            if (mAdsVideoView != null) {
                mAdsVideoView.setVisibility(VISIBLE);
            }

            // Visibility has just changed, so the holder is marked to be measured and laid out
            // again.
            requestLayout();
            forceLayout();

        } catch (Exception e) {
            LogManager.error(TAG, "showVideoAdsLayer() exception: " + e);
        }
    }

    public void hideVideoAdsLayer() {
        try {
            if (mAdsVideoView != null) {
                // INVISIBLE keeps the view's space in the layout, and resizeVideo skips any child
                // that is not VISIBLE.
                mAdsVideoView.setVisibility(INVISIBLE);
            }

            requestLayout();
            forceLayout();

        } catch (Exception e) {
            LogManager.error(TAG, "hideVideoAdsLayer() exception: " + e);
        }
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdsVideoView.addCallback(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        int duration = mAdsVideoView.getDuration();

        // A duration of zero or less means the ad is not prepared yet, so no time is reported and
        // no playhead update fires.
        if (duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        int position = mAdsVideoView.getCurrentPosition();
        // Called on each poll. For example, position 2750 ms gives second 2, and the listener
        // fires only when this differs from the last reported second.
        checkIsNewSecond(position);

        return new VideoProgressUpdate(position,
                duration);
    }

    /**
     * Starts at -1, so the first poll at second 0 still reports.
     */
    int previousSecond = -1;
    private void checkIsNewSecond(int position) {
        int currentSecond = position / 1000;

        if(currentSecond != previousSecond) {
            previousSecond = currentSecond;
            playheadUpdateMember.onPlayheadUpdate(previousSecond);
        }
    }

    @Override
    public int getVolume() {
        return Utils.getDeviceVolume(getContext());
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        // The media info is kept on the view so that stop() can get it back through
        // getAdMediaInfo.
        mAdsVideoView.adMediaInfo = adMediaInfo;
        mAdsVideoView.setVideoPath(adMediaInfo.getUrl());
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        // Tracking stops before the pause, so no progress is pushed while the ad is paused.
        stopTracking();
        mAdsVideoView.pause();
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        // startTracking returns early if a timer already exists, so resuming a paused ad does not
        // stack timers.
        startTracking();
        mIsContentPlaying = false;
        mSavedContentPosition = -1;
        mAdsVideoView.play();
    }

    @Override
    public void release() {
        stopTracking();
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdsVideoView.removeCallback(videoAdPlayerCallback);
    }

    public ViewGroup getUiContainer() {
        return mAdUiContainer;
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        stopTracking();
        // Only tracking and playback stop here; the view stays in the layout.
        mAdsVideoView.stopPlayback();
    }

    public boolean ismIsContentPlaying() {
        return mIsContentPlaying;
    }

    public void pauseContent() {
        // The content and the ad share one view, so the content position must be saved here before
        // an ad loads into that view.
        mSavedContentPosition = mAdsVideoView.getCurrentPosition();
    }

    public void resumeContent() {
        mIsContentPlaying = true;
        // Marks content as playing, which turns off tap-to-toggle, and moves the shared view back
        // to the saved position.
        mAdsVideoView.seekTo(mSavedContentPosition);
    }

    public void play() {
        mAdsVideoView.play();
    }

    public void stop() {
        // Uses the media info stored by the last loadAd.
        stopAd(getAdMediaInfo());
    }

    public void savePosition() {
        pauseContent();
    }

    /**
     * returns the saved position before an ad starts
     */
    public int getSavedPosition() {
        return mSavedContentPosition;
    }

    public void setCompletionCallback(AdsVideoView.TrackingVideoCallback callback) {
        mAdsVideoView.setmCompleteCallback(callback);
    }

    private void startTracking() {
        if (adProgressTimer != null) {
            return;
        }

        // java.util.Timer runs its task on its own background thread. The first poll comes after
        // 250 ms, then one every 250 ms, about four a second.
        adProgressTimer = new Timer();
        TimerTask trackingTask = new TimerTask() {
            @Override
            public void run() {
                // getAdProgress, and the playhead listener call inside it, run on the timer
                // thread, not the UI thread.
                mAdsVideoView.onAdProgressChanged(getAdProgress());
            }
        };

        adProgressTimer.schedule(trackingTask, 250, 250);
    }

    private void stopTracking() {
        if (adProgressTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startTracking creates a new one.
            adProgressTimer.cancel();
            adProgressTimer = null;
        }
    }

    /**
     * resize function, it's called each time we need to resize the videoview and ui container
     * this can be done anytime but notably when the phone is rotated
     */
    public void resizeVideo() {
        int numberOfChildren = getChildCount();
        if (numberOfChildren <= 0) {
            return;
        }

        int containerWidth = getMeasuredWidth();
        int containerHeight = getMeasuredHeight();

        for (int i = 0; i < numberOfChildren; i++) {

            View view = getChildAt(i);
            // Children hidden by hideVideoAdsLayer are skipped.
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }

            int contentWidth = view.getMeasuredWidth();
            int contentHeight = view.getMeasuredHeight();

            // stop at the first visible child that is not the video view
            if(!(view instanceof AdsVideoView)) {
                return;
            }

            int videoWidth = ((AdsVideoView) view).getVideoWidth();
            int videoHeight = ((AdsVideoView) view).getVideoHeight();

            // The UI container is resized only once the video reports its size, and it is fitted
            // to the full display, not to the holder's measured size.
            if (videoWidth > 0 && videoHeight > 0) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                calculateDstRect(videoWidth,
                        videoHeight,
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        mAdUiContainer);
            }

            if (videoWidth > 0 && videoHeight > 0) {
                // Integer cross-multiplication compares aspect ratios without floats. For example,
                // video 1280x720 in content 1080x1920 gives 1280*1920 > 1080*720, so the height
                // becomes 1080*720/1280 = 607.
                if (videoWidth * contentHeight > contentWidth * videoHeight) {
                    contentHeight = contentWidth * videoHeight / videoWidth;
                } else if (videoWidth * contentHeight < contentWidth * videoHeight) {
                    contentWidth = videoWidth * contentHeight / videoHeight;
                }
            }

            int xoff = (containerWidth - contentWidth) / 2;
            int yoff = (containerHeight - contentHeight) / 2;
        }
    }

    public void calculateDstRect(int srcWidth, int srcHeight, int surfaceWidth,
                                 int surfaceHeight, View adUiContainer) {
        // For example, a 1280x720 source has ratio 1.78. On a 1080x1920 surface (ratio 0.5625) the
        // source is wider, so the width stays 1080 and the height becomes 1080/1.78 = 607;
        // otherwise the height is kept and the width is scaled.
        float aspectRatio = (srcWidth / (float) srcHeight);
        float surfaceAspectRatio = (surfaceWidth / (float) surfaceHeight);

        if (aspectRatio > surfaceAspectRatio) {
            // The existing params object is changed in place. init gave the container and the
            // video view the same instance, so both see the new size.
            adUiContainer.getLayoutParams().width = surfaceWidth;
            adUiContainer.getLayoutParams().height = (int) (surfaceWidth / aspectRatio);

        } else {
            adUiContainer.getLayoutParams().width = (int) (surfaceHeight * aspectRatio);
            adUiContainer.getLayoutParams().height = surfaceHeight;
        }
    }

    public void setPlayheadUpdateMember(IPlayheadUpdate playheadUpdateMember) {
        this.playheadUpdateMember = playheadUpdateMember;
    }

    private AdMediaInfo getAdMediaInfo() {
        if(mAdsVideoView == null) {
            return null;
        } else {
            return mAdsVideoView.adMediaInfo;
        }
    }

    public void onContentComplete() {
        if(mAdsVideoView == null) {
            return;
        }

        // Content completion is forwarded to the video view; the holder keeps no state for it.
        mAdsVideoView.onContentComplete();
    }
}
