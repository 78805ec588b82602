/*
 * Keeps the reading-page header card data for one book: the parsed BookInfo, its cover and three
 * topic avatar bitmaps, and a BookInfoCard that draws the card and handles touches on it. load
 * reads the book's ".he" JSON file and applies it through applyData; if that file is empty or
 * unparsable it calls fetchFromNet, which applies the network reply the same way and writes the
 * raw reply back to the file. refresh also goes through fetchFromNet, but its reply goes to
 * mergeBookInfo, which copies changed fields into the existing bookInfo, re-downloads images whose
 * URL changed and saves only when something differed. The requested flag set by fetchFromNet stops
 * refresh once any fetch has started. Both network paths set ReadingFragment.adMode from the reply
 * and may post toast events.
 */
package reader.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiEndpoints;
import app.api.AppPaths;
import app.fee.FeeHelper;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;

import app.reader.chapter.BookInfo;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;

import java.io.File;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页作品头卡片数据管理工具类
 */
public class BookInfoCache {
    /**
     * Identifies the book for every file path built here and is sent as the "bookId" request
     * parameter; the static path helpers must be given the same id to reach the same files.
     */
    public final int bookId;
    /**
     * Card that draws the header; viewport size and night mode are forwarded to it, and it
     * receives bookInfo after a successful parse or a merge that changed something.
     */
    public final BookInfoCard cache;
    /**
     * Null until applyData succeeds; getBookInfo, isFreeBook and getClassificationLevelOne
     * substitute defaults while it is null, and nothing in this class sets it back to null.
     */
    public BookInfo bookInfo;
    /**
     * Set to true at the start of fetchFromNet and never set back to false in this class, so
     * refresh only starts a request if no fetch has begun yet.
     */
    public boolean requested;

    public BookInfoCache(int bookId) {
        this.bookId = bookId;
        this.cache = new BookInfoCard();
    }

    public void setNightMode(boolean yesOrNo) {
        cache.setNightMode(yesOrNo);
    }

    public void setViewport(int w, int h) {
        cache.setSize(w, h);
    }

    /**
     * 从网络重新获取数据
     */
    public void refresh(Runnable refreshHostUI) {
        // Also returns when load itself fell back to the network, so a refresh during or after
        // that request does nothing.
        if (requested) {
            return;
        }

        // isFromLocal false sends the reply to mergeBookInfo, which only acts once load has
        // produced a bookInfo; with no LoadCallback, network errors on this path are not reported.
        fetchFromNet(false, null, refreshHostUI);
    }

    /**
     * onLoaded fires once per successful applyData, onImageLoaded once for each cover or avatar
     * download started by applyData that delivers a bitmap, and onError with null when the network
     * reply is empty or with the NetException on request failure.
     */
    public interface LoadCallback {
        void onLoaded();

        void onImageLoaded();

        void onError(NetException e);
    }

    /**
     * 加载书籍信息
     * 优先加载本地缓存，如没有本地缓存则到网络上获取
     */
    public void load(LoadCallback callback) {
        // A null or empty string here counts as no local cache.
        String json = FileUtil.read2String(getHePath(bookId));
        // For local data, applyData returns false without calling the callback when the file is
        // empty or unparsable, leaving the callback to the network attempt below.
        if (applyData(true, json, callback)) {
            return;
        }
        // true marks this as load's fallback, so the reply is applied with the same callback and,
        // if it parses, written to the .he file.
        fetchFromNet(true, callback, null);
    }

