/*
 * Renders album-type ad elements as a multi-image view inside a themed frame and turns taps on it
 * into close or navigation actions. bindAd looks up or creates a container and image-view pair per
 * ad name, then sizes it, themes it and sets its tip. AbsAdView.drawAd draws whichever container
 * was bound last, and onTouch hit-tests against that same pair. When the images finish loading,
 * the engine is asked to refresh the page so the loaded pictures get drawn.
 */
package reader.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.reader.read.ui.widget.ReadMultiImageView;
import com.dralaro.reader.theme.ThemeFrameLayout;

import app.permission.AppRouter;
import app.reader.chapter.AdChapterElement;
import reader.ReadEngine;

/**
 * 图集类型广告视图控制器。
 * <p>
 * 负责复用缓存视图、绑定广告数据以及处理点击行为。
 */
public class AdAlbumView extends AbsAdView<AdChapterElement> {
    /**
     * 广告根容器，承载图集视图。
     */
    public ViewGroup adContainer;

    /**
     * 图集展示组件。
     */
    public ReadMultiImageView multiImageView;

    /**
     * 以广告 id 为键的视图缓存，避免重复创建 ReadMultiImageView。
     */
    public ArrayMap<String, Pair<ViewGroup, ReadMultiImageView>> viewCache = new ArrayMap<>();

    public AdAlbumView(@NonNull ReadEngine readController, @NonNull Context context) {
        super(readController, context, AdChapterElement.class);
    }

    @Override
    public ViewGroup getAdView() {
        return adContainer;
    }

    @Override
    public boolean onTouch(AdChapterElement data, MotionEvent event) {
        // bindAd assigns multiImageView together with adContainer, so a non-null container means
        // the image view is set as well.
        if (adContainer != null) {
            int y = (int) event.getY();
            // Only the finger-up action is acted on; down and move events fall through and return
            // false.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                // A tap inside the tip area closes the ad through the engine and consumes the
                // event before any image hit test runs.
                if (multiImageView.getTipBounds().contains(x, y)) {
                    onDetach();
                    return true;
                } else if (multiImageView.hitTestImages(x, y)) {
                    // The click is reported for every image hit, but the event is consumed only
                    // when the ad has a non-empty title to route to; otherwise false is returned.
                    reportAdClick("图片", "图片", data.name);
                    if (!TextUtils.isEmpty(data.title)) {
                        AppRouter.jump(data.title);

                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void bindAd(boolean isCurrentPage, AdChapterElement ad, int width, int height, int top) {
        super.bindAd(isCurrentPage, ad, width, height, top);
        if (ad != null) {
            AdAlbumItemBean[] albums = ad.albums;
            if (albums != null && albums.length != 0) {
                // 尝试命中缓存，避免重复创建 View
                Pair<ViewGroup, ReadMultiImageView> cache = viewCache.get(ad.name);
                // A cache miss builds a new container and image view and stores them under the ad
                // name, so later binds of the same ad reuse the images already loaded.
                if (cache == null) {
                    adContainer = new ThemeFrameLayout(context);
                    multiImageView = new ReadMultiImageView(context);
                    adContainer.addView(multiImageView);
                    viewCache.put(ad.name, Pair.create(adContainer, multiImageView));
                    // Once the images finish loading, the page is refreshed, so a page first drawn
                    // before loading completed is redrawn with the pictures.
                    multiImageView.setListener(new ReadMultiImageView.OnImagesLoadedListener() {
                        @Override
                        public void onLoaded() {
                            onAdPageChanged();
                        }
                    });
                    multiImageView.setItems(ad.albums);
                } else {
                    adContainer = cache.first;
                    multiImageView = cache.second;
                }

                if (adContainer == null) {
                    return;
                }
                // 翻页模式为 3 或没有跳转链接时不展示提示
                boolean showTip = ReadConfig.getPageTurnMode() != 3 && !TextUtils.isEmpty(ad.title);
                // Tip visibility is recomputed on every bind because the page turn mode and the
                // title can change between draws.
                multiImageView.setTipVisible(showTip);
                // Measure and layout run only when the size changes. For width 1080 and height
                // 600, both specs are EXACTLY, so the container is laid out from 0,0 to 1080,600.
                if (adContainer.getWidth() != width || adContainer.getHeight() != height) {
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
                            View.MeasureSpec.EXACTLY);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                    adContainer.measure(widthMeasureSpec, heightMeasureSpec);
                    adContainer.layout(0, 0, adContainer.getMeasuredWidth(), adContainer.getMeasuredHeight());
                }
                // Background colour and theme are reapplied on every bind so the container follows
                // the current reading background.
                adContainer.setBackgroundColor(getBackgroundColor());
                ((ThemeFrameLayout) adContainer).setNightMode(isCurrentPage);
                multiImageView.setNightMode(isCurrentPage);
            }
        }
    }
}
