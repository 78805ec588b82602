/*
 * Lays out one card of the reply list from the item_mine_reply layout. setData picks one of two
 * binders by isReplyItem: bindNotifyReply shows the replier's avatar row and a type label, while
 * bindTopicReply shows the creation-time row instead. Both binders choose the visible reference
 * lines through setReferenceVisibility and then finish with fixed steps that can override what a
 * branch set. setCardBackground is called separately to shape the card and divider by list
 * position.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.view.CommonAvatarNameView;
import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.reader.widget.view.EllipsisTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import userbean.MyReplyItemBean;

import app.ui.TextFormatter;
import app.ui.ImageHelper;

/**
 * 我的回复和我收到的回复的item view
 */
public class MineReplyItemView extends LinearLayout {

    public CommonAvatarNameView avatarNameView;
    /**
     * 回复类型
     */
    public TextView             replyTypeView;
    /**
     * 回复内容
     */
    public EllipsisTextView     contentView;
    /**
     * 引用一
     */
    public TextView             referenceOneView;
    /**
     * 引用二
     */
    public TextView             referenceTwoView;
    /**
     * 分割线
     */
    public CommonDividedLine    dividerLine;
    /**
     * 引用三
     */
    public TextView             referenceThreeView;
    /**
     * 用户信息布局,头像以及用户名
     */
    public LinearLayout         userLayout;
    /**
     * 我的回复布局信息，我的回复时间
     */
    public RelativeLayout       createTimeLayout;
    /**
     * 删除按钮
     */
    public ImageView            deleteView;
    /**
     * 回复创建时间
     */
    public TextView             createTimeView;
    /**
     * 引用一和引用二之间的线
     */
    public View                 bottomLineView;
    /**
     * 卡片圆角半径
     */
    public int                  cornerRadius;
    /**
     * 垂直间距
     */
    public int                  verticalPadding;
    /**
     * 水平间距
     */
    public int                  horizontalPadding;

    public MineReplyItemView(Context context) {
        this(context, null);
    }

