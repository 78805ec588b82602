/*
 * A LinearLayout base for themed list items whose background is painted by a BackgroundDrawer
 * underneath the children. The presenter binding keeps the presenter, applies the full style and
 * then hands the style to recycleItem. Each item binding updates only the background color before
 * calling unbindItem with the style and item. Top and bottom padding both return
 * AppConstants.DP_18.
 */
package com.dralaro.reader.skin.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;

import app.api.AppConstants;
import view.decor.BackgroundDrawer;
import view.decor.DecorationCallback;
import app.recycler.ListItem;
import app.theme.ThemeStyle;

public abstract class SkinLinearLayout<D extends ListItem> extends LinearLayout implements DecorationCallback<D> {
    /**
     * Assigned in every constructor through initSkin, so the draw, bind and layout methods can
     * rely on it being set.
     */
    public BackgroundDrawer host;
    public FragmentPresenter presenter;


    public SkinLinearLayout(@NonNull Context context) {
        super(context);
        initSkin();
    }

    public SkinLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSkin();
    }

    public SkinLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSkin();
    }

    private void initSkin() {
        this.host = BackgroundDrawer.of(this);
    }

    @Override
    public int getTopPadding() {
        return AppConstants.DP_18;
    }

    @Override
    public int getBottomPadding() {
        return AppConstants.DP_18;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Painting the background first keeps it beneath everything that super.dispatchDraw draws.
        host.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public void bindPresenter(ThemeStyle style, FragmentPresenter presenter) {
        this.presenter = presenter;
        host.applyStyle(style);
        recycleItem(style);
    }

    @Override
    public void bindItem(ThemeStyle style, D item) {
        host.applyBackgroundColor(style);
        unbindItem(style, item);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The drawer is given the measured size after super.onLayout, so a change in size also
        // resizes the background.
        host.layoutBounds(getWidth(), getHeight());
    }
}
