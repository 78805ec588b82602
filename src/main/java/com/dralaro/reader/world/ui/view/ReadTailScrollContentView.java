/*
 * Builds a clickable topic card from a TopicBean once, in the constructor; there is no method to
 * show another topic later. The card stacks a bold one-line title, a content line ending in a
 * right arrow, and a user row with an avatar loaded asynchronously and a display name. Tapping the
 * inner card opens the topic detail for topic.topicId. When the title is missing, the user row's
 * top margin grows by one title line, so cards with and without titles keep the same height.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.permission.AppRouter;

import app.image.ImageLoader;

import app.image.ImageCallback;

import account.VipUtil;

/**
 * 话题卡片Item
 */

public class ReadTailScrollContentView extends LinearLayout {

    public ReadTailScrollContentView(@NonNull Context context, TopicBean topic) {
        super(context);
        initViews(context, topic);
    }

    /**
     * Reads the topic's fields directly (title, content, avatarUrl, names), so topic must not be
     * null here.
     */
    private void initViews(Context context, TopicBean topic) {
        int paddingTop = ResourceUtil.getDimen(R.dimen.dp_18);
        int paddingHor = ResourceUtil.getDimen(R.dimen.dp_16);
        int paddingSmall = ResourceUtil.getDimen(R.dimen.dp_10);
        int paddingVerySmall = ResourceUtil.getDimen(R.dimen.dp_8);
        int paddingTiny = ResourceUtil.getDimen(R.dimen.dp_4);
        int avatarSize = ResourceUtil.getDimen(R.dimen.dp_20);
        int hintColor = ResourceUtil.getColor(R.color.Text_40);
        int textColor = ResourceUtil.getColor(R.color.Text_80);

        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This outer view holds only mainView; the side margins inset the rounded card inside it.
        mainParams.leftMargin = paddingHor;
        mainParams.rightMargin = paddingHor;
        LinearLayout mainView = new LinearLayout(context);
        mainView.setLayoutParams(mainParams);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_light_radius_12));
        mainView.setPadding(paddingHor, paddingTop, paddingHor, paddingVerySmall);
        // The listener is on mainView, so taps in the margin around the rounded card are not
        // handled.
        mainView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (topic != null) {
                    AppRouter.openTopicDetail(topic.topicId);
                }
            }
        });

        // 标题
        TextView titleView = ContentCardUtil.createTextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header4));
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(textColor);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // A blank title hides the view; the space it would have taken is added back below, in the
        // user row's top margin.
        if (!TextUtils.isEmpty(topic.title)) {
            titleView.setText(topic.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        mainView.addView(titleView);
        // 内容 + 箭头
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = paddingVerySmall;
        LinearLayout line = new LinearLayout(context);
        line.setLayoutParams(layoutParams);
        line.setOrientation(HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        mainView.addView(line);
        TextView tvLine = ContentCardUtil.createTextView(context);
        // Width 0 with weight 1 lets the content text fill whatever the arrow leaves, so a long
        // line is ellipsized before the arrow instead of pushing it out of the row.
        tvLine.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        tvLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        tvLine.setTextColor(textColor);
        tvLine.setSingleLine();
        tvLine.setEllipsize(TextUtils.TruncateAt.END);
        // Empty content leaves the text view in place but blank, unlike the title, so the arrow
        // keeps its position.
        if (!TextUtils.isEmpty(topic.content)) {
            tvLine.setText(topic.content);
        }
        line.addView(tvLine);
        BKNImageView arrow = new BKNImageView(context);
        // The arrow is a square sized by the dp_10 dimension and tinted with the hint color.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(paddingSmall, paddingSmall);
        lp.leftMargin = paddingTiny;
        arrow.setLayoutParams(lp);
        arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        arrow.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, hintColor));
        line.addView(arrow);
        // 用户信息
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams user = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Makes up for the hidden title. One line's height is descent minus ascent plus leading of
        // the title paint, which already has the Header4 size and fake bold. For example, ascent
        // -30, descent 8 and leading 0 give 38 px, which is added to dp_17.
        if (TextUtils.isEmpty(topic.title)) {
            Paint.FontMetrics fm = titleView.getPaint().getFontMetrics();
            int height = (int) (fm.descent - fm.ascent + fm.leading);
            user.topMargin = height + ResourceUtil.getDimen(R.dimen.dp_17);
        } else {
            user.topMargin = ResourceUtil.getDimen(R.dimen.dp_17);
        }
        layout.setLayoutParams(user);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        mainView.addView(layout);
        // 头像
        final RoundImageView avatarView = new RoundImageView(context);
        avatarView.setLayoutParams(new LayoutParams(avatarSize, avatarSize));
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setRadius(paddingSmall);
        // Loads the avatar at avatarSize in RGB_565; only the bitmap callback fills the view, so a
        // result delivered as a drawable leaves the avatar empty.
        ImageLoader.loadPathFull(topic.avatarUrl, new ImageCallback() {
                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }

                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        avatarView.setImageBitmap(bitmap);
                    }
                }, avatarSize, avatarSize,
                Bitmap.Config.RGB_565);
        layout.addView(avatarView);
        // 用户名
        TextView tvName = new TextView(context);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.weight = 1;
        nameParams.leftMargin = paddingVerySmall;
        // The large fixed right margin and the 8-em limit keep the name short, and longer names
        // are ellipsized at the end.
        nameParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_120);
        tvName.setLayoutParams(nameParams);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        tvName.setTextColor(ResourceUtil.getColor(R.color.UserName));
        tvName.setSingleLine();
        tvName.setMaxEms(8);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        // VipUtil chooses the shown name from the user name and the nickname.
        tvName.setText(VipUtil.getDisplayName(topic.userName, topic.nickName));
        layout.addView(tvName);
        addView(mainView);
    }
}
