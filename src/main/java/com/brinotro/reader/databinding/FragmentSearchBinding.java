/*
 * Declares the typed view fields for the search fragment layout and the static ways to obtain a
 * binding for it. The inflate helpers build the fragment_search layout through
 * ViewDataBinding.inflateInternal, and the bind helpers wrap a view that was already inflated. The
 * variants without a component argument pass DataBindingUtil.getDefaultComponent() to the
 * deprecated variants that take one. A subclass supplies the views, already found and cast,
 * through the constructor, and each field is final and set there once.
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

import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.reader.widget.widget.BKNEditText;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.HorizontalViewPage;
import com.dralaro.reader.world.ui.view.SearchRankBookLayout;
import com.example.library.AutoFlowLayout;
import com.brinotro.reader.R;

/**
 * Data binding for the {@link R.layout#fragment_search} layout.
 */
public abstract class FragmentSearchBinding extends ViewDataBinding {
  @NonNull
  public final BKNEditText etSearchKey;

  @NonNull
  public final AutoFlowLayout flowLayoutHistory;

  @NonNull
  public final AutoFlowLayout flowLayoutHotKey;

  @NonNull
  public final HorizontalViewPage hvpRankBook;

  @NonNull
  public final BKNImageView ivBack;

  @NonNull
  public final BKNImageView ivDeleteKey;

  @NonNull
  public final BKNImageView ivGrabage;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout llGarbage;

  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final LinearLayout llSearchContent;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final TextView tvGarbage;

  @NonNull
  public final TextView tvHotSearch;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final SearchRankBookLayout viewSearchRankBookView;

  @NonNull
  public final ViewSoftKeyboard viewSoftKeyBoard;

  /**
   * Arguments are positional, and several share a type: three BKNImageView and four LinearLayout
   * parameters could be swapped in the implementing constructor without any compile error, binding
   * a field to the wrong view.
   */
  public FragmentSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BKNEditText etSearchKey, AutoFlowLayout flowLayoutHistory, AutoFlowLayout flowLayoutHotKey,
      HorizontalViewPage hvpRankBook, BKNImageView ivBack,
      BKNImageView ivDeleteKey, BKNImageView ivGrabage, LinearLayout linearLayout, LinearLayout llGarbage,
      LinearLayout llRoot, LinearLayout llSearchContent, RelativeLayout rlRoot, TextView tvGarbage,
      TextView tvHotSearch, TextView tvSearch,
      SearchRankBookLayout viewSearchRankBookView, ViewSoftKeyboard viewSoftKeyBoard) {
    // _localFieldCount sizes the superclass's table of observed fields; the implementation passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearchKey = etSearchKey;
    this.flowLayoutHistory = flowLayoutHistory;
    this.flowLayoutHotKey = flowLayoutHotKey;
    this.hvpRankBook = hvpRankBook;
    this.ivBack = ivBack;
    this.ivDeleteKey = ivDeleteKey;
    this.ivGrabage = ivGrabage;
    this.linearLayout = linearLayout;
    this.llGarbage = llGarbage;
    this.llRoot = llRoot;
    this.llSearchContent = llSearchContent;
    this.rlRoot = rlRoot;
    this.tvGarbage = tvGarbage;
    this.tvHotSearch = tvHotSearch;
    this.tvSearch = tvSearch;
    this.viewSearchRankBookView = viewSearchRankBookView;
    this.viewSoftKeyBoard = viewSoftKeyBoard;
  }

  @NonNull
  public static FragmentSearchBinding inflateDefault(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout params from the XML are not
    // applied against a container.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSearchBinding inflateDefaultAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the inflated tree is added to parent as it is inflated.
    return inflateAttached(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view tree that was inflated elsewhere, using the default component.
   */
  public static FragmentSearchBinding bindDefault(@NonNull View root) {
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSearchBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSearchBinding>inflateInternal(inflater, R.layout.fragment_search, null, false,
      component);
  }

  @Deprecated
  @NonNull
  public static FragmentSearchBinding inflateAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<FragmentSearchBinding>inflateInternal(inflater, R.layout.fragment_search, parent, attachToParent,
      component);
  }

  @Deprecated
  public static FragmentSearchBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // Hands this layout's id to bind, and casts the result down to this binding type.
    return (FragmentSearchBinding)bind(component, root, R.layout.fragment_search);
  }
}
