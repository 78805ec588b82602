/*
 * Builds a vertical card for a ReplyItem, holding a rounded cover image and an optional bottom
 * bar, both sized from the screen width. Either constructor fixes the image width and the compact
 * flag, and initView then creates both children once. bindData stores the item and presenter,
 * which the cover's click listener reads. It then picks the bottom bar and corner mode, works out
 * the image height from the compact flag or the image URL, and loads the bitmap at that size. Very
 * large results are shrunk on a background thread before being set on the main thread.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsHelper;

import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.api.AppConstants;
import app.executor.AsyncExecutor;
import app.feed.ReplyItem;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.book.presenter.ReadTailPresenter;
import app.book.presenter.SearchPresenter;
import app.ui.BitmapUtil;
import app.ui.NumberParser;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.world.ui.view.SearchAdBottomView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

public class AdverPicItemView extends LinearLayout {

    /**
     * Set by bindData and read by the cover click listener; while it is null, clicks do nothing.
     */
    public ReplyItem adInfo;
    public RoundImageView coverImage;
    public SearchAdBottomView bottomView;
    public FragmentPresenter presenter;
    public Context context;
    public int imageWidth;
    public int paddingVertical;
    public int paddingHorizontal;
    /**
     * True only from the two-argument constructor. It switches bindData to a fixed 21:9 image with
     * no vertical padding, and it turns off the search-result click tracking.
     */
    public boolean compact;

    public AdverPicItemView(@NonNull Context context) {
        super(context);

        this.context = context;
        // Image is the screen width less dp_32, matching the dp_16 horizontal padding that
        // initView sets on each side.
        imageWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_32);
        compact = false;
        initView();
    }

    public AdverPicItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The attribute-set constructor, which layout inflation calls, subtracts only dp_16.
        // bindData's compact branch then pads dp_8 on each side, which sums to that dp_16.
        imageWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_16);
        compact = true;
        initView();
    }

    private void initView() {
        paddingVertical = ResourceUtil.getDimen(R.dimen.dp_8);
        paddingHorizontal = ResourceUtil.getDimen(R.dimen.dp_16);
        LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(linearParams);
        setOrientation(LinearLayout.VERTICAL);
        // This padding is only the starting value; bindData overwrites it on every bind.
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        linearParams = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);

        coverImage = new RoundImageView(context);
        coverImage.setLayoutParams(linearParams);
        // Runs the presenter-specific action and the tracking before navigating to the item's
        // linkUrl.
        coverImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (adInfo == null) {
                    return;
                }

                if (presenter != null) {
                    // Only a SearchPresenter gets the extension subscription, using the bound
                    // item's commentId and keyword.
                    if (presenter instanceof SearchPresenter) {
                        ((SearchPresenter) presenter).subscribeExtension(adInfo.commentId, adInfo.keyword);
                    } else if (presenter instanceof ReadTailPresenter) {

                    }
                }

                // 搜索结果埋点
                if (!compact) {
                    // Whatever the bound item, the position is fixed at 0, the bookId is empty and
                    // the card is reported as a banner.
                    AnalyticsHelper.track("search_resultClick",
                            "keyword", adInfo.keyword,
                            "keywordType", adInfo.keywordType,
                            "positionNumber", 0,
                            "bookId", "",
                            "cardPosition", "banner",
                            "cardType", "banner"
                    );
                }

                AppRouter.jump(adInfo.linkUrl);
            }
        });
        addView(coverImage);

        bottomView = new SearchAdBottomView(context);
        // Bottom bar matches the image width at a fixed dp_48 height; bindData decides whether it
        // is shown.
        bottomView.setLayoutParams(new LayoutParams(imageWidth, ResourceUtil.getDimen(R.dimen.dp_48)));
        addView(bottomView);
    }

    public void bindData(ReplyItem item, FragmentPresenter presenter) {
        adInfo = item;
        this.presenter = presenter;

        // The bottom bar appears only when the item needs login and both proxy and traceInfo are
        // non-empty, and then the image uses corner mode 2. Otherwise the bar is GONE and the
        // image uses mode 1. The bar is bound only when the presenter is a SearchPresenter.
        if (item.needLogin && !TextUtils.isEmpty(item.proxy) && !TextUtils.isEmpty(item.traceInfo)) {
            coverImage.setRadiusAndMode(AppConstants.DP_18, 2);
            bottomView.setVisibility(View.VISIBLE);
            if (this.presenter instanceof SearchPresenter) {
                bottomView.bindData(item, (SearchPresenter) this.presenter, 1);
            }
        } else {
            coverImage.setRadiusAndMode(AppConstants.DP_18, 1);
            bottomView.setVisibility(View.GONE);
        }

        int imageHeight = 0;
        if (compact) {
            // Fixed 21:9 ratio: an imageWidth of 1050 px gives 1050 * 9 / 21 = 450 px.
            imageHeight = imageWidth * 9 / 21;
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = (LayoutParams) coverImage.getLayoutParams();
            lp.height = imageHeight;
            setPadding(paddingVertical, 0, paddingVertical, 0);
        } else {
            // Height follows the width and height read from the image URL's query. An empty URL, a
            // missing or non-numeric value (parsed as 0) or a zero leaves the height at 0.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                Uri imageUri = Uri.parse(item.imageUrl);
                String wStr = imageUri.getQueryParameter("");
                String hStr = imageUri.getQueryParameter("");
                if (wStr != null && hStr != null) {
                    int w = NumberParser.parseInt(wStr, 0);
                    int h = NumberParser.parseInt(hStr, 0);
                    if (w != 0 && h != 0) {
                        // Scales the URL's aspect ratio to the view width with truncating integer
                        // math, e.g. imageWidth 1000 with w 750 and h 300 gives 1000 * 300 / 750 =
                        // 400.
                        imageHeight = imageWidth * h / w;
                    }
                }
            }
            int minImageHeight = ResourceUtil.getDimen(R.dimen.dp_100);
            // Heights below dp_100, including the 0 left by an unreadable URL, are raised to
            // dp_100 and cropped to fill. Larger heights already match the image's own ratio, so
            // FIT_XY fills the box without distortion.
            if (imageHeight < minImageHeight) {
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageHeight = minImageHeight;
            } else {
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            LinearLayout.LayoutParams lp = (LayoutParams) coverImage.getLayoutParams();
            lp.height = imageHeight;
            // The last item in the list gets a larger dp_40 bottom padding instead of dp_8.
            setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, item.isLastItem ? ResourceUtil.getDimen(R.dimen.dp_40) : paddingVertical);
        }

        // Clears the previous image first so a reused view does not show the last item's picture
        // while the new one loads.
        coverImage.setImageDrawable(null);
        // Requests the bitmap at the computed box size in RGB_565, which has no alpha channel.
        ImageLoader.loadPathFull(item.imageUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // Bitmaps with either side above 4096 px are compressed on AsyncExecutor's thread,
                // and the result is posted back via ToastUtil.runOnUiThread because view changes
                // belong on the main thread. Smaller bitmaps are set directly.
                if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
                    AsyncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap compressBitmap = BitmapUtil.compressBitmap(bitmap, 4096);
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    coverImage.setImageBitmap(compressBitmap);
                                }
                            };
                            ToastUtil.runOnUiThread(runnable);
                        }
                    });
                } else {
                    coverImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
            }
        }, imageWidth, imageHeight, Bitmap.Config.RGB_565);
    }
}
