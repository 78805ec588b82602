/*
 * Square grid cell that shows one media Item as a rounded thumbnail with a check box, a GIF badge,
 * a video duration label and a mask overlay. Callers set a ThumbnailParams and a listener, then
 * call setItem, which refreshes the overlays from the item and params and starts the thumbnail
 * load through the configured image engine. Taps on the thumbnail or the check view go to
 * OnMediaClickListener with the current item and the params' view holder, so the receiver can
 * locate the cell in its RecyclerView.
 */
package com.dralaro.reader.matisse.internal.ui.widget;


import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.picker.PickerConfig;

import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class MediaGrid extends SquareFrameLayout {

    public RoundImageView thumbnail;
    public CheckView checkView;
    public ImageView gifView;
    public TextView durationView;
    public View maskView;

    public Item item;
    public ThumbnailParams params;

    public OnMediaClickListener listener;

    public MediaGrid(Context context) {
        super(context);
        initView(context);
    }

    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this XML constructor sets the card background color; the single-argument
        // constructor leaves the default background.
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FloatContentCard));
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout's children straight into this frame, so
        // the findViewById calls below search this cell.
        LayoutInflater.from(context).inflate(R.layout.media_grid_content, this, true);
        thumbnail = (RoundImageView) findViewById(R.id.media_thumbnail);
        checkView = (CheckView) findViewById(R.id.check_view);
        gifView = (ImageView) findViewById(R.id.gif);
        durationView = (TextView) findViewById(R.id.video_duration);

        // 阴影
        maskView = findViewById(R.id.image_maskview);
        Drawable maskBgDrawable = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_2), ResourceUtil.getColor(R.color.GeneralMaskLight));
        maskView.setBackground(maskBgDrawable);
        // 圆角
        thumbnail.setRadius(ResourceUtil.getDimen(R.dimen.dp_1_5));

        // Both click handlers read listener, item and params when the tap happens rather than when
        // they are registered, so all three must be set before the cell can be tapped.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCheckClick(checkView, item, params.holder);
            }
        });
        // Thumbnail taps go through ClickUtil.OnAvoidQuickClickListener, while check taps use a
        // plain OnClickListener.
        thumbnail.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                listener.onThumbnailClick(thumbnail, item, params.holder);
            }
        });
    }

    /**
     * updateCheckState, loadThumbnail and updateCheckVisibility all read params, so setParams must
     * be called before setItem.
     */
    public void setItem(Item item) {
        this.item = item;
        updateGif();
        updateCheckState();
        loadThumbnail();
        updateDuration();
        updateCheckVisibility();
    }

    public Item getItem() {
        return item;
    }

    public void setParams(ThumbnailParams params) {
        this.params = params;
    }

    public void clearListener() {
        listener = null;
    }

    public void setCheckEnabled(boolean enable) {
        checkView.setEnabled(enable);
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    public void setCheckedNum(int checkedNum) {
        checkView.setCheckedNum(checkedNum);
    }

    private void updateCheckState() {
        checkView.setCheckable(params.checkable);
    }

    private void updateGif() {
        gifView.setVisibility(item.isGif() ? View.VISIBLE : View.GONE);
    }

    private void updateCheckVisibility() {
        checkView.setVisibility(params.checkHidden ? View.GONE : View.VISIBLE);
    }

    private void loadThumbnail() {
        // GIFs and other media use different image-engine calls, but both get the same target
        // size, placeholder and content URI.
        if (item.isGif()) {
            PickerConfig.getDefault().imageEngine.loadGifThumbnail(getContext(), params.size, params.placeholder, thumbnail, item.getContentUri());
        } else {
            PickerConfig.getDefault().imageEngine.loadThumbnail(getContext(), params.size, params.placeholder, thumbnail, item.getContentUri());
        }
    }

    private void updateDuration() {
        if (item.isVideo()) {
            durationView.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 with integer division and formatted as elapsed
            // seconds, so 75999 becomes 75 and shows as 01:15.
            durationView.setText(DateUtils.formatElapsedTime(item.duration / 1000));
        } else {
            durationView.setVisibility(View.GONE);
        }
    }

    public void setListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    /**
     * Per-cell display settings read by setItem's helpers: checkable and checkHidden drive the
     * check view, size and placeholder go to the image engine, and holder is handed back with each
     * click.
     */
    public static class ThumbnailParams {
        public boolean checkable;
        public boolean checkHidden;
        public int size;
        public Drawable placeholder;
        public RecyclerView.ViewHolder holder;

        public ThumbnailParams(int size, Drawable placeholder, boolean checkable, boolean checkHidden, RecyclerView.ViewHolder holder) {
            this.size = size;
            this.placeholder = placeholder;
            this.checkHidden = checkHidden;
            this.checkable = checkable;
            this.holder = holder;
        }
    }

    public interface OnMediaClickListener {
        void onThumbnailClick(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder);

        void onCheckClick(CheckView checkView, Item item, RecyclerView.ViewHolder holder);
    }
}
