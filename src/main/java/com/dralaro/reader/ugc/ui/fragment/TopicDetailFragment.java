/*
 * Shows a topic as a header item followed by replies and nested replies in one list, with a title
 * bar that shows the author once the list is scrolled far enough. The presenter loads the topic
 * and the replies and holds their state: topic, topicId, landlordName and the delete flag. The
 * fragment turns clicks into presenter calls and inserts replies that the reply publisher returns
 * under request code 4. When a message with what 99 arrives, it updates the bottom like bar from
 * the first list item. Going back returns the topic's like, reply, follow and delete state to the
 * caller.
 */
package com.dralaro.reader.ugc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.VectorDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.AppRouter;
import app.permission.ToastUtil;
import popup.PopupUi;
import app.recycler.ListItem;
import app.reply.TopicDetailPresenter;
import app.titlebar.TitleBarItem;
import app.ugc.TopicActions;
import app.ui.AnimUtil;
import app.ui.TextFormatter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.ugc.ugcout.UGCFrament;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ugcout.holder.PlaceViewHolder;
import com.dralaro.reader.ugc.ui.holder.ReplyTagViewHolder;
import com.dralaro.reader.ugc.ui.holder.ReplyViewHolder;
import com.dralaro.reader.ugc.ui.holder.SecondReplyViewHolder;
import com.dralaro.reader.ugc.ui.holder.TopicDetailsHeadViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.view.CommonTitleUserInfoView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.List;

import org.json.JSONObject;

import ui.dialog.DialogCallback;

