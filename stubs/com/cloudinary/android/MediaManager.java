// Stand-in for Cloudinary's Android SDK (its dependencies don't resolve here): keeps the configuration init gives.
package com.cloudinary.android;

import android.content.Context;

import com.cloudinary.Url;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaManager {
  private static MediaManager instance;

  private final Map<String, Object> config;

  private MediaManager(Map<?, ?> config) {
    Map<String, Object> copy = new HashMap<>();
    for (Map.Entry<?, ?> entry : config.entrySet()) {
      copy.put(String.valueOf(entry.getKey()), entry.getValue());
    }
    this.config = Collections.unmodifiableMap(copy);
  }

  /** Keeps the configuration (e.g. "cloud_name"); a later init replaces it. */
  public static synchronized void init(Context context, Map config) {
    instance = new MediaManager(config);
  }

  public static synchronized MediaManager get() {
    if (instance == null) {
      throw new IllegalStateException("Must call init() before accessing Cloudinary.");
    }
    return instance;
  }

  /** A delivery URL builder for the cloud named in the configuration. */
  public Url url() {
    return new Url(String.valueOf(config.get("cloud_name")));
  }
}
