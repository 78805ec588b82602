/*
 * Shows the details of a reply, in two modes chosen by the presenter's isChapterReply flag. In
 * chapter mode it loads the topic detail and reply list, styles a flat titled bar, and on back
 * hands updated counts to the caller. Otherwise it loads second-level replies, shows a close icon
 * on a rounded bar, and fills the bottom like state from topicBean. Reply results can arrive
 * through either onActivityResult or onFragmentResult; both feed handleReplyResult, which inserts
 * the new reply and scrolls to its topic. notFullScreen turns off both the automatic first refresh
 * and load-more.
 */
package com.dralaro.reader.ugc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.VectorDrawable;
import android.os.Message;
import android.view.View;

import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.ugcout.UGCFrament;
import com.dralaro.reader.ugc.ugcout.holder.PlaceViewHolder;
import com.dralaro.reader.ugc.ui.holder.ChapterReplyHeadViewHolder;
import com.dralaro.reader.ugc.ui.holder.DetailsSecondReplyViewHolder;
import com.dralaro.reader.ugc.ui.holder.ReplyDetailsViewHolder;
import com.dralaro.reader.ugc.ui.holder.ReplyTagViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.reply.ReplyDetailsPresenter;

import app.permission.AppRouter;

import app.permission.ToastUtil;

import app.ui.TextFormatter;

