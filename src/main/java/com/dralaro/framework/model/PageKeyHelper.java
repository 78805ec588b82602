/*
 * Builds and passes along a JSON description of the screen the user came from. A page is a name
 * plus a JSON object of keys; makePageInfo serializes them, getPageInfo picks the top page of an
 * activity's stack or else the activity itself, and onStartActivity writes that string into an
 * outgoing intent. getPrePageInfo reads it back for a fragment: from the page just below it in the
 * same stack, or from the intent of its activity.
 */
package com.dralaro.framework.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.fragment.base.model.FragmentManagerWrapper;

import org.json.JSONObject;

/**
 * 页面标识：页面名 + 页面参数（pageKeys），用于记录来源页。
 * 打开新 Activity 时把当前页信息放入 intent 的 {@link #EXTRA_PRE_PAGE_INFO}。
 */
public class PageKeyHelper {
    public static final String EXTRA_PRE_PAGE_INFO = "PRE_PAGE_INFO";
    public static final String KEY_PAGE = "page";
    public static final String KEY_KEYS = "keys";

    /**
     * 以键值对创建页面参数，例如 create("bookId", 1, "chapterId", 2)；末尾落单的键被忽略
     */
    public static JSONObject create(Object... keys) {
        JSONObject object = new JSONObject();
        if (keys == null) {
            return object;
        }
        // Arguments are read two at a time; with five arguments i takes 0 and 2, so the fifth is
        // dropped, and a pair with a null key is skipped while a null value is stored as
        // JSONObject.NULL.
        for (int i = 0; i + 1 < keys.length; i += 2) {
            if (keys[i] == null) {
                continue;
            }
            try {
                object.put(String.valueOf(keys[i]), keys[i + 1] == null ? JSONObject.NULL : keys[i + 1]);
            } catch (Exception e) {
            }
        }
        return object;
    }

    public static String makePageInfo(String pageName, JSONObject pageKeys) {
        // Returns null only when the name is empty and there are no keys; a null name with keys
        // yields an empty page name.
        if (TextUtils.isEmpty(pageName) && pageKeys == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        try {
            info.put(KEY_PAGE, pageName == null ? "" : pageName);
            if (pageKeys != null) {
                info.put(KEY_KEYS, pageKeys);
            }
        } catch (Exception e) {
        }
        return info.toString();
    }

    public static String getPageInfo(AbsBaseFragment fragment) {
        if (fragment == null) {
            return null;
        }
        String pageName = fragment.getPageName();
        if (TextUtils.isEmpty(pageName)) {
            // Falls back to the class's simple name when no page name is given.
            pageName = fragment.getClass().getSimpleName();
        }
        return makePageInfo(pageName, fragment.getPageKeys());
    }

    /**
     * Activity 当前显示页的信息：有顶层 Fragment 时取 Fragment，否则取 Activity 自身
     */
    public static String getPageInfo(AbsBaseActivity activity) {
        if (activity == null) {
            return null;
        }
        FragmentManagerWrapper wrapper = activity.getFragmentManagerWrapper();
        if (wrapper != null && wrapper.getTopFragment() != null) {
            return getPageInfo(wrapper.getTopFragment());
        }
        String pageName = activity.getPageName();
        if (TextUtils.isEmpty(pageName)) {
            pageName = activity.getClass().getSimpleName();
        }
        return makePageInfo(pageName, activity.getPageKeys());
    }

    /**
     * Fragment 的来源页：同一栈中它下面的 Fragment；位于栈底时取打开所在 Activity 时记下的来源页
     */
    public static String getPrePageInfo(AbsBaseFragment fragment) {
        if (fragment == null) {
            return null;
        }
        FragmentManagerWrapper wrapper = fragment.getFragmentManagerWrapper();
        if (wrapper != null) {
            int index = wrapper.indexOfFragment(fragment);
            // Index 0 is the bottom of the stack and -1 means the fragment is not in it; both fall
            // through to the activity's intent.
            if (index > 0) {
                return getPageInfo(wrapper.getFragmentByIndex(index - 1));
            }
        }
        Activity activity = fragment.getActivity();
        if (activity != null && activity.getIntent() != null) {
            return activity.getIntent().getStringExtra(EXTRA_PRE_PAGE_INFO);
        }
        return null;
    }

    public static void onStartActivity(Activity activity, Intent intent) {
        // An intent that already carries a source page keeps it, and only an AbsBaseActivity
        // sender can describe itself.
        if (intent == null || !(activity instanceof AbsBaseActivity) || intent.hasExtra(EXTRA_PRE_PAGE_INFO)) {
            return;
        }
        String pageInfo;
        try {
            pageInfo = getPageInfo((AbsBaseActivity) activity);
        } catch (RuntimeException e) {
            // 页面参数取不到时不影响打开页面
            pageInfo = null;
        }
        if (pageInfo != null) {
            intent.putExtra(EXTRA_PRE_PAGE_INFO, pageInfo);
        }
    }
}
