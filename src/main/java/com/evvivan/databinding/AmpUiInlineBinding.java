/*
 * Binds the fifteen control views of the amp_ui_inline layout, a mix of image buttons, text views,
 * a seek bar and one RemoteButton, to final fields. Unlike bindings that inflate a detached root,
 * inflate adds the layout straight into a caller-supplied parent and then binds that parent, so
 * the binding's root is the parent itself. bind looks up every view in a fixed order and stops at
 * the first one missing. The instance keeps nothing but these references.
 */
package com.evvivan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvivan.R;

import tv.belsario.api.RemoteButton;

public final class AmpUiInlineBinding implements ViewBinding {
  /**
   * This is stored as a plain View and never cast, so bind accepts any view type as the root;
   * after inflate it is the caller's parent group.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton androidsdkPlayPauseCtrl;

  @NonNull
  public final ImageButton androidsdkPlayPauseCtrlMini;

  @NonNull
  public final TextView androidsdkSeekToLiveAction;

  /**
   * This view is bound from its own id, separately from androidsdkSeekToLiveAction, and both must
   * be present for bind to succeed.
   */
  @NonNull
  public final TextView androidsdkSeekToLiveActionNULL;

  @NonNull
  public final SeekBar androidsdkSeekbarCtrl;

  @NonNull
  public final TextView androidsdkSeekbarTextCtrl;

  @NonNull
  public final RemoteButton cast;

  @NonNull
  public final ImageButton closedCaption;

  @NonNull
  public final ImageButton ffwd;

  @NonNull
  public final ImageButton fullscreen;

  @NonNull
  public final ImageButton mini;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final ImageButton rewind;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView videoDuration;

  /**
   * The constructor is private, so instances come only from bind, after every argument has been
   * found non-null.
   */
  private AmpUiInlineBinding(@NonNull View rootView,
      @NonNull ImageButton androidsdkPlayPauseCtrl,
      @NonNull ImageButton androidsdkPlayPauseCtrlMini,
      @NonNull TextView androidsdkSeekToLiveAction,
      @NonNull TextView androidsdkSeekToLiveActionNULL, @NonNull SeekBar androidsdkSeekbarCtrl,
      @NonNull TextView androidsdkSeekbarTextCtrl, @NonNull RemoteButton cast,
      @NonNull ImageButton closedCaption, @NonNull ImageButton ffwd,
      @NonNull ImageButton fullscreen, @NonNull ImageButton mini, @NonNull ImageButton muteButton,
      @NonNull ImageButton rewind, @NonNull ImageButton share, @NonNull TextView videoDuration) {
    this.rootView = rootView;
    this.androidsdkPlayPauseCtrl = androidsdkPlayPauseCtrl;
    this.androidsdkPlayPauseCtrlMini = androidsdkPlayPauseCtrlMini;
    this.androidsdkSeekToLiveAction = androidsdkSeekToLiveAction;
    this.androidsdkSeekToLiveActionNULL = androidsdkSeekToLiveActionNULL;
    this.androidsdkSeekbarCtrl = androidsdkSeekbarCtrl;
    this.androidsdkSeekbarTextCtrl = androidsdkSeekbarTextCtrl;
    this.cast = cast;
    this.closedCaption = closedCaption;
    this.ffwd = ffwd;
    this.fullscreen = fullscreen;
    this.mini = mini;
    this.muteButton = muteButton;
    this.rewind = rewind;
    this.share = share;
    this.videoDuration = videoDuration;
  }

  @Override
  @NonNull
  public View getRoot() {
    // This returns the view given to bind, which after inflate is the parent group and may also
    // hold children that do not come from this layout.
    return rootView;
  }

