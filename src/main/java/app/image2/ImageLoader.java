/*
 * Collects image load settings through chained setters, then turns them into one Glide request
 * when into() is called. A load needs no Context argument because it uses the application object
 * from Util. The source is chosen as the Uri first, then the URL, then the drawable resource id.
 * Only an ImageView is accepted as the target; any other view throws.
 */
package app.image2;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.dralaro.utils.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    /**
     * Each constructor sets just one of url, uri and resId, but the fields are public, so more
     * than one may be set by hand; doLoad then picks by the priority order.
     */
    public String url;
    public Uri uri;
    public View targetView;

    @DrawableRes
    public int resId;

    public boolean centerCrop;
    public boolean centerInside;
    public boolean circleCrop;
    public boolean fitCenter;
    /**
     * Zero means no rounded corners.
     */
    public int roundedCornerRadius;
    public boolean highPriority;

    @DrawableRes
    public int placeholderRes;
    public Drawable placeholderDrawable;
    @DrawableRes
    public int errorRes;
    public Drawable errorDrawable;

    public int width;
    public int height;

    public boolean diskCacheDisabled;
    public boolean skipMemoryCache;

    public ImageLoader(String url) {
        this.url = url;
    }

    public ImageLoader(Uri uri) {
        this.uri = uri;
    }

    public ImageLoader(@DrawableRes int resId) {
        this.resId = resId;
    }

    private void doLoad() {
        // Source priority: uri, then url, then resource id
        RequestBuilder<Drawable> builder = Glide.with(Util.getApp())
                .load(uri != null ? uri : (url != null ? url : (resId != 0 ? resId : null)));

        // Options are built fresh on every load, so settings from an earlier into() call are not
        // carried over.
        RequestOptions requestOptions = new RequestOptions();
        // Both sides must be positive; setSize(200, 0) leaves Glide to take the size from the
        // view.
        if (width > 0 && height > 0) {
            requestOptions = requestOptions.override(width, height);
        }
        // Each of these sets the bitmap transformation, so when several flags are true the last
        // one here wins: with centerCrop and fitCenter both set, fit-center is used.
        if (centerInside) {
            requestOptions = requestOptions.centerInside();
        }
        if (centerCrop) {
            requestOptions = requestOptions.centerCrop();
        }
        if (circleCrop) {
            requestOptions = requestOptions.circleCrop();
        }
        if (fitCenter) {
            requestOptions = requestOptions.fitCenter();
        }
        if (highPriority) {
            requestOptions = requestOptions.priority(Priority.HIGH);
        }
        // A resource id takes precedence over a drawable when both are given.
        if (errorRes != 0) {
            requestOptions = requestOptions.error(errorRes);
        } else if (errorDrawable != null) {
            requestOptions = requestOptions.error(errorDrawable);
        }
        if (placeholderRes != 0) {
            requestOptions = requestOptions.placeholder(placeholderRes);
        } else if (placeholderDrawable != null) {
            requestOptions = requestOptions.placeholder(placeholderDrawable);
        }

        if (diskCacheDisabled) {
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        // Applied on every load, including false, so the flag always matches the field.
        requestOptions = requestOptions.skipMemoryCache(skipMemoryCache);

        // A nonzero radius replaces every scale or crop set above with center-crop followed by
        // rounded corners, in that order. A radius of 16 gives a center-cropped image with
        // 16-pixel corners.
        if (roundedCornerRadius != 0) {
            requestOptions = requestOptions.clone().transform(new CenterCrop(), new RoundedCorners(roundedCornerRadius));
        }

        builder = builder.apply(requestOptions);
        // A null target also fails this check and ends in the exception.
        if (targetView instanceof ImageView) {
            builder.into((ImageView) targetView);
        } else {
            throw new RuntimeException("Only can load into ImageView");
        }
    }


    public ImageLoader centerCrop() {
        centerCrop = true;
        return this;
    }

    public ImageLoader centerInside() {
        centerInside = true;
        return this;
    }

    public ImageLoader circleCrop() {
        circleCrop = true;
        return this;
    }

    public ImageLoader setErrorRes(@DrawableRes int errorRes) {
        this.errorRes = errorRes;
        return this;
    }

    public ImageLoader setErrorDrawable(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
        return this;
    }

    public ImageLoader fitCenter() {
        fitCenter = true;
        return this;
    }

    /**
     * Sets the target and starts the load right away, so all setters must be called before this.
     */
    public void into(View view) {
        targetView = view;
        doLoad();
    }

    public ImageLoader setPlaceholderRes(@DrawableRes int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    public ImageLoader setPlaceholderDrawable(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
        return this;
    }

    public ImageLoader highPriority() {
        highPriority = true;
        return this;
    }

    /**
     * Uses the same length for width and height; a non-positive value leaves the size unset.
     */
    public ImageLoader setSquareSize(int rlen) {
        width = rlen;
        height = rlen;
        return this;
    }

    public ImageLoader setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageLoader setRoundedCornerRadius(int roundedCornerRadius) {
        this.roundedCornerRadius = roundedCornerRadius;
        return this;
    }

    public ImageLoader setDiskCacheDisabled(boolean diskCacheDisabled) {
        this.diskCacheDisabled = diskCacheDisabled;
        return this;
    }

    public ImageLoader setSkipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }
}
