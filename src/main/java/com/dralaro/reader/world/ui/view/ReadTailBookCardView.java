/*
 * Builds, in code, a rounded card that recommends one book: a one-line title, a
 * BookVerticalContentView for the book, and a row of two equal buttons, one adding the book to the
 * shelf and one opening it. bind() must run before the buttons do anything, since both click
 * handlers and refreshAddShelfState return early while book is null. bind() stores the book, fills
 * the views, sets the card-wide click that opens the book detail page and then syncs the shelf
 * button with BookShelfManager. The shelf button calls refreshAddShelfState again after a
 * successful add.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.world.ui.fragment.ReadTailFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.model.BookInfo;

import app.api.AppConstants;

import app.bookstore.util.BookstoreTracker;

import app.book.presenter.ReadTailPresenter;

import app.bookshelf.sync.BookShelfManager;

import app.permission.AppRouter;

import app.permission.ToastUtil;

/**
 * 读后推荐的书籍卡片视图
 */

public class ReadTailBookCardView extends LinearLayout {
    public final Context context;
    public TextView titleView;
    /**
     * Set only by bind(); until then it is null, which turns both button handlers into no-ops.
     */
    public BookInfo book;
    public BookVerticalContentView contentView;
    public TextView addShelfButton;
    public TextView readButton;
    /**
     * Kept as fields, unlike the other style values, because refreshAddShelfState switches the
     * shelf button between these two colors after construction.
     */
    public int alreadyAddedColor;
    public int normalColor;
    /**
     * Holds the string form of the titlePos given to bind(), not the book's own id; it is sent as
     * the third argument of the read-button tracking call.
     */
    public String bookId = "";

