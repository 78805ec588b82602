/*
 * Bottom reading menu with previous and next chapter buttons and a progress bar that moves in
 * whole chapters. bind stores the presenter, engine and skin loader; loadChapters then gets the
 * catalogue from the engine once, sets the bar's range to the list indices and places the thumb on
 * the current chapter. While the bar is dragged, the chapter name and percentage go to the
 * presenter, and on release the engine jumps to the chapter under the thumb. Bar positions are
 * list indices while engine calls use chapter ids, and getChapterIdAt and getIndexOfChapter
 * convert between the two.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import layout.ChapterBlock;

import app.publish.ReadPresenter;

import com.dralaro.reader.read.ui.widget.ProgressView;
import com.dralaro.reader.read.ui.widget.ReadSkinThemeFrameLayout;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.api.AppConstants;

import app.ui.ImageHelper;

import reader.ad.SkinLoader;

import reader.ReadEngine;

/**
 * @Description 底部菜单界面
 */
public class MenuBottomHomeLayout extends ReadSkinThemeFrameLayout {
    public TextView preChapterView;
    public TextView nextChapterView;
    public ProgressView progressView;
    public ThemeLinearLayout menuLayout;

    public String bookName;
    public ReadPresenter presenter;
    /**
     * Cached catalogue; loadChapters fetches it only when it is null or empty, so later calls
     * reuse the same list.
     */
    public List<ChapterBlock> chapterList;
    public ReadEngine readEngine;
    public MenuMainLayout mainLayout;
    public SkinLoader skinLoader;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; passed to the presenter so it can
     * tell a drag apart from other progress changes.
     */
    public boolean isSeeking;


    /**
     * Does nothing until bind has set readEngine.
     */
    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            if (readEngine == null) {
                return;
            }

