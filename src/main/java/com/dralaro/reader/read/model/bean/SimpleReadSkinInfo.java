/*
 * Copies fourteen color ints from a SkinLoader's current skin into a Parcelable holder so they can
 * travel inside a Bundle under the key "simple_skin". createSkinInfo yields null when there is no
 * loader or skin, or the skin is not shown, and addSkinInfo then stores nothing. writeToParcel and
 * the Parcel constructor must move the ints in the same order. The two drawables are not
 * parcelled, so a rebuilt instance gets them only from loadResources.
 */
package com.dralaro.reader.read.model.bean;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dralaro.utils.FileUtil;

import app.api.AppConstants;
import app.theme.ThemeUtil;
import app.reader.chapter.ReadingThemeSkin;
import reader.ad.SkinLoader;

public class SimpleReadSkinInfo implements Parcelable {

    public int   quotedStartColor;
    public int   quotedEndColor;
    public int   caoStartColor;
    public int   caoEndColor;
    public int   gengStartColor;
    public int   gengEndColor;
    public int   zanStartColor;
    public int   zanEndColor;
    public int   colorBgContentCardBk;
    public int   colorReadingBgContentCard;
    public int   colorReadingBgFloatCard;
    public int   colorBranColorMainMain;
    public int   colorBranColorMainD;
    public int   colorReadingBgFloatContentCardLight;
    /**
     * Never written to the Parcel, so after unparcelling both stay null until loadResources finds
     * the icon files.
     */
    public transient Drawable drawableUnCheck;
    public transient Drawable drawableChecked;

    public SimpleReadSkinInfo(){}

    /**
     * Does nothing when the bundle is null or no skin is shown, so whoever reads "simple_skin"
     * must handle a missing entry.
     */
    public static void addSkinInfo(Bundle bundle,SkinLoader skinLoad){
        SimpleReadSkinInfo info = createSkinInfo(skinLoad);
        if (bundle!=null && info!=null) {
            bundle.putParcelable("simple_skin",info);
        }
    }

    /**
     * The first eight fields copy same-named skin fields; the last six take differently named
     * ones, for example contentCardBkColor goes into colorBgContentCardBk and mainDColor into
     * colorBranColorMainD.
     */
    public static SimpleReadSkinInfo createSkinInfo(SkinLoader skinLoad){
        if (skinLoad==null || skinLoad.getSkin()==null || !skinLoad.isSkinShown()) {
            return null;
        }
        ReadingThemeSkin skin = skinLoad.getSkin();
        SimpleReadSkinInfo info = new SimpleReadSkinInfo();
        info.quotedStartColor = skin.quotedStartColor;
        info.quotedEndColor = skin.quotedEndColor;
        info.caoStartColor = skin.caoStartColor;
        info.caoEndColor = skin.caoEndColor;
        info.gengStartColor = skin.gengStartColor;
        info.gengEndColor = skin.gengEndColor;
        info.zanStartColor = skin.zanStartColor;
        info.zanEndColor = skin.zanEndColor;
        info.colorBgContentCardBk = skin.contentCardBkColor;
        info.colorReadingBgContentCard = skin.readingBgContentCardColor;
        info.colorReadingBgFloatCard = skin.floatCardColor;
        info.colorBranColorMainMain = skin.mainColor;
        info.colorBranColorMainD = skin.mainDColor;
        info.colorReadingBgFloatContentCardLight = skin.floatContentCardLightColor;
        return info;
    }

    /**
     * Each icon is loaded only if its file exists; otherwise the field keeps its earlier value,
     * which is null on a fresh instance. The file name is appended to the directory string with no
     * separator, so that string must already end with one.
     */
    public void loadResources(int mode){
        String dir = ThemeUtil.readingDir(mode);
        String check = dir + "IconCheck";
        if (FileUtil.isExists(check)) {
            drawableUnCheck = ThemeUtil.loadAnimDrawable(check, AppConstants.DP_24);
        }
        check = dir + "IconChecked";
        if (FileUtil.isExists(check)) {
            drawableChecked = ThemeUtil.loadAnimDrawable(check, AppConstants.DP_24);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the wire format that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quotedStartColor);
        dest.writeInt(quotedEndColor);
        dest.writeInt(caoStartColor);
        dest.writeInt(caoEndColor);
        dest.writeInt(gengStartColor);
        dest.writeInt(gengEndColor);
        dest.writeInt(zanStartColor);
        dest.writeInt(zanEndColor);
        dest.writeInt(colorBgContentCardBk);
        dest.writeInt(colorReadingBgContentCard);
        dest.writeInt(colorReadingBgFloatCard);
        dest.writeInt(colorBranColorMainMain);
        dest.writeInt(colorBranColorMainD);
        dest.writeInt(colorReadingBgFloatContentCardLight);
    }

    /**
     * Must read in exactly the order writeToParcel writes; because every value is an int, a
     * swapped pair would exchange two colors without any error.
     */
    public SimpleReadSkinInfo(Parcel in) {
        quotedStartColor = in.readInt();
        quotedEndColor = in.readInt();
        caoStartColor = in.readInt();
        caoEndColor = in.readInt();
        gengStartColor = in.readInt();
        gengEndColor = in.readInt();
        zanStartColor = in.readInt();
        zanEndColor = in.readInt();
        colorBgContentCardBk = in.readInt();
        colorReadingBgContentCard = in.readInt();
        colorReadingBgFloatCard = in.readInt();
        colorBranColorMainMain = in.readInt();
        colorBranColorMainD = in.readInt();
        colorReadingBgFloatContentCardLight = in.readInt();
    }

    /**
     * Needed by the Parcelable contract so that a Bundle can rebuild the object through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SimpleReadSkinInfo> CREATOR = new Parcelable.Creator<SimpleReadSkinInfo>() {
        @Override
        public SimpleReadSkinInfo createFromParcel(Parcel source) {
            return new SimpleReadSkinInfo(source);
        }

        @Override
        public SimpleReadSkinInfo[] newArray(int size) {
            return new SimpleReadSkinInfo[size];
        }
    };
}
