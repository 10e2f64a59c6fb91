// Stand-in for the casting SDK's BelsarioCastButtonView: the cast button React Native mounts, a View.
package tv.belsario.rnsender;

import android.content.Context;
import android.view.View;

public class BelsarioCastButtonView extends View {
  public BelsarioCastButtonView(Context context) {
    super(context);
  }
}
