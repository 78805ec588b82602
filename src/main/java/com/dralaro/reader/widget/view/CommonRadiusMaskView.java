/*
 * Frame that overlays two equal square QuarterBlackRadiusView corners, one at the start edge and
 * one pushed to the end edge by gravity. applyDayColors and applyNightColors choose which corner
 * shapes they draw. The size and color setters update both corners together.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class CommonRadiusMaskView extends FrameLayout {
    public QuarterBlackRadiusView leftCorner;
    public QuarterBlackRadiusView rightCorner;

    public CommonRadiusMaskView(@NonNull Context context) {
        this(context, null);
    }

    public CommonRadiusMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCorners();
    }

    // 创建左右角标
    private void initCorners() {
        // Both corners start as dp_24 squares, and setCornerSize can change them later.
        int cornerSize = ResourceUtil.getDimen(R.dimen.dp_24);

        // 创建左上角和右上角的 QuarterBlackRadiusView
        LayoutParams leftParams = new LayoutParams(cornerSize, cornerSize);
        leftCorner = new QuarterBlackRadiusView(getContext());
        leftCorner.setLayoutParams(leftParams);
        LayoutParams rightParams = new LayoutParams(cornerSize, cornerSize);
        // Gravity END places the right corner at the frame's end edge, while the left one keeps
        // the frame's default top-start position.
        rightParams.gravity = Gravity.END;
        rightCorner = new QuarterBlackRadiusView(getContext());
        rightCorner.setLayoutParams(rightParams);

        // 将角标添加到布局
        this.addView(leftCorner);
        this.addView(rightCorner);
    }

    /**
     * Day mode gives the corners the bottom-left and bottom-right shapes, while applyNightColors
     * uses the top pair.
     */
    public void applyDayColors() {
        leftCorner.setCorner(QuarterBlackRadiusView.TYPE_BOTTOM_LEFT);
        rightCorner.setCorner(QuarterBlackRadiusView.TYPE_BOTTOM_RIGHT);
    }

    public void setCornerSize(int cornerSize) {
        // Changes width and height on the layout params objects the corners already hold, rather
        // than assigning new ones.
        ViewGroup.LayoutParams leftParams = leftCorner.getLayoutParams();
        leftParams.width = cornerSize;
        leftParams.height = cornerSize;
        ViewGroup.LayoutParams rightParams = rightCorner.getLayoutParams();
        rightParams.width = cornerSize;
        rightParams.height = cornerSize;
    }

    public void setCornerColor(int color) {
        leftCorner.setColor(color);
        rightCorner.setColor(color);
    }

    public void applyNightColors() {
        leftCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_LEFT);
        rightCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_RIGHT);
    }

}
