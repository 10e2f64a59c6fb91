// Stand-in for the IMA SDK's StreamManager (DAI): loads the stream into the app's VideoStreamPlayer and reports its ad breaks.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad breaks are the stream's cue points (stream seconds); the stream position is polled every
 * {@value #POLL_MS} ms: entering an unplayed cue point starts an ad break, leaving it ends the break.
 */
public class StreamManager extends BaseManager {

    private final VideoStreamPlayer player;
    private final String streamUrl;
    private final List<CuePoint> cuePoints;
    private CuePoint adBreak;
    private final Runnable poller = this::pollNow;

    private final VideoStreamPlayer.VideoStreamPlayerCallback callback =
            new VideoStreamPlayer.VideoStreamPlayerCallback() {
                @Override
                public void onUserTextReceived(String userText) {
                    // timed metadata: the ad breaks of this stand-in come from the stream's cue points
                }

                @Override
                public void onContentComplete() {
                    run(() -> handler.removeCallbacks(poller));
                }
            };

    StreamManager(VideoStreamPlayer player, String streamUrl, List<CuePoint> cuePoints) {
        this.player = player;
        this.streamUrl = streamUrl;
        this.cuePoints = cuePoints;
    }

    @Override
    public void init(AdsRenderingSettings settings) {
        post(() -> {
            player.addCallback(callback);
            player.loadUrl(streamUrl, new ArrayList<>());
            pollNow();
        });
    }

    @Override
    public AdProgressInfo getAdProgressInfo() {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        player.removeCallback(callback);
    }

    public double getContentTimeForStreamTime(double streamTime) {
        double contentTime = streamTime;
        for (CuePoint cuePoint : cuePoints) {
            if (cuePoint.getStartTime() < streamTime) {
                contentTime -= Math.min(streamTime, cuePoint.getEndTime()) - cuePoint.getStartTime();
            }
        }
        return contentTime;
    }

    public double getStreamTimeForContentTime(double contentTime) {
        double streamTime = contentTime;
        for (CuePoint cuePoint : cuePoints) {
            if (cuePoint.getStartTime() <= streamTime) {
                streamTime += cuePoint.getEndTime() - cuePoint.getStartTime();
            }
        }
        return streamTime;
    }

    /** The last cue point starting before the stream time, or null. */
    public CuePoint getPreviousCuePointForStreamTime(double streamTime) {
        CuePoint previous = null;
        for (CuePoint cuePoint : cuePoints) {
            if (cuePoint.getStartTime() < streamTime) {
                previous = cuePoint;
            }
        }
        return previous;
    }

    private void pollNow() {
        VideoProgressUpdate progress = player.getContentProgress();
        if (progress != null && progress.getCurrentTimeMs() >= 0) {
            double time = progress.getCurrentTimeMs() / 1000.0;
            if (adBreak == null) {
                for (CuePoint cuePoint : cuePoints) {
                    if (!cuePoint.played && cuePoint.getStartTime() <= time && time < cuePoint.getEndTime()) {
                        adBreak = cuePoint;
                        player.onAdBreakStarted();
                        fire(AdEvent.AdEventType.AD_BREAK_STARTED, null);
                        break;
                    }
                }
            } else if (time < adBreak.getStartTime() || time >= adBreak.getEndTime()) {
                adBreak.played = true;
                adBreak = null;
                fire(AdEvent.AdEventType.AD_BREAK_ENDED, null);
                post(player::onAdBreakEnded);
            }
        }
        handler.postDelayed(poller, POLL_MS);
    }
}
