/*
 * Binds the views of the activity_main layout, namely the player container, control overlay, video
 * container, scroll view and two text logs, to final fields so callers skip lookups by id. Both
 * inflate overloads end in bind, which checks that each required view exists and then builds the
 * instance. The binding holds only these view references and no other state.
 */
package com.evvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.uimobile.generic.media.PlayerControlsOverlay;
import com.evvivan.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lastEventLog;

  @NonNull
  public final TextView logger;

  /**
   * This is the same object that getRoot returns, because bind casts rootView into this field
   * rather than looking it up.
   */
  @NonNull
  public final RelativeLayout playerContainer;

  @NonNull
  public final PlayerControlsOverlay playerControls;

  @NonNull
  public final RelativeLayout playerLayout;

  @NonNull
  public final VideoPlayerContainer playerViewCtrl;

  @NonNull
  public final ScrollView scrollView;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull TextView lastEventLog,
      @NonNull TextView logger, @NonNull RelativeLayout playerContainer,
      @NonNull PlayerControlsOverlay playerControls, @NonNull RelativeLayout playerLayout,
      @NonNull VideoPlayerContainer playerViewCtrl, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.lastEventLog = lastEventLog;
    this.logger = logger;
    this.playerContainer = playerContainer;
    this.playerControls = playerControls;
    this.playerLayout = playerLayout;
    this.playerViewCtrl = playerViewCtrl;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left unattached and gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters for
    // parent's type, while attaching is left to the addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Each lookup sets id before it searches, so breaking out leaves id at the first missing view
    // in the order written here, and later views are never searched.
    missingId: {
      id = R.id.last_event_log;
      TextView lastEventLog = ViewBindings.findChildViewById(rootView, id);
      if (lastEventLog == null) {
        break missingId;
      }

      id = R.id.logger;
      TextView logger = ViewBindings.findChildViewById(rootView, id);
      if (logger == null) {
        break missingId;
      }

      // Because the root doubles as playerContainer, rootView must be a RelativeLayout; otherwise
      // this cast throws ClassCastException after the first two lookups have succeeded.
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

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, lastEventLog, logger,
          playerContainer, playerControls, playerLayout, playerViewCtrl, scrollView);
    }
    // getResourceName turns the numeric id into its package:type/entry name; for example, with
    // logger missing, the message ends in id/logger.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
