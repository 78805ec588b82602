/*
 * Maps layout resource ids and root-view tags to generated binding classes for ten layouts. A
 * layout id is first turned into a local index from 1 to 10 through INTERNAL_LAYOUT_ID_LOOKUP. The
 * root view's tag must then equal that layout's "layout/<name>_0" string before the matching
 * binding is built. getLayoutId goes the other way, from a tag back to a resource id, through
 * InnerLayoutIdLookup.
 */
package com.brinotro.reader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brinotro.reader.databinding.ActivityChoiceBoyGirlBindingImpl;
import com.brinotro.reader.databinding.ActivityChoiceWorldBindingImpl;
import com.brinotro.reader.databinding.ActivityLoginBindingImpl;
import com.brinotro.reader.databinding.ActivitySetPwdBindingImpl;
import com.brinotro.reader.databinding.ActivityVerifyPhoneBindingImpl;
import com.brinotro.reader.databinding.FragmentFindBindingImpl;
import com.brinotro.reader.databinding.FragmentRankBindingImpl;
import com.brinotro.reader.databinding.FragmentReadTailBindingImpl;
import com.brinotro.reader.databinding.FragmentSearchBindingImpl;
import com.brinotro.reader.databinding.FragmentWorldBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not one of these layouts". Each value must stay positive and unique to reach its own switch
   * case.
   */
  public static final int LAYOUT_ACTIVITYCHOICEBOYGIRL = 1;

  public static final int LAYOUT_ACTIVITYCHOICEWORLD = 2;

  public static final int LAYOUT_ACTIVITYLOGIN = 3;

  public static final int LAYOUT_ACTIVITYSETPWD = 4;

  public static final int LAYOUT_ACTIVITYVERIFYPHONE = 5;

  public static final int LAYOUT_FRAGMENTFIND = 6;

  public static final int LAYOUT_FRAGMENTRANK = 7;

  public static final int LAYOUT_FRAGMENTREADTAIL = 8;

  public static final int LAYOUT_FRAGMENTSEARCH = 9;

  public static final int LAYOUT_FRAGMENTWORLD = 10;

  /**
   * Filled once in the static block below, with a capacity matching its ten entries. Adding a
   * layout needs a new constant, an entry here, a switch case in getDataBinder and a tag entry in
   * InnerLayoutIdLookup.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_choice_boy_girl, LAYOUT_ACTIVITYCHOICEBOYGIRL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_choice_world, LAYOUT_ACTIVITYCHOICEWORLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_pwd, LAYOUT_ACTIVITYSETPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_verify_phone, LAYOUT_ACTIVITYVERIFYPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_find, LAYOUT_FRAGMENTFIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rank, LAYOUT_FRAGMENTRANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_read_tail, LAYOUT_FRAGMENTREADTAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search, LAYOUT_FRAGMENTSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_world, LAYOUT_FRAGMENTWORLD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unlisted layout id yields 0 and falls through to return null. For example,
    // R.layout.activity_login yields 3 and goes to the LAYOUT_ACTIVITYLOGIN case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a listed layout whose root view has no tag throws
      // a RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHOICEBOYGIRL: {
          // Calling equals on the literal works for a tag of any type. A non-String tag, or a tag
          // for another layout or suffix such as "layout/activity_choice_boy_girl_1", falls to the
          // IllegalArgumentException below.
          if ("layout/activity_choice_boy_girl_0".equals(tag)) {
            return new ActivityChoiceBoyGirlBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_choice_boy_girl is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHOICEWORLD: {
          if ("layout/activity_choice_world_0".equals(tag)) {
            return new ActivityChoiceWorldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_choice_world is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETPWD: {
          if ("layout/activity_set_pwd_0".equals(tag)) {
            return new ActivitySetPwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERIFYPHONE: {
          if ("layout/activity_verify_phone_0".equals(tag)) {
            return new ActivityVerifyPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_verify_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFIND: {
          if ("layout/fragment_find_0".equals(tag)) {
            return new FragmentFindBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_find is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRANK: {
          if ("layout/fragment_rank_0".equals(tag)) {
            return new FragmentRankBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rank is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREADTAIL: {
          if ("layout/fragment_read_tail_0".equals(tag)) {
            return new FragmentReadTailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_read_tail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCH: {
          if ("layout/fragment_search_0".equals(tag)) {
            return new FragmentSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWORLD: {
          if ("layout/fragment_world_0".equals(tag)) {
            return new FragmentWorldBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_world is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids outside the table, since every switch case either returns or
    // throws.
    return null;
  }

  /**
   * Only views[0] is examined. A null or empty array returns null, and a listed layout with an
   * untagged first view throws. Every other path returns null, because this form has no switch
   * cases.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Keys must match exactly the tag strings tested in getDataBinder. Otherwise getLayoutId would
     * resolve a tag that getDataBinder then rejects, or the reverse.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/activity_choice_boy_girl_0", R.layout.activity_choice_boy_girl);
      sKeys.put("layout/activity_choice_world_0", R.layout.activity_choice_world);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_set_pwd_0", R.layout.activity_set_pwd);
      sKeys.put("layout/activity_verify_phone_0", R.layout.activity_verify_phone);
      sKeys.put("layout/fragment_find_0", R.layout.fragment_find);
      sKeys.put("layout/fragment_rank_0", R.layout.fragment_rank);
      sKeys.put("layout/fragment_read_tail_0", R.layout.fragment_read_tail);
      sKeys.put("layout/fragment_search_0", R.layout.fragment_search);
      sKeys.put("layout/fragment_world_0", R.layout.fragment_world);
    }
  }
}
