/*
 * Static helpers for loading images, most through Glide requests built on the application context.
 * showImage loads straight into an ImageView. downloadToFile fetches a file, copies it to a path
 * and decodes it through loadWithTag. The async load methods all feed loadInternal, which reports
 * to an ImageCallback under a string tag. The remaining helpers decode bitmaps synchronously from
 * resources, assets or files and return null on failure. toDecodeFormat maps a Bitmap.Config onto
 * Glide's decode preference for every Glide request made here.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.ImageCallback;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.Util;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.InputStream;

public class ImageLoader2 {
    /**
     * Returns without loading when url is empty or imageView is null; a width or height of zero or
     * less asks Glide for the original size in that dimension.
     */
    public static void showImage(ImageView imageView, String url, int width, int height, int placeHolderRes, Drawable errorDrawable, Bitmap.Config config) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        if (width <= 0) {
            width = Target.SIZE_ORIGINAL;
        }
        if (height <= 0) {
            height = Target.SIZE_ORIGINAL;
        }
        GlideRequest<Bitmap> builder = GlideHelper.glideWith(Util.getApp())
                .asBitmap()
                .load(url)
                .override(width, height)
                .format(toDecodeFormat(config))
                .dontAnimate();
        // 0 means no placeholder, since 0 is not a valid resource id.
        if (placeHolderRes != 0) {
            builder = builder.placeholder(placeHolderRes);
        }
        if (errorDrawable != null) {
            builder = builder.error(errorDrawable);
        }
        builder.into(imageView);
    }

    /**
     * Each outcome reaches the callback under the url as tag: null for missing input or a failed
     * copy, Glide's error drawable for a failed download, a bitmap after a successful copy.
     */
    public static void downloadToFile(String url, String filePath, final ImageCallback callback, final int width, final int height, @Nullable final Bitmap.Config config) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            // Missing input is reported synchronously, before any request starts.
            if (callback != null) {
                callback.onDrawableLoaded(url, null);
            }
            return;
        }
        final int reqWidth = width <= 0 ? Target.SIZE_ORIGINAL : width;
        final int reqHeight = height <= 0 ? Target.SIZE_ORIGINAL : height;
        GlideHelper.glideWith(Util.getApp())
                .downloadOnly()
                .load(url)
                .override(reqWidth, reqHeight)
                .format(toDecodeFormat(config))
                .dontAnimate()
                .into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        // The copy runs even when callback is null, so the file is still written
                        // for calls that want no result.
                        boolean ok = FileUtil.copy(resource, new File(filePath));
                        if (callback == null) {
                            return;
                        }

                        if (ok) {
                            // Decodes Glide's downloaded file rather than the copy, tagged with
                            // the url so the caller sees the key it passed in.
                            loadWithTag(null, resource, 0, callback, reqWidth, reqHeight, config, url);
                        } else {
                            callback.onDrawableLoaded(url, null);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onDrawableLoaded(url, errorDrawable);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * 获取默认的 ARGB 配置
     */
    public static Bitmap.Config getDefaultConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * 从 resource 异步加载图片
     */
    public static void loadResourceAsync(int resId, ImageCallback callback, int reqWidth, int reqHeight, final Bitmap.Config config) {
        // The tag is the id as a decimal string, so callbacks can match the result back to the id.
        loadInternal(null, null, resId, callback, reqWidth, reqHeight, config, String.valueOf(resId));
    }

    /**
     * 从 file 加载图片
     */
    public static void loadFileAsync(final File file, final ImageCallback callback, final int reqWidth, final int reqHeight, final Bitmap.Config config) {
        // A null file gives an empty tag instead of failing on getPath.
        loadInternal(null, file, 0, callback, reqWidth, reqHeight, config, file == null ? "" : file.getPath());
    }

    /**
     * 从 Uri 加载图片
     */
    public static ImageLoader loadUri(Uri url) {
        return new ImageLoader(url);
    }

    /**
     * 从 String 加载图片
     */
    public static ImageLoader loadPath(String path) {
        return new ImageLoader(path);
    }

    /**
     * 根据 url 异步加载图片
     */
    public static void loadPathAsync(final String url, final ImageCallback callback, final int reqWidth, final int reqHeight, final Bitmap.Config config) {
        loadInternal(url, null, 0, callback, reqWidth, reqHeight, config, url);
    }

    public static void loadWithTag(String url, File file, int resId, final ImageCallback callback, final int reqWidth, final int reqHeight, final Bitmap.Config config, final String tag) {
        loadInternal(url, file, resId, callback, reqWidth, reqHeight, config, tag);
    }

    /**
     * Non-positive sizes become SIZE_ORIGINAL, so reqWidth 0 with reqHeight 300 becomes
     * override(SIZE_ORIGINAL, 300).
     */
    public static void loadInternal(String url, File file, int resId, final ImageCallback callback, final int reqWidth, final int reqHeight, final Bitmap.Config config,
                                    final String tag) {
        final int actualReqWidth = reqWidth <= 0 ? Target.SIZE_ORIGINAL : reqWidth;
        final int actualReqHeight = reqHeight <= 0 ? Target.SIZE_ORIGINAL : reqHeight;
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    // The callback gets the caller's tag, not the source, so one callback can
                    // serve many requests and tell them apart.
                    callback.onBitmapLoaded(tag, resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onDrawableLoaded(tag, errorDrawable);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };

        GlideRequest<Bitmap> builder = GlideHelper.glideWith(Util.getApp())
                .asBitmap();
        // url 优先，其次 file，最后按资源 id 加载
        if (!TextUtils.isEmpty(url)) {
            builder = builder.load(url);
        } else if (file != null) {
            builder = builder.load(file);
        } else {
            builder = builder.load(resId);
        }

        builder.override(actualReqWidth, actualReqHeight)
                .format(toDecodeFormat(config))
                .dontAnimate()
                .into(target);
    }

    public static Bitmap loadResourceBitmap(int id) {
        try {
            // Decodes synchronously with default options; any exception or out-of-memory error
            // yields null, the latter after asking for garbage collection.
            return BitmapFactory.decodeResource(Util.getApp().getResources(), id, null);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, String path) {
        return loadBitmapSized(context, path, 0, 0);
    }

    public static Bitmap loadBitmapSized(Context context, String path, int width, int height) {
        try {
            BitmapDecoder mBitmapDecoder = new BitmapDecoder();
            // "/assets/covers/a.png" loses its 8-character prefix and "covers/a.png" is opened
            // from assets; both asset branches decode as RGB_565.
            if (path.startsWith("/assets/")) {
                return mBitmapDecoder.decodeStream(context.getResources().getAssets().open(path.substring(8)), Bitmap.Config.RGB_565, width, height);
            } else if (path.startsWith("/res/raw/")) {
                // Tried first as a classpath resource with the full path, such as
                // "/res/raw/b.png"; if that is absent, the 9-character prefix is stripped and
                // "b.png" is opened from assets.
                InputStream is = new ImageLoader2().getClass().getResourceAsStream(path);
                if (is == null) {
                    is = context.getResources().getAssets().open(path.substring(9));
                }
                return mBitmapDecoder.decodeStream(is, Bitmap.Config.RGB_565, width, height);
            } else {
                // Any other path is treated as a file system path.
                return loadFileBitmap(path, width, height);
            }
        } catch (Exception e) {
            // A null path, a missing asset and a decode error all end here as null.
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap loadFileBitmap(String path, int width, int height) {
        final File file = new File(path);
        // A missing file returns null without calling the decoder.
        if (file.exists()) {
            return BitmapDecoder.decodeFile(path, Bitmap.Config.RGB_565, width, height);
        } else {
            return null;
        }
    }

    /**
     * 从 drawable 资源加载图片
     */
    public static ImageLoader loadDrawableRes(@DrawableRes int id) {
        return new ImageLoader(id);
    }


    /**
     * RGB_565 gives PREFER_RGB_565; ALPHA_8, ARGB_4444 and ARGB_8888 give PREFER_ARGB_8888; null
     * or any other config keeps DEFAULT.
     */
    public static DecodeFormat toDecodeFormat(final Bitmap.Config config) {
        DecodeFormat format = DecodeFormat.DEFAULT;
        if (config != null) {
            switch (config) {
                case RGB_565:
                    format = DecodeFormat.PREFER_RGB_565;
                    break;
                case ALPHA_8:
                case ARGB_4444:
                case ARGB_8888:
                    format = DecodeFormat.PREFER_ARGB_8888;
                    break;
                default:
                    break;
            }
        }
        return format;
    }
}
