// Stand-in for the casting SDK's RemoteButton: the cast button, a View placed from XML layouts, showing a placeholder icon.
package tv.belsario.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import tv.belsario.R;

public class RemoteButton extends View {
  public RemoteButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundResource(R.drawable.ic_cast);
    setContentDescription(context.getString(R.string.cast));
  }
}
