/*
 * Static helper that connects the reading screen to the rest of the app. It builds the ReaderStyle
 * that ReadEngine draws with, reads page, chapter and bookmark state from whichever
 * ReadingActivity is in front, and sends dialogs and toasts through ToastUtil with the night-mode
 * flag read at call time. A family of color methods picks card colors and two-stop gradient
 * backgrounds by one precedence: night mode, then a supplied skin, then the green or brown
 * background, then the default. It also tears down a book's tasks, records and folders, and
 * fetches the server time, handing it to JNIUtil and then to an optional callback. The class holds
 * no state of its own; everything comes from ReadConfig, AbsAppHelper's current activity or the
 * arguments.
 */
package app.reading.helper;

import android.graphics.drawable.GradientDrawable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.jni.JNIUtil;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.File;

import app.permission.ToastUtil;

import org.json.JSONObject;

import app.download2.Observer;

import reader.ad.ReadDrmInfoHelper;
import reader.ad.ReadingUtil;
import reader.ad.BookMarkHelper;
import reader.ad.ReadFontConfig;
import reader.ad.ReadConfig;

import ui.dialog.DialogCallback;

import app.download3.TaskHelper;

import reader.ReadEngine;

import app.download.TaskManager;

import app.net.SignedNetHelper;

import net.ellazo.ResultCallbackAdapter;
import net.ellazo.Param;

import layout.ReaderStyle;

import app.api.ApiEndpoints;
import app.api.AppPaths;
import constants.UiConstants;

import app.publish.ReadPresenter;
import app.publish.ReadCatalogPresenter;

import app.theme.ThemeUtil;

public class ReadingUiHelper {

    /**
     * Bundle keys and type codes published for callers; nothing in this class reads them.
     */
    public static final String KEY_FREE_COUNT = "freeCount";
    public static final String KEY_READ_POSITION = "readPosition";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_EXTERN = "extern";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_TOPIC_ID = "topicId";
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final String KEY_ATTITUDE_LABEL = "BUNDLE_ATTITUDE_LABEL";
    public static final String KEY_LOCATION = "BUNDLE_LOCATION";
    public static final String KEY_START_CHAPTER = "startChapter";

    /**
     * Only forwards to ReadingUtil.reportReadingRecord; no other setup happens here.
     */
    public static void initReadingUtil() {
        ReadingUtil.reportReadingRecord();
    }

