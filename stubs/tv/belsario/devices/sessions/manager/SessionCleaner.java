// Stand-in for the casting SDK's SessionCleaner: releases the device sessions (none are open here).
package tv.belsario.devices.sessions.manager;

import tv.belsario.utils.Logger;

public class SessionCleaner {
  private static final SessionCleaner INSTANCE = new SessionCleaner();

  public static SessionCleaner getInstance() {
    return INSTANCE;
  }

  public void release() {
    Logger.d("SessionCleaner", "release");
  }
}
