/*
 * A list view holder that passes the theme style looked up by the subclass's getSkinKey() to its
 * item view: the presenter and style once at setup, and the style and item on each bind. Both
 * steps run only when the presenter is a BasePresenter and the view implements DecorationCallback;
 * otherwise they do nothing.
 */
package com.dralaro.reader.skin.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import view.decor.DecorationCallback;
import app.base.BasePresenter;
import app.recycler.ListItem;

/**
 * 替换BaseHolder，自动换肤
 * 如果自己需要手动调用可以调{@link BasePresenter#getThemeStyle(String)}来创建皮肤
 */
public abstract class SkinBaseHolder<T extends View, D extends ListItem> extends BaseHolder<T, D> {
    public SkinBaseHolder(@NonNull T t) {
        super(t);
    }

    @Override
    public void bindData(D itemData, int pos) {
        if (presenter instanceof BasePresenter && view instanceof DecorationCallback) {
            ((DecorationCallback) view).bindItem(((BasePresenter) presenter).getThemeStyle(getSkinKey()), itemData);
        }
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // Tests the view field, not the parameter, and only after super.onInitView has run.
        if (presenter instanceof BasePresenter && this.view instanceof DecorationCallback) {
            ((DecorationCallback) this.view).bindPresenter(((BasePresenter) presenter).getThemeStyle(getSkinKey()), presenter);
        }
    }

    public abstract String getSkinKey();
}
