/*
 * One tile in the horizontal actor strip: an optional rounded cover image with an avatar image
 * centred over it. The constructor stores the tile width, left margin and cover flag, then
 * initViews builds both images from them, so those three values stay fixed for the life of the
 * tile. bindActor then starts the cover and avatar loads and makes a tap open that actor's detail
 * page.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import i6.BookDetailActor;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * The constructor takes the width, margin and cover flag as extra arguments, so there is no
 * standard view constructor; the lint check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class BookDetailActorContentView extends FrameLayout {

    public Context        context;
    public RoundImageView coverImage;
    public BKNImageView   avatarImage;
    public int            avatarWidth;
    public int            coverHeight;
    public int            avatarHeight;
    public int            itemWidth;
    public int            leftMargin;
    public boolean        showCover;

    public BookDetailActorContentView(@NonNull Context context, int itemWidth, int leftMargin, boolean showCover) {
        super(context);
        this.context = context;
        this.itemWidth = itemWidth;
        this.leftMargin = leftMargin;
        this.showCover = showCover;
        initViews();
    }

    private void initViews() {
        coverHeight = ResourceUtil.getDimen(R.dimen.dp_60);
        avatarHeight = ResourceUtil.getDimen(R.dimen.dp_84);
        avatarWidth = ResourceUtil.getDimen(R.dimen.dp_90);
        // LinearLayout params are used because tiles are added to a horizontal LinearLayout row;
        // the left margin is the gap before this tile.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = leftMargin;
        setLayoutParams(layoutParams);
        // The cover view is always created, so bindActor can always load into it, but it is only
        // attached when showCover is true.
        coverImage = new RoundImageView(context);
        coverImage.setRadius(UiConstants.itemSpacing);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams coverParams = new LayoutParams(itemWidth, coverHeight);
        coverParams.gravity = Gravity.CENTER;
        if (showCover) {
            addView(coverImage, coverParams);
        }

        avatarImage = new BKNImageView(context);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The avatar width is capped at the tile width, and the height keeps a 90:84 ratio with
        // integer division; for example, a width of 45 gives 45*84/90 = 42.
        int avatarParamsWidth = Math.min(itemWidth, avatarWidth);
        LayoutParams avatarParams = new LayoutParams(avatarParamsWidth, avatarParamsWidth * 84 / 90);
        avatarParams.gravity = Gravity.CENTER;
        addView(avatarImage, avatarParams);
    }

    /**
     * Each call starts new cover and avatar loads at the tile's sizes and replaces the click
     * listener, so a reused tile opens the actor bound most recently.
     */
    public void bindActor(int kind, BookDetailActor.ActorInfo actor) {
        ImageLoader.loadPathFull(actor.coverUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String imageUrl, @NonNull Bitmap bitmap) {
                coverImage.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {

            }
        }, itemWidth, coverHeight, Bitmap.Config.ARGB_8888);
        ImageLoader.loadPathFull(actor.avatarUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String imageUrl, @NonNull Bitmap bitmap) {
                avatarImage.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {
                // When the avatar arrives as a drawable, the default user image is shown instead
                // of the loaded drawable.
                avatarImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.book_detail_user_default));
            }
        }, avatarWidth, avatarHeight, Bitmap.Config.ARGB_8888);
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openActorDetail(actor.id);
            }
        });
    }
}
