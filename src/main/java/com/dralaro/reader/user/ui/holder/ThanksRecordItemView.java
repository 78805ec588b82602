/*
 * Builds a thanks-letter card in code and binds one ThanksItem to it. buildLayout runs once from
 * the constructor. It stacks a framed illustration above a row holding an unread badge and a
 * one-line summary. Over the illustration's background image it places the viewer's name, the book
 * title, the author, a fixed letter line and a read-state hint. bind truncates and formats the
 * book and author names, writes them to the title, author and summary views, sets the read state
 * and makes the card open the item's topic. updateReadState on its own switches between the read
 * and unread looks.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import app.permission.AppRouter;

import record.ThanksItem;

import app.ui.ImageHelper;

public class ThanksRecordItemView extends LinearLayout {
    /**
     * Kept from the constructor and used to create every child view in buildLayout.
     */
    public Context context;
    public TextView contentView;
    public TextView unreadView;
    public TextView titleView;
    public TextView authorView;
    public TextView thanksHintView;

    public ThanksRecordItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        buildLayout();
    }

    @SuppressLint("SetTextI18n")
    private void buildLayout() {
        int screenWidth = ScreenUtil.getScreenWidth();
        int marginHor = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        int dp1 = ResourceUtil.getDimen(R.dimen.dp_1);
        int dp2 = ResourceUtil.getDimen(R.dimen.dp_2);
        int dp4 = ResourceUtil.getDimen(R.dimen.dp_4);
        int dp8 = ResourceUtil.getDimen(R.dimen.dp_8);
        int dp12 = ResourceUtil.getDimen(R.dimen.dp_12);
        int dp18 = ResourceUtil.getDimen(R.dimen.dp_18);
        int dp20 = ResourceUtil.getDimen(R.dimen.dp_20);
        // The frame spans the screen width minus the page margin on each side, which matches this
        // layout's horizontal padding.
        int frameWidth = screenWidth - marginHor * 2;

        setOrientation(LinearLayout.VERTICAL);
        setPadding(marginHor, dp8, marginHor, dp20);

        // 最上面的背景帧布局
        LayoutParams frameLayoutParams = new LayoutParams(frameWidth, frameWidth * 221 / 328);
        FrameLayout frameLayout = new FrameLayout(context);
        addView(frameLayout, frameLayoutParams);
        // 背景图片
        FrameLayout.LayoutParams bgViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ImageView bgView = new ImageView(context);
        // FIT_XY stretches the drawable to the computed frame size, so it fills the frame even if
        // its own ratio differs.
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_thanks_item_bg));
        frameLayout.addView(bgView, bgViewParams);

        // To：
        FrameLayout.LayoutParams toViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        toViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        toViewParams.topMargin = dp12;
        TextView toView = new TextView(context);
        toView.setSingleLine();
        toView.setEllipsize(TextUtils.TruncateAt.END);
        toView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        toView.setTextColor(ResourceUtil.getColor(R.color.Thanks_Record_UserName));
        // The display name is read only here, at construction, so bind never refreshes it.
        String name = VipUtil.getDisplayName();
        int maxUserNameLength = 12;
        // Names longer than 12 characters keep their first 12 and gain "...". A 15-character name
        // therefore still shows 15 characters; a name of 12 or fewer is unchanged.
        if (name.length() > maxUserNameLength) {
            name = name.substring(0, maxUserNameLength) + "...";
        }
        toView.setText("To：" + name);
        toView.setIncludeFontPadding(false);
        frameLayout.addView(toView, toViewParams);
        // One thanks letter from author
        FrameLayout.LayoutParams letterViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        letterViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Top offsets are fractions of the frame width over 752, so the overlay scales with the
        // screen. For a frameWidth of 656, the title sits at 91 px, the author at 136 px and this
        // line at 183 px, in that order from the top.
        letterViewParams.topMargin = frameWidth * 210 / 752;
        TextView letterView = new TextView(context);
        letterView.setSingleLine();
        letterView.setEllipsize(TextUtils.TruncateAt.END);
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        letterView.setTextColor(ResourceUtil.getColor(R.color.Thanks_Record_UserName));
        letterView.setText(ResourceUtil.getString(R.string.one_thanks_letter_from_author));
        letterView.setIncludeFontPadding(false);
        frameLayout.addView(letterView, letterViewParams);
        // 书名
        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleViewParams.topMargin = frameWidth * 105 / 752;
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header4));
        // Fake bold thickens the painted strokes without a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Thanks_Record_BookName));
        titleView.setIncludeFontPadding(false);
        frameLayout.addView(titleView, titleViewParams);
        // 作者
        FrameLayout.LayoutParams authorViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        authorViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        authorViewParams.topMargin = frameWidth * 156 / 752;
        authorView = new TextView(context);
        authorView.setSingleLine();
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header4));
        authorView.getPaint().setFakeBoldText(true);
        authorView.setTextColor(ResourceUtil.getColor(R.color.Thanks_Record_BookName));
        authorView.setIncludeFontPadding(false);
        frameLayout.addView(authorView, authorViewParams);
        // 已查看/立即查看
        FrameLayout.LayoutParams thanksHintViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Anchored to the frame's bottom edge rather than to the views above, so it stays 18dp up
        // whatever the frame height.
        thanksHintViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        thanksHintViewParams.bottomMargin = dp18;
        thanksHintView = new TextView(context);
        thanksHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        thanksHintView.setTextColor(ResourceUtil.getColor(R.color.Thanks_Record_UserName));
        thanksHintView.setIncludeFontPadding(false);
        frameLayout.addView(thanksHintView, thanksHintViewParams);

        // 最下面的条目布局
        LayoutParams itemViewParams = new LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The params come from this LinearLayout's own LayoutParams type, filled with the same
        // WRAP_CONTENT constant. Their CENTER gravity centres the row horizontally under the
        // frame.
        itemViewParams.topMargin = dp12;
        itemViewParams.gravity = Gravity.CENTER;
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(HORIZONTAL);
        addView(itemLayout, itemViewParams);
        // unreadView
        LinearLayout.LayoutParams unreadViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        unreadView = new TextView(context);
        // The label text is fixed; updateReadState changes only its visibility.
        unreadView.setText(ResourceUtil.getString(R.string.un_read));
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        unreadView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        unreadView.setPadding(dp4, dp2, dp4, dp1);
        unreadView.setIncludeFontPadding(false);
        unreadView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_functioncolor_botificationred_radius_3));
        itemLayout.addView(unreadView, unreadViewParams);

        // contentView
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView = new TextView(context);
        contentView.setSingleLine();
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        contentView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        contentView.setIncludeFontPadding(false);
        itemLayout.addView(contentView, contentViewParams);
    }

    @SuppressLint("SetTextI18n")
    public void bind(final ThanksItem thanks) {
        // Called before the texts are set. It touches only the badge, alpha and hint, so its order
        // relative to the rest of bind does not matter.
        updateReadState(thanks.isRead);

        // thanks.bookName and thanks.authorName must be non-null, because length() is called on
        // both.
        String bookName = thanks.bookName;
        int maxBookNameLength = 10;
        // Same truncation rule as the viewer name, with a limit of 10. An 11-character title
        // becomes its first 10 characters plus "..."; either form then gets the 《》 brackets.
        if (bookName.length() > maxBookNameLength) {
            bookName = bookName.substring(0, maxBookNameLength) + "...";
        }
        bookName = "《" + bookName + "》";

        String author = thanks.authorName;
        int maxAuthorNameLength = 7;
        // The author limit is 7, so a 9-character name becomes 7 characters plus "...". The result
        // is prefixed with the author label and a full-width colon.
        if (author.length() > maxAuthorNameLength) {
            author = author.substring(0, maxAuthorNameLength) + "...";
        }
        String authorName = ResourceUtil.getString(R.string.author) + "：" + author;

        titleView.setText(bookName);
        authorView.setText(authorName);
        // The summary reuses the bracketed, truncated book name and the labelled author, followed
        // by the letter string, with no separators added.
        contentView.setText(bookName + authorName + ResourceUtil.getString(R.string.thanks_letter_from_author));
        // Each bind sets a new listener that captures this item, so a reused view opens the topic
        // of the item it now shows.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openTopicDetail(thanks.topicId);
            }
        });
    }

    public void updateReadState(boolean isRead){
        if(isRead){
            unreadView.setVisibility(GONE);
            // Alpha 0.3 dims the whole card, including the illustration and its texts, not only
            // the hint.
            setAlpha(0.3f);
            thanksHintView.setText(ResourceUtil.getString(R.string.thanks_has_read));
        } else {
            unreadView.setVisibility(VISIBLE);
            setAlpha(1.0f);
            thanksHintView.setText(ResourceUtil.getString(R.string.thanks_read_now));
        }
    }
}
