/*
 * Base fragment that wires a shared title bar into each page and manages the title bar's
 * right-side items. It reports a page-show analytics event once, switches the status bar mode on
 * resume and pause, and can finish itself even before its view is in the container. onAttach
 * records the fragment in curFragment and copies the activity's immersive flag. onViewCreated then
 * builds the title bar from that flag and clears curFragment. Subclasses customize behaviour by
 * overriding the boolean and string hooks, and receive both activity and fragment results through
 * onResultReceived.
 */
package com.dralaro.reader.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.permission.ToastUtil;
import app.titlebar.TitleBarItem;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import reader.audio.control.PlayerController;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.widget.BKNImageView;
import analytics.AnalyticsHelper;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

/**
 * fragment基类
 */
public class BaseFragment<P extends FragmentPresenter> extends AbsBaseFragment<P> {
    /**
     * Non-null only between onAttach and onViewCreated of the fragment being set up, so code
     * running while that fragment attaches can reach it.
     */
    public static BaseFragment<?> curFragment;

    /**
     * 应布局的标题
     */
    public TitleBar titleBar;

    /**
     * Copied from the host activity in onAttach and passed to the title bar in initTitleBar.
     */
    public boolean statusBarImmersive = true; // activity是否为沉倾式状态栏

    public boolean enterAnimationDone; // 入场动画是否播放完毕

    /**
     * Set after the first page-show event in onResume, so the event is sent once per fragment
     * instance rather than on every resume.
     */
    public boolean umengEventReported = false;

    /**
     * The posted retry in finishFragment calls back through here with readyBeforeCheck false, so
     * at most one retry happens.
     */
    public static void finishSafely(BaseFragment baseFragment, String hint, boolean readyBeforeCheck) {
        baseFragment.finishFragment(hint, readyBeforeCheck);
    }

    public boolean isTitleBarEnabled() {
        return true;
    }

    public boolean isBackButtonEnabled() {
        return true;
    }

    /**
     * 是否跳过设置状态栏逻辑，默认跳过
     **/
    public boolean shouldSkipStatusBarMode() {
        return true;
    }