    /**
     * Builds one complete ReaderStyle and installs it in ReadEngine. It returns at once when
     * ReadEngine reports a style as ready, so calling it again after a setting changes does not
     * rebuild the style.
     */
    public static void initBookmarkStyle() {
        if (ReadEngine.isStyleReady()) {
            return;
        }
        // Runs before any ReadConfig or ReadFontConfig value below is read, so the style is filled
        // in after the stored settings are loaded.
        ReadConfig.loadSettings();

        // The anonymous subclass supplies the pixel size of 1dp as the base unit.
        ReaderStyle readerStyle = new ReaderStyle() {
            @Override
            public int computeBaseUnit() {
                return ResourceUtil.getDimen(R.dimen.dp_1);
            }
        };

        readerStyle.bookDirectory = AppPaths.getBooksDir();
        // The bookmark icon is drawn at 18dp by 33dp. The same shape is tinted with the day
        // highlight color for bookmarkIcon and the night one for nightBookmarkIcon.
        int width = ResourceUtil.getDimen(R.dimen.dp_18);
        int height = ResourceUtil.getDimen(R.dimen.dp_33);
        readerStyle.bookmarkIcon = ImageUtil.getVectorDrawable(R.drawable.ic_shuqian,
                ResourceUtil.getColor(R.color.Reading_Bg_HighLight), width, height);
        readerStyle.nightBookmarkIcon = ImageUtil.getVectorDrawable(R.drawable.ic_shuqian,
                ResourceUtil.getColor(R.color.Reading_Bg_HighLight_night), width, height);
        // Logging and paragraph marks are both switched off here. The night flag is copied once,
        // so this style object keeps the value it had when it was built.
        readerStyle.loggingEnabled = false;
        readerStyle.nightMode = ReadConfig.isNightMode();

        // Day and night colors are set in pairs, for text, title bar, background and both
        // highlight kinds, so the style carries both variants at once.
        readerStyle.textColor = ReadConfig.TEXT_COLOR_80;
        readerStyle.nightTextColor = ReadConfig.TEXT_COLOR_80_NIGHT;
        readerStyle.textSize = ReadFontConfig.getTextSizePx();
        readerStyle.typeface = ReadFontConfig.getTypeface();
        readerStyle.backgroundColor = ReadConfig.getBgColor();
        readerStyle.nightBackgroundColor = ReadConfig.NIGHT_BG_COLOR;
        readerStyle.rowSpacing = ReadFontConfig.getRowSpacingPx();
        readerStyle.lineHeight = ReadFontConfig.getLineHeight();

        // The indent count and the left-tap page-turn choice come from user settings. The bar
        // heights and insets come from fixed ReadConfig constants.
        readerStyle.indentCharCount = ReadConfig.getParagraphIndentWordCount();
        readerStyle.gotoNextPageByClickLeft = ReadConfig.isGotoNextPageByClickLeft();
        // Portrait uses TITLEBAR_HEIGHT, while landscape uses the smaller fixed DP_32 value.
        readerStyle.titleBarHeight = ReadConfig.TITLEBAR_HEIGHT;
        readerStyle.landscapeTitleBarHeight = ReadConfig.DP_32;

        readerStyle.titleBarTextSize = ReadConfig.TITLEBAR_TEXT_SIZE;
        readerStyle.titleBarTextColor = ReadConfig.TEXT_COLOR_40;
        readerStyle.nightTitleBarTextColor = ReadConfig.TEXT_COLOR_40_NIGHT;
        readerStyle.bottomInset = ReadConfig.DP_40;
        readerStyle.horizontalPadding = ReadFontConfig.getHorizontalPadding();

        // The status bar height is measured once, when the style is built.
        readerStyle.statusBarHeight = BarUtil.getStatusBarHeight();
        readerStyle.selectionEnd = 0;
        readerStyle.highlightColor = ReadConfig.HIGHLIGHT_BG_COLOR;
        readerStyle.nightHighlightColor = ReadConfig.HIGHLIGHT_BG_COLOR_NIGHT;
        readerStyle.ttsHighlightColor = ReadConfig.TTS_HIGHLIGHT_BG_COLOR;
        readerStyle.nightTtsHighlightColor = ReadConfig.TTS_HIGHLIGHT_BG_COLOR_NIGHT;
        readerStyle.paragraphMarksEnabled = false;
        readerStyle.pageTurnMode = ReadConfig.getPageTurnMode();
        readerStyle.floatMargin = ReadConfig.FLOAT_MARGIN;
        // setStyle is the last step, so the engine receives a style whose fields are all filled
        // in.
        ReadEngine.setStyle(readerStyle);
    }

    /**
     * Returns false whenever the front activity is not a ReadingActivity. Otherwise it asks that
     * activity's fragment engine. getCurActivity is called twice, and the cast relies on both
     * calls returning the same activity.
     */
    public static boolean isCurrentPageBookmarked() {
        if (AbsAppHelper.getCurActivity() instanceof ReadingActivity) {
            return ((ReadingActivity) AbsAppHelper.getCurActivity()).fragment.readEngine.hasBookmark();
        }
        return false;
    }

    public static boolean isReadingActivityShown() {
        return AbsAppHelper.getCurActivity() instanceof ReadingActivity;
    }

    public static boolean isNightMode() {
        return ReadConfig.isNightMode();
    }

    /**
     * True only when a ReadingActivity is in front and reports its page as not yet loaded. Any
     * other front activity yields false.
     */
    public static boolean isReadingLocked() {
        if (AbsAppHelper.getCurActivity() instanceof ReadingActivity) {
            return !((ReadingActivity) AbsAppHelper.getCurActivity()).isPageLoaded();
        }
        return false;
    }

    /**
     * The dialog methods form a chain: showConfirmDialog passes a null title to
     * showOkCancelDialog, which fixes the ok/cancel button array. All of them end here, where the
     * current night flag is passed to ToastUtil.
     */
    public static void showDialogWithButtons(String title, String message, int buttonArrayRes, DialogCallback callback) {
        ToastUtil.showDialog(title, message, buttonArrayRes, callback, null, ReadConfig.isNightMode());
    }

    public static void showOkCancelDialog(String title, String message, DialogCallback callback) {
        showDialogWithButtons(title, message, R.array.btn_ok_cancel, callback);
    }

    public static void showConfirmDialog(String message, DialogCallback callback) {
        showOkCancelDialog(null, message, callback);
    }

    /**
     * The night flag is passed to dismissDialog as well, matching how the dialog was shown.
     */
    public static void dismissDialog() {
        ToastUtil.dismissDialog(ReadConfig.isNightMode());
    }

    /**
     * Plain toast with no action. It goes through the same chain as the action variants, with a
     * null action and null action data.
     */
    public static void showToast(String message) {
        showToastWithAction(message, null);
    }

