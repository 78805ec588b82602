/*
 * Holds typed references to the 62 identified views of the fragment_read_tail layout, plus static
 * factories that inflate the layout or bind an existing view tree. The views are images, row
 * layouts, text views, book covers and several custom widgets. The overloads without a component
 * fetch DataBindingUtil's default component and forward. Inflation ends in
 * ViewDataBinding.inflateInternal with the layout id, and bind casts what ViewDataBinding.bind
 * returns for that id. Every field is final and set only in the single constructor, whose long
 * parameter list a subclass must fill in exact order.
 */
package com.brinotro.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dralaro.reader.user.ui.holder.AuthorWorksView;
import com.dralaro.reader.user.ui.widget.StarView;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNMiniViewpager;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.reader.world.holder.AdverPicItemView;
import com.dralaro.reader.world.ui.view.ReadTailBookCardView;
import com.example.library.AutoFlowLayout;
import com.brinotro.reader.R;

public abstract class FragmentReadTailBinding extends ViewDataBinding {

  @NonNull
  public final AdverPicItemView adverPicView;

  @NonNull
  public final CommonCompositeView commonView;

  @NonNull
  public final AutoFlowLayout flowLayout;

  /**
   * image1 to image8 are eight separate BKNImageView fields, not an array, so code that handles
   * them together must name each one.
   */
  @NonNull
  public final BKNImageView image1;

  @NonNull
  public final BKNImageView image2;

  @NonNull
  public final BKNImageView image3;

  @NonNull
  public final BKNImageView image4;

  @NonNull
  public final BKNImageView image5;

  @NonNull
  public final BKNImageView image6;

  @NonNull
  public final BKNImageView image7;

  @NonNull
  public final BKNImageView image8;

  /**
   * linearLayout1 to linearLayout16 all share the LinearLayout type. A subclass that passes two of
   * them in swapped order still compiles, and the mistake only shows at run time as the wrong view
   * being changed.
   */
  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final LinearLayout linearLayout8;

  @NonNull
  public final LinearLayout linearLayout9;

  @NonNull
  public final LinearLayout linearLayout10;

  @NonNull
  public final LinearLayout linearLayout11;

  @NonNull
  public final LinearLayout linearLayout12;

  @NonNull
  public final LinearLayout linearLayout13;

  @NonNull
  public final LinearLayout linearLayout14;

  @NonNull
  public final LinearLayout linearLayout15;

  @NonNull
  public final LinearLayout linearLayout16;

  @NonNull
  public final ReadTailBookCardView rttbcvBooks;

  /**
   * This field is typed as LinearLayout despite the rv prefix, so only LinearLayout and ViewGroup
   * methods are available on it.
   */
  @NonNull
  public final LinearLayout rvAuthorBooks;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final StarView starView;

  @NonNull
  public final SwitchView switchView;

  /**
   * The text and cover fields run in blocks, in both the field list and the constructor: textView1
   * to textView7, then bookCover1 to bookCover4, then textView8 to textView14, then bookCover5 to
   * bookCover8, then textView15 to textView20. A subclass must keep this interleaving when passing
   * arguments.
   */
  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final BookCoverView bookCover1;

  @NonNull
  public final BookCoverView bookCover2;

  @NonNull
  public final BookCoverView bookCover3;

  @NonNull
  public final BookCoverView bookCover4;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final BookCoverView bookCover5;

  @NonNull
  public final BookCoverView bookCover6;

  @NonNull
  public final BookCoverView bookCover7;

  @NonNull
  public final BookCoverView bookCover8;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView textView20;

  /**
   * The declared type is BKNMiniViewpager, so callers should go by that type rather than the tv
   * prefix.
   */
  @NonNull
  public final BKNMiniViewpager tvVoteAndRecommend;

  @NonNull
  public final AuthorWorksView works;

