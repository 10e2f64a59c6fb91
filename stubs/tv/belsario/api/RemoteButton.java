// Stand-in for the casting SDK's RemoteButton: the cast button, a View placed from XML layouts.
package tv.belsario.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RemoteButton extends View {
  public RemoteButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
