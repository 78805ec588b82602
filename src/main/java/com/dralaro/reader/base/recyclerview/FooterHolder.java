/*
 * Builds the list's footer row in code and redraws it from a shared FooterData. FooterView stacks
 * a loading spinner, a retry row of icon and text, and a finish text in one FrameLayout, picking
 * day or night colors once at creation. bind shows one of these and sets the row's height and
 * bottom margin from the data's state. FooterData holds that state, the finish flags and optional
 * text, and its canLoadMore decides whether another page may be requested.
 */
package com.dralaro.reader.base.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.widget.view.LoadingView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class FooterHolder extends RecyclerView.ViewHolder {
    public FooterView footerView;

    public FooterHolder(Context context, boolean isNightMode, View.OnClickListener retryListener) {
        super(new FooterView(context, isNightMode, retryListener));
        // The cast holds because the constructor passes a FooterView.
        footerView = (FooterView) itemView;
    }

    public void bind(FooterData data) {
        footerView.bind(data);
    }

    public static class FooterView extends FrameLayout {
        public LoadingView loadingView;
        public ViewGroup retryLayout;
        public TextView finishText;
        public int bottomMargin;
        public int footerHeight;

        public FooterView(@NonNull Context context, boolean isNightMode, View.OnClickListener retryListener) {
            super(context);
            initView(context, isNightMode, retryListener);
        }

        private void initView(Context context, boolean isNightMode, View.OnClickListener retryListener) {
            // Full row height used by the loading, retry and finish text states; a collapsed
            // finish row uses 0 instead.
            footerHeight = ResourceUtil.getDimen(R.dimen.dp_56);
            bottomMargin = ResourceUtil.getDimen(R.dimen.common_page_bottom_margin);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
            params.setMargins(0, 0, 0, bottomMargin);
            // bind casts getLayoutParams to RecyclerView.LayoutParams, so the row starts with that
            // type.
            setLayoutParams(params);

            int normalTextColor = ResourceUtil.getColor(isNightMode ? R.color.Text_40_night : R.color.Reading_Text_40);

            int loadingViewSize = ResourceUtil.getDimen(R.dimen.dp_36);
            loadingView = new LoadingView(context);
            loadingView.setFilterColor(ResourceUtil.getColor(isNightMode ? R.color.Text_10_night : R.color.Text_10));
            FrameLayout.LayoutParams loadingViewParams = new LayoutParams(loadingViewSize, loadingViewSize, Gravity.CENTER);
            // All three children are centered in the same frame, so each bind branch shows one of
            // them by making the other two invisible.
            addView(loadingView, loadingViewParams);

            retryLayout = new FrameLayout(context);
            AppCompatImageView refreshIV = new BKNImageView(context);
            refreshIV.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_refresh, normalTextColor));
            LayoutParams refreshLayoutParams = new LayoutParams(AppConstants.DP_10, AppConstants.DP_10, Gravity.CENTER_VERTICAL);
            retryLayout.addView(refreshIV, refreshLayoutParams);

            TextView retryTV = new TextView(context);
            retryTV.setTextColor(normalTextColor);
            retryTV.setIncludeFontPadding(false);
            retryTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
            retryTV.setText(R.string.common_load_more_error);
            LayoutParams retryTVParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            retryTVParams.leftMargin = ResourceUtil.getDimen(R.dimen.dp_14);
            retryLayout.addView(retryTV, retryTVParams);
            LayoutParams retryViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(retryLayout, retryViewParams);

            finishText = new TextView(context);
            finishText.setTextColor(normalTextColor);
            finishText.setText(R.string.common_load_more_finish);
            finishText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            LayoutParams finishTVParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(finishText, finishTVParams);

            // A new footer shows only the spinner until a bind picks a state.
            retryLayout.setVisibility(INVISIBLE);
            finishText.setVisibility(INVISIBLE);
            // setOnClickListener also makes the view clickable; bind clears that again outside the
            // retry state.
            setOnClickListener(retryListener);
        }

        public void bind(FooterData data) {
            // 0 stands for unset: the view's default margin is written into the shared data, so
            // later binds and other footers keep it.
            data.marginBottom = data.marginBottom == 0 ? bottomMargin : data.marginBottom;
            // Null or empty text leaves the last text in place, which at first is the finish
            // string.
            if (!TextUtils.isEmpty(FooterData.getFooterText(data))) {
                finishText.setText(FooterData.getFooterText(data));
            }
            // Cleared on every bind, so taps reach the retry listener only while STATE_RETRY is
            // shown.
            setClickable(false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();

            // No branch handles STATE_HIDDEN, so a hidden footer keeps the size and visibility of
            // its previous bind or, on a new holder, the spinner.
            if (FooterData.STATE_LOADING == data.state) {
                // Margins are rewritten only together with a height change, so a row already at
                // full height keeps its old margin.
                if (layoutParams.height != footerHeight) {
                    layoutParams.height = footerHeight;
                    layoutParams.setMargins(0, 0, 0, data.marginBottom);
                }

                loadingView.setVisibility(VISIBLE);
                retryLayout.setVisibility(INVISIBLE);
                finishText.setVisibility(INVISIBLE);
            } else if (FooterData.STATE_RETRY == data.state) {
                if (layoutParams.height != footerHeight) {
                    layoutParams.height = footerHeight;
                    layoutParams.setMargins(0, 0, 0, data.marginBottom);
                }

                loadingView.setVisibility(INVISIBLE);
                retryLayout.setVisibility(VISIBLE);
                finishText.setVisibility(INVISIBLE);
                setClickable(true);
            } else if (FooterData.STATE_FINISH == data.state) {
                // Flag set by showEnd: the row collapses, margin included.
                if (FooterData.isHideFooter(data)) {
                    if (layoutParams.height != 0) {
                        layoutParams.height = 0;
                        layoutParams.setMargins(0, 0, 0, 0);
                    }
                    return;
                }
                // Reached after hideEnd: height goes to 0 but the bottom margin stays, leaving
                // that much space below the last item.
                if (FooterData.hasFinishStateOf(data)) {
                    if (layoutParams.height != 0) {
                        layoutParams.height = 0;
                    }
                    if (layoutParams.bottomMargin != data.marginBottom) {
                        layoutParams.setMargins(0, 0, 0, data.marginBottom);
                    }

                    return;
                }

                // Reached only while neither flag is set, the one case that shows the finish text.
                if (layoutParams.height != footerHeight) {
                    layoutParams.height = footerHeight;
                }
                layoutParams.setMargins(0, 0, 0, data.marginBottom);
                loadingView.setVisibility(INVISIBLE);
                retryLayout.setVisibility(INVISIBLE);
                finishText.setVisibility(VISIBLE);
            }
        }
    }

    public static class FooterData {
        public static final int STATE_HIDDEN = 0;
        public static final int STATE_LOADING = 1;
        public static final int STATE_RETRY = 2;
        public static final int STATE_FINISH = 3;
        /**
         * Moves to LOADING in tryLoadMore or on a retry tap; the caller sets RETRY, FINISH or
         * HIDDEN through BaseRecyclerView.
         */
        public int state = STATE_HIDDEN;
        /**
         * Set by setFinished and cleared only by reset; while it is set, a FINISH bind collapses
         * the row instead of showing the finish text.
         */
        public boolean hasFinishState = false;
        public boolean hideFooter;
        /**
         * Bottom margin of the row in pixels; 0 means unset.
         */
        public int marginBottom;
        public String footerText;

        public static String getFooterText(FooterData data) {
            return data.footerText;
        }

        public static boolean isHideFooter(FooterData data) {
            return data.hideFooter;
        }

        public static boolean hasFinishStateOf(FooterData data) {
            return data.hasFinishState;
        }

        public boolean canLoadMore() {
            //loading 不在执行多次
            if (this.state == STATE_LOADING) {
                return false;
            }
            //已经结束的状态，不再加载更多
            if (this.state == STATE_FINISH) {
                return false;
            }
            return true;
        }

        public void setFinished(boolean hide) {
            hideFooter = hide;
            this.hasFinishState = true;
        }

        public void setFooterText(String footerText) {
            this.footerText = footerText;
        }

        /**
         * Leaves state and footer text as they are.
         */
        public void reset() {
            hideFooter = false;
            this.hasFinishState = false;
        }
    }
}
