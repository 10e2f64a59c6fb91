/*
 * Hands React Native this player's native pieces: one native module and one view manager, each
 * built with the application context it receives. It registers no JavaScript modules.
 */
package com.evvivan.AkamaiPlayer;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNAkamaiPlayerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        Log.e("ampv", "create module");
        return Arrays.<NativeModule>asList(new RNAkamaiPlayerModule(reactContext));
    }

    /**
     * Returns an immutable empty list.
     */
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        Log.e("ampv", "create manager");
        // Each call builds a new manager bound to the given context.
        return Arrays.<ViewManager>asList(new RNAkamaiPlayerViewManager(reactContext));
    }

}
