/*
 * Keeps a reading record as one underscore-joined string in the user store, which
 * saveReadingRecord builds up and reportReadingRecord sends as an analytics event and then clears.
 * The other helpers are separate from that record. They read page text from a ReadEngine, check
 * whether a chapter is cached, toast certain order errors, log under the ReadEngine tag, force a
 * view through an exact measure and layout, and track clicks on setting buttons.
 */
package reader.ad;

import android.text.TextUtils;
import android.view.View;

import analytics.AnalyticsHelper;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.ui.NumberParser;
import reader.ReadEngine;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class ReadingUtil {
    public static final String TAG = "ReadEngine";

    /**
     * A null engine gives an empty string instead of failing; otherwise the engine is asked with a
     * fixed third argument of 100.
     */
    public static String getPageText(ReadEngine mReadEngine, int paragraphIndex, int elementIndex) {
        if (mReadEngine == null) {
            return "";
        }
        return mReadEngine.getContentText(paragraphIndex, elementIndex, 100);
    }

    /**
     * 获取阅读记录信息
     *
     * @return bookId_chapter_ids_during(书id_章id列表_时长)
     */
    public static String getReadingRecordInfo() {
        return ConfigKeys.USER_STORE.getString("READ_READING_RECORD_INFO", "");
    }

    /**
     * 时长小于30s时设置preventSensorTrack
     */
    private static final long LEAST_TIME_FOR_REPORT_READING_RECORD = 30;

    /**
     * 上报阅读记录
     */
    public static void reportReadingRecord() {
        String info = getReadingRecordInfo();
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // The record has the form bookId_chapter_ids_duration, so only a four-part string is
        // reported and cleared; a string of any other shape stays stored.
        String strs[] = info.split("_");
        if (strs.length == 4) {
            String chapterStrs[] = strs[2].split(",");
            // The ids part is counted one short: "1,2,3" splits into 3 entries and gives
            // chapterCount 2, while an empty ids part splits into one empty entry and gives 0.
            int chapterCount = chapterStrs.length > 0 ? chapterStrs.length - 1 : 0;
            long time = NumberParser.parseLong(strs[3]);
            // Turns milliseconds into whole seconds, rounding up: 2500 ms becomes 2 + 1 = 3 s,
            // while 2000 ms stays 2 s.
            time = time / 1000 + (time % 1000 > 0 ? 1 : 0);
            LogUtil.i("CCC", "    " + info);
            // A session under 30 s still sends the event, but with preventSensorTrack set to true.
            boolean preventSensorTrack = time < LEAST_TIME_FOR_REPORT_READING_RECORD ? true : false;
            AnalyticsHelper.track("bookRead_record",
                    "bookId", NumberParser.parseInt(strs[0]),
                    "chapterId", NumberParser.parseInt(strs[1]),
                    "chapterCount", chapterCount,
                    "during", time,
                    "umengEventId", "bookRead-during",
                    "preventSensorTrack", preventSensorTrack);
            // 清空记录的数据
            ConfigKeys.USER_STORE.putString("READ_READING_RECORD_INFO", "");
        }
    }

    /**
     * 保存阅读记录信息
     *
     * @param bookId  书Id
     * @param chapter 章Id
     * @param ids     上报的章节Id
     * @param during  时长
     */
    public static void saveReadingRecord(int bookId, int chapter, String ids, long during) {
        String info = getReadingRecordInfo();
        // The new book, chapter and ids replace the stored ones, while the duration adds up: with
        // 4000 stored and 1500 passed, the saved string ends in 5500.
        String saveInfo = bookId + "_" + chapter + "_" + ids + "_";
        if (!TextUtils.isEmpty(info)) {
            String time = info.split("_")[3];
            during += NumberParser.parseLong(time);
        }
        saveInfo += during;
        ConfigKeys.USER_STORE.putString("READ_READING_RECORD_INFO", saveInfo);
    }

    /**
     * 是否已缓存章节
     */
    public static boolean isChapterCached(int bookId, int chapterId) {
        // A chapter counts as cached only when its file exists and DRM data is also stored for it;
        // if either is missing the result is false.
        return FileUtil.isExists(ReadEngine.getChapterFilePath(bookId, chapterId)) &&
                !TextUtils.isEmpty(ReadDrmInfoHelper.getDrmData(bookId, chapterId));
    }

    /**
     * 批量订阅提交订阅或者验证订阅时服务器状态错误，添加toast提示
     */
    public static boolean handleOrderError(boolean isAudio, NetException e, boolean bFree) {
        // Only these two server codes show the toast and return true; any other code, or a null
        // exception, returns false and leaves the caller to handle it.
        if (e != null && (e.code == 10000 ||
                e.code == 4014)) {
            int resId = isAudio ? R.string.audio_batch_order_tips_after_all_buy : R.string.batch_order_tips_after_all_buy;
            ToastUtil.showToast(ResourceUtil.getString(resId), bFree);
            return true;
        }
        return false;
    }

    /**
     * 打印log
     */
    public static void logInfo(String msg) {
        LogUtil.i(TAG, msg);
    }

    /**
     * 对view调用 measure 和 layout
     */
    public static void measureAndLayout(View view, int widthSpec, int heightSpec) {
        if (view == null) {
            return;
        }
        // The incoming sizes are wrapped as EXACTLY specs, so the view ends up exactly that many
        // pixels wide and high and is placed at 0,0.
        widthSpec = View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY);
        heightSpec = View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * The monitorId is sent as a string under the bookId property.
     */
    public static void trackSettingClick(int monitorId, String button) {
        AnalyticsHelper.track(
                "bookRead_FunctionClick",
                "bookId", String.valueOf(monitorId),
                "buttonName", button,
                "umengEventId", "bookRead-settingclick"
        );
    }
}