  /**
   * The int is the observed-field count that sizes ViewDataBinding's field tracking. The 62 views
   * follow in the same order as the field declarations, and many neighbours share a type. For
   * example, textView8 and textView9 are both TextView, so swapping them compiles but shows text
   * in the wrong place.
   */
  public FragmentReadTailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdverPicItemView adverPicView, CommonCompositeView commonView,
      AutoFlowLayout flowLayout, BKNImageView image1, BKNImageView image2, BKNImageView image3,
      BKNImageView image4, BKNImageView image5, BKNImageView image6, BKNImageView image7,
      BKNImageView image8, LinearLayout linearLayout1, LinearLayout linearLayout2,
      LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5,
      LinearLayout linearLayout6, LinearLayout linearLayout7, LinearLayout linearLayout8,
      LinearLayout linearLayout9, LinearLayout linearLayout10, LinearLayout linearLayout11,
      LinearLayout linearLayout12, LinearLayout linearLayout13, LinearLayout linearLayout14,
      LinearLayout linearLayout15, LinearLayout linearLayout16, ReadTailBookCardView rttbcvBooks,
      LinearLayout rvAuthorBooks, ScrollView scrollView, StarView starView, SwitchView switchView,
      TextView textView1, TextView textView2, TextView textView3, TextView textView4,
      TextView textView5, TextView textView6, TextView textView7, BookCoverView bookCover1,
      BookCoverView bookCover2, BookCoverView bookCover3, BookCoverView bookCover4,
      TextView textView8, TextView textView9, TextView textView10, TextView textView11,
      TextView textView12, TextView textView13, TextView textView14, BookCoverView bookCover5,
      BookCoverView bookCover6, BookCoverView bookCover7, BookCoverView bookCover8,
      TextView textView15, TextView textView16, TextView textView17, TextView textView18,
      TextView textView19, TextView textView20, BKNMiniViewpager tvVoteAndRecommend,
      AuthorWorksView works) {
    // Must run first, since the parent records the component and root view before any field is
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    // Each argument is assigned as passed. The @NonNull annotations are not checked at run time,
    // so the caller must keep that promise.
    this.adverPicView = adverPicView;
    this.commonView = commonView;
    this.flowLayout = flowLayout;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.image5 = image5;
    this.image6 = image6;
    this.image7 = image7;
    this.image8 = image8;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.linearLayout6 = linearLayout6;
    this.linearLayout7 = linearLayout7;
    this.linearLayout8 = linearLayout8;
    this.linearLayout9 = linearLayout9;
    this.linearLayout10 = linearLayout10;
    this.linearLayout11 = linearLayout11;
    this.linearLayout12 = linearLayout12;
    this.linearLayout13 = linearLayout13;
    this.linearLayout14 = linearLayout14;
    this.linearLayout15 = linearLayout15;
    this.linearLayout16 = linearLayout16;
    this.rttbcvBooks = rttbcvBooks;
    this.rvAuthorBooks = rvAuthorBooks;
    this.scrollView = scrollView;
    this.starView = starView;
    this.switchView = switchView;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.bookCover1 = bookCover1;
    this.bookCover2 = bookCover2;
    this.bookCover3 = bookCover3;
    this.bookCover4 = bookCover4;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.bookCover5 = bookCover5;
    this.bookCover6 = bookCover6;
    this.bookCover7 = bookCover7;
    this.bookCover8 = bookCover8;
    this.textView15 = textView15;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.textView18 = textView18;
    this.textView19 = textView19;
    this.textView20 = textView20;
    this.tvVoteAndRecommend = tvVoteAndRecommend;
    this.works = works;
  }

  @NonNull
  public static FragmentReadTailBinding inflate(@NonNull LayoutInflater inflater) {
    // Takes the default component and, through the two-argument overload, a null parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentReadTailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing the container with attachToRoot false lets it supply layout params without adding
    // the view. This is the form a fragment's onCreateView uses, since the fragment manager adds
    // the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentReadTailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_read_tail and returns the binding for its root; component may be null.
    return ViewDataBinding.<FragmentReadTailBinding>inflateInternal(inflater, R.layout.fragment_read_tail, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentReadTailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with a null parent and no attach, so the layout params in the
    // root's XML are not applied.
    return ViewDataBinding.<FragmentReadTailBinding>inflateInternal(inflater, R.layout.fragment_read_tail, null, false, component);
  }

  public static FragmentReadTailBinding bind(@NonNull View view) {
    // Binds a view tree already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentReadTailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a fragment_read_tail layout.
    return (FragmentReadTailBinding)bind(component, view, R.layout.fragment_read_tail);
  }
}