public class TopicDetailFragment extends UGCFrament<TopicDetailPresenter> implements BaseRecyclerView.OnLoadMoreListener,
        BasePageView.OnRefreshListener {
    public boolean titleShown = false; // 标记是否已触发animateAlphaSimple
    public int scrollThreshold;
    public CommonTitleUserInfoView titleUserInfoView;
    /**
     * This is the running sum of every dy from onScrolled, used as the distance scrolled from the
     * top.
     */
    public int scrollOffset;
    public ImageView moreButton;

    @Override
    public boolean enableGesture() {
        return false;
    }

    private void handleEditResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result with request code 4 is handled; the extra names come from
        // ReplyPublishFragment.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            int level = data.getIntExtra(ReplyPublishFragment.RESULT_LEVEL, 0);
            String replyId = data.getStringExtra(ReplyPublishFragment.RESULT_REPLY_ID);
            String topId = data.getStringExtra(ReplyPublishFragment.RESULT_TOP_REPLY_ID);
            String content = data.getStringExtra(ReplyPublishFragment.RESULT_CONTENT);
            String emoji = data.getStringExtra(ReplyPublishFragment.RESULT_EXTRA_JSON);
            String parentId = data.getStringExtra(ReplyPublishFragment.RESULT_PARENT_ID);
            String insertTopReplyId = data.getStringExtra(ReplyPublishFragment.RESULT_INSERT_TOP_REPLY_ID);

            // Level 1 is a top-level reply. It is inserted, then the list scrolls so that position
            // 1, just under the topic header at 0, sits dp_24 from the top. Any other level is a
            // nested reply, which also needs the parent id, the top reply to insert under, and the
            // "user_nick" and "user_name" extras.
            if (level == 1) {
                mPresenter.insertReply(mPresenter.topicId, replyId, topId, content, emoji, level);
                recyclerView.getLayoutManager().scrollToPositionWithOffset(1, ResourceUtil.getDimen(R.dimen.dp_24));
            } else {
                String replyName = data.getStringExtra("user_nick");
                String replyToUserId = data.getStringExtra("user_name");

                mPresenter.insertSecondReply(mPresenter.topicId, replyId,
                        topId, insertTopReplyId, parentId, content, emoji, level, replyToUserId, replyName);
            }
            // The reply count goes up by one for each returned reply of any level; onBackPress
            // reports it as reply_num.
            mPresenter.topic.replyNum++;
        }
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, @Nullable Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        handleEditResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewInitialized() {
        // 初始化加载
        if (mPresenter.postsBean == null) {
            mPresenter.loadTopic();
        } else {
            // When the presenter already holds a topic bean, it is bound directly instead of being
            // loaded again.
            mPresenter.bindTopic(mPresenter.postsBean, null);
        }
    }

    @Override
    public void initReplyClickListener() {
        super.initReplyClickListener();
        titleUserInfoView.followLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.followUser();
            }
        });

        titleUserInfoView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {

                // Tapping the author does nothing until landlordName is known.
                if (mPresenter.landlordName == null) return;
                AppRouter.openUserHome(mPresenter.landlordName);
            }
        });

        replyBottomView.countContainer.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.topic == null) {
                    return;
                }
                // The tag is set before toggleLike runs. Header item 0 is redrawn afterwards so
                // its like state matches the bottom bar.
                replyBottomView.likeCountView.setTag("TOPIC" + mPresenter.topicId);
                TopicActions.toggleLike(mPresenter.topic, replyBottomView.likeView, replyBottomView.likeCountView);
                recyclerView.getAdapter().notifyItemChanged(0);
            }
        });

        replyBottomView.hintView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.topic == null) {
                    return;
                }
                // The publisher needs the loaded topic, because the topic's channel is passed to
                // it.
                AppRouter.publishComment(mPresenter.topicId, mPresenter.topic.channel, false);
            }
        });

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with a dp_120 threshold, scrolls of 80dp and then 60dp give an
                // offset of 140dp. The title becomes visible, the fade-in starts once and
                // titleShown stops it from running again. Scrolling back to 120dp or less hides
                // the title, clears the animation and resets the flag, so the next crossing fades
                // in again.
                scrollOffset += dy;
                titleUserInfoView.setVisibility(scrollOffset > scrollThreshold ? View.VISIBLE : View.GONE);

                if (scrollOffset > scrollThreshold && !titleShown) {
                    titleShown = true; // 标记已触发
                    AnimUtil.animateAlphaSimple(titleUserInfoView, 300, 0f, 1f);
                } else if (scrollOffset <= scrollThreshold) {
                    titleShown = false; // 重置标记
                    titleUserInfoView.clearAnimation(); // 退出逻辑
                }
            }
        });

    }

    @Override
    public void initData() {
        scrollThreshold = ResourceUtil.getDimen(R.dimen.dp_120);
        VectorDrawable moreIcon = ImageUtil.getVectorDrawable(R.drawable.ic_more);
        // moreButton and titleUserInfoView are created here because onTitleBarInit adds both to
        // the title bar and sets the click listener on moreButton. The more button starts hidden.
        moreButton = new BKNImageView(getContext());
        moreButton.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.common_page_margin_hor), 0);
        moreButton.setImageDrawable(moreIcon);
        moreButton.setVisibility(View.GONE);

        titleUserInfoView = new CommonTitleUserInfoView(getContext());
        // The author name is capped at the screen width minus the fixed dimens and four page
        // margins. On a 1080 px screen where those subtractions total 400 px, the name gets at
        // most 680 px.
        int targetNameWidth = ScreenUtil.getScreenWidth()
                - ResourceUtil.getDimen(R.dimen.dp_63)
                - ResourceUtil.getDimen(R.dimen.common_page_margin_hor) * 4
                - ResourceUtil.getDimen(R.dimen.dp_70)
                - ResourceUtil.getDimen(R.dimen.dp_36);
        titleUserInfoView.avatarNameView.setNameMaxWidth(targetNameWidth);
        titleUserInfoView.setPadding(0, 0, ResourceUtil.getDimen(R.dimen.common_page_margin_hor), 0);
        titleUserInfoView.updateLayout(true);

        // View type 1 is the topic header, which handleMessage expects at position 0 as a
        // TopicBean. Type 2 is a reply, 4 a nested reply, 3 a tag row and 7 a PlaceViewHolder
        // item.
        recyclerView.registerItemType(1, TopicDetailsHeadViewHolder.class)
                .registerItemType(2, ReplyViewHolder.class)
                .registerItemType(4, SecondReplyViewHolder.class)
                .registerItemType(3, ReplyTagViewHolder.class)
                .registerItemType(7, PlaceViewHolder.class);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        recyclerView.setOnScrollListener(this);
    }

    @Override
    public void loadData() {
        // Only replies load here; the topic is loaded in onViewInitialized and onRefresh.
        mPresenter.loadReplies();
    }

    @Override
    public JSONObject getPageKeys() {
        return createPageKeys("topicId", mPresenter.topicId);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // The code assumes item 0 is the topic and returns early when the list is empty. It
        // returns false in every case, so the message is never reported as consumed.
        if (msg.what == 99) {
            List<ListItem> items = recyclerView.getAdapter().getItems();
            ListItem topicItem = (items != null && items.size() > 0) ? items.get(0) : null;
            if (topicItem == null) {
                return false;
            }
            TopicBean topic = (TopicBean) topicItem;
            replyBottomView.likeCountView.setText(TextFormatter.formatCountCapped(topic.likeNum));
            // The animation plays only when the topic is now liked; an unlike just updates the
            // icon state and the text colour.
            if (topic.mIsLike) {
                replyBottomView.likeView.playLikeAnimation();
            }
            replyBottomView.likeCountView.setTextColor(ResourceUtil.getColor(topic.mIsLike ? R.color.Text_80 : R.color.Text_40));
            replyBottomView.likeView.setLiked(topic.mIsLike);
        }
        return false;
    }

    @Override
    public boolean onBackPress() {
        // -1 equals Activity.RESULT_OK. If the topic never loaded, no result is set but the page
        // still finishes. Returning true marks the back press as handled here.
        if (mPresenter != null && mPresenter.topic != null) {
            Intent intent = new Intent();
            intent.putExtra("topicId", mPresenter.topic.topicId);
            intent.putExtra("like_num", mPresenter.topic.likeNum);
            intent.putExtra("reply_num", mPresenter.topic.replyNum);
            intent.putExtra("is_follow", mPresenter.topic.profileBean.isFollowed());
            intent.putExtra("delete_topic", mPresenter.topicDeleted);
            setResult(-1, intent);
        }
        finish();
        return true;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads only the topic; replies are loaded through loadData.
        mPresenter.loadTopic();
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        TitleBarItem<ImageView> moreButtonItem = new TitleBarItem<ImageView>() {
            @Override
            public ImageView createView() {
                return moreButton;
            }
        };
        ugcTitleBar.addAction(moreButtonItem);
        ugcTitleBar.addView(titleUserInfoView);
        ugcTitleBar.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        moreButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.showMoreMenu(moreButton, new PopupUi.MenuItemListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // The action is chosen by comparing the tapped view's text with string
                        // resources, so the menu rows must be TextViews.
                        String label = ((TextView) view).getText().toString();
                        if (label.equals(ResourceUtil.getString(R.string.btn_delete))) {
                            ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.ugc_topic_delete_tip), new DialogCallback() {
                                @Override
                                public void onClick(int which, Object t) {
                                    // Deletion runs only after the user confirms the dialog.
                                    if (which == ToastUtil.RESULT_CONFIRM) {
                                        mPresenter.deleteTopic();
                                    }
                                }
                            }, null);
                        } else if (label.equals(ResourceUtil.getString(R.string.posts_details_menu_report))) {
                            // The report description is the title. With no title, it is the
                            // content_1 prefix plus the content, cut to 30 characters including
                            // the prefix: a 3-character prefix with 50 characters of content keeps
                            // the prefix and 27 characters of content. It stays null if the topic
                            // is not loaded.
                            String topicDesc = null;
                            if (mPresenter.topic != null) {
                                String title = mPresenter.topic.title;
                                if (TextUtils.isEmpty(title)) {
                                    title = ResourceUtil.getString(R.string.content_1) + mPresenter.topic.content;
                                    if (title.length() > 30) {
                                        title = title.substring(0, 30);
                                    }
                                }
                                topicDesc = title;
                            }
                            AppRouter.openReport(1,
                                    mPresenter.topicId,
                                    topicDesc, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getPageName() {
        return "帖子页";
    }

    @Override
    public String getSubtitle() {
        return "forum_topicShow";
    }

    @Override
    public String getPageId() {
        return "show-page-topic";
    }
}
