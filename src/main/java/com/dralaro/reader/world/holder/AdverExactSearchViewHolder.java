/*
 * Binds a BookInfo into an exact-search result card and wires three tap targets that report
 * analytics and route by media type. For video items bindData shows a tag next to the name and
 * measures the title to choose how the name is sized in its row. The cover, blurred backdrop,
 * shelf label, read label and info line follow, and the listeners are rebound last with a 1-based
 * position. Unlike the review-item card, these handlers call no presenter.
 */
package com.dralaro.reader.world.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import analytics.AnalyticsHelper;

import app.api.AppConstants;

import app.bookinfo.BookInfoFormatter;

import app.bookinfo.TextMeasureUtil;

import app.bookshelf.sync.BookShelfManager;

import app.image.ImageCallback;

import app.image.ImageLoader;

import app.permission.AppRouter;

import app.permission.ToastUtil;

import app.model.BookInfo;

/**
 * Card for an exact search hit, keyed on isVideo for its tag, wording and routing.
 */
@HolderLayoutId(R.layout.item_adver_exact_search)
public class AdverExactSearchViewHolder extends BaseXmlHolder<BookInfo> {

    public FrameLayout rootView;
    public BlurImageView blurView;
    public BookCoverView coverView;
    public TextView nameView;
    public LinearLayout tagView;
    public TextView descView;
    public TextView infoView;
    public TextView shelfView;
    public TextView readView;
    public int coverWidth = 0;
    /**
     * Recomputed on each bind, and only for video items.
     */
    public int maxNameWidth = 0;

    public AdverExactSearchViewHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
        blurView = convertView.findViewById(R.id.blv_book);
        coverView = convertView.findViewById(R.id.bcv_book);
        nameView = convertView.findViewById(R.id.tv_book_name);
        tagView = convertView.findViewById(R.id.videoTag);
        descView = convertView.findViewById(R.id.tv_book_desc);
        infoView = convertView.findViewById(R.id.tv_book_info);
        shelfView = convertView.findViewById(R.id.tv_shelf);
        readView = convertView.findViewById(R.id.tv_read);
        rootView = convertView.findViewById(R.id.root);
        coverWidth = ResourceUtil.getDimen(R.dimen.dp_60);
        coverView.setCoverWidth(coverWidth);
    }

    @Override
    public void bindData(BookInfo item, int index) {
        // A null item returns at once, so the views and listeners keep whatever the previous bind
        // set.
        if (item == null) {
            return;
        }
        nameView.setText(item.title);
        if (item.isVideo()) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_3), ResourceUtil.getColor(R.color.Video_Tag)));
            // For example, a 1080px screen minus a dp_190 of 570px leaves 510px for the title
            // beside the tag.
            maxNameWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_190);
            // A title narrower than the limit wraps its content, so the tag sits right after it; a
            // wider one gets zero width with weight 1, taking only the space left so the tag stays
            // visible.
            if (TextMeasureUtil.measureTextWidth(item.title, AppConstants.TEXT_SIZE_HEADER_5, true) < maxNameWidth) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nameView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                nameView.setLayoutParams(params);
            }
        } else {
            tagView.setVisibility(View.GONE);
        }
        descView.setText(item.description);
        // The cover icon flag here is isAudio, not the video state used elsewhere in this card.
        coverView.setImageWithIcon(item.coverUrl, item.isAudio());
        ImageLoader.loadPathFull(item.coverUrl, new ImageCallback() {
            @Override
            public void onDrawableLoaded(String uri, @Nullable Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(String uri, @NonNull Bitmap bitmap) {
                blurView.setMaskAlpha(1.0F);
                blurView.imageView.setVisibility(View.GONE);
                // The third argument is always true on this card.
                blurView.loadBlurImage(item.coverUrl, bitmap, true, 1, AppConstants.DP_18, 2);
            }
        }, coverWidth, coverView.getCoverHeight(), Bitmap.Config.RGB_565);
        if (BookShelfManager.isOnShelf(item.bookId)) {
            shelfView.setText(ResourceUtil.getString(item.isVideo() ? R.string.already_video_like : R.string.already_add_to_shelf));
            // These cards use the Reading_Text colors, while the review-item card uses the Text
            // colors.
            shelfView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_16));
        } else {
            shelfView.setText(ResourceUtil.getString(item.isVideo() ? R.string.video_like : R.string.add_to_shelf));
            shelfView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        }
        if (item.isVideo()) {
            readView.setText(ResourceUtil.getString(R.string.see_video_now));
        } else {
            readView.setText(ResourceUtil.getString(R.string.read_now));
        }
        // Width left for the info line, computed against dp_136.
        int maxWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_136);
        BookInfoFormatter.setEllipsizedInfo(infoView, item, maxWidth, true);

        setClickListeners(item,(index + 1));
    }

    private void setClickListeners(BookInfo item, int index) {
        // The whole-card tap does no chapter check: videos play directly and everything else opens
        // the detail page.
        rootView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AnalyticsHelper.track("search_resultClick", "keyword", item.keyword, "keywordType", item.keywordType,
                "positionNumber", index, "bookId", String.valueOf(item.bookId), "cardPosition", "书籍卡片", "cardType", "书籍精确搜索");
                if (item.isVideo()) {
                    AppRouter.playVideo(item.bookId);
                } else {
                    AppRouter.openBookDetail(item.bookId);
                }
            }
        });
        shelfView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AnalyticsHelper.track("search_resultClick", "keyword", item.keyword, "keywordType", item.keywordType,
                "positionNumber", index, "bookId", String.valueOf(item.bookId), "cardPosition", "加入书架", "cardType", "书籍精确搜索");
                // Already shelved books are tracked but not added again.
                if (BookShelfManager.isOnShelf(item.bookId)) {
                    return;
                }
                // The finished flag is true only when the status text equals the finished label
                // string exactly.
                int result = BookShelfManager.addBook(item.bookId, item.title, item.coverUrl, 0,
                        TextUtils.equals(item.status, ResourceUtil.getString(R.string.book_state_finish)), false, item.resourceType);
                if (result == 1) {// 为1表示成功
                    shelfView.setText(ResourceUtil.getString(item.isVideo() ? R.string.already_video_like : R.string.already_add_to_shelf));
                    shelfView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_16));
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(item.isVideo() ? R.string.video_like_fail: R.string.add_to_shelf_fail));
                }
            }
        });
        readView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AnalyticsHelper.track("search_resultClick", "keyword", item.keyword, "keywordType", item.keywordType,
                "positionNumber", index, "bookId", String.valueOf(item.bookId), "cardPosition", "立即阅读", "cardType", "书籍精确搜索");
                // Zero chapters gives a toast whose text depends on whether the item is a video,
                // and nothing opens.
                if (item.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(item.isVideo() ? R.string.no_video_chapter : R.string.no_chapter));
                    return;
                }
                // Only the read button sends non-video items straight into reading; the whole-card
                // tap sends them to the detail page.
                if (item.isVideo()) {
                    AppRouter.playVideo(item.bookId);
                } else {
                    AppRouter.startReading(item.bookId);
                }
            }
        });
    }

}
