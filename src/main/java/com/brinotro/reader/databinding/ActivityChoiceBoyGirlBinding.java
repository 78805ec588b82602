/*
 * Holds typed references to the views of the activity_choice_boy_girl layout and offers static
 * factories that either inflate that layout or attach to a view already inflated from it. Every
 * inflate overload ends in ViewDataBinding.inflateInternal with this layout's resource ID, and
 * both bind overloads end in ViewDataBinding.bind, so the concrete subclass chosen for the layout
 * does the view lookup. Callers read the public final fields once an instance exists; nothing here
 * reassigns them.
 */
package com.brinotro.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.libpag.PAGView;

/**
 * Abstract so that the layout-specific subclass can find the views and pass them up through the
 * constructor.
 */
public abstract class ActivityChoiceBoyGirlBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llError;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBoy;

  @NonNull
  public final View viewGirl;

  @NonNull
  public final PAGView pagViewIn;

  @NonNull
  public final PAGView pagViewLoading;

  @NonNull
  public final PAGView pagViewOut;

  /**
   * The parameter order must match the order in which the subclass passes its cast views; the
   * views arrive already found, so this constructor only stores them.
   */
  public ActivityChoiceBoyGirlBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llError, RelativeLayout rootLayout, TextView tvError, TextView tvInfo,
      TextView tvRetry, TextView tvTitle, View viewBoy, View viewGirl, PAGView pagViewIn,
      PAGView pagViewLoading, PAGView pagViewOut) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llError = llError;
    this.rootLayout = rootLayout;
    this.tvError = tvError;
    this.tvInfo = tvInfo;
    this.tvRetry = tvRetry;
    this.tvTitle = tvTitle;
    this.viewBoy = viewBoy;
    this.viewGirl = viewGirl;
    this.pagViewIn = pagViewIn;
    this.pagViewLoading = pagViewLoading;
    this.pagViewOut = pagViewOut;
  }

  @NonNull
  public static ActivityChoiceBoyGirlBinding inflate(@NonNull LayoutInflater inflater) {
    // Takes the process-wide default binding component and forwards to the two-argument overload,
    // which inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityChoiceBoyGirlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityChoiceBoyGirlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding for it; the explicit type
    // argument gives the result this class's type.
    return ViewDataBinding.<ActivityChoiceBoyGirlBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_choice_boy_girl, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityChoiceBoyGirlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityChoiceBoyGirlBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_choice_boy_girl, null, false, component);
  }

  public static ActivityChoiceBoyGirlBinding bind(@NonNull View view) {
    // The view must be the root of a view tree inflated from activity_choice_boy_girl, since the
    // lookup is keyed to that layout ID.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityChoiceBoyGirlBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base bind returns the general ViewDataBinding type.
    return (ActivityChoiceBoyGirlBinding)bind(component, view, com.brinotro.reader.R.layout.activity_choice_boy_girl);
  }
}
