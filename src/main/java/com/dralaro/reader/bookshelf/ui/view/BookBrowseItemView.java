/*
 * Builds one row of a bookshelf browse list in code and binds a BookBrowseItem to it. The
 * constructor creates the whole view tree once: a divider, a header with a date label and an edit
 * button, and a row. The row holds a cover with a video badge, a title and progress column, and a
 * frame where an add/continue button and a selection icon overlap. bind fills the row from the
 * item and the DisplayMode singleton and replaces the click listeners on every call, so clicks act
 * on the last bound item. The add button is styled from item.inShelf, and restyled after a
 * successful quick add.
 */
package com.dralaro.reader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import browse.BookBrowseItem;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.config3.DisplayMode;

import bookshelf.ui.BookShelfPresenter;

import app.permission.AppRouter;

import app.bookshelf.sync.BookShelfManager;

public class BookBrowseItemView extends LinearLayout {
    public BookCoverView cover;
    public FrameLayout coverContainer;
    public LinearLayout infoLayout;
    public TextView titleText;
    public TextView progressText;
    public TextView addButton;
    public ImageView selectIcon;
    public TextView editButton;
    public View divider;
    public LinearLayout headerLayout;
    public TextView todayText;
    public Bitmap checkedIcon;
    public Bitmap uncheckedIcon;
    /**
     * Stroke width and corner radius for the outlined background that applyAddButtonState gives an
     * item already in the shelf.
     */
    public int strokeWidth = ResourceUtil.getDimen(R.dimen.dp_0_5);

    public int cornerRadius = ResourceUtil.getDimen(R.dimen.dp_400);

    public LinearLayout videoBadge;

    /**
     * Delegates to the two-argument constructor with no attributes, so both paths build the same
     * tree.
     */
    public BookBrowseItemView(Context context) {
        this(context, null);
    }

