/*
 * Starting point for a media picker: it holds weak references to the host Activity and,
 * optionally, a Fragment, and creates a SelectionCreator that receives this builder and can later
 * ask it for the hosts. Static helpers read the picker's results back out of the Intent delivered
 * to the host, each by a fixed extra key. The weak references mean a builder kept past its host's
 * lifetime returns null from getActivity and getFragment instead of holding the host alive.
 */
package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dralaro.reader.matisse.MimeType;
import com.dralaro.reader.matisse.SelectionCreator;
import com.dralaro.reader.matisse.internal.entity.Item;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * MatisseBuilder 的作用相当于一个中介者,用于生成 SelectionCreator
 */
public final class MatisseBuilder {

    /**
     * Cleared when the Activity is garbage-collected; callers must handle a null from getActivity.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * Wraps null when the builder was started from an Activity only.
     */
    public final WeakReference<Fragment> fragmentRef;

    /**
     * Start Matisse from an Activity.
     *
     * @param activity Activity instance.
     * @return MatisseBuilder instance.
     */
    public static MatisseBuilder from(Activity activity) {
        // Equivalent to calling the Activity constructor directly.
        return new MatisseBuilder(activity);
    }

    /**
     * # @ func:生成一个构造函数
     *
     * @param activity 所依赖的activity
     */
    public MatisseBuilder(Activity activity) {
        this(activity, null);
    }

    /**
     * Start Matisse from a Fragment.
     *
     * @param fragment Fragment instance.
     * @return MatisseBuilder instance.
     */
    public static MatisseBuilder from(Fragment fragment) {
        // The host Activity is taken from the fragment at this moment, so the fragment should be
        // attached when this is called.
        return new MatisseBuilder(fragment);
    }

    public MatisseBuilder(Fragment fragment) {
        // Fragment.getActivity returns null for a detached fragment, in which case activityRef
        // wraps null from the start.
        this(fragment.getActivity(), fragment);
    }

    public MatisseBuilder(Activity activity, Fragment fragment) {
        // 建立弱引用，activity被回收后将会被自动回收
        activityRef = new WeakReference<>(activity);
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * @param mimeTypes 视频格式,图片格式
     * @return SelectionCreator
     */
    public SelectionCreator mimeTypes(Set<MimeType> mimeTypes) {
        // Media types are chosen with exclusivity switched on; use createSelection to pass false.
        return createSelection(mimeTypes, true);
    }

    /**
     * # @ func:此方法用于生成 SelectionCreator 实例
     *
     * @param mimeTypes            数据类型集
     * @param mediaTypeExclusive   是否选择互斥
     * @return SelectionCreator
     */
    public SelectionCreator createSelection(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        // The creator receives this builder itself, so it reaches the Activity or Fragment through
        // the weak references rather than a strong one.
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    @Nullable
    public Fragment getFragment() {
        // Returns null both when no fragment was given and when it has been collected.
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * # @ func:取得用户在匹配页面选中的相册资料
     *
     * @return java.util.List<android.net.Uri>
     */
    public static List<Uri> getSelectedUris(Intent data) {
        // Returns null when the extra is absent; data must not be null. The key must match the one
        // under which the result is written.
        return data.getParcelableArrayListExtra("extra_result_selection");
    }

    public static String getCropPath(Intent data) {
        return data.getStringExtra("extra_result_CROP_PATH");
    }

    public static Uri getCropUri(Intent data) {
        return data.getParcelableExtra("extra_result_CROP_Uri");
    }

    /**
     * # @ func:用户有选择相册 本地路径会在此返回
     *  需从返回data中获取 extra_result_selection_path 值
     * @param data 返回的intent
     * @return 返回Data
     */
    public static List<String> getSelectedPaths(Intent data) {
        return data.getStringArrayListExtra("extra_result_selection_path");
    }

    public static List<Item> getSelectedItems(Intent data) {
        // Items come back as a parcelable list, so the entity must be Parcelable on both sides.
        return data.getParcelableArrayListExtra("extra_result_item");
    }

    /**
     * 原图是否被选中?
     */
    public static boolean isOriginalEnabled(Intent data) {
        // Defaults to false when the result carries no such extra.
        return data.getBooleanExtra("extra_result_original_enable", false);
    }
}
