/*
 * Holds typed references to the eight identified views of the activity_verify_phone layout, plus
 * static factories that either inflate that layout or bind a view tree that is already inflated.
 * The overloads that take no component fetch DataBindingUtil's default component and forward to
 * the overloads that do. The four-argument inflate hands the layout id to
 * ViewDataBinding.inflateInternal, and bind casts what ViewDataBinding.bind returns for the same
 * id. All fields are final and set only in the constructor, so a subclass must supply every view.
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
import com.brinotro.reader.R;

public abstract class ActivityVerifyPhoneBinding extends ViewDataBinding {

  @NonNull
  public final TextView btnGetcode;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final NumberEditText netCode;

  @NonNull
  public final NumberEditText netPhone;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvInputRemind;

  @NonNull
  public final TextView tvTitle;

  /**
   * The int is the observed-field count that ViewDataBinding uses to size its field tracking. The
   * views are stored exactly as passed, so swapping two TextView arguments such as tvConfirm and
   * tvInputRemind compiles but wires the wrong views.
   */
  public ActivityVerifyPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnGetcode, ImageView ivBack, NumberEditText netCode, NumberEditText netPhone,
      RelativeLayout rlTop, TextView tvConfirm, TextView tvInputRemind, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGetcode = btnGetcode;
    this.ivBack = ivBack;
    this.netCode = netCode;
    this.netPhone = netPhone;
    this.rlTop = rlTop;
    this.tvConfirm = tvConfirm;
    this.tvInputRemind = tvInputRemind;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActivityVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If root is non-null and attachToRoot is false, the parent only supplies layout params for
    // the inflated root and does not add it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVerifyPhoneBinding>inflateInternal(inflater, R.layout.activity_verify_phone, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the root comes back detached, and the layout params in its
    // XML are not applied by any parent.
    return ViewDataBinding.<ActivityVerifyPhoneBinding>inflateInternal(inflater, R.layout.activity_verify_phone, null, false, component);
  }

  public static ActivityVerifyPhoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVerifyPhoneBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of an activity_verify_phone layout.
    return (ActivityVerifyPhoneBinding)bind(component, view, R.layout.activity_verify_phone);
  }
}
