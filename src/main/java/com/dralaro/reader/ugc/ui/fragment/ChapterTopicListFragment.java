/*
 * Shows the chapter or paragraph discussion list in a half-screen sheet and keeps it up to date
 * after the user publishes. initData registers the row types and builds the ReplyTagView header
 * that sits above the list. loadData asks the presenter for chapter topics or paragraph replies,
 * depending on isChapterMode. When a publish screen returns, handlePublishResult updates the first
 * row's counters and the presenter's topicTotal, then has the presenter rebuild its result. In
 * chapter mode, the scroll listener switches the header title between chapter and paragraph
 * discussion, based on where the reply-tag row sits.
 */
package com.dralaro.reader.ugc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.AppRouter;
import app.reply.ChapterTopicListPresenter;
import app.reading.helper.ReadingUiHelper;
import app.recycler.ListItem;
import app.ui.ImageHelper;

import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ugcout.UGCFrament;
import com.dralaro.reader.ugc.ugcout.holder.PlaceViewHolder;
import com.dralaro.reader.ugc.ui.holder.ChapterReferenceHeadViewHolder;
import com.dralaro.reader.ugc.ui.holder.ChapterReplyViewHolder;
import com.dralaro.reader.ugc.ui.holder.ChapterSecondReplyViewHolder;
import com.dralaro.reader.ugc.ui.holder.ParagraphCardTopViewHolder;
import com.dralaro.reader.ugc.ui.holder.PlaceHolderHeightViewHolder;
import com.dralaro.reader.ugc.ui.holder.ReplyTagView;
import com.dralaro.reader.ugc.ui.holder.ReplyTagViewHolder;
import com.dralaro.reader.ugc.ui.holder.SeeLoadMoreViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 话题列表页
 */
