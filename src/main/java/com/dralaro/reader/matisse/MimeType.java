/*
 * Lists the image and video formats a media picker accepts, each with its MIME name and file
 * extensions. Static helpers return preset groups of constants or test a raw MIME string by prefix
 * or by exact match. checkType decides whether a content Uri belongs to one constant.
 */
package com.dralaro.reader.matisse;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 选择器支持的媒体类型：MIME 名称与对应的文件扩展名
 */
public enum MimeType {

    // ============== images ==============
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),

    // ============== videos ==============
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    THREEGPP2("video/3gpp2", "3g2", "3gpp2"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    public final String mimeTypeName;
    public final Set<String> extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        // Duplicate extensions collapse in the set, and lookups are case-sensitive, so all entries
        // are kept lowercase.
        this.extensions = new HashSet<>(Arrays.asList(extensions));
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public static Set<MimeType> ofGif() {
        return EnumSet.of(GIF);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, THREEGPP2, MKV, WEBM, TS, AVI);
    }

    public static boolean isImage(String mimeType) {
        // Matches by prefix, so any string starting with "image" passes; null returns false.
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isGif(String mimeType) {
        // Exact comparison that tolerates null, since equals is called on the constant's name.
        return GIF.mimeTypeName.equals(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * 按 ContentResolver 给出的类型或 Uri 路径的扩展名判断是否属于本类型
     */
    public boolean checkType(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return false;
        }
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // First trust the type the resolver reports; a null resolver skips this step and leaves
        // only the Uri itself to check.
        String type = resolver == null ? null : resolver.getType(uri);
        if (TextUtils.equals(type, mimeTypeName)) {
            return true;
        }
        // Otherwise compare the extension the platform maps that type to, then the path suffix
        // lowercased; e.g. a null type with a path ending in ".JPG" returns true for JPEG.
        String extension = type == null ? null : map.getExtensionFromMimeType(type);
        String path = uri.getPath();
        for (String ext : extensions) {
            if (ext.equals(extension)) {
                return true;
            }
            if (path != null && path.toLowerCase(Locale.US).endsWith("." + ext)) {
                return true;
            }
        }
        // Neither the reported type, its mapped extension nor the path suffix matched this
        // constant.
        return false;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
