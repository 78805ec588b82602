/*
 * Shows a half-screen detail of one topic, built on UGCFrament: a tag header is inserted above the
 * reply list, and the list registers holders for replies, second-level replies, placeholders and
 * the author dynamic. loadData fetches replies, while pull-to-refresh and message 6 reload the
 * topic itself. When the reply publish page returns with request code 4, the new reply is inserted
 * locally through the presenter, at the top level or the second level. A vote result in message
 * 1009 is turned into this page's result Intent.
 */
package com.dralaro.reader.ugc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import app.reading.helper.ReadingUiHelper;

import app.ugc.detail.ReadDynamicDetailPresenter;

import com.dralaro.reader.ugc.ugcout.UGCFrament;
import com.dralaro.reader.ugc.ugcout.holder.PlaceViewHolder;
import com.dralaro.reader.ugc.ui.holder.AuthorDynamicViewHolder;
import com.dralaro.reader.ugc.ui.holder.DynamicReplyViewHolder;
import com.dralaro.reader.ugc.ui.holder.DynamicSecondReplyViewHolder;
import com.dralaro.reader.ugc.ui.holder.ReplyTagView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.ui.ImageHelper;

import app.ugc.TopicActions;

import org.json.JSONObject;

public class ReadDynamicDetailFragment extends UGCFrament<ReadDynamicDetailPresenter> implements BasePageView.OnRefreshListener {
    /**
     * Built in initData; showAuthorDynamicTip dereferences it, so initData must have run before
     * onViewInitialized reaches that call.
     */
    public ReplyTagView replyTagView;
    /** Set by the presenter: night colours when opened from the reading page in night mode. */
    public boolean nightMode;

    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public String getPageName() {
        return "动态半屏";
    }

    @Override
    public String getSubtitle() {
        return "forum_bookCommentsShow";
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, whatever their request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 4: result of the reply publish page
        if (requestCode == 4) {
            // A missing level defaults to 0, and only 1 counts as top-level, so anything else
            // takes the second-level branch.
            int level = data.getIntExtra(ReplyPublishFragment.RESULT_LEVEL, 0);
            String replyId = data.getStringExtra(ReplyPublishFragment.RESULT_REPLY_ID);
            String parentId = data.getStringExtra(ReplyPublishFragment.RESULT_PARENT_ID);
            String topReplyId = data.getStringExtra(ReplyPublishFragment.RESULT_TOP_REPLY_ID);
            String insertTopReplyId = data.getStringExtra(ReplyPublishFragment.RESULT_INSERT_TOP_REPLY_ID);
            String replyText = data.getStringExtra(ReplyPublishFragment.RESULT_CONTENT);
            String reprintData = data.getStringExtra(ReplyPublishFragment.RESULT_EXTRA_JSON);
            if (level == 1) {
                mPresenter.insertReply(mPresenter.topicId, replyId, topReplyId, replyText, reprintData, level);
                // After a top-level insert, the list scrolls so that position 1 sits 24dp below
                // the top.
                recyclerView.getLayoutManager().scrollToPositionWithOffset(1, ResourceUtil.getDimen(R.dimen.dp_24));
            } else {
                // Second-level inserts also pass the replied-to user's name and nick, read under
                // literal keys, plus the insert top-reply id, which the top-level branch does not
                // use.
                String replyUserName = data.getStringExtra("user_name");
                String replyUserNick = data.getStringExtra("user_nick");
                mPresenter.insertSecondReply(mPresenter.topicId, replyId, topReplyId, insertTopReplyId, parentId, replyText, reprintData, level, replyUserName, replyUserNick);
            }
        }
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        showAuthorDynamicTip();
    }

    @Override
    public void initReplyClickListener() {
        super.initReplyClickListener();
        replyBottomView.countContainer.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Taps before the topic has loaded do nothing.
                if (mPresenter.topic == null) {
                    return;
                }
                // The count view is tagged with "TOPIC" plus the topic id (e.g. "TOPIC42") before
                // the toggle updates the like view and count in the presenter's night or day
                // styling.
                replyBottomView.likeCountView.setTag("TOPIC" + mPresenter.topicId);
                TopicActions.toggleLikeNightMode(mPresenter.topic, replyBottomView.likeView, replyBottomView.likeCountView, mPresenter.isNightMode());
            }
        });
        replyBottomView.hintView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.topic != null) {
                    // The comment is published against this topic and its channel, and the
                    // current-read-page flag is passed along.
                    AppRouter.publishComment(mPresenter.topicId, mPresenter.topic.channel, false, mPresenter.isCurrentReadPage);
                }
            }
        });
        // With this listener set, pull-to-refresh calls onRefresh, which reloads the topic.
        recyclerView.setRefreshListener(this);
    }

    @Override
    public void initData() {
        // These type numbers must match the types the presenter gives its list items, or rows will
        // have no holder.
        recyclerView.registerItemType(2, DynamicReplyViewHolder.class)
                .registerItemType(7, PlaceViewHolder.class)
                .registerItemType(4, DynamicSecondReplyViewHolder.class)
                .registerItemType(13, AuthorDynamicViewHolder.class);
        replyTagView = new ReplyTagView(getContext());
        // One colour, taken from whether the page was opened from the reading page and from its
        // skin, is shared by the tag header (top corners rounded by 24dp), the bottom bar and the
        // list, so the three look like one card.
        int bgColor = ReadingUiHelper.getReadingContentCardColor(mPresenter.isCurrentReadPage, mPresenter.skinInfo);
        layoutRoot.addView(replyTagView, 0);
        replyTagView.setBackground(ImageHelper.createVerticalRoundRect(bgColor, ResourceUtil.getDimen(R.dimen.dp_24), true, false));
        replyBottomView.setBackgroundColor(bgColor);
        recyclerView.setBackgroundColor(bgColor);
        // When showReply is set, night styling is used and the like icon is drawn at half opacity;
        // otherwise the reading skin is applied only when opened from the reading page with a skin
        // present.
        if (showReply) {
            replyTagView.setNightMode();
            replyBottomView.likeView.setAlpha(0.5f);
        } else if (mPresenter.isCurrentReadPage && mPresenter.skinInfo != null) {
            replyBottomView.setSkin(mPresenter.skinInfo);
        }
    }

    @Override
    public void loadData() {
        mPresenter.loadReplies();
    }

    public void showAuthorDynamicTip() {
        replyTagView.setTitle(ResourceUtil.getString(R.string.ugc_author_dynamic), 0);
    }

    @Override
    public JSONObject getPageKeys() {
        return createPageKeys("bookId", mPresenter.bookId, "chapterId", mPresenter.chapterId, "topicId", mPresenter.topicId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages handled here return true and skip the superclass; all others fall through to
        // it.
        boolean result = false;
        switch (msg.what) {
            // reload the topic
            case 6:
                result = true;
                mPresenter.loadTopic();
                break;
            // vote result is passed back to the caller
            case 1009:
                // Only an int[] payload is stored as the result, but message 1009 is consumed
                // either way; setResult only records the result and does not close the page.
                if(msg.obj instanceof int[]){
                    Intent data = new Intent();
                    data.putExtra("chapterId",mPresenter.chapterId);
                    data.putExtra("VOTE_RESULT",(int[]) msg.obj);
                    setResult(Activity.RESULT_OK, data);
                }

                result = true;
                break;
        }
        if (result) {
            return result;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the topic, not the reply list that loadData fetches.
        mPresenter.loadTopic();
    }
}