    /**
     * 初始化标题栏，默认会自动调用
     */
    private void initTitleBar(View contentView) {
        // A layout without a TitleBar under this id skips all title bar setup and leaves titleBar
        // null. The item helpers below then return null or a detached fallback view.
        View view = contentView.findViewById(R.id.id_common_titlebar);
        if (view instanceof TitleBar) {
            titleBar = (TitleBar) view;
        }

        if (titleBar == null) {
            return;
        }

        if (isBackButtonEnabled()) {
            titleBar.showBackArrow();
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        if (!TextUtils.isEmpty(getTitle())) {
            titleBar.setTitleInLayout(getTitle());
        }
        // Relies on statusBarImmersive having been set from the activity in onAttach.
        titleBar.setStatusBarFit(isStatusBarImmersive());

        // 标题栏创建回调
        onTitleBarInit();
    }

    /**
     * 标题栏创建完成的回调
     */
    public void onTitleBarInit() {
    }

    /**
     * 清除标题出所有按钮
     */
    public void clearTitleBarMenu() {
        if (titleBar == null) {
            return;
        }
        ArrayList<View> items = titleBar.getRightViews();
        if (items == null) {
            return;
        }
        // Each item view is detached from its parent first, then the list itself is emptied.
        for (View v : items) {
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        items.clear();
    }

    /**
     * 添加右侧menu
     *
     * @param customView 自定义的view
     * @param icon       图标
     * @param onClick    点击事件
     */
    private View createTitleBarItem(final View customView, final String text, final Drawable icon, final Runnable onClick) {
        // Returns null when there is no title bar or nothing to show. Otherwise a custom view wins
        // over text, and text wins over an icon.
        if (titleBar == null || (customView == null && icon == null && TextUtils.isEmpty(text))) {
            return null;
        }

        // 设置titleBar的默认右边距
        int margin = titleBar.getRightViews().size() > 0 ? 0 : ResourceUtil.getDimen(TextUtils.isEmpty(text)
                ? R.dimen.common_page_margin_hor_except_padding : R.dimen.common_page_margin_hor_text_except_padding);

        // Only the first right-side item gets a right margin. With no items yet, an icon item uses
        // the icon page margin and a text item uses the text page margin; every later item gets 0.
        TitleBarItem menu = new TitleBarItem(null, 0, margin) {

            @Override
            public View createView() {
                // The view is built once and cached. A null contextRef returns the cached view as
                // is, and a collected context drops the cache and yields null.
                if (contextRef == null) {
                    return view;
                }
                Context context = (Context) contextRef.get();
                if (context == null) {
                    view = null;
                    return null;
                }
                if (view != null) {
                    return view;
                }

                // Icons and text get horizontal padding from their own dimensions. A custom view
                // gets zero horizontal padding, replacing any padding it had.
                int marginPadding = 0;
                if (customView != null) {
                    view = customView;
                } else if (TextUtils.isEmpty(text)) {
                    BKNImageView imageView = new BKNImageView(context);
                    imageView.setImageDrawable(icon);
                    imageView.setScaleType(BKNImageView.ScaleType.CENTER_INSIDE);
                    marginPadding = ResourceUtil.getDimen(R.dimen.titlebar_menu_icon_padding);
                    view = imageView;
                } else {
                    TextView textView = new TextView(context);
                    textView.setText(text);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
                    marginPadding = ResourceUtil.getDimen(R.dimen.titlebar_menu_text_padding);
                    view = textView;
                }
                view.setPadding(marginPadding, 0, marginPadding, 0);

                if (onClick != null) {
                    view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                        @Override
                        public void onAvoidQuickClick(View v) {
                            onClick.run();
                        }
                    });
                }

                return view;
            }
        };

        titleBar.addAction(menu);
        // The view is built by createView after the item has been added to the bar. It can be null
        // when the item has no usable context.
        return menu.createView();
    }

    /**
     * 添加文字类型的item
     */
    public TextView createTextItem(String text, Runnable onClick) {
        View view = createTitleBarItem(null, text, null, onClick);
        if (view instanceof TextView) {
            return (TextView) view;
        }
        // Falls back to a new detached TextView so callers never receive null, even when the page
        // has no title bar.
        return new TextView(ToastUtil.getContext());
    }

    /**
     * 添加图片类型的item
     */
    public ImageView createDrawableItem(Drawable drawable, Runnable onClick) {
        View view = createTitleBarItem(null, "", drawable, onClick);
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        return new BKNImageView(ToastUtil.getContext());
    }

    /**
     * 添加图片类型的item
     */
    public ImageView createIconItem(int drawableId, Runnable onClick) {
        // Tints the vector resource with the Text_80 colour at the title bar icon width, then adds
        // it as an icon item.
        Drawable drawable = ImageUtil.getVectorDrawable(drawableId, ResourceUtil.getColor(R.color.Text_80),
                ResourceUtil.getDimen(R.dimen.titlebar_icon_width));
        return createDrawableItem(drawable, onClick);
    }

    public boolean isActivityStopped() {
        // Casts the host to BaseActivity, so a host of any other type throws ClassCastException.
        return ((BaseActivity) getActivity()).isStoped();
    }

