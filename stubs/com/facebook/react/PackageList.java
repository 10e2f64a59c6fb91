// Stand-in for React Native's generated PackageList: the autolinked packages whose native code this project
// carries, i.e. the casting SDK's React package, in a new mutable list.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.rnsender.BelsarioSenderPackage;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    List<ReactPackage> packages = new ArrayList<>();
    // React Native's generated list puts a MainReactPackage first; this one holds only the casting
    // package.
    packages.add(new BelsarioSenderPackage());
    return packages;
  }
}
