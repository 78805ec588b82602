/*
 * Shows a vertical list of rounded images, one per URL, reusing child views from earlier calls to
 * showImages and hiding any spare ones. Each image gets a fixed width: the screen width minus two
 * dp_16 margins. When its URL carries w and h query parameters, the height is set from them up
 * front, so the row has its size before the image arrives. A placeholder background shows while
 * ImageLoader fetches the URL, and a tap opens a preview of the whole list at that image's index.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.ui.DeviceUtil2;
import app.ui.NumberParser;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 纵向排列的图片列表，按URL中的w、h参数等比缩放图片高度，点击打开图片预览
 */
public class ScaleUpImageLayout extends LinearLayout {

    /**
     * Caps how many image views showImages will create, but views already present from an earlier
     * call are still reused beyond it. It is read only inside showImages, so set it before calling
     * that method.
     */
    public int maxImageCount = 9;

    public ScaleUpImageLayout(Context context) {
        super(context);
    }

    public ScaleUpImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleUpImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds one child view. Its width is fixed to the screen width minus 2 × dp_16 and its height
     * wraps. The DP_6 constant serves as the top and bottom margin and as the corner radius.
     * adjustViewBounds lets the wrapped height follow the drawable's aspect ratio.
     */
    private RoundImageView createImageView() {
        final int padding = AppConstants.DP_6;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_16) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = padding;
        layoutParams.bottomMargin = padding;
        RoundImageView imageView = new RoundImageView(getContext());
        imageView.setRadius(padding);
        imageView.setAdjustViewBounds(true);
        //想让图片完整展示不变形，又要适应父控件的总宽度，用fitxy不行，fitcenter适合。
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcard_stroke_radius_6));
        return imageView;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void showImages(final List<String> images) {
        if (images == null || images.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        int imageCount = images.size();
        //之前的View也要保存
        int realDisplayCount = Math.max(Math.min(imageCount, maxImageCount), getChildCount());
        for (int i = 0; i < realDisplayCount; i++) {
            final int position = i;
            RoundImageView imageView = (RoundImageView) getChildAt(i);
            //把多余的View隐藏掉
            if (i >= imageCount) {
                if (imageView == null) {
                    break;
                }
                imageView.setVisibility(GONE);
                continue;
            }

            if (imageView == null) {
                imageView = createImageView();
                addView(imageView);
            } else {
                imageView.setVisibility(VISIBLE);
            }
            final Drawable drawable = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5),
                    ResourceUtil.getColor(R.color.DividedLine), ResourceUtil
                            .getDimen(R.dimen.dp_6), ResourceUtil.getColor(R.color.Bg_FloatContentCard));
            // Reset to wrap on each pass, because a reused view may still hold a fixed height
            // computed for a previous URL.
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!TextUtils.isEmpty(images.get(i))) {
                // 如果服务器直接把w, h作为url的参数进行返回，那么取出宽高(px)
                Uri uri = Uri.parse(images.get(i));
                String w = uri.getQueryParameter("w");
                String h = uri.getQueryParameter("h");
                if (w != null && h != null) {
                    // Float.parseFloat throws NumberFormatException for a non-numeric w, and it
                    // propagates out of showImages. Without both parameters the height stays
                    // WRAP_CONTENT.
                    float width = DeviceUtil2.getContentWidth(Float.parseFloat(w));
                    //计算出图片按照屏幕宽度等比例缩放时应有的高度
                    imageView.getLayoutParams().height = (int) (width * NumberParser.parseRatio(h));
                    // The placeholder is set directly so the pre-sized view shows its frame at
                    // once, before the loader starts.
                    imageView.setImageDrawable(drawable);
                }

            }
            final View clickedView = imageView;
            // position and images are captured per view. The list is copied into a new ArrayList
            // at tap time, so the preview gets its own list.
            imageView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    AppRouter.previewImages(position, new ArrayList<>(images), clickedView);
                }
            });

            // The same drawable doubles as the loader's placeholder, which also covers URLs
            // without w and h.
            ImageLoader.loadUrl(images.get(i))
                    .setPlaceholderDrawable(drawable)
                    .into(imageView);
        }
    }
}
