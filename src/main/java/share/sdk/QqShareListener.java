/*
 * Reports QQ share outcomes to ShareHelper.dispatchResult under the "QQ" tag. Success passes a
 * null message, while cancel and error pass localized failure strings.
 */
package share.sdk;

import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import share.ShareHelper;
import app.callback.AuthError;
import app.callback.Callback2;

public class QqShareListener implements Callback2 {
    @Override
    public void onProgress(int progess) {
        // Only progress code -19 is acted on, and only by logging a warning; nothing is
        // dispatched.
        if (progess == -19) {
            LogUtil.e("分享 onWarning", "请授权手Q访问分享的文件的读取权限!");
        }
    }

    @Override
    public void onSuccess(Object obj) {
        ShareHelper.dispatchResult("QQ", null);
    }

    @Override
    public void onCancel() {
        ShareHelper.dispatchResult("QQ",
                ResourceUtil.getString(R.string.share_result_fail_user_cancel));
    }

    @Override
    public void onResult(AuthError authError) {
        ShareHelper.dispatchResult("QQ", ResourceUtil.getString(R.string.share_error));
    }
}
