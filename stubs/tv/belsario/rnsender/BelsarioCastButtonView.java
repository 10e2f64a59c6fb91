// Stand-in for the casting SDK's BelsarioCastButtonView: the cast button React Native mounts, a View showing a placeholder icon.
package tv.belsario.rnsender;

import android.content.Context;
import android.view.View;

import tv.belsario.R;

public class BelsarioCastButtonView extends View {
  public BelsarioCastButtonView(Context context) {
    super(context);
    setBackgroundResource(R.drawable.ic_cast);
    setContentDescription(context.getString(R.string.cast));
  }
}
