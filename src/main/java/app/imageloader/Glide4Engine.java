/*
 * Implements the picker's thumbnail loading with Glide, and the GIF variant reuses the still-image
 * path.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.imageengine.ImageEngine;

/**
 * The picker's thumbnails through Glide 4.
 */
public class Glide4Engine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Decoding as a bitmap, then scaling to resize by resize with a center crop, gives a
        // square thumbnail. For example, resize 200 yields a 200×200 bitmap cut from the image's
        // middle.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap gives the GIF's first frame
        loadThumbnail(context, resize, placeholder, imageView, uri);
    }
}
