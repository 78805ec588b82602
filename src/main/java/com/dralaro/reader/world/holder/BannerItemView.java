/*
 * Wraps a BannerView in a horizontally padded row whose size is fixed once from the screen width,
 * and feeds it the image list of an ImageListItem. bindData stores the item so the banner listener
 * can map a selected position back to its AdItem, then configures autoplay, loads the image URLs
 * and starts playback. Selecting a page tracks it and opens that entry's link.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.bookstore.util.BookstoreTracker;
import app.permission.AppRouter;
import app.api.AppConstants;
import app.feed.ImageListItem;
import app.model.AdItem;
import app.ui.CardBackgroundHelper;

import com.dralaro.reader.world.ui.view.BannerView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

public class BannerItemView extends LinearLayout {

    public final Context context;
    public BannerView bannerView;
    public ImageListItem bannerData;
    public int bannerHeight;

    public BannerItemView(@NonNull Context context) {
        super(context);
        this.context = context;

        initView();
    }

    private void initView() {
        int itemWidth = ScreenUtil.getScreenWidth() - 2 * AppConstants.CARD_PADDING_HORIZONTAL;
        // Fixed 328:123 aspect: an item width of 984 px gives 984 * 123 / 328 = 369 px.
        bannerHeight = itemWidth * 123 / 328;
        LayoutParams bannerParams;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        setPadding(AppConstants.CARD_PADDING_HORIZONTAL, 0, AppConstants.CARD_PADDING_HORIZONTAL, 0);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bannerView = new BannerView(context, true);
        bannerView.setOnBannerListener(new BannerView.OnBannerListener() {
            @Override
            public void onImageShown(String url, Bitmap bitmap) {

            }

            @Override
            public void onPageSelected(int position) {
                // Bounds-checks the position against the stored list, so a position outside it is
                // ignored rather than throwing.
                if (bannerData != null && bannerData.images != null
                        && position >= 0 && bannerData.images.size() > position) {
                    AdItem data = bannerData.images.get(position);
                    BookstoreTracker.trackModuleClick(data, "", "", "", "", data.link);
                    AppRouter.jump(data.link);
                }
            }
        });
        bannerParams = new LayoutParams(itemWidth, bannerHeight);
        addView(bannerView, bannerParams);
    }

    public void bindData(ImageListItem data) {
        // Null or empty data returns early, leaving the previous images and bannerData in place.
        if (data == null || data.images == null || data.images.size() == 0) {
            return;
        }

        bannerData = data;

        CardBackgroundHelper.applyCardStyle(data, this);

        int startPosition = 0;
        int dataCount = data.images.size();

        // 创建图片对应的Url数组
        String[] dataUrls;

        // Autoplay flag and interval come from the first image only; the other entries' settings
        // are not read.
        AdItem adItem = data.images.get(startPosition);
        bannerView.setAutoPlay(adItem.autoPlay, adItem.autoPlayInterval);

        bannerView.setConfig(true, AppConstants.CARD_GAP, 0);

        dataUrls = new String[dataCount];
        for (int i = 0; i < dataCount; i++) {
            // An empty image URL is replaced by the fixed string default_bitmap, so every slot
            // gets an entry and the array stays aligned with the list positions.
            dataUrls[i] = TextUtils.isEmpty(data.images.get(i).imageUrl) ? "default_bitmap" : data.images.get(i).imageUrl;
        }
        bannerView.setImages(dataUrls, bannerHeight);
        // Autoplay is started again on every bind.
        bannerView.startAutoPlay();
    }
}
