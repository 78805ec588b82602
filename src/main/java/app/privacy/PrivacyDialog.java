/*
 * Manages the privacy consent prompt and its state. The state is the static fields `initialized`
 * and `agreed`, the in-memory `dialog`, and two preference keys: the confirmed flag and the
 * last-shown timestamp. `loadState` restores consent from preferences. `shouldShow` decides
 * whether a prompt is due, `show` builds and displays it, and `finish` (through `applyResult`)
 * records the answer. An agreement is persisted and triggers the follow-up calls. A refusal only
 * stamps the time, so the prompt stays quiet for a day. The content text carries two clickable
 * spans that route to the agreement and policy pages.
 */
package app.privacy;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import span.ClickableLinkSpan;

import app.dialog.DialogManager;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import analytics.UserEventTracker;
import app.sdk.AppInfo;

import ui.dialog.DialogCallback;
import ui.dialog.DialogViews;

/**
 * 隐私政策弹窗管理
 */
public class PrivacyDialog {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
     */
    public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Created lazily by `show` and dropped by `applyResult`, so each completed prompt starts with
     * a fresh manager.
     */
    public static DialogManager dialog;
    public static boolean initialized;
    public static boolean agreed;

    public static boolean isAgreed() {
        return agreed;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Never prompts after agreement. Prompts when no timestamp is stored (0) or when more than one
     * day has passed since the last one. Example: last shown at 1,000,000 and now 87,400,001 gives
     * a gap of 86,400,001, which exceeds a day, so it returns true.
     */
    public static boolean shouldShow() {
        if (isAgreed()) {
            return false;
        }

        long lastShow = ConfigKeys.hostPrefs.getLong("PRIVACY_DIALOG_LAST_SHOW_TIMESTAMP", 0L);
        if (lastShow == 0 || System.currentTimeMillis() - lastShow > ONE_DAY_MILLIS) {
            return true;
        }

        // Within the one-day quiet period the outcome is recorded as "not agreed" without moving
        // the timestamp, so the day is still counted from the last real showing.
        applyResult(false, false);
        return false;
    }

    public static void finish(boolean isAgree) {
        applyResult(isAgree, true);
    }

    /**
     * Always marks the state initialized and clears `dialog`. The timestamp is written only on
     * refusal with `updateShowTimestamp` set; `shouldShow` passes false here so its own check does
     * not extend the quiet period.
     */
    public static void applyResult(boolean isAgree, boolean updateShowTimestamp) {
        initialized = true;
        agreed = isAgree;
        if (isAgree) {
            // Persisting the confirmation lets `loadState` restore agreement on the next launch.
            ConfigKeys.hostPrefs.putBoolean("PRIVACY_DIALOG_CONFIRM", true);
            ToastUtil.onPrivacyAgreed();
            AppInfo.refreshNetState();
            UserEventTracker.trackAppActive(0L);
        } else if (updateShowTimestamp) {
            ConfigKeys.hostPrefs.putLong("PRIVACY_DIALOG_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
        }
        dialog = null;
    }

    public static View buildContent() {
        String content = ResourceUtil.getString(R.string.privacy_dialog_content);
        int highlightColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        return buildSpannableContent(content, highlightColor);
    }

    public static View buildSpannableContent(String content, int linkColor) {
        String agreement = ResourceUtil.getString(R.string.about_legal_provision);
        String privacy = ResourceUtil.getString(R.string.about_privacy_policy);
        // The content string is a format template. Its first two placeholders receive the
        // agreement title and the policy title, in that order.
        String text = String.format(content, agreement, privacy);
        SpannableStringBuilder span = new SpannableStringBuilder(text);

        // Each link range is the first occurrence of that title in the formatted text.
        int index = text.indexOf(agreement);
        int end = index + agreement.length();
        ClickableLinkSpan agreementLink = new ClickableLinkSpan(linkColor) {
            @Override
            public void onLinkClick(View widget) {
                AppRouter.openUserAgreement();
            }
        };
        agreementLink.setUnderline(true);
        span.setSpan(agreementLink, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = text.indexOf(privacy);
        end = index + privacy.length();
        ClickableLinkSpan privacyLink = new ClickableLinkSpan(linkColor) {
            @Override
            public void onLinkClick(View widget) {
                AppRouter.openPrivacyPolicy();
            }
        };
        privacyLink.setUnderline(true);
        span.setSpan(privacyLink, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return DialogViews.createText("", span);
    }

    /**
     * Consent is the only persisted input, so after loading, `initialized` and `agreed` are equal.
     */
    public static void loadState() {
        initialized = ConfigKeys.hostPrefs.getBoolean("PRIVACY_DIALOG_CONFIRM", false);
        agreed = initialized;
    }

    /**
     * Writing 0 makes the next `shouldShow` return true, unless consent was already given.
     */
    public static void resetShowTimestamp() {
        ConfigKeys.hostPrefs.putLong("PRIVACY_DIALOG_LAST_SHOW_TIMESTAMP", 0L);
    }

    public static void show(Activity activity, DialogCallback callback) {
        if (activity == null) {
            return;
        }
        // Reusing a showing manager avoids stacking a second prompt, and the callback is replaced
        // only when a new prompt is actually shown.
        if (dialog == null) {
            dialog = new DialogManager();
        }
        if (dialog.isShowing()) {
            return;
        }

        dialog.setCallback(callback);
        View view = buildContent();
        String title = ResourceUtil.getString(R.string.privacy_dialog_title);
        String btnLeft = ResourceUtil.getString(R.string.privacy_dialog_btn_left);
        String btnOk = ResourceUtil.getString(R.string.privacy_dialog_btn_ok);
        dialog.showDialogTwoButtons(
                activity,
                view,
                title,
                btnLeft,
                btnOk,
                false,
                false);
    }
}
