/*
 * Loads one book's detail data and turns it into state the detail fragment reads. loadBookDetail
 * fetches the book; a resourceType of 2 is handled by parseBookAndRecommend, which fills bookInfo,
 * labels, top chapters and two recommendation sections and calls showBookInfo, while any other
 * type goes to parseBookDetail, which builds the ordered items list and starts theme loading from
 * a chosen picture. The theme overrides give the base class a module list, a per-book directory
 * and a timeout; onThemeLoaded shows items and then fetches chapter 1 for an inline preview. Both
 * paths set classification, which publishBookTalk passes to the click tracker.
 */
package app.book.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.audio.ChapterCatalog;
import app.base.BasePresenter;
import app.bookstore.util.BookstoreTracker;
import app.bookstore.util.ContentParser;
import app.feed.AlbumHeaderItem;
import app.feed.CountItem;
import app.feed.PairListItem;
import app.feed.TalkPublishItem;
import app.feed.TitleValueItem;
import app.feed.TopicGroupItem;
import app.feed.ViewTypes;
import app.model.BookInfo;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.theme.ThemeUtil;
import app.ui.Quad;
import net.ellazo.Param;
import reader.audio.control.AudioItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailPresenter extends BasePresenter<BookDetailFragment> {
    /**
     * From the "bookId" argument, left at 0 when the fragment has no arguments; sent with every
     * request here.
     */
    public int bookId;
    /**
     * Parsed book of the default path; parseBookDetail and its theme choice read its fields.
     */
    public BookInfo book;
    /**
     * Copy of the book's cover URL, the theme source when no background picture applies.
     */
    public String coverUrl;
    /**
     * Tag labels for the resourceType 2 path, with the ranking entry put first when the response
     * has one.
     */
    public List<TitleValueItem> labels;
    /**
     * Parsed book of the resourceType 2 path, kept apart from book.
     */
    public BookInfo bookInfo;
    /**
     * Rebuilt as a new list on each parseBookDetail call and shown by onThemeLoaded.
     */
    public List<ListItem> items;
    public String classLevelOne;
    public String classLevelTwo;
    public String classLevelThree;
    /**
     * True only for background type 2 with either album items or a background URL; selects the
     * large header view type.
     */
    public boolean showInsertAlbum;
    /**
     * Assigned only for background types 2 and 3; other types leave any earlier value in place.
     */
    public List<InsertAlbumBean.AlbumItem> insertAlbums;
    /**
     * Both sections are built only when their array has at least four books, and are otherwise
     * left as they were.
     */
    public TopicGroupItem hotSection;
    public TopicGroupItem guessLikeSection;
    /**
     * Reset to false on create, then set after each successful parse from VipUtil.hasActiveVip(3)
     * before the button is updated.
     */
    public boolean hasPrivilege;
    public ArrayList<AudioItem> topChapters;

    /**
     * Read with optString, so an absent key gives an empty string rather than null.
     */
    public String worldId;
    /**
     * The three classification levels and the vipBook flag, passed to the tracker by
     * publishBookTalk; null until a book has been parsed.
     */
    public Quad<String, String, String, Boolean> classification;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            bookId = bundle.getInt("bookId", 0);
        }
        hasPrivilege = false;
    }

    /**
     * Without a usable network it shows a toast and the error view and sends nothing.
     */
    public void loadBookDetail() {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            getView().showError();
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookDetailUrl,
                new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.common_error_page_retry)) {
                    @Override
                    public void onError(NetException error) {
                        super.onError(error);
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().showError();
                    }

                    @Override
                    public void onResult(JSONObject result, boolean fromCache) {
                        super.onResult(result, fromCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        // A response without a book object shows the error view.
                        JSONObject book = result.optJSONObject("book");
                        if(book != null){
                            // A missing resourceType defaults to 1; only 2 takes the play path,
                            // every other value the read path.
                            int resourceType = book.optInt("resourceType", 1);
                            if(resourceType == 2){
                                parseBookAndRecommend(result);
                                // hasPrivilege is updated before the button refresh so the button
                                // reflects the current VIP state.
                                hasPrivilege = VipUtil.hasActiveVip(3);
                                getView().updatePlayNowButton();
                            }else {
                                parseBookDetail(result);
                                hasPrivilege = VipUtil.hasActiveVip(3);
                                getView().updateReadNowButton();
                            }
                        }else {
                            getView().showError();
                        }
                    }
                }, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    /**
     * Builds items in a fixed order: header, comment publish item, recommendation banner, then the
     * author's other books, each added only when its JSON is present.
     */
    private void parseBookDetail(JSONObject json) {
        items = new ArrayList<>();
        worldId = json.optString("worldId");
        JSONObject bookJson = json.optJSONObject("book");
        if (bookJson != null) {
            classLevelOne = bookJson.optString("classificationLevelOne");
            classLevelTwo = bookJson.optString("classificationLevelTwo");
            classLevelThree = bookJson.optString("classificationLevelThree");
            book = ContentParser.parseBook(bookJson);
            // Sets the sticky title directly on the fragment's view as soon as the book is parsed.
            getView().stickyTitle.setText(book.title);
            if (book.bgPicType == 2 ||
                    book.bgPicType == 3) {
                insertAlbums = ContentParser.parseAlbumItems(json.optJSONArray("insertBgList"));
            }
            // Example: type 2 with an empty album list but a background URL gives true; type 3
            // always gives false, even with albums, so the normal header is used.
            showInsertAlbum = ((insertAlbums != null && insertAlbums.size() > 0) || !TextUtils.isEmpty(book.bgPicUrl))
                    && book.bgPicType == 2;
            String labelIds = bookJson.optString("labelIds");
            String labelNames = bookJson.optString("labelNames");
            List<TitleValueItem> tagLabels = ContentParser.buildTagPairs(labelIds, labelNames);
            AlbumHeaderItem albumHeaderItem = new AlbumHeaderItem(book, tagLabels, insertAlbums, showInsertAlbum ? ViewTypes.BOOK_DETAIL_LARGE : ViewTypes.bookHeader);
            items.add(albumHeaderItem);

            JSONObject bookRankingJson = json.optJSONObject("bookRanking");
            if (null != bookRankingJson) {
                // The rank label is levelName followed directly by rankName, with no separator.
                albumHeaderItem.rankName = (bookRankingJson.optString("levelName") + bookRankingJson.optString("rankName"));
                albumHeaderItem.rankIndex = (bookRankingJson.optInt("index"));
                albumHeaderItem.rankLinkUrl = (bookRankingJson.optString("linkUrl"));
            }

            JSONObject statsJson = json.optJSONObject("stats");
            if (null != statsJson) {
                albumHeaderItem.collectCount = (statsJson.optInt("collect"));
                albumHeaderItem.hotScore = (statsJson.optInt("hotScore"));
            }
            // Same three levels as the fields above, grouped with the VIP flag for tracking.
            classification = new Quad<>(
                    bookJson.optString("classificationLevelOne"),
                    bookJson.optString("classificationLevelTwo"),
                    bookJson.optString("classificationLevelThree"),
                    bookJson.optBoolean("vipBook"));
            coverUrl = book.coverUrl;
        }

        JSONObject commentTopic = json.optJSONObject("commentTopic");
        // The comment block appears only when commentTopic exists; its total is stored as
        // publishState.
        if (null != commentTopic) {
            TalkPublishItem talkPublishItem = new TalkPublishItem();
            talkPublishItem.content = (ResourceUtil.getString(R.string.book_comment));
            talkPublishItem.publishState = (commentTopic.optInt("total"));

            JSONObject talk = json.optJSONObject("sameNameTalk");
            if (null != talk) {
                // Uses the fields of book parsed above; the finished flag becomes 1 or 0.
                talkPublishItem.publishBean = new BookTalkPublishBean(bookId,
                        book.coverUrl,
                        book.title,
                        book.title,
                        book.author,
                        book.wordCount,
                        book.isFinished() ? 1 : 0,
                        talk.optString("talkID"),
                        talk.optString("talkName"), 0);
            }

            JSONArray topicList = commentTopic.optJSONArray("clientTopicList");
            if (null != topicList && topicList.length() > 0) {
                List<TopicBean> topics = new ArrayList<>();
                for (int i = 0; i < topicList.length(); ++i) {
                    JSONObject topicJson = topicList.optJSONObject(i);
                    TopicBean topic = ContentParser.parseTopic(topicJson, null);

                    // Images are dropped from every topic in this preview list.
                    topic.imgs = null;
                    topics.add(topic);
                }
                talkPublishItem.topics = topics;
            }
            items.add(talkPublishItem);
        }

        JSONObject detailRec = json.optJSONObject("detailRec");
        if (null != detailRec) {
            ArrayList<PairListItem.PairEntry> list = new ArrayList<>();
            list.add(new PairListItem.PairEntry(detailRec.optString("pictureUrl"), detailRec.optString("jumpUrl")));
            // The banner is added only when its picture URL is non-empty.
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).first)) {
                items.add(new PairListItem(list));
            }
        }

        json.optJSONArray("insertAlbum");

        JSONArray authorBooks = json.optJSONArray("authorBooks");
        // At most the first three books are parsed, since the loop breaks after index 2, and the
        // first gets the author id from the main book's authorCid; more is set when there are over
        // three, e.g. five books give three entries and more true, three give three and false.
        if (null != authorBooks && authorBooks.length() > 0) {
            ArrayList<BookInfo> bookList = new ArrayList<>();
            for (int i = 0; i < authorBooks.length(); ++i) {
                bookList.add(ContentParser.parseBook(authorBooks.optJSONObject(i)));
                if (0 == i && bookJson != null) {
                    bookList.get(0).authorId = bookJson.optString("authorCid");
                }
                if (i == 2) {
                    break;
                }
            }
            TopicGroupItem topicGroupItem = new TopicGroupItem(bookList, ViewTypes.authorBookList,
                    ResourceUtil.getString(R.string.user_home_ta_book),
                    null, true, false, "");
            topicGroupItem.more = authorBooks.length() > 3;
            topicGroupItem.show = true;
            topicGroupItem.showName = ResourceUtil.getString(R.string.user_home_ta_book);
            // title holds a tracking key, while subtitle and showName both hold the section label.
            topicGroupItem.title ="click-bookDetail-recommendBook";
            topicGroupItem.subtitle =ResourceUtil.getString(R.string.user_home_ta_book);
            items.add(topicGroupItem);
        }

        json.optJSONArray("recommendBooks");
        json.optJSONArray("hotBooks");

        // Choose the image the theme is taken from
        if(book.bgPicType == 2 && !TextUtils.isEmpty(book.bgPicUrl)){
            // Type 2 with a background URL takes its theme from that URL and type 3 from its small
            // background URL; otherwise both remaining branches use the cover URL.
            loadTheme(book.bgPicUrl, "");
        }else if(book.bgPicType == 3 && !TextUtils.isEmpty(book.bgSmallPicUrl)){
            loadTheme(book.bgSmallPicUrl, "");
        } else if (insertAlbums != null && insertAlbums.size() > 0) {
            loadTheme(coverUrl, "");
        } else {
            loadTheme(coverUrl, "");
        }
    }

    /**
     * Supplies the ten theme module names the base class asks for.
     */
    @Override
    public String[] getThemeModules() {
        return new String[]{"topic",
                "bookRecommend",
                "hotTalk",
                "fansTicket",
                "actor",
                "insertAlbum",
                "bookComment",
                "imgSmallHead",
                "singlePic",
                "page"};
    }

    @Override
    public String getThemeDir() {
        // Theme files are kept in a directory derived from bookId, so each book has its own.
        return ThemeUtil.bookDetailDir(bookId);
    }

    @Override
    public int getThemeTimeout() {
        return 600;
    }

    /**
     * Only refreshes the fragment's theme when the view is still attached.
     */
    @Override
    public void onThemeChanged() {
        if (!isViewAttached()) {
            return;
        }

        getView().refreshTheme();
    }

    /**
     * Shows the items built by parseBookDetail, then requests chapter 1 so its preview can be
     * inserted after the content is on screen.
     */
    @Override
    public void onThemeLoaded() {
        if (!isViewAttached()) {
            return;
        }
        getView().showContent(items, true);
        loadFirstChapter();
    }

    /**
     * Fetches chapter 1 of the book; an error ends the load-more state, and a result is shown as
     * an inserted item only when its content is non-empty.
     */
    public void loadFirstChapter() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.h5ChapterUrl,
                new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.common_error_page_retry)) {
                    @Override
                    public void onError(NetException error) {
                        super.onError(error);
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().finishLoadMore();
                    }

                    @Override
                    public void onResult(JSONObject result, boolean fromCache) {
                        super.onResult(result, fromCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(result.optString("content"))) {
                            getView().showInsertItem(new CountItem(bookId, result.optString("chapterName"), result.optString("content")));
                        }
                    }
                }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(1)));
    }

    /**
     * Only records a click event with the current classification; nothing is published here.
     */
    public void publishBookTalk(String screen, String area, String ctype) {
        BookstoreTracker.trackBookDetailClickWithCategory(screen, bookId, area, ctype, classification);
    }


    /**
     * Fills the resourceType 2 fields and ends by calling showBookInfo, even when the book object
     * was missing.
     */
    private void parseBookAndRecommend(JSONObject json){
        JSONObject bookJson = json.optJSONObject("book");
        if (bookJson != null) {
            bookInfo = ContentParser.parseBook(bookJson);
            // chapterUpdateTime is copied onto the parsed book only on this path.
            bookInfo.chapterUpdateTime = (bookJson.optString("chapterUpdateTime"));
            labels = ContentParser.buildTagPairs(bookJson.optString("labelIds"), bookJson.optString("labelNames"));
            JSONObject bookRankingJson = json.optJSONObject("bookRanking");
            if (null != bookRankingJson) {
                // A list is created if labels is null so the ranking label can still be inserted
                // at index 0.
                if (labels == null) {
                    labels = new ArrayList<>();
                }
                labels.add(0, new TitleValueItem(bookRankingJson.optString("levelName") + bookRankingJson.optString("rankName"), bookRankingJson.optInt("index"), bookRankingJson.optString("linkUrl")));
            }
            classLevelOne = bookJson.optString("classificationLevelOne");
            classLevelTwo = bookJson.optString("classificationLevelTwo");
            classLevelThree = bookJson.optString("classificationLevelThree");
            classification = new Quad<>(
                    bookJson.optString("classificationLevelOne"),
                    bookJson.optString("classificationLevelTwo"),
                    bookJson.optString("classificationLevelThree"),
                    bookJson.optBoolean("vipBook"));
        }

        JSONArray topChapterArr = json.optJSONArray("topChapters");
        // topChapters is replaced only when the array is non-empty; an empty one keeps the earlier
        // chapters.
        if(topChapterArr != null && topChapterArr.length() > 0){
            topChapters = ChapterCatalog.parseChapters(topChapterArr);
        }

        JSONArray recommendBooks = json.optJSONArray("recommendBooks");
        // Needs at least four books, and then all of them are kept with no upper cap, e.g. six
        // books give six entries, while three give no new section.
        if (null != recommendBooks && recommendBooks.length() >= 4) {
            ArrayList<BookInfo> books = new ArrayList<>();
            for (int i = 0; i < recommendBooks.length(); ++i) {
                BookInfo book = ContentParser.parseBook(recommendBooks.optJSONObject(i));
                books.add(book);
            }
            guessLikeSection = new TopicGroupItem();
            guessLikeSection.showName = (ResourceUtil.getString(R.string.guess_like));
            guessLikeSection.show = (true);
            guessLikeSection.topics = (books);
        }

        JSONArray hotBooks = json.optJSONArray("hotBooks");
        // Same rule as the guess-like section: four or more hot books, all kept.
        if (null != hotBooks && hotBooks.length() >= 4) {
            ArrayList<BookInfo> books = new ArrayList<>();
            for (int i = 0; i < hotBooks.length(); ++i) {
                BookInfo book = ContentParser.parseBook(hotBooks.optJSONObject(i));
                books.add(book);
            }
            hotSection = new TopicGroupItem();
            hotSection.showName = (ResourceUtil.getString(R.string.hot_recommend));
            hotSection.show = (true);
            hotSection.topics = (books);

        }

        getView().showBookInfo();
    }

}
