/*
 * Holds a user's name and fan-grade data, and builds a display name and a sized badge drawable the
 * first time each is requested. Both are then cached in their fields.
 */
package app.reading;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import account.VipUtil;
import app.reward.ReaderRewardHelper;
import app.ui.ImageHelper;

public class ReadingItem {
    public String userName;
    public String nick;
    // 打赏粉丝icon
    public Drawable drawable;
    // 打赏粉丝icon信息
    public boolean isSilver;
    public boolean isGold;
    public boolean isBoy;
    public int fansGrade;
    public String avatarUrl;
    public String displayText;

    public String getDisplayText() {
        // An empty result is not cached, so it is computed again on the next call.
        if (TextUtils.isEmpty(displayText)) {
            displayText = VipUtil.getDisplayName(userName, nick);
        }
        return displayText;
    }

    public Drawable getDrawable() {
        if (drawable == null) {
            // 返回 {图标资源 id, 宽, 高}
            int[] result = ReaderRewardHelper.getFansIconInfo(fansGrade, isGold, isSilver, isBoy);
            // With any other result, drawable stays null and the lookup repeats on the next call.
            // mutate() keeps setBounds from touching shared drawable state.
            if (result.length == 3 && result[0] != -1) {
                drawable = ImageHelper.loadVectorDrawable(result[0]).mutate();
                drawable.setBounds(0, 0, result[1], result[2]);
            }
        }

        return drawable;
    }
}
