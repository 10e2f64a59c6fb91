package com.evvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evvivan.R;

/**
 * The layout's root is the button itself, so rootView and adDebugButton always refer to the same
 * object.
 */
public final class ViewAdDebugButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button adDebugButton;

  private ViewAdDebugButtonBinding(@NonNull Button rootView, @NonNull Button adDebugButton) {
    this.rootView = rootView;
    this.adDebugButton = adDebugButton;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource.
   */
  @NonNull
  public static ViewAdDebugButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throws
   * {@link NullPointerException} if {@code attachToParent} is set and {@code parent} is null.
   */
  @NonNull
  public static ViewAdDebugButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ad_debug_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code View} to a new instance of {@link ViewAdDebugButtonBinding}.
   *
   * @param rootView The view structure rooted at its {@code view_ad_debug_button.xml} Button
   * @return A new instance of {@code ViewAdDebugButtonBinding} if {@code rootView} has all required
   * views, an exception is otherwise thrown.
   */
  @NonNull
  public static ViewAdDebugButtonBinding bind(@NonNull View rootView) {
    // Casting null would succeed and put null into both fields, so null is rejected here by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done, because the ID'd view is the root. A root that is not a Button
    // throws ClassCastException here.
    Button adDebugButton = (Button) rootView;

    return new ViewAdDebugButtonBinding((Button) rootView, adDebugButton);
  }
}