    private void finishFragment(final String hint, final boolean readyBeforeCheck) {
        View contentView = getView();
        // When there is no view yet and readyBeforeCheck is set, the whole check is retried on the
        // next message with readyBeforeCheck false. If the view is still missing then, the call
        // falls through and finishes directly.
        if (contentView == null && readyBeforeCheck) {
            // View还没有被attach时，下一个消息再尝试finish
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    finishSafely(BaseFragment.this, hint, false);
                }
            });
            return;
        }

        boolean shouldFinish = true;
        if (contentView != null) { // 已跳页
            int fragmentCount = getFragmentManagerWrapper().getFragmentCount();
            // Finishing is held back only when the stack is not empty and not just this fragment
            // on top; it then depends on the view already being a child of the container. Example:
            // with count 0, or count 1 with this fragment on top, the fragment finishes right
            // away.
            if (fragmentCount != 0 && !(fragmentCount == 1 && getFragmentManagerWrapper().getTopFragment() == BaseFragment.this)) {
                shouldFinish = getFragmentManagerWrapper().getContainer().indexOfChild(contentView) > -1;
            }
        }

        if (shouldFinish) { // 已经跳页还是等待跳页状态判定
            if (!TextUtils.isEmpty(hint)) {
                ToastUtil.showToast(hint);
            }
            // finish is posted, so it runs after the current message has returned.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            // 监听attach到Window的消息，然后finish
            contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Finishes only if the view is in the container when it attaches. Otherwise
                    // the listener stays registered and checks again on the next attach.
                    if (getFragmentManagerWrapper().getContainer().indexOfChild(contentView) > -1) {
                        if (!TextUtils.isEmpty(hint)) {
                            ToastUtil.showToast(hint);
                        }
                        finish();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * finish当前fragment，无法立即finish时等待fragment的View加入容器后再finish，finish时提示hint
     */
    public void finishWithHint(String hint) {
        finishFragment(hint, true);
    }

    /**
     * 返回，用户点击返回时调用
     */
    public void goBack() {
        // Delegates to the activity's own back handling.
        getActivity().onBackPressed();
    }

    @Override
    public Class getCurClass() {
        return getClass();
    }

    public boolean isStatusBarImmersive() {
        return statusBarImmersive;
    }

    /**
     * 入场动画是否完成。
     * 如果在{@link BaseFragment#onEnterAnimationComplete()} 判断不会是false
     */
    public boolean isEnterAnimationDone() {
        return enterAnimationDone;
    }

    public boolean isUmengEventEnabled() {
        return true;
    }

    public String getPageName() {
        return null;
    }

    public String getPageId() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getUmengEventId() {
        return null;
    }

    /** Event id of the page-show event (see AnalyticsHelper). */
    public String getSubtitle() {
        return null;
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    // region onResult start

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results and fragment results both go to onResultReceived, so subclasses
        // override only that method.
        onResultReceived(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        onResultReceived(requestCode, resultCode, data);
    }

    public void onResultReceived(int requestCode, int resultCode, Intent data) {

    }

    // endregion onResult start

    // region 生命周期

    @Override
    public void onAttach(Activity activity) {
        // 赋值当前
        curFragment = this;

        // curFragment is assigned before super.onAttach, so the base class's attach work already
        // sees this fragment.
        super.onAttach(activity);

        // Casts the host to AbsBaseActivity and takes its immersive setting, which initTitleBar
        // later applies to the title bar.
        AbsBaseActivity context = (AbsBaseActivity) activity;
        statusBarImmersive = context.isStatusBarImmersive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        // Once set, it stays true for the rest of the fragment's lifetime.
        enterAnimationDone = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only fragments that override shouldSkipStatusBarMode to return false switch the mode:
        // true on pause, false on resume.
        if (!shouldSkipStatusBarMode()) {
            BarUtil.setStatusBarMode(getActivity(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!umengEventReported && isUmengEventEnabled()) {
            // The key is the literal "umengEventId" and the value is getUmengEventId(), which is
            // null unless a subclass overrides it.
            AnalyticsHelper.trackPageShow("umengEventId", getUmengEventId());
            umengEventReported = true;
        }

        if (!shouldSkipStatusBarMode()) {
            BarUtil.setStatusBarMode(getActivity(), false);
        }

        // Hands this fragment to PlayerController on every resume.
        PlayerController.bindFragment(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title bar is set up before super.onViewCreated, so titleBar and onTitleBarInit are
        // done before the base class's view setup runs.
        initTitleBar(view);

        super.onViewCreated(view, savedInstanceState);

        // 置空当前
        curFragment = null;
    }
    // endregion 生命周期
}
