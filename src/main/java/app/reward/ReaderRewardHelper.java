/*
 * Static helpers for a reader screen: saving browse history (passed straight to
 * BrowseHistoryManager), picking a fan-level badge drawable and its size, spotting a redeem code
 * on the clipboard, and showing a help dialog loaded from the network. The three clipboard entry
 * points checkClipboardAsync, checkClipboardUnlessBlocked and checkClipboardInReader all go
 * through checkClipboardOnResume. That method either posts checkClipboard to the current window or
 * calls checkClipboardRedeem at once. checkClipboardRedeem gates on account, network and privacy
 * state, parses the code and, after a delay and a login check, opens the redeem page.
 * showTipDialog records the top page before its request and shows the dialog only if that page is
 * still on top when the reply arrives. No state is kept between calls.
 */
package app.reward;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.reader.splash.ui.activity.SplashAdActivity;
import com.dralaro.reader.video.activity.VideoPlayActivity;
import com.dralaro.reader.widget.view.BookTicketFansView;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.dialog.DialogManager;
import app.home.helper.HomeTabHelper;
import app.login.LoginChecker;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.privacy.PrivacyDialog;
import app.ui.DeviceUtil2;
import account.VipUtil;
import browse.BrowseHistoryManager;
import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderRewardHelper {

    /**
     * A redeem code is read from clipboard text shaped as prefix + code + suffix. For example,
     * "share brinotro#AB12# now" yields "AB12".
     */
    public static final String CLIPBOARD_PREFIX = "brinotro#";
    /**
     * The suffix is searched only in the text after the first prefix, so a '#' that comes earlier
     * does not end the code.
     */
    public static final String CLIPBOARD_SUFFIX = "#";

    public static final String MY_VOUCHER_TAG = "brinotro_my_voucher";
    public static final String KEY_REWARD_AMOUNT = "RESULT_REWARD_AMOUNT";

    public static final String MY_MONTH_TICKET_TAG = "brinotro_my_month_ticket";
    public static final String GET_MONTH_TICKET_TAG = "brinotro_get_month_ticket";

    public static final String KEY_TICKET_AMOUNT = "RESULT_TICKET_AMOUNT";
    public static final String KEY_REDEEM_CODE_STATUS = "RESULT_REDEEM_CODE_STATUS";
    public static final int DEFAULT_COUNT = 2;

    public static final String ACTOR_LIKE_SCORE_TAG = "brinotro_actor_like_score";

    public static final String AD_MODE_DESC_TAG = "brinotro_ad_mode_desc";

    public static final String READ_COUPON_TAG = "brinotro_read_coupon";

    /**
     * 检查剪切板
     */
    public static void checkClipboard() {
        // Runs the redeem check directly, without the home-tab and current-activity gates of
        // checkClipboardOnResume; the runnable posted by that method lands here.
        checkClipboardRedeem();
    }

    public static void saveBrowseResource(int resId, String resName, String resPicUrl, int resType) {
        BrowseHistoryManager.saveResource(resId, resName, resPicUrl, resType);
    }

    public static void saveBrowseTalk(String id, String channel, String title, String digest, String userId, String userNick, String userImg, Pair<String, String>... talkInfos) {
        BrowseHistoryManager.saveTalkHistory(id, channel, title, digest, userId, userNick, userImg, talkInfos);
    }

    public static void saveBrowseText(String id, String title, String content) {
        BrowseHistoryManager.saveTextRecord(id, title, content);
    }

    /**
     * Returns {drawable id, height, width} for a fan badge. The icon depends on the score, and
     * every score of 13 or more shares the level-13 art. The gold flag changes the icon only at 13
     * and above, and the VIP flag only at exactly 12. A score below 1 leaves the id at -1. For
     * example, a girl at 15 with gold gets ic_ticket_fans_13_gold_girl, height dp_65 and width
     * DP_22.
     */
    public static int[] getFansIconInfo(int bookTicketFansScore, boolean isBookTicketFansGold, boolean isActorFansSupportVip, boolean isMale) {
        int fansIconId = -1;
        if (bookTicketFansScore >= 13) {
            fansIconId = isMale ? (isBookTicketFansGold ? R.drawable.ic_ticket_fans_13_gold_boy : R.drawable.ic_ticket_fans_13_boy) : (isBookTicketFansGold ? R.drawable.ic_ticket_fans_13_gold_girl : R.drawable.ic_ticket_fans_13_girl);
        } else if (bookTicketFansScore == 12) {
            fansIconId = isMale ? (isActorFansSupportVip ? R.drawable.ic_ticket_fans_12_silver_boy : R.drawable.ic_ticket_fans_12_boy) : (isActorFansSupportVip ? R.drawable.ic_ticket_fans_12_silver_girl : R.drawable.ic_ticket_fans_12_girl);
        } else if (bookTicketFansScore == 11) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_11_boy : R.drawable.ic_ticket_fans_11_girl;
        } else if (bookTicketFansScore == 10) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_10_boy : R.drawable.ic_ticket_fans_10_girl;
        } else if (bookTicketFansScore == 9) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_9_boy : R.drawable.ic_ticket_fans_9_girl;
        } else if (bookTicketFansScore == 8) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_8_boy : R.drawable.ic_ticket_fans_8_girl;
        } else if (bookTicketFansScore == 7) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_7_boy : R.drawable.ic_ticket_fans_7_girl;
        } else if (bookTicketFansScore == 6) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_6_boy : R.drawable.ic_ticket_fans_6_girl;
        } else if (bookTicketFansScore == 5) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_5_boy : R.drawable.ic_ticket_fans_5_girl;
        } else if (bookTicketFansScore == 4) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_4_boy : R.drawable.ic_ticket_fans_4_girl;
        } else if (bookTicketFansScore == 3) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_3_boy : R.drawable.ic_ticket_fans_3_girl;
        } else if (bookTicketFansScore == 2) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_2_boy : R.drawable.ic_ticket_fans_2_girl;
        } else if (bookTicketFansScore == 1) {
            fansIconId = isMale ? R.drawable.ic_ticket_fans_1_boy : R.drawable.ic_ticket_fans_1_girl;
        }
        // Size rules differ by gender. For boys, each later check overrides the earlier height, so
        // gold or VIP always ends at dp_55 whatever the score; width depends only on the score
        // against LARGE_SIZE. For girls, the first matching branch wins, with gold checked before
        // VIP, and neither flag is checked against the score. A score that matches none of the
        // branches leaves both height and width at 0.
        int width = 0, height = 0;
        if (isMale) {
            height = AppConstants.DP_26;
            if (bookTicketFansScore >= BookTicketFansView.LARGE_SIZE) {
                height = ResourceUtil.getDimen(R.dimen.dp_38);
            }
            if (bookTicketFansScore >= BookTicketFansView.SMALL_SIZE) {
                height = ResourceUtil.getDimen(R.dimen.dp_46);
            }
            if (isBookTicketFansGold || isActorFansSupportVip) {
                height = ResourceUtil.getDimen(R.dimen.dp_55);
            }
            width = bookTicketFansScore < BookTicketFansView.LARGE_SIZE ? AppConstants.DP_13 : AppConstants.DP_16;
        } else if (isBookTicketFansGold) {
            height = ResourceUtil.getDimen(R.dimen.dp_65);
            width = AppConstants.DP_22;
        } else if (isActorFansSupportVip) {
            height = ResourceUtil.getDimen(R.dimen.dp_61);
            width = AppConstants.DP_22;
        } else if (bookTicketFansScore == BookTicketFansView.LARGE_SIZE) {
            height = ResourceUtil.getDimen(R.dimen.dp_51);
            width = AppConstants.DP_22;
        } else if (bookTicketFansScore == BookTicketFansView.SMALL_SIZE) {
            height = ResourceUtil.getDimen(R.dimen.dp_61);
            width = AppConstants.DP_22;
        } else if (bookTicketFansScore >= BookTicketFansView.SMALL_SIZE) {
            height = ResourceUtil.getDimen(R.dimen.dp_58);
            width = AppConstants.DP_22;
        } else if (bookTicketFansScore < BookTicketFansView.LARGE_SIZE) {
            height = ResourceUtil.getDimen(R.dimen.dp_35);
            width = AppConstants.DP_13;
        }
        return new int[]{fansIconId, height, width};

    }

    /**
     * 检查剪切板；isResume为true时延后到当前页面的DecorView上执行
     */
    public static void checkClipboardOnResume(boolean isResume) {
        // Returns at once when HomeTabHelper.isOnHome() is false, whichever path is asked for.
        if (!HomeTabHelper.isOnHome()) {
            return;
        }

        // With isResume, the check is posted to the current activity's decor view, so it runs on
        // the main thread after the work already queued there. A missing activity or a splash
        // screen skips the check entirely.
        if (isResume) {
            Activity activity = AbsAppHelper.getCurActivity();
            if (activity == null || activity instanceof SplashActivity || activity instanceof SplashAdActivity) {
                return;
            }
            // The posted runnable calls checkClipboard, which does not recheck the home tab, so
            // leaving home before it runs does not cancel it.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    ReaderRewardHelper.checkClipboard();
                }
            });
        } else {
            checkClipboardRedeem();
        }
    }

    /**
     * 检查剪贴板中的兑换码，有则打开兑换
     */
    public static void checkClipboardRedeem() {
        // All three must hold: a verified account, a usable network and an agreed privacy dialog;
        // otherwise the clipboard is not read at all.
        if (!VipUtil.isVerified() || NetUtil.isInvalid() || !PrivacyDialog.isAgreed()) {
            return;
        }
        CharSequence text = DeviceUtil2.getClipboardText();
        // A null or empty clipboard ends the check.
        if (text == null || text.length() == 0) {
            return;
        }

        String strWholeText = text.toString();
        LogUtil.i("Clipbrd", "  \u526a\u5207\u677f\u5185\u5bb9:  " + strWholeText);
        // Only the first occurrence of the prefix is used. For text P + "K7#Z#", where P is
        // CLIPBOARD_PREFIX, the cut leaves "K7#Z#", the first suffix sits at index 2, and the code
        // is "K7". A prefix with no later '#' is ignored.
        int bgn = strWholeText.indexOf(CLIPBOARD_PREFIX);
        if (bgn != -1) {
            bgn += CLIPBOARD_PREFIX.length();
            strWholeText = strWholeText.substring(bgn);
            int end = strWholeText.indexOf(CLIPBOARD_SUFFIX);
            if (end != -1) {
                final String code = strWholeText.substring(0, end);
                int codeLength = code.length();
                // Empty codes such as "brinotro##" and codes longer than 10 characters are ignored
                // without any message.
                if (codeLength > 0 && codeLength <= 10) {
                    // The redeem page opens after 300 ms via ToastUtil.postDelayed. If the login
                    // check fails, the runnable returns before touching the clipboard, so the code
                    // stays there for a later check. After the redeem page opens, the clipboard is
                    // overwritten so the same code is not opened again.
                    ToastUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!LoginChecker.checkLogin(ResourceUtil.getString(R.string.login_tips_redeem))) {
                                return;
                            }
                            AppRouter.openRedeemCode(code, false);
                            DeviceUtil2.copyToClipboard("");
                        }
                    }, 300L);
                }
            }
        }
    }

    /**
     * 检查剪切板（仅在阅读器或视频播放页内）
     */
    public static void checkClipboardInReader() {
        // Limited to the reading and video-play screens. It is still subject to the home-tab gate
        // in checkClipboardOnResume, and the check runs immediately rather than being posted.
        if (AbsAppHelper.getCurActivity() instanceof ReadingActivity ||AbsAppHelper.getCurActivity() instanceof VideoPlayActivity) {
            checkClipboardOnResume(false);
        }
    }

    /**
     * 未被阻止时检查剪切板
     */
    public static void checkClipboardUnlessBlocked(boolean blocked) {
        // Passing true skips the check entirely; false takes the posted path.
        if (!blocked) {
            checkClipboardOnResume(true);
        }
    }

    /**
     * Always takes the posted path through checkClipboardOnResume(true).
     */
    public static void checkClipboardAsync() {
        checkClipboardOnResume(true);
    }
    /**
     * Shows the help dialog in day colors.
     */
    public static void showTipDialogDefault(final String type) {
        showTipDialog(type, false);
    }

    /**
     * An empty type returns silently, while a missing network shows a toast instead of sending the
     * request.
     */
    public static void showTipDialog(final String type, final boolean isNightMode) {
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }

        // A missing fragment gives an empty page name. An empty name either before or after the
        // request blocks the dialog, so pages without a top fragment never show it.
        AbsBaseFragment currentActivityFragment = ToastUtil.getTopFragment();
        final String preFragmentText = currentActivityFragment == null ? "" : currentActivityFragment.getPageName();
        // Requests helpTextUrl with the type as a parameter. The reply's "title" becomes the
        // dialog heading, and each "content" entry's "title" and "desc" become one block.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.helpTextUrl, new TaggedLogCallback<JSONObject>("") {
            @Override
            public void onResult(JSONObject rsp, boolean success) {
                super.onResult(rsp, success);
                AbsBaseFragment currentActivityFragment = ToastUtil.getTopFragment();
                String currentFragmentTxt = currentActivityFragment == null ? "" : currentActivityFragment.getPageName();
                JSONArray contentArray = rsp.optJSONArray("content");
                // 仅在请求期间页面未切换时展示
                if (!TextUtils.isEmpty(preFragmentText)
                        && !TextUtils.isEmpty(currentFragmentTxt)
                        && TextUtils.equals(currentFragmentTxt, preFragmentText)
                        && contentArray != null
                        && contentArray.length() > 0) {
                    Activity activity = AbsAppHelper.getCurActivity();
                    if (activity != null) {
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_view_comment_tip, null);
                        TextView tvTip = (TextView) view.findViewById(R.id.tv_tip);
                        tvTip.setText(rsp.optString("title"));
                        // Day mode keeps the layout's own heading color and uses the 80/60 text
                        // colors for items. Night mode swaps both item colors and also recolors
                        // the heading.
                        int titleRes = AppConstants.COLOR_TEXT_80;
                        int descRes = AppConstants.COLOR_TEXT_60;
                        if (isNightMode) {
                            titleRes = ResourceUtil.getColor(R.color.Reading_Text_80_night);
                            descRes = ResourceUtil.getColor(R.color.Reading_Text_60_night);
                            tvTip.setTextColor(titleRes);
                        }
                        LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.ll_item_parent);
                        // Each entry becomes a vertical block padded by DP_8 at top and bottom. It
                        // holds a bold title with DP_4 below it and a description with DP_5 extra
                        // line spacing, both at TEXT_SIZE_NORMAL_3 in pixels.
                        for (int i = 0; i < contentArray.length(); i++) {
                            JSONObject jsonObject = contentArray.optJSONObject(i);
                            String title = jsonObject.optString("title");
                            String desc = jsonObject.optString("desc");
                            LinearLayout itemLayout = new LinearLayout(activity);
                            itemLayout.setPadding(0, AppConstants.DP_8, 0, AppConstants.DP_8);
                            itemLayout.setOrientation(LinearLayout.VERTICAL);
                            TextView tvTitle = new TextView(activity);
                            tvTitle.setPadding(0, 0, 0, AppConstants.DP_4);
                            tvTitle.setTextColor(titleRes);
                            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
                            tvTitle.getPaint().setFakeBoldText(true);
                            tvTitle.setText(title);
                            itemLayout.addView(tvTitle);
                            TextView tvDesc = new TextView(activity);
                            tvDesc.setLineSpacing(AppConstants.DP_5, 1.0f);
                            tvDesc.setTextColor(descRes);
                            tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
                            tvDesc.setText(desc);
                            itemLayout.addView(tvDesc);
                            parentLayout.addView(itemLayout);
                        }
                        // A fresh DialogManager is built on each call with the same night flag, so
                        // the dialog frame matches the item colors.
                        DialogManager dialogManager = new DialogManager();
                        dialogManager.setNightMode(isNightMode);
                        dialogManager.showTwoButtonDialog(view, null, null, ResourceUtil.getString(R.string.already_known), true);
                    }
                }
            }
        }, Param.ofType1("type", type));
    }

    /**
     * True only for values above zero; zero and negatives give false.
     */
    public static boolean isPositive(int readProgressMin) {
        return readProgressMin > 0;
    }

}
