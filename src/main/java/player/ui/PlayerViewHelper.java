/*
 * Gives a refresh layout a 290dp header and a trigger rate of 1, so a refresh needs a drag of the
 * full header height; null layouts are ignored.
 */
package player.ui;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class PlayerViewHelper {
    public static final int DEFAULT_VALUE = 0;
    public static void  applyDefaultStyle(RefreshLayout mTmdShuoshuView) {
        if(mTmdShuoshuView==null){return;}
        mTmdShuoshuView.setHeaderHeightPx(ResourceUtil.getDimen(R.dimen.dp_290));
        mTmdShuoshuView.setHeaderTriggerRate(1f);
    }

}
