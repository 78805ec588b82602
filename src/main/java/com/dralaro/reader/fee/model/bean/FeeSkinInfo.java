/*
 * Holds three parcelled colors and, apart from them, theme assets loaded from files. loadResources
 * picks day or night file names in the theme's reading directory and prefers a PAG animation, with
 * a static decoration image as the fallback. It loads the check icons only when skin application
 * is allowed. Transient assets are never parcelled, so an instance rebuilt by CREATOR has only the
 * colors until loadResources runs.
 */
package com.dralaro.reader.fee.model.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.api.AppConstants;

import app.theme.ThemeUtil;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ScreenUtil;

import org.libpag.PAGFile;

/**
 * 计费阅读皮肤字段
 */
public class FeeSkinInfo implements Parcelable {

    /**
     * Only these three ints go through the parcel.
     */
    public int colorReadingBgFloatCard;
    public int colorReadingBgFloatContentCardLight;
    public int colorBranColorOtherOrangeD;

    // ------- 不需要parcelable的资源 ---------
    // 选中态icon
    public transient Drawable drawableChecked;
    // 未选中 icon
    public transient Drawable drawableUnCheck;

    // 是否允许应用皮肤
    public transient boolean isApplySkin = true;

    // pag 动画
    public transient PAGFile pagFileDecorate;
    // 装饰图
    public transient Bitmap bitmapDecorate;

    /**
     * isApplySkin decides, in loadResources, whether the check icons are loaded.
     */
    public FeeSkinInfo(boolean isApplySkin) {
        this.isApplySkin = isApplySkin;
    }

    /**
     * 加载主题资源
     */
    public void loadResources(int theme, boolean isNight) {
        // The file names below are appended directly to this directory string.
        String dir = ThemeUtil.readingDir(theme);
        // pag 动画
        String filePagFeeDecorateStr = isNight ? "PagOrderDecorateNight" : "PagOrderDecorate";
        String filePagFeeDecorate = dir + filePagFeeDecorateStr;
        if (FileUtil.isExists(filePagFeeDecorate)) {
            pagFileDecorate = PAGFile.Load(filePagFeeDecorate);
        }

        // 1、如果 PagFile 加载失败，使用静态图
        if (pagFileDecorate == null) {
            // Reached when no PAG file exists or Load gave null; the static image is decoded using
            // the screen width.
            String fileDecorateStr = isNight ? "ImgOrderDecorateNight" : "ImgOrderDecorate";
            String fileDecorate = dir + fileDecorateStr;
            if (FileUtil.isExists(fileDecorate)) {
                bitmapDecorate = ThemeUtil.decodeBitmap(fileDecorate, ScreenUtil.getScreenWidth(), 0);
            }
        }

        // When isApplySkin is false the icons are skipped, so drawableChecked and drawableUnCheck
        // stay null.
        if (isApplySkin) {
            // 2、加载未选中 icon 资源
            String checkFile = dir + "IconCheck";
            if (FileUtil.isExists(checkFile)) {
                // Both icons are loaded at 24dp.
                drawableUnCheck = ThemeUtil.loadAnimDrawable(checkFile, AppConstants.DP_24);
            }
            // 3、加载勾选资源
            String checkedFile = dir + "IconChecked";
            if (FileUtil.isExists(checkedFile)) {
                drawableChecked = ThemeUtil.loadAnimDrawable(checkedFile, AppConstants.DP_24);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor.
        dest.writeInt(this.colorReadingBgFloatCard);
        dest.writeInt(this.colorReadingBgFloatContentCardLight);
        dest.writeInt(this.colorBranColorOtherOrangeD);
    }

    /**
     * isApplySkin is not read from the parcel, so its field initializer leaves it true; the
     * drawables, the animation and the bitmap stay null.
     */
    public FeeSkinInfo(Parcel in) {
        this.colorReadingBgFloatCard = in.readInt();
        this.colorReadingBgFloatContentCardLight = in.readInt();
        this.colorBranColorOtherOrangeD = in.readInt();
    }

    public static final Creator<FeeSkinInfo> CREATOR = new Creator<FeeSkinInfo>() {
        @Override
        public FeeSkinInfo createFromParcel(Parcel source) {
            return new FeeSkinInfo(source);
        }

        @Override
        public FeeSkinInfo[] newArray(int size) {
            return new FeeSkinInfo[size];
        }
    };
}
