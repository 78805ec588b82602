/*
 * Holds four typed views of the world fragment layout, plus the static entry points that inflate
 * that layout or bind to a view already inflated from it. The default-component methods forward to
 * the deprecated component-taking ones, which call ViewDataBinding.inflateInternal or bind with
 * R.layout.fragment_world. The implementing subclass fills the final fields through the
 * constructor.
 */
package com.brinotro.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNViewPager;
import com.dralaro.reader.world.ui.view.WorldTabView;
import com.brinotro.reader.R;

/**
 * Data binding for the {@link R.layout#fragment_world} layout.
 */
public abstract class FragmentWorldBinding extends ViewDataBinding {
  @NonNull
  public final CommonCompositeView commonView;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final WorldTabView tabView;

  @NonNull
  public final BKNViewPager viewPage;

  /**
   * Arguments are positional: commonView, rlRoot, tabView, viewPage. The subclass must pass its
   * views in this order.
   */
  public FragmentWorldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CommonCompositeView commonView, RelativeLayout rlRoot, WorldTabView tabView, BKNViewPager viewPage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonView = commonView;
    this.rlRoot = rlRoot;
    this.tabView = tabView;
    this.viewPage = viewPage;
  }

  @NonNull
  public static FragmentWorldBinding inflateDefault(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default component.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentWorldBinding inflateDefaultAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflateAttached(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view that was already inflated, using the default component.
   */
  public static FragmentWorldBinding bindDefault(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentWorldBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentWorldBinding>inflateInternal(inflater, R.layout.fragment_world, null, false, component);
  }

  @Deprecated
  @NonNull
  public static FragmentWorldBinding inflateAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<FragmentWorldBinding>inflateInternal(inflater, R.layout.fragment_world, parent, attachToParent, component);
  }

  @Deprecated
  public static FragmentWorldBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // Hands the layout id to bind, which picks the binding for this layout, and casts the result
    // to this type.
    return (FragmentWorldBinding)bind(component, root, R.layout.fragment_world);
  }
}