    public ReadTailBookCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Builds the whole view tree once; the card shows no book until bind() is called. Text sizes
     * are passed as raw pixels (COMPLEX_UNIT_PX) taken from AppConstants.
     */
    private void initViews() {
        int topPadding = ResourceUtil.getDimen(R.dimen.dp_4);
        int bottomPadding = ResourceUtil.getDimen(R.dimen.dp_8);
        int spaceWidth = ResourceUtil.getDimen(R.dimen.dp_10);
        int buttonPadding = ResourceUtil.getDimen(R.dimen.dp_12);
        int paddingHor = AppConstants.PADDING_HORIZONTAL;
        int paddingVer = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        int titleTextSize = AppConstants.TEXT_SIZE_HEADER_3;
        int addShelfTextSize = AppConstants.TEXT_SIZE_NORMAL_3;
        alreadyAddedColor = AppConstants.COLOR_TEXT_16;
        normalColor = AppConstants.COLOR_TEXT_80;
        int bookNameColor = AppConstants.COLOR_TEXT_FLOAT_WHITE;

        // 主view属性
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));

        // 标题
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView = ContentCardUtil.createTextView(context);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(0, topPadding, 0, bottomPadding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(normalColor);
        // Single line with an end ellipsis, so a long title is cut off rather than pushing the
        // book content down.
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        this.addView(titleView);

        // 书籍内容
        contentView = new BookVerticalContentView(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentParams);
        this.addView(contentView);

        // 按钮
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(buttonParams);
        buttonLayout.setPadding(0, buttonPadding, 0, bottomPadding);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(buttonLayout);

        // 加入书架
        LinearLayout.LayoutParams addShelfParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 on both buttons splits the row evenly; this button's rightMargin
        // of spaceWidth is the only gap between them.
        addShelfParams.weight = 1;
        addShelfParams.rightMargin = spaceWidth;

        addShelfButton = ContentCardUtil.createTextView(context);
        addShelfButton.setLayoutParams(addShelfParams);
        addShelfButton.setPadding(0, buttonPadding, 0, buttonPadding);
        addShelfButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, addShelfTextSize);
        addShelfButton.getPaint().setFakeBoldText(false);
        addShelfButton.setTextColor(normalColor);
        addShelfButton.setMaxLines(1);
        addShelfButton.setText(ResourceUtil.getString(R.string.add_to_shelf));
        addShelfButton.setGravity(Gravity.CENTER);
        addShelfButton.setEllipsize(TextUtils.TruncateAt.END);
        addShelfButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius));
        addShelfButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (book == null) {
                    return;
                }

                // Only a book not yet on the shelf is added; for a book already on the shelf the
                // click has no effect.
                if (!BookShelfManager.isOnShelf(book.bookId)) {
                    // Arguments are id, title, cover, 0, a finished flag that is true only when
                    // the status equals the localized finished-state string, true, and the
                    // resource type. A result of 1 counts as success; any other value shows the
                    // failure toast.
                    int result = BookShelfManager.addBook(book.bookId, book.title, book.coverUrl, 0,
                            TextUtils.equals(book.status, ResourceUtil.getString(R.string.book_state_finish)), true, book.resourceType);
                    if (result == 1) {
                        // Re-reads the shelf so the button switches to the added label and the
                        // dimmer color.
                        refreshAddShelfState();
                    } else {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.add_to_shelf_fail));
                    }
                }
            }
        });
        buttonLayout.addView(addShelfButton);
        // 立即阅读
        LinearLayout.LayoutParams readParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        readParams.weight = 1;

        readButton = ContentCardUtil.createTextView(context);
        readButton.setLayoutParams(readParams);
        readButton.setPadding(0, buttonPadding, 0, buttonPadding);
        readButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, addShelfTextSize);
        readButton.getPaint().setFakeBoldText(false);
        readButton.setTextColor(bookNameColor);
        readButton.setMaxLines(1);
        readButton.setGravity(Gravity.CENTER);
        readButton.setEllipsize(TextUtils.TruncateAt.END);
        readButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_highlightd_radius));
        readButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (book == null) {
                    return;
                }

                // Tracks the click with the card title (or an empty string when the title is
                // blank), the book id, and the position string held in bookId.
                BookstoreTracker.trackRecommendBookClick(TextUtils.isEmpty(titleView.getText().toString()) ? "" : titleView.getText().toString(), book != null ? String.valueOf(book.bookId) : "", bookId);
                // A book with zero chapters is not opened; the user only gets a toast.
                if (book.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                } else {
                    // 类型2为有声书
                    if (book.resourceType == BookInfo.TYPE_AUDIO) {
                        // Audio books (BookInfo.TYPE_AUDIO) go to the player and every other
                        // resource type goes to the reader; bind() picks the matching play or read
                        // label by the same test.
                        AppRouter.playAudio(book.bookId);
                    } else {
                        AppRouter.startReading(book.bookId);
                    }
                }
            }
        });
        buttonLayout.addView(readButton);
    }

    /**
     * Shows the added text in alreadyAddedColor when the book is on the shelf, and otherwise the
     * add text in normalColor. Returns without changes before bind().
     */
    public void refreshAddShelfState() {
        if (book == null) {
            return;
        }

        if (BookShelfManager.isOnShelf(book.bookId)) {
            addShelfButton.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
            addShelfButton.setTextColor(alreadyAddedColor);
        } else {
            addShelfButton.setText(ResourceUtil.getString(R.string.add_to_shelf));
            addShelfButton.setTextColor(normalColor);
        }
    }

    /**
     * A null book leaves the card showing whatever the previous bind set. titlePos is kept only as
     * the tracking string in bookId; presenter is handed to the content view and read again when
     * the card is clicked.
     */
    public void bind(BookInfo book, String title, int titlePos, ReadTailPresenter presenter) {
        if (book == null) {
            return;
        }

        this.book = book;
        this.bookId = String.valueOf(titlePos);

        readButton.setText(ResourceUtil.getString(book.resourceType == BookInfo.TYPE_AUDIO ? R.string.play_now : R.string.read_now));
        contentView.bind(book, false, presenter, 0);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // An empty title removes the title row entirely (GONE) instead of leaving blank space.
            titleView.setVisibility(View.GONE);
        }

        // Replaces any listener from an earlier bind, so a click always opens the detail page of
        // the most recently bound book.
        this.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The tracking values come from presenter.getView() at click time (its bookName,
                // selectedBook and bookId), not from this card's book; only the route below uses
                // the card's book.
                BookstoreTracker.trackRecommendBookClick(TextUtils.isEmpty(presenter.getView().bookName) ? "" : presenter.getView().bookName, presenter.getView().selectedBook != null ? String.valueOf(presenter.getView().selectedBook.bookId) : "", String.valueOf(presenter.getView().bookId));
                AppRouter.openBookDetail(book.bookId);
            }
        });

        // Runs last so the shelf button reflects the newly stored book.
        refreshAddShelfState();
    }
}
