package analytics;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.LogUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;
import com.dralaro.utils.StringUtil;

/**
 * scheme 管理
 */
public class SchemeHandler {
    public static final String SCHEME = "bknengreader";
    public static final String HOST_COMMON = "common";
    public static final String PATH_JUMP = "jump";

    public static final String PARAM_URL = "url";

    public static final int MATCH_JUMP = 1;

    /**
     * Matches authority "common" and path "jump". The scheme is not part of the matcher and is
     * checked separately in isSchemeIntent.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(HOST_COMMON, PATH_JUMP, MATCH_JUMP);
    }

    public static void logScheme(String string) {
        LogUtil.i("SchemeManager", string);
    }

    // 对URL做加解密转换（生成链接与解析链接共用）
    public static String encryptUrl(String url) {
        return StringUtil.encrypt(url, 20220620);
    }

    /**
     * 构建 scheme 跳转链接
     *
     * @param url 内部 url
     */
    public static String buildJumpUri(String url) {
        // The transformed URL goes in as the url query parameter, which handleCommonJump reads
        // back.
        return SCHEME + "://" + HOST_COMMON + "/" + PATH_JUMP + "?" + PARAM_URL + "=" + encryptUrl(url);
    }

    /**
     * 处理 scheme 跳转
     *
     * @param intent 启动的 intent
     */
    public static boolean handleSchemeIntent(Intent intent) {
        if (isSchemeIntent(intent)) {
            Uri uri = intent.getData();
            if (uri != null) {
                logScheme(uri.toString());
                // Any other host or path is left unhandled and returns false.
                if (URI_MATCHER.match(uri) == MATCH_JUMP) {
                    return handleCommonJump(uri);
                }
            }
        }
        return false;
    }

    /**
     * 是否是 scheme 跳转
     *
     * @param intent 启动的 intent
     */
    public static boolean isSchemeIntent(Intent intent) {
        return intent != null && TextUtils.equals(SCHEME, intent.getScheme());
    }

    /**
     * 通用跳转
     */
    public static boolean handleCommonJump(Uri uri) {
        try {
            // getQueryParameter decodes percent-encoding before the transform is applied.
            String url = uri.getQueryParameter(PARAM_URL);
            if (!TextUtils.isEmpty(url)) {
                url = encryptUrl(url);
                if (!TextUtils.isEmpty(url)) {
                    logScheme(HOST_COMMON + "/" + PATH_JUMP + "= " + url);
                    AppRouter.jump(url, true);
                    // Replaces the transition of whichever activity is current after the jump with
                    // a no-op animation.
                    ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(), R.anim.anim_none, R.anim.anim_none);
                    return true;
                }
            }
        } catch (Exception e) {
            // Errors are logged and the intent counts as unhandled.
            logScheme("onJumpCommonUrl, error, " + e.getMessage());
        }
        return false;
    }
}
