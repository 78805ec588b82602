/*
 * Provides typed access to the six ID-bearing views of the activity_set_pwd layout, among them a
 * NumberEditText and a confirm text view, plus the standard inflate and bind factories for that
 * layout. Overloads without a component use the default component, and all of them reach
 * inflateInternal or ViewDataBinding.bind keyed by the activity_set_pwd ID. The concrete subclass
 * finds the views and passes them to the constructor.
 */
package com.brinotro.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralaro.reader.widget.view.NumberEditText;

/**
 * Declares the views only; finding them is left to the concrete subclass.
 */
public abstract class ActivitySetPwdBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final NumberEditText netPwd;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvRule;

  @NonNull
  public final TextView tvTitle;

  /**
   * The six views must be passed in this order; they are stored without checks.
   */
  public ActivitySetPwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBack, NumberEditText netPwd, RelativeLayout rlTop, TextView tvConfirm,
      TextView tvRule, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.netPwd = netPwd;
    this.rlTop = rlTop;
    this.tvConfirm = tvConfirm;
    this.tvRule = tvRule;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivitySetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_set_pwd and yields its binding typed as this class.
    return ViewDataBinding.<ActivitySetPwdBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_set_pwd, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivitySetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null parent and no attaching.
    return ViewDataBinding.<ActivitySetPwdBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_set_pwd, null, false, component);
  }

  public static ActivitySetPwdBinding bind(@NonNull View view) {
    // Binds to an already inflated activity_set_pwd view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySetPwdBinding bind(@NonNull View view, @Nullable Object component) {
    // Narrows the base binding type returned by the lookup for this layout ID.
    return (ActivitySetPwdBinding)bind(component, view, com.brinotro.reader.R.layout.activity_set_pwd);
  }
}
