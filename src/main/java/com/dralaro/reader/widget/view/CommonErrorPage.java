/*
 * Error hint page that picks its image and text each time it is made visible. When
 * NetUtil.isInvalid is true it shows the network-error pair, and otherwise the general-error pair.
 * Each pair is loaded from resources on first use and then kept in the fields. The retry entry
 * comes from setReloadAction.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 默认显示错误页
 */
public class CommonErrorPage extends CommonDefaultPage {
    public Drawable netErrorDrawable;
    public Drawable commonErrorDrawable;
    public String netErrorText;
    public String commonErrorText;

    public CommonErrorPage(Context context) {
        super(context);
    }

    public CommonErrorPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets no defaults; the content is filled in by setVisibility.
     */
    @Override
    public void initContent() {
    }

    public void setReloadAction(Runnable reloadAction) {
        setJumpActionRes(R.string.common_error_net_reload, reloadAction);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Runs after the super call and only for VISIBLE, so text set earlier with setDesc is
        // overwritten each time the page is shown; GONE and INVISIBLE change nothing else.
        if (visibility == View.VISIBLE) {
            if (NetUtil.isInvalid()) {
                // The drawable and its text are loaded together, so a null drawable means both are
                // still unloaded.
                if (netErrorDrawable == null) {
                    netErrorDrawable = ResourceUtil.getDrawable(R.drawable.error_net);
                    netErrorText = ResourceUtil.getString(R.string.common_net_error);
                }
                imageView.setImageDrawable(netErrorDrawable);
                descView.setText(netErrorText);
            } else {
                if (commonErrorDrawable == null) {
                    commonErrorDrawable = ResourceUtil.getDrawable(R.drawable.error_common);
                    commonErrorText = ResourceUtil.getString(R.string.common_error_page_retry);
                }
                imageView.setImageDrawable(commonErrorDrawable);
                descView.setText(commonErrorText);
            }
        }
    }
}
