/*
 * Bottom tab bar of the reader with catalogue, day/night, settings and download tabs, each driving
 * an animated icon. The catalogue and settings tabs exclude each other: opening one resets the
 * other, and an open catalogue swaps the settings tab for the download tab. Results go out through
 * OnTabActionListener. For downloads, initDownloadState scans the catalogue list for the first
 * uncached chapter after the current one and counts the chapters to fetch, then registers a
 * progress listener with TaskHelper. startDownload launches the batch from those values, and
 * updateDownloadProgress writes the tab label. bind must run before any tab click because the
 * handlers use presenter, and initDownloadState must run before startDownload.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.publish.ReadPresenter;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.read.ui.widget.ReadSkinThemeLinearLayout;
import com.dralaro.reader.sdk.pag.PAGViewWithReverse;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import menuitem.CatalogueItem;

import java.util.List;

import app.download2.Observable;
import app.download2.Observer;

import reader.ad.ReadingUtil;
import reader.ad.ReadConfig;

import reader.ReadEngine;

import app.download3.TaskHelper;

import app.recycler.ListItem;

import app.permission.ToastUtil;

/**
 * @Description 底部Tab
 */
public class MenuBottomTabLayout extends ReadSkinThemeLinearLayout {
    public ViewGroup settingItem;
    public ViewGroup downloadItem;

    public PAGViewWithReverse catalogueIcon;
    public PAGViewWithReverse settingIcon;
    public PAGViewWithReverse dayNightIcon;
    public ImageView downloadIcon;
    public TextView downloadDesc;
    public TextView dayNightDesc;
    public TextView catalogueDesc;

    public ReadEngine readEngine;
    public ReadPresenter presenter;

    /**
     * May be null; every callback is guarded.
     */
    public OnTabActionListener tabListener;

