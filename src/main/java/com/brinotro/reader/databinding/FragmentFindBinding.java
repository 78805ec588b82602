/*
 * Holds typed references to the five identified views of the fragment_find layout, plus static
 * factories to inflate it or bind an existing view tree. The overloads without a component look up
 * DataBindingUtil's default component and forward. The four-argument inflate passes the layout id
 * to ViewDataBinding.inflateInternal, and bind casts the result of ViewDataBinding.bind for that
 * same id. The final fields are assigned once, in the constructor, from the views a subclass
 * passes.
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
import androidx.viewpager.widget.ViewPager;

import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.brinotro.reader.R;

public abstract class FragmentFindBinding extends ViewDataBinding {

  @NonNull
  public final CommonCompositeView commonEmptyView;

  @NonNull
  public final BKNImageView ivSearch;

  @NonNull
  public final RelativeLayout rlTab;

  @NonNull
  public final SlidingTabLayout slide;

  @NonNull
  public final ViewPager viewPage;

  /**
   * The int is handed to ViewDataBinding as the number of observed fields. Each view is stored
   * exactly as passed.
   */
  public FragmentFindBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CommonCompositeView commonEmptyView, BKNImageView ivSearch, RelativeLayout rlTab,
      SlidingTabLayout slide, ViewPager viewPage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonEmptyView = commonEmptyView;
    this.ivSearch = ivSearch;
    this.rlTab = rlTab;
    this.slide = slide;
    this.viewPage = viewPage;
  }

  @NonNull
  public static FragmentFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the container with attachToRoot false lets it supply layout params without adding
    // the view. This is the form a fragment's onCreateView uses, since the fragment manager adds
    // the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentFindBinding>inflateInternal(inflater, R.layout.fragment_find, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and no attach return the root detached, without the layout params from its
    // XML.
    return ViewDataBinding.<FragmentFindBinding>inflateInternal(inflater, R.layout.fragment_find, null, false, component);
  }

  public static FragmentFindBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFindBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a fragment_find layout.
    return (FragmentFindBinding)bind(component, view, R.layout.fragment_find);
  }
}
