/*
 * A fixed-height vertical block that shows a rating on a RoleLikeView above a one-line
 * description; all three constructors run the same initView, and setReward fills both views from
 * an integer score and a text.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.role.ui.widget.RoleLikeView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

public class ImpressionRewardView extends LinearLayout {
    public RoleLikeView likeView;
    public BKNTextView descView;

    public ImpressionRewardView(Context context) {
        super(context);

        initView(context);
    }

    public ImpressionRewardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ImpressionRewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_57)));

        likeView = new RoleLikeView(context);
        // Starts at zero, so a view that has not been given a reward shows no rating.
        likeView.setRating(0);
        addView(likeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        {
            descView = new BKNTextView(context);
            descView.setSingleLine();
            // Long descriptions stay on one line and are cut with an ellipsis at the end.
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.DESC_TEXT_SIZE);
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = UiConstants.TOP_MARGIN;
            addView(descView, params);
        }
    }

    /**
     * The score is divided by 5 to get the rating, so a first value of 3 gives 0.6 and 5 gives
     * 1.0. reward and reward.first must not be null, because first is unboxed for the division.
     */
    public void setReward(Pair<Integer, String> reward) {
        likeView.setRating(reward.first / 5f);
        descView.setText(reward.second);
    }
}
