/*
 * Static entry point for image loading and caching that forwards each call to ImageLoader2 or the
 * ImageCache singleton. The short overloads call the full ones with defaults: reqWidth and
 * reqHeight of 0, a null callback, and ImageLoader2.getDefaultConfig(). The exception is
 * loadImageWithCallback, which passes ARGB_8888. loadResource, loadUrl and loadUri return an
 * app.image2.ImageLoader obtained from ImageLoader2. That type shares this class's simple name,
 * hence the qualified return type.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.dralaro.utils.Util;

import java.io.File;

import app.image.cache.ImageCache;
import app.image2.ImageLoader2;

/**
 * <p>
 * 图片加载入口，委托给 ImageLoader2 和 ImageCache
 * </p>
 */
public class ImageLoader
{
    // 将Bitmap按尺寸放入缓存
    public static void cacheBitmapSized(String key, int reqWidth, int reqHeight, Bitmap bitmap)
    {
        // Stored under key plus size; getCachedBitmapSized passes the same three values to
        // ImageCache, while cacheBitmap and getCachedBitmap use the key alone.
        ImageCache.getInstance().putBitmapAt(key, reqWidth, reqHeight, bitmap);
    }

    public static void cacheBitmap(String key, Bitmap bitmap)
    {
        ImageCache.getInstance().putBitmap(key, bitmap);
    }

    // 下载图片到文件，无回调
    public static void loadImage(String url, String filePath)
    {
        loadImageWithCallback(url, filePath, null);
    }

    // 按指定尺寸和配置下载图片到文件，无回调
    public static void loadImageSized(String url, String filePath, int reqWidth, int reqHeight, Bitmap.Config config)
    {
        loadImageFull(url, filePath, null, reqWidth, reqHeight, config);
    }

    // 下载图片到文件，不指定尺寸，使用 ARGB_8888
    public static void loadImageWithCallback(String url, String filePath, ImageCallback callback)
    {
        loadImageFull(url, filePath, callback, 0, 0, Bitmap.Config.ARGB_8888);
    }

    // 下载网络图片到本地文件
    public static void loadImageFull(String url, String filePath, ImageCallback callback, int reqWidth, int reqHeight, Bitmap.Config config)
    {
        // Every file-download overload ends here, so ImageLoader2.downloadToFile sees all of their
        // arguments.
        ImageLoader2.downloadToFile(url, filePath, callback, reqWidth, reqHeight, config);
    }

    // 加载资源图片
    public static Bitmap getResourceBitmap(int resId)
    {
        return ImageLoader2.loadResourceBitmap(resId);
    }

    // 加载本地图片
    public static Bitmap decodeBitmap(String filePath)
    {
        // Uses the application context from Util.getApp(), so callers pass no Context.
        return ImageLoader2.loadBitmap(Util.getApp(), filePath);
    }

    // 加载本地图片，支持指定显示大小
    public static Bitmap decodeBitmapSized(String filePath, int reqWidth, int reqHeight)
    {
        return ImageLoader2.loadBitmapSized(Util.getApp(), filePath, reqWidth, reqHeight);
    }

    public static void loadResourceWithCallback(int resId, ImageCallback callback)
    {
        // Resource, file and path loads default to ImageLoader2.getDefaultConfig(), not the fixed
        // ARGB_8888 used by URL downloads.
        loadResourceFull(resId, callback, 0, 0, ImageLoader2.getDefaultConfig());
    }

    // 加载资源图片，支持指定尺寸与配置
    public static void loadResourceFull(int resId, ImageCallback callback, int reqWidth, int reqHeight, Bitmap.Config config)
    {
        ImageLoader2.loadResourceAsync(resId, callback, reqWidth, reqHeight, config);
    }

    // 将图片显示到 ImageView
    public static void displayImageWithOptions(ImageView imageView, String url, int width, int height, int placeholderRes, Drawable errorDrawable, Bitmap.Config config)
    {
        ImageLoader2.showImage(imageView, url, width, height, placeholderRes, errorDrawable, config);
    }

    // 将图片显示到 ImageView，不设置错误图和默认图
    public static void displayImageWithConfig(ImageView imageView, String url, int width, int height, Bitmap.Config config)
    {
        // A placeholderRes of 0 and a null errorDrawable mean that neither is set.
        displayImageWithOptions(imageView, url, width, height, 0, null, config);
    }

    // 加载文件对应的图片，带回调
    public static void loadFileWithCallback(File file, ImageCallback callback)
    {
        // Takes a File; loadPathWithCallback is the String-path counterpart.
        loadFileFull(file, callback, 0, 0, ImageLoader2.getDefaultConfig());
    }

    // 加载文件图片，支持指定尺寸与配置
    public static void loadFileFull(File file, ImageCallback callback, int reqWidth, int reqHeight, Bitmap.Config config)
    {
        ImageLoader2.loadFileAsync(file, callback, reqWidth, reqHeight, config);
    }

    // 从指定路径加载图片，带回调
    public static void loadPathWithCallback(String path, ImageCallback callback)
    {
        loadPathFull(path, callback, 0, 0, ImageLoader2.getDefaultConfig());
    }

    // 从路径中加载图片，支持指定尺寸与配置
    public static void loadPathFull(String path, ImageCallback callback, int reqWidth, int reqHeight, Bitmap.Config config)
    {
        ImageLoader2.loadPathAsync(path, callback, reqWidth, reqHeight, config);
    }

    // 从缓存取图
    public static Bitmap getCachedBitmap(String key)
    {
        return ImageCache.getInstance().getBitmap(key);
    }

    // 按尺寸从缓存取图
    public static Bitmap getCachedBitmapSized(String key, int reqWidth, int reqHeight)
    {
        return ImageCache.getInstance().getBitmap(key, reqWidth, reqHeight);
    }

    // 获取默认的图形配置
    public static Bitmap.Config getDefaultConfig()
    {
        return ImageLoader2.getDefaultConfig();
    }

    // 创建资源图片的加载请求
    public static app.image2.ImageLoader loadResource(@DrawableRes int resId)
    {
        // @DrawableRes lets lint check that resId refers to a drawable.
        return ImageLoader2.loadDrawableRes(resId);
    }

    public static app.image2.ImageLoader loadUrl(String url)
    {
        // A URL goes through ImageLoader2.loadPath, the same entry used for path strings.
        return ImageLoader2.loadPath(url);
    }

    public static app.image2.ImageLoader loadUri(Uri uri)
    {
        return ImageLoader2.loadUri(uri);
    }
}
