/*
 * Menu row that plays a PAG animation at its right end, in a box whose size the caller chooses.
 * The constructor sets the file and prepares the view before choosing reverse or forward playback.
 * canPlay reports true only while no animation is running, and play starts it.
 */
package com.dralaro.reader.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.dralaro.reader.sdk.pag.PAGViewWithReverse;

@SuppressLint("ViewConstructor")
public class MenuWithPag extends MenuAbstractView {
    public final PAGViewWithReverse pagView;

    public MenuWithPag(
            @NonNull Context context,
            String text,
            String pagFile,
            int width,
            int height,
            boolean isReversed,
            boolean roundedTop,
            boolean roundedBottom
    ) {
        super(context, text, roundedTop, roundedBottom);
        this.pagView = new PAGViewWithReverse(context);
        this.pagView.setPagPath(pagFile);
        this.pagView.prepare();

        if (isReversed) {
            this.pagView.enableReverse();
        } else {
            this.pagView.disableReverse();
        }

        // 闪图
        LayoutParams params = new LayoutParams(width, height);
        params.rightMargin = horizontalPadding;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        addView(pagView, params);
    }

    public boolean canPlay() {
        return !pagView.isAnimationRunning();
    }

    public void play() {
        pagView.play();
    }
}
