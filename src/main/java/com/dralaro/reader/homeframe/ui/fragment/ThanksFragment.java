/*
 * Shows a full-screen, transparent overlay in which a ThanksView fills everything above the bottom
 * tab strip, with a hidden text panel stacked at the bottom. ThanksView drives the flow through
 * the ThanksCallback held in viewCallback. onOpen dims the root, onLetterShown fills in and
 * reveals the panel, and onClose passes the panel to AnimUtil. onChange flags a pending finish and
 * hides the panel, and the finish callback clears the background and ends the fragment. The back
 * key hands control to thanksView.dismiss, and onResume completes a finish that onChange deferred.
 */
package com.dralaro.reader.homeframe.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.homeframe.ui.widget.ThanksView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.permission.ToastUtil;
import app.ui.AnimUtil;

public class ThanksFragment extends BaseFragment {
    public FrameLayout rootLayout;
    public LinearLayout infoLayout;
    public ThanksView thanksView;
    public TextView fromText;
    public TextView contentText;
    /**
     * Only onChange sets this; onResume reads it, so a fragment resumed after that callback hides
     * thanksView and finishes instead of showing again.
     */
    public boolean pendingFinish = false;

    @Override
    public String getPageName() {
        return "感谢函";
    }

    @SuppressLint("SetTextI18n")
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(rootParams);
        // 设置背景
        rootLayout.setBackgroundColor(Color.TRANSPARENT);

        // 设置感谢函view
        thanksView = new ThanksView(getContext());
        FrameLayout.LayoutParams thanksViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom margin keeps the ThanksView clear of the home tab strip, whose height
        // onLetterShown also adds into the panel's bottom margin.
        thanksViewParams.bottomMargin = ResourceUtil.getDimen(R.dimen.home_bottom_tab_height);
        rootLayout.addView(thanksView, thanksViewParams);
        // viewCallback is a field initialised at construction, so it is already non-null here. Its
        // callbacks touch rootLayout, infoLayout and the text views, which exist only once this
        // method has run.
        thanksView.callback = viewCallback;

        // 设置info root
        infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // Stays GONE until onLetterShown makes it visible. The WRAP_CONTENT height is replaced
        // there by a fixed height derived from the screen width, and that height is what bounds
        // the ScrollView.
        infoLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams infoRootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoRootParams.gravity = Gravity.BOTTOM;
        rootLayout.addView(infoLayout, infoRootParams);

        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        infoLayout.addView(scrollView, scrollParams);

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView toView = new TextView(getContext());
        // The recipient line is filled once here; contentText and fromText are kept as fields
        // because onLetterShown fills them for each letter.
        toView.setText("To：" + VipUtil.getDisplayName());
        toView.setSingleLine();
        toView.setEllipsize(TextUtils.TruncateAt.END);
        toView.getPaint().setFakeBoldText(true);
        toView.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText));
        toView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header5));
        contentLayout.addView(toView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentText = new TextView(getContext());
        contentText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.dp_5), 0);
        contentText.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1.0f);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        contentParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        contentLayout.addView(contentText, contentParams);

        fromText = new TextView(getContext());
        fromText.getPaint().setFakeBoldText(true);
        fromText.setSingleLine();
        fromText.setEllipsize(TextUtils.TruncateAt.END);
        fromText.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText));
        fromText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header5));
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(fromText, descParams);

        return rootLayout;
    }

    public ThanksView.ThanksCallback viewCallback = new ThanksView.ThanksCallback() {
        @Override
        public void onOpen() {
            rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.NightImgMas));
        }

        @Override
        public void onClose() {
            // Only hands infoLayout to AnimUtil with 300L, 1f, 0f and leaves its visibility
            // unchanged; onChange is where the panel becomes GONE.
            AnimUtil.animateAlphaSimple(infoLayout, 300L, 1f, 0f);
        }

        @Override
        public void onChange() {
            pendingFinish = true;
            rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
            infoLayout.setVisibility(View.GONE);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onLetterShown(String content, String from) {
            // Of all the callbacks, only this one posts its work through ToastUtil.runOnUiThread
            // before touching views.
            ToastUtil.runOnUiThread(() -> {
                AnimUtil.animateAlphaSimple(infoLayout, 300L, 0f, 1f);
                int screenWidth = ScreenUtil.getScreenWidth();
                infoLayout.setVisibility(View.VISIBLE);
                contentText.setText(content);
                fromText.setText("From：" + from);
                // All three sizes scale with the screen width in integer math, multiplying before
                // dividing to keep precision. On a 1080 px screen the side padding is 1080*102/498
                // = 221, the bottom margin is 570 plus the tab height, and the height is 798.
                infoLayout.setPadding(screenWidth * 102 / 498, 0, screenWidth * 102 / 498, 0);
                // The existing params object is edited in place, so the new margin and height take
                // effect at the next layout pass.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
                layoutParams.bottomMargin = screenWidth * 263 / 498 + ResourceUtil.getDimen(R.dimen.home_bottom_tab_height);
                layoutParams.height = screenWidth * 368 / 498;
            });

        }

        @Override
        public void finish() {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            // Qualified with ThanksFragment.this because a bare finish() here would call this
            // callback's own finish again.
            ThanksFragment.this.finish();
        }
    };

    @Override
    public int onCreateAnimation(boolean enter) {
        // enter is ignored, so the same resource is returned for both enter and exit.
        return R.anim.anim_none;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed: the ThanksView is asked to dismiss instead of the fragment
            // being popped directly.
            thanksView.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingFinish) {
            thanksView.setVisibility(View.GONE);
            finish();
        }
    }
}
