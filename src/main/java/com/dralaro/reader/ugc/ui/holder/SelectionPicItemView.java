/*
 * A tile in a strip of chosen images, shown either as a thumbnail with a remove control or as an
 * "add" placeholder. initView inflates the layout into the view itself and styles it. bindItem
 * loads the image's URI center-cropped and switches to the remove state. showAddState hides the
 * image and remove controls and shows a bordered add box. adjustLayoutSize shrinks the tile to a
 * smaller fixed size.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.image.ImageLoader;

import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class SelectionPicItemView extends FrameLayout {

    public FrameLayout rootLayout;
    public RoundImageView imageView;
    public FrameLayout addItemLayout;
    public View removeView;
    public ImageView removeIcon;

    public SelectionPicItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout as children, which lets the
        // findViewById calls below resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.item_image_selected, this);
        rootLayout = findViewById(R.id.frame_root);
        imageView = findViewById(R.id.image);
        addItemLayout = findViewById(R.id.add_item);
        removeView = findViewById(R.id.view_remove);
        removeIcon = findViewById(R.id.ic_remove);
        imageView.setRadius(ResourceUtil.getDimen(R.dimen.dp_5));
        // A stroke width and color of 0 give no border, only a 3dp-rounded fill in Bg_ImgFullMas
        // behind the remove icon.
        Drawable shapeRoundBg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_3),
                ResourceUtil.getColor(R.color.Bg_ImgFullMas));
        removeIcon.setBackground(shapeRoundBg);
    }

    public void bindItem(Item item) {
        // The image is made visible again because showAddState may have hidden it on a reused
        // view.
        imageView.setVisibility(VISIBLE);
        ImageLoader.loadUri(item.uri).centerCrop().into(imageView);
        showRemoveState();
    }

    /**
     * The casts need rootLayout and imageView to sit in FrameLayout parents. The tile gets a 50dp
     * cell with 12dp bottom and 10dp right margins and a 48dp image; the existing params objects
     * are changed in place.
     */
    public void adjustLayoutSize() {
        LayoutParams layoutParams = (LayoutParams) rootLayout.getLayoutParams();
        layoutParams.height = ResourceUtil.getDimen(R.dimen.dp_50);
        layoutParams.width = ResourceUtil.getDimen(R.dimen.dp_50);
        layoutParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        layoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_10);

        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.height = ResourceUtil.getDimen(R.dimen.dp_48);
        params.width = ResourceUtil.getDimen(R.dimen.dp_48);
    }

    public void showRemoveState() {
        addItemLayout.setVisibility(GONE);
        removeView.setVisibility(VISIBLE);
        removeIcon.setVisibility(VISIBLE);
    }

    public void showAddState() {
        // A new drawable is built on every call: a 0.5dp DividedLine border with 6dp corners on a
        // Bg_FloatContentCard fill.
        Drawable shapeRoundBg = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5), ResourceUtil.getColor(R.color.DividedLine),
                ResourceUtil.getDimen(R.dimen.dp_6), ResourceUtil.getColor(R.color.Bg_FloatContentCard));
        addItemLayout.setBackground(shapeRoundBg);
        addItemLayout.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        removeView.setVisibility(GONE);
        removeIcon.setVisibility(GONE);
    }

}
