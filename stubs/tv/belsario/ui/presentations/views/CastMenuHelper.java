// Stand-in for the casting SDK's CastMenuHelper: fills the remote screen's menu with its dismiss item.
package tv.belsario.ui.presentations.views;

import android.app.Activity;
import android.view.Menu;

import tv.belsario.R;

public class CastMenuHelper {
  private CastMenuHelper() {
  }

  public static void populateMenu(Activity activity, Menu menu) {
    menu.add(Menu.NONE, R.id.menu_item_dismiss, Menu.NONE, android.R.string.cancel);
  }
}
