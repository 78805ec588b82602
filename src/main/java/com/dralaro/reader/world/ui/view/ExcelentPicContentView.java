/*
 * Shows one topic as a fixed-width tile: a rounded square picture, a badge in its top-right corner
 * with a picture icon and the image count, and a one-line caption beneath. All three parts are
 * stacked in one FrameLayout, with the caption pushed below the picture by its top margin. bind
 * takes the topic's first image URL, loads it asynchronously at the tile's pixel size, sets the
 * count and caption, and installs a click handler that logs a module click and opens the topic
 * detail page.
 */
package com.dralaro.reader.world.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookstore.util.BookstoreTracker;
import app.feed.TopicCardItem;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.ui.card.ContentCardUtil;

/**
 * 优质精图内容View
 */
public class ExcelentPicContentView extends FrameLayout {

    public Context context;
    public RoundImageView imageView;
    public TextView title; //图片描述
    public TextView countView; //图片总数
    /**
     * imageParams and titleParams are kept as public fields so code outside initView can adjust
     * the picture and caption layout after construction.
     */
    public RelativeLayout.LayoutParams imageParams;
    public FrameLayout.LayoutParams titleParams;
    /**
     * imageSize is both the tile width and the square picture's side, and bind also uses it as the
     * requested decode size.
     */
    public int imageSize;

    public ExcelentPicContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        int contentIconMargin = AppConstants.DP_2;
        int contentPadding = AppConstants.DP_4;
        int imageCornerRadius = AppConstants.DP_6;
        int titleTop = AppConstants.DP_8;
        int contentIconWidth = AppConstants.DP_10;
        int contentHeight = AppConstants.DP_16;
        imageSize = ResourceUtil.getDimen(R.dimen.dp_144);
        int titleSize = AppConstants.TEXT_SIZE_NORMAL_2;
        int imgTotalSize = AppConstants.TEXT_SIZE_NORMAL_5;
        int titleColor = AppConstants.COLOR_TEXT_80;
        int imgTotalColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);

        // The tile is exactly imageSize wide and wraps its height, which is the picture plus
        // titleTop plus the caption.
        MarginLayoutParams params = new MarginLayoutParams(imageSize, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        imageParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageView = new RoundImageView(context);
        imageView.setLayoutParams(imageParams);
        imageView.setRadius(imageCornerRadius);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);

        // 图片总数
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, contentHeight);
        // The badge is inset by the picture's corner radius from the top and right edges, so it
        // sits inside the rounded area rather than on the curve.
        childParams.topMargin = imageCornerRadius;
        childParams.rightMargin = imageCornerRadius;
        childParams.gravity = Gravity.TOP | Gravity.RIGHT;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(childParams);
        linearLayout.setPadding(contentPadding, 0, contentPadding, 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_imgfullmas_radius_3));

        BKNImageView iconImg = new BKNImageView(context);
        childParams = new FrameLayout.LayoutParams(contentIconWidth, contentIconWidth);
        childParams.rightMargin = contentIconMargin;
        iconImg.setLayoutParams(childParams);
        iconImg.setScaleType(ImageView.ScaleType.FIT_XY);
        iconImg.setImageResource(R.drawable.ic_pic);
        linearLayout.addView(iconImg);

        countView = ContentCardUtil.createTextView(context);
        childParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countView.setLayoutParams(childParams);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, imgTotalSize);
        countView.setTextColor(imgTotalColor);
        linearLayout.addView(countView);

        addView(linearLayout);

        // 标题
        titleParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The FrameLayout does not stack its children, so this top margin of imageSize + titleTop
        // is what places the caption below the picture instead of over it.
        titleParams.topMargin = imageSize + titleTop;
        title = ContentCardUtil.createTextView(context);
        title.setLayoutParams(titleParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        title.setTextColor(titleColor);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        addView(title);
    }

    @SuppressLint("")
    public void bind(TopicCardItem cardItem, TopicBean topicBean) {
        // A null or empty image list shows a placeholder drawable and the count "0", and no load
        // is started.
        if (topicBean.imgs == null || topicBean.imgs.size() == 0) {
            imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcard_dividedline_radius_6));
            countView.setText("0");
        } else {
            // The badge shows the total number of images, but only the first one is loaded (for
            // example, three URLs give "3" and load only the first).
            countView.setText(topicBean.imgs.size() + "");
            String url = topicBean.imgs.get(0);
            // The bitmap is requested at imageSize by imageSize in RGB_565, which uses two bytes
            // per pixel and has no alpha channel.
            ImageLoader.loadPathFull(url, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String key, @NonNull Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }

                // Only the bitmap callback updates the view; a drawable result leaves whatever the
                // picture showed before.
                @Override
                public void onDrawableLoaded(String key, @Nullable Drawable drawable) {
                }
            }, imageSize, imageSize, Bitmap.Config.RGB_565);
        }
        // An empty or null title falls back to the topic's content text, which is cut to one line
        // by the ellipsis.
        title.setText(TextUtils.isEmpty(topicBean.title) ? topicBean.content : topicBean.title);
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The click is tracked against the card item and its showName before the topic
                // detail page opens for the same topicId.
                BookstoreTracker.trackModuleClick(cardItem, cardItem.showName, "", topicBean.topicId, "", "");
                AppRouter.openTopicDetail(topicBean.topicId);
            }
        });
    }
}
