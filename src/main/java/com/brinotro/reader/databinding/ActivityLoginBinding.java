/*
 * Gives typed access to the sixteen ID-bearing views of the activity_login layout, including the
 * phone and code inputs, an agreement check view, three login-method views and a soft-keyboard
 * view, and provides static ways to inflate the layout or bind to an existing view of it. Inflate
 * calls lacking a component pick up the default component before delegating to inflateInternal
 * with this layout's ID. bind does the same through ViewDataBinding.bind. The fields are assigned
 * once, in the constructor, from views the concrete subclass has already found.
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

import com.dralaro.reader.login.ui.view.OtherLoginMethodView;
import com.dralaro.reader.widget.view.NumberEditText;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.CheckView;

/**
 * The concrete subclass locates each view; this class only declares and stores them.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnGetcode;

  @NonNull
  public final CheckView ivAgree;

  @NonNull
  public final LinearLayout llAgreement;

  @NonNull
  public final LinearLayout llLogin;

  @NonNull
  public final BKNImageView loginClose;

  /**
   * The three login-method fields share a type, so which view each receives depends only on the
   * subclass's slot choice.
   */
  @NonNull
  public final OtherLoginMethodView loginMethodPwd;

  @NonNull
  public final OtherLoginMethodView loginMethodQq;

  @NonNull
  public final OtherLoginMethodView loginMethodWx;

  /**
   * netCodePassword and netPhone share the NumberEditText type, and the subclass tells them apart
   * only by slot.
   */
  @NonNull
  public final NumberEditText netCodePassword;

  @NonNull
  public final NumberEditText netPhone;

  /**
   * Unlike some sibling layouts, the root view itself is exposed here and is filled from slot 0.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView tvAgree;

  @NonNull
  public final TextView tvForgetPwd;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewSoftKeyboard viewSoftKeyBoard;

  /**
   * Sixteen view parameters in fixed order; the subclass's casts must line up with them one for
   * one, or views land in the wrong fields or a cast fails.
   */
  public ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnGetcode, CheckView ivAgree, LinearLayout llAgreement, LinearLayout llLogin,
      BKNImageView loginClose, OtherLoginMethodView loginMethodPwd,
      OtherLoginMethodView loginMethodQq, OtherLoginMethodView loginMethodWx,
      NumberEditText netCodePassword, NumberEditText netPhone, RelativeLayout rootLayout,
      TextView tvAgree, TextView tvForgetPwd, TextView tvLogin, TextView tvTitle,
      ViewSoftKeyboard viewSoftKeyBoard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGetcode = btnGetcode;
    this.ivAgree = ivAgree;
    this.llAgreement = llAgreement;
    this.llLogin = llLogin;
    this.loginClose = loginClose;
    this.loginMethodPwd = loginMethodPwd;
    this.loginMethodQq = loginMethodQq;
    this.loginMethodWx = loginMethodWx;
    this.netCodePassword = netCodePassword;
    this.netPhone = netPhone;
    this.rootLayout = rootLayout;
    this.tvAgree = tvAgree;
    this.tvForgetPwd = tvForgetPwd;
    this.tvLogin = tvLogin;
    this.tvTitle = tvTitle;
    this.viewSoftKeyBoard = viewSoftKeyBoard;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot controls whether the inflated tree is added to root; root may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_login and returns its binding typed as this class; the component may be
    // null.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attaching.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, com.brinotro.reader.R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    // Binds to a view already inflated from activity_login, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns ViewDataBinding, hence the narrowing cast to this type.
    return (ActivityLoginBinding)bind(component, view, com.brinotro.reader.R.layout.activity_login);
  }
}
