/*
 * A reading-settings panel that lists the default font first, followed by every non-null font from
 * FontManager, keyed by font id. Choosing the default font or an already loaded font applies it at
 * once through applyTypeface. That method saves the id, swaps the typeface used for page layout,
 * refreshes the page and updates the bottom settings panel. Choosing a font that is not loaded yet
 * starts a download, and the font is applied on success only if the panel is still visible.
 * readEngine and bottomSettingLayout come from bind and are null-checked wherever they are used.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.dralaro.reader.task.base.DownloadInfo;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadTask;
import app.permission.ToastUtil;
import app.publish.ReadPresenter;
import config2.PageLayout;
import reader.ReadEngine;
import reader.ad.DownloadTaskManager;
import reader.ad.FontManager;
import reader.ad.ReadFontConfig;

/**
 * 阅读设置-字体选择：默认字体 + 服务端字体列表；未下载的字体先下载，下载完成后应用
 */
public class MenuFontLayout extends AbsMenuSelectLayout<Integer> {
    public ReadEngine readEngine;
    public MenuBottomSettingLayout bottomSettingLayout;

    public MenuFontLayout(Context context) {
        super(context);
    }

    public MenuFontLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuFontLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuFontLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 显示前绑定；显示时设置面板淡出
     */
    public void bind(ReadPresenter presenter, ReadEngine readEngine, MenuBottomSettingLayout bottomSettingLayout) {
        this.readEngine = readEngine;
        this.bottomSettingLayout = bottomSettingLayout;
        // Hands the bottom panel and the presenter's content loader to the base class.
        attach(bottomSettingLayout, presenter.contentLoader);
    }

    @Override
    public String getTitle() {
        return "字体";
    }

    @Override
    public List<Pair<Integer, String>> getItemList() {
        List<Pair<Integer, String>> list = new ArrayList<>();
        // The default entry is always first, under FontManager.NO_FONT_ID.
        list.add(Pair.create(FontManager.NO_FONT_ID, ResourceUtil.getString(R.string.read_font_type_default)));
        List<FontManager.FontInfo> fonts = FontManager.getFontList();
        if (fonts != null) {
            for (FontManager.FontInfo info : fonts) {
                if (info != null) {
                    list.add(Pair.create(info.fontId, info.displayName));
                }
            }
        }
        return list;
    }

    @Override
    public Integer getCurrentValue() {
        return ReadFontConfig.getTypefaceId();
    }

    @Override
    public boolean onItemChosen(Integer fontId, String name) {
        // A null id selects nothing and reports false.
        if (fontId == null) {
            return false;
        }
        // 默认字体或已下载的字体直接应用
        if (fontId == FontManager.NO_FONT_ID || FontManager.getTypeface(fontId) != null) {
            selectedValue = fontId;
            return applyTypeface(fontId);
        }
        // An id that FontManager cannot find returns false with no toast and no download.
        final FontManager.FontInfo info = FontManager.findFontById(fontId);
        if (info == null) {
            return false;
        }
        // Shows the chosen font's name as a toast as the download starts.
        ToastUtil.showToast(name);
        DownloadTaskManager.startDownload(info, new DownloadTask.DownloadCallback() {
            @Override
            public void onFailed() {
                // Both download outcomes are posted to the UI thread before they show toasts or
                // touch the view.
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.download_tips_failed));
                    }
                });
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
            }

            @Override
            public void onSuccess() {
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 下载完成时面板仍在显示才应用
                        if (getVisibility() == VISIBLE) {
                            // selectedValue changes here, after the download, not when the item
                            // was tapped.
                            selectedValue = info.fontId;
                            if (applyTypeface(info.fontId)) {
                                // The list is redrawn only when the font was really applied, so it
                                // shows the new selection.
                                refreshItems();
                            }
                        }
                    }
                });
            }
        });
        // Reports false because the font is not applied yet; onSuccess applies it later.
        return false;
    }

    @Override
    public void applySelection(Integer value) {
        // Skips a value equal to the stored id, so choosing the current font again does not reflow
        // the page.
        if (value != null && value != ReadFontConfig.getTypefaceId()) {
            applyTypeface(value);
        }
    }

    private boolean applyTypeface(int fontId) {
        // If saving the id fails, the layout typeface, page and settings panel are left unchanged
        // and false is returned.
        if (!ReadFontConfig.setTypefaceId(fontId)) {
            return false;
        }
        // 排版画笔换成新字体后重排当前页面
        PageLayout.setTypeface(ReadFontConfig.getTypeface());
        if (readEngine != null) {
            readEngine.refreshPage();
        }
        if (bottomSettingLayout != null) {
            bottomSettingLayout.updateTypeface();
        }
        return true;
    }
}
