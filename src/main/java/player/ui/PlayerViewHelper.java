package player.ui;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import widget.PanelView;

public class PlayerViewHelper {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Does nothing for a null view. Otherwise it sets the content height to dp_290 and makes it
     * fully opaque.
     */
    public static void  applyDefaultStyle(PanelView mTmdShuoshuView) {
        if(mTmdShuoshuView==null){return;}
        mTmdShuoshuView.setContentHeight(ResourceUtil.getDimen(R.dimen.dp_290));
        mTmdShuoshuView.setContentAlpha(1f);
    }

}
