/*
 * Shows one full-width rounded image whose height follows the aspect ratio read from its URL,
 * clamped between dp_140 and dp_600, and opens the item's link on tap. initView creates the image
 * once; bindItem sizes it, loads it and replaces the click listener.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.image.ImageLoader;
import app.feed.SimpleTextItem;
import app.ui.CardBackgroundHelper;
import app.ui.ImageHelper;
import app.permission.AppRouter;

public class TallPicItemView extends LinearLayout {
    public RoundImageView coverImage;
    public int maxImageHeight;
    public int minImageHeight;
    public int imageWidth;
    public Context context;

    public TallPicItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        maxImageHeight = ResourceUtil.getDimen(R.dimen.dp_600);
        minImageHeight = ResourceUtil.getDimen(R.dimen.dp_140);
        // Width used for the ratio: the screen width minus DP_16.
        imageWidth = ScreenUtil.getScreenWidth() - AppConstants.DP_16;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);

        coverImage = new RoundImageView(context);
        coverImage.setRadius(AppConstants.DP_16);

        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(coverImage, coverParams);
    }

    public void bindItem(SimpleTextItem item) {
        // A null item leaves the view as it was.
        if (item == null) {
            return;
        }

        CardBackgroundHelper.applyCardStyle(item, this);

        LayoutParams imageParams = (LayoutParams) coverImage.getLayoutParams();

        // The image URL is parsed for size and loaded below; linkUrl is the click link.
        Pair<Integer, Integer> dimensions = ImageHelper.parseImageSize(item.imageUrl);

        // Both sides must be non-zero, which also avoids dividing by zero. With imageWidth 1000
        // and a parsed size of 800 by 1200, the height is 1000 × 1200 / 800 = 1500, then clamped
        // between the min and max. FIT_XY fills the box because it already has the image's ratio.
        if (dimensions != null && dimensions.first != 0 && dimensions.second != 0) {
            int calculatedHeight = imageWidth * dimensions.second / dimensions.first;

            calculatedHeight = Math.max(calculatedHeight, minImageHeight);
            imageParams.height = Math.min(calculatedHeight, maxImageHeight);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            // Without a usable size the image gets the minimum height, and CENTER_CROP fills it
            // without distortion.
            imageParams.height = minImageHeight;
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        ImageLoader.loadUrl(item.imageUrl).into(coverImage);

        coverImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.jump(item.linkUrl);
            }
        });
    }
}