    /**
     * The catalogue and day/night tabs clear the presenter's bookmark view before acting, while
     * settings clears it afterwards. The download tab only toasts once everything is downloaded
     * and ignores taps while a download is running.
     */
    public final ClickUtil.OnAvoidQuickClickListener tabClickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            int id = v.getId();
            if (id == R.id.menu_main_tab_catalogue_item) {
                presenter.updateBookmarkView(false, null, null);
                onCatalogueClick();

            } else if (id == R.id.menu_main_tab_yejian_item) {
                presenter.updateBookmarkView(false, null, null);
                switchDayNight();

            } else if (id == R.id.menu_main_tab_setting_item) {
                onSettingClick();

                presenter.updateBookmarkView(false, null, null);
            } else if (id == R.id.menu_main_tab_download_item) {
                if (isDownloadFinished) {
                    // 全部下载完成
                    ReadingUiHelper.showToastRes(R.string.read_download_all_finish_tips);

                } else if (!isDownloading) {
                    startDownload();
                }
            }
        }
    };

    // 一键下载进度
    public TaskHelper.ProgressListener downloadProgressListener;
    // 一键下载进度文本模版
    public String downloadProgressFormat = null;
    // 待下载章节数
    public int uncachedCount;
    // 起始下载章节
    public int startChapterIndex;
    // 是否正在下载
    public boolean isDownloading;
    // (全本)下载是否完成
    public boolean isDownloadFinished;
    // 是否手动停止下载
    public boolean isDownloadStopped;


    public MenuBottomTabLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MenuBottomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuBottomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MenuBottomTabLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Book id 0 is used when no engine is bound.
     */
    private int getBookId() {
        return readEngine == null ? 0 : readEngine.getBookId();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.read_menu_bottom_tab, this);

        ViewGroup catalogueItem = findViewById(R.id.menu_main_tab_catalogue_item);
        catalogueItem.setOnClickListener(tabClickListener);
        catalogueIcon = catalogueItem.findViewById(R.id.menu_main_tab_catalogue_icon);
        catalogueDesc = catalogueItem.findViewById(R.id.menu_main_tab_catalogue_desc);

        ViewGroup dayNightItem = findViewById(R.id.menu_main_tab_yejian_item);
        dayNightItem.setOnClickListener(tabClickListener);
        dayNightIcon = dayNightItem.findViewById(R.id.menu_main_tab_yejian_icon);
        dayNightDesc = dayNightItem.findViewById(R.id.menu_main_tab_yejian_desc);

        settingItem = findViewById(R.id.menu_main_tab_setting_item);
        settingItem.setOnClickListener(tabClickListener);
        settingIcon = settingItem.findViewById(R.id.menu_main_tab_setting_icon);

        downloadItem = findViewById(R.id.menu_main_tab_download_item);
        downloadItem.setOnClickListener(tabClickListener);
        downloadIcon = downloadItem.findViewById(R.id.menu_main_tab_download_icon);
        downloadDesc = downloadItem.findViewById(R.id.menu_main_tab_download_desc);
    }

    /**
     * Called from bind, so each bind reloads the three animations and re-tints them for the
     * current night mode.
     */
    private void initPagIcons() {
        catalogueIcon.setAssetPath("pag/reading/menu-icon-liebiao-guanbi.pag");
        dayNightIcon.setAssetPath("pag/reading/menu-icon-yejian.pag");
        settingIcon.setAssetPath("pag/reading/menu-icon-setting.pag");
        updateTextColor(ReadingUiHelper.isNightMode());
    }

    /**
     * Only the catalogue and settings icons are tinted; the day/night icon keeps its own colors.
     */
    private void updateTextColor(boolean nightMode) {
        // 图标着色与文字同色
        int color = ResourceUtil.getColor(
                nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
        catalogueIcon.setTintColor(color);
        settingIcon.setTintColor(color);
    }

    /**
     * 切换夜间模式
     */
    private void switchDayNight() {
        dayNightIcon.play();
        boolean nightMode = !ReadConfig.isNightMode();
        ReadConfig.setNightMode(nightMode);
        if (readEngine != null) {
            readEngine.setNightMode(nightMode);
        }
        dayNightDesc.setText(nightMode ? R.string.read_menu_day_mode : R.string.read_menu_night_mode);
        if (tabListener != null) {
            tabListener.onDayNightChanged(nightMode);
        }
        ReadingUtil.trackSettingClick(getBookId(), nightMode ? "夜间模式" : "日间模式");
    }

    /**
     * 切换设置
     */
    private void onSettingClick() {
        // Closes an open catalogue first so the two panels never show together. The listener gets
        // settingIcon.isAtEnd() as read right after play().
        if (catalogueIcon.isAtEnd()) {
            updateCatalogueTab();
        }
        settingIcon.play();
        if (tabListener != null) {
            tabListener.onSettingChanged(settingIcon.isAtEnd());
        }
    }

    /**
     * Icons are set up before the fields are stored, and the skin comes from the presenter's
     * content loader, or null when there is no presenter.
     */
    public void bind(ReadPresenter readPresenter, ReadEngine readEngine, OnTabActionListener tabListener) {
        initPagIcons();

        this.readEngine = readEngine;
        this.tabListener = tabListener;
        this.presenter = readPresenter;
        setSkinWithOptions(readPresenter == null ? null : readPresenter.contentLoader, true, false);
    }

    /**
     * Returns both icons to their start state and restores the settings tab in place of the
     * download tab.
     */
    public void showDefaultTab() {
        stopSettingAnimation();
        updateCatalogueTab();
        settingItem.setVisibility(VISIBLE);
        downloadItem.setVisibility(GONE);
    }

    /**
     * Scans the catalogue items in order. If isCoverChapter is true for the current chapter,
     * counting starts from the top. Otherwise it starts after the item whose index equals the current
     * chapter. startChapterIndex takes the index of the first later item whose downloaded is false.
     * uncachedCount counts the later items whose downloaded is false, once the start is past the current
     * chapter.
     */
    public void initDownloadState(@NonNull BasePageRecyclerView listView) {
        isDownloadStopped = false;

        uncachedCount = 0;

        int currentChapter = readEngine == null ? 0 : readEngine.getCurrentChapterId();
        startChapterIndex = currentChapter;

        List<ListItem> items = listView.getItems();
        if (items != null) {
            // 1. 起始章节需要找到当前章节之后第一个未缓存的章节
            // 2. 次数：当前章节之后（不包含当前章节）所有未缓存章节的数量
            boolean pastCurrent = ReadEngine.isCoverChapter(currentChapter);
            for (int i = 0, size = items.size(); i < size; i++) {
                CatalogueItem item = (CatalogueItem) items.get(i);

                // The start check runs before the count check, so the first uncached chapter
                // counts itself. Example: current chapter 2, items 0..5, item 3 downloaded, items
                // 4 and 5 not: pastCurrent turns true at item 2, item 3 is skipped, item 4 sets
                // the start to 4 and counts 1, item 5 counts 2.
                if (pastCurrent && startChapterIndex == currentChapter && !item.downloaded) {
                    // 首个未缓存章节
                    startChapterIndex = item.index;
                }
                if (pastCurrent && startChapterIndex > currentChapter && !item.downloaded) {
                    // 当前章节之后的(不包括当前章节）
                    uncachedCount++;
                }
                if (item.index == currentChapter) {
                    // 已到达当前章节
                    pastCurrent = true;
                }
            }
        }

        // (全本)下载是否完成
        isDownloadFinished = (startChapterIndex == currentChapter);

        // Progress 0 resets the label to the plain download text.
        updateDownloadProgress(0);

        if (!isDownloadFinished) {
            downloadProgressListener = new TaskHelper.ProgressListener() {
                @Override
                public void onProgress(int chapterIndex, int downloadedCount, int totalCount) {
                    if (isDownloadStopped) {
                        // 已手动关闭 一键下载
                        return;
                    }
                    // 更新进度
                    updateDownloadProgress(downloadedCount == totalCount ? 1 : (downloadedCount / (float) Math.max(1, totalCount)));

                    // Only chapters at or after the start can change their row, so earlier ones
                    // skip the list scan.
                    if (chapterIndex < startChapterIndex) {
                        return;
                    }
                    List<ListItem> items = listView.getItems();
                    if (items != null) {
                        for (int i = 0, size = items.size(); i < size; i++) {
                            CatalogueItem item = (CatalogueItem) items.get(i);
                            if (chapterIndex != item.index) {
                                continue;
                            }
                            // Rereads the cached state for this chapter and redraws only its row,
                            // and only when the state changed.
                            boolean cached = ReadingUtil.isChapterCached(getBookId(), item.index);
                            if (item.downloaded != cached) {
                                item.downloaded = cached;
                                listView.getRecyclerView().getAdapter().notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            };

            // isDownloading takes the boolean that TaskHelper.setListener returns for this book,
            // which the download tab checks before starting a new batch.
            isDownloading = TaskHelper.setListener(getBookId(), downloadProgressListener);
        }
    }

    public void setDownloadEnabled(boolean enabled) {
        downloadItem.setEnabled(enabled);
        downloadIcon.setEnabled(enabled);
        downloadDesc.setEnabled(enabled);
    }

    @Override
    public boolean setNightMode(boolean nightMode) {
        boolean updated = super.setNightMode(nightMode);
        if (updated) {
            updateTextColor(nightMode);
            if (!dayNightIcon.isPlaying()) {
                boolean dayNight = dayNightIcon.isAtEnd();
                if (nightMode && !dayNight) {
                    dayNightIcon.jumpToEnd();
                    dayNightDesc.setText(R.string.read_menu_day_mode);
                } else if (!nightMode && dayNight) {
                    dayNightIcon.resetToStart();
                    dayNightDesc.setText(R.string.read_menu_night_mode);
                }
            }
        }
        return updated;
    }

    private void stopSettingAnimation() {
        settingIcon.resetToStart();
    }

    private void updateCatalogueTab() {
        catalogueIcon.resetToStart();
        // The label is chosen from isAtEnd() as read after the reset.
        catalogueDesc.setText(catalogueIcon.isAtEnd() ? R.string.read_menu_close : R.string.read_menu_catalogue);
    }

    /**
     * 一键下载
     */
    private void startDownload() {
        // Without a network a toast is shown and nothing else changes, so isDownloading stays
        // false.
        if (NetUtil.isInvalid()) {
            ReadingUiHelper.showToastRes(R.string.common_net_error);
            return;
        }
        ReadingUtil.trackSettingClick(getBookId(), "一键下载");

        ToastUtil.postEvent(102);

        isDownloading = true;

        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, boolean downloadSuccess, Object data) {
                // isDownloading is cleared when the batch reports back. A failure toasts, and it
                // resets the label only if the user has not stopped the download.
                isDownloading = false;
                if (!downloadSuccess) {
                    ReadingUiHelper.showToastRes(R.string.read_download_all_failed);
                    if (!isDownloadStopped) {
                        updateDownloadProgress(0);
                    }
                }
            }
        };
        updateDownloadProgress(0);
        // Uses the start chapter and count computed by initDownloadState, and progress flows back
        // through the same listener.
        TaskHelper.restartBatchTask(getBookId(), startChapterIndex, uncachedCount, observer, downloadProgressListener);
    }

    /**
     * 更新下载按钮状态
     *
     * @param progress [0,1]
     */
    private void updateDownloadProgress(float progress) {
        ReadingUtil.logInfo("一键下载, progress=" + progress);
        String progressText;
        // Three cases: 0 gives the download label. At 1 or more, the finish label is set once, and
        // later calls return early because isDownloadFinished is already true. Values in between
        // become a truncated percent capped at 99, so 0.999 shows 99 and never reads as complete.
        if (progress == 0) {
            progressText = ResourceUtil.getString(R.string.read_download_download);
        } else if (progress >= 1) {
            if (isDownloadFinished) {
                return;
            }
            isDownloadFinished = true;
            progressText = ResourceUtil.getString(R.string.read_download_finish);
        } else {
            int p = (int) (progress * 100);
            if (p > 99) {
                p = 99;
            }
            if (downloadProgressFormat == null) {
                downloadProgressFormat = ResourceUtil.getString(R.string.read_download_progress_format);
            }
            progressText = String.format(downloadProgressFormat, p);
        }
        downloadDesc.setText(progressText);
    }

    public void cancelDownload() {
        // The flag makes the listener ignore further progress, and the listener is then detached
        // by passing null.
        isDownloadStopped = true;
        TaskHelper.setListener(getBookId(), null);
    }

    public void onCatalogueClick() {
        // An open settings panel is reset first. Playing the catalogue icon toggles it, and its
        // end state decides whether the download tab replaces the settings tab.
        if (settingIcon.isAtEnd()) {
            stopSettingAnimation();
        }
        catalogueIcon.play();
        boolean catalogue = catalogueIcon.isAtEnd();
        catalogueDesc.setText(catalogue ? R.string.read_menu_close : R.string.read_menu_catalogue);

        if (catalogue) {
            settingItem.setVisibility(GONE);
            downloadItem.setVisibility(VISIBLE);
        } else {
            settingItem.setVisibility(VISIBLE);
            downloadItem.setVisibility(GONE);
        }
        if (tabListener != null) {
            tabListener.onCatalogueToggled(catalogue);
        }
    }

    /**
     * Each callback receives the new state after the tab has toggled.
     */
    public interface OnTabActionListener {
        void onCatalogueToggled(boolean isCatalogueActive);

        void onDayNightChanged(boolean newNightMode);

        void onSettingChanged(boolean isSettingActive);
    }
}