    /**
     * 解析并应用书籍信息，成功返回true
     */
    private boolean applyData(boolean isFromLocal, @Nullable String json, LoadCallback callback) {
        // Only network data reports an error here, using null because there is no NetException;
        // for local data the caller falls back quietly.
        if (TextUtils.isEmpty(json)) {
            if (!isFromLocal) {
                if (callback != null) {
                    callback.onError(null);
                }
            }
            return false;
        }

        // parseBookInfo yields null only for empty input or when parsing throws, e.g. when the
        // text is not a JSON object.
        BookInfo bookInfo = parseBookInfo(json);
        if (bookInfo == null) {
            // The file is deleted in both cases so the next load does not read the same bad data
            // again.
            FileUtil.deleteFile(getHePath(bookId));
            if (isFromLocal) {
                //如果本地缓存无效，需要去网络上重新获取数据
                return false;
            } else {
                //网络数据也无效时使用空的书籍信息
                this.bookInfo = new BookInfo();
            }
        } else {
            this.bookInfo = bookInfo;
            // Local cover file, e.g. bookId 42 gives the books dir plus "42/42.cover".
            String coverPath = getCoverPath(bookId);

            // When the bitmap decoded from the cover file at coverWidth x coverHeight is reported
            // unusable by ImageUtil.isRecycle, the cover is requested from picUrl with the same
            // size and path.
            this.bookInfo.coverBitmap = ImageLoader.decodeBitmapSized(coverPath, bookInfo.coverWidth, bookInfo.coverHeight);
            if (ImageUtil.isRecycle(bookInfo.coverBitmap)) {
                String imgUrl1 = this.bookInfo.picUrl;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        // Written through getBookInfoOf, so the bitmap lands in whatever BookInfo
                        // the field holds when the download finishes.
                        getBookInfoOf(BookInfoCache.this).coverBitmap = bitmap;
                        if (callback != null) {
                            callback.onImageLoaded();
                        }
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                // The same coverPath that decodeBitmapSized reads is passed to the loader together
                // with the URL and target size.
                ImageLoader.loadImageFull(imgUrl1, coverPath, cb, bookInfo.coverWidth, bookInfo.coverHeight, ImageLoader.getDefaultConfig());
            }

            // Each of the three topic avatars follows the cover's pattern with avatarWidth x
            // avatarHeight and sub cover paths 1 to 3 (e.g. "42/42.co1ver"); each download
            // callback stores into the matching avatarBitmapN.
            final String coverPath1 = BookInfoCache.getSubCoverPath(bookId, 1);
            this.bookInfo.avatarBitmap1 = ImageLoader.decodeBitmapSized(bookInfo.topicUserUrl1, bookInfo.avatarWidth, bookInfo.avatarHeight);
            if (ImageUtil.isRecycle(bookInfo.avatarBitmap1)) {
                String avatarUrl1 = this.bookInfo.topicUserUrl1;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        getBookInfoOf(BookInfoCache.this).avatarBitmap1 = bitmap;
                        if (callback != null) {
                            callback.onImageLoaded();
                        }
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                ImageLoader.loadImageFull(avatarUrl1, coverPath1, cb, bookInfo.avatarWidth, bookInfo.avatarHeight, ImageLoader.getDefaultConfig());
            }

            // Second avatar, sub cover index 2.
            final String coverPath2 = BookInfoCache.getSubCoverPath(bookId, 2);
            this.bookInfo.avatarBitmap2 = ImageLoader.decodeBitmapSized(bookInfo.topicUserUrl2, bookInfo.avatarWidth, bookInfo.avatarHeight);
            if (ImageUtil.isRecycle(bookInfo.avatarBitmap2)) {
                String avatarUrl2 = this.bookInfo.topicUserUrl2;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        getBookInfoOf(BookInfoCache.this).avatarBitmap2 = bitmap;
                        if (callback != null) {
                            callback.onImageLoaded();
                        }
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                ImageLoader.loadImageFull(avatarUrl2, coverPath2, cb, bookInfo.avatarWidth, bookInfo.avatarHeight, ImageLoader.getDefaultConfig());
            }

            // Third avatar, sub cover index 3.
            final String coverPath3 = BookInfoCache.getSubCoverPath(bookId, 3);
            this.bookInfo.avatarBitmap3 = ImageLoader.decodeBitmapSized(bookInfo.topicUserUrl3, bookInfo.avatarWidth, bookInfo.avatarHeight);
            if (ImageUtil.isRecycle(bookInfo.avatarBitmap3)) {
                String avatarUrl3 = this.bookInfo.topicUserUrl3;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        getBookInfoOf(BookInfoCache.this).avatarBitmap3 = bitmap;
                        if (callback != null) {
                            callback.onImageLoaded();
                        }
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                ImageLoader.loadImageFull(avatarUrl3, coverPath3, cb, bookInfo.avatarWidth, bookInfo.avatarHeight, ImageLoader.getDefaultConfig());
            }
            // Local data is already the file's content, so only a network reply is written; the
            // raw reply is kept, including its nested objects, which parseBookInfo can read again
            // through its fallbacks.
            if (!isFromLocal) {
                //保存数据到文件
                FileUtil.write(json, BookInfoCache.getHePath(bookId));
            }
            // The card receives the data only in this parsed branch; the empty BookInfo used for
            // an invalid network reply is not passed to it.
            cache.setBookInfo(this.bookInfo);
        }
        // Reached both with parsed data and with that empty fallback, so onLoaded does not
        // guarantee meaningful content.
        if (callback != null) {
            callback.onLoaded();
        }

        return true;
    }

