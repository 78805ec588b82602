/*
 * Central navigation helper: static methods open app screens by packing arguments into a Bundle
 * and launching a page in one of three ways. Most go through RouterHelper by fragment class or web
 * address; bottom-sheet style pages go through startNotFullscreen, which hosts the fragment in
 * NotFullscreenActivity started for result from the current activity; reading, video and home are
 * launched with explicit Intents. jump turns native-scheme deep links into these calls by prefix
 * matching and query parameters. Many entry points first check LoginChecker, SwitchConfig or
 * VipUtil and quietly stop when a check fails. Overloads fill in defaults and funnel into the
 * fullest variant; pendingNewActivity and homeActivityRef are static state shared between calls.
 */
package app.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.model.route.RouterHelper;
import com.dralaro.reader.ad.ui.fragment.ADWelfareFragment;
import com.dralaro.reader.ad.ui.fragment.ReadCouponRecordFragment;
import com.dralaro.reader.app.ui.activity.NotFullscreenActivity;
import com.dralaro.reader.app.ui.fragment.TestConfigFragment;
import com.dralaro.reader.audio.ui.fragment.AudioCatalogueFragment;
import com.dralaro.reader.audio.ui.fragment.AudioCountDownFragment;
import com.dralaro.reader.audio.ui.fragment.AudioMoreFragment;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.audio.ui.fragment.AudioSpeedFragment;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.common.ui.fragment.ReportFragment;
import com.dralaro.reader.common.ui.fragment.SelectMenuFragment;
import com.dralaro.reader.fee.model.bean.FeeSkinInfo;
import com.dralaro.reader.fee.model.bean.OrderBean;
import com.dralaro.reader.fee.ui.fragment.BatchOrderFragment;
import com.dralaro.reader.fee.ui.fragment.ChapterOrderFragment;
import com.dralaro.reader.fee.ui.fragment.RechargeFragment;
import com.dralaro.reader.fee.ui.fragment.ShortVIPFragment;
import com.dralaro.reader.fee.ui.fragment.VIPMultiFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.homeframe.ui.fragment.ThanksFragment;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.login.ui.fragment.SetPwdFragment;
import com.dralaro.reader.login.ui.fragment.VerifyPhoneFragment;
import com.dralaro.reader.matisse.MimeType;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.matisse.ui.PreviewFragment;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.fragment.BookDesFragment;
import com.dralaro.reader.read.ui.fragment.ReadCatalogueFragment;
import com.dralaro.reader.read.ui.fragment.ReadMultiPicFragment;
import com.dralaro.reader.read.ui.fragment.ReadPublishUgcFragment;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.reader.share.ui.fragment.ShareFragment;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.fragment.ChapterTopicListFragment;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.ugc.ui.fragment.PublishSelectFragment;
import com.dralaro.reader.ugc.ui.fragment.ReadDynamicDetailFragment;
import com.dralaro.reader.ugc.ui.fragment.ReplyDetailsFragment;
import com.dralaro.reader.ugc.ui.fragment.ReplyPublishFragment;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.user.ui.fragment.AboutFragment;
import com.dralaro.reader.user.ui.fragment.AccountSafetyFragment;
import com.dralaro.reader.user.ui.fragment.BrowseHistoryFragment;
import com.dralaro.reader.user.ui.fragment.EditProfileFragment;
import com.dralaro.reader.user.ui.fragment.FansFragment;
import com.dralaro.reader.user.ui.fragment.FollowFragment;
import com.dralaro.reader.user.ui.fragment.MineChapterTopicFragment;
import com.dralaro.reader.user.ui.fragment.MinePublishFragment;
import com.dralaro.reader.user.ui.fragment.MyAccountFragment;
import com.dralaro.reader.user.ui.fragment.MyThanksInfoFragment;
import com.dralaro.reader.user.ui.fragment.NotifyReplyFragment;
import com.dralaro.reader.user.ui.fragment.OrderDetailFragment;
import com.dralaro.reader.user.ui.fragment.OrderRecordFragment;
import com.dralaro.reader.user.ui.fragment.PrivacySetFragment;
import com.dralaro.reader.user.ui.fragment.RechargeRecordFragment;
import com.dralaro.reader.user.ui.fragment.RecordSelectDateFragment;
import com.dralaro.reader.user.ui.fragment.RedeemCodeFragment;
import com.dralaro.reader.user.ui.fragment.SetFragment;
import com.dralaro.reader.user.ui.fragment.UnRegisterFragment;
import com.dralaro.reader.user.ui.fragment.UpdateNotifyFragment;
import com.dralaro.reader.user.ui.fragment.UserHomeFragment;
import com.dralaro.reader.user.ui.fragment.VIPRecordFragment;
import com.dralaro.reader.user.ui.fragment.VoucherRecordFragment;
import com.dralaro.reader.user.ui.fragment.WorksFragment;
import com.dralaro.reader.video.activity.VideoPlayActivity;
import com.dralaro.reader.video.fragment.VideoEndFragment;
import com.dralaro.reader.video.fragment.VideoEpisodeFragment;
import com.dralaro.reader.video.fragment.VideoMoreFragment;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.reader.world.bean.ReceiveBooksBean;
import com.dralaro.reader.world.ui.fragment.BookCommentFragment;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.world.ui.fragment.PastTicketsRankFragment;
import com.dralaro.reader.world.ui.fragment.RankListFragment;
import com.dralaro.reader.world.ui.fragment.ReadTailFragment;
import com.dralaro.reader.world.ui.fragment.ReceiveSuccessFragment;
import com.dralaro.reader.world.ui.fragment.SearchFragment;
import com.dralaro.reader.world.ui.fragment.SingleFragment;
import com.dralaro.reader.world.ui.fragment.TagDetailFragment;
import com.dralaro.reader.world.ui.fragment.TalkDetailFragment;
import com.dralaro.reader.world.ui.fragment.TypeDetailFragment;
import com.dralaro.reader.world.ui.fragment.TypeListFragment;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.StringUtil;

import analytics.SwitchConfig;

