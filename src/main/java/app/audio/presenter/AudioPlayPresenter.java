/*
 * Presenter for the audio play page. onCreate picks the book and chapter from the arguments and
 * uses the shelf read position to choose a chapter and a resume position. loadPageData first shows
 * local data: track info from the shared player and a locally loaded catalogue, followed by
 * refreshChapterList. When online, it then fetches the page JSON for the book details and the
 * recommendation sections, binds the book again and requests the chapter list from the network,
 * which triggers a second refreshChapterList. refreshChapterList keeps chapterId pointing at an
 * existing chapter and may start playback once the view has entered.
 */
package app.audio.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.api.ApiEndpoints;
import app.audio.ChapterCatalog;
import app.model.BookInfo;
import app.bookshelf.sync.BookShelfManager;
import app.bookstore.util.ContentParser;
import app.feed.TopicGroupItem;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.reward.ReaderRewardHelper;
import app.ui.NumberParser;
import config2.Triple;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

import push.PushSwitchHelper;

import reader.audio.control.AudioItem;
import reader.audio.control.PlayerController;

public class AudioPlayPresenter extends FragmentPresenter<AudioPlayFragment> {

    public BookInfo book; // 书籍信息

    public int bookId;
    public int chapterId;
    public String bookName; // 书籍名称
    public String bookCoverUrl; // 书籍封面

    /**
     * Set first from the locally loaded catalogue and replaced later by the network result in
     * loadChapterList.
     */
    public List<AudioItem> chapters; // 章节信息
    /**
     * Divided by 100 before it is passed to startAudio, so a stored value of 2500 becomes 25.0f.
     */
    public int playPosition = 0;
    public boolean isPaid; // 是否已经付费
    public TopicGroupItem recommendSection; // 猜你喜欢
    public TopicGroupItem hotSection; // 热门推荐

    /**
     * Reflects only the arguments; a chapter filled in later from the shelf read position does not
     * set it.
     */
    public boolean hasChapterSpecified = false;
    public boolean autoPlay = false;

    // -1:未知，0：未订阅，1：已订阅
    public int subscribeStatus = -1;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getView().getArguments();
        if (args != null) {
            bookId = args.getInt("bookId", 0);
            // The player controller is static and shared, so opening a different book releases
            // whatever it currently holds.
            if(bookId != PlayerController.getBookId()) {
                PlayerController.release();
            }
            // -1 means no chapter was given, and the shelf lookup below may then fill it in.
            chapterId = args.getInt("chapterId", -1);
            autoPlay = args.getBoolean("AUTO_PLAY", false);
            bookName = args.getString("BUNDLE_BOOK_NAME", "");
            bookCoverUrl = args.getString("BUNDLE_BOOK_COVER", "");
            hasChapterSpecified = chapterId != -1;
        }

