/*
 * A FrameLayout base for themed list items that paints a background through a BackgroundDrawer
 * underneath its children. Binding the presenter stores it, applies the whole style and then calls
 * recycleItem with that style. Binding an item refreshes only the background color and then calls
 * unbindItem with the style and item. Top and bottom padding are both AppConstants.DP_18.
 */
package com.dralaro.reader.skin.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;

import app.api.AppConstants;
import view.decor.BackgroundDrawer;
import view.decor.DecorationCallback;
import app.recycler.ListItem;
import app.theme.ThemeStyle;

public abstract class SkinFrameLayout<D extends ListItem> extends FrameLayout implements DecorationCallback<D> {
    /**
     * Created in every constructor, so drawing and layout can use it without a null check.
     */
    public BackgroundDrawer host;
    public FragmentPresenter presenter;


    public SkinFrameLayout(@NonNull Context context) {
        super(context);
        initSkin();
    }

    public SkinFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSkin();
    }

    public SkinFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // The background is drawn before super.dispatchDraw so the children paint over it.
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

        // Runs after the children are laid out and hands the final width and height to the drawer,
        // so the background matches the current bounds.
        host.layoutBounds(getWidth(), getHeight());
    }
}
