/*
 * Exposes the thirteen ID-bearing views of the activity_choice_world layout as public final
 * fields, among them a Lottie animation view and a VideoView, and supplies the usual inflate and
 * bind entry points for that layout. The inflate overloads without a component argument fill in
 * the default component and delegate to the deprecated ones, which call
 * ViewDataBinding.inflateInternal with the layout ID. The bind overloads follow the same pattern
 * through ViewDataBinding.bind. The actual view lookup and casting are left to the concrete
 * subclass.
 */
package com.brinotro.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Subclasses must supply every view through the constructor; there is no field for the layout's
 * root view itself.
 */
public abstract class ActivityChoiceWorldBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final FrameLayout layoutTop;

  @NonNull
  public final LinearLayout llError;

  @NonNull
  public final LinearLayout rlChoice;

  /**
   * Not the layout's root: the subclass fills this from bindings slot 5 and keeps slot 0 in a
   * field of its own.
   */
  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final RelativeLayout rlWorld;

  @NonNull
  public final TextView tvAgain;

  @NonNull
  public final TextView tvEnter;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvTop;

  @NonNull
  public final VideoView videoView;

  /**
   * Matches the view ID view_cneter, which the subclass maps to slot 4.
   */
  @NonNull
  public final View viewCenter;

  /**
   * Arguments are stored as given, so a swap in the subclass's argument order would place views
   * under the wrong fields or fail at its casts.
   */
  public ActivityChoiceWorldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView animationView, ImageView ivRight, FrameLayout layoutTop,
      LinearLayout llError, LinearLayout rlChoice, RelativeLayout rlRoot, RelativeLayout rlWorld,
      TextView tvAgain, TextView tvEnter, TextView tvLoading, TextView tvTop, VideoView videoView,
      View viewCenter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationView = animationView;
    this.ivRight = ivRight;
    this.layoutTop = layoutTop;
    this.llError = llError;
    this.rlChoice = rlChoice;
    this.rlRoot = rlRoot;
    this.rlWorld = rlWorld;
    this.tvAgain = tvAgain;
    this.tvEnter = tvEnter;
    this.tvLoading = tvLoading;
    this.tvTop = tvTop;
    this.videoView = videoView;
    this.viewCenter = viewCenter;
  }

  @NonNull
  public static ActivityChoiceWorldBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates without a parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityChoiceWorldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent with attachToRoot false lets it supply layout parameters without adding the
    // view to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChoiceWorldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout ID pins this binding to activity_choice_world; the component may be null.
    return ViewDataBinding.<ActivityChoiceWorldBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_choice_world, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityChoiceWorldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Equivalent to the four-argument form with a null parent and no attaching.
    return ViewDataBinding.<ActivityChoiceWorldBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_choice_world, null, false, component);
  }

  public static ActivityChoiceWorldBinding bind(@NonNull View view) {
    // Uses the default component to bind to a view already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityChoiceWorldBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up or builds the binding for the view by this layout's ID, then narrows the base type
    // returned to this class.
    return (ActivityChoiceWorldBinding)bind(component, view, com.brinotro.reader.R.layout.activity_choice_world);
  }
}
