// Stand-in for React Native's ReactRootView: the view JS renders the root component into; records the component
// and launch options it was started with.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String jsModuleName;
  private Bundle appProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  /** Only the old (non-Fabric) renderer is stood in for. */
  public void setIsFabric(boolean isFabric) {
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
      Bundle initialProperties) {
    // This only stores the values; React Native also runs the component.
    jsModuleName = moduleName;
    appProperties = initialProperties;
  }

  public String getJSModuleName() {
    return jsModuleName;
  }

  public Bundle getAppProperties() {
    return appProperties;
  }
}
