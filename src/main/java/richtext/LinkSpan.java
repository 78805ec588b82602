/*
 * Clickable span for rich text that either opens a book detail page by numeric id or jumps to a
 * URL. Its colour is fixed at construction, and night mode overrides the given colour.
 */
package richtext;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.permission.AppRouter;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import span.ClickableLinkSpan;

public class LinkSpan extends ClickableLinkSpan implements View.OnClickListener {
    public final int linkId;
    public final String linkUrl;

    public LinkSpan(int linkId, int color, boolean isStoreRankList) {
        this(linkId, color, null, isStoreRankList);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // An id above zero wins. Otherwise a non-empty URL is used, and with neither the click
        // does nothing.
        if (linkId > 0) {
            AppRouter.openBookDetail(linkId);
        } else if (!TextUtils.isEmpty(linkUrl)) {
            AppRouter.jump(linkUrl);
        }
    }

    // 外链
    public LinkSpan(String linkUrl, int color, boolean isStoreRankList) {
        this(0, color, linkUrl, isStoreRankList);
    }

    public LinkSpan(int linkId, int color, String linkUrl, boolean isNightMode) {
        super(isNightMode ? ResourceUtil.getColor(R.color.BranColor_Main_D_night) : color);
        this.linkId = linkId;
        this.linkUrl = linkUrl;
    }
}
