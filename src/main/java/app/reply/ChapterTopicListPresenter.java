/*
 * Loads the discussion lists for one chapter and lays them out as rows in the fragment's recycler
 * adapter. There are two kinds: chapter-wide topics and topics on single paragraphs. onCreate
 * reads the chapter from the fragment arguments and picks the mode from its paragraph id.
 * loadReplies then requests either chapter topics, whose first page chains into the paragraph
 * topic overview, or the topics of one paragraph. The counters topicPage and paragraphPage advance
 * only after a successful response; they set each request's page and "first" params and decide
 * whether a response rebuilds the header or adds rows. Load-more taps come back through
 * loadMoreReplies, which splices fetched rows in at the tapped position, while prepareResult keeps
 * the activity result in step with the latest counts.
 */
package app.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.VipUtil;

import app.api.ApiEndpoints;
import app.items.DetailItem;
import app.items.RangeItem;
import app.items.SpacerItem;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.recycler.ListItem;
import app.reading.helper.CommentFace;
import app.ugc.ReplyPresenter;
import app.ugc.UgcBeanParser;

import net.ellazo.Param;

import ui.items.MenuItem2;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ugcout.UGCFrament;
import com.dralaro.reader.ugc.ui.fragment.ChapterTopicListFragment;
import com.dralaro.reader.ugc.ui.holder.SeeLoadMoreViewHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterTopicListPresenter extends ReplyPresenter<ChapterTopicListFragment> {

    public SimpleChapterBean chapter;//表示章
    public SimpleReadSkinInfo skinInfo;//主题
    /**
     * 是否是章评
     * 一个章内就是一个topic，这个topic所有人都生成的讨论，称为章评
     * 一个章内可以多个段落，每个段落生成一个topic，也是讨论话题，这就是段评
     */
    public boolean isChapterMode;
    /**
     * Written only by applyHeader, so it holds the sum computed on the first page of whichever
     * mode loaded; prepareResult copies it into the result intent.
     */
    public int topicTotal;//章、段第一页接口返回的
    /**
     * Next chapter-topic page to request; starts at 1 and is incremented only at the end of a
     * successful response, so a failed load-more asks for the same page again.
     */
    public int topicPage = 1;
    /**
     * Next page for both requestParagraphTopics and requestParagraphReplies; both read and
     * increment this one counter.
     */
    public int paragraphPage = 1;
    /**
     * Sent as the request size; with 10, a full first chapter page splits into five rows shown at
     * once and five held in cachedReplies.
     */
    public int pageSize = 10;// 每页数量
    /**
     * Non-null only between a first chapter page with more than five topics and the next chapter
     * response, which puts these rows ahead of its own and then drops the cache.
     */
    public List<ListItem> cachedReplies;// 章评第一页缓存
    /**
     * Created lazily by prepareResult and reused, so chapter and paragraph ids are written once
     * while the counts are overwritten on each call.
     */
    public Intent resultIntent;

    /**
     * Read from the arguments with default 1; each parsed reply gets isBoyBook set when it is 1.
     */
    public int bookType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments it returns before chapter is set, so isNightMode and
        // isApplyThemeByReading report false.
        Bundle args = getView().getArguments();
        if (args == null) {
            return;
        }
        chapter = args.getParcelable("simple_chapter");
        if (chapter == null) {
            // A missing chapter ends the screen with a parameter-error hint; every request below
            // reads chapter fields.
            getView().finishWithHint(ResourceUtil.getString(R.string.params_error));
            return;
        }

        skinInfo = args.getParcelable("simple_skin");
        // Must come after chapter is read, since isNightMode reads its night-mode flag.
        getView().showReply = isNightMode();

        // The chapter object itself becomes the first list row in applyHeader, so it is tagged
        // with view type 8 here.
        chapter.viewType = 8;
        // A paragraph id of 0 means the whole chapter; any other value selects the
        // single-paragraph request in loadReplies.
        isChapterMode = chapter.mParagraphId == 0;
        bookType = args.getInt(ChapterTopicListFragment.bundleKeyBoyGirl, 1);
    }

    /**
     * Stores the total and refreshes the activity result, then clears the adapter and makes the
     * chapter the first row, so rows added afterwards follow it.
     */
    private void applyHeader(String title, int total, int circleNum) {
        topicTotal = total;
        prepareResult();
        getView().recyclerView.getAdapter().setItems(null);
        getView().recyclerView.getAdapter().addItem(chapter);
        getView().replyTagView.setTitle(title, total);
    }

    /**
     * Entry point for the first page; chapter mode goes through the chapter request, which itself
     * chains into requestParagraphTopics.
     */
    public void loadReplies() {
        if (isChapterMode) {
            loadChapterReplies();
        } else {
            requestParagraphReplies();
        }
    }

    /**
     * 接口，章评段评
     */
    public void loadChapterReplies() {
        // A null holder and index -1 mark a first-page load; the first-page branch does not read
        // them.
        requestChapterReplies(null, -1, null);
    }

    /**
     * 章下的所有话题
     *
     * @param itemIndex 加载更多位置
     */
    public void requestChapterReplies(final DetailItem cacheDetailItem, final int itemIndex, final SeeLoadMoreViewHolder loadMoreHolder) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.chapterTopicPageUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onResult(JSONObject response, boolean isCache) {
                super.onResult(response, isCache);
                // The response may arrive after the fragment detached; each callback stops here
                // before touching the view.
                if (!isViewAttached()) {
                    return;
                }
                List<ListItem> retList = new ArrayList<>();
                boolean hasNext = false;
                // Rows held back from the first page go ahead of this page's rows, so a load-more
                // shows the rest of page 1 before page 2.
                if (cachedReplies != null && cachedReplies.size() > 0) {
                    retList.addAll(cachedReplies);
                    cachedReplies.clear();
                    cachedReplies = null;
                }
                JSONObject pageJSON = response.optJSONObject("page");
                if (pageJSON != null) {
                    hasNext = pageJSON.optBoolean("hasNext");
                    JSONArray topics = pageJSON.optJSONArray("items");
                    if (topics != null && topics.length() > 0) {
                        // Only a first page longer than five is split; e.g. 8 topics keep indices
                        // 0–4 in the list and move 5–7 to the new cache.
                        if (topicPage == 1 && topics.length() > 5) {
                            cachedReplies = new ArrayList<>();
                            hasNext = true;//设置为true，后面就不会插到列表末尾
                        }
                        for (int i = 0; i < topics.length(); i++) {
                            JSONObject topicWithUser = topics.optJSONObject(i);
                            ReplyBean replyBean = UgcBeanParser.parseSimpleReply(topicWithUser);
                            // Skipped entries still count in i, so the five-row split follows raw
                            // positions in the array, not parsed rows.
                            if (replyBean == null) {
                                continue;
                            }
                            replyBean.isBoyBook = bookType == 1;
                            if (replyBean.mChapterBean != null) {
                                replyBean.mIsSelfAuthor = TextUtils.equals(replyBean.userName, replyBean.mChapterBean.mBookAuthor);
                            }
                            // Like state is looked up per topic id through UgcBeanParser rather
                            // than read from this response.
                            replyBean.mIsLike = UgcBeanParser.isTopicLiked(replyBean.topicId);
                            replyBean.viewType = 2;
                            if (topicPage == 1 && i > 4) {//前5条直接显示，其余缓存
                                cachedReplies.add(replyBean);
                            } else {
                                // A topic with an author reply gets that reply directly under it
                                // as an open second-level row; isShowAllMore is set when the topic
                                // has more than one reply.
                                JSONObject authorJSON = topicWithUser.optJSONObject("authorReplyInfo");
                                if (authorJSON != null) {
                                    SecondReplyBean secondReplyBean = UgcBeanParser.parseSecondReplyBean(topicWithUser, authorJSON);
                                    secondReplyBean.isFirstItemIndex = true;
                                    secondReplyBean.isChapterReply = true;
                                    secondReplyBean.isEndItemIndex = true;
                                    secondReplyBean.isShowAllMore = replyBean.replyNum > 1;
                                    replyBean.mIsOpenState = true;
                                    secondReplyBean.viewType = 4;
                                    retList.add(replyBean);
                                    retList.add(secondReplyBean);
                                } else {
                                    retList.add(replyBean);
                                }
                            }
                        }
                    }
                }

                if (topicPage == 1) {//第一页处理段评或者章评标题
                    // Face counts from aggData overwrite the chapter's, which both the total below
                    // and prepareResult read; without aggData the chapter keeps its earlier
                    // values.
                    JSONObject aggJSON = response.optJSONObject("aggData");
                    if (aggJSON != null) {
                        int roast = aggJSON.optInt("roast");
                        int stem = aggJSON.optInt("stem");
                        int like = aggJSON.optInt("like");
                        int reward = aggJSON.optInt("reward");

                        //设置到章的数据里面
                        if (chapter != null) {
                            chapter.mRoast = roast;
                            chapter.mStem = stem;
                            chapter.mLike = like;
                            chapter.mRewardNum = reward;
                        }
                    }

                    // This local topicTotal shadows the field; applyHeader copies it across.
                    int topicTotal = 0;
                    int replyTotal = 0;
                    if (pageJSON != null) {
                        JSONObject context = pageJSON.optJSONObject("context");
                        if (context != null) {
                            replyTotal = context.optInt("total");
                            // The header total adds the face counts to the reply total, e.g. total
                            // 12 with roast 3, stem 2 and like 5 gives 22; without context it
                            // stays 0.
                            topicTotal = replyTotal + chapter.mRoast + chapter.mStem + chapter.mLike;
                        }
                    }
                    int circleNum = response.optInt("circleNum", 0);
                    // applyHeader clears the adapter, so the empty placeholder and the setItems
                    // call below come after the chapter row.
                    applyHeader(ResourceUtil.getString(R.string.ugc_chapter_discuss),topicTotal,circleNum);

                    if (retList.size() == 0) {//暂无评论
                        MenuItem2 noDataItem = new MenuItem2(1, ResourceUtil.getDimen(R.dimen.dp_280));
                        noDataItem.count = 1;
                        getView().recyclerView.getAdapter().addItem(noDataItem);
                        getView().refreshList();
                    }

                    // More than five replies means rows were held back or more pages exist, so an
                    // unexpanded load-more item closes the section; 1 to 5 get a plain spacer and
                    // 0 gets neither.
                    if (replyTotal > 5) {
                        DetailItem detailItem = new DetailItem(10);
                        detailItem.expanded = false;
                        retList.add(detailItem);
                    } else if (replyTotal != 0) {
                        retList.add(new SpacerItem(12));
                    }

                    // Passes whether the chapter list has ended; a first page with cached rows
                    // counts as not ended.
                    getView().recyclerView.setItems(retList, !hasNext);

                    // Paragraph topics are requested only after the chapter's first page has been
                    // placed.
                    requestParagraphTopics();
                } else {
                    // Later pages are load-more responses: the tapped item is collapsed and its
                    // holder told of success, then the rows are spliced in at itemIndex.
                    if (loadMoreHolder != null) {
                        cacheDetailItem.expanded = false;
                        loadMoreHolder.showLoadResult(true);
                    }
                    insertReplies(retList, itemIndex, hasNext);
                }
                // Advances after either branch, so the next tap requests the following page.
                topicPage++;
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                // A first-page failure shows the list error state; a load-more failure marks the
                // item expanded again and reports failure on its holder, with topicPage unchanged
                // for a retry.
                if (topicPage == 1) {
                    getView().recyclerView.showError();
                } else if (loadMoreHolder != null) {
                    cacheDetailItem.expanded = true;
                    loadMoreHolder.showLoadResult(false);
                }
            }
        }, Param.ofType1("bookId", String.valueOf(chapter.mBookId)),
                Param.ofType1("chapterId", String.valueOf(chapter.mChapterId)),
                Param.ofType1("page", String.valueOf(topicPage)),
                Param.ofType1("size", String.valueOf(pageSize)),
                Param.ofType1("first", String.valueOf(topicPage == 1)));
    }

    /**
     * 请求了用户全部段落的话题列表，一个段落可能有多条话题
     */
    public void requestParagraphTopics() {
        // Each item yields a paragraph header row (the topic's chapter bean), the topic row, and
        // then either a load-more DetailItem or a spacer; items whose paragraph id is not positive
        // add no rows.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.paragraphTopicListUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onResult(JSONObject response, boolean isCache) {
                super.onResult(response, isCache);
                if (!isViewAttached()) {
                    return;
                }
                int showLabelNum = response.optInt("showLabelNum");//有标签样式的段落数量，剩余的没有标签
                JSONObject pageJSON = response.optJSONObject("page");
                boolean hasNext = false;
                List<ListItem> topicList = new ArrayList<>();
                if (pageJSON != null) {
                    hasNext = pageJSON.optBoolean("hasNext");
                    JSONArray items = pageJSON.optJSONArray("items");
                    if (items != null && items.length() > 0) {
                        // The section title row is added once, on the first page, and only when
                        // that page has items.
                        if (paragraphPage == 1) {
                            RangeItem rangeItem = new RangeItem(ResourceUtil.getString(R.string.ugc_paragraph_discuss), 0, 5);
                            topicList.add(rangeItem);
                        }
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject topicWithUser = items.optJSONObject(i);
                            int topicTotal = topicWithUser.optInt("total");//段评对应的话题的总数
                            JSONObject topicJson = topicWithUser.optJSONObject("topicWithUser");
                            JSONObject aggJSON = topicWithUser.optJSONObject("aggData");//段评

                            ReplyBean topicBean = UgcBeanParser.parseSimpleReply(topicJson);
                            if (topicBean == null) {
                                continue;
                            }
                            topicBean.isBoyBook = bookType == 1;

                            SimpleChapterBean chapterBean = topicBean.mChapterBean;
                            if (chapterBean.mParagraphId > 0) {
                                //处理段评
                                if (aggJSON != null) {
                                    int roast = aggJSON.optInt("roast");
                                    int stem = aggJSON.optInt("stem");
                                    int like = aggJSON.optInt("like");
                                    int reward = aggJSON.optInt("reward");

                                    //设置到段评的数据里面
                                    chapterBean.mRoast = roast;
                                    chapterBean.mStem = stem;
                                    chapterBean.mLike = like;
                                    chapterBean.mRewardNum = reward;
                                }
                                int[] faceValues = new int[]{chapterBean.mRoast, chapterBean.mStem, chapterBean.mLike};//这个顺序是固定的
                                // showLabelNum is passed along with the counts, and only the first
                                // element of the returned pair is kept as the face key.
                                chapterBean.mFaceKey = CommentFace.findTopFace(faceValues, showLabelNum).first;

                                chapterBean.viewType = 11;
                                // Only the very first raw entry of the first page is flagged, so
                                // if that entry is skipped no header gets mIsFirst.
                                if (paragraphPage == 1 && i == 0) {
                                    chapterBean.mIsFirst = true;
                                }
                                topicList.add(chapterBean);

                                topicBean.viewType = 2;
                                // isLastItem is set when the paragraph has more topics than this
                                // one, the same test that adds the DetailItem below.
                                topicBean.isLastItem = topicTotal > 1;//段评对应的话题的总数大于1的
                                if (topicBean.mChapterBean != null) {
                                    topicBean.mIsSelfAuthor = TextUtils.equals(topicBean.userName, topicBean.mChapterBean.mBookAuthor);
                                }
                                topicList.add(topicBean);

                                // The DetailItem carries what loadMoreParagraphReplies needs:
                                // count holds the paragraph id, which also routes loadMoreReplies
                                // to the paragraph branch, and title holds the shown topic id so
                                // it is not inserted twice.
                                if (topicTotal > 1) {
                                    DetailItem topicDetailItem = new DetailItem(10);
                                    topicDetailItem.startIndex = chapter.mBookId;
                                    topicDetailItem.endIndex = chapter.mChapterId;
                                    topicDetailItem.count = chapterBean.mParagraphId;
                                    topicDetailItem.title = topicBean.topicId;// 段评ID存入title
                                    topicList.add(topicDetailItem);
                                } else {
                                    topicList.add(new SpacerItem(12));
                                }
                            }

                        }
                    }
                }
                if (getView().recyclerView.getRefreshLayout() == null) {
                    // UGCFrament builds its list without pull-to-refresh: nothing to finish.
                } else if (paragraphPage == 1 && topicList.size() == 0) {
                    // An empty first page finishes the refresh with argument 0; other results use
                    // the no-argument finish.
                    getView().recyclerView.getRefreshLayout().finishRefresh(0);
                } else {
                    getView().recyclerView.getRefreshLayout().finishRefresh();
                }
                getView().recyclerView.setItems(topicList, !hasNext);
                paragraphPage++;
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                if (paragraphPage > 1) {//第二页触发的加载更多
                    // Only a later page resets the list; a failed first page leaves the chapter
                    // rows already shown as they are.
                    getView().recyclerView.reset();
                }
            }
        }, Param.ofType1("bookId", String.valueOf(chapter.mBookId)),
                Param.ofType1("chapterId", String.valueOf(chapter.mChapterId)),
                Param.ofType1("page", String.valueOf(paragraphPage)),
                Param.ofType1("size", String.valueOf(pageSize)));
    }

    /**
     * 段落话题列表
     */
    public void requestParagraphReplies() {
        // Paragraph mode: each topic is followed by its author reply when there is one, as in
        // chapter mode, but no rows past the fifth are held back.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.paragraphTopicPageUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onResult(JSONObject response, boolean isCache) {
                super.onResult(response, isCache);
                if (!isViewAttached()) {
                    return;
                }
                boolean hasNext = false;
                List<ListItem> retList = new ArrayList<>();
                JSONObject pageJSON = response.optJSONObject("page");
                if (pageJSON != null) {
                    hasNext = pageJSON.optBoolean("hasNext");
                    JSONArray items = pageJSON.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject topicWithUser = items.optJSONObject(i);
                            ReplyBean replyBean = UgcBeanParser.parseSimpleReply(topicWithUser);
                            if (replyBean == null) {
                                continue;
                            }
                            replyBean.isBoyBook = bookType == 1;
                            replyBean.mIsLike = UgcBeanParser.isTopicLiked(replyBean.topicId);
                            replyBean.viewType = 2;
                            if(replyBean.mChapterBean != null){
                                replyBean.mIsSelfAuthor = TextUtils.equals(replyBean.userName, replyBean.mChapterBean.mBookAuthor);
                            }
                            JSONObject authorJSON = topicWithUser.optJSONObject("authorReplyInfo");
                            if (authorJSON != null) {
                                SecondReplyBean secondReplyBean = UgcBeanParser.parseSecondReplyBean(topicWithUser, authorJSON);
                                secondReplyBean.isFirstItemIndex = true;
                                secondReplyBean.isChapterReply = true;
                                secondReplyBean.isEndItemIndex = true;
                                secondReplyBean.isShowAllMore = replyBean.replyNum > 1;
                                replyBean.mIsOpenState = true;
                                secondReplyBean.viewType = 4;
                                retList.add(replyBean);
                                retList.add(secondReplyBean);
                            } else {
                                retList.add(replyBean);
                            }
                        }
                    }
                }

                if (paragraphPage == 1) {//第一页处理段评标题
                    int topicTotal = 0;
                    JSONObject aggJSON = response.optJSONObject("aggData");
                    if (aggJSON != null) {
                        int roast = aggJSON.optInt("roast");
                        int stem = aggJSON.optInt("stem");
                        int like = aggJSON.optInt("like");
                        int reward = aggJSON.optInt("reward");

                        //设置到章的数据里面
                        if (chapter != null) {
                            chapter.mRoast = roast;
                            chapter.mStem = stem;
                            chapter.mLike = like;
                            chapter.mRewardNum = reward;
                        }
                    }

                    if (pageJSON != null) {
                        JSONObject context = pageJSON.optJSONObject("context");
                        if (paragraphPage == 1) {
                            if (context != null) {
                                int replyTotal = context.optInt("total");
                                // Same sum as in chapter mode, built from the face counts just
                                // stored on the chapter.
                                topicTotal = replyTotal + chapter.mRoast + chapter.mStem + chapter.mLike;
                            }
                        }
                    }

                    int circleNum = response.optInt("circleNum", 0);
                    applyHeader(ResourceUtil.getString(R.string.ugc_paragraph_discuss),topicTotal,circleNum);

                    if (retList.size() == 0) {//无评论
                        MenuItem2 noDataItem = new MenuItem2(1, ResourceUtil.getDimen(R.dimen.dp_280));
                        getView().recyclerView.getAdapter().addItem(noDataItem);
                        getView().refreshList();
                    }
                }

                // Runs for every page, so later paragraph pages reach setItems rather than
                // insertReplies.
                getView().recyclerView.setItems(retList, !hasNext);
                paragraphPage++;
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                // First-page failure shows the error state; later failures reset the list, and
                // paragraphPage is unchanged so the same page is asked for again.
                if (paragraphPage == 1) {
                    getView().recyclerView.showError();
                } else {
                    getView().recyclerView.reset();
                }
            }
        }, Param.ofType1("bookId", String.valueOf(chapter.mBookId)),
                Param.ofType1("chapterId", String.valueOf(chapter.mChapterId)),
                Param.ofType1("paragraphId", String.valueOf(chapter.mParagraphId)),
                Param.ofType1("page", String.valueOf(paragraphPage)),
                Param.ofType1("size", String.valueOf(pageSize)),
                Param.ofType1("first", String.valueOf(paragraphPage == 1)));
    }

    /**
     * 准备ActivityResult
     */
    public void prepareResult() {
        // Returns without an attached view, leaving any earlier result in place.
        if (!isViewAttached()) {
            return;
        }
        if (resultIntent == null) {
            resultIntent = new Intent();
            resultIntent.putExtra("chapterId", chapter.mChapterId);
            resultIntent.putExtra("paragraphId", chapter.mParagraphId);
        }
        // Face counts go in the order roast, stem, like, matching CommentFace.faceNames indexes
        // 0–2.
        resultIntent.putExtra(CommentFace.faceNames[0], chapter.mRoast);
        resultIntent.putExtra(CommentFace.faceNames[1], chapter.mStem);
        resultIntent.putExtra(CommentFace.faceNames[2], chapter.mLike);
        resultIntent.putExtra("mTopicTotalResult", topicTotal);
        getView().setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * 在itemIndex插item.即在加载更多的按钮的位置插入列表
     *
     * @param insertData 插入的数据
     * @param itemIndex  加载更多按钮的索引
     * @param hasNext    是否还有下一页
     */
    public void insertReplies(List insertData, int itemIndex, boolean hasNext) {
        // Edits the adapter's own list directly and then notifies a full data change.
        BaseAdapter adapter = getView().recyclerView.getAdapter();
        List items = adapter.getItems();
        if (items == null) {
            return;
        }
        // An index outside the list, such as -1, drops the rows without inserting them.
        if (itemIndex < 0 || itemIndex >= items.size()) {
            return;
        }
        // When no page follows, the load-more row is swapped for a spacer; otherwise it stays and
        // is pushed below the new rows.
        if (!hasNext) {
            items.remove(itemIndex);//移除底部按钮的item
            items.add(itemIndex, new SpacerItem(12));//插入间隔
        }
        // Example: [chapter, r1, r2, more] with itemIndex 3, two new rows and no next page becomes
        // [chapter, r1, r2, n1, n2, spacer].
        items.addAll(itemIndex, insertData);
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加本地插入数据
     *
     * @param - type          插入的数据类型
     * @param - topicId       话题编号
     * @param - replyId       回复编号
     * @param - content       回复内容
     */
    public ReplyBean addLocalReply(String type, String topicId, String replyId, String content) {
        // The draft comes from buildDraftReply and then gets its display fields from VipUtil
        // before being shown as a reply row.
        ReplyBean replyBean = buildDraftReply(type, topicId, replyId, content);
        replyBean.nick = VipUtil.getDisplayName();
        replyBean.avatar = VipUtil.getSessionId();
        replyBean.viewType = 2;

        BaseAdapter adapter = ((UGCFrament) getView()).recyclerView.getAdapter();
        if (adapter.getItems().size() < 1) {//没有初始化
            return null;
        }
        // A RangeItem at the top has its index incremented for each local reply added.
        ListItem listItem = adapter.getItems().get(0);
        if (listItem instanceof RangeItem) {
            ((RangeItem) listItem).index++;
        }
        if (adapter.getItems().size() >= 2 &&
                adapter.getItems().get(1) instanceof MenuItem2) {//说明是空
            // The empty-state placeholder at position 1 is replaced with a spacer and the next
            // page requested before the reply goes in, so the reply lands above the spacer.
            adapter.getItems().remove(1);
            adapter.insertItem(1, new SpacerItem(12));
            ((UGCFrament) getView()).loadNextPage();
        }
        // Returns null when the adapter is empty; otherwise it returns the reply inserted at
        // position 1.
        adapter.insertItem(1, replyBean);
        return replyBean;
    }

    /**
     * Fetches one more page of topics for the paragraph stored in cacheDetailItem.count, using
     * cacheDetailItem.spanCount as the page number.
     */
    private void loadMoreParagraphReplies(final DetailItem cacheDetailItem, final int itemIndex, final SeeLoadMoreViewHolder loadMoreHolder) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.paragraphTopicPageUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onResult(JSONObject response, boolean isCache) {
                super.onResult(response, isCache);
                if (!isViewAttached()) {
                    return;
                }
                List<ListItem> retList = new ArrayList<>();
                boolean hasNext = false;
                JSONObject pageJSON = response.optJSONObject("page");
                if (pageJSON != null) {
                    hasNext = pageJSON.optBoolean("hasNext");
                    JSONArray topics = pageJSON.optJSONArray("items");
                    if (topics != null) {
                        for (int i = 0; i < topics.length(); i++) {
                            JSONObject topicWithUser = topics.optJSONObject(i);
                            ReplyBean replyBean = UgcBeanParser.parseSimpleReply(topicWithUser);
                            if (replyBean == null) {
                                continue;
                            }
                            replyBean.isBoyBook = bookType == 1;
                            if (replyBean.mChapterBean != null) {
                                replyBean.mIsSelfAuthor = TextUtils.equals(replyBean.userName, replyBean.mChapterBean.mBookAuthor);
                            }
                            // The topic already shown above the DetailItem is the one held in
                            // title, so it is filtered out; topics added here get no author-reply
                            // row.
                            if (!TextUtils.equals(cacheDetailItem.title, replyBean.topicId)) {//不用添加本段落已存在topicId
                                replyBean.mIsLike = UgcBeanParser.isTopicLiked(replyBean.topicId);
                                replyBean.viewType = 2;
                                retList.add(replyBean);
                            }
                        }
                    }
                }
                // Rows go in before the holder is updated; insertReplies turns the load-more row
                // into a spacer when hasNext is false.
                insertReplies(retList, itemIndex, hasNext);
                if (loadMoreHolder != null) {
                    cacheDetailItem.expanded = false;
                    loadMoreHolder.showLoadResult(true);
                }
                // The page number advances only on success, so a retry after an error requests the
                // same page.
                cacheDetailItem.spanCount++;
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                if (loadMoreHolder != null) {
                    // Sets expanded back to true and reports failure on the holder, leaving
                    // spanCount unchanged.
                    cacheDetailItem.expanded = true;
                    loadMoreHolder.showLoadResult(false);
                }
            }
        }, Param.ofType1("bookId", String.valueOf(chapter.mBookId)),
                Param.ofType1("chapterId", String.valueOf(chapter.mChapterId)),
                Param.ofType1("paragraphId", String.valueOf(cacheDetailItem.count)),
                Param.ofType1("page", String.valueOf(cacheDetailItem.spanCount)),
                Param.ofType1("size", String.valueOf(pageSize)));
    }

    public void loadMoreReplies(DetailItem detailItem, int itemIndex, SeeLoadMoreViewHolder loadMoreHolder) {
        // Paragraph DetailItems carry a positive paragraph id in count; the chapter-level
        // DetailItem built in requestChapterReplies does not set count, so it takes the chapter
        // branch.
        if (detailItem.count > 0) {//加载段落后面更多
            loadMoreParagraphReplies(detailItem, itemIndex, loadMoreHolder);
        } else {//加载章评更多
            // The view's paragraphPosition is reset before a chapter load-more.
            getView().paragraphPosition = -1;
            requestChapterReplies(detailItem, itemIndex, loadMoreHolder);
        }
    }

    public boolean isNightMode() {
        // False until onCreate has read a chapter.
        return chapter != null && chapter.mIsNightMode;
    }

    public boolean isApplyThemeByReading() {
        return chapter != null && chapter.mApplyThemeByReading;
    }
}