        if (BookShelfManager.isOnShelf(bookId)) {
            BookShelf shelf = BookShelfManager.queryByBookId(bookId);
            if (!TextUtils.isEmpty(shelf.readPosition)) {
                // The fields are split on "#": index 1 is the chapter id and index 2 is the
                // position. For "a#123#4500#b" with no chapter given, chapterId becomes 123 and
                // playPosition becomes 4500.
                String[] vs = shelf.readPosition.split("#");
                if (chapterId == -1 && vs.length > 1) {
                    chapterId = NumberParser.parseInt(vs[1]);
                }
                // The saved position is resumed only for the chapter it was saved for, so opening
                // any other chapter starts from 0.
                if (vs.length >= 4 && NumberParser.parseInt(vs[1]) == chapterId) {
                    playPosition = NumberParser.parseInt(vs[2]); // 续播
                }
            }
        }
        // Clamps a negative parsed position to 0.
        playPosition = Math.max(playPosition, 0);
    }

    /**
     * 检查更新提醒的订阅状态
     */
    public void checkSubscribeStatus() {
        // When offline, subscribeStatus stays -1 (unknown).
        if (NetUtil.isInvalid()) {
            return;
        }
        PushSwitchHelper.checkBookPush(new PushSwitchHelper.OnSwitchQueryListener() {
            @Override
            public void onSuccess(boolean isSuccess) {
                if (!isViewAttached()) {
                    return;
                }
                subscribeStatus = isSuccess ? 1 : 0;
                // The update dialog is shown when the book is not subscribed, or when it is
                // subscribed but notifications are disabled.
                if (!isSuccess || !PushSwitchHelper.areNotificationsEnabled()) {
                    getView().showUpdateDialog();
                }
            }
        }, bookId);
    }

    public void loadPageData() {
        // Runs before the network check, so local book and chapter data are shown even offline.
        loadBookInfo();
        if (NetUtil.isInvalid()) {
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.audioPlayUrl, new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.common_error_page_retry)) {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                getView().refreshPageView();
            }

            @Override
            public void onResult(JSONObject result, boolean fromCache) {
                super.onResult(result, fromCache);
                if (!isViewAttached()) {
                    return;
                }
                // 书籍信息
                JSONObject bookJson = result.optJSONObject("book");
                if (bookJson != null) {
                    book = ContentParser.parseBook(bookJson);
                    bookName = bookJson.optString("showName");
                    bookCoverUrl = bookJson.optString("picUrl");
                    // Records the browse again with the track fields parsed from the network;
                    // loadBookInfo made the same call with the locally cached ones.
                    ReaderRewardHelper.saveBrowseResource(bookId, book.trackId, book.trackName, 4);
                }
                // 猜你喜欢
                JSONArray recommendJSONArray = result.optJSONArray("recommendBooks");
                // A section is built only when the list has at least 4 entries, and every entry is
                // then included, e.g. 6 entries give 6 topics.
                if (recommendJSONArray != null && recommendJSONArray.length() >= 4) {
                    ArrayList<BookInfo> bookInfos = new ArrayList<>();
                    for (int i = 0; i < recommendJSONArray.length(); i++) {
                        JSONObject bookInfo = recommendJSONArray.optJSONObject(i);
                        bookInfos.add(ContentParser.parseBook(bookInfo));
                    }
                    recommendSection = new TopicGroupItem();
                    recommendSection.showName = ResourceUtil.getString(R.string.guess_like);
                    recommendSection.more = true;
                    recommendSection.topics = bookInfos;
                }
                // 热门推荐
                JSONArray hotBookJSONArray = result.optJSONArray("hotBooks");
                if (hotBookJSONArray != null && hotBookJSONArray.length() >= 4) {
                    ArrayList<BookInfo> bookInfos = new ArrayList<>();
                    for (int i = 0; i < hotBookJSONArray.length(); i++) {
                        JSONObject bookInfo = hotBookJSONArray.optJSONObject(i);
                        bookInfos.add(ContentParser.parseBook(bookInfo));
                    }
                    hotSection = new TopicGroupItem();
                    hotSection.showName = ResourceUtil.getString(R.string.hot_recommend);
                    hotSection.more = true;
                    hotSection.topics = bookInfos;
                }
                // 关键信息拉取失败，展示异常页
                if (book != null) {
                    getView().bindBookData();
                    // The network chapter request starts only after a successful page response.
                    loadChapterList();
                } else {
                    getView().refreshPageView();
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    private void loadBookInfo() {
        // 通过 bookId 获取 trackId
        book = new BookInfo();
        book.bookId = bookId;
        // When the player has no track info for this book, the track fields stay unset.
        Triple<String, String, String> trackInfo = PlayerController.getTrackInfo(book.bookId);
        if (trackInfo != null) {
            book.trackId = trackInfo.first;
            book.trackTitle = trackInfo.second;
            book.trackName = trackInfo.third;
        }
        ReaderRewardHelper.saveBrowseResource(bookId, book.trackId, book.trackName, 4);
        getView().bindBookData();
        chapters = ChapterCatalog.loadCatalog(bookId);
        refreshChapterList();
    }

    private void refreshChapterList() {
        // An empty or null list leaves chapterId unchanged.
        if (chapters != null && chapters.size() > 0) {
            boolean isCorrect = false;
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).chapterId == chapterId) {
                    isCorrect = true;
                    break;
                }
            }
            if (!isCorrect) {
                // Falls back to the first chapter when chapterId is not in the list, e.g. -1 with
                // chapters 501 and 502 becomes 501.
                chapterId = chapters.get(0).chapterId;
            }
        }
        // ui
        getView().resetProgressUi();

        // 更新 播放状态、进度、播放数据
        if (getView().hasEntered) {
            if (autoPlay) {
                getView().startAudio(playPosition / 100f);
            }
            getView().playPagView.setVisibility(View.VISIBLE);
        }
    }


    private void loadChapterList() {
        // The success flag is not checked, so the catalogue passed in replaces chapters either
        // way.
        ChapterCatalog.requestCatalog(book.bookId, new ChapterCatalog.CatalogCallback() {
            @Override
            public void onResult(boolean success, @NonNull ChapterCatalog catalog) {
                if (!isViewAttached()) {
                    return;
                }

                chapters = catalog.getChapters();
                isPaid = catalog.isFinished();

                refreshChapterList(); // 刷新章节列表
            }
        });
    }
}