    /**
     * The order of the addView calls fixes the vertical order: divider, then header, then row.
     * Inside the row it is cover, info column, then button frame.
     */
    public BookBrowseItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Both selection bitmaps are made once per view, so bind only swaps them on selectIcon
        // rather than loading a drawable each time.
        checkedIcon = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_check_checked));
        uncheckedIcon = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_editstate_select_nor));

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);

        // Starts GONE; bind decides per item whether the divider or the header is shown.
        divider = new View(context);
        divider.setVisibility(GONE);
        divider.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        LinearLayoutCompat.LayoutParams dividerParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_0_5));
        addView(divider, dividerParams);

        // Fixed 50dp height with 14dp top padding. bind hides the whole header for items whose
        // showHeader is false.
        headerLayout = new LinearLayout(context);
        headerLayout.setPadding(0, AppConstants.DP_14, 0, 0);
        headerLayout.setOrientation(HORIZONTAL);
        LinearLayoutCompat.LayoutParams headerParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_50));
        addView(headerLayout, headerParams);

        todayText = new TextView(context);
        todayText.setPadding(AppConstants.PADDING_HORIZONTAL, 0, 0, 0);
        todayText.setGravity(Gravity.CENTER_VERTICAL);
        // Only an initial label. bind overwrites it with item.dateKey whenever the header is
        // shown.
        todayText.setText(ResourceUtil.getString(R.string.today));
        todayText.setTextColor(AppConstants.COLOR_TEXT_80);
        todayText.getPaint().setFakeBoldText(true);
        todayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        // Zero width with weight 1 lets the date label take all space left after the wrap-content
        // edit button.
        LinearLayout.LayoutParams todayParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        headerLayout.addView(todayText, todayParams);

        editButton = new TextView(context);
        editButton.setPadding(AppConstants.PADDING_HORIZONTAL, 0, AppConstants.PADDING_HORIZONTAL, 0);
        editButton.setGravity(Gravity.CENTER_VERTICAL);
        editButton.setText(ResourceUtil.getString(R.string.btn_edit));
        editButton.setTextColor(AppConstants.COLOR_TEXT_80);
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        headerLayout.addView(editButton, editParams);

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setPadding(AppConstants.PADDING_HORIZONTAL, AppConstants.DP_12, AppConstants.PADDING_HORIZONTAL, AppConstants.DP_12);
        rowLayout.setOrientation(HORIZONTAL);
        addView(rowLayout, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The container is as wide as the cover, which is 72dp.
        coverContainer = new FrameLayout(context);
        LinearLayoutCompat.LayoutParams coverContainerParams = new LinearLayoutCompat.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72), LayoutParams.WRAP_CONTENT);
        rowLayout.addView(coverContainer, coverContainerParams);

        cover = new BookCoverView(context);
        cover.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_72));
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72), FrameLayout.LayoutParams.WRAP_CONTENT);
        coverContainer.addView(cover, coverParams);

        // Added to the FrameLayout after the cover, so it is drawn over the cover's top-left
        // corner.
        videoBadge = new LinearLayout(context);
        videoBadge.setOrientation(HORIZONTAL);
        videoBadge.setPadding(AppConstants.DP_4, AppConstants.DP_2, AppConstants.DP_4, AppConstants.DP_2);
        videoBadge.setGravity(Gravity.CENTER);
        videoBadge.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_3),
                ResourceUtil.getColor(R.color.Reading_Text_60)));

        FrameLayout.LayoutParams videoBadgeParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        videoBadgeParams.topMargin = videoBadgeParams.leftMargin = AppConstants.DP_4;
        coverContainer.addView(videoBadge, videoBadgeParams);

        ImageView videoIcon = new ImageView(context);
        videoIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_video));
        LinearLayout.LayoutParams videoIconParams =
                new LinearLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10);
        videoIconParams.rightMargin = AppConstants.DP_2;
        videoBadge.addView(videoIcon, videoIconParams);

        TextView videoText = new TextView(context);
        videoText.setText(ResourceUtil.getString(R.string.video));
        videoText.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        videoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        LinearLayout.LayoutParams videoTextParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        videoBadge.addView(videoText, videoTextParams);

        // Zero width with weight 1 fills the space between the cover and the button frame. The
        // 12dp side margins keep text off both.
        infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(VERTICAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams infoParams = new LinearLayoutCompat.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        infoParams.leftMargin = infoParams.rightMargin = AppConstants.DP_12;
        rowLayout.addView(infoLayout, infoParams);

        titleText = new TextView(context);
        titleText.setTextColor(AppConstants.COLOR_TEXT_80);
        // Long titles are cut at two lines with a trailing ellipsis.
        titleText.setMaxLines(2);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        LinearLayoutCompat.LayoutParams titleParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleText, titleParams);

        progressText = new TextView(context);
        progressText.setTextColor(AppConstants.COLOR_TEXT_40);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        LayoutParams progressParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = AppConstants.DP_12;
        infoLayout.addView(progressText, progressParams);

        // The add button and the select icon share this frame. bind toggles them with INVISIBLE
        // rather than GONE, so the frame keeps its measured width and the info column does not
        // shift between modes.
        FrameLayout addLayout = new FrameLayout(context);
        rowLayout.addView(addLayout, new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        addButton = new TextView(context);
        addButton.setGravity(Gravity.CENTER);
        addButton.setText(ResourceUtil.getString(R.string.add_to_shelf));
        addButton.setTextColor(AppConstants.COLOR_TEXT_80);
        addButton.setPadding(0, AppConstants.DP_6, 0, AppConstants.DP_6);
        // Initial not-in-shelf look. applyAddButtonState repaints it on bind when the mode is not
        // isSecondMode.
        addButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_brancolor_main_radius));
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        FrameLayout.LayoutParams addButtonParams = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_88), FrameLayout.LayoutParams.WRAP_CONTENT);
        addButtonParams.gravity = Gravity.CENTER;
        addLayout.addView(addButton, addButtonParams);

        selectIcon = new ImageView(context);
        selectIcon.setImageBitmap(uncheckedIcon);
        FrameLayout.LayoutParams selectIconParams = new FrameLayout.LayoutParams(AppConstants.DP_24, AppConstants.DP_24);
        // Sits at the end of the shared frame, 8dp from the edge, vertically centred over where
        // the button is.
        selectIconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        selectIconParams.rightMargin = AppConstants.DP_8;
        addLayout.addView(selectIcon, selectIconParams);
    }

    /**
     * Takes the whole item view, not a TextView, and restyles its button. The add-button click
     * handler calls it after a quick add succeeds.
     */
    public static void refreshAddButton(BookBrowseItemView addButton, BookBrowseItem item) {
        addButton.applyAddButtonState(item);
    }

    /**
     * Only colour, background and text change here; visibility is set by bind.
     */
    private void applyAddButtonState(BookBrowseItem item) {
        if (item.inShelf) {
            addButton.setTextColor(AppConstants.COLOR_TEXT_80);
            addButton.setBackground(ImageUtil.getShapeRoundBg(strokeWidth,
                    ResourceUtil.getColor(R.color.DividedLine), cornerRadius,
                    ResourceUtil.getColor(R.color.Bg_FloatContentCardLight)));
            // A bookType of 3 picks the continue-watch label and 2 the continue-listen label.
            // Every other value falls back to the continue-read label.
            if (item.bookType == 3) {
                addButton.setText(ResourceUtil.getString(R.string.floating_continue_watch_btn));
            } else if (item.bookType == 2) {
                addButton.setText(ResourceUtil.getString(R.string.floating_continue_listen_btn));
            } else {
                addButton.setText(ResourceUtil.getString(R.string.floating_continue_read_btn));
            }

        } else {
            // Restores every property the in-shelf branch changed, because a reused view may still
            // carry that styling.
            addButton.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
            addButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_brancolor_main_radius));
            addButton.setText(ResourceUtil.getString(R.string.add_to_shelf));
        }
    }

    public void bind(FragmentPresenter presenter, BookBrowseItem item, boolean isEditing) {
        // Any other presenter returns before anything is set, so the row keeps whatever the
        // previous bind showed.
        if (!(presenter instanceof BookShelfPresenter)) {
            return;
        }

        BookShelfPresenter shelfPresenter = (BookShelfPresenter) presenter;
        cover.setImageWithIcon(item.coverUrl, item.isAudio());

        videoBadge.setVisibility(item.isVideo() ? VISIBLE : GONE);

        // 进度或相关信息
        if (!item.inShelf || item.chapterCount <= 0) {
            // Progress is hidden for items not in the shelf and for items with no chapters
            // (chapterCount zero or below).
            progressText.setVisibility(GONE);
        } else {
            progressText.setVisibility(VISIBLE);
            if (item.isAudio() || item.isVideo()) {
                // The audio/video branch and the text branch use the same three cases, differing
                // only in their strings.
                if (item.readChapterCount == 0) {
                    progressText.setText(ResourceUtil.getString(R.string.bookshelf_not_play));
                } else if (item.hasUpdate || item.readChapterCount != item.chapterCount) {
                    // Count of remaining chapters, e.g. chapterCount 20 and readChapterCount 15
                    // pass 5. A negative readChapterCount passes the full 20. hasUpdate forces
                    // this case even when the counts match.
                    progressText.setText(ResourceUtil.getString(R.string.bookshelf_unplay_state,
                            item.readChapterCount < 0 ? item.chapterCount : (item.chapterCount - item.readChapterCount)));
                } else {
                    // Reached only when the counts are equal and there is no update. finished then
                    // picks the end string over the plain state string.
                    progressText.setText(ResourceUtil.getString(item.finished ? R.string.bookshelf_play_end : R.string.bookshelf_play_state));
                }
            } else {
                if (item.readChapterCount == 0) {
                    progressText.setText(ResourceUtil.getString(R.string.bookshelf_not_read));
                } else if (item.hasUpdate || item.readChapterCount != item.chapterCount) {
                    progressText.setText(ResourceUtil.getString(R.string.bookshelf_unread_state,
                            item.readChapterCount < 0 ? item.chapterCount : (item.chapterCount - item.readChapterCount)));
                } else {
                    progressText.setText(ResourceUtil.getString(item.finished ? R.string.bookshelf_read_end : R.string.bookshelf_read_state));
                }
            }
        }


        // 标题
        titleText.setText(item.bookName);
        // Shown only while editing and not in isSecondMode.
        editButton.setVisibility(DisplayMode.getInstance().isSecondMode() || !isEditing ? GONE : VISIBLE);

        // 点击编辑
        editButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Edit mode is entered before refreshSelectionUi, so the refresh sees the new
                // mode.
                shelfPresenter.enterEditMode();
                shelfPresenter.refreshSelectionUi();
            }
        });

        // In isSecondMode an unselected item has its cover and text dimmed to half alpha and shows
        // the unchecked icon. A selected item shows both at full alpha with the checked icon.
        // Outside that mode both are reset to full alpha, since a reused view may still be dimmed.
        if (DisplayMode.getInstance().isSecondMode()) {
            if (item.selected) {
                coverContainer.setAlpha(1);
                infoLayout.setAlpha(1);
                selectIcon.setImageBitmap(checkedIcon);
            } else {
                coverContainer.setAlpha(0.5f);
                infoLayout.setAlpha(0.5f);
                selectIcon.setImageBitmap(uncheckedIcon);
            }
        } else {
            coverContainer.setAlpha(1);
            infoLayout.setAlpha(1);
        }

        // Header and divider are mutually exclusive: the first item of a group shows the date
        // header, the others a thin divider line.
        if (item.showHeader) {
            divider.setVisibility(GONE);
            headerLayout.setVisibility(VISIBLE);
            todayText.setText(item.dateKey);
        } else {
            divider.setVisibility(VISIBLE);
            headerLayout.setVisibility(GONE);
        }

        // Only one of the selection icon and the add button is visible. Button styling is skipped
        // while it is hidden.
        if (DisplayMode.getInstance().isSecondMode()) {
            selectIcon.setVisibility(VISIBLE);
            addButton.setVisibility(INVISIBLE);
        } else {
            selectIcon.setVisibility(INVISIBLE);
            addButton.setVisibility(VISIBLE);
            applyAddButtonState(item);
        }

        // 点击条目
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // In isSecondMode a tap toggles item.selected in place and asks the presenter to
                // refresh. Otherwise it routes by media kind, with video checked before audio.
                if (DisplayMode.getInstance().isSecondMode()) {
                    item.selected = !item.selected;
                    shelfPresenter.refreshSelectionUi();
                } else if (item.isVideo()) {
                    // 跳转至视频播放
                    AppRouter.playVideo(item.bookId);
                } else if (item.isAudio()) {
                    // 跳转至音频播放
                    AppRouter.playAudio(item.bookId);
                } else {
                    AppRouter.startReading(item.bookId);
                }
            }
        });

        addButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // An item already in the shelf opens the same destination as a tap on the row.
                if (item.inShelf) {
                    if (item.isVideo()) {
                        AppRouter.playVideo(item.bookId);
                    } else if (item.isAudio()) {
                        AppRouter.playAudio(item.bookId);
                    } else {
                        AppRouter.startReading(item.bookId);
                    }
                } else {
                    // Only a result of 1 marks the item as in the shelf. Any other result leaves
                    // the item and the button unchanged, so the user can tap again.
                    int result = BookShelfManager.addBookQuick(item.bookId, item.bookName, item.coverUrl, true, item.bookType);
                    if (result == 1) {
                        item.inShelf = true;
                        // Restyles this view right away, without waiting for a new bind.
                        refreshAddButton(BookBrowseItemView.this, item);
                    }
                }
            }
        });
    }
}
