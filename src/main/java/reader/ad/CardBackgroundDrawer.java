/*
 * Paints a card background into a region set by setSize, optionally clipped so only the top two
 * corners are rounded. The fill depends on night mode and on whether the SkinLoader host shows a
 * skin. The night and no-skin paths layer the reader background with the card colour. The skin
 * path draws the skin colour plus a texture bitmap anchored to the bottom. backgroundColor is
 * fixed at construction from the current night mode and changes only through updateColor.
 */
package reader.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 章节卡片背景渲染器。
 * <p>
 * 负责圆角裁剪、夜间模式底色以及皮肤资源绘制。
 */
public class CardBackgroundDrawer {

    /**
     * 皮肤宿主，用于读取皮肤配置。
     */
    public final SkinLoader host;
    /**
     * 卡片区域矩形。
     */
    public final RectF bounds;
    /**
     * 圆角半径。
     */
    public final float cornerRadius;
    /**
     * 圆角遮罩画笔。
     */
    public final Paint maskPaint;
    /**
     * 遮罩叠加模式画笔。
     */
    public final Paint xferPaint;
    /**
     * 当前卡片背景色。
     */
    public int backgroundColor;
    /**
     * 是否使用备用皮肤图片。
     */
    public final boolean useAltImage;

    /**
     * noCorner sets the radius to 0, which skips both layer saves and both restores in draw.
     */
    public CardBackgroundDrawer(SkinLoader host, boolean noCorner, boolean useAltImage) {
        this.host = host;
        this.useAltImage = useAltImage;
        bounds = new RectF();
        xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        cornerRadius = noCorner ? 0 : AppConstants.CARD_CORNER_RADIUS;
        updateColor(ReadConfig.isNightMode());
    }

    public void draw(Canvas canvas) {
        if (cornerRadius > 0) {
            // The first layer collects the mask shape drawn with maskPaint; the second layer uses
            // SRC_IN, so on restore only pixels that lie over the mask survive.
            canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
            // 下半部分填满直角矩形，只保留上方两个圆角
            canvas.drawRect(bounds.left, (bounds.top + bounds.bottom) / 2, bounds.right, bounds.bottom, maskPaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
            canvas.saveLayer(bounds, xferPaint, Canvas.ALL_SAVE_FLAG);
        }

        if (ReadConfig.isNightMode()) {
            canvas.drawColor(ReadConfig.getNightBgColor());
            canvas.drawColor(backgroundColor);
        } else {
            if (host != null && host.isSkinShown()) {
                canvas.drawColor(host.getSkin().bgColor);
                Bitmap bitmap = useAltImage ? host.getSkin().menuOtherTexture : host.getSkin().menuTexture;
                if (!ImageUtil.isRecycle(bitmap)) {
                    // The bitmap's bottom sits at the card bottom, shifted by the skin offset:
                    // with card height 300, bitmap height 200 and offset 10, it is drawn at y 110.
                    canvas.drawBitmap(bitmap, 0,
                            (useAltImage ? host.getSkin().maskOtherMenuOffset : host.getSkin().maskMenuOffset) + bounds.height() - bitmap.getHeight(), null);
                }
            } else {
                canvas.drawColor(ReadConfig.getBgColor());
                canvas.drawColor(backgroundColor);
            }
        }

        if (cornerRadius > 0) {
            // The two restores pair with the two saveLayer calls: the first composites the SRC_IN
            // layer onto the mask layer, and the second composites the mask layer onto the canvas.
            canvas.restore();
            canvas.restore();
        }
    }


    public void setSize(int width, int height) {
        // Bounds start empty, so a size must be set before draw for the layers and the bitmap
        // placement to cover the card.
        bounds.set(0, 0, width, height);
    }

    public void updateColor(boolean isNightMode) {
        backgroundColor = ResourceUtil.getColor(isNightMode ? R.color.Reading_Bg_FloatContentCard_Light_night
                : R.color.Reading_Bg_FloatContentCard_Light);
    }
}