    public static void showToastWithAction(String message, Runnable action) {
        showToastWithActionData(message, action, null);
    }

    /**
     * Every action-toast variant ends here, and the night flag is read at the moment of the call.
     */
    public static void showToastWithActionData(String message, Runnable action, Object actionData) {
        ToastUtil.showActionToast(message, action, actionData, ReadConfig.isNightMode());
    }

    /**
     * Resolves the string resource, then uses the plain showToast path rather than the
     * action-toast path used by showToast(String).
     */
    public static void showToastRes(int textRes) {
        showToastText(ResourceUtil.getString(textRes));
    }

    public static void showToastText(String message) {
        ToastUtil.showToast(message, ReadConfig.isNightMode());
    }

    /**
     * Only starts a DRM task through TaskHelper with the given book, key, type and observer;
     * nothing else is built here.
     */
    public static void showPopup(int bookId, String key, int type, Observer observer) {
        TaskHelper.startDrmTask(bookId, key, type, observer);
    }

    /**
     * Removes everything tied to one book, in order: background tasks keyed by the id as text
     * (book 42 cancels tasks under "42"), DRM records, bookmarks, the ThemeUtil reading directory,
     * then the book directory. The returned flag reflects only that last directory deletion.
     */
    public static boolean delete(int bookId) {
        TaskManager.getInstance().cancelAllBackgroundTask(String.valueOf(bookId));
        ReadDrmInfoHelper.deleteByBook(bookId);
        BookMarkHelper.deleteMarksOfBook(bookId);
        FileUtil.deleteDir(new File(ThemeUtil.readingDir(bookId)));
        String bookDir = AppPaths.getBookDirById(bookId);
        return FileUtil.deleteDir(new File(bookDir));
    }

    /**
     * Falls back to 0 when no ReadingActivity is in front, the same value as the first page index.
     */
    public static int getReadingPosition() {
        if (AbsAppHelper.getCurActivity() instanceof ReadingActivity) {
            return ((ReadingActivity) AbsAppHelper.getCurActivity()).getPageIndex();
        }
        return 0;
    }

    /**
     * The engine's chapter id is converted with String.valueOf; when no ReadingActivity is in
     * front the result is the empty string.
     */
    public static String getReadingChapterId() {
        if (AbsAppHelper.getCurActivity() instanceof ReadingActivity) {
            return String.valueOf(((ReadingActivity) AbsAppHelper.getCurActivity()).fragment.readEngine.getCurrentChapterId());
        }
        return "";
    }

    /**
     * Precedence example: with isSkin true and night mode on, the night color wins even when
     * skinInfo is given. With isSkin false, the default color is returned whatever the night or
     * background settings are.
     */
    public static int getContentCardBgColor(boolean isSkin, SimpleReadSkinInfo skinInfo) {
        if (isSkin && ReadConfig.isNightMode()) {
            return ResourceUtil.getColor(R.color.Bg_NightContentCardBk);
        } else if (isSkin && skinInfo != null) {
            return skinInfo.colorBgContentCardBk;
        } else if (isSkin && !ReadConfig.isDefaultBgColor()) {
            // Any non-default background that is not green falls through to the brown color.
            if (ReadConfig.isGreenBg()) {
                return ResourceUtil.getColor(R.color.Bg_GreenContentCardBk);
            }
            return ResourceUtil.getColor(R.color.Bg_BrownContentCardBk);
        }
        return ResourceUtil.getColor(R.color.Bg_DefaultContentCardBk);
    }

    /**
     * Uses the same four-step order as getContentCardBgColor, taking the reading card color from
     * the skin instead.
     */
    public static int getReadingContentCardColor(boolean isSkin, SimpleReadSkinInfo skinInfo) {
        if (isSkin && ReadConfig.isNightMode()) {
            return ResourceUtil.getColor(R.color.Reading_Bg_NightContentCard);
        } else if (isSkin && skinInfo != null) {
            return skinInfo.colorReadingBgContentCard;
        } else if (isSkin && !ReadConfig.isDefaultBgColor()) {
            if (ReadConfig.isGreenBg()) {
                return ResourceUtil.getColor(R.color.Reading_Bg_GreenContentCard);
            }
            return ResourceUtil.getColor(R.color.Reading_Bg_BrownContentCard);
        }
        return ResourceUtil.getColor(R.color.Reading_Bg_DefaultContentCard);
    }

