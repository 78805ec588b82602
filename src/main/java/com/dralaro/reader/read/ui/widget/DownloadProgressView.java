/*
 * Shows a one-tap batch download button for a book's chapters: an icon plus a percentage or status
 * label, in a fixed-size box. bind() must run first. It stores the catalogue list and ids, scans
 * the list for the first chapter from the current one that is not downloaded, and counts the
 * unlocked chapters after it. It then attaches downloadListener to TaskHelper. A click calls
 * download(), which starts TaskHelper's batch task for that range. Progress comes back through
 * downloadListener, which redraws the label via updateProgressView() and refreshes the matching
 * catalogue row. pauseDownload() drops further updates, detaches the listener and resets the
 * label.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.download3.TaskHelper;
import app.ui.ImageHelper;
import app.download2.Observable;
import app.download2.Observer;
import app.reading.helper.ReadingUiHelper;
import app.recycler.ListItem;
import app.permission.ToastUtil;

import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import menuitem.CatalogueItem;

import java.util.List;

import reader.ReadEngine;
import reader.ad.ReadingUtil;

public class DownloadProgressView extends FrameLayout {
    public BasePageRecyclerView recyclerView; // 目录
    public boolean paused = false; // 暂停
    public boolean downloading = false; // 正在下载中
    /**
     * Passed as the first argument to every TaskHelper and ReadingUtil call here; set by bind().
     */
    public int chapterIndex;
    public int pendingCount; // 总共待下载章节数量
    public int startChapter; // 开始下载的章节
    public BKNImageView icon;
    public BKNTextView progressText;
    public float progress = 0; // 进度条
    public int totalWidth; // 总宽度
    public int totalHeight; // 总高度
    public int padding; // 内间距
    /**
     * Set by updateProgressView() the first time progress reaches 1. While it is true, further
     * calls with progress >= 1 return without redrawing, and a click only shows a toast.
     */
    public boolean finished; // 下载完成
    /**
     * Both icons are loaded on first use by updateProgressView() and cached, so each drawable
     * loads once.
     */
    public Drawable downloadIcon;
    public Drawable finishIcon;
    public String progressFormat;
    public boolean nightMode; // 是否为夜间模式

    /**
     * Receives progress from TaskHelper while attached; bind() attaches it and pauseDownload()
     * detaches it.
     */
    public final TaskHelper.ProgressListener downloadListener = new TaskHelper.ProgressListener() {
        @Override
        public void onProgress(int currentChapter, int currentChapterProgress, int currentChapterPercent) {
            // Drops every update once paused, so a paused view keeps the label that
            // pauseDownload() reset.
            if (paused) {
                return;
            }
            float newProgress;
            // Equal values count as complete. Otherwise the ratio uses a divisor of at least 1, so
            // a zero total cannot divide by zero; for example, 3 and 10 give 0.3.
            if (currentChapterProgress == currentChapterPercent) {
                newProgress = 1.0f;
            } else {
                newProgress = (float) (currentChapterProgress) / Math.max(1, currentChapterPercent);
            }
            // Stored so a later download() or bind() can resume the label from the last value.
            progress = newProgress;
            updateProgressView(newProgress);

            // Chapters before the start of the range only move the label; no catalogue row is
            // touched.
            if (currentChapter < startChapter) {
                return;
            }

            List<ListItem> list = recyclerView.getItems();
            if (list == null) {
                return;
            }

            int size = list.size();
            CatalogueItem item;
            // Every entry is cast to CatalogueItem, so the list must hold only those. The row
            // whose index matches gets its downloaded flag re-read from the cache, and the adapter
            // is notified only when the flag changed.
            for (int i = 0; i < size; i++) {
                item = (CatalogueItem) list.get(i);
                if (currentChapter == item.index) {
                    boolean isCached = ReadingUtil.isChapterCached(chapterIndex, item.index);
                    if (item.downloaded != isCached) {
                        item.downloaded = isCached;
                        recyclerView.getRecyclerView().getAdapter().notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    };

    public DownloadProgressView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DownloadProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Builds the children in code and fixes the view's size from measured text, so the size does
     * not depend on the layout file.
     */
    private void init(Context context) {
        progress = 0;
        progressFormat = ResourceUtil.getString(R.string.read_download_progress_format);
        int iconWidth = ResourceUtil.getDimen(R.dimen.dp_14);
        padding = AppConstants.DP_8;
        totalHeight = iconWidth + padding * 2;
        progressText = new BKNTextView(context);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        progressText.setGravity(Gravity.CENTER);
        // The label is measured with the format filled with 99, the largest value
        // updateProgressView() shows, plus DP_1 on each side, so no percentage needs a wider box.
        String progressText99 = String.format(progressFormat, 99);
        int textWidth = ((int) progressText.getPaint().measureText(progressText99)) + AppConstants.DP_1 * 2;
        LayoutParams lp = new LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The text starts where the icon ends: the icon sits padding from the left and is
        // iconWidth wide.
        lp.leftMargin = iconWidth + padding;
        addView(progressText, lp);
        // Width is padding on both sides plus icon and text; height is the icon plus padding above
        // and below. onMeasure() imposes both.
        this.totalWidth = padding * 2 + iconWidth + textWidth;

        icon = new BKNImageView(context);
        lp = new LayoutParams(iconWidth, iconWidth);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = padding;
        addView(icon, lp);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A click while a task runs does nothing; after completion it only reports that
                // all chapters are downloaded.
                if (finished) {
                    ReadingUiHelper.showToastRes(R.string.read_download_all_finish_tips);
                } else if (!downloading) {
                    download();
                }
            }
        });

        setNightMode(ReadingUiHelper.isNightMode());
    }

    /**
     * Starts the batch for the range computed in bind(); without a network it only shows a toast.
     */
    private void download() {
        if (NetUtil.isInvalid()) {
            ReadingUiHelper.showToastRes(R.string.common_net_error);
            return;
        }
        ReadingUtil.trackSettingClick(chapterIndex, "一键下载");
        ToastUtil.postEvent(102);
        // Set before the task starts so repeated clicks are ignored; the observer clears it when
        // the task reports its result.
        downloading = true;
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, boolean success, Object data) {
                downloading = false;
                if (!success) {
                    ReadingUiHelper.showToastRes(R.string.read_download_all_failed);
                    // On failure the label returns to its download state unless paused, since
                    // pauseDownload() has already reset it.
                    if (!paused) {
                        updateProgressView(0);
                    }
                }
            }
        };
        // Shows the last stored progress at once, before the first callback arrives.
        updateProgressView(progress);
        TaskHelper.restartBatchTask(chapterIndex, startChapter, pendingCount, observer, downloadListener);
    }

    /**
     * Maps progress to label and icon: 0 shows the download label, 1 or more shows the finish
     * label and icon once, and values in between show a percentage.
     */
    private void updateProgressView(float progress) {
        ReadingUtil.logInfo("一键下载, progress=" + progress);
        String textStr;
        boolean downloadStatus = true;
        if (progress == 0) {
            textStr = ResourceUtil.getString(R.string.read_download_download);
        } else if (progress >= 1) {
            if (finished) {
                return;
            }
            finished = true;
            downloadStatus = false;
            textStr = ResourceUtil.getString(R.string.read_download_finish);
        } else {
            // The percentage is truncated rather than rounded and capped at 99 (0.996 gives 99),
            // so 100 never shows before the finish state.
            int percent = (int) (progress * 100);
            if (percent > 99) {
                percent = 99;
            }
            textStr = String.format(progressFormat, percent);
        }

        if (downloadStatus) {
            if (downloadIcon == null) {
                downloadIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_xiazai);
            }
            icon.setImageDrawable(downloadIcon);
        } else {
            if (finishIcon == null) {
                finishIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_duigou);
            }
            icon.setImageDrawable(finishIcon);
        }
        progressText.setText(textStr);
    }

    /**
     * Ignores the parent's constraints and always takes the fixed size computed in init().
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    public int getPadding() {
        return padding;
    }

    /**
     * Sets paused first so any late callback is dropped, then resets the label to 0 and detaches
     * the listener from TaskHelper; bind() clears paused again.
     */
    public void pauseDownload() {
        paused = true;
        updateProgressView(0);
        TaskHelper.setListener(chapterIndex, null);
    }

    /**
     * The SRC_IN color filter recolors the icon's visible pixels to the text color, so both icons
     * follow the theme.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;

        int colorRes = nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80;
        int color = ResourceUtil.getColor(colorRes);
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressText.setTextColor(color);
    }

    /**
     * Must run before a click, since download() uses the recycler view, chapterIndex, startChapter
     * and pendingCount stored here.
     */
    public void bind(BasePageRecyclerView recyclerView, int chapterIndex, ReadEngine readEngine, boolean nightMode) {
        if (this.nightMode != nightMode) {
            setNightMode(nightMode);
        }
        paused = false;
        this.recyclerView = recyclerView;
        this.chapterIndex = chapterIndex;
        this.pendingCount = 0;

        // 计算范围
        startChapter = readEngine.getCurrentChapterId();
        // startChapter begins at the current chapter. If that id is not valid, rows are only
        // examined after the row whose index equals it. The first undownloaded row becomes
        // startChapter, and that row and each later unlocked row are counted once startChapter is
        // past the current chapter. Example: current 5 (invalid), rows 4 to 9, 6 downloaded, 7
        // not, 8 locked. Start becomes 7 and pendingCount 2, for rows 7 and 9.
        int currentChapter = startChapter;
        List<ListItem> list = this.recyclerView.getItems();
        if (list != null) {
            boolean valid = ReadEngine.isValidChapter(currentChapter);
            CatalogueItem item;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                item = (CatalogueItem) list.get(i);
                if (valid && startChapter == currentChapter && !item.downloaded) { // 从第一个未缓存的章节开始下载
                    startChapter = item.index;
                }
                if (valid && startChapter > currentChapter && !item.isLocked) { // 统计待下载的章节数量
                    pendingCount++;
                }
                if (item.index == currentChapter) {
                    valid = true;
                }
            }
        }

        // When no undownloaded row is found, startChapter still equals the current chapter and all
        // counts as done. finished is cleared before updateProgressView(1) because that call
        // returns early when finished is already true.
        finished = startChapter == currentChapter;
        if (finished) {
            // 已经下载完成
            finished = false;
            updateProgressView(1);
        } else {
            // The boolean from setListener becomes downloading; when true the stored progress is
            // shown, otherwise the label starts at 0.
            downloading = TaskHelper.setListener(this.chapterIndex, downloadListener);
            updateProgressView(downloading ? progress : 0);
        }
    }
}
