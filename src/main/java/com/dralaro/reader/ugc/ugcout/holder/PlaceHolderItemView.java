package com.dralaro.reader.ugc.ugcout.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.view.CommonErrorPage;
import com.dralaro.reader.widget.view.LoadingView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 列表中的占位条目：加载中（动画 + 提示文字）或加载失败（点击重试）
 */
public class PlaceHolderItemView extends FrameLayout {
    public LinearLayout loadingLayout;
    public LoadingView loadingView;
    public TextView tipView;
    public CommonErrorPage errorPage;
    public Runnable retryListener;
    public boolean nightMode;

    public PlaceHolderItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = ResourceUtil.getDimen(R.dimen.dp_40);
        loadingView = new LoadingView(context);
        loadingLayout.addView(loadingView, new LinearLayout.LayoutParams(size, size));

        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(AppConstants.COLOR_TEXT_40);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        tipView.setVisibility(GONE);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = AppConstants.DP_8;
        loadingLayout.addView(tipView, tipParams);

        errorPage = new CommonErrorPage(context);
        errorPage.setReloadAction(new Runnable() {
            @Override
            public void run() {
                if (retryListener != null) {
                    showLoading(true);
                    retryListener.run();
                }
            }
        });
        errorPage.setVisibility(GONE);
        addView(errorPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTipText(String text) {
        tipView.setText(text);
        tipView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void showLoading(boolean show) {
        errorPage.setVisibility(GONE);
        loadingLayout.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            loadingView.playAnimation();
        } else {
            loadingView.cancelAnimation();
        }
    }

    public void showError() {
        loadingView.cancelAnimation();
        loadingLayout.setVisibility(GONE);
        errorPage.setVisibility(VISIBLE);
    }

    public void setOnRetryListener(Runnable listener) {
        retryListener = listener;
    }

    public boolean setNightMode(boolean isNightMode) {
        if (nightMode == isNightMode) {
            return false;
        }
        nightMode = isNightMode;
        loadingView.setNightMode(isNightMode);
        errorPage.setNightMode(isNightMode);
        return true;
    }
}