    /**
     * Has no skin step, so it goes from night mode straight to the green or brown check.
     */
    public static int getFloatCardColor(boolean isSkin) {
        if (isSkin && ReadConfig.isNightMode()) {
            return ResourceUtil.getColor(R.color.Reading_Bg_NightFloatCard);
        } else if (isSkin && !ReadConfig.isDefaultBgColor()) {
            if (ReadConfig.isGreenBg()) {
                return ResourceUtil.getColor(R.color.Reading_Bg_GreenFloatCard);
            }
            return ResourceUtil.getColor(R.color.Reading_Bg_BrownFloatCard);
        }
        return ResourceUtil.getColor(R.color.Reading_Bg_DefaultFloatCard);
    }

    /**
     * Makes a new left-to-right two-color gradient on each call, rounded by
     * UiConstants.CORNER_RADIUS, so callers can change the result without affecting other views.
     */
    public static GradientDrawable createGradientDrawable(int startColor, int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(new int[]{startColor, endColor});
        gradientDrawable.setCornerRadius(UiConstants.CORNER_RADIUS);
        return gradientDrawable;
    }

    /**
     * Picks a start and end color by the same precedence as the card colors, with the skin
     * supplying its quoted pair, and wraps them with createGradientDrawable.
     */
    public static GradientDrawable getQuotedBgDrawable(boolean isSkin, SimpleReadSkinInfo skinInfo) {
        int startColor, endColor;
        if (isSkin && ReadConfig.isNightMode()) {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_end);
        } else if (isSkin && skinInfo != null) {
            startColor = skinInfo.quotedStartColor;
            endColor = skinInfo.quotedEndColor;
        } else if (isSkin && !ReadConfig.isDefaultBgColor()) {
            if (ReadConfig.isGreenBg()) {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_end);
            } else {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_end);
            }
        } else {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_end);
        }
        return createGradientDrawable(startColor, endColor);
    }

    /**
     * Same structure as getQuotedBgDrawable, using the cao color resources and the skin's cao
     * pair.
     */
    public static GradientDrawable getCaoBgDrawable(boolean isSkin, SimpleReadSkinInfo skinInfo) {
        int startColor, endColor;
        if (isSkin && ReadConfig.isNightMode()) {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_cao_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_cao_end);
        } else if (isSkin && skinInfo != null) {
            startColor = skinInfo.caoStartColor;
            endColor = skinInfo.caoEndColor;
        } else if (isSkin && !ReadConfig.isDefaultBgColor()) {
            if (ReadConfig.isGreenBg()) {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_cao_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_cao_end);
            } else {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_cao_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_cao_end);
            }
        } else {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_cao_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_cao_end);
        }
        return createGradientDrawable(startColor, endColor);
    }

    /**
     * Same structure again, using the geng resources and the skin's geng pair.
     */
    public static GradientDrawable getGengBgDrawable(boolean isSkin, SimpleReadSkinInfo skinInfo) {
        int startColor, endColor;
        if (isSkin && ReadConfig.isNightMode()) {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_geng_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_geng_end);
        } else if (isSkin && skinInfo != null) {
            startColor = skinInfo.gengStartColor;
            endColor = skinInfo.gengEndColor;
        } else if (isSkin && !ReadConfig.isDefaultBgColor()) {
            if (ReadConfig.isGreenBg()) {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_geng_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_geng_end);
            } else {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_geng_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_geng_end);
            }
        } else {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_geng_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_geng_end);
        }
        return createGradientDrawable(startColor, endColor);
    }

    /**
     * Same structure again, using the zan resources and the skin's zan pair.
     */
    public static GradientDrawable getZanBgDrawable(boolean isSkin, SimpleReadSkinInfo skinInfo) {
        int startColor, endColor;
        if (isSkin && ReadConfig.isNightMode()) {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_zan_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_NightHuifuyinyong_zan_end);
        } else if (isSkin && skinInfo != null) {
            startColor = skinInfo.zanStartColor;
            endColor = skinInfo.zanEndColor;
        } else if (isSkin && !ReadConfig.isDefaultBgColor()) {
            if (ReadConfig.isGreenBg()) {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_zan_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenHuifuyinyong_zan_end);
            } else {
                startColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_zan_start);
                endColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownHuifuyinyong_zan_end);
            }
        } else {
            startColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_zan_start);
            endColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultHuifuyinyong_zan_end);
        }
        return createGradientDrawable(startColor, endColor);
    }

    /**
     * Dispatches on the presenter's type. For a ReadPresenter, page updates the main menu
     * progress; for a ReadCatalogPresenter, it is used as a chapter index. Any other presenter is
     * ignored.
     */
    public static void notifyPageChanged(FragmentPresenter presenter, int page) {
        if (presenter instanceof ReadPresenter) {
            ((ReadPresenter) presenter).getView().getMainMenu().updateProgress(page);
        } else if (presenter instanceof ReadCatalogPresenter) {
            ((ReadCatalogPresenter) presenter).setChapterIndex(page);
        }
    }

    /**
     * A ReadPresenter only refreshes the current page and uses neither bound. A
     * ReadCatalogPresenter selects startPage with scrolling. endPage is read by neither branch.
     */
    public static void notifyPageRangeChanged(FragmentPresenter presenter, int startPage, int endPage) {
        if (presenter instanceof ReadPresenter) {
            ((ReadPresenter) presenter).getView().readEngine.refreshPage();
        } else if (presenter instanceof ReadCatalogPresenter) {
            ((ReadCatalogPresenter) presenter).selectChapterWithScroll(startPage);
        }
    }

    /**
     * The suffix is appended directly to the getBookDirById string with no separator added. The
     * file name is the chapter id's hashCode, so "abc" gives .adChapterTail/96354. A null
     * chapterId throws NullPointerException.
     */
    public static String getAdChapterTailPath(int bookId, String chapterId) {
        return AppPaths.getBookDirById(bookId) + ".adChapterTail" + File.separator + chapterId.hashCode();
    }

    /**
     * Refreshes only when ToastUtil's top fragment is a ReadingFragment; otherwise it does
     * nothing.
     */
    public static void refreshReadingFragment() {
        BaseFragment curFragment = ToastUtil.getTopFragment();
        if (curFragment instanceof ReadingFragment) {
            ((ReadingFragment) curFragment).readEngine.refreshPage();
        }
    }

    /**
     * Each request reports once, either from the parse path or from the network error path.
     */
    public interface ServerTimeCallback {
        /**
         * 获取服务器时间完成
         *
         * @param result     true:获取成功，false:获取失败
         * @param serverTime 服务器时间
         */
        void onResult(boolean result, long serverTime);
    }

    /**
     * 获取服务器时间并设置到内核
     *
     * @param callback 结果回调
     */
    public static void requestServerTime(ServerTimeCallback callback) {
        // Defaults to parsing the time, so the callback receives a real timestamp on success.
        requestServerTimeWithFlag(callback, true);
    }

    /**
     * 获取服务器时间并设置到内核
     *
     * @param callback   结果回调
     * @param getTimeRes 是否需要解析服务器时间，为 true 时 callback 的 serverTime 才有值，否则为0
     */
    public static void requestServerTimeWithFlag(ServerTimeCallback callback, boolean getTimeRes) {
        // Sends a null source.
        requestServerTimeWithSource(callback, getTimeRes, null);
    }

    /**
     * 获取服务器时间并设置到内核
     *
     * @param callback   结果回调
     * @param getTimeRes 是否需要解析服务器时间，为 true 时 callback 的 serverTime 才有值，否则为0
     * @param source     请求来源
     */
    public static void requestServerTimeWithSource(final ServerTimeCallback callback, final boolean getTimeRes, String source) {
        // Fetches the timestamp URL with a signed GET, passing source as a request parameter. The
        // adapter turns both the reply and a network failure into one callback call.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.encTimestampUrl, new ResultCallbackAdapter<Object>() {
            @Override
            public void onResult(Object jsonObject, boolean isSuccess) {
                try {
                    // The reply is re-parsed from its string form. A null reply throws here and is
                    // reported as (false, 0).
                    JSONObject obj = new JSONObject(jsonObject.toString());
                    String data = obj.optString("data");
                    // The raw data value goes to the native side before the callback, so it is set
                    // even when callback is null or decoding fails later.
                    JNIUtil.setServerTime(data);
                    if (callback != null) {
                        // Only when getTimeRes is true is the value decrypted and parsed as a
                        // long. A decrypt or number error ends in the catch block after
                        // setServerTime has already run.
                        long time = getTimeRes ? Long.parseLong(JNIUtil.decryptByPubicKey(data)) : 0;
                        callback.onResult(true, time);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(false, 0);
                    }
                }
            }

            @Override
            public void onError(NetException netException) {
                // On a network error setServerTime is not called, and the callback gets (false,
                // 0).
                if (callback != null) {
                    callback.onResult(false, 0);
                }
            }
        }, Param.ofType1("source", source));
    }

    /**
     * Only forwards to ToastUtil.release.
     */
    public static void release() {
        ToastUtil.release();
    }

    /**
     * Writes the flag to ReadConfig. Dialogs, toasts and color methods read it on their next call,
     * but the nightMode field already stored in a ReaderStyle is not changed here.
     */
    public static void setNightModeEnabled(boolean nightMode) {
        ReadConfig.setNightMode(nightMode);
    }
}
