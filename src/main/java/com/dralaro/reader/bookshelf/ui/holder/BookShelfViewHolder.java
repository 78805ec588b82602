/*
 * Binds a BookShelfItem to its grid cell and handles taps on it. onInitView sizes the cover once;
 * bindData resets the cell's visibility and tips, then applies edit-mode or normal look, the
 * update dot, the video tag and a progress label. Edit mode is read from the DisplayMode
 * singleton: there a tap toggles item.selected and asks the presenter to redraw the selection.
 * Outside edit mode a tap routes to the audio or video player, the home tab, or the presenter's
 * openBookAt, and a long press selects the item and enters edit mode.
 */
package com.dralaro.reader.bookshelf.ui.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.bookshelf.ui.widget.BookShelfItemVIew;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.config3.DisplayMode;
import model2.BookShelfItem;
import bookshelf.ui.BookShelfPresenter;
import app.permission.AppRouter;
import app.ui.DeviceUtil2;
import app.ui.NumberParser;

public class BookShelfViewHolder extends BaseHolder<BookShelfItemVIew, BookShelfItem> {
    public BookShelfViewHolder(@NonNull BookShelfItemVIew bookShelfItemVIew) {
        super(bookShelfItemVIew);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // Three covers share the width left after dp_82; for example, (1080 - 246) / 3 = 278 px,
        // with integer division dropping any remainder.
        int coverWidth = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_82)) / 3;
        BookShelfItemVIew itemVIew = this.view;
        itemVIew.coverView.setCoverWidth(coverWidth);
        // Starts half transparent; bindData sets the final alpha for each item.
        this.view.setAlpha(0.5F);
    }

    @Override
    public void bindData(final BookShelfItem item, int position) {
        BookShelfItemVIew itemVIew = this.view;
        // Items with bookId 0 or less show the add marker; edit mode turns it off again below.
        itemVIew.coverView.setShowAdd(item.bookId <= 0);
        itemVIew = this.view;
        // The audio icon shows only for audio items with a positive bookId.
        itemVIew.coverView.setImageWithIcon(item.coverUrl, item.isAudio() && item.bookId > 0);
        itemVIew = this.view;
        itemVIew.nameView.setText(item.title);
        itemVIew = this.view;
        // These defaults are reset on every bind so that the branches below start from a known
        // state.
        itemVIew.redTipView.setVisibility(View.GONE);
        this.view.setVisibility(View.VISIBLE);
        this.view.setStatusVisibility(View.VISIBLE);
        itemVIew = this.view;
        itemVIew.coverView.setEditMode(DisplayMode.getInstance().isSecondMode());
        // In edit mode selected cells are opaque and others half transparent, and the bookId -99
        // cell is hidden entirely.
        if (DisplayMode.getInstance().isSecondMode()) {
            itemVIew = this.view;
            itemVIew.coverView.setChosen(item.selected);
            this.view.setAlpha(item.selected ? 1.0F : 0.5F);
            itemVIew = this.view;
            itemVIew.coverView.setShowAdd(false);
            if (item.bookId == -99) {
                this.view.setVisibility(View.GONE);
            }
        } else {
            // Outside edit mode every cell is fully opaque, and the -99 cell stays visible but
            // hides its status line.
            this.view.setAlpha(1);
            if (item.bookId == -99) {
                this.view.setStatusVisibility(View.GONE);
            }
        }

        if (item.hasUpdate) {
            itemVIew = this.view;
            itemVIew.redTipView.setVisibility(View.VISIBLE);
        } else {
            itemVIew = this.view;
            itemVIew.redTipView.setVisibility(View.GONE);
        }
        if (item.isVideo()) {
            itemVIew = this.view;
            itemVIew.tagLayout.setVisibility(View.VISIBLE);
        } else {
            itemVIew = this.view;
            itemVIew.tagLayout.setVisibility(View.GONE);
        }

        // Label rules: progress 0 means not started; an update or progress other than totalCount
        // shows the remaining count (totalCount when progress is negative, else totalCount -
        // progress, e.g. 20 - 5 = 15); otherwise it shows finished or the plain state.
        if (item.isAudio() || item.isVideo()) {
            if (item.progress == 0) {
                itemVIew = this.view;
                itemVIew.stateView.setText(ResourceUtil.getString(R.string.bookshelf_not_play));
            } else if (item.hasUpdate || item.progress != item.totalCount) {
                itemVIew = this.view;
                itemVIew.stateView.setText(ResourceUtil.getString(R.string.bookshelf_unplay_state, item.progress < 0 ? item.totalCount : item.totalCount - item.progress));
            } else {
                itemVIew = this.view;
                itemVIew.stateView.setText(ResourceUtil.getString(item.finished ? R.string.bookshelf_play_end : R.string.bookshelf_play_state));
            }
        } else {
            if (item.progress == 0) {
                itemVIew = this.view;
                itemVIew.stateView.setText(ResourceUtil.getString(R.string.bookshelf_not_read));
            } else if (item.hasUpdate || item.progress != item.totalCount) {
                itemVIew = this.view;
                itemVIew.stateView.setText(ResourceUtil.getString(R.string.bookshelf_unread_state, item.progress < 0 ? item.totalCount : item.totalCount - item.progress));
            } else {
                itemVIew = this.view;
                itemVIew.stateView.setText(ResourceUtil.getString(item.finished ? R.string.bookshelf_read_end : R.string.bookshelf_read_state));
            }
        }
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayMode.getInstance().isSecondMode()) {
                    BookShelfItem clickedItem = item;
                    // Edit-mode taps only toggle the shared item's flag and refresh selection,
                    // with no fast-click check.
                    clickedItem.selected = !clickedItem.selected;
                    getShelfPresenter().refreshSelectionUi();
                } else {
                    // Fast repeated taps are dropped only for navigation.
                    if (DeviceUtil2.isFastClick()) {
                        return;
                    }

                    if (item.bookId == -99) {
                        AppRouter.openHomeTab(0, "");
                    } else if (item.isAudio()) {
                        if (TextUtils.isEmpty(item.extra)) {
                            AppRouter.playAudio(item.bookId);
                        } else {
                            // extra is split on '#', and at least four parts are needed; part 1 is
                            // the chapter index, so "a#7#b#c" plays chapter 7, while fewer parts
                            // play from the default start.
                            String[] split = item.extra.split("#");
                            if (split.length < 4) {
                                AppRouter.playAudio(item.bookId);
                            } else {
                                int chapterIndex = NumberParser.parseInt(split[1]);
                                AppRouter.playAudio(item.bookId, chapterIndex, true);
                            }
                        }
                    } else if (item.isVideo()) {
                        if (TextUtils.isEmpty(item.extra)) {
                            AppRouter.playVideo(item.bookId);
                        } else {
                            String[] split = item.extra.split("#");
                            if (split.length < 4) {
                                AppRouter.playVideo(item.bookId);
                            } else {
                                int chapterIndex = NumberParser.parseInt(split[1]);
                                AppRouter.playVideo(item.bookId, chapterIndex);
                            }
                        }
                    } else {
                        // Items that are neither audio nor video are opened by the presenter,
                        // which gets the raw extra string.
                        getShelfPresenter().openBookAt(item.bookId, item.extra);
                    }
                }

            }
        });
        // The press is not consumed while history is loading; otherwise it is always consumed,
        // even when nothing changes. Outside edit mode, and for any item except -99, it selects
        // the item, enters edit mode and redraws the selection.
        this.view.setOnLongClickListener((view) -> {
            if (this.presenter instanceof BookShelfPresenter) {
                if (getShelfPresenter().isHistoryLoading) {
                    return false;
                }

                if (!DisplayMode.getInstance().isSecondMode() && item.bookId != -99) {
                    item.selected = true;
                    getShelfPresenter().enterEditMode();
                    getShelfPresenter().refreshSelectionUi();
                }
            }
            return true;
        });
    }

    /**
     * Casts the holder's generic presenter for the shelf-specific calls used by the click
     * handlers.
     */
    public BookShelfPresenter getShelfPresenter() {
        return (BookShelfPresenter) presenter;
    }

}