    private void fetchFromNet(boolean isFromLocal, LoadCallback callback, Runnable refreshHostUI) {
        // Set before the request is sent so that a refresh arriving while it is in flight returns
        // early.
        requested = true;

        String url = ApiEndpoints.bookFrontUrl;
        String id = String.valueOf(bookId);
        SignedNetHelper.getInstance().getFromNet(url, new ResultCallbackAdapter<String>() {
            @Override
            public void onResult(String json, boolean paramz) {
                // If bit 0x10 of vipBit is set, adMode becomes 0 and event 1022 is posted,
                // otherwise adMode becomes 1; e.g. vipBit 0x12 gives 0 and 0x02 gives 1. A missing
                // vipBit reads as 0, and a parse failure leaves adMode as it was.
                if (json != null) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        int vipBit = jo.optInt("vipBit");
                        if ((vipBit & 0x00000010) == 0x00000010) {
                            ReadingFragment.adMode = 0;
                            ToastUtil.postEvent(1022);
                        } else {
                            ReadingFragment.adMode = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // load's fallback goes through applyData, which also reports a null reply as
                // onError(null); refresh goes through mergeBookInfo, which ignores replies it
                // cannot parse.
                if (isFromLocal) {
                    applyData(false, json, callback);
                } else {
                    mergeBookInfo(json, refreshHostUI);
                }

                // This check runs after the data has been applied or merged. Event 1016 is posted
                // only when the reply has inspiritFree 0 or no such key while
                // FeeHelper.isInspiritFree still reports true for this book.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        int inspiritFree = jo.optInt("inspiritFree");

                        if (inspiritFree == 0) {
                            if (FeeHelper.isInspiritFree(BookInfoCache.getBookId(BookInfoCache.this))) {
                                ToastUtil.postEvent(1016);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only load's path has a callback; on refresh's path a failure goes unreported, and
            // requested stays true.
            @Override
            public void onError(NetException error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, Param.ofType1("bookId", id), Param.ofType1("singleBookSupport", "1"));//调用电文接口,传入bookId获取数据
    }

    /**
     * e.g. bookId 42 gives the books dir plus "42/42.cover".
     */
    public static String getCoverPath(int bookId) {
        return AppPaths.getBooksDir() + bookId + File.separator + bookId + ".cover";
    }

    /**
     * Builds a BookInfo with optString, so missing keys become "". Defaults are
     * classificationLevelOne 1 and each topicStar 5. Returns null for empty input or when any step
     * throws.
     */
    public static BookInfo parseBookInfo(String json) {
        BookInfo bookInfo = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                bookInfo = new BookInfo();
                JSONObject jo = new JSONObject(json);

                bookInfo.picUrl = jo.optString("picUrl");
                bookInfo.showName = jo.optString("showName");
                bookInfo.authorName = jo.optString("authorName");
                bookInfo.putTime = jo.optString("putTime");
                bookInfo.copyRight = jo.optString("copyRight");

                // Only the value 1 counts as free; 0, 2 or a missing key give false.
                bookInfo.inspiritFree = jo.optInt("inspiritFree") == 1;
                bookInfo.classificationLevelOne = jo.optInt("classificationLevelOne", 1);
                bookInfo.readStyle = jo.optString("readStyle");
                bookInfo.description = jo.optString("description");
                bookInfo.skinId = jo.optString("skinId");

                //顶层字段为空时从嵌套对象中读取
                bookInfo.rankPosition = jo.optString("rankPosition");
                if (TextUtils.isEmpty(bookInfo.rankPosition)) {
                    JSONObject jsonRank = jo.optJSONObject("bookRanking");
                    if (jsonRank != null) {
                        bookInfo.rankPosition = jsonRank.optString("index");
                    }
                }
                bookInfo.rankTitle = jo.optString("rankTitle");
                if (TextUtils.isEmpty(bookInfo.rankTitle)) {
                    JSONObject jsonRank = jo.optJSONObject("bookRanking");
                    if (jsonRank != null) {
                        // Joined with no separator, e.g. levelName "A" and rankName "B" give "AB";
                        // a missing key contributes "".
                        bookInfo.rankTitle = jsonRank.optString("levelName") + jsonRank.optString("rankName");
                    }
                }
                bookInfo.linkUrl = jo.optString("linkUrl");
                if (TextUtils.isEmpty(bookInfo.linkUrl)) {
                    JSONObject jsonRank = jo.optJSONObject("bookRanking");
                    if (jsonRank != null) {
                        bookInfo.linkUrl = jsonRank.optString("linkUrl");
                    }
                }
                bookInfo.collect = jo.optString("collect");
                if (TextUtils.isEmpty(bookInfo.collect)) {
                    // collect and hotScore fall back to the "stats" object rather than
                    // "bookRanking".
                    JSONObject jsonRank = jo.optJSONObject("stats");
                    if (jsonRank != null) {
                        bookInfo.collect = jsonRank.optString("collect");
                    }
                }
                bookInfo.hotScore = jo.optString("hotScore");
                if (TextUtils.isEmpty(bookInfo.hotScore)) {
                    JSONObject jsonRank = jo.optJSONObject("stats");
                    if (jsonRank != null) {
                        bookInfo.hotScore = jsonRank.optString("hotScore");
                    }
                }
                bookInfo.labelNames = jo.optString("labelNames");
                bookInfo.labelIds = jo.optString("labelIds");

                // The clientTopicList fallback below runs only when topicUserUrl1 is empty, and it
                // then replaces content and id even if the top-level keys had values; the star is
                // replaced only when "extern" exists, defaulting to 5 without a "star" key.
                bookInfo.topicUserUrl1 = jo.optString("topicUserUrl1");
                bookInfo.topicStar1 = jo.optInt("topicStar1", 5);
                bookInfo.topicId1 = jo.optString("topicID1");
                bookInfo.topicContent1 = jo.optString("topicContent1");

                if (TextUtils.isEmpty(bookInfo.topicUserUrl1)) {
                    JSONObject jsonTopic = jo.optJSONObject("commentTopic");
                    if (jsonTopic != null) {
                        JSONArray jsonClient = jsonTopic.optJSONArray("clientTopicList");
                        // Entry 0 needs length > 0; topics 2 and 3 need lengths > 1 and > 2 for
                        // entries 1 and 2.
                        if (jsonClient != null && jsonClient.length() > 0) {
                            JSONObject jsonTopic1 = jsonClient.optJSONObject(0);
                            if (jsonTopic1 != null) {
                                JSONObject jsonUserInfo = jsonTopic1.optJSONObject("userInfo");
                                if (jsonUserInfo != null) {
                                    bookInfo.topicUserUrl1 = jsonUserInfo.optString("avatar");
                                }

                                JSONObject jsonExtern = jsonTopic1.optJSONObject("extern");
                                if (jsonExtern != null) {
                                    bookInfo.topicStar1 = jsonExtern.optInt("star", 5);
                                }
                                bookInfo.topicContent1 = jsonTopic1.optString("content");
                                bookInfo.topicId1 = jsonTopic1.optString("topicID");
                            }
                        }
                    }
                }

                // Topic 2 uses the same fallback rules with list entry 1.
                bookInfo.topicUserUrl2 = jo.optString("topicUserUrl2");
                bookInfo.topicStar2 = jo.optInt("topicStar2", 5);
                bookInfo.topicId2 = jo.optString("topicID2");
                bookInfo.topicContent2 = jo.optString("topicContent2");

                if (TextUtils.isEmpty(bookInfo.topicUserUrl2)) {
                    JSONObject jsonTopic = jo.optJSONObject("commentTopic");
                    if (jsonTopic != null) {
                        JSONArray jsonClient = jsonTopic.optJSONArray("clientTopicList");
                        if (jsonClient != null && jsonClient.length() > 1) {
                            JSONObject jsonTopic2 = jsonClient.optJSONObject(1);
                            if (jsonTopic2 != null) {
                                JSONObject jsonUserInfo = jsonTopic2.optJSONObject("userInfo");
                                if (jsonUserInfo != null) {
                                    bookInfo.topicUserUrl2 = jsonUserInfo.optString("avatar");
                                }

                                JSONObject jsonExtern = jsonTopic2.optJSONObject("extern");
                                if (jsonExtern != null) {
                                    bookInfo.topicStar2 = jsonExtern.optInt("star", 5);
                                }
                                bookInfo.topicContent2 = jsonTopic2.optString("content");
                                bookInfo.topicId2 = jsonTopic2.optString("topicID");
                            }
                        }
                    }
                }

                // Topic 3 uses the same fallback rules with list entry 2.
                bookInfo.topicUserUrl3 = jo.optString("topicUserUrl3");
                bookInfo.topicStar3 = jo.optInt("topicStar3", 5);
                bookInfo.topicId3 = jo.optString("topicID3");
                bookInfo.topicContent3 = jo.optString("topicContent3");

                if (TextUtils.isEmpty(bookInfo.topicUserUrl3)) {
                    JSONObject jsonTopic = jo.optJSONObject("commentTopic");
                    if (jsonTopic != null) {
                        JSONArray jsonClient = jsonTopic.optJSONArray("clientTopicList");
                        if (jsonClient != null && jsonClient.length() > 2) {
                            JSONObject jsonTopic3 = jsonClient.optJSONObject(2);
                            if (jsonTopic3 != null) {
                                JSONObject jsonUserInfo = jsonTopic3.optJSONObject("userInfo");
                                if (jsonUserInfo != null) {
                                    bookInfo.topicUserUrl3 = jsonUserInfo.optString("avatar");
                                }

                                JSONObject jsonExtern = jsonTopic3.optJSONObject("extern");
                                if (jsonExtern != null) {
                                    bookInfo.topicStar3 = jsonExtern.optInt("star", 5);
                                }
                                bookInfo.topicContent3 = jsonTopic3.optString("content");
                                bookInfo.topicId3 = jsonTopic3.optString("topicID");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //解析失败时返回null
                bookInfo = null;
            }
        }
        return bookInfo;
    }

    /**
     * Cached header JSON, e.g. bookId 42 gives the books dir plus "42/42.he".
     */
    public static String getHePath(int bookId) {
        return AppPaths.getBooksDir() + bookId + File.separator + bookId + ".he";
    }

    /**
     * The index goes between "co" and "ver", e.g. bookId 42 and index 2 give "42/42.co2ver".
     */
    public static String getSubCoverPath(int bookId, int subCoverIndex) {
        return AppPaths.getBooksDir() + bookId + File.separator + bookId + ".co" + subCoverIndex + "ver";
    }

    /**
     * Width last set on the card through setViewport.
     */
    public int getPageWidth() {
        return cache.getWidth();
    }

    /**
     * false while no data has been applied.
     */
    public boolean isFreeBook() {
        return bookInfo != null && bookInfo.inspiritFree;
    }

    /**
     * 1 while no data has been applied, matching parseBookInfo's default.
     */
    public int getClassificationLevelOne() {
        return bookInfo != null ? bookInfo.classificationLevelOne : 1;
    }

    /**
     * Writes the listed fields flat at top level, so parseBookInfo reads them back without the
     * nested fallbacks. putOpt skips null values, so those keys are absent and read back as "".
     * Any exception is only logged.
     */
    public static void saveBookInfo(int bookId, BookInfo bookInfo) {
        if (bookId <= 0 || bookInfo == null) {
            return;
        }

        try {
            JSONObject jo = new JSONObject();
            jo.putOpt("picUrl", bookInfo.picUrl);
            jo.putOpt("showName", bookInfo.showName);
            jo.putOpt("authorName", bookInfo.authorName);
            jo.putOpt("description", bookInfo.description);
            jo.putOpt("rankPosition", bookInfo.rankPosition);
            jo.putOpt("rankTitle", bookInfo.rankTitle);
            jo.putOpt("linkUrl", bookInfo.linkUrl);
            jo.putOpt("collect", bookInfo.collect);
            jo.putOpt("hotScore", bookInfo.hotScore);
            jo.putOpt("labelNames", bookInfo.labelNames);
            jo.putOpt("labelIds", bookInfo.labelIds);

            jo.putOpt("topicUserUrl1", bookInfo.topicUserUrl1);
            jo.putOpt("topicUserUrl2", bookInfo.topicUserUrl2);
            jo.putOpt("topicUserUrl3", bookInfo.topicUserUrl3);

            jo.putOpt("topicContent1", bookInfo.topicContent1);
            jo.putOpt("topicContent2", bookInfo.topicContent2);
            jo.putOpt("topicContent3", bookInfo.topicContent3);

            jo.putOpt("topicStar1", bookInfo.topicStar1);
            jo.putOpt("topicStar2", bookInfo.topicStar2);
            jo.putOpt("topicStar3", bookInfo.topicStar3);

            jo.putOpt("topicID1", bookInfo.topicId1);
            jo.putOpt("topicID2", bookInfo.topicId2);
            jo.putOpt("topicID3", bookInfo.topicId3);

            jo.putOpt("putTime", bookInfo.putTime);
            jo.putOpt("copyRight", bookInfo.copyRight);

            // Stored as 1 or 0 so parseBookInfo's == 1 test restores the same boolean.
            jo.putOpt("inspiritFree", bookInfo.inspiritFree ? 1 : 0);
            jo.putOpt("classificationLevelOne", bookInfo.classificationLevelOne);
            jo.putOpt("readStyle", bookInfo.readStyle);

            FileUtil.write(jo.toString(), getHePath(bookId));
            ReadingUtil.logInfo("保存头信息成功");
        } catch (Exception e) {
            ReadingUtil.logInfo("保存头信息失败, " + e.getMessage());
        }
    }

    /**
     * Does nothing if the reply does not parse or if no data has been applied yet. Otherwise each
     * differing field is copied into the existing bookInfo, keeping its bitmaps, and the card and
     * file are updated once at the end.
     */
    private void mergeBookInfo(String json, Runnable refreshHostUi) {
        BookInfo bookInfo = BookInfoCache.parseBookInfo(json);

        boolean needsSave = false;
        boolean needsRecreateLayout = false;

        if (bookInfo != null && this.bookInfo != null) {
            // A changed URL deletes the old file and downloads the new image to the same path;
            // unlike applyData, these callbacks only store the bitmap and notify no one.
            if (!TextUtils.equals(bookInfo.picUrl, this.bookInfo.picUrl)) {
                needsSave = true;
                String coverPath = BookInfoCache.getCoverPath(bookId);
                FileUtil.deleteFile(coverPath);

                // The URL is assigned before the download starts, so the field already matches the
                // new value when later checks run.
                String imgUrl1 = this.bookInfo.picUrl = bookInfo.picUrl;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        getBookInfoOf(BookInfoCache.this).coverBitmap = bitmap;
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                ImageLoader.loadImageFull(imgUrl1, coverPath, cb, this.bookInfo.coverWidth, this.bookInfo.coverHeight, ImageLoader.getDefaultConfig());
            }

            // Same handling for the three avatars, using sub cover paths 1 to 3.
            if (!TextUtils.equals(bookInfo.topicUserUrl1, this.bookInfo.topicUserUrl1)) {
                needsSave = true;
                String coverPath1 = BookInfoCache.getSubCoverPath(bookId, 1);
                FileUtil.deleteFile(coverPath1);

                String avatarUrl1 = this.bookInfo.topicUserUrl1 = bookInfo.topicUserUrl1;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        getBookInfoOf(BookInfoCache.this).avatarBitmap1 = bitmap;
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                ImageLoader.loadImageFull(avatarUrl1, coverPath1, cb, this.bookInfo.avatarWidth, this.bookInfo.avatarHeight, ImageLoader.getDefaultConfig());
            }

            if (!TextUtils.equals(bookInfo.topicUserUrl2, this.bookInfo.topicUserUrl2)) {
                needsSave = true;
                String coverPath2 = BookInfoCache.getSubCoverPath(bookId, 2);
                FileUtil.deleteFile(coverPath2);

                String avatarUrl2 = this.bookInfo.topicUserUrl2 = bookInfo.topicUserUrl2;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        getBookInfoOf(BookInfoCache.this).avatarBitmap2 = bitmap;
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                ImageLoader.loadImageFull(avatarUrl2, coverPath2, cb, this.bookInfo.avatarWidth, this.bookInfo.avatarHeight, ImageLoader.getDefaultConfig());
            }

            if (!TextUtils.equals(bookInfo.topicUserUrl3, this.bookInfo.topicUserUrl3)) {
                needsSave = true;
                String coverPath3 = BookInfoCache.getSubCoverPath(bookId, 3);
                FileUtil.deleteFile(coverPath3);

                String avatarUrl3 = this.bookInfo.topicUserUrl3 = bookInfo.topicUserUrl3;
                ImageCallback cb = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        getBookInfoOf(BookInfoCache.this).avatarBitmap3 = bitmap;
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                };
                ImageLoader.loadImageFull(avatarUrl3, coverPath3, cb, this.bookInfo.avatarWidth, this.bookInfo.avatarHeight, ImageLoader.getDefaultConfig());
            }

            // TextUtils.equals treats two nulls as equal, so only a real difference marks the data
            // for saving.
            if (!TextUtils.equals(bookInfo.showName, this.bookInfo.showName)) {
                this.bookInfo.showName = bookInfo.showName;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.authorName, this.bookInfo.authorName)) {
                this.bookInfo.authorName = bookInfo.authorName;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.description, this.bookInfo.description)) {
                this.bookInfo.description = bookInfo.description;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.rankPosition, this.bookInfo.rankPosition)) {
                this.bookInfo.rankPosition = bookInfo.rankPosition;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.rankTitle, this.bookInfo.rankTitle)) {
                this.bookInfo.rankTitle = bookInfo.rankTitle;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.linkUrl, this.bookInfo.linkUrl)) {
                this.bookInfo.linkUrl = bookInfo.linkUrl;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.collect, this.bookInfo.collect)) {
                this.bookInfo.collect = bookInfo.collect;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.hotScore, this.bookInfo.hotScore)) {
                this.bookInfo.hotScore = bookInfo.hotScore;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.labelNames, this.bookInfo.labelNames)) {
                this.bookInfo.labelNames = bookInfo.labelNames;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.labelIds, this.bookInfo.labelIds)) {
                this.bookInfo.labelIds = bookInfo.labelIds;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicUserUrl1, this.bookInfo.topicUserUrl1)) {
                this.bookInfo.topicUserUrl1 = bookInfo.topicUserUrl1;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicUserUrl2, this.bookInfo.topicUserUrl2)) {
                this.bookInfo.topicUserUrl2 = bookInfo.topicUserUrl2;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicUserUrl3, this.bookInfo.topicUserUrl3)) {
                this.bookInfo.topicUserUrl3 = bookInfo.topicUserUrl3;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicContent1, this.bookInfo.topicContent1)) {
                this.bookInfo.topicContent1 = bookInfo.topicContent1;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicContent2, this.bookInfo.topicContent2)) {
                this.bookInfo.topicContent2 = bookInfo.topicContent2;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicContent3, this.bookInfo.topicContent3)) {
                this.bookInfo.topicContent3 = bookInfo.topicContent3;

                needsSave = true;
            }

            // Star values are ints and are compared directly.
            if (bookInfo.topicStar1 != this.bookInfo.topicStar1) {
                this.bookInfo.topicStar1 = bookInfo.topicStar1;

                needsSave = true;
            }

            if (bookInfo.topicStar2 != this.bookInfo.topicStar2) {
                this.bookInfo.topicStar2 = bookInfo.topicStar2;

                needsSave = true;
            }

            if (bookInfo.topicStar3 != this.bookInfo.topicStar3) {
                this.bookInfo.topicStar3 = bookInfo.topicStar3;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicId1, this.bookInfo.topicId1)) {
                this.bookInfo.topicId1 = bookInfo.topicId1;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicId2, this.bookInfo.topicId2)) {
                this.bookInfo.topicId2 = bookInfo.topicId2;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.topicId3, this.bookInfo.topicId3)) {
                this.bookInfo.topicId3 = bookInfo.topicId3;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.putTime, this.bookInfo.putTime)) {
                this.bookInfo.putTime = bookInfo.putTime;

                needsSave = true;
            }

            if (!TextUtils.equals(bookInfo.copyRight, this.bookInfo.copyRight)) {
                this.bookInfo.copyRight = bookInfo.copyRight;

                needsSave = true;
            }

            // A change here only updates and saves the flag; toggleFree is the other method that
            // changes it.
            if (bookInfo.inspiritFree != this.bookInfo.inspiritFree) {
                this.bookInfo.inspiritFree = bookInfo.inspiritFree;

                needsSave = true;
            }

            if (bookInfo.classificationLevelOne != this.bookInfo.classificationLevelOne) {
                this.bookInfo.classificationLevelOne = bookInfo.classificationLevelOne;

                needsSave = true;
            }

            // A layout rebuild is requested only when readStyle goes from empty to non-empty, e.g.
            // "" to "x"; "x" to "y" or "x" to "" are only saved.
            if (!TextUtils.equals(bookInfo.readStyle, this.bookInfo.readStyle)) {
                if (TextUtils.isEmpty(this.bookInfo.readStyle) && !TextUtils.isEmpty(bookInfo.readStyle)) {
                    needsRecreateLayout = true;
                }

                this.bookInfo.readStyle = bookInfo.readStyle;

                needsSave = true;

                // The host callback runs before the card gets the merged data and before the file
                // is written.
                if (refreshHostUi != null && needsRecreateLayout) {
                    refreshHostUi.run();
                }
            }

            // The file is rewritten in saveBookInfo's flat format, replacing the raw reply that
            // applyData stored.
            if (needsSave) {
                cache.setBookInfo(this.bookInfo);
                BookInfoCache.saveBookInfo(bookId, this.bookInfo);
            }
        }
    }

    /**
     * Used by the download callbacks so they read the field at the moment they fire.
     */
    public static BookInfo getBookInfoOf(BookInfoCache cache) {
        return cache.bookInfo;
    }

    public static int getBookId(BookInfoCache cache) {
        return cache.bookId;
    }

    /**
     * Exposes applyData with the same return value and callback behaviour.
     */
    public static boolean applyJson(BookInfoCache cache, boolean isFromLocal, String text, LoadCallback callback) {
        return cache.applyData(isFromLocal, text, callback);
    }

    /**
     * Exposes mergeBookInfo, so the same rule applies: nothing happens until data has been
     * applied.
     */
    public static void updateFromJson(BookInfoCache cache, String text, Runnable refreshHostUI) {
        cache.mergeBookInfo(text, refreshHostUI);
    }

    /**
     * 更新书籍是否免费信息,如果免费状态改变则保存并返回true,否则返回false
     */
    public boolean toggleFree(int inspiritFree) {
        // Without data there is nothing to change or save.
        if (bookInfo == null) {
            return false;
        }

        // Only 1 means free; any other value means not free.
        boolean p = inspiritFree == 1 ? true : false;
        if (bookInfo.inspiritFree != p) {
            // Going from free to not free also calls FeeHelper.isGearValid for this book before
            // clearing the flag.
            if (bookInfo.inspiritFree) {
                FeeHelper.isGearValid(bookId);

                bookInfo.inspiritFree = false;
            } else {
                bookInfo.inspiritFree = true;
            }
            // Only the file and bookInfo are updated here; the card is not given the change.
            BookInfoCache.saveBookInfo(bookId, bookInfo);

            return true;
        }

        return false;
    }

    public boolean handleTouch(float x, float y) {
        // Returns whatever the card reports for a touch at these coordinates, passing bookId
        // along.
        return cache.handleClick(x, y, bookId);
    }

    public void draw(Canvas canvas) {
        cache.draw(canvas);
    }

    @NonNull
    public BookInfo getBookInfo() {
        // Never null, but a new empty instance is returned on each call while no data has been
        // applied, so changes to it are not kept.
        return bookInfo == null ? new BookInfo() : bookInfo;
    }
}
