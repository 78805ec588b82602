/*
 * Loads the in-reading ads for one book from the network, groups them into per-chapter lists,
 * downloads their images, and hands the entries that remain to the ReadEngine for layout. After
 * loading, the adsByChapter map is shared by the drawing, touch and page-change paths. Each of
 * these looks up an entry by chapter and name, and drawing and touch then pass it to five handler
 * views in a fixed order until one claims it. Page-change and scroll callbacks record the page
 * flag and key so that later hide and show calls can reset or switch the tail layer. loadAds must
 * run before any lookup can find an entry, and release cancels the request and sets a flag that
 * stops parsing and drops pending UI refreshes.
 */
package reader.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import analytics.AnalyticsHelper;
import account.VipUtil;
import app.api.ApiEndpoints;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallbackV2;
import app.prefs.ConfigKeys;
import app.reading.helper.ReadingUiHelper;
import app.ugc.UgcBeanParser;
import app.ui.DateHelper;
import app.ui.ImageHelper;
import app.reader.chapter.AdChapterElement;
import app.reader.chapter.AlbumChapterElement;
import app.reader.chapter.ChapterElement;
import app.reader.chapter.ChapterTextElement;
import app.reader.chapter.TalkAd;
import net.ellazo.Param;
import org.json.JSONArray;
import org.json.JSONObject;
import reader.ReadEngine;

/**
 * Owns one handler view per ad kind and the per-chapter ad map; all lookups go through findAd by
 * chapter index and ad name.
 */
public class ReadAdManager {

    private final int bookId;
    private final ReadEngine       readEngine;
    private final ReadingAdView     textAdHandler;
    private final AdAlbumView  imageAdHandler;
    /**
     * The only public handler; onAdTouchDown and the page callbacks drive it directly, not through
     * the shared dispatch order.
     */
    public final FigureBulletLayer         tailAdHandler;
    private final RedPacketAdView  redPacketAdHandler;
    private final TalkAdView       talkAdHandler;
    /**
     * Null until the first refreshAds runs on the UI thread, and replaced as a whole on each
     * refresh; while it is null, findAd returns null for every query.
     */
    private SparseArray<List<ChapterElement>>  adsByChapter;
    private AbsNetHelper.RequestHandle request;
    /**
     * Replaced on every network result, but the image callbacks count down the local counter
     * captured in onResult, so a later result never changes an earlier result's count.
     */
    private AtomicInteger         pendingImages; // 待处理的图片数
    /**
     * Volatile because it is written by release and loadAds and read in the network parse loop and
     * in the UI-thread refresh runnable.
     */
    private volatile boolean      destroyed;  // 是否已销毁标识

    /**
     * Cache for drawAd; refreshAds sets it to null because the lists it came from are replaced.
     */
    private ChapterElement currentAd; // 当前绘制的广告
    private int currentAdChapter;
    /**
     * Bit 4 marks a page that holds an ad; the value is kept so onPageHide and onPageShow can act
     * without new arguments.
     */
    private int pageFlag = 0;
    private Object currentKey;

    /**
     * Every handler gets the same engine and context; only the tail layer also gets the caller's
     * callback.
     */
    public ReadAdManager(int bookId, @NonNull ReadEngine readEngine, @NonNull Context context, FigureBulletLayer.Callback2 callback) {
        this.bookId = bookId;
        this.readEngine = readEngine;

        textAdHandler = new ReadingAdView(readEngine, context);
        imageAdHandler = new AdAlbumView(readEngine, context);
        tailAdHandler = new FigureBulletLayer(readEngine, context, callback);
        redPacketAdHandler = new RedPacketAdView(readEngine, context);
        talkAdHandler = new TalkAdView(readEngine, context);
    }

