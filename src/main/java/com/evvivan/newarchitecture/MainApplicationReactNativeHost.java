package com.evvivan.newarchitecture;

import android.app.Application;

import com.evvivan.BuildConfig;
import com.evvivan.CloudinaryPackage;
import com.evvivan.ComScorePackage;
import com.evvivan.OneTrustPackage;
import com.evvivan.SettingsLauncherPackage;
import com.evvivan.AkamaiPlayer.RNAkamaiPlayerPackage;
import com.evvivan.accessibility.SystemCaptioningPackage;
import com.evvivan.nativeads.NativeAdsPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * The ReactNativeHost for the new architecture (TurboModules, Fabric): the same packages and JS
 * module as MainApplication's host. Used only when the new architecture is enabled, which it is not.
 */
public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  public boolean getUseDeveloperSupport() {
    // Developer support (dev menu, reload, bundle from the packager) is on only in debug builds.
    return BuildConfig.DEBUG;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    // PackageList holds the autolinked packages. The manual ones are appended to that list, so a
    // package listed both ways would register twice.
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
    // The JS entry file the bundle is built from, named without its .js extension.
    return "index";
  }
}