    public MineReplyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // These three values are read before initViews runs, because initViews uses both paddings.
        // Reading them later would leave the padding at the int default of 0.
        cornerRadius = ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius);
        verticalPadding = ResourceUtil.getDimen(R.dimen.dp_18);
        horizontalPadding = ResourceUtil.getDimen(R.dimen.dp_16);
        // 初始化view
        initViews();
    }

    private void initViews() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);

        // The layout is inflated into this view as its root, so the findViewById calls below
        // search this view's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_mine_reply, this);

        userLayout = findViewById(R.id.user_layout);
        avatarNameView = findViewById(R.id.avatar_name);
        replyTypeView = findViewById(R.id.tv_reply_type);
        contentView = findViewById(R.id.tv_reply_content);
        referenceOneView = findViewById(R.id.tv_reply_refrence_one);
        dividerLine = findViewById(R.id.reply_dline);
        referenceTwoView = findViewById(R.id.tv_reply_refrence_two);
        referenceThreeView = findViewById(R.id.tv_reply_reference_three);
        createTimeLayout = findViewById(R.id.ll_createtime);
        deleteView = findViewById(R.id.iv_reply_delete);
        createTimeView = findViewById(R.id.tv_reply_createtime);
        bottomLineView = findViewById(R.id.v_line);

        contentView.setNightMode(true);
        avatarNameView.refreshLayout();
        avatarNameView.initIdentity();
    }

    public void setData(MyReplyItemBean data) {
        // 数据绑定
        if (data.isReplyItem) {
            bindNotifyReply(data);
        } else {
            bindTopicReply(data);
        }
        // The two-line limit is set on every bind, after either binder and before the text, so the
        // content is laid out with that limit whichever branch ran.
        contentView.setMaxLinesLimit(2);
        contentView.setTextAndRelayout(data.reply.content);
    }

    /**
     * 话题回复
     */
    public void bindTopicReply(MyReplyItemBean data) {
        // Level 1 picks a reference layout by topic channel; every other level shows only the
        // parent reply's content in reference three.
        if (data.reply.level == 1) {
            // 章节
            if ("chapter".equals(data.reply.topicChannel)) {
                referenceOneView.setText(data.replyTitle);
                referenceThreeView.setText(data.topic.content);
                setReferenceVisibility(true, false, true, false);
            }
            // 段评
            else if ("paragraph".equals(data.reply.topicChannel)) {
                // 摘要
                referenceOneView.setText(data.replyTitle);
                referenceThreeView.setText(data.topic.content);
                setReferenceVisibility(true, false, true, false);
                // These calls replace the texts and visibility set just above. A paragraph reply
                // therefore ends with the topic content in reference one, the reply title in two,
                // the reply content in three, and all four parts visible before the closing steps.
                referenceOneView.setText(data.topic.content);
                referenceTwoView.setText(data.replyTitle);
                referenceThreeView.setText(data.replyContent);
                setReferenceVisibility(true, true, true, true);
            }
            // topic
            else {
                referenceOneView.setText(data.topic.title);
                referenceThreeView.setText(data.topic.content);
                referenceThreeView.setMaxLines(TextUtils.isEmpty(data.topic.title) ? 4 : 2);
                // Reference one is shown only when the topic has a title; e.g. an empty title
                // leaves reference three alone, holding the topic content.
                setReferenceVisibility(!TextUtils.isEmpty(data.topic.title), false, true, false);
            }
        }
        // 二级回复
        else {
            // 只展示上一级回复内容
            referenceThreeView.setText(data.parentReply.content);
            setReferenceVisibility(false, false, true, false);
        }
        // These closing steps run after every branch and take precedence. The time row is shown,
        // the user row and reference two are hidden whatever the branch chose, and reference three
        // is capped at 4 lines.
        createTimeLayout.setVisibility(VISIBLE);
        referenceTwoView.setVisibility(GONE);
        userLayout.setVisibility(GONE);
        createTimeView.setText(TextFormatter.formatRelativeTimeShort(data.reply.createTimeTs));
        referenceThreeView.setMaxLines(4);
    }

    /**
     * 通知回复
     */
    @SuppressLint("SetTextI18n")
    public void bindNotifyReply(MyReplyItemBean data) {
        // Every branch below assigns typeTxt from a string resource, so the empty starting value
        // never reaches the label.
        String typeTxt = "";
        // 一级回复
        if (data.reply.level == 1) {
            String topicChannel = data.reply.topicChannel;
            // 章节
            if ("chapter".equals(topicChannel)) {
                typeTxt = ResourceUtil.getString(R.string.notify_reply_chapter);
                // Topic content is wrapped in curly quotes, e.g. abc shows as “abc”. The chapter
                // form hides reference three but keeps the line between references one and two.
                referenceOneView.setText("“" + data.topic.content + "”");
                referenceTwoView.setText(data.replyContent);
                setReferenceVisibility(true, true, false, true);
            }
            // 段落
            else if ("paragraph".equals(topicChannel)) {
                referenceOneView.setText("“" + data.topic.content + "”");
                referenceTwoView.setText(data.replyContent);
                referenceThreeView.setText(data.parentContent);
                typeTxt = ResourceUtil.getString(R.string.notify_reply_paragraph);
                setReferenceVisibility(true, true, true, true);
            } else {
                // 动文-作者
                if (TextUtils.equals("thank", topicChannel) || TextUtils.equals("img_txt", topicChannel) || TextUtils.equals("vote", topicChannel)) {
                    // The channels thank, img_txt and vote get the author-topic label; any other
                    // channel, including null, gets the plain topic label.
                    typeTxt = ResourceUtil.getString(R.string.notify_reply_author_topic);
                }
                //普通topic
                else {
                    typeTxt = ResourceUtil.getString(R.string.notify_reply_topic);
                }
                referenceOneView.setText(data.topic.title);
                referenceThreeView.setText(data.topic.content);
                setReferenceVisibility(!TextUtils.isEmpty(data.topic.title), false, true, false);
            }
        }
        // 楼中楼回复
        else {
            // Every reply below level 1 starts with all four parts visible; only the topic branch
            // below can hide reference two again, when the topic has no title.
            typeTxt = ResourceUtil.getString(R.string.notify_reply_reply);
            setReferenceVisibility(true, true, true, true);
            // 二级回复、以及其他回复
            referenceOneView.setText("“" + data.parentReply.content + "”");
            // 章节下的楼中楼
            if ("chapter".equals(data.reply.topicChannel)) {
                referenceTwoView.setText(data.replyContent);
                referenceThreeView.setText(data.topic.content);
            }
            // 段落下的楼中楼
            else if ("paragraph".equals(data.reply.topicChannel)) {
                referenceTwoView.setText(data.replyContent);
                referenceThreeView.setText(data.parentContent);
            }
            // 楼中楼topic
            else {
                // 普通topic，带有title展示title，不带title就不展示引用2
                if (!TextUtils.isEmpty(data.topic.title)) {
                    referenceTwoView.setText(data.topic.title);
                    referenceTwoView.setVisibility(VISIBLE);
                } else {
                    referenceTwoView.setVisibility(GONE);
                }
                referenceThreeView.setText(data.topic.content);
            }
        }
        // These closing steps run after every branch: the avatar row is shown, the creation-time
        // row is hidden, and reference three is capped at 2 lines instead of the 4 used by
        // bindTopicReply.
        avatarNameView.setUserInfo(data.reply.avatar, data.reply.nick, data.reply.userName);
        replyTypeView.setText(typeTxt);
        userLayout.setVisibility(VISIBLE);
        createTimeLayout.setVisibility(GONE);
        referenceThreeView.setMaxLines(2);
    }

    /**
     * 设置卡片圆角
     */
    public void setCardBackground(boolean isLast, boolean isFirst) {
        // 按首尾位置设置item view的圆角drawable
        GradientDrawable drawable = (isLast && isFirst) ? ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, true, true) : isFirst ? ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, true, false) : isLast ? ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, false, true) : ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, false, false);
        // On the last card the divider becomes INVISIBLE, not GONE, so it keeps its space while
        // hidden. In the drawable above, the two flags equal isFirst and isLast in each branch,
        // e.g. a one-card list passes true, true.
        dividerLine.setVisibility(isLast ? INVISIBLE : VISIBLE);
        setBackground(drawable);
    }

    /**
     * 设置引用字段是否显示
     *
     * @param isOneShow   是否显示引用1
     * @param isTwoShow   是否显示引用2
     * @param isThreeShow 是否显示引用3
     * @param isLineShow  是否显示引用一和引用二之间的横线
     */
    public void setReferenceVisibility(boolean isOneShow, boolean isTwoShow, boolean isThreeShow, boolean isLineShow) {
        // Each flag maps to VISIBLE or GONE, never INVISIBLE, so a hidden reference takes no
        // space. Callers can still change single views afterwards, as both binders do with
        // reference two.
        referenceOneView.setVisibility(isOneShow ? VISIBLE : GONE);
        referenceTwoView.setVisibility(isTwoShow ? VISIBLE : GONE);
        referenceThreeView.setVisibility(isThreeShow ? VISIBLE : GONE);
        bottomLineView.setVisibility(isLineShow ? VISIBLE : GONE);
    }
}
