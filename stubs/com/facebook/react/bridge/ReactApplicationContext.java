// Stand-in for React Native's ReactApplicationContext: the app-wide ReactContext the host builds once.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
  }
}
