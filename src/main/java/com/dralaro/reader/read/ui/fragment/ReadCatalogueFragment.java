/*
 * Shows the catalogue and bookmark page for one book inside a plain FrameLayout, after checking
 * that the presenter holds a valid book id. If the id is not valid, the frame stays empty and the
 * layout fields stay null. Otherwise a catalogue layout and a hidden highlight/bookmark layout are
 * stacked in the frame, and the catalogue is given the presenter and the bookmark view before it
 * loads its data. The other overrides supply the page name, the bookId page key, the slide-in and
 * slide-out animations and analytics identifiers.
 */
package com.dralaro.reader.read.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.publish.ReadCatalogPresenter;
import reader.ad.ReadConfig;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.read.ui.view.MenuCatalogueSetLayout;
import com.dralaro.reader.read.ui.view.MenuHighLightBookMark;
import com.brinotro.reader.R;

import org.json.JSONObject;

/**
 * 目录、书签页
 */
public class ReadCatalogueFragment extends BaseFragment<ReadCatalogPresenter> {

    public MenuCatalogueSetLayout catalogueSetLayout;
    public MenuHighLightBookMark highlightBookMark;

    @Override
    public JSONObject getPageKeys() {
        // The numeric bookId is turned into a string so it can be stored as the value of the page
        // key.
        return createPageKeys("bookId", String.valueOf(mPresenter.bookId));
    }

    @Override
    public boolean isUmengEventEnabled() {
        return false;
    }

    @Override
    public int onCreateAnimation(boolean isIn) {
        // The animation slides the page in from the bottom when it opens and out toward the bottom
        // when it closes.
        return isIn ? R.anim.push_bottom_in : R.anim.push_bottom_out;
    }

    @Override
    public String getPageName() {
        return "目录页";
    }

    @Override
    public String getUmengEventId() {
        return "show-page-catalogue";
    }

    @Override
    public String getSubtitle() {
        return "bookRead_catalogueShow";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        // Returning early leaves both layout fields null, so any later use of them, as in
        // onDestroyView, must check for null.
        if (!mPresenter.hasValidBookId()) {
            return frameLayout;
        }
        catalogueSetLayout = new MenuCatalogueSetLayout(context);
        // 创建匹配父布局的参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(catalogueSetLayout, params);

        highlightBookMark = new MenuHighLightBookMark(context);
        highlightBookMark.setVisibility(View.GONE);
        // The same params object is reused, so both children fill the frame. The bookmark view is
        // added last and would draw on top, but it starts out GONE.
        frameLayout.addView(highlightBookMark, params);

        catalogueSetLayout.setBackgroundColor(ReadConfig.BROWN_BG_COLOR);
        // The catalogue is given the presenter and the bookmark view before loadData runs.
        catalogueSetLayout.showCatalogue(mPresenter, highlightBookMark);
        catalogueSetLayout.loadData();
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        // the layout is only created when the presenter check passes
        if (catalogueSetLayout != null) {
            catalogueSetLayout.refreshContent();
        }
        super.onDestroyView();
    }
}
