package com.evvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.akamai.amp.captioning.AmpCaptionComponent;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.uimobile.generic.media.PlayerControlsOverlay;
import com.evvivan.R;

/**
 * Holds the views of the amp layout. Every public field is non-null once an instance exists,
 * because bind throws first if a lookup fails.
 */
public final class AmpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AmpCaptionComponent captionView;

  @NonNull
  public final RelativeLayout playerContainer;

  @NonNull
  public final PlayerControlsOverlay playerControls;

  @NonNull
  public final RelativeLayout playerLayout;

  @NonNull
  public final VideoPlayerContainer playerViewCtrl;

  private AmpBinding(@NonNull RelativeLayout rootView, @NonNull AmpCaptionComponent captionView,
      @NonNull RelativeLayout playerContainer, @NonNull PlayerControlsOverlay playerControls,
      @NonNull RelativeLayout playerLayout, @NonNull VideoPlayerContainer playerViewCtrl) {
    this.rootView = rootView;
    this.captionView = captionView;
    this.playerContainer = playerContainer;
    this.playerControls = playerControls;
    this.playerLayout = playerLayout;
    this.playerViewCtrl = playerViewCtrl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource.
   */
  @NonNull
  public static AmpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new view hierarchy from the specified xml resource. Throws
   * {@link NullPointerException} if {@code attachToParent} is set and {@code parent} is null.
   */
  @NonNull
  public static AmpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false here keeps parent only as the source of layout params. Attaching happens through
    // addView so that bind always receives the inflated root.
    View root = inflater.inflate(R.layout.amp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds the given {@code View} to a new instance of {@link AmpBinding}.
   *
   * @param rootView The view structure rooted at its {@code amp.xml} Relative Layout
   * @return A new instance of {@code AmpBinding} if {@code rootView} has all required views,
   * an exception is otherwise thrown.
   * @throws NullPointerException - If one of required views isn't present.
   */
  @NonNull
  public static AmpBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Lookups run in this order, so when several views are missing, only the first one, starting
    // with captionView, is reported.
    missingId: {
      id = R.id.captionView;
      AmpCaptionComponent captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      // No lookup for playerContainer: it is the root view, so getRoot and playerContainer return
      // the same object. A root that is not a RelativeLayout fails here with ClassCastException.
      RelativeLayout playerContainer = (RelativeLayout) rootView;

      id = R.id.playerControls;
      PlayerControlsOverlay playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.player_layout;
      RelativeLayout playerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerLayout == null) {
        break missingId;
      }

      id = R.id.playerViewCtrl;
      VideoPlayerContainer playerViewCtrl = ViewBindings.findChildViewById(rootView, id);
      if (playerViewCtrl == null) {
        break missingId;
      }

      return new AmpBinding((RelativeLayout) rootView, captionView, playerContainer, playerControls,
          playerLayout, playerViewCtrl);
    }
    // id is left at the ID whose lookup failed. Its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
