/*
 * Vertical, centered container with a LoadingView above a caption that cycles through the strings
 * passed to show. show resets the index, cancels any pending rotation and, for more than one
 * string, starts a self-reposting Runnable that advances the caption every DESC_INTERVAL ms.
 * Detaching from the window cancels the rotation, and it stays stopped until show is called again.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 带文字的 Lottie 加载页：加载动画下方依次轮播传入的描述文字
 */
public class LoadingViewWithLottie extends LinearLayout {

    /** 每条描述的停留时间 */
    public static final long DESC_INTERVAL = 2000L;

    public LoadingView loadingView;
    public TextView descView;
    public String[] descs;
    public int descIndex;

    /**
     * Advances modulo the array length, e.g. three strings show indices 0, 1, 2, 0 at 2s, 4s and
     * 6s, then posts itself again; it stops reposting once descs is null or has one entry.
     */
    public final Runnable nextDescRunnable = new Runnable() {
        @Override
        public void run() {
            if (descs == null || descs.length <= 1) {
                return;
            }
            descIndex = (descIndex + 1) % descs.length;
            descView.setText(descs[descIndex]);
            postDelayed(this, DESC_INTERVAL);
        }
    };

    public LoadingViewWithLottie(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        loadingView = new LoadingView(context);
        loadingView.setFilterColors(ResourceUtil.getColor(R.color.BranColor_Main_Main),
                ResourceUtil.getColor(R.color.BranColor_Main_Main_night));
        // The 48dp loading animation size is converted to pixels for the square LayoutParams.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        addView(loadingView, new LayoutParams(size, size));

        descView = new TextView(context);
        descView.setGravity(Gravity.CENTER);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(descView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Removing the pending Runnable before posting keeps repeated calls from running two rotation
     * chains at once. A null or empty argument shows an empty caption and starts no rotation.
     */
    public void show(String... descs) {
        this.descs = descs;
        this.descIndex = 0;
        removeCallbacks(nextDescRunnable);
        setVisibility(VISIBLE);
        descView.setText(descs != null && descs.length > 0 ? descs[0] : "");
        if (descs != null && descs.length > 1) {
            postDelayed(nextDescRunnable, DESC_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(nextDescRunnable);
    }
}