import app.ui.DeviceUtil2;
import app.ui.NumberParser;
import app.ui.card.ContentCardUtil;
import app.fee.FeeHelper;
import picker.MatisseBuilder;
import share.ShareHelper;
import account.VipUtil;
import app.login.LoginChecker;
import reader.ReadEngine;
import reader.ad.ReadConfig;
import reader.ad.SkinLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppRouter {

    /**
     * Deep-link targets understood by jump. Each one is matched with startsWith, so any text after
     * the path, such as a query string, still selects that branch.
     */
    public static final String URL_HOME_JUMP = "dralaro://native/home/jump";
    public static final String URL_BOOK_READING = "dralaro://native/book/reading";
    public static final String URL_WORLD_HOME = "dralaro://native/world/home";
    public static final String URL_USER_RECHARGE = "dralaro://native/user/recharge";
    public static final String URL_WORLD_CHANNEL = "dralaro://native/world/channel";
    public static final String URL_BOOK_RANK = "dralaro://native/book/rank";
    public static final String URL_CATEGORY_HOME = "dralaro://native/book/category/home";
    public static final String URL_BOOK_SEARCH = "dralaro://native/book/search";
    public static final String URL_CATEGORY_DETAIL = "dralaro://native/book/category/detail";
    public static final String URL_LABEL_LIST = "dralaro://native/book/label/list";
    public static final String URL_BOARD_LIST = "dralaro://native/book/board/list";
    public static final String URL_BOOK_DETAIL = "dralaro://native/book/detail";
    public static final String URL_TOPIC_DETAIL = "dralaro://native/ugc/topic/detail";
    public static final String URL_ROLE_DETAIL = "dralaro://native/world/role/detail";
    public static final String URL_ROLE_LIST = "dralaro://native/world/role/list";
    public static final String URL_USER_DETAIL = "dralaro://native/user/detail";
    public static final String URL_POSTS_DETAIL = "dralaro://native/ugc/posts/detail";
    public static final String URL_REWARD_LIST = "dralaro://native/book/reward/list";
    public static final String URL_USER_REDEEM = "dralaro://native/user/redeem";
    public static final String URL_USER_EDIT = "dralaro://native/user/edit";
    public static final String URL_AUDIO_PLAY = "dralaro://native/audio/play";
    public static final String URL_AUDIO_VIP = "dralaro://native/audio/vip";
    public static final String URL_WORLD_VIP = "dralaro://native/world/vip";
    public static final String URL_VIDEO_PLAY = "dralaro://native/video/play";
    /**
     * Set by jump just before it dispatches a native link and cleared before it returns;
     * openBookDetail reads it to fill the "newActivity" extra, so direct callers see whatever
     * value is left over, normally false.
     */
    public static boolean pendingNewActivity;
    /**
     * Welfare kinds written as BUNDLE_NEW_USER_WELFARE_TYPE by showReceiveSuccess; the three
     * showWelfare methods each pass one of them.
     */
    public static final int WELFARE_TYPE_CHOSE_BOOKS = 1;
    /**
     * KEY_ constants are the query-parameter names that jump reads from a deep link and that
     * buildReadingUrl writes.
     */
    public static final String KEY_BOOK_ID = "bookId";
    public static final int WELFARE_TYPE_SIGN_BOOK = 2;
    public static final String KEY_CHAPTER_ID = "chapterId";
    public static final int WELFARE_TYPE_TASK = 3;
    public static final String KEY_DEFAULT_POSITION = "defaultPosition";
    /**
     * Home tab positions passed to openHomeTab. The tab query value in a home-jump link maps onto
     * them out of order: "4" selects TAB_BOOK_ZHIDEBUY, which is 2, and "3" selects TAB_MY, which
     * is 3.
     */
    public static final int TAB_BOOK_RACK = 0;
    public static final String KEY_CHANNEL_KEY = "key";
    public static final int TAB_BOOK_READ = 1;
    public static final String KEY_NAME = "name";
    public static final int TAB_MY = 3;
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final int TAB_BOOK_ZHIDEBUY = 2;
    public static final String KEY_CATEGORY_NAME = "categoryName";
    /**
     * Weak reference, so the router never keeps a destroyed HomeActivity alive; openHomeTab checks
     * both the reference and its referent for null before using it.
     */
    public static WeakReference<HomeActivity> homeActivityRef;
    public static final String KEY_LABEL_ID = "labelId";
    public static final String KEY_LABEL_NAME = "labelName";
    public static final String KEY_BOARD_ID = "boardId";
    public static final String KEY_BOARD_NAME = "boardName";
    public static final String KEY_RANK_TYPE = "rankType";
    public static final String KEY_PREFERENCE = "preference";
    public static final String KEY_TAB_INDEX = "tabIndex";
    public static final String KEY_TOPIC_ID = "topicId";
    public static final String KEY_WORLD_ID = "worldId";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_POSTS_ID = "postsId";
    public static final String KEY_REDEEM_CODE = "redeemCode";
    public static final String KEY_TAB = "tab";
    public static final String KEY_SERIES_ID = "seriesId";
    public static final String KEY_ACTOR_ID = "actorId";
    public static final String KEY_ACTOR_NAME = "actorName";
    public static final String KEY_LEVEL = "level";
    /**
     * jump handles links that start with this prefix itself; anything else is treated as a web
     * page or handed to the system.
     */
    public static final String URL_PREFIX = "dralaro://native/";

    /**
     * 跳转阅读页
     */
    public static boolean startReading(int bookId, String readPosition) {
        // Uses request code 4, the same default that startReadingChapter uses, so every reading
        // launch reports back under one code unless the caller picks another.
        return startReading(bookId, readPosition, 4);
    }

    /**
     * 跳转写发布想法页面
     *
     * @param bookId      书籍Id
     * @param bookName    书籍名称
     * @param chapterId   章节Id
     * @param chapterName 章节名称
     * @param skin        skin info
     */
    public static boolean startReadPublishUgc(int bookId, String bookName, int chapterId,
                                              String chapterName, int paragraphId, String reference, int attitudeLabel, SimpleReadSkinInfo skin) {
        // The login check runs before the comment switch, so a logged-out user is stopped by the
        // login check even while comments are disabled; both failures return false without opening
        // anything.
        if (!LoginChecker.checkLogin()) {
            return false;
        }
        if (SwitchConfig.isCommentDisabled()) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putInt("chapterId", chapterId);
        bundle.putString("chapterName", chapterName);
        bundle.putString("bookName", bookName);
        bundle.putInt("BUNDLE_ATTITUDE_LABEL", attitudeLabel);

        // A negative paragraphId means the idea is about the whole chapter (publishChapterUgc
        // passes -1), so no selected text or reference is attached.
        if (paragraphId >= 0) {
            //用户在阅读页选中的文字
            bundle.putInt("paragraphId", paragraphId);
            bundle.putString("reference", reference);
        }

        // The reading theme is applied only when the top fragment is a reading page or chapter
        // topic list; from anywhere else the skin argument is ignored even if it is non-null.
        BaseFragment baseFragment = ToastUtil.getTopFragment();
        boolean themeValid = baseFragment instanceof ReadingFragment
                || (baseFragment instanceof ChapterTopicListFragment);
        bundle.putBoolean("themeValid", themeValid);

        if (themeValid && skin != null) {
            bundle.putParcelable("simple_skin", skin);
        }

        // Opens with no enter animation and turns off the finish animation, so the publish page
        // appears in place over the reader.
        bundle.putInt("activityEnterAnim", com.brinotro.reader.R.anim.anim_none);
        bundle.putBoolean("isShowFinishAnim", false);
        // Request code 5 lets the launching screen tell a returning publish page apart from other
        // results.
        return RouterHelper.startActivityOrFragmentForResult(ReadPublishUgcFragment.class, bundle, 5);
    }

    public static void openUserHome(String userName) {
        // Login is enforced only when the target is the current user's own name; another user's
        // home opens whether or not anyone is logged in.
        if (TextUtils.equals(userName, VipUtil.getUserName()) && !LoginChecker.checkLogin()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("toUserName", userName);
        RouterHelper.startActivityOrFragmentForResult(UserHomeFragment.class, bundle, 10);
    }

    /**
     * 跳转阅读页
     */
    public static boolean startReading(int bookId, String readPosition, int requestCode) {
        // Without a current activity there is nothing to start from, so the method returns false
        // and no Intent is sent.
        if (AbsAppHelper.getCurActivity() == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        // An empty or null position leaves BUNDLE_READ_POSITION out, so the reader picks its own
        // starting point; startReading(bookId) reaches here with null through
        // startReadingChapter(bookId, -1).
        if (!TextUtils.isEmpty(readPosition)) {
            bundle.putString("BUNDLE_READ_POSITION", readPosition);
        }
        Intent intent = new Intent();
        intent.setClass(ToastUtil.getContext(), ReadingActivity.class);
        intent.putExtras(bundle);
        // Started from the current activity for result, so that activity's onActivityResult
        // receives requestCode when the reader closes.
        AbsAppHelper.getCurActivity().startActivityForResult(intent, requestCode);
        // The reader slides in from the left while the page underneath stays still.
        ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(), com.brinotro.reader.R.anim.push_left_in,
                com.brinotro.reader.R.anim.anim_none);
        return true;
    }

    public static void openReadTail(int bookId, String bookName, boolean bottomInAndOut) {
        Bundle bundle = new Bundle();
        bundle.putInt("book_id", bookId);
        bundle.putString("book_name", bookName);
        bundle.putBoolean("BUNDLE_BOTTOM_IN_AND_OUT", bottomInAndOut);
        // In bottom-in mode the swipe-back gesture is switched off and, after the launch, the
        // transition is replaced with a slide up from the bottom.
        if (bottomInAndOut) {
            bundle.putBoolean("isEnableGuesture", false);
        }
        RouterHelper.startActivityOrFragmentForResult(ReadTailFragment.class, bundle, 19);
        // The transition override must follow the launch, since it applies to the transition that
        // was just started on the current activity.
        if (bottomInAndOut) {
            ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(),
                    com.brinotro.reader.R.anim.push_bottom_in, com.brinotro.reader.R.anim.anim_none);
        }
    }

    public static boolean openVipAgreement() {
        return RouterHelper.startActivityOrFragment("https://opm.reader.example/file/vip_agreement.html");
    }

    /**
     * 跳转阅读页
     */
    public static boolean startReadingParagraph(int bookId, int chapterId, int paragraphId) {
        // Only a positive chapterId produces a paragraph position; for 0 or less the reader opens
        // with no position, just as startReading(bookId) does.
        return startReading(bookId, chapterId > 0 ? ReadEngine.buildReadPosition(bookId, chapterId, 0, 0, paragraphId) : null);
    }

    public static void showReceiveSuccess(int welfareType, Bundle bundle) {
        // The welfare type is written into the caller's own bundle, which is then shown as a
        // bottom sheet with request code 0 that wraps its content.
        bundle.putInt("BUNDLE_NEW_USER_WELFARE_TYPE", welfareType);
        startNotFullscreen(ReceiveSuccessFragment.class, 0, bundle, true, false, false);
    }

    /**
     * vip开通页
     */
    public static void openVip() {
        // Whenever the no-login payment switch reports false, the login screen opens instead of
        // the VIP page; otherwise the VIP page opens with request code 15.
        if (!SwitchConfig.isNoLoginPayEnabled()) {
            openLogin();
            return;
        }
        RouterHelper.startActivityOrFragmentForResult(VIPMultiFragment.class, new Bundle(), 15);
    }

    public static void openBrowseHistory() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(BrowseHistoryFragment.class);
    }

    /**
     * 拉起充值页
     * @param closeAfterSuccess 充值成功后，是否关闭当前的充值页面
     */
    public static boolean openRecharge(boolean closeAfterSuccess) {
        // Returns false without opening anything if the login check fails; the flag tells the
        // recharge page whether to close itself after a successful payment.
        if (!LoginChecker.checkLogin()) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_CLOSE_AFTER_SUCCESS", closeAfterSuccess);
        return RouterHelper.startActivityOrFragmentForResult(RechargeFragment.class, bundle, 3);
    }

    public static boolean openVipRecord() {
        return RouterHelper.startActivityOrFragment(VIPRecordFragment.class);
    }

    /**
     * 拉起下单页
     *
     * @param isFromReadingPage 是否从阅读页拉起
     */
    public static boolean openOrder(OrderBean viewData, boolean isFromReadingPage) {
        // Passes no skin and no extra bundle, so openOrder builds a fresh bundle and takes the
        // skin from FeeHelper.
        return openOrder(viewData, isFromReadingPage, null, null);
    }

    /**
     * 跳充值记录
     */
    public static boolean openRechargeRecord() {
        return RouterHelper.startActivityOrFragment(RechargeRecordFragment.class);
    }

    /**
     * 拉起二级账号登录页
     */
    public static boolean openVerifyPhone(int type) {
        Bundle bundle = new Bundle();
        // The type is stored under the fragment's own key constant, and request code 6 is the same
        // one openSetPassword uses.
        bundle.putInt(VerifyPhoneFragment.typeKey, type);
        return RouterHelper.startActivityOrFragmentForResult(VerifyPhoneFragment.class, bundle, 6);
    }

    public static void openReplyDetails(String topicId) {
        // The three short openReplyDetails overloads all funnel into the full one, defaulting
        // jumpReply to false and the second-level reply to null.
        openReplyDetails(topicId, false, null);
    }

    public static void openRecordSelectDate(String defaultDate) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CURRENT_DATE", defaultDate);
        // Opens as a wrapping bottom sheet with background scaling and slide-down dismissal, and
        // returns the chosen date under request code 23.
        startNotFullscreen(RecordSelectDateFragment.class, 23, bundle, true, true, true);
    }

    public static boolean openVideoEnd(int videoId) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_VIDEO_ID", videoId);
        // Shown as a wrapping bottom sheet; the boolean result is false only when there is no
        // current activity.
        return startNotFullscreen(VideoEndFragment.class, 39, bundle, true, true, true);
    }

    public static void openReplyDetails(String topicId, SecondReplyBean secondReplyBean) {
        openReplyDetails(topicId, false, secondReplyBean);
    }

    public static boolean openRedeemCode() {
        // Defaults to no code, bottom-sheet style and request code 17, the same code the
        // two-argument overload uses.
        return openRedeemCode(null, true, 17);
    }

    public static boolean openVideoEpisode(int videoId, int totalEpisode) {
        // Defaults to current chapter 0 and first paid chapter -1.
        return openVideoEpisode(videoId, totalEpisode, 0, -1);
    }

    public static void openReplyDetails(String topicId, boolean jumpReply) {
        openReplyDetails(topicId, jumpReply, null);
    }

    /**
     * 跳转兑换券页面
     *
     * @param code 兑换码
     */
    public static boolean openRedeemCode(String code, boolean wrapContent) {
        return openRedeemCode(code, wrapContent, 17);
    }

    public static boolean openVideoEpisode(int videoId, int totalEpisode, int currentChapterId, int firstFeeChapterId) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_VIDEO_ID", videoId);
        bundle.putInt("BUNDLE_VIDEO_TOTAL_EPISODE", totalEpisode);
        bundle.putInt("BUNDLE_VIDEO_CURRENT_CHAPTER_ID", currentChapterId);
        bundle.putInt("BUNDLE_VIDEO_CURRENT_FIRST_FEE_CHAPTER_ID", firstFeeChapterId);
        // Episode picker sheet with request code 38; slide-down dismissal is off so the list can
        // scroll without closing the sheet by accident.
        return startNotFullscreen(VideoEpisodeFragment.class, 38, bundle, true, false, true);
    }

    /**
     * 帖子评论详情页
     */
    public static void openReplyDetails(String topicId, boolean jumpReply, SecondReplyBean secondReplyBean) {
        Bundle bundle = new Bundle();
        // Values are stored with putSerializable, the String as itself and jumpReply boxed to a
        // Boolean, so the reading side must fetch them the same way.
        bundle.putSerializable("topicId", topicId);
        bundle.putSerializable("isJumpReply", jumpReply);
        bundle.putSerializable("secondReplyBean", secondReplyBean);
        RouterHelper.startActivityOrFragmentForResult(ReplyDetailsFragment.class, bundle, 9);
    }

    public static boolean openRedeemCode(String code, boolean wrapContent, int requestCode) {
        if (!LoginChecker.checkLogin()) {
            return false;
        }
        Bundle bundle = new Bundle();
        // An empty or null code is left out entirely rather than stored as an empty string.
        if (!TextUtils.isEmpty(code)) {
            bundle.putString("BUNDLE_KEY_REDEEM_CODE", code);
        }
        // The wrap-content form opens as a bottom sheet that keeps the caller's request code and
        // skips the full-page extras below.
        if (wrapContent) {
            return startNotFullscreen(RedeemCodeFragment.class, requestCode, bundle, true, true, true);
        }
        // The full-page form opens in a new activity with zero enter and exit animations and no
        // swipe-back, and asks the page to run its own animation.
        bundle.putBoolean("newActivity", true);
        bundle.putInt("activityEnterAnim", 0);
        bundle.putInt("activityExitAnim", 0);
        bundle.putBoolean("isEnableGuesture", false);
        bundle.putBoolean("BUNDLE_KEY_NEEDANIM", true);
        return RouterHelper.startActivityOrFragmentForResult(RedeemCodeFragment.class, bundle, requestCode);
    }

    public static boolean openVideoMore(int videoId) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_VIDEO_ID", videoId);
        return startNotFullscreen(VideoMoreFragment.class, 0, bundle, true, true, true);
    }

    public static void openMineChapterTopic(int bookId, int replyNum, String bookName) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putInt("replyNum", replyNum);
        bundle.putString("bookName", bookName);
        RouterHelper.startActivityOrFragmentForResult(MineChapterTopicFragment.class, bundle, 13);
    }

    public static boolean openVipAutoPurchaseAgreement() {
        return RouterHelper.startActivityOrFragment("https://opm.reader.example/file/vip_autoPurchase_agreement.html");
    }

    public static void playVideo(int bookId) {
        // -1 as chapter id means no chapter was chosen; the deep-link video branch reaches this
        // overload when chapterId is missing.
        playVideo(bookId, -1);
    }

    public static void openChapterTopicList(int bookId, int chapterId, String bookName, String chapterName,
                                            SkinLoader skin, int boyGirl) {
        // Delegates with paragraph 0 and no reference, meaning the whole chapter.
        openChapterTopicList(bookId, chapterId, bookName, chapterName, skin, 0, null, boyGirl);
    }

    /**
     * 评论页
     */
    public static void openReplyBeanDetails(ReplyBean replyBean, String topicUserName, boolean notFullscreen) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("replyBean", replyBean);
        bundle.putString("topicUserName", topicUserName);
        // In the not-fullscreen case the flag is also put in the bundle, so the fragment knows it
        // is hosted in a sheet; both paths use request code 9.
        if (notFullscreen) {
            bundle.putBoolean("BUNDLE_KEY_NOT_FULL_SCREEN", true);
            startNotFullscreen(ReplyDetailsFragment.class, 9, bundle);
        } else {
            RouterHelper.startActivityOrFragmentForResult(ReplyDetailsFragment.class, bundle, 9);
        }
    }

    public static void playVideo(int bookId, int chapterId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putInt("chapterId", chapterId);
        Intent intent = new Intent(ToastUtil.getContext(), VideoPlayActivity.class);
        intent.putExtras(bundle);
        // If no activity is current the Intent is built but never sent, and the caller gets no
        // signal of it.
        if (AbsAppHelper.getCurActivity() != null) {
            AbsAppHelper.getCurActivity().startActivity(intent);
            ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(), com.brinotro.reader.R.anim.push_left_in,
                    com.brinotro.reader.R.anim.anim_none);
        }
    }

    /**
     * 我的-用户基本信息编辑页
     */
    public static void openEditProfile() {
        // The comment switch is checked before login, so with comments disabled no login prompt is
        // ever reached.
        if (SwitchConfig.isCommentDisabled()) {
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        RouterHelper.startActivityOrFragmentForResult(EditProfileFragment.class, bundle, 11);
    }

    /**
     * Fullest publishReply variant; the shorter overloads reach it with channel null and, through
     * the eight-argument form, isCurrentReadPage false.
     */
    public static void publishReply(String topicId, String channel, String parentId, int level,
                                    String topReplyId, boolean isChapterReply,
                                    String topInsertReplyId, String replyUserName, String replyUserNick,
                                    boolean isCurrentReadPage) {
        if (!LoginChecker.checkLogin()) {
            return;
        }

        if (SwitchConfig.isCommentDisabled()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        bundle.putString("BUNDLE_KEY_CHANNEL", channel);
        bundle.putString("parentId", parentId);
        bundle.putInt("level", level);
        bundle.putString("topReplyId", topReplyId);
        bundle.putBoolean("isChapterReply", isChapterReply);
        // The insert-after reply id is stored under the publish fragment's result key, so the same
        // key can carry it back with the result.
        bundle.putString(ReplyPublishFragment.RESULT_INSERT_TOP_REPLY_ID, topInsertReplyId);
        bundle.putString("user_name", replyUserName);
        bundle.putString("user_nick", replyUserNick);
        bundle.putBoolean("BUNDLE_KEY_IS_CURRENT_READ_PAGE", isCurrentReadPage);
        // Request code 4 matches the default reading request code, so a caller using both must
        // tell the results apart some other way.
        RouterHelper.startActivityOrFragmentForResult(ReplyPublishFragment.class, bundle, 4);
    }

    /**
     * 我的-兑换券列表
     */
    public static void openVoucherRecord() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(VoucherRecordFragment.class);
    }

    public static void openFans(String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        RouterHelper.startActivityOrFragment(FansFragment.class, bundle);
    }

    /**
     * 发布评论
     */
    public static void publishReply(String topicId, String parentId, int level, String topReplyId, boolean isChapterReply, String topInsertReplyId, String userName, String userNick) {
        // Eight-argument form: not on the current read page.
        publishReply(topicId, parentId, level, topReplyId, isChapterReply, topInsertReplyId, userName, userNick, false);
    }

    /**
     * 跳转 FragmentOrActivity
     */
    public static boolean jump(String url) {
        return jump(url, false);
    }

    public static void openFollow(String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_USER_NAME", userName);
        RouterHelper.startActivityOrFragment(FollowFragment.class, bundle);
    }

    public static void publishReply(String topicId, String parentId, int level, String topReplyId, boolean isChapterReply, String topInsertReplyId, String userName, String userNick, boolean isCurrentReadPage) {
        // Nine-argument form: no channel.
        publishReply(topicId, null, parentId, level, topReplyId, isChapterReply, topInsertReplyId, userName, userNick, isCurrentReadPage);
    }

    /**
     * 跳转 FragmentOrActivity
     */
    public static boolean jump(String url, boolean isNewActivity) {
        // A null or empty URL opens nothing and returns false.
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        // Links outside the native scheme never reach the prefix dispatch below with a match: http
        // pages open through RouterHelper, and any other URI is offered to the system with
        // ACTION_VIEW.
        if (!url.startsWith(URL_PREFIX)) {
            if (DeviceUtil2.isHttpUrl(url)) {   //整版网页跳转
                Bundle data = new Bundle();
                data.putBoolean("newActivity", isNewActivity);
                return RouterHelper.startActivityOrFragment(url, data);
            }
            //如果是其他uri则直接调原生跳转
            if (AbsAppHelper.getCurActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the external app start in its own task instead of on top of this
                // app's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    AbsAppHelper.getCurActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
        }

        // Set before dispatch so that openBookDetail, which takes newActivity from this field
        // rather than from a parameter, sees the caller's isNewActivity. It is reset at the end of
        // this method. The reading branch clears it itself before returning.
        pendingNewActivity = isNewActivity;

        Uri uri = Uri.parse(url);
        // The reading branch is the only native branch whose result is returned; it clears
        // pendingNewActivity first because reading always opens ReadingActivity directly.
        if (url.startsWith(URL_BOOK_READING)) {
            pendingNewActivity = false;
            String bookId = uri.getQueryParameter(KEY_BOOK_ID);
            // With defaultPosition=true the chapterId parameter is ignored. For example
            // "...reading?bookId=12&defaultPosition=true" opens book 12 with no position.
            if (uri.getBooleanQueryParameter(KEY_DEFAULT_POSITION, false)) {
                return startReading(NumberParser.parseInt(bookId), null);
            }
            String chapterId = uri.getQueryParameter(KEY_CHAPTER_ID);
            // A missing or non-numeric chapter is passed through NumberParser; startReadingChapter
            // then attaches a position only if the parsed id is above 0.
            return startReadingChapter(NumberParser.parseInt(bookId), NumberParser.parseInt(chapterId));
        }
        // tab values 1 to 4 pick a home tab: "1" rack (0), "2" read (1), "3" my (3), "4" (2).
        // Empty, "0" or any other value leaves navigation unchanged.
        if (url.startsWith(URL_HOME_JUMP)) {
            String tabType = uri.getQueryParameter(KEY_TAB);
            if (!TextUtils.isEmpty(tabType) && !TextUtils.equals(tabType, "0")) {
                if (TextUtils.equals(tabType, "1")) {
                    openHomeTab(TAB_BOOK_RACK);
                } else if (TextUtils.equals(tabType, "2")) {
                    openHomeTab(TAB_BOOK_READ);
                } else if (TextUtils.equals(tabType, "3")) {
                    openHomeTab(TAB_MY);
                } else if (TextUtils.equals(tabType, "4")) {
                    openHomeTab(TAB_BOOK_ZHIDEBUY);
                }
            }
        } else if (url.startsWith(URL_WORLD_HOME)) {
            // World home needs a channel key and opens home tab 0 with that channel; without one
            // nothing happens.
            String key = uri.getQueryParameter(KEY_CHANNEL_KEY);
            if (!TextUtils.isEmpty(key)) {
                openHomeTab(0, key);
            }
        } else if (url.startsWith(URL_USER_RECHARGE)) {//跳充值页
            openRecharge(false);
        } else if (url.startsWith(URL_WORLD_CHANNEL)) {
            String key = uri.getQueryParameter(KEY_CHANNEL_KEY);
            String name = uri.getQueryParameter(KEY_NAME);
            // A missing name becomes an empty string so SingleFragment always gets a non-null
            // channel_name; a missing key skips the channel.
            if (!TextUtils.isEmpty(key)) {
                openChannel(key, name == null ? "" : name);
            }
        } else if (url.startsWith(URL_BOOK_RANK)) {
            String categoryId = uri.getQueryParameter(KEY_CATEGORY_ID);
            String rankType = uri.getQueryParameter(KEY_RANK_TYPE);
            String preference = uri.getQueryParameter(KEY_PREFERENCE);
            // Any missing parameter is passed as null; openRankList then drops an empty
            // preference.
            openRankList(categoryId, rankType, preference);
        } else if (url.startsWith(URL_BOOK_SEARCH)) {//跳转搜索
            openSearch();
        } else if (url.startsWith(URL_CATEGORY_HOME)) {//跳转分类首页
            openTypeList();
        } else if (url.startsWith(URL_CATEGORY_DETAIL)) {
            String categoryId = uri.getQueryParameter(KEY_CATEGORY_ID);
            String categoryName = uri.getQueryParameter(KEY_CATEGORY_NAME);
            // Category detail needs both name and id; board lists below need only an id, and may
            // have a null name.
            if (!TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(categoryId)) {
                openTypeDetail(categoryName, categoryId);
            }
        } else if (url.startsWith(URL_LABEL_LIST)) {
            String labelId = uri.getQueryParameter(KEY_LABEL_ID);
            String labelName = uri.getQueryParameter(KEY_LABEL_NAME);
            if (!TextUtils.isEmpty(labelName) && !TextUtils.isEmpty(labelId)) {
                openTagDetail(labelName, labelId, true);
            }
        } else if (url.startsWith(URL_BOARD_LIST)) {
            String boardId = uri.getQueryParameter(KEY_BOARD_ID);
            String boardName = uri.getQueryParameter(KEY_BOARD_NAME);
            if (!TextUtils.isEmpty(boardId)) {
                openTagDetail(boardName, boardId, false);
            }
        } else if (url.startsWith(URL_BOOK_DETAIL)) {//跳出书详情
            String bookId = uri.getQueryParameter(KEY_BOOK_ID);
            // The id must be all ASCII digits before Integer.parseInt is called; for example "123"
            // opens book 123 while "12a" opens nothing.
            if (!TextUtils.isEmpty(bookId) && isDigits(bookId)) {
                openBookDetail(Integer.parseInt(bookId));
            }
        } else if (url.startsWith(URL_TOPIC_DETAIL)) {//跳出帖子详情
            String topicId = uri.getQueryParameter(KEY_TOPIC_ID);
            if (!TextUtils.isEmpty(topicId)) {
                openTalkDetail(topicId);
            }
        } else if (url.startsWith(URL_USER_DETAIL)) {//跳转个人主页
            String userName = uri.getQueryParameter(KEY_USER_NAME);
            // Only a missing parameter is rejected; an empty userName still opens a user home.
            if (userName != null) {
                openUserHome(userName);
            }
        } else if (url.startsWith(URL_POSTS_DETAIL)) {//跳转动态详情
            String topicId = uri.getQueryParameter(KEY_POSTS_ID);
            if (topicId != null) {
                openTopicDetail(topicId);
            }
        } else if (url.startsWith(URL_USER_REDEEM)) {
            String code = uri.getQueryParameter(KEY_REDEEM_CODE);
            // Deep-linked redeem codes always use the bottom-sheet form with request code 17.
            openRedeemCode(code, true);
        } else if (url.startsWith(URL_USER_EDIT)) {//跳转个人信息
            openEditProfile();
        } else if (url.startsWith(URL_AUDIO_PLAY)) {//跳转听书播放页
            String bookId = uri.getQueryParameter(KEY_BOOK_ID);
            String chapterId = uri.getQueryParameter(KEY_CHAPTER_ID);
            // A missing chapter becomes "-1", so the audio player picks the chapter itself; a
            // missing bookId opens nothing.
            if (TextUtils.isEmpty(chapterId)) {
                chapterId = "-1";
            }
            if (!TextUtils.isEmpty(bookId)) {
                playAudio(NumberParser.parseInt(bookId), NumberParser.parseInt(chapterId));
            }
        } else if (url.startsWith(URL_VIDEO_PLAY)) {//跳转视频播放页
            String bookId = uri.getQueryParameter(KEY_BOOK_ID);
            String chapterId = uri.getQueryParameter(KEY_CHAPTER_ID);
            if (!TextUtils.isEmpty(bookId)) {
                // Without chapterId the single-argument overload is used, which also ends up
                // passing chapter -1.
                if (TextUtils.isEmpty(chapterId)) {
                    playVideo(NumberParser.parseInt(bookId));
                } else {
                    playVideo(NumberParser.parseInt(bookId), NumberParser.parseInt(chapterId));
                }
            }
        } else if (url.startsWith(URL_AUDIO_VIP) || url.startsWith(URL_WORLD_VIP)) {
            openVip();
        }
        // Every native branch other than reading lands here, so jump returns false for them even
        // when a page did open.
        pendingNewActivity = false;
        return false;
    }

    /**
     * 论坛-帖子详情
     *
     * @param topicId 帖子id
     */
    public static void openTalkDetail(String topicId) {
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topicId);
        RouterHelper.startActivityOrFragmentForResult(TalkDetailFragment.class, bundle, 12);
    }

    public static void publishComment(String topicId, String channel, boolean isChapterReply) {
        publishComment(topicId, channel, isChapterReply, false);
    }

    public static boolean openAiDrawPage() {
        return RouterHelper.startActivityOrFragment("https://opm.reader.example/file/AIdraw.html");
    }

    public static void publishComment(String topicId, String channel, boolean isChapterReply, boolean isCurrentReadPage) {
        // Starts a top-level comment: parent "0", level 1, top reply "0", empty insert id and no
        // reply target user.
        publishReply(topicId, channel, "0", 1, "0", isChapterReply, "", null, null, isCurrentReadPage);
    }

    /**
     * 拉起登录页
     */
    public static void openLogin() {
        LoginActivity.start(AbsAppHelper.getCurActivity());
    }

    /**
     * 拉起log上报页
     *
     * @param source   上报页打开来源
     * @param sourceId 上报页打开来源id
     * @return true 成功
     */
    public static boolean openReport(int source, String sourceId) {
        return openReport(source, sourceId, null, null);
    }

    public static void openMinePublish() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(MinePublishFragment.class);
    }

    /**
     * 拉起log上报页
     *
     * @param source     上报页打开来源
     * @param sourceId   上报页打开来源id
     * @param sourceName 上报页打开来源名称
     * @param bundle     其他携带参数
     * @return true 成功
     */
    public static boolean openReport(int source, String sourceId, String sourceName, Bundle bundle) {
        // When a bundle is supplied its source keys are overwritten in place, so the caller's
        // bundle is changed.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("BUNDLE_SOURCE", source);
        bundle.putString("BUNDLE_SOURCE_ID", sourceId);
        bundle.putString("BUNDLE_SOURCE_NAME", sourceName);
        return RouterHelper.startActivityOrFragment(ReportFragment.class, bundle);
    }

    public static boolean openMyAccount() {
        if (!LoginChecker.checkLogin()) {
            return false;
        }
        return RouterHelper.startActivityOrFragment(MyAccountFragment.class);
    }

    public static void openSearch() {
        RouterHelper.startActivityOrFragment(SearchFragment.class);
    }

    public static void openWorks(String userName) {
        Bundle bundle = new Bundle();
        bundle.putString("toUsr", userName);
        RouterHelper.startActivityOrFragment(WorksFragment.class, bundle);
    }

    /**
     * 发布类型选择页面
     */
    public static void openPublishSelect(int requestCode) {
        Bundle bundle = new Bundle();
        // bundle_key_select 1 opens the plain publish choice; openPublishSelectPost uses 2 and
        // adds talkIds.
        bundle.putInt("bundle_key_select", 1);
        startNotFullscreen(PublishSelectFragment.class, requestCode, bundle, true, false);
    }

    public static boolean openMyThanksInfo() {
        return RouterHelper.startActivityOrFragment(MyThanksInfoFragment.class);
    }

    /**
     * 选择本地图片
     */
    public static void pickImage(int requestCode) {
        // Single image, no editing, thumbnails at 0.9 scale; the chosen image comes back to the
        // current activity under requestCode.
        MatisseBuilder.from(AbsAppHelper.getCurActivity())
                .createSelection(MimeType.ofImage(), false)
                .singleMode(true)
                .thumbnailScale(0.9f)
                .showEdit(false)
                .forResult(requestCode);
    }

    public static boolean startNotFullscreen(Class<?> clz, int requestCode, Bundle bundle) {
        // Three-argument form: scale background and allow slide-down, but fill the screen and use
        // no dark mask.
        return startNotFullscreen(clz, requestCode, bundle, true, true);
    }

    /**
     * 选择本地图片
     *
     * @param maxImageCount 图片选择上限个数
     */
    public static void pickImages(int requestCode, List<Item> itemList, int maxImageCount) {
        pickImages(requestCode, itemList, maxImageCount, true);
    }

    public static boolean startNotFullscreen(Class<?> clz, int requestCode, Bundle bundle, boolean needBgScale, boolean allowSlideDown) {
        // Five-argument form: no content wrapping.
        return startNotFullscreen(clz, requestCode, bundle, needBgScale, allowSlideDown, false);
    }

    /**
     * 选择本地图片
     *
     * @param maxImageCount 图片选择上限个数
     */
    public static void pickImages(int requestCode, List<Item> itemList, int maxImageCount, boolean needCameraEntry) {
        // Counted multi-select capped at maxImageCount; itemList pre-selects earlier choices, and
        // the camera entry follows needCameraEntry.
        MatisseBuilder.from(AbsAppHelper.getCurActivity())
                .createSelection(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(maxImageCount)
                .thumbnailScale(0.9f)
                .selectedItems(itemList)
                .capture(needCameraEntry)
                .forResult(requestCode);
    }

    public static boolean startNotFullscreen(Class<?> clz, int requestCode, Bundle bundle, boolean needBgScale, boolean allowSlideDown, boolean wrapContent) {
        // Six-argument form: no dark background mask.
        return startNotFullscreen(clz, requestCode, bundle, needBgScale, allowSlideDown, wrapContent, false);
    }

    public static void showSelectMenu(boolean needBgScale, boolean isNightMode, int bgColor, String title, String selectedKey,
                                      String[] sourceKeys, String[] sourceDisplays) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_NIGHT_MODE", isNightMode);
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putInt("BUNDLE_BG_COLOR", bgColor);
        bundle.putString("SELECTED_KEY", selectedKey);
        bundle.putStringArray("BUNDLE_SOURCE_KEY", sourceKeys);
        bundle.putStringArray("BUNDLE_SOURCE_DISPLAY", sourceDisplays);
        // Keys and displays are parallel arrays; the chosen key comes back with request code 24.
        startNotFullscreen(SelectMenuFragment.class, 24, bundle, needBgScale, false, true);
    }

    /**
     * 以非全屏页面方式打开指定 fragment，已有的 bundle 参数不会被覆盖
     */
    public static boolean startNotFullscreen(Class<?> clz, int requestCode, Bundle bundle, boolean needBgScale, boolean allowSlideDown, boolean wrapContent, boolean needDarkBgMask) {
        // Returns false only when there is no current activity; otherwise the sheet activity is
        // started and the method returns true.
        Activity curActivity = AbsAppHelper.getCurActivity();
        if (curActivity == null) {
            return false;
        }

        Intent intent = new Intent(curActivity, NotFullscreenActivity.class);
        // The fragment is named as a page URL built by RouterHelper, which NotFullscreenActivity
        // reads back under BUNDLE_KEY_URL.
        intent.putExtra("BUNDLE_KEY_URL", RouterHelper.makePageUrl(clz));
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Each flag is only a default: a value already in the bundle wins. For example openOrder
        // sets BUNDLE_TOP_MARGIN itself and passes needBgScale as isFromReadingPage.
        if (!bundle.containsKey("BUNDLE_BG_MASK_DARK")) {
            bundle.putBoolean("BUNDLE_BG_MASK_DARK", needDarkBgMask);
        }
        if (!bundle.containsKey("BUNDLE_NEED_BG_SCALE")) {
            bundle.putBoolean("BUNDLE_NEED_BG_SCALE", needBgScale);
        }
        if (!bundle.containsKey("BUNDLE_ALLOW_SLIDE_DOWN")) {
            bundle.putBoolean("BUNDLE_ALLOW_SLIDE_DOWN", allowSlideDown);
        }
        if (!bundle.containsKey("BUNDLE_FRAGMENT_WRAP_CONTENT")) {
            bundle.putBoolean("BUNDLE_FRAGMENT_WRAP_CONTENT", wrapContent);
        }
        intent.putExtras(bundle);
        // Started for result from the current activity, so requestCode returns to that activity's
        // onActivityResult.
        curActivity.startActivityForResult(intent, requestCode);
        // Both animations are cleared here; the sheet page handles its own appearance.
        curActivity.overridePendingTransition(com.brinotro.reader.R.anim.anim_none, com.brinotro.reader.R.anim.anim_none);
        return true;
    }

    /**
     * 拉起【书评写作】发布页
     */
    public static void openPublishSelectPost(int requestCode, String talkIds) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_select", 2);
        bundle.putString("talkIds", talkIds);
        startNotFullscreen(PublishSelectFragment.class, requestCode, bundle, true, false);
    }

    /**
     * 我的-消息页
     */
    public static void openNotifyReply() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(NotifyReplyFragment.class);
    }

    public static void openSettings() {
        RouterHelper.startActivityOrFragment(SetFragment.class);
    }

    public static String buildBookDetailUrl(int bookId) {
        // For example book 42 gives URL_BOOK_DETAIL + "?bookId=42", which jump opens through
        // openBookDetail.
        return URL_BOOK_DETAIL + "?bookId=" + bookId;
    }

    public static boolean openOrderDetail(int bookId, boolean isAudioBook, boolean isVideoBook) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putBoolean(OrderDetailFragment.AUDIO_BOOK_FLAG_KEY, isAudioBook);
        bundle.putBoolean(OrderDetailFragment.VIDEO_BOOK_FLAG_KEY, isVideoBook);
        return RouterHelper.startActivityOrFragment(OrderDetailFragment.class, bundle);
    }

    /**
     * 隐私政策设置
     */
    public static void openPrivacySettings() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(PrivacySetFragment.class);
    }

    public static String buildReadingUrl(int bookId, boolean defaultPosition) {
        // For example book 12 with true gives "...reading?bookId=12&defaultPosition=true"; jump
        // then opens it with no read position.
        return URL_BOOK_READING + "?bookId=" + bookId +
                "&" + KEY_DEFAULT_POSITION + "=" + defaultPosition;
    }

    /**
     * 拉起下单页
     *
     * @param isFromReadingPage 是否从阅读页拉起
     */
    public static boolean openOrder(OrderBean viewData, boolean isFromReadingPage, FeeSkinInfo skinInfo, Bundle bundle) {
        // A null order opens nothing and returns false, before any login prompt.
        if (viewData == null) {
            return false;
        }

        // Chapter orders pass a reading-fee login hint to the login check; batch orders pass null.
        if (!LoginChecker.checkLogin(viewData.mIsBatchOrder ? null
                : ResourceUtil.getString(com.brinotro.reader.R.string.login_tips_reading_fee))) {
            return false;
        }

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("BUNDLE_ORDER_BEAN", viewData);
        bundle.putBoolean("BUNDLE_FROM_READING_PAGE", isFromReadingPage);
        // An explicit skin is used when given; otherwise FeeHelper adds one to the bundle.
        if (skinInfo != null) {
            bundle.putParcelable("SKIN_INFO", skinInfo);
        } else {
            FeeHelper.putSkinInfo(bundle);
        }

        // Only opens as a sheet when the current activity is not already a NotFullscreenActivity;
        // from inside a sheet it is stacked as a second page.
        boolean openAsNotFullscreen = !(AbsAppHelper.getCurActivity() instanceof NotFullscreenActivity);
        Class<?> orderFragmentClass = viewData.mIsBatchOrder ?
                BatchOrderFragment.class : ChapterOrderFragment.class;

        // Request code 2 for batch orders and 1 for chapter orders, so the caller can tell which
        // one returned.
        int requestCode = viewData.mIsBatchOrder ? 2 : 1;
        if (openAsNotFullscreen) {
            bundle.putInt("activityEnterAnim", com.brinotro.reader.R.anim.push_bottom_in);
            bundle.putInt("activityExitAnim", com.brinotro.reader.R.anim.push_bottom_out);
            // Night mode is only passed when the order comes from the reading page and the reader
            // is in night mode.
            if (isFromReadingPage && ReadingUiHelper.isNightMode()) {
                bundle.putBoolean("BUNDLE_IS_NIGHT_MODE", true);
            }
            bundle.putInt("BUNDLE_TOP_MARGIN", 0);
            // Background scaling only when launched from the reading page; slide-down dismissal is
            // off.
            return startNotFullscreen(orderFragmentClass, requestCode, bundle, isFromReadingPage, false);
        }
        // Marks the order page as a second sheet on top of an existing one.
        bundle.putBoolean("BUNDLE_IS_SECOND_NOTFULL_PAGE", true);
        return RouterHelper.startActivityOrFragmentForResult(orderFragmentClass, bundle, requestCode);
    }

    /**
     * 拉起二级账号登录页
     */
    public static boolean openSetPassword(int type, String phone, String pCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(SetPwdFragment.typeKey, type);
        bundle.putString("phone", phone);
        bundle.putString("pCode", pCode);
        return RouterHelper.startActivityOrFragmentForResult(SetPwdFragment.class, bundle, 6);
    }

    /**
     * Accepts only ASCII 0 to 9 and returns true for an empty string, so callers must check for
     * emptiness first, as jump does.
     */
    public static boolean isDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 我的订单
     */
    public static boolean openOrderRecord() {
        return RouterHelper.startActivityOrFragment(OrderRecordFragment.class);
    }

    public static void shareFile(String filePath, int shareType, String reportType, String reportKey, String reportValue) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_FILE_PATH", filePath);
        bundle.putInt("BUNDLE_KEY_SHARE_TYPE", shareType);
        bundle.putInt("BUNDLE_TOP_MARGIN", 0);
        // File shares use the dark background mask; shareBook leaves it off.
        startNotFullscreen(ShareFragment.class, 0, bundle, true, false, false, true);
        // The share click is recorded after the sheet is started, including when no activity was
        // current and nothing opened.
        ShareHelper.recordShareClick(reportType, reportKey, reportValue);
    }

    public static void openAdWelfare() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(ADWelfareFragment.class);
    }

    public static void openChapterTopicList(int bookId, int chapterId, String bookName, String chapterName,
                                            SkinLoader skin, int paragraphId, String reference, int boyGirl) {
        SimpleChapterBean simpleChapterBean = new SimpleChapterBean();
        simpleChapterBean.mBookId = bookId;
        simpleChapterBean.mChapterId = chapterId;
        simpleChapterBean.mParagraphId = paragraphId;
        simpleChapterBean.mBookName = bookName;
        simpleChapterBean.mChapterName = chapterName;
        simpleChapterBean.mReference = reference;
        // Theme follows the reader only while the reading activity is shown; night mode then also
        // needs the reader's night setting.
        simpleChapterBean.mApplyThemeByReading = ReadingUiHelper.isReadingActivityShown();

        simpleChapterBean.mIsNightMode = simpleChapterBean.mApplyThemeByReading && ReadingUiHelper.isNightMode();

        Bundle bundle = new Bundle();
        // Night mode and a skin exclude each other: in night mode no skin is added.
        if (simpleChapterBean.mIsNightMode) {
            bundle.putBoolean("BUNDLE_IS_NIGHT_MODE", true);
        } else {
            SimpleReadSkinInfo.addSkinInfo(bundle, skin);
        }

        bundle.putParcelable("simple_chapter", simpleChapterBean);
        bundle.putInt(ChapterTopicListFragment.bundleKeyBoyGirl, boyGirl);

        // Uses the three-argument defaults with request code 14.
        startNotFullscreen(ChapterTopicListFragment.class, 14, bundle);
    }

    public static void shareBook(int bookId, String bookName, String coverUrl, String shareUrl) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_SHARE_BOOK_ID", bookId);
        bundle.putString("BUNDLE_KEY_SHARE_BOOK_NAME", bookName);
        bundle.putString("BUNDLE_KEY_SHARE_COVER", coverUrl);
        bundle.putString("BUNDLE_KEY_SHARE_URL", shareUrl);
        bundle.putInt("BUNDLE_KEY_SHARE_TYPE", 1);
        bundle.putInt("BUNDLE_TOP_MARGIN", 0);
        startNotFullscreen(ShareFragment.class, 0, bundle, true, false, false);
        // Records a fixed category label with the book id as text.
        ShareHelper.recordShareClick("\u4e66\u7c4d", "bookId", String.valueOf(bookId));
    }

    public static boolean openAbout() {
        return RouterHelper.startActivityOrFragment(AboutFragment.class);
    }

    public static void openPastTicketsRank(String cateId, String time) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CATE_ID", cateId);
        bundle.putString("BUNDLE_TIME", time);
        RouterHelper.startActivityOrFragment(PastTicketsRankFragment.class, bundle);
    }

    /**
     * 购买天数书籍
     */
    public static boolean openShortVip(OrderBean orderBean) {
        Bundle data = new Bundle();
        data.putParcelable("BUNDLE_ORDER_BEAN", orderBean);
        // Request code 1, the same as a chapter order, so both report back alike.
        return startNotFullscreen(ShortVIPFragment.class, 1, data, true, false, true);
    }

    public static void openAccountSafety() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(AccountSafetyFragment.class);
    }

    /**
     * 图片预览模块
     *
     * @param index      当前显示的位置
     * @param filePath   文件路径
     * @param originView 图片原始位置所在的 view
     */
    public static void previewImages(int index, ArrayList<String> filePath, View originView) {
        // The view's on-screen rectangle is used as the origin for the preview's open animation.
        previewImages(index, filePath, ContentCardUtil.getScreenRect(originView));
    }

    public static void showWelfareChoseBooks(ArrayList<ReceiveBooksBean> books, int productId, String welfareText,
                                             int choseCount, String welfareDays, int iconType) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUNDLE_WELFARE_CHOSE_BOOKS", books);
        bundle.putInt("BUNDLE_NEW_PRODUCT_ID", productId);
        bundle.putString("BUNDLE_WELFARE_TEXT", welfareText);
        bundle.putInt("BUNDLE_WELFARE_CHOSE_COUNT", choseCount);
        bundle.putString("BUNDLE_WELFARE_DAYS", welfareDays);
        bundle.putInt("BUNDLE_WELFARE_ICON_TYPE", iconType);
        // All welfare sheets go through showReceiveSuccess; only the keys they fill differ.
        showReceiveSuccess(WELFARE_TYPE_CHOSE_BOOKS, bundle);
    }

    public static boolean openAdRule() {
        return RouterHelper.startActivityOrFragment("https://opm.reader.example/file/ad_rull.html");
    }

    public static void previewImages(int index, ArrayList<String> filePath, int[] originRect) {
        previewImages(index, filePath, null, originRect);
    }

    public static void showWelfareSignBooks(String userId, int productId, int signBookNum, String welfareText) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_NEW_USER_ID", userId);
        bundle.putInt("BUNDLE_NEW_USER_SIGN_BOOK_NUM", signBookNum);
        bundle.putString("BUNDLE_WELFARE_TEXT", welfareText);
        bundle.putInt("BUNDLE_NEW_PRODUCT_ID", productId);
        showReceiveSuccess(WELFARE_TYPE_SIGN_BOOK, bundle);
    }

    public static boolean openAudioCatalogue(int bookId, String bookCoverUrl, boolean isFromPlayPage) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putString("bookCoverUrl", bookCoverUrl);
        bundle.putBoolean("IS_FROM_PLAY_PAGE", isFromPlayPage);
        return RouterHelper.startActivityOrFragmentForResult(AudioCatalogueFragment.class, bundle, 37);
    }

    public static void previewImage(String filePath, View originView) {
        ArrayList<String> list = new ArrayList<>();
        list.add(filePath);
        // A single path is wrapped in a one-item list and shown at index 0.
        previewImages(0, list, originView);
    }

    public static boolean openChannel(String channelId, String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        bundle.putString("channel_name", channelName);
        return RouterHelper.startActivityOrFragment(SingleFragment.class, bundle);
    }

    public static void showAudioCountDown(int bgColor) {
        Bundle bundle = new Bundle();
        bundle.putInt("BG_COLOR", bgColor);
        startNotFullscreen(AudioCountDownFragment.class, 0, bundle, true, true, true);
    }

    public static void previewImageUris(ArrayList<Uri> fileUris, int index, int[] originRect) {
        previewImages(index, null, fileUris, originRect);
    }

    public static boolean openTagDetail(String tagName, String tagId, boolean isTag) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG_NAME", tagName);
        bundle.putString("TAG_ID", tagId);
        bundle.putBoolean("TAG_IS_TAG", isTag);
        return RouterHelper.startActivityOrFragment(TagDetailFragment.class, bundle);
    }

    public static void showAudioMore(int bgColor, int bookId, int characterId, String bookCoverUrl, String bookAuthor,
                                     String bookName, boolean isFinish, String chapterName) {
        Bundle bundle = new Bundle();
        bundle.putInt("BG_COLOR", bgColor);
        bundle.putInt("bookId", bookId);
        bundle.putInt("characterId", characterId);
        bundle.putString("bookCoverUrl", bookCoverUrl);
        bundle.putString("BOOK_AUTHOR", bookAuthor);
        bundle.putString("BOOK_NAME", bookName);
        bundle.putBoolean("IS_FINISH", isFinish);
        bundle.putString("BOOK_CHAPTER_NAME", chapterName);
        startNotFullscreen(AudioMoreFragment.class, 36, bundle, true, true, true);
    }

    public static void previewImages(int index, ArrayList<String> filePath, ArrayList<Uri> filePathUris, int[] originRect) {
        Bundle data = new Bundle();
        data.putInt("index", index);
        // Paths win whenever the list has items; otherwise the URI list is used, which may itself
        // be null.
        if (filePath != null && filePath.size() > 0) {
            data.putStringArrayList("img_urls", filePath);
        } else {
            data.putParcelableArrayList("img_uris", filePathUris);
        }
        data.putIntArray("location", originRect);
        // Preview opens in a new activity with zero animations and swipe-back off.
        data.putBoolean("newActivity", true);
        data.putInt("activityEnterAnim", 0);
        data.putInt("activityExitAnim", 0);
        data.putBoolean("isEnableGuesture", false);
        RouterHelper.startActivityOrFragment(PreviewFragment.class, data);
    }

    public static void showWelfareTask(String userId, int productId, String taskAmount, String taskName) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_NEW_USER_ID", userId);
        bundle.putString("BUNDLE_NEW_USER_TASK_AMOUNT", taskAmount);
        bundle.putString("BUNDLE_NEW_USER_TASK_NAME", taskName);
        bundle.putInt("BUNDLE_NEW_PRODUCT_ID", productId);
        showReceiveSuccess(WELFARE_TYPE_TASK, bundle);
    }

    /**
     * 听书播放页，自动播放
     */
    public static void playAudio(int bookId) {
        // Auto-plays from chapter -1, letting the player choose the chapter; the two-argument form
        // does not auto-play.
        playAudio(bookId, -1, true);
    }

    public static boolean openPrivacyPolicy() {
        return RouterHelper.startActivityOrFragment("https://opm.reader.example/file/private.html");
    }

    public static void openTestConfig() {
        RouterHelper.startActivityOrFragment(TestConfigFragment.class);
    }

    /**
     * 听书播放页
     */
    public static void playAudio(int bookId, int chapterId) {
        playAudio(bookId, chapterId, false);
    }

    public static void publishBookTalk(BookTalkPublishBean bean) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        // Login, then VIP or binding, then the comment switch; a null bean is only caught after
        // these checks.
        if (!VipUtil.checkVipOrBind()) {
            return;
        }
        if (SwitchConfig.isCommentDisabled()) {
            return;
        }
        if (bean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_key_book_comment", bean);
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isEnableGuesture", false);
        RouterHelper.startActivityOrFragmentForResult(PublishFragment.class, bundle, 26);
    }

    public static void openThanks() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        RouterHelper.startActivityOrFragment(ThanksFragment.class, bundle);
        // Transition replaced after launch so the thanks page appears with no animation.
        ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(), com.brinotro.reader.R.anim.anim_none,
                com.brinotro.reader.R.anim.anim_none);
    }

    public static void playAudio(int bookId, int chapterId, boolean autoPlay) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putInt("chapterId", chapterId);
        bundle.putBoolean("AUTO_PLAY", autoPlay);
        RouterHelper.startActivityOrFragment(AudioPlayFragment.class, bundle);
    }

    public static void publishPost(String channel) {
        publishPost(channel, null, null);
    }

    /**
     * 跳转主页tab
     */
    public static boolean openHomeTab(int position) {
        // Both short openHomeTab forms pass null for the missing channel key and Intent.
        return openHomeTab(position, null);
    }

    public static void playAudio(int bookId, String bookName, String bookCoverUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        // This form always auto-plays from chapter -1 and also passes the name and cover.
        bundle.putInt("chapterId", -1);
        bundle.putBoolean("AUTO_PLAY", true);
        bundle.putString("BUNDLE_BOOK_NAME", bookName);
        bundle.putString("BUNDLE_BOOK_COVER", bookCoverUrl);
        RouterHelper.startActivityOrFragment(AudioPlayFragment.class, bundle);
    }

    public static void publishPost(String channel, String talkId, String talkName) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (!VipUtil.checkVipOrBind()) {
            return;
        }
        if (SwitchConfig.isCommentDisabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_channel", channel);
        // Talk name is stored only together with a non-null talk id.
        if (talkId != null) {
            bundle.putString("bundle_key_talk_id", talkId);
            bundle.putString("bundle_key_talk_name", talkName);
        }
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isEnableGuesture", false);
        RouterHelper.startActivityOrFragment(PublishFragment.class, bundle);
    }

    /**
     * 跳转主页tab
     */
    public static boolean openHomeTab(int position, String channelKey) {
        return openHomeTab(position, channelKey, null);
    }

    /**
     * 听书倍速
     */
    public static void showAudioSpeed(int bgColor) {
        Bundle bundle = new Bundle();
        bundle.putInt("BG_COLOR", bgColor);
        startNotFullscreen(AudioSpeedFragment.class, 35, bundle, true, true, true);
    }

    public static boolean openFansPage() {
        return RouterHelper.startActivityOrFragment("https://opm.reader.example/file/fans.html");
    }

    /**
     * 跳转主页
     *
     * @param position   tab位置
     * @param channelKey 频道key
     */
    public static boolean openHomeTab(final int position, final String channelKey, Intent data) {
        // Returns false only if no activity is current; otherwise a HomeActivity launch always
        // follows.
        if (AbsAppHelper.getCurActivity() == null) {
            return false;
        }

        // If a HomeActivity is held, its tab is switched on the main thread as well as being
        // passed in the Intent below.
        WeakReference<HomeActivity> ref = homeActivityRef;
        if (ref != null && ref.get() != null) {
            ToastUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the task runs, since it may have changed or
                    // been cleared in between.
                    WeakReference<HomeActivity> currentRef = homeActivityRef;
                    if (currentRef != null && currentRef.get() != null) {
                        homeActivityRef.get().selectTab(position, channelKey);
                    }
                }
            });
        }

        // With a source Intent its data URI and extras are carried over; the tab values are then
        // written into those extras.
        Uri uri = null;
        Bundle bundle;
        if (data != null) {
            uri = data.getData();
            bundle = data.getExtras();
        } else {
            bundle = null;
        }

        Intent intent = new Intent(AbsAppHelper.getCurActivity(), HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity to the top, removing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (uri != null) {
            intent.setData(uri);
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Tab and channel key overwrite any keys of the same name in the carried extras.
        bundle.putInt("tab_position", position);
        bundle.putString("channel_key", channelKey);
        intent.putExtras(bundle);
        AbsAppHelper.getCurActivity().startActivity(intent);
        return true;
    }

    public static void openReadDynamicDetail(int bookId, int chapterId, String topicId, SkinLoader skinInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putInt("chapterId", chapterId);
        bundle.putString("topicId", topicId);
        // The read-page flag reflects whether the reading activity is shown right now.
        bundle.putBoolean("BUNDLE_KEY_IS_CURRENT_READ_PAGE", ReadingUiHelper.isReadingActivityShown());
        // This method asks ReadConfig for night mode, while openChapterTopicList asks
        // ReadingUiHelper.
        if (!ReadConfig.isNightMode()) {
            SimpleReadSkinInfo.addSkinInfo(bundle, skinInfo);
        }
        startNotFullscreen(ReadDynamicDetailFragment.class, 25, bundle, true, true, false);
    }

    public static void openRankList(String categoryId, String rankType) {
        // Preference defaults to the user's pay type from VipUtil.
        openRankList(categoryId, rankType, VipUtil.getPayType());
    }

    public static void openTopicDetail(String topicId, ReplyBean replyBean, ReplyBean fatherReplyBean) {
        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        bundle.putParcelable("replyBean", replyBean);
        bundle.putParcelable("fatherReplyBean", fatherReplyBean);
        RouterHelper.startActivityOrFragment(TopicDetailFragment.class, bundle);
    }

    /**
     * 拉起下单页
     *
     * @param isFromReadingPage 是否从阅读页拉起
     */
    public static boolean openBatchOrder(int bookId, int chapterId, boolean isFromReadingPage, FeeSkinInfo skinInfo) {
        OrderBean orderBean = new OrderBean();
        // Builds a batch order, so openOrder uses request code 2 and no reading-fee login hint.
        orderBean.mIsBatchOrder = true;
        orderBean.mBookId = bookId;
        orderBean.mChapterId = chapterId;
        return openOrder(orderBean, isFromReadingPage, skinInfo, null);
    }

    public static void openRankList(String categoryId, String rankType, String preference) {
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        bundle.putString("rankType", rankType);
        // An empty preference is left out of the bundle.
        if (!TextUtils.isEmpty(preference)) {
            bundle.putString("preference", preference);
        }
        RouterHelper.startActivityOrFragment(RankListFragment.class, bundle);
    }

    public static void openTopicDetailByBean(TopicBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("postsBean", bean);
        RouterHelper.startActivityOrFragmentForResult(TopicDetailFragment.class, bundle, 8);
    }

    public static boolean openAuthorSite() {
        return RouterHelper.startActivityOrFragment("https://author.reader.example/");
    }

    public static boolean openReadCatalogue(int bookId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        return RouterHelper.startActivityOrFragment(ReadCatalogueFragment.class, bundle);
    }

    public static void openTopicDetail(String topicId) {
        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        RouterHelper.startActivityOrFragmentForResult(TopicDetailFragment.class, bundle, 8);
    }

    public static void openBookComment(int bookId, String worldId) {
        openBookComment(bookId, worldId, 1);
    }

    public static void openReadCouponRecord() {
        RouterHelper.startActivityOrFragment(ReadCouponRecordFragment.class);
    }

    public static void openTopicDetail(String topicId, ReplyBean replyBean) {
        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        bundle.putParcelable("replyBean", replyBean);
        RouterHelper.startActivityOrFragment(TopicDetailFragment.class, bundle);
    }

    public static void openBookComment(int bookId, String worldId, int tabDefaultIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putString("BUNDLE_WORLD_ID", worldId);
        bundle.putInt("BUNDLE_TAB_DEFAULT_INDEX", tabDefaultIndex);
        RouterHelper.startActivityOrFragment(BookCommentFragment.class, bundle);
    }

    public static void openReadMultiPic(int bookId) {
        // Defaults to no album and target id -1.
        openReadMultiPic(bookId, null, -1L);
    }

    /**
     * 全局弹框回复评论
     *
     * @param topicId        回复id
     * @param isJumpReply 是否跳转到单评页
     */
    public static void openTopicDetail(String topicId, boolean isJumpReply) {
        Bundle bundle = new Bundle();
        bundle.putString("topicId", topicId);
        bundle.putBoolean("isJumpReply", isJumpReply);
        RouterHelper.startActivityOrFragmentForResult(TopicDetailFragment.class, bundle, 8);
    }

    /**
     * 跳转介绍
     */
    public static boolean showBookDes(String desc) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_DES", desc);
        return startNotFullscreen(BookDesFragment.class, 40, bundle, true, true, true);
    }

    /**
     * 阅读页跳插图页面
     *
     * @param bookId      书籍id
     * @param insertAlbum 插图数据
     * @param targetPicId 目标图片id
     */
    public static void openReadMultiPic(int bookId, InsertAlbumBean.AlbumItem insertAlbum, long targetPicId) {
        Bundle data = new Bundle();
        data.putInt("bookId", bookId);
        data.putParcelable("PIC_LIST", insertAlbum);
        data.putLong("TARGET_PIC_ID", targetPicId);
        RouterHelper.startActivityOrFragment(ReadMultiPicFragment.class, data);
    }

    public static void openTopicDetailNewActivity(String topicId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("topicId", topicId);
        RouterHelper.startActivityOrFragment(TopicDetailFragment.class, bundle);
        ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(), com.brinotro.reader.R.anim.anim_none,
                com.brinotro.reader.R.anim.anim_none);
    }

    public static void openBookDetail(@NonNull int bookId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        // Takes newActivity from the shared field, so it reflects a jump in progress and is
        // normally false otherwise.
        bundle.putBoolean("newActivity", pendingNewActivity);
        RouterHelper.startActivityOrFragment(BookDetailFragment.class, bundle);
    }

    /**
     * 插图页面
     *
     * @param actorId        插图角色id
     * @param targetInsertId 目标插图id
     */
    public static void openActorPics(String actorId, String targetInsertId) {
        Bundle data = new Bundle();
        data.putString("ACTOR_ID", actorId);
        data.putString("TARGET_INSERT_ID", targetInsertId);
        RouterHelper.startActivityOrFragment(ReadMultiPicFragment.class, data);
    }

    public static boolean openTypeDetail(String typeName, String typeId) {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_NAME", typeName);
        bundle.putString("TYPE_ID", typeId);
        return RouterHelper.startActivityOrFragment(TypeDetailFragment.class, bundle);
    }

    /**
     * 跳转阅读页
     */
    public static boolean startReading(int bookId) {
        // Chapter -1 means no position is built and the reader opens at its own choice.
        return startReadingChapter(bookId, -1);
    }

    public static boolean publishChapterUgc(int bookId, String bookName, int chapterId, String chapterName, int attitudeLabel, SimpleReadSkinInfo skin) {
        // Paragraph -1 means the whole chapter, with no reference.
        return startReadPublishUgc(bookId, bookName, chapterId, chapterName, -1, null, attitudeLabel, skin);
    }

    public static boolean openTypeList() {
        return RouterHelper.startActivityOrFragment(TypeListFragment.class);
    }

    /**
     * 跳转阅读页
     */
    public static boolean startReadingChapter(int bookId, int chapterId) {
        return startReadingChapter(bookId, chapterId, false);
    }

    public static boolean publishParagraphUgc(int bookId, String bookName, int chapterId,
                                              String chapterName, int paragraphId, String reference, int attitudeLabel, SimpleReadSkinInfo skin) {
        return startReadPublishUgc(bookId, bookName, chapterId, chapterName, paragraphId, reference, attitudeLabel, skin);
    }

    /**
     * 注销账号
     */
    public static void openUnregister() {
        RouterHelper.startActivityOrFragment(UnRegisterFragment.class);
    }

    /**
     * 跳转阅读页
     */
    public static boolean startReadingChapter(int bookId, int chapterId, boolean readSpecificPosition) {
        // Default request code 4, matching startReading.
        return startReadingChapter(bookId, chapterId, readSpecificPosition, 4);
    }

    public static boolean publishParagraphUgc(int bookId, String bookName, int chapterId,
                                              String chapterName, int paragraphId, String reference, SimpleReadSkinInfo skin) {
        // Attitude -1 means no attitude label.
        return startReadPublishUgc(bookId, bookName, chapterId, chapterName, paragraphId, reference, -1, skin);
    }

    /**
     * 更新提醒
     */
    public static void openUpdateNotify() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RouterHelper.startActivityOrFragment(UpdateNotifyFragment.class);
    }

    /**
     * 跳转阅读页
     */
    public static boolean startReadingChapter(int bookId, int chapterId, boolean readSpecificPosition, int requestCode) {
        // Only a positive chapterId produces a chapter position; for example chapter 0 opens the
        // book with no position.
        return startReading(bookId, chapterId > 0 ? ReadEngine.buildChapterPosition(bookId, chapterId, readSpecificPosition) : null, requestCode);
    }

    public static boolean publishChapterUgc(int bookId, String bookName, int chapterId, String chapterName, SimpleReadSkinInfo skin) {
        // Whole chapter, no reference and no attitude label.
        return startReadPublishUgc(bookId, bookName, chapterId, chapterName, -1, null, -1, skin);
    }

    /**
     * 用户协议
     */
    public static boolean openUserAgreement() {
        return RouterHelper.startActivityOrFragment("https://opm.reader.example/file/user_agreement.html");
    }
}
