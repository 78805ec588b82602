/*
 * A RelativeLayout base for themed list items that draws its background through a BackgroundDrawer
 * before drawing its children. bindPresenter stores the presenter, applies the whole style and
 * then calls recycleItem with it. bindItem refreshes only the background color and then passes the
 * style and item to unbindItem. Top and bottom padding are fixed at AppConstants.DP_18.
 */
package com.dralaro.reader.skin.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;

import app.api.AppConstants;
import view.decor.BackgroundDrawer;
import view.decor.DecorationCallback;
import app.recycler.ListItem;
import app.theme.ThemeStyle;

public abstract class SkinRelativeLayout<D extends ListItem> extends RelativeLayout implements DecorationCallback<D> {
    /**
     * Set by each constructor, so it is never null once construction has finished.
     */
    public BackgroundDrawer host;
    public FragmentPresenter presenter;


    public SkinRelativeLayout(@NonNull Context context) {
        super(context);
        initSkin();
    }

    public SkinRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSkin();
    }

    public SkinRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // The background goes onto the canvas first, and super.dispatchDraw then draws the
        // children over it.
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

        // The size passed to the drawer is read after super.onLayout, so the background follows
        // the view's final bounds.
        host.layoutBounds(getWidth(), getHeight());
    }
}
