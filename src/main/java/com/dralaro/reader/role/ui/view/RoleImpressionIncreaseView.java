/*
 * Shows a dimmed overlay with a centered card that holds a title, a star rating, a one-line tip
 * and an OK button. initView builds the whole view tree in code, and showIncrease fills in the tip
 * and sets the stars. Tapping OK or the dim area outside the card hides the overlay, while taps on
 * the card itself are consumed.
 */
package com.dralaro.reader.role.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.role.ui.widget.RoleLikeView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

public class RoleImpressionIncreaseView extends LinearLayout {

    public BKNTextView tipText;

    public RoleLikeView likeView;

    public BKNTextView okButton;

    public LinearLayout contentLayout;

    public RoleImpressionIncreaseView(Context context) {
        super(context);
        initView(context);
    }

    public RoleImpressionIncreaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoleImpressionIncreaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        // The horizontal padding keeps a dim strip at each side, and taps there reach the
        // overlay's own hide listener.
        setPadding(UiConstants.HORIZONTAL_PADDING, 0, UiConstants.HORIZONTAL_PADDING, 0);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(UiConstants.CONTENT_PADDING, UiConstants.CONTENT_PADDING_TOP, UiConstants.CONTENT_PADDING, UiConstants.CONTENT_PADDING);
        contentLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        LayoutParams contentLayoutp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentLayout, contentLayoutp);

        BKNTextView title = new BKNTextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TITLE_TEXT_SIZE);
        title.getPaint().setFakeBoldText(true);
        title.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        title.setText(ResourceUtil.getString(R.string.role_impression_increase));
        LinearLayout.LayoutParams titleP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(title, titleP);

        likeView = new RoleLikeView(context);
        // The rating starts at 0 and changes only through showIncrease.
        likeView.setRating(0);
        LinearLayout.LayoutParams likeViewP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        likeViewP.topMargin = UiConstants.CONTENT_PADDING;
        contentLayout.addView(likeView, likeViewP);

        tipText = new BKNTextView(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TIP_TEXT_SIZE);
        tipText.setTextColor(ResourceUtil.getColor(R.color.Text_60));
        // A long tip stays on one line and ends with an ellipsis.
        tipText.setSingleLine();
        tipText.setGravity(Gravity.CENTER);
        tipText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tipTextp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipTextp.topMargin = UiConstants.TIP_TOP_MARGIN;
        contentLayout.addView(tipText, tipTextp);

        okButton = new BKNTextView(context);
        okButton.setGravity(Gravity.CENTER);
        okButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.BUTTON_TEXT_SIZE);
        okButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        okButton.setText(ResourceUtil.getString(R.string.role_ok));
        // The button spans the full card width and has a fixed dp_38 height.
        LinearLayout.LayoutParams okButtonp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_38));
        okButtonp.topMargin = UiConstants.BUTTON_TOP_MARGIN;
        contentLayout.addView(okButton, okButtonp);

        // Listeners are bound only after every child exists, since they refer to contentLayout and
        // okButton.
        bindClickListeners();
    }

    private void bindClickListeners() {
        // 拦截内容区域点击，避免关闭弹窗
        contentLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
            }
        });

        // OK and the dim area hide the overlay in the same way. Nothing is reset, so the next
        // showIncrease call overwrites the old values.
        okButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                setVisibility(GONE);
            }
        });

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * A null or empty text keeps the previous tip. delta is passed to setStars on every call, even
     * when the text is empty.
     */
    public void showIncrease(String text, int delta) {
        if (!TextUtils.isEmpty(text)) {
            tipText.setText(text);
        }
        likeView.setStars(delta);
    }
}
