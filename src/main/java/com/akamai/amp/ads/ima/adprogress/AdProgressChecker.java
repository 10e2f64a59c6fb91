/*
 * Detects an ad whose progress has stalled by counting how many progress samples in a row equal
 * the previous one. Once that count reaches the threshold, it runs the chosen strategy through the
 * IMA ads handler and logs an error. The strategy is static, so one setting applies to all
 * checkers, while each checker keeps its own count and last sample.
 */
package com.akamai.amp.ads.ima.adprogress;

import com.akamai.amp.ads.ima.IMAAdsHandler;
import com.akamai.amp.utils.LogManager;

import java.util.Objects;

public class AdProgressChecker {

    private static final String TAG = AdProgressChecker.class.getName();

    /**
     * Shared by all instances. DO_NOTHING matches no case in actOnRepeatedAdProgress, so with the
     * default a stall is only logged.
     */
    private static RepeatedAdProgressStrategy strategy = RepeatedAdProgressStrategy.DO_NOTHING;

    /**
     * With 30, the stall is flagged on the 31st identical sample in a row: the first sets previous
     * with count 0, and 30 repeats follow.
     */
    private int repeatThreshold = 30;
    private int repeatCounter = 0;

    private AdProgressData previous;
    private IMAAdsHandler imaAdsHandler;

    public AdProgressChecker(IMAAdsHandler imaAdsHandler) {
        this.imaAdsHandler = imaAdsHandler;
    }

    public boolean checkAdProgress(AdProgressData adProgressData) {

        boolean isAnWrongAdProgress = false;
        // Objects.equals allows a null previous. A null first sample therefore counts as a repeat
        // of the initial null.
        boolean sameAdProgress = Objects.equals(previous, adProgressData);

        if (sameAdProgress) {
            repeatCounter++;
        } else {
            previous = adProgressData;
            // Any change in the sample means progress, so the count starts over.
            repeatCounter = 0;
        }

        // The count keeps growing after the threshold, so every further identical sample returns
        // true and the strategy runs again. A threshold of 0 or less flags every call.
        isAnWrongAdProgress = repeatCounter >= repeatThreshold;

        if (isAnWrongAdProgress) {
            actOnRepeatedAdProgress();
        }

        return isAnWrongAdProgress;
    }

    private void actOnRepeatedAdProgress() {
        LogManager.error(TAG, getErrorMessage() + ". Executing RepeatedAdProgressStrategy." + strategy);

        switch (strategy) {
            case SIGNAL_ERROR:
                imaAdsHandler.forceError();
                break;
            case DO_NOT_SIGNAL_ERROR:
                imaAdsHandler.resumeContentVideo();
                break;
            case PAUSE_AND_RESUME_AD:
                // Pausing and then resuming the ad gives the stalled playback a restart.
                imaAdsHandler.pauseAd();
                imaAdsHandler.resumeAd();
                break;
        }
    }

    public void setRepeatThreshold(int repeatThreshold) {
        this.repeatThreshold = repeatThreshold;
    }

    /**
     * Static, so it changes the behaviour of checkers that already exist too.
     */
    public static void setStrategy(RepeatedAdProgressStrategy strategy) {
        AdProgressChecker.strategy = strategy;
    }

    public int getRepeatThreshold() {
        return repeatThreshold;
    }

    public int getRepeatCounter() {
        return repeatCounter;
    }

    public AdProgressData getPrevious() {
        return previous;
    }

    public RepeatedAdProgressStrategy getStrategy() {
        return AdProgressChecker.strategy;
    }

    public String getErrorMessage() {
        if (previous == null) {
            return "Undefined 'AdProgressChecker' error";
        }

        // The message reports the last sample and the current count.
        return String.format("The ad '%s' has been stuck on the AD_PROGRESS at second %f of %f more than %d times, out of the %d allowed",
                previous.getAdId(), previous.getCurrentTime(), previous.getDuration(), repeatCounter, repeatThreshold);
    }
}
