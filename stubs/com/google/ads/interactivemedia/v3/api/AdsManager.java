// Stand-in for the IMA SDK's AdsManager: plays the pods of a client-side ad tag through the app's VideoAdPlayer.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pods come in play order: the preroll (pod index 0) when there is one, midrolls (1..n) at their content time,
 * the postroll (-1) after the player reports content complete. LOADED precedes each ad; {@link #start()} asks the
 * player to load and play it; the player's onPlay makes it STARTED, its onEnded COMPLETED. Progress, quartiles and
 * cue points come from polling the ad player and the content progress provider every {@value #POLL_MS} ms.
 */
public class AdsManager extends BaseManager {

    private static final AdEventType[] QUARTILES =
            {AdEventType.FIRST_QUARTILE, AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE};

    private final VideoAdPlayer player;
    private final ContentProgressProvider contentProgressProvider;
    private final List<List<Ad>> pods;
    private final Set<List<Ad>> playedPods = new HashSet<>();
    private List<Ad> pod;
    private int adIndex;
    private Ad ad;
    private AdMediaInfo media;
    private boolean startRequested;
    private boolean started;
    private boolean paused;
    private int quartiles;
    private boolean contentCompleted;
    private boolean allAdsCompleted;
    private final Runnable poller = this::pollNow;

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onLoaded(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void onPlay(AdMediaInfo adMediaInfo) {
            run(() -> {
                if (isCurrent(adMediaInfo) && !started) {
                    started = true;
                    fire(AdEventType.STARTED, ad);
                    poll();
                }
            });
        }

        @Override
        public void onPause(AdMediaInfo adMediaInfo) {
            run(() -> {
                if (isCurrent(adMediaInfo)) {
                    setPaused(true);
                }
            });
        }

        @Override
        public void onResume(AdMediaInfo adMediaInfo) {
            run(() -> {
                if (isCurrent(adMediaInfo)) {
                    setPaused(false);
                }
            });
        }

        @Override
        public void onEnded(AdMediaInfo adMediaInfo) {
            run(() -> {
                if (isCurrent(adMediaInfo)) {
                    while (quartiles < QUARTILES.length) {
                        fire(QUARTILES[quartiles++], ad);
                    }
                    fire(AdEventType.COMPLETED, ad);
                    player.stopAd(media);
                    next();
                }
            });
        }

        @Override
        public void onError(AdMediaInfo adMediaInfo) {
            run(() -> {
                if (isCurrent(adMediaInfo)) {
                    player.stopAd(media);
                    fireError("Ad " + ad.getAdId() + " can't be played from " + media.getUrl());
                    next();
                }
            });
        }

        // Buffering is ignored here, so no AD_BUFFERING event is fired, while the real ads manager
        // reports buffering as an event.
        @Override
        public void onBuffering(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate) {
            // progress is polled from the player (getAdProgress)
        }

        @Override
        public void onContentComplete() {
            run(() -> contentComplete());
        }
    };

    AdsManager(VideoAdPlayer player, ContentProgressProvider contentProgressProvider, List<List<Ad>> pods) {
        this.player = player;
        this.contentProgressProvider = contentProgressProvider;
        this.pods = pods;
    }

    @Override
    public void init(AdsRenderingSettings settings) {
        List<String> mimeTypes = settings != null ? settings.getMimeTypes() : null;
        for (List<Ad> adsOfPod : pods) {
            for (Ad each : adsOfPod) {
                chooseMedia(each, mimeTypes);
            }
        }
        player.addCallback(callback);
        if (pods.get(0).get(0).getAdPodInfo().getPodIndex() == 0) {
            startPod(pods.get(0));
        } else {
            fire(AdEventType.CONTENT_RESUME_REQUESTED, null);
        }
        poll();
    }

    /** Loads and plays the ad announced by the last LOADED; does nothing when it was already asked for. */
    public void start() {
        if (destroyed || ad == null || startRequested) {
            return;
        }
        startRequested = true;
        final Ad loading = ad;
        if (adIndex == 0) {
            fire(AdEventType.CONTENT_PAUSE_REQUESTED, ad);
        }
        // This stub has no load timeout, so an ad stays current until the player calls onPlay,
        // onEnded or onError; the real SDK gives up after the load video timeout set in
        // AdsRenderingSettings.
        post(() -> {
            if (loading == ad) {
                AdMediaInfo loadingMedia = media;
                player.loadAd(loadingMedia, loading.getAdPodInfo());
                if (loadingMedia == media) {
                    player.playAd(loadingMedia);
                }
            }
        });
    }

    public void pause() {
        if (destroyed || ad == null || paused) {
            return;
        }
        player.pauseAd(media);
        setPaused(true);
    }

    public void resume() {
        if (destroyed || ad == null || !paused) {
            return;
        }
        player.playAd(media);
        setPaused(false);
    }

    /** Stops the current ad, started or not, and goes on with the next one. */
    public void skip() {
        if (destroyed || ad == null) {
            return;
        }
        player.stopAd(media);
        fire(AdEventType.SKIPPED, ad);
        next();
    }

    @Override
    public AdProgressInfo getAdProgressInfo() {
        if (ad == null) {
            return null;
        }
        VideoProgressUpdate progress = player.getAdProgress();
        if (progress == null || progress.getDurationMs() <= 0) {
            return null;
        }
        return new AdProgressInfo(progress.getCurrentTimeMs() / 1000.0, progress.getDurationMs() / 1000.0);
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        super.destroy();
        player.removeCallback(callback);
        if (media != null) {
            player.stopAd(media);
        }
    }

    private boolean isCurrent(AdMediaInfo adMediaInfo) {
        return media != null && media == adMediaInfo;
    }

    /**
     * Only MIME type decides here: the first listed type wins, else the first file. Unlike the
     * real SDK, the bitrate limit from AdsRenderingSettings is not considered.
     */
    private void chooseMedia(Ad each, List<String> mimeTypes) {
        String[] chosen = each.mediaFiles.get(0);
        for (String[] file : each.mediaFiles) {
            if (mimeTypes == null || mimeTypes.contains(file[1])) {
                chosen = file;
                break;
            }
        }
        each.mediaUrl = chosen[0];
        each.contentType = chosen[1];
    }

    private void startPod(List<Ad> next) {
        pod = next;
        playedPods.add(next);
        adIndex = 0;
        load();
    }

    private void load() {
        ad = pod.get(adIndex);
        media = new AdMediaInfo(ad.mediaUrl);
        startRequested = false;
        started = false;
        paused = false;
        quartiles = 0;
        fire(AdEventType.LOADED, ad);
    }

    private void next() {
        adIndex++;
        if (adIndex < pod.size()) {
            load();
            return;
        }
        pod = null;
        ad = null;
        media = null;
        fire(AdEventType.CONTENT_RESUME_REQUESTED, null);
        if (contentCompleted || playedPods.size() == pods.size()) {
            allAdsCompleted();
        }
        poll();
    }

    private void setPaused(boolean pause) {
        if (ad == null || paused == pause) {
            return;
        }
        paused = pause;
        fire(pause ? AdEventType.PAUSED : AdEventType.RESUMED, ad);
    }

    private void contentComplete() {
        if (contentCompleted) {
            return;
        }
        contentCompleted = true;
        if (pod != null) {
            return;
        }
        List<Ad> postroll = pods.get(pods.size() - 1);
        if (postroll.get(0).getAdPodInfo().getPodIndex() == -1 && !playedPods.contains(postroll)) {
            startPod(postroll);
        } else {
            allAdsCompleted();
        }
    }

    private void allAdsCompleted() {
        if (!allAdsCompleted) {
            allAdsCompleted = true;
            fire(AdEventType.ALL_ADS_COMPLETED, null);
        }
    }

    private void poll() {
        handler.removeCallbacks(poller);
        if (!destroyed && (ad != null || (!contentCompleted && playedPods.size() < pods.size()))) {
            handler.postDelayed(poller, POLL_MS);
        }
    }

    private void pollNow() {
        if (ad != null) {
            if (started && !paused) {
                progress();
            }
        } else if (contentProgressProvider != null) {
            cuePoints(contentProgressProvider.getContentProgress());
        }
        poll();
    }

    private void progress() {
        VideoProgressUpdate progress = player.getAdProgress();
        if (progress == null || progress.getDurationMs() <= 0) {
            return;
        }
        fire(AdEventType.AD_PROGRESS, ad);
        double done = (double) progress.getCurrentTimeMs() / progress.getDurationMs();
        while (quartiles < QUARTILES.length && done >= (quartiles + 1) * 0.25) {
            fire(QUARTILES[quartiles++], ad);
        }
    }

    /** Starts the last midroll whose time the content has reached; midrolls passed over with it are dropped. */
    private void cuePoints(VideoProgressUpdate content) {
        if (content == null || content.getCurrentTimeMs() < 0) {
            return;
        }
        List<Ad> due = null;
        for (List<Ad> each : pods) {
            AdPodInfo info = each.get(0).getAdPodInfo();
            if (info.getPodIndex() > 0 && !playedPods.contains(each)
                    && info.getTimeOffset() * 1000 <= content.getCurrentTimeMs()) {
                if (due != null) {
                    playedPods.add(due);
                }
                due = each;
            }
        }
        if (due != null) {
            startPod(due);
        }
    }
}