public class ChapterTopicListFragment extends UGCFrament<ChapterTopicListPresenter> implements
        BaseRecyclerView.OnLoadMoreListener
        , BasePageView.OnRefreshListener {
    /**
     * Bundle key name kept as a static, non-final field.
     */
    public static String bundleKeyBoyGirl = "BUNDLE_KEY_BOY_GIRL";
    /**
     * Sheet header, created in initData. The scroll listener and handlePublishResult both depend
     * on it.
     */
    public ReplyTagView replyTagView;
    /**
     * Assigned in initData from the list. The scroll listener reads it, so initData must run
     * before the first scroll event.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Index of the first row after the reply-tag row. It stays -1 until that tag row is seen as
     * the first visible item, and it is never reset.
     */
    public int paragraphPosition = -1;

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        handlePublishResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on RESULT_OK. Request code 5 is a new topic, which may carry an attitude. Request
     * code 4 is a reply to an existing reply.
     */
    private void handlePublishResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                String extern = data.getStringExtra("extern");
                String labels = data.getStringExtra("channel");
                String content = data.getStringExtra("content");
                String topicId = data.getStringExtra("topicId");
                int attitude = data.getIntExtra("BUNDLE_ATTITUDE_LABEL", -1);

                ReplyBean model = null;
                // A local reply is added, and the list scrolls to the top, only when a topic id
                // came back. Otherwise model stays null and the reward step below is skipped.
                if (!TextUtils.isEmpty(topicId)) {
                    model = mPresenter.addLocalReply(topicId, labels, content, extern);
                    recyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
                List<ListItem> items = recyclerView.getAdapter().getItems();
                boolean bNotifyDataSetChanged = false;
                // Row 0 is expected to be the chapter card. Attitude 1, 2 and 4 bump mRoast, mStem
                // and mLike. Any other positive value still marks a refresh but changes no
                // counter.
                if (attitude > 0 && items.size() > 0) {
                    ListItem item = items.get(0);
                    if (item instanceof SimpleChapterBean) {
                        SimpleChapterBean chapterBean = (SimpleChapterBean) item;
                        if (attitude == 1) {
                            chapterBean.mRoast++;
                        } else if (attitude == 2) {
                            chapterBean.mStem++;
                        } else if (attitude == 4) {
                            chapterBean.mLike++;
                        }
                        bNotifyDataSetChanged = true;
                    }
                }
                // When the new reply's chapter has a reward, the card's reward count also goes up
                // by one.
                if (model != null && model.mChapterBean.mExistReward && items.size() > 0) {
                    ListItem item = items.get(0);
                    if (item instanceof SimpleChapterBean) {
                        ((SimpleChapterBean) item).mRewardNum++;
                        bNotifyDataSetChanged = true;
                    }
                }
                if (bNotifyDataSetChanged) recyclerView.getAdapter().notifyDataSetChanged();
                // Adds 1 when there is no attitude or no topic id, and 2 otherwise. For example, a
                // topicTotal of 10 with attitude 2 and topic id present becomes 12; with attitude
                // -1 it becomes 11.
                mPresenter.topicTotal = (attitude <= 0 || TextUtils.isEmpty(topicId)) ? mPresenter.topicTotal + 1 : mPresenter.topicTotal + 2;
                replyTagView.setCount(mPresenter.topicTotal);
                mPresenter.prepareResult();
            } else if (requestCode == 4) {
                int level = data.getIntExtra(ReplyPublishFragment.RESULT_LEVEL, 0);
                String replyId = data.getStringExtra(ReplyPublishFragment.RESULT_REPLY_ID);
                String parentId = data.getStringExtra(ReplyPublishFragment.RESULT_PARENT_ID);
                String topReplyId = data.getStringExtra(ReplyPublishFragment.RESULT_TOP_REPLY_ID);
                String content = data.getStringExtra(ReplyPublishFragment.RESULT_CONTENT);
                String extraJson = data.getStringExtra(ReplyPublishFragment.RESULT_EXTRA_JSON);
                String topicId = data.getStringExtra("topicId");
                String replyUserNick = data.getStringExtra("user_nick");
                String replyUserName = data.getStringExtra("user_name");

                // When both the nick and the user name of the replied-to user are present, the
                // reply is inserted with them. Otherwise it is added without that user.
                if (replyUserNick != null && replyUserName != null) {
                    mPresenter.insertChapterReply(topicId, replyId, topReplyId, parentId, content, extraJson, level, replyUserName, replyUserNick);
                } else {
                    mPresenter.addChapterReply(topicId, replyId, topReplyId, parentId, content, extraJson, level);
                }
            }
        }
    }

    @Override
    public void initReplyClickListener() {
        super.initReplyClickListener();
        replyBottomView.hintView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                SimpleChapterBean chapterBean = mPresenter.chapter;
                // Chapter mode publishes against the whole chapter. Paragraph mode also passes the
                // paragraph id and the quoted reference.
                if (mPresenter.isChapterMode) {
                    AppRouter.publishChapterUgc(chapterBean.mBookId, chapterBean.mBookName, chapterBean.mChapterId,
                            chapterBean.mChapterName, mPresenter.skinInfo);
                } else {
                    AppRouter.publishParagraphUgc(chapterBean.mBookId, chapterBean.mBookName, chapterBean.mChapterId,
                            chapterBean.mChapterName, chapterBean.mParagraphId, chapterBean.mReference, mPresenter.skinInfo);
                }
            }
        });

        recyclerView.setOnScrollListener(this);
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the first visible position, which is -1 when nothing is laid out. The
                // bounds checks keep the lookup inside the item list.
                int curPosition = layoutManager.findFirstVisibleItemPosition();
                if (mPresenter.isChapterMode && ChapterTopicListFragment.this.recyclerView.getItems() != null
                        && ChapterTopicListFragment.this.recyclerView.getItems().size() > curPosition && curPosition != -1) {
                    ListItem item = ChapterTopicListFragment.this.recyclerView.getItems().get(curPosition);
                    // 回复标签之后的条目属于段落讨论
                    if (item.viewType == 3) paragraphPosition = curPosition + 1;
                    // For example, a tag row at 5 sets paragraphPosition to 6. A first visible row
                    // of 6 or more shows the paragraph title with count 0, and anything above
                    // shows the chapter title with topicTotal.
                    if (paragraphPosition != -1 && curPosition >= paragraphPosition) {
                        replyTagView.setTitle(ResourceUtil.getString(R.string.ugc_paragraph_discuss), 0);
                    } else {
                        replyTagView.setTitle(ResourceUtil.getString(R.string.ugc_chapter_discuss), mPresenter.topicTotal);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // Maps each numeric viewType of the list items to its holder class. Items with an
        // unregistered type have no holder here.
        recyclerView.registerItemType(8, ChapterReferenceHeadViewHolder.class)
                .registerItemType(4, ChapterSecondReplyViewHolder.class)
                .registerItemType(2, ChapterReplyViewHolder.class)
                .registerItemType(11, ParagraphCardTopViewHolder.class)
                .registerItemType(10, SeeLoadMoreViewHolder.class)
                .registerItemType(7, PlaceViewHolder.class)
                .registerItemType(12, PlaceHolderHeightViewHolder.class)
                .registerItemType(3, ReplyTagViewHolder.class);
        // Chapter mode and paragraph mode take the card color from different helpers. Both get the
        // reading-theme flag and the skin.
        int contentBgColor = mPresenter.isChapterMode ? ReadingUiHelper.getContentCardBgColor(mPresenter.isApplyThemeByReading(), mPresenter.skinInfo) : ReadingUiHelper.getReadingContentCardColor(mPresenter.isApplyThemeByReading(), mPresenter.skinInfo);
        recyclerView.setBackgroundColor(contentBgColor);
        replyBottomView.countContainer.setVisibility(View.GONE);
        replyBottomView.countContainer.setVisibility(View.GONE);
        layoutManager = recyclerView.getLayoutManager();
        replyTagView = new ReplyTagView(getContext());
        // Night mode styles only the header. Otherwise the reading skin goes to the bottom bar,
        // and only when a skin exists and the reading theme is applied.
        if (mPresenter.isNightMode()) {
            replyTagView.setNightMode();
        } else if (mPresenter.skinInfo != null && mPresenter.isApplyThemeByReading()) {
            replyBottomView.setSkin(mPresenter.skinInfo);
        }
        // Index 0 makes the header the first child of the root, above the list.
        layoutRoot.addView(replyTagView, 0);

        // The header, the list and the bottom bar share one background color. The header also gets
        // a 24dp rounded shape.
        GradientDrawable gradientDrawable = ImageHelper.createVerticalRoundRect(contentBgColor, ResourceUtil.getDimen(R.dimen.dp_24), true, false);
        replyTagView.setBackground(gradientDrawable);
        replyBottomView.setBackgroundColor(contentBgColor);
    }

    /** The sheet's header is replyTagView (added above the title bar); the base's empty, unpainted title bar stays hidden. */
    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public void onViewInitialized() {
        loadData();
    }

    @Override
    public void loadData() {
        if (mPresenter.isChapterMode) {
            mPresenter.requestParagraphTopics();
        } else {
            mPresenter.requestParagraphReplies();
        }
    }

    @Override
    public JSONObject getPageKeys() {
        // Both ids stay empty strings when the presenter has no chapter.
        String bookId = "";
        String chapterId = "";
        if (mPresenter.chapter != null) {
            bookId = String.valueOf(mPresenter.chapter.mBookId);
            chapterId = String.valueOf(mPresenter.chapter.mChapterId);
        }
        return createPageKeys("bookId", bookId
                , "chapterId", chapterId
                , "pageType", ResourceUtil.getString(mPresenter.isChapterMode ? R.string.ugc_chapter_discuss : R.string.ugc_paragraph_discuss));
    }

    @Override
    public String getPageId() {
        return "show-popup-chapterComments";
    }

    @Override
    public String getSubtitle() {
        return "forum_bookCommentsShow";
    }

    @Override
    public String getPageName() {
        // The page name is the mode's discussion label followed by the half-screen suffix.
        return ResourceUtil.getString(mPresenter.isChapterMode ? R.string.ugc_chapter_discuss : R.string.ugc_paragraph_discuss) + ResourceUtil.getString(R.string.half_screen_page);
    }

    @Override
    public boolean isUmengEventEnabled() {
        return false;
    }

    @Override
    public boolean canLoadMore() {
        // Paging is off, so the load-more callback has nothing to page.
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandled = false;
        // Message 6 reloads replies. Other messages go to the base class, and the result is true
        // if either handles the message.
        switch (msg.what) {
            case 6:
                mPresenter.loadReplies();
                isHandled = true;
                break;
            default:
                break;
        }
        return isHandled || super.handleMessage(msg);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads replies, as message 6 does.
        mPresenter.loadReplies();
    }
}
