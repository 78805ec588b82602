/*
 * Binds one search-result item into a book card that can carry an ad strip, and wires its three
 * tap targets. bindData fills the title, name, remark, cover, blurred backdrop, shelf label, read
 * label and info line, then rebinds the listeners for the current item. Item state picks the
 * branch everywhere: isCompleted first, then isFailed, then the default reading path. The holder's
 * presenter is cast to SearchPresenter both for the ad strip and in every click handler, so this
 * card relies on being bound under that presenter type.
 */
package com.dralaro.reader.world.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.reader.world.ui.view.SearchAdBottomView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import analytics.AnalyticsHelper;

import app.api.AppConstants;

import app.bookinfo.BookInfoFormatter;

import app.bookshelf.sync.BookShelfManager;

import app.book.presenter.SearchPresenter;

import app.feed.BookReviewItem;

import app.image.ImageCallback;

import app.image.ImageLoader;

import app.permission.AppRouter;

import app.permission.ToastUtil;

import app.model.BookInfo;

/**
 * Card for a BookReviewItem; the layout is supplied through the annotation rather than inflated
 * here.
 */
@HolderLayoutId(R.layout.item_adver_book)
public class AdverBookViewHolder extends BaseXmlHolder<BookReviewItem> {

    public FrameLayout rootView;
    public BlurImageView blurView;
    public TextView titleView;
    public BookCoverView coverView;
    public TextView nameView;
    public TextView descView;
    public TextView infoView;
    public TextView shelfView;
    public TextView readView;
    /**
     * Set once in onInitView and reused both as the cover view's width and as the decode width for
     * the blurred backdrop bitmap.
     */
    public int coverWidth = 0;
    public SearchAdBottomView adBottomView;


