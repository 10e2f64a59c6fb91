/*
 * Declares the operations a StreamSense tracker offers beyond the shared BaseTracker ones: getting
 * and setting user consent, persistent label changes, view and hidden events, content metadata,
 * and a preroll hint.
 */
package com.akamai.amp.analytics.comscorestreamsense;

import com.akamai.amp.analytics.BaseTracker;
import com.comscore.streaming.ContentMetadata;

import java.util.Map;

public interface AmpComscoreStreamsenseAnalyticsTracker extends BaseTracker
{
    void expectPreroll();

    UserConsent getUserConsent();

    void notifyHiddenEvent();

    void notifyHiddenEvent(Map<String, String> labels);

    void notifyLabelChange(String name, String value);

    void notifyViewEvent();

    void notifyViewEvent(Map<String, String> labels);

    void setContentMetadata(ContentMetadata metadata);

    void setUserConsent(UserConsent consent);
}
