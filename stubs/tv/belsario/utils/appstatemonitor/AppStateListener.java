// Stand-in for the casting SDK's AppStateListener: told when the app comes to the foreground or goes to the background.
package tv.belsario.utils.appstatemonitor;

public interface AppStateListener {
  void onForeground();

  void onBackground();
}