    public AdverBookViewHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
        blurView = convertView.findViewById(R.id.blv_book);
        titleView = convertView.findViewById(R.id.tv_book_title);
        coverView = convertView.findViewById(R.id.bcv_book);
        nameView = convertView.findViewById(R.id.tv_book_name);
        descView = convertView.findViewById(R.id.tv_book_desc);
        infoView = convertView.findViewById(R.id.tv_book_info);
        shelfView = convertView.findViewById(R.id.tv_shelf);
        readView = convertView.findViewById(R.id.tv_read);
        rootView = convertView.findViewById(R.id.root);
        adBottomView = convertView.findViewById(R.id.searchAdBottomView);
        // The cover width must be set before any bind, because bindData asks coverView for its
        // height when sizing the image load.
        coverWidth = ResourceUtil.getDimen(R.dimen.dp_72);
        coverView.setCoverWidth(coverWidth);
    }

    @Override
    public void bindData(BookReviewItem item, int index) {
        // The ad strip appears only when hasAdContent passes; the position handed to it is
        // 1-based, so the first row (index 0) reports 1.
        if (hasAdContent(item)) {
            adBottomView.setVisibility(View.VISIBLE);
            adBottomView.bindData(item, (SearchPresenter) presenter, (index + 1));
        } else {
            adBottomView.setVisibility(View.GONE);
        }
        // Every optional view gets its visibility set in both branches, so a reused card does not
        // keep the title or remark of an earlier item.
        if (!TextUtils.isEmpty(item.extensionText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.extensionText);
        } else {
            titleView.setVisibility(View.GONE);
        }
        nameView.setText(item.bookName);
        if (TextUtils.isEmpty(item.remark)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(item.remark);
            descView.setVisibility(View.VISIBLE);
        }
        // The cover icon flag here is isCompleted, the same state that routes taps to audio
        // playback.
        coverView.setImageWithIcon(item.coverUrl, item.isCompleted());
        // Only the bitmap callback acts; the drawable callback is empty, so the backdrop appears
        // only once a bitmap has been decoded at the cover's size in RGB_565.
        ImageLoader.loadPathFull(item.coverUrl, new ImageCallback() {
            @Override
            public void onDrawableLoaded(String uri, @Nullable Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(String uri, @NonNull Bitmap bitmap) {
                blurView.setMaskAlpha(1.0F);
                blurView.imageView.setVisibility(View.GONE);
                // The third argument is true only when no ad strip is shown, so the backdrop
                // differs between ad and plain cards.
                blurView.loadBlurImage(item.coverUrl, bitmap, !hasAdContent(item), 1, AppConstants.DP_18, 2);
            }
        }, coverWidth, coverView.getCoverHeight(), Bitmap.Config.RGB_565);
        // The wording switches to the video-like strings when isFailed is true, and the color
        // marks whether the book is already on the shelf.
        if (BookShelfManager.isOnShelf(item.bookId)) {
            shelfView.setText(ResourceUtil.getString(item.isFailed() ? R.string.already_video_like : R.string.already_add_to_shelf));
            shelfView.setTextColor(ResourceUtil.getColor(R.color.Text_16));
        } else {
            shelfView.setText(ResourceUtil.getString(item.isFailed() ? R.string.video_like : R.string.add_to_shelf));
            shelfView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        }
        // If an item were both completed and failed, the completed label wins; the click routing
        // below checks in the same order.
        if (item.isCompleted()) {
            readView.setText(ResourceUtil.getString(R.string.play_now));
        } else if (item.isFailed()) {
            readView.setText(ResourceUtil.getString(R.string.see_video_now));
        } else {
            readView.setText(ResourceUtil.getString(R.string.read_now));
        }
        // Builds a BookInfo from the review item so the shared formatter can lay out the info
        // line, including chapter count and resource type.
        BookInfo info = new BookInfo(item.authorName, item.category, item.wordCount, item.statusText);
        info.chapterNum = item.chapterNum;
        info.resourceType = item.resourceType;
        // Width left for the info line, for example a 1080px screen minus a dp_148 of 444px leaves
        // 636px before ellipsizing.
        int maxWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_148);
        BookInfoFormatter.setEllipsizedInfo(infoView, info, maxWidth, true);

        setClickListeners(item, (index + 1));
    }

    /**
     * All three must hold: needLogin is true and both proxy and traceInfo are non-empty.
     */
    private boolean hasAdContent(BookReviewItem item) {
        return item.needLogin && !TextUtils.isEmpty(item.proxy) && !TextUtils.isEmpty(item.traceInfo);
    }

    /**
     * Each listener first notifies the presenter and records an analytics event with the 1-based
     * position, so both happen even when the tap is then refused.
     */
    private void setClickListeners(BookReviewItem item, int index) {
        rootView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ((SearchPresenter)presenter).subscribeExtension(item.commentId, item.keyword);
                AnalyticsHelper.track("search_resultClick", "keyword", item.keyword, "keywordType", item.keywordType,
                "positionNumber", index, "bookId", String.valueOf(item.bookId), "cardPosition", "书籍卡片", "cardType", "书籍关键词");
                // An item with zero chapters shows a toast and opens nothing.
                if (item.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                    return;
                }
                if (item.isCompleted()) {
                    AppRouter.playAudio(item.bookId);
                } else if (item.isFailed()) {
                    AppRouter.playVideo(item.bookId);
                } else {
                    AppRouter.startReading(item.bookId);
                }
            }
        });
        shelfView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ((SearchPresenter)presenter).subscribeExtension(item.commentId, item.keyword);
                AnalyticsHelper.track("search_resultClick", "keyword", item.keyword, "keywordType", item.keywordType,
                "positionNumber", index, "bookId", String.valueOf(item.bookId), "cardPosition", "加入书架", "cardType", "书籍关键词");
                // A tap on a book that is already shelved is tracked but does nothing else.
                if (BookShelfManager.isOnShelf(item.bookId)) {
                    return;
                }
                // The finished state is found by comparing item.statusText with the finished label text.
                int result = BookShelfManager.addBook(item.bookId, item.bookName, item.coverUrl, 0,
                        TextUtils.equals(item.statusText, ResourceUtil.getString(R.string.book_state_finish)), false, item.resourceType);
                // The label and color are changed in place, so the card shows its new shelf state
                // without a rebind; any other result leaves them unchanged and shows a failure
                // toast.
                if (result == 1) {// 为1表示成功
                    shelfView.setText(ResourceUtil.getString(item.isFailed() ? R.string.already_video_like : R.string.already_add_to_shelf));
                    shelfView.setTextColor(ResourceUtil.getColor(R.color.Text_16));
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(item.isFailed() ? R.string.video_like_fail: R.string.add_to_shelf_fail));
                }
            }
        });
        readView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ((SearchPresenter)presenter).subscribeExtension(item.commentId, item.keyword);
                AnalyticsHelper.track("search_resultClick", "keyword", item.keyword, "keywordType", item.keywordType,
                "positionNumber", index, "bookId", String.valueOf(item.bookId), "cardPosition", "立即阅读", "cardType", "书籍关键词");
                // Same chapter check and routing as the whole-card tap, so both targets open the
                // same screen.
                if (item.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                    return;
                }
                if (item.isCompleted()) {
                    AppRouter.playAudio(item.bookId);
                } else if (item.isFailed()) {
                    AppRouter.playVideo(item.bookId);
                } else {
                    AppRouter.startReading(item.bookId);
                }
            }
        });
    }

}
