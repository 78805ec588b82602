/*
 * Holds typed references to the six identified views of the fragment_rank layout, including its
 * root as rootView, plus static factories to inflate that layout or bind an existing view tree.
 * The overloads without a component use DataBindingUtil's default component and forward. The
 * four-argument inflate passes the layout id to ViewDataBinding.inflateInternal, and bind casts
 * the binding that ViewDataBinding.bind returns for that id. The fields are final and set once, in
 * the constructor.
 */
package com.brinotro.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNViewPager;
import com.dralaro.reader.world.ui.view.BKNSlidingTabLayout;
import com.brinotro.reader.R;

public abstract class FragmentRankBinding extends ViewDataBinding {

  @NonNull
  public final CommonCompositeView commonView;

  @NonNull
  public final BKNImageView ivBack;

  /**
   * FragmentRankBindingImpl passes slot 0, the layout's root, for this field, so it and the
   * binding's root view are the same LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BKNSlidingTabLayout slide;

  @NonNull
  public final BKNViewPager viewPage;

  @NonNull
  public final ImageView viewTop;

  /**
   * The int is the observed-field count handed to ViewDataBinding. Views are stored exactly as
   * passed, in this parameter order.
   */
  public FragmentRankBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CommonCompositeView commonView, BKNImageView ivBack, LinearLayout rootView,
      BKNSlidingTabLayout slide, BKNViewPager viewPage, ImageView viewTop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonView = commonView;
    this.ivBack = ivBack;
    this.rootView = rootView;
    this.slide = slide;
    this.viewPage = viewPage;
    this.viewTop = viewTop;
  }

  @NonNull
  public static FragmentRankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If root is non-null and attachToRoot is false, the parent supplies layout params but does
    // not add the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRankBinding>inflateInternal(inflater, R.layout.fragment_rank, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and no attach leave the returned root detached.
    return ViewDataBinding.<FragmentRankBinding>inflateInternal(inflater, R.layout.fragment_rank, null, false, component);
  }

  public static FragmentRankBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRankBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a fragment_rank layout.
    return (FragmentRankBinding)bind(component, view, R.layout.fragment_rank);
  }
}
