// Stand-in for the JS end of React Native's RCTEventEmitter and RCTDeviceEventEmitter (JS can't run here): records and
// logs each event, in order; a device event has no view (-1).
package com.facebook.react.uimanager.events;

import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class RecordingEventEmitter implements RCTEventEmitter, DeviceEventManagerModule.RCTDeviceEventEmitter {
  private static final String TAG = "RCTEventEmitter";

  private final List<Event> events = new ArrayList<>();

  @Override
  public synchronized void receiveEvent(int targetTag, String eventName, WritableMap event) {
    Event received = new Event(targetTag, eventName, event);
    events.add(received);
    Log.i(TAG, received.toString());
  }

  @Override
  public void emit(String eventName, Object data) {
    // Data that is not a WritableMap throws here; React Native's emit takes any value.
    receiveEvent(-1, eventName, (WritableMap) data);
  }

  public synchronized List<Event> getEvents() {
    return new ArrayList<>(events);
  }

  public static final class Event {
    public final int viewId;
    public final String name;
    public final WritableMap data;

    Event(int viewId, String name, WritableMap data) {
      this.viewId = viewId;
      this.name = name;
      this.data = data;
    }

    @Override
    public String toString() {
      return viewId + " " + name + " " + data;
    }
  }
}
