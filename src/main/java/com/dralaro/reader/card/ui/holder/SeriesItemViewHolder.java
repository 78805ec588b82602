/*
 * Builds a RecyclerView row entirely in code: a bold single-line title, a rounded cover image and
 * a time line stacked in a vertical LinearLayout. Each bind fills those views from a SeriesItem.
 * bindData uses the title, cover and timeText fields that onInitView creates, so the views must be
 * initialised before any bind. Tapping the row opens the series through CardNavigator, with a
 * guard against rapid repeat taps.
 */
package com.dralaro.reader.card.ui.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import model.SeriesItem;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * 选择活动 itemView holder
 */
public class SeriesItemViewHolder extends BaseHolder<LinearLayout, SeriesItem> {
    public RoundImageView cover;
    public BKNTextView title;
    public BKNTextView timeText;

    public SeriesItemViewHolder(@NonNull LinearLayout view) {
        super(view);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // One spacing value is used three times: as the title's bottom padding and as the time
        // line's top and bottom margins. This keeps the gaps around the cover equal.
        int verPadding = UiConstants.MARGIN_NORMAL;
        this.view.setOrientation(LinearLayout.VERTICAL);
        // The root gets RecyclerView.LayoutParams, not LinearLayout ones, because this view is the
        // holder's item view inside the RecyclerView. The side margins inset the whole row.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = UiConstants.MARGIN_HORIZONTAL;
        this.view.setLayoutParams(params);

        // 标题
        title = new BKNTextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        title.setPadding(0, UiConstants.MARGIN_TITLE_TOP, 0, verPadding);
        title.setTextColor(UiConstants.COLOR_TITLE);
        title.getPaint().setFakeBoldText(true);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.view.addView(title, textParams);

        // 封面图
        cover = new RoundImageView(context);
        cover.setRadius(UiConstants.MARGIN_TINY);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_175));
        this.view.addView(cover, coverParams);

        // 时间文案
        timeText = new BKNTextView(context);
        timeText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        LinearLayout.LayoutParams timeTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeTextParams.topMargin = timeTextParams.bottomMargin = verPadding;
        this.view.addView(timeText, timeTextParams);
    }

    @Override
    public void bindData(final SeriesItem item, int position) {
        title.setText(item.title);

        int imageWidth;
        int imageHeight;
        // Before the first layout pass getWidth() returns 0, so a new holder falls back to the
        // screen width minus the page padding on both sides, with a height of 1. For example, a
        // 1080 px screen with 32 px padding requests 1016 x 1. Once the cover has been laid out,
        // its measured size is used instead.
        if (cover.getWidth() > 0 ) {
            imageWidth = cover.getWidth();
            imageHeight = cover.getHeight();
        } else {
            imageWidth = ScreenUtil.getScreenWidth() - UiConstants.PAGE_PADDING_HORIZONTAL * 2;
            imageHeight = 1;
        }
        ImageLoader.loadPathFull(item.coverUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                cover.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable failedDrawable) {
            }
        }, imageWidth, imageHeight, ImageLoader.getDefaultConfig());

        // Both branches set the text colour as well as the text, so a recycled holder never keeps
        // the colour of the item it showed before.
        if (item.ended) {
            timeText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
            timeText.setText(ResourceUtil.getString(R.string.card_pick_activity_end));
        } else {
            timeText.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
            timeText.setText(ResourceUtil.getString(R.string.card_pick_activity_time, item.startTime, item.endTime));
        }

        // A new listener is set on every bind, so the click opens the id of the item bound most
        // recently, not the first one.
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openSeries(item.id);
            }
        });
    }
}