  /**
   * Inflate a new view hierarchy from the specified parent {@link android.view.ViewGroup}.
   */
  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static AmpUiInlineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check is explicit despite @NonNull because annotations are not enforced at run time, so
    // a null parent fails here with the message "parent" before any inflation; the
    // SuppressWarnings quiets the warning that this test is always false.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent itself, so no separate
    // addView step follows, and the view it returns is ignored in favour of binding parent.
    inflater.inflate(R.layout.amp_ui_inline, parent);
    return bind(parent);
  }

  /**
   * Binds the given {@code View} to a new instance of {@link AmpUiInlineBinding}.
   *
   * @param rootView The view structure containing the {@code amp_ui_inline.xml} views
   * @return A new instance of {@code AmpUiInlineBinding} if {@code rootView} has all required views,
   * an exception is otherwise thrown.
   * @throws NullPointerException - If one of required views isn't present.
   */
  @NonNull
  public static AmpUiInlineBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // For example, if mute_button is missing, the eleven views before it were found, id is left at
    // R.id.mute_button, and rewind, share and video_duration are never searched.
    missingId: {
      id = R.id.androidsdk_playPauseCtrl;
      // If a view with this id exists but is of another class, the assignment throws
      // ClassCastException instead of reaching the missing-id NullPointerException below.
      ImageButton androidsdkPlayPauseCtrl = ViewBindings.findChildViewById(rootView, id);
      if (androidsdkPlayPauseCtrl == null) {
        break missingId;
      }

      id = R.id.androidsdk_playPauseCtrlMini;
      ImageButton androidsdkPlayPauseCtrlMini = ViewBindings.findChildViewById(rootView, id);
      if (androidsdkPlayPauseCtrlMini == null) {
        break missingId;
      }

      id = R.id.androidsdk_seekToLiveAction;
      TextView androidsdkSeekToLiveAction = ViewBindings.findChildViewById(rootView, id);
      if (androidsdkSeekToLiveAction == null) {
        break missingId;
      }

      id = R.id.androidsdk_seekToLiveActionNULL;
      TextView androidsdkSeekToLiveActionNULL = ViewBindings.findChildViewById(rootView, id);
      if (androidsdkSeekToLiveActionNULL == null) {
        break missingId;
      }

      id = R.id.androidsdk_seekbarCtrl;
      SeekBar androidsdkSeekbarCtrl = ViewBindings.findChildViewById(rootView, id);
      if (androidsdkSeekbarCtrl == null) {
        break missingId;
      }

      id = R.id.androidsdk_seekbarTextCtrl;
      TextView androidsdkSeekbarTextCtrl = ViewBindings.findChildViewById(rootView, id);
      if (androidsdkSeekbarTextCtrl == null) {
        break missingId;
      }

      id = R.id.cast;
      RemoteButton cast = ViewBindings.findChildViewById(rootView, id);
      if (cast == null) {
        break missingId;
      }

      id = R.id.closed_caption;
      ImageButton closedCaption = ViewBindings.findChildViewById(rootView, id);
      if (closedCaption == null) {
        break missingId;
      }

      id = R.id.ffwd;
      ImageButton ffwd = ViewBindings.findChildViewById(rootView, id);
      if (ffwd == null) {
        break missingId;
      }

      id = R.id.fullscreen;
      ImageButton fullscreen = ViewBindings.findChildViewById(rootView, id);
      if (fullscreen == null) {
        break missingId;
      }

      id = R.id.mini;
      ImageButton mini = ViewBindings.findChildViewById(rootView, id);
      if (mini == null) {
        break missingId;
      }

      id = R.id.mute_button;
      ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.rewind;
      ImageButton rewind = ViewBindings.findChildViewById(rootView, id);
      if (rewind == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.video_duration;
      TextView videoDuration = ViewBindings.findChildViewById(rootView, id);
      if (videoDuration == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; many share the type ImageButton
      // or TextView, so a swap would still compile but bind the wrong view to a field.
      return new AmpUiInlineBinding(rootView, androidsdkPlayPauseCtrl, androidsdkPlayPauseCtrlMini,
          androidsdkSeekToLiveAction, androidsdkSeekToLiveActionNULL, androidsdkSeekbarCtrl,
          androidsdkSeekbarTextCtrl, cast, closedCaption, ffwd, fullscreen, mini, muteButton,
          rewind, share, videoDuration);
    }
    // Resolving the id's name happens only on failure; in the mute_button case above, the message
    // ends in id/mute_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
