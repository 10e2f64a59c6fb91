// Stand-in for Firebase (not served here): the default app, made once for the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
  private static FirebaseApp defaultApp;

  private final Context applicationContext;

  private FirebaseApp(Context applicationContext) {
    this.applicationContext = applicationContext;
  }

  public static synchronized FirebaseApp initializeApp(Context context) {
    if (defaultApp == null || defaultApp.applicationContext != context.getApplicationContext()) {
      defaultApp = new FirebaseApp(context.getApplicationContext());
    }
    return defaultApp;
  }
}
