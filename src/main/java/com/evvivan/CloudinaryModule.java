/*
 * Gives JS one call, under the name Cloudinary, that turns a public id into a delivery URL and
 * hands it back through a callback.
 */
package com.evvivan;

import com.cloudinary.android.MediaManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/** Delivery URLs of images in the cloud MainApplication initialised MediaManager with. */
public class CloudinaryModule extends ReactContextBaseJavaModule {

  public CloudinaryModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Cloudinary";
  }

  @ReactMethod
  public void url(String publicId, Callback callback) {
    // The URL comes from the MediaManager instance initialised elsewhere and is passed as the
    // callback's only argument.
    callback.invoke(MediaManager.get().url().generate(publicId));
  }
}