    // 通过广告ID查找广告对象
    private ChapterElement findAd(int chapterIndex, String id) {
        // Before any ads are loaded there is nothing to search, so every draw and touch handler
        // receives a null ad.
        if (adsByChapter == null) {
            return null;
        }
        List<ChapterElement> list = adsByChapter.get(chapterIndex);
        if (list != null) {
            for (ChapterElement ad : list) {
                // The first entry whose name equals the id wins, so a duplicate name later in the
                // same chapter list is never returned; null entries are skipped.
                if (ad != null && TextUtils.equals(id, ad.name)) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Cancels an in-flight load and sets the destroyed flag; loadAds clears the flag again, so
     * calling it after release starts a fresh load.
     */
    public void release() {
        if (request != null) {
            request.cancel();
            request = null;
        }
        destroyed = true;
    }

    public void onActivityResult(Intent data, int requestCode) {
        switch (requestCode) {
            // Request code 2 is the red-packet detail screen; the redeem status extra defaults to
            // -1 when it is absent.
            case 2:
                // 尾页红包，从红包详情返回报告兑换结果
                redPacketAdHandler.updateStatus(data.getIntExtra("RESULT_REDEEM_CODE_STATUS", -1));
                break;
        }
    }

    // 检查尾页广告上报
    private void reportAdShown(int chapterIndex, int pageStatus, Object key) {
        // 4：页面包含广告的标志位
        if ((pageStatus & 4) != 0) {
            // The log call has an empty body, so this only marks the branch where the page carries
            // an ad.
            log("页面包含广告");
            // 当前页包含广告
            if (key != null) {
                // The key is matched as a string against entry names, so a key that is not an ad
                // name finds nothing and no event is sent.
                ChapterElement ad = findAd(chapterIndex, key.toString());
                if (ad != null) {
                    String adType = null;
                    // Only types 0 to 3 get a label; any other type leaves adType null, so no date
                    // is written and no event is tracked.
                    switch (ad.type) {
                        case 0:
                            adType = ResourceUtil.getString(R.string.ad_chapter_tail_type_picture);
                            break;
                        case 1:
                            adType = ResourceUtil.getString(R.string.ad_chapter_tail_type_talk);
                            break;
                        case 2:
                            adType = ResourceUtil.getString(R.string.ad_chapter_tail_type_red_package);
                            break;
                        case 3:
                            adType = ResourceUtil.getString(R.string.ad_chapter_tail_type_bullet);
                            break;
                    }
                    if (adType != null) {
                        // visible is set only on chapterPosition 1 entries; the date saved under
                        // the id-suffixed key is what loadAds compares against to skip showTimes 1
                        // ads for the rest of the day.
                        if(ad.visible) {
                            //首条广告   记录当日展示
                            ConfigKeys.READ_CONFIG_STORE.putString(ad.name + "READ_CONFIG_FIRST_INSERT_PAGE_SHOW_INFO", DateHelper.getToday());
                        }
                        // Runs on every page change and every scroll change that has bit 4 set, so
                        // the same ad can be tracked many times.
                        AnalyticsHelper.track("bookRead_ADShow",
                                "bookId", String.valueOf(bookId),
                                "chapterId", String.valueOf(chapterIndex),
                                "ADId", ad.name,
                                "ADType", adType);

                    }
                }
            }
        }
    }

    /**
     * 载入页内广告
     */
    public void loadAds() {
        // Clears the flag so that a manager released earlier can load again.
        destroyed = false;
        // The handle is kept so release can cancel it; the request sends the book id as its only
        // parameter.
        request = SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookInsertUrl, new TaggedLogCallbackV2<JSONArray>("ReadEngine") {

            @Override
            public void onResult(JSONArray result, boolean cached) {
                // The map is local and is published only through refreshAds, so a half-built
                // result is never visible to draw or touch code.
                SparseArray<List<ChapterElement>>  ads = new SparseArray<>();
                // Callbacks capture this local counter, so each network result counts only its own
                // images.
                final AtomicInteger pendingImages = new AtomicInteger();
                ReadAdManager.this.pendingImages = pendingImages;
                // Stops parsing early once release has run.
                for (int i = 0, cnt = result.length(); i < cnt && !destroyed; i++) {
                    JSONObject item = result.optJSONObject(i);
                    if (item != null) {
                        String id = item.optString("id");
                        int adType = item.optInt("insertType");
                        int chapNo = item.optInt("chapterId");
                        int paraIdx = item.optInt("paragraphId");
                        int position = item.optInt("insertPosition");

                        //  chapterPosition 1 首条广告 2 紧挨末条广告之前 3 末条广告
                        int visiablePos = item.optInt("chapterPosition", -1);
                        if(visiablePos == 1){
                            //首条广告
                            chapNo = Math.max(readEngine.getCurrentChapterId(), readEngine.getNextChapterId());
                            // showTimes defaults to 2, and only the value 1 triggers the
                            // once-per-day check.
                            int showTimes = item.optInt("showTimes", 2);
                            //首条广告   当日已展示就不展示
                            if (showTimes == 1 && TextUtils.equals(ConfigKeys.READ_CONFIG_STORE.getString(id + "READ_CONFIG_FIRST_INSERT_PAGE_SHOW_INFO", ""), DateHelper.getToday())) {
                                continue;
                            }
                            // Head and last ads are forced to position 4; chapterPosition 2 ads
                            // keep the server's chapterId and insertPosition.
                            position = 4;
                        }else if(visiablePos == 3){
                            //末条广告
                            chapNo = readEngine.getLastChapterId();
                            position = 4;
                        }else if(visiablePos != 2){
                            // Any chapterPosition other than 1, 2 or 3 is dropped.
                            continue;
                        }

                        ChapterElement adElement = null;
                        // insertType 0 is an image ad, 1 a talk ad and 2 a red-packet ad; any
                        // other value leaves adElement null, so nothing is added.
                        if (adType == 0) {
                            // 插图广告
                            int picType = item.optInt("picType");

                            AdChapterElement adImage = new AdChapterElement(id, adType);
                            // The link URL is stored in title.
                            adImage.title =  item.optString("linkUrl");

                            // picType 2 reads a picList array; any other picType reads a single
                            // picUrl.
                            if (picType == 2) {
                                // 多张广告图
                                JSONArray picList = item.optJSONArray("picList");
                                if (picList == null || picList.length() == 0) {
                                    continue;
                                }
                                AdAlbumItemBean[] albumArray = new AdAlbumItemBean[picList.length()];
                                // The loop runs backward and writes to length - 1 - j, so the
                                // array holds the server order reversed; with three pictures,
                                // picList[2] lands at index 0 and picList[0] at index 2.
                                for (int j = picList.length() - 1; j >= 0; j--) {
                                    JSONObject pitObj = picList.optJSONObject(j);
                                    String albumUrl = pitObj.optString("picUrl");
                                    AdAlbumItemBean adAlbum = new AdAlbumItemBean(albumUrl, ReadingUiHelper.getAdChapterTailPath(bookId, albumUrl), pitObj.optInt("vertical"));
                                    albumArray[picList.length() - 1 - j] = adAlbum;
                                    // One count per picture, matching the one loadImageFull call
                                    // made for it below; the refresh fires when the count drops to
                                    // zero.
                                    pendingImages.incrementAndGet();
                                }
                                adImage.albums = albumArray;
                            } else {
                                // 单张广告图
                                String imgUrl = item.optString("picUrl");
                                // Skipped before anything is counted, so the pending total is not
                                // left one too high.
                                if (TextUtils.isEmpty(imgUrl)) {
                                    log("图片类型，无图片，跳过，id=" + id);
                                    continue;// 没有图片url，无法下载图片
                                }
                                // A single image gets vertical -1, unlike album items, which read
                                // it from the server.
                                adImage.albums = new AdAlbumItemBean[]{new AdAlbumItemBean(imgUrl, ReadingUiHelper.getAdChapterTailPath(bookId, imgUrl), -1)};
                                pendingImages.incrementAndGet();
                            }
                            adElement = adImage;
                            adImage.position = position;
                            // paragraphId becomes sortOrder and is passed to the engine as the
                            // ad's place within the chapter.
                            adImage.sortOrder = paraIdx;
                        } else if (adType == 1) {
                            // 话题广告
                            TalkAd adTalk = new TalkAd(id, adType);
                            adElement = adTalk;
                            JSONObject topicDto = item.optJSONObject("talkDto");
                            // A missing or empty talkDto skips the item even though adElement was
                            // already set, because continue bypasses the add step.
                            if (topicDto == null || topicDto.length() == 0) {
                                log("话题类型，无话题，跳过，id=" + id);
                                continue;
                            }
                            adTalk.talkId = topicDto.optString("talkID");
                            adTalk.talkName = topicDto.optString("talkName");
                            adTalk.brief = topicDto.optString("brief");

                            // topicList is optional; when it is absent or empty, topics stays
                            // unset.
                            JSONArray topicList = item.optJSONArray("topicList");
                            if (topicList != null && topicList.length() > 0) {
                                adTalk.topics = new ArrayList<>();
                                for (int k = 0, topicCnt = topicList.length(); k < topicCnt; k++) {
                                    JSONObject topicObj = topicList.optJSONObject(k);
                                    if (topicObj != null) {
                                        TalkAd.Topic topic = new TalkAd.Topic();
                                        topic.topicId = topicObj.optString("topicID");
                                        String userName = topicObj.optString("userName"), nick = topicObj.optString("nick");
                                        topic.userName = VipUtil.getDisplayName(userName, nick);
                                        topic.title = topicObj.optString("title");
                                        // Topic content arrives as HTML and is stored as plain
                                        // spanned text.
                                        topic.content = UgcBeanParser.htmlToPlainSpanned(topicObj.optString("content"));
                                        topic.likeNum = topicObj.optInt("likeNum");
                                        topic.replyNum = topicObj.optInt("replyNum");
                                        topic.type = topicObj.optInt("type");
                                        // The liked state comes from a local lookup by topic id,
                                        // not from the server item.
                                        topic.liked = UgcBeanParser.isTopicLiked(topic.topicId);
                                        adTalk.topics.add(topic);
                                    }
                                }
                            }
                            // delayMillis takes the talk view's maximum height for this kind.
                            adElement.delayMillis = talkAdHandler.getMaxHeight();
                            adElement.position = position;
                            adElement.sortOrder = paraIdx;
                        } else if (adType == 2) {
                            // 红包广告
                            ChapterTextElement adRedPacket = new ChapterTextElement(id, adType);
                            adElement = adRedPacket;
                            adRedPacket.title = item.optString("extensionTitle");
                            adRedPacket.label = item.optString("extensionTxt");
                            adRedPacket.description = item.optString("redPacketTitle");
                            adRedPacket.extra = item.optString("redPacketTxt");
                            adRedPacket.imageUrl = item.optString("exchangeCode");
                            adRedPacket.index = item.optInt("redPacketStatus");
                            JSONObject userInfo = item.optJSONObject("userInfo");
                            if (userInfo != null) {
                                adRedPacket.url = userInfo.optString("avatar");
                                adRedPacket.subtitle = userInfo.optString("username");
                                String nick = userInfo.optString("nick");
                                adRedPacket.icon = VipUtil.getDisplayName(adRedPacket.subtitle, nick);
                                adRedPacket.count = userInfo.optInt("identity");
                            }
                            // delayMillis takes the red-packet view's maximum width.
                            adElement.delayMillis = redPacketAdHandler.getMaxWidth();
                            adElement.position = position;
                            adElement.sortOrder = paraIdx;
                        }
                        if (adElement != null) {
                            //首条广告在首位 | 末条广告在末位  章节内容则加在中间
                            List<ChapterElement> list = ads.get(chapNo);
                            if (list == null) {
                                list = new ArrayList<>();
                                ads.put(chapNo, list);
                            }
                            // Head ads go after any head ads already there but before the first
                            // non-head entry; for example, inserting V2 into [V1, M, L] finds
                            // index 1 and gives [V1, V2, M, L].
                            if(visiablePos == 1){
                                //首条广告在首位
                                adElement.visible = true;
                                if(list.size() == 0){
                                    list.add(adElement);
                                }else{
                                    int toIndex = list.size();
                                    for(int j = 0; j < list.size(); j++){
                                        if(!list.get(j).visible) {
                                            toIndex = j;
                                            break;
                                        }
                                    }
                                    list.add(toIndex, adElement);
                                }
                            }else if (visiablePos == 2){
                                if(list.size() == 0){
                                    list.add(adElement);
                                }else{
                                    int toIndex = list.size();
                                    for(int j = 0; j < list.size(); j++){
                                        if(list.get(j).locked) {
                                            toIndex = j;
                                            break;
                                        }
                                    }
                                    list.add(toIndex, adElement);
                                }

                            }else if(visiablePos == 3){
                                // Marked locked so that later middle ads are inserted before it;
                                // it is always appended at the end.
                                adElement.locked = true;
                                list.add(adElement);
                            }
                        }
                    }
                }

                // 进行耗时任务， 需要异步处理
                if (pendingImages.get() <= 0) {
                    refreshAds(ads);
                } else {
                    // 处理章节末广告或插图
                    for (int i = 0, adCount = ads.size(); i < adCount; i++) {
                        List<ChapterElement> list = ads.valueAt(i);
                        if (list == null) {
                            continue;
                        }

                        for (ChapterElement element : list) {
                            if (element instanceof AdChapterElement) {
                                final AdChapterElement adImage = (AdChapterElement) element;
                                AdAlbumItemBean[] albumArray = adImage.albums;
                                int w = 0, h = 0;
                                // The sizes are parsed from each image URL; when parsing fails, w
                                // and h keep the previous picture's values, or 0 for the first.
                                for (AdAlbumItemBean adAlbum : albumArray) {
                                    Pair<Integer, Integer> size = ImageHelper.parseImageSize(adAlbum.imageUrl);
                                    if (size != null) {
                                        w = ScreenUtil.getScreenWidth();
                                        // The height is scaled to the screen width; for example, a
                                        // 600x900 image on a 1080 px screen gives 900 / 600 * 1080
                                        // = 1620.
                                        h = (int) ((float) size.second / size.first * w);
                                    }
                                    // 下载图片
                                    ImageLoader.loadImageFull(adAlbum.imageUrl, adAlbum.imageLocalPath, new ImageCallback() {

                                        @Override
                                        public void onBitmapLoaded(final String url, @NonNull Bitmap bitmap) {
                                            // Callbacks may come on any thread; refreshAds posts
                                            // its work to the UI thread.
                                            if (pendingImages.decrementAndGet() <= 0) {
                                                refreshAds(ads);
                                            }
                                        }

                                        @Override
                                        public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                                            // Flags the element for removal in refreshAds; one
                                            // flagged picture removes the whole element, including
                                            // its other pictures.
                                            adImage.selected = true;
                                            if (pendingImages.decrementAndGet() <= 0) {
                                                refreshAds(ads);
                                            }
                                        }
                                    }, w, h, ImageLoader.getDefaultConfig());
                                }
                                if (albumArray.length > 1) {
                                    if (w != 0) {
                                        // Uses integer math: a width of 1080 gives 1080 / 9 * 18 =
                                        // 2160.
                                        adImage.delayMillis = w / 9 * 18;
                                    } else {
                                        adImage.delayMillis = ScreenUtil.getScreenHeight();
                                    }
                                } else {
                                    // A single image is capped at screen height; for example, h
                                    // 1620 on a 2340 px screen stays 1620, and an unparsed size
                                    // gives 0.
                                    adImage.delayMillis = Math.min(h, ScreenUtil.getScreenHeight());
                                }
                            } else if(element instanceof  AlbumChapterElement){
                                final AlbumChapterElement adImage = (AlbumChapterElement) element;
                                AdAlbumItemBean[] albumArray = adImage.albumArray;
                                int w = 0, h = 0;
                                for (AdAlbumItemBean adAlbum : albumArray) {
                                    Pair<Integer, Integer> size = ImageHelper.parseImageSize(adAlbum.imageUrl);
                                    if (size != null) {
                                        w = ScreenUtil.getScreenWidth();
                                        h = (int) ((float) size.second / size.first * w);
                                    }
                                    // 下载图片
                                    ImageLoader.loadImageFull(adAlbum.imageUrl, adAlbum.imageLocalPath, new ImageCallback() {

                                        @Override
                                        public void onBitmapLoaded(final String url, @NonNull Bitmap bitmap) {
                                            if (pendingImages.decrementAndGet() <= 0) {
                                                refreshAds(ads);
                                            }
                                        }

                                        @Override
                                        public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                                            // Works like the image branch above, but with the
                                            // hidden flag, which refreshAds also removes.
                                            adImage.hidden = true;
                                            if (pendingImages.decrementAndGet() <= 0) {
                                                refreshAds(ads);
                                            }
                                        }
                                    }, w, h, ImageLoader.getDefaultConfig());
                                }
                                // Always set to the full screen height for this element kind.
                                adImage.delayMillis = ScreenUtil.getScreenHeight();
                            }
                        }
                    }
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)));

    }

    private void refreshAds(final SparseArray<List<ChapterElement>> ads) {
        // Returns early, so the previously published ads stay in place when a result is empty.
        if (ads == null || ads.size() == 0) {
            return;
        }
        final int adsCount = ads.size();
        // 通知UI， 需要在UI线程处理
        Util.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A refresh posted before release is dropped.
                if (destroyed) {
                    return;
                }
                // 去掉图片加载失败的广告
                adsByChapter = new SparseArray<>(adsCount);
                currentAd = null;
                for (int i = 0; i < adsCount; i++) {
                    List<ChapterElement> list = ads.valueAt(i);
                    // Removes the flagged entries from the same list objects that were built
                    // during parsing.
                    Iterator<ChapterElement> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ChapterElement chapterElement = iterator.next();
                        if (chapterElement instanceof AdChapterElement) {
                            if (((AdChapterElement) chapterElement).selected) {
                                iterator.remove();
                            }
                        } else if(chapterElement instanceof AlbumChapterElement){
                            if (((AlbumChapterElement) chapterElement).hidden) {
                                iterator.remove();
                            }
                        }
                    }
                    LogUtil.i("AdImage", "size " + list.size());
                    // Chapters whose entries were all removed are left out of the map.
                    if(list.size()>0){
                        adsByChapter.put(ads.keyAt(i), ads.valueAt(i));
                    }
                }
                log("数据获取完毕，通知UI刷新");
                // Clears the engine first so that re-adding does not duplicate entries from an
                // earlier load.
                readEngine.clearAdElements();
                int size = adsByChapter.size();

                for (int i = 0; i < size; ++i) {
                    List<ChapterElement> adList = adsByChapter.valueAt(i);
                    if (adList == null) {
                        continue;
                    }
                    int chapterIndex = adsByChapter.keyAt(i);
                    for (ChapterElement element : adList) {
                        // Only the first chapter's image URLs are logged.
                        if (i == 0 && element instanceof AdChapterElement) {
                            for (int j = 0; j < ((AdChapterElement) element).albums.length; j++) {
                                LogUtil.e("TTT", "   " + ((AdChapterElement) element).albums[j].imageUrl);
                            }
                        }
                        // Entries are added in list order, which is the head, middle and last
                        // order built during parsing.
                        readEngine.addAdElement(chapterIndex, element.sortOrder, element.position,
                                element.name,element.flags, element.autoOpen, element.targetType, element.delayMillis);
                    }
                }
                // The engine is notified once, after all entries have been added.
                readEngine.notifyAdsChanged();
            }
        });
    }

    /**
     * Goes straight to the tail layer; the ad may be null when nothing matches.
     */
    public boolean onAdTouchDown(int chapterIndex, String adName, MotionEvent event){
        ChapterElement ad = findAd(chapterIndex, adName);

        return tailAdHandler.onAdTap(ad, event);
    }

    /**
     * Stores the flag and key for later hide and show calls; when bit 4 is set, the key is cast to
     * String, so it must be a String or null.
     */
    public void onPageChanged(int chapterIndex, int page, int pageFlag, Object key) {
        log("onPageChanged, chapter=" + chapterIndex + ", pageIndex=" + page + ", pageFlag=" + pageFlag + ", key=" + key);
        this.pageFlag = pageFlag;
        this.currentKey = key;

        if ((pageFlag & 4) != 0) {
            tailAdHandler.switchAd((String) key);
        } else {
            tailAdHandler.resetLayers();
        }
        reportAdShown(chapterIndex, pageFlag, key);
    }

    /**
     * Resets the layers only when the last page reported carried an ad.
     */
    public void onPageHide(){
        if ((pageFlag & 4) != 0) {
            tailAdHandler.resetLayers();
        }
    }

    /**
     * A null key is passed as an empty string instead of null.
     */
    public void onPageShow(){
        if ((pageFlag & 4) != 0) {
            tailAdHandler.switchAd(currentKey == null ? "" : ((String)currentKey));
        }
    }

    /**
     * Does the same work as onPageChanged; the two scroll percentages are only logged.
     */
    public void onScrollChanged(int chapterIndex, float nowPageScroll, float nowSlingPageScroll, int pageFlag, Object key) {
        log("onScrollChanged, chapter=" + chapterIndex + ", startPercent=" + nowPageScroll + ", endPercent=" + nowSlingPageScroll + ", pageFlag=" + pageFlag + ", key=" + key);
        this.pageFlag = pageFlag;
        this.currentKey = key;

        if ((pageFlag & 4) != 0) {
            tailAdHandler.switchAd((String) key);
        } else {
            tailAdHandler.resetLayers();
        }
        reportAdShown(chapterIndex, pageFlag, key);
    }

    /**
     * 绘制各种广告
     *
     * @param chapterIndex 当前页属于哪个章节
     * @param key          当前广告的Key
     * @param width        宽度
     * @param height       高度
     */
    public void drawAd(Canvas canvas, boolean currentPage, int chapterIndex, String key, int width, int height) {

        boolean handled = false;
        // The lookup runs again only when the key or chapter differs from the cached ad's. This
        // avoids a list scan on every draw.
        if(currentAd == null || chapterIndex != currentAdChapter || !TextUtils.equals(key, currentAd.name)) {
            // A null result is cached too, and because currentAd is null the lookup runs again on
            // every draw of a page with no ad.
            currentAd = findAd(chapterIndex, key);
            currentAdChapter = chapterIndex;
        }

        // 分别绘制各种广告，前一个处理了就不再往下绘制
        handled = imageAdHandler.drawAd(canvas, currentPage, currentAd, width, height);

        if(!handled) {
            handled = tailAdHandler.drawAd(canvas, currentPage, currentAd, width, height);
        }

        if(!handled) {
            handled = textAdHandler.drawAd(canvas, currentPage, currentAd, width, height);
        }

        if(!handled){
            handled = redPacketAdHandler.drawAd(canvas, currentPage, currentAd, width, height);
        }

        if(!handled){
            handled = talkAdHandler.drawAd(canvas, currentPage, currentAd, width, height);
        }
    }

    /**
     * 处理广告的touch事件
     *
     * @param chapterIndex 广告页属于哪个章节
     * @param key          广告的唯一ID
     * @param event        触摸事件
     * @return 是否消费此触摸事件
     */
    public boolean onAdTouch(int chapterIndex, String key, MotionEvent event){
        // Each handler receives the same possibly null ad and must decide for itself whether the
        // event is its own.
        boolean handled = false;
        ChapterElement ad = findAd(chapterIndex, key);

        // 分别调用各种广告的onAdTouch事件
        if (!handled) {
            // The first check always passes, because handled starts as false.
            handled = imageAdHandler.onAdTouch(ad, event);
        }

        if (!handled) {
            handled = tailAdHandler.onAdTouch(ad, event);
        }

        if (!handled) {
            handled = textAdHandler.onAdTouch(ad, event);
        }

        if (!handled) {
            handled = redPacketAdHandler.onAdTouch(ad, event);
        }

        if (!handled) {
            handled = talkAdHandler.onAdTouch(ad, event);
        }

        // Returns true when any handler consumed the event, using the same order as drawAd.
        return handled;
    }

    // 调试日志，当前不输出
    private void log(String msg) {
    }

}
