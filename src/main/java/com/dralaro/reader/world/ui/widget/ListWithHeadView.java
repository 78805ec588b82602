/*
 * Builds a section header row in code. On the left are a bold title, a small dot and a count; on
 * the right, at the end and centred vertically, are an action text and a "more" text with a right
 * arrow. initView creates every child once. updateHeader fills them and hides each part whose text
 * is empty or whose count is not positive, and setTitle and setTitleAndAction both go through it.
 * setAccentColor recolours the right side, and setClickActions attaches its click callbacks.
 */
package com.dralaro.reader.world.ui.widget;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.ui.FontUtil;

public class ListWithHeadView extends FrameLayout {

    public LinearLayout headerLayout;
    public View badgeView;
    public BKNTextView titleView;
    public BKNTextView countView;
    public BKNTextView moreView;
    public LinearLayout rightContainer;
    public BKNTextView actionView;

    public ListWithHeadView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ListWithHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ListWithHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        int textColor = ResourceUtil.getColor(R.color.Text_80);

        //添加标题布局
        headerLayout = new LinearLayout(getContext());
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(0, AppConstants.DP_8, AppConstants.DP_8, AppConstants.DP_8);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Both the title row and rightContainer sit in this FrameLayout, the row at the top start
        // and the container at the end, so a long title can run under the right-hand texts.
        addView(headerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //添加标题字
        titleView = new BKNTextView(getContext());
        titleView.setTextColor(textColor);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(titleView, tvLp);

        badgeView = new View(getContext());
        // A DP_4 square with a rounded background in the title colour, set off from the title and
        // the count by DP_6 on each side.
        badgeView.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_4, textColor));
        LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(AppConstants.DP_4, AppConstants.DP_4);
        badgeLp.setMarginStart(AppConstants.DP_6);
        badgeLp.setMarginEnd(AppConstants.DP_6);
        headerLayout.addView(badgeView, badgeLp);

        countView = new BKNTextView(getContext());
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN12));
        countView.setTextColor(textColor);
        FontUtil.applyFont(countView);
        LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(countView, countLp);

        rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams contLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(rightContainer, contLp);

        actionView = new BKNTextView(getContext());
        actionView.setPadding(0, AppConstants.DP_4, 0, AppConstants.DP_4);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        actionView.setTextColor(AppConstants.COLOR_TEXT_40);
        LinearLayout.LayoutParams moreLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // actionView is added first, so it sits left of moreView in the container.
        rightContainer.addView(actionView, moreLp);
        //添加更多文本
        moreView = new BKNTextView(getContext());
        moreView.setPadding(0, AppConstants.DP_4, 0, AppConstants.DP_4);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        moreView.setTextColor(AppConstants.COLOR_TEXT_40);
        VectorDrawable arrowRight = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, AppConstants.COLOR_TEXT_40);
        // setCompoundDrawables draws a drawable at the bounds it already has, so the bounds must
        // be set first or the arrow would not show.
        arrowRight.setBounds(0, 0, arrowRight.getMinimumWidth(), arrowRight.getMinimumHeight());
        moreView.setCompoundDrawables(null, null, arrowRight, null);
        moreView.setCompoundDrawablePadding(AppConstants.DP_4);
        rightContainer.addView(moreView);
    }

    public void setRightVisibility(int visibility) {
        // Hides or shows the whole right side, apart from the per-view visibility that
        // updateHeader sets.
        rightContainer.setVisibility(visibility);
    }

    /**
     * 设置更多和图标颜色
     */
    public void setAccentColor(int color) {
        // A colour of 0 leaves the current colours as they are, so it cannot be used to set a
        // transparent accent.
        if (color != 0) {
            // The arrow is made again in the new colour and needs its bounds set for the same
            // reason as in initView.
            VectorDrawable arrowRight = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, color);
            arrowRight.setBounds(0, 0, arrowRight.getMinimumWidth(), arrowRight.getMinimumHeight());
            moreView.setCompoundDrawables(null, null, arrowRight, null);
            actionView.setTextColor(color);
            moreView.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        // updateHeader then gets count 0 and null texts, so the count, the dot, the action and the
        // "more" text are all hidden.
        setTitleAndAction(title, null);
    }

    public void updateHeader(String title, int count, String action, String more) {
        titleView.setText(title);
        if (!TextUtils.isEmpty(action)) {
            actionView.setText(action);
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(more)) {
            moreView.setText(more);
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
        // A count of zero or below hides the dot together with the count, so the dot never shows
        // alone.
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(count));
        } else {
            badgeView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
    }

    public void setTitleAndAction(String title, String action) {
        // The second argument fills moreView with its arrow; actionView is always hidden here, and
        // so are the count and the dot.
        updateHeader(title, 0, null, action);
    }

    public void setClickActions(Runnable onActionClick, Runnable onMoreClick) {
        // Each call replaces the listeners set before; a null Runnable leaves that view with a
        // listener that does nothing.
        actionView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (onActionClick != null) {
                    onActionClick.run();
                }
            }
        });
        moreView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (onMoreClick != null) {
                    onMoreClick.run();
                }
            }
        });
    }
}
