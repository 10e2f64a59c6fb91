/*
 * Serves as the process-wide application. It gives React Native its host, whose package list is
 * the autolinked packages plus several added by hand, and it starts the ad, media, analytics and
 * casting libraries once in onCreate. The advertising ID and the limit-ad-tracking flag live in
 * two fields. These start at "-1" and true and are replaced only when getAdInfo's background
 * lookup succeeds. The activity calls that lookup from onResume.
 */
package com.evvivan;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.akamai.amp.analytics.comscorestreamsense.ComscoreStreamsense;
import com.akamai.amp.analytics.comscorestreamsense.UserConsent;
import com.akamai.amp.config.data.streamsense.StreamsenseAppData;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.cloudinary.android.MediaManager;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.evvivan.AkamaiPlayer.RNAkamaiPlayerPackage;
import com.evvivan.accessibility.SystemCaptioningPackage;
import com.evvivan.nativeads.NativeAdsPackage;
import com.evvivan.newarchitecture.MainApplicationReactNativeHost;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.belsario.rnsender.BelsarioBootstrap;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Stays "-1" until a lookup succeeds, and a failed lookup leaves the previous value in place.
   */
  private String adId = "-1";
  /**
   * Starts out true, so tracking counts as limited until a lookup says otherwise.
   */
  private boolean isLAT = true;

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support follows the build's DEBUG flag.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Starts from the autolinked packages, then adds the packages that autolinking does not
          // find.
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked are added manually here
          packages.add(new SettingsLauncherPackage());
          packages.add(new NativeAdsPackage());
          packages.add(new ComScorePackage());
          packages.add(new RNAkamaiPlayerPackage());
          packages.add(new SystemCaptioningPackage());
          packages.add(new OneTrustPackage());
          packages.add(new CloudinaryPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          // The JavaScript bundle is loaded from its "index" entry module.
          return "index";
        }
      };

    private final ReactNativeHost mNewArchitectureNativeHost = new MainApplicationReactNativeHost(this);

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before the native loader starts and before any React instance exists, so the React
    // instance is built with TurboModules turned off.
    ReactFeatureFlags.useTurboModules = false;
    // Loading native libraries has to come before any React Native code that needs them.
    SoLoader.init(this, /* native exopackage */ false);
    FirebaseApp.initializeApp(this);

    // Needed for Amazon Ads library
    AdRegistration.getInstance(getResources().getString(R.string.amazon_ad_appkey), this.getApplicationContext());
    // The ad library is set up right after registration, before any activity can ask for ads.
    AdRegistration.useGeoLocation(true);
    AdRegistration.enableLogging(true);
    AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

    // The media library is given only its cloud name, read from resources.
    Map config = new HashMap();
    config.put("cloud_name", getResources().getString(R.string.cloudinary_cloud_name));
    MediaManager.init(this, config);

    StreamsenseAppData streamsenseAppData = new StreamsenseAppData();
    streamsenseAppData.setAppName(this.getApplicationContext().getString(R.string.comscore_app_name));
    streamsenseAppData.setAppVersion(BuildConfig.VERSION_NAME);
    streamsenseAppData.setPublisherId(this.getApplicationContext().getString(R.string.comscore_publisher_id));
    // Fields are initialised before onCreate runs, and getAdInfo only runs later from an activity.
    // At this point isLAT is therefore still true, and NO_CONSENT is what gets passed.
    ComscoreStreamsense.onApplicationCreate(streamsenseAppData, this, isLAT ? UserConsent.NO_CONSENT : UserConsent.CONSENT);

    // Start Belsario service
    BelsarioBootstrap.getInstance().initialize(this, getResources().getString(R.string.BELSARIO_APP_ID));
  }

  public void getAdInfo(){
    // The advertising-ID call blocks, so it runs on a background executor and the caller returns
    // at once.
    AsyncTask.execute(() -> {
      try {
        // On success both fields are overwritten through the private setters. On any caught
        // exception they keep their previous values, and only the second group of exceptions is
        // printed.
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        ((MainApplication) getApplicationContext()).setAdId(adInfo.getId());
        ((MainApplication) getApplicationContext()).setIsLAT(adInfo.isLimitAdTrackingEnabled());
      }
      catch (IOException | GooglePlayServicesNotAvailableException e) { }
      catch (IllegalStateException | GooglePlayServicesRepairableException e) {
        e.printStackTrace();
      }
    });
  }
  /**
   * Returns the last stored ID, or "-1" if no lookup has succeeded yet.
   */
  public String getAdId() {
      return adId;
  }
  private void setAdId(String id) {
      adId = id;
  }

  /**
   * Returns the last stored flag, or true if no lookup has succeeded yet.
   */
  public boolean getIsLAT() {
    return isLAT;
  }
  private void setIsLAT(boolean isLimited) {
    isLAT = isLimited;
  }

  /**
   * No-op Flipper hook.
   *
   * @param context a Context
   */
  private static void initializeFlipper(Context context) { }
}