public class ReplyDetailsFragment extends UGCFrament<ReplyDetailsPresenter> implements BaseRecyclerView.OnLoadMoreListener, BasePageView.OnRefreshListener {

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.ugc_reply_title);
    }

    @Override
    public String getPageName() {
        return "评论详情";
    }

    @Override
    public void onViewInitialized() {
        // The first load runs here only in full-screen mode; in notFullScreen mode nothing is
        // fetched at this point.
        if (!mPresenter.notFullScreen) {
            onRefresh();
        }
    }

    @Override
    public void initReplyClickListener() {
        super.initReplyClickListener();
        replyBottomView.hintView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Taps are ignored until topicBean is set.
                if (mPresenter.topicBean != null) {
                    if (mPresenter.isChapterReply) {
                        // Chapter mode opens the comment publisher for the topic; otherwise it
                        // opens a level-2 reply with this reply's id given as both parent and top
                        // reply, addressed to this reply's author.
                        AppRouter.publishComment(mPresenter.topicBean.topicId, mPresenter.topicBean.channel, true);
                    } else {
                        AppRouter.publishReply(mPresenter.topicBean.topicId, mPresenter.topicBean.replyId,
                                2, mPresenter.topicBean.replyId,
                                false, "", mPresenter.topicBean.userName, mPresenter.topicBean.nick);
                    }
                }
            }
        });
        replyBottomView.countContainer.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The network is checked first: with no connection a toast is shown and the like
                // state is left as it is.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                    return;
                }
                if (mPresenter.topicBean != null) {
                    mPresenter.toggleReplyLike(mPresenter.topicBean, replyBottomView.likeView, replyBottomView.likeCountView);
                    // Row 0 is redrawn after the toggle so the first row shows the same like state
                    // as the bottom bar.
                    recyclerView.getAdapter().notifyItemChanged(0);
                }
            }
        });
    }

    @Override
    public void initData() {
        layoutRoot.setBackgroundColor(Color.TRANSPARENT);
        // Non-chapter mode gets a 20dp close icon on a background with rounded top corners;
        // chapter mode gets a flat content-card bar with the reply title.
        if (!mPresenter.isChapterReply) {
            VectorDrawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Text_80), ResourceUtil.getDimen(R.dimen.dp_20));
            ugcTitleBar.setLeftIcon(drawable);
            ugcTitleBar.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_24));
        } else {
            ugcTitleBar.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
            ugcTitleBar.setTitle(ResourceUtil.getString(R.string.ugc_reply_title));
        }

        // These type numbers must match the types the presenter gives its list items.
        recyclerView.registerItemType(5, ReplyDetailsViewHolder.class)
                .registerItemType(6, ChapterReplyHeadViewHolder.class)
                .registerItemType(3, ReplyTagViewHolder.class)
                .registerItemType(7, PlaceViewHolder.class)
                .registerItemType(4, DetailsSecondReplyViewHolder.class);
        recyclerView.bindPresenter(mPresenter);

        recyclerView.setRefreshListener(this);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        // Non-chapter mode dereferences topicBean with no null check, so the presenter must
        // already hold it when initData runs.
        if (!mPresenter.isChapterReply) {
            replyBottomView.likeView.setLiked(mPresenter.topicBean.mIsLike);
            replyBottomView.likeCountView.setText(TextFormatter.formatCountCapped(mPresenter.topicBean.likeNum));
        }
    }

    @Override
    public void loadData() {
        // In non-chapter mode loadData and onRefresh make the same call; only chapter mode
        // differs, loading the reply list here and the topic detail on refresh.
        if (mPresenter.isChapterReply) {
            mPresenter.loadReplyList();
        } else {
            mPresenter.loadSecondReplies();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // reload the details
            case 6:
                result = true;
                onRefresh();
                break;

            // like state of the reply in the first row changed
            case 98:
                result = true;
                // Message 98 requires the adapter's first item to be a ReplyBean, since the cast
                // fails for any other type.
                ReplyBean replyBean = (ReplyBean) recyclerView.getAdapter().getItems().get(0);

                replyBottomView.likeCountView.setText(TextFormatter.formatCountCapped(replyBean.likeNum));
                // The animation plays only when the reply is now liked; the count then turns
                // Text_80 when liked and Text_40 when not.
                if (replyBean.mIsLike) {
                    replyBottomView.likeView.playLikeAnimation();
                }
                replyBottomView.likeCountView.setTextColor(ResourceUtil.getColor(replyBean.mIsLike ? R.color.Text_80 : R.color.Text_40));
                replyBottomView.likeView.setLiked(replyBean.mIsLike);
                break;
        }
        if (result) {
            return result;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result callbacks use this one handler, so a published reply is inserted whichever
        // callback delivers it.
        handleReplyResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        // In chapter mode, back hands topicId, reply_num and like_num to the caller as an OK
        // result, closes the page, and reports the press as consumed.
        if (mPresenter.isChapterReply && mPresenter.topicBean != null) {
            Intent data = new Intent();
            data.putExtra("topicId", mPresenter.topicBean.topicId);
            data.putExtra("reply_num", mPresenter.topicBean.replyNum);
            data.putExtra("like_num", mPresenter.topicBean.likeNum);
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        handleReplyResult(requestCode, resultCode, data);
    }

    private void handleReplyResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 4: result of the reply publish page
        if (requestCode == 4) {
            // A missing level defaults to 0 and is passed on unchanged.
            int level = data.getIntExtra(ReplyPublishFragment.RESULT_LEVEL, 0);
            String replyId = data.getStringExtra(ReplyPublishFragment.RESULT_REPLY_ID);
            String parentId = data.getStringExtra(ReplyPublishFragment.RESULT_PARENT_ID);
            String topReplyId = data.getStringExtra(ReplyPublishFragment.RESULT_TOP_REPLY_ID);
            String replyText = data.getStringExtra(ReplyPublishFragment.RESULT_CONTENT);
            String reprintData = data.getStringExtra(ReplyPublishFragment.RESULT_EXTRA_JSON);
            String topicId = data.getStringExtra("topicId");
            String replyUserName = data.getStringExtra("user_name");
            String replyUserNick = data.getStringExtra("user_nick");
            // The replied-to name and nick are passed only when both are present; if either is
            // missing, both are sent as null.
            if (replyUserNick != null && replyUserName != null) {
                // The insert top-reply id is always an empty string here.
                mPresenter.insertSecondReply(topicId, replyId, topReplyId, "", parentId, replyText, reprintData, level, replyUserName, replyUserNick);
            } else {
                mPresenter.insertSecondReply(topicId, replyId, topReplyId, "", parentId, replyText, reprintData, level, null, null);
            }
            // The list scrolls to the index the presenter reports for the returned topicId.
            recyclerView.scrollToPosition(mPresenter.indexOfTopic(topicId));
        }
    }

    @Override
    public void onRefresh() {
        if (mPresenter.isChapterReply) {
            mPresenter.loadTopicDetail();
        } else {
            mPresenter.loadSecondReplies();
        }
    }

    @Override
    public boolean canLoadMore() {
        // Load-more is always blocked in notFullScreen mode; otherwise the superclass decides.
        if (mPresenter.notFullScreen) {
            return false;
        }
        return super.canLoadMore();
    }
}