            // Both chapter buttons share this listener, and it dispatches on the view id.
            int id = v.getId();
            if (id == R.id.menu_bottom_home_jump_pre_chapter) {
                if (readEngine != null) {
                    readEngine.jumpPreChapter();
                }
            } else if (id == R.id.menu_bottom_home_jump_next_chapter) {
                if (readEngine != null) {
                    readEngine.jumpNextChapter();
                }
            }
        }
    };

    public final ProgressView.ProgressListener progressListener = new ProgressView.ProgressListener() {
        @Override
        public void onStartTrackingTouch(int progress) {
            isSeeking = true;
        }

        @Override
        public void onProgressChanged(int progress, boolean fromUser) {
            // progress is an index into chapterList, and getChapterInfo turns it into the
            // chapter's name and its percentage through the book.
            if (presenter != null) {
                Pair<String, String> chaptersInfo = getChapterInfo(progress);
                presenter.updateBookmarkView(isSeeking, chaptersInfo.first, chaptersInfo.second);
            }
        }

        @Override
        public void onStopTrackingTouch(int progress) {
            isSeeking = false;
            if (readEngine != null) {
                // The released index is turned into a chapter id; with no list, or an index out of
                // range, the jump goes to chapter id 1.
                int chapterId = getChapterIdAt(progress);
                readEngine.jumpToChapter(chapterId);
            }
        }
    };

    public MenuBottomHomeLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MenuBottomHomeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuBottomHomeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MenuBottomHomeLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private int getChapterIdAt(int index) {
        // Falls back to chapter id 1 when the list is null or the index is outside 0..size-1.
        return chapterList != null && index >= 0 && index < chapterList.size() ? chapterList.get(index).chapterId : 1;
    }

    /**
     * Linear search that returns the first matching position; an unknown id or a null list gives
     * 0, which puts the thumb at the start.
     */
    private int getIndexOfChapter(int chapterId) {
        int index = 0;
        if (chapterList != null) {
            int size = chapterList.size();
            for (int i = 0; i < size; i++) {
                if (chapterList.get(i).chapterId == chapterId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private Pair<String, String> getChapterInfo(int index) {
        String chapterName = "";
        String progressText = "";
        if (chapterList != null && index >= 0 && index < chapterList.size()) {
            chapterName = chapterList.get(index).chapterName;
            int count = chapterList.size();
            // Integer division, so the value is truncated: index 2 of 7 chapters gives 300 / 7 =
            // 42, shown as "42%". The last index always gives 100%. An out-of-range index returns
            // two empty strings.
            int progress = ((index + 1) * 100) / count;
            progressText = progress + "%";
        }
        return new Pair<>(chapterName, progressText);
    }

    /**
     * 根据阅读背景色获取进度条的颜色
     */
    private int getProgressBarColor(int bgColor) {
        // Compares bgColor exactly with three container colors; any other value falls through to
        // the night bar color.
        if (ResourceUtil.getColor(R.color.Reading_Bg_ContainerDefault) == bgColor) {
            return ResourceUtil.getColor(R.color.Reading_Bg_DefaultProgressBar);
        } else if (ResourceUtil.getColor(R.color.Reading_Bg_ContainerGreen) == bgColor) {
            return ResourceUtil.getColor(R.color.Reading_Bg_GreenProgressBar);
        } else if (ResourceUtil.getColor(R.color.Reading_Bg_ContainerBrown) == bgColor) {
            return ResourceUtil.getColor(R.color.Reading_Bg_BrownProgressBar);
        } else {
            return ResourceUtil.getColor(R.color.Reading_Bg_NightProgressBar);
        }
    }

    private void initView(Context context) {
        // Inflates the layout into this view, and the buttons and bar are looked up by id from it.
        LayoutInflater.from(context).inflate(R.layout.read_menu_bottom_home, this);

        menuLayout = findViewById(R.id.menu_bottom_home_layout);

        preChapterView = findViewById(R.id.menu_bottom_home_jump_pre_chapter);
        preChapterView.setOnClickListener(clickListener);

        progressView = findViewById(R.id.menu_bottom_home_chapter_progress);

        nextChapterView = findViewById(R.id.menu_bottom_home_jump_next_chapter);
        nextChapterView.setOnClickListener(clickListener);
    }

    /**
     * 是否已是第一章
     */
    private boolean isFirstChapter() {
        return readEngine != null && readEngine.isFirstChapter();
    }

    /**
     * 是否已是最后一章
     */
    private boolean isLastChapter() {
        return readEngine != null && readEngine.isLastChapter();
    }

    private void updateChapterButtons(int chapterId) {
        // With no readEngine, both buttons stay enabled.
        preChapterView.setEnabled(!isFirstChapter());
        nextChapterView.setEnabled(!isLastChapter());
    }

    /**
     * The argument is looked up as a chapter id through getIndexOfChapter, so the bar moves to the
     * list position of that chapter.
     */
    public void setChapter(int chapterIndex) {
        updateChapterButtons(chapterIndex);
        progressView.setProgress(getIndexOfChapter(chapterIndex));
    }

    /**
     * A null presenter gives an empty book name and no content loader. The skin is applied before the
     * presenter field is set.
     */
    public void bind(ReadPresenter presenter, @NonNull ReadEngine readEngine, MenuMainLayout mainLayout) {
        bookName = presenter == null ? "" : presenter.getBookName();
        this.readEngine = readEngine;
        this.mainLayout = mainLayout;
        skinLoader = presenter == null ? null : presenter.contentLoader;
        setSkinWithOption(skinLoader, false);
        this.presenter = presenter;
    }

    public void loadChapters(boolean change) {
        if (presenter != null) {
            // Clears the presenter's bookmark view before the bar is set up again.
            presenter.updateBookmarkView(false, null, null);
        }
        if (chapterList == null || chapterList.isEmpty()) {
            chapterList = readEngine.getCatalogue(true);
        }

        // With 10 chapters maxIndex is 9 and the bar spans 0..9. A book with one chapter or none
        // leaves the bar's earlier range untouched, because init is skipped.
        int maxIndex = chapterList == null ? 0 : chapterList.size() - 1;
        if (maxIndex > 0) {
            // 进度条只能按章节跳
            progressView.init(0, maxIndex, 0, progressListener, false);
        }

        if (readEngine != null) {
            int chapterId = readEngine.getCurrentChapterId();
            updateChapterButtons(chapterId);
            progressView.setProgress(getIndexOfChapter(chapterId));
            // Track colors follow the engine's current background, using the same mapping as
            // applyTheme.
            progressView.setTrackColors(getProgressBarColor(readEngine.getBgColor()), readEngine.getBgColor());

        } else {
            // Without an engine the bar is set to position 1.
            progressView.setProgress(1);
        }
    }

    /**
     * 按背景色更新菜单背景与进度条颜色
     */
    public void applyTheme(int bgColor) {
        // Rebuilds the rounded background in the new color and recolors the track so the bar
        // matches it.
        setBackground(ImageHelper.createRoundRect(bgColor, AppConstants.CORNER_RADIUS));
        progressView.setTrackColors(getProgressBarColor(bgColor), bgColor);
    }
}
