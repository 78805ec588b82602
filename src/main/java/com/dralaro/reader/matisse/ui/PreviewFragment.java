/*
 * Full-screen image preview that reads a list of image URLs or URIs and a start index from its
 * arguments and shows them in a ViewPager over a background view. A page counter sits in the
 * bottom-right corner, with a share button added for URL lists. PreviewAdapter owns the page views
 * and fades the background and the bottom-right controls. The page-change listener keeps the
 * counter current and resets the other pages. Back press goes to the current page, and the adapter
 * closes the fragment once a shrink ends; bad arguments call finishWithHint with the params_error
 * string instead.
 */
package com.dralaro.reader.matisse.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.api.AppConstants;
import app.ui.ImageHelper;
import app.ui.card.ContentCardUtil;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.scrollpaging.interfaca.SimplePageChangeListener;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends BaseFragment {

    /**
     * ARG_IMG_URLS takes precedence over ARG_IMG_URIS, ARG_LOCATION is the optional four-int
     * source rect passed to the adapter, and ARG_ANIM_DEF selects the base fragment animation.
     */
    public static final String ARG_IMG_URLS = "img_urls";
    public static final String ARG_IMG_URIS = "img_uris";
    public static final String ARG_INDEX = "index";
    public static final String ARG_LOCATION = "location";
    public static final String ARG_ANIM_DEF = "anim_def";

    public ViewPager viewPager;
    public PreviewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());

        int index = 0;
        List<Object> items = null;
        // True only for URL lists; it turns on the share button and is passed to the adapter as
        // supportEdit.
        boolean isNetwork = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt(ARG_INDEX, 0);
            // A list is created whenever arguments exist, even if both image keys are missing; it
            // then stays empty and fails the check below.
            items = new ArrayList<>();
            ArrayList<String> urls = bundle.getStringArrayList(ARG_IMG_URLS);
            if (urls != null) {
                items.addAll(urls);
                isNetwork = true;
            } else {
                ArrayList<Uri> uris = bundle.getParcelableArrayList(ARG_IMG_URIS);
                if (uris != null) {
                    items.addAll(uris);
                }
            }
        }
        // Rejects a missing or empty list and any index outside 0 to size - 1, for example index 3
        // with three images; the empty frame is still returned.
        if (items == null || items.size() <= index || index < 0) {
            finishWithHint(ResourceUtil.getString(R.string.params_error));
        } else {
            // 背景
            View backgroundView = new View(getContext());
            backgroundView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
            // Added first so the pager and the bottom-right controls draw above it; the adapter
            // fades its alpha.
            layout.addView(backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 图片缩放
            int[] location = getArguments().getIntArray(ARG_LOCATION);

            // 右下角指示页码
            int size = items.size();
            // 图片列表
            viewPager = new ViewPager(getContext());
            layout.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 右下角控件
            LinearLayout rightBottomLayout = new LinearLayout(getContext());
            rightBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_30));
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.rightMargin = AppConstants.RIGHT_MARGIN;
            params.bottomMargin = AppConstants.DP_24;
            // This whole row is the controller view that the adapter fades together with the
            // background.
            layout.addView(rightBottomLayout, params);
            // 计数器
            TextView textView = ContentCardUtil.createTextView(getContext());
            textView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(AppConstants.DP_10, 0, AppConstants.DP_10, 0);
            // The same translucent round-rect color is used for the counter and share button
            // backgrounds.
            int bgColor = ResourceUtil.getColor(R.color.Reading_Text_60);
            textView.setBackground(ImageHelper.createRoundRect(bgColor, AppConstants.DP_400));
            // 更新计数器文本
            updateCounter(textView, index, size);
            rightBottomLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (isNetwork) {
                // 分享按钮
                ImageView shareView = ContentCardUtil.createImageView(getContext());
                shareView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                shareView.setBackground(ImageHelper.createRoundRect(bgColor, AppConstants.DP_400));
                Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_share, ResourceUtil.getColor(R.color.Text_FloatWhite), AppConstants.DP_16);
                shareView.setImageDrawable(drawable);
                shareView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppConstants.DP_30, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.leftMargin = AppConstants.DP_12;
                rightBottomLayout.addView(shareView, layoutParams);
            }

            // 适配器
            adapter = new PreviewAdapter(getContext(), items, isNetwork, backgroundView, rightBottomLayout, this, location, index);
            // The adapter receives the source rect, which may be null, and the start index, whose
            // page alone begins from that rect; it is set before setCurrentItem so the start page
            // exists.
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
            viewPager.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            final int listSize = size;
            viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    updateCounter(textView, position, listSize);
                    // Resets the transform of every page except the newly selected one.
                    adapter.deactivateOthers(position);
                }
            });
        }
        return layout;
    }

    private void updateCounter(@NonNull TextView textView, int index, int size) {
        // The counter shows only for two or more images and counts from one: index 2 of 5 reads
        // 3/5.
        if (size > 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText((index + 1) + "/" + size);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPress() {
        // Back press goes to the current page's toggleFit, and returning true consumes it; the
        // fragment then closes from the adapter's onScaleEnd when a shrink finishes.
        adapter.activate(viewPager.getCurrentItem());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Takes the status bar out of light mode on every resume, in case another screen changed
        // it.
        BarUtil.setStatusBarLightMode(activity, false);
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        Bundle arguments = getArguments();
        boolean enterOverride = arguments != null && arguments.getBoolean(ARG_ANIM_DEF, false);
        // Without ARG_ANIM_DEF the fragment uses anim_none, leaving the visible transition to the
        // adapter's scale and fade.
        if (enterOverride) {
            return super.onCreateAnimation(enter);
        } else {
            return R.anim.anim_none;
        }
    }

    public void onPreviewReady() {
    }


    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public String getPageName() {
        return "图片预览页";
    }
}
