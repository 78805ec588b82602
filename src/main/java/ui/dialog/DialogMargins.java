/*
 * Replaces a view's layout params with full-width, wrap-height FrameLayout params that carry fixed
 * dialog margins.
 */
package ui.dialog;

import android.view.View;
import android.widget.FrameLayout;

import app.api.AppConstants;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class DialogMargins {
    /**
     * The top margin comes from the dp_15 dimension resource, the sides from DP_20 and the bottom
     * is zero; any params the view had are discarded.
     */
    public static void applyDefaultMargins(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppConstants.DP_20, ResourceUtil.getDimen(R.dimen.dp_15), AppConstants.DP_20, 0);
        view.setLayoutParams(params);
    }

    public static void applyTitleMargins(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Same shape, with a larger DP_24 top.
        params.setMargins(AppConstants.DP_20, AppConstants.DP_24, AppConstants.DP_20, 0);
        view.setLayoutParams(params);
    }
}
