/*
 * Draws the reader's status strip: an optional "cur/count" page label on the left and, aligned to
 * a right edge, a battery frame, a fill bar scaled by battery percentage and a time label left of
 * the frame. init derives every vertical position once from the font metrics and picks one of two
 * frame tops by whether scroll page turning is on. updateOrientation shifts between those two tops
 * when that setting flips, and setNightMode recolours everything through applyTheme.
 */
package reader.ad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

import app.api.AppConstants;
import reader.ReadEngine;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 计算电池及页码等位置
 */
public class BatteryIndicator {
    private final ReadEngine host;
    private int topOffset;
    private int textOffset;
    private int batteryWidth;
    //电量条圆角
    private int cornerRadius;
    private Paint paint;
    private Paint labelPaint;
    private RectF batteryBounds;
    private float textY;
    private Drawable batteryDrawable;
    private boolean landscape;
    private float verticalTextY;

    public BatteryIndicator(ReadEngine host) {
        this.host = host;
        init();
    }

    private void init() {
        landscape = ReadConfig.isScrollPageTurn();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_3);
        labelPaint = new Paint(paint);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // Baseline that centres the text in a strip DP_32 high: the top gap (DP_32 - textHeight) /
        // 2, minus the ascent, which is negative and so moves the baseline down.
        verticalTextY = (ReadConfig.DP_32 - textHeight) / 2 - fontMetrics.ascent;
        textY = AppConstants.DP_14 - fontMetrics.ascent;

        int infoWidth = ResourceUtil.getDimen(R.dimen.dp_27);
        int batteryHeight = AppConstants.DP_12;
        // Subtraction binds tighter than >>, so this is (DP_32 - batteryHeight) / 2, the frame top
        // that centres the frame in the DP_32 strip used with scroll page turning.
        int frameTop = ReadConfig.DP_32 - batteryHeight >> 1;
        topOffset = frameTop;
        // Frame top that centres the frame on the text line at textY: textY + ascent is the text
        // top, adding textHeight / 2 gives its middle, and subtracting half the frame height gives
        // the top.
        textOffset = (int) (textY + fontMetrics.ascent + textHeight / 2 - batteryHeight / 2.0F);
        if (!landscape) {
            frameTop = textOffset;
        }
        Rect drawRect = new Rect(0, frameTop, infoWidth, frameTop + batteryHeight);
        int batteryTopOffset = frameTop + (batteryHeight - AppConstants.DP_8) / 2;
        batteryWidth = AppConstants.DP_20;
        cornerRadius = AppConstants.DP_1;
        batteryBounds = new RectF(0, batteryTopOffset, batteryWidth, batteryTopOffset + AppConstants.DP_8);
        applyTheme(ReadConfig.isNightMode(), drawRect);
    }

    private void applyTheme(boolean isNight, Rect inBounds) {
        @ColorInt int color;
        if (isNight) {
            color = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        } else {
            color = ResourceUtil.getColor(R.color.Reading_Text_40);
        }
        paint.setColor(color);
        labelPaint.setColor(color);
        // With null bounds the new drawable takes the bounds of the one it replaces, so a theme
        // change does not move the frame; this needs init to have run first.
        Rect drawRect = inBounds != null ? inBounds : batteryDrawable.getBounds();

        batteryDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_battery_frame, color);
        batteryDrawable.setBounds(drawRect);
    }

    private void updateOrientation() {
        if (landscape != ReadConfig.isScrollPageTurn()) {
            landscape = ReadConfig.isScrollPageTurn();
            // The two frame tops differ by textOffset - topOffset; entering scroll mode moves the
            // frame and fill from textOffset to topOffset, and leaving it moves them back.
            int offsetY = textOffset - topOffset;
            if (landscape) {
                offsetY = -offsetY;
            }
            batteryDrawable.getBounds().offset(0, offsetY);
            batteryBounds.offset(0, offsetY);
        }
    }

    private void drawLevel(Canvas canvas, int x, int level, int batteryLevel, String timeText, float innerY) {
        updateOrientation();
        // x is the right edge and level the gap before it, e.g. x 1080, level 40 and a frame 80
        // wide put the frame's left edge at 960.
        int batteryLeftOffset = x - level - batteryDrawable.getBounds().width();
        batteryDrawable.getBounds().offsetTo(batteryLeftOffset, batteryDrawable.getBounds().top);
        batteryDrawable.draw(canvas);

        // Integer percentage scaling, e.g. a width of 60 at level 45 gives a fill of 27; the fill
        // starts DP_2 inside the frame's left edge.
        int drawWidth = batteryWidth * batteryLevel / 100;
        int leftOffset = AppConstants.DP_2;
        batteryBounds.set(leftOffset + batteryLeftOffset, batteryBounds.top, leftOffset + batteryLeftOffset + drawWidth, batteryBounds.bottom);
        canvas.drawRoundRect(batteryBounds, cornerRadius, cornerRadius, paint);
        // labelPaint is right-aligned, so the time text ends DP_6 to the left of the frame.
        canvas.drawText(timeText, batteryLeftOffset - AppConstants.DP_6, innerY, labelPaint);
    }

    public void drawWithCount(Canvas canvas, int x, int level, int cur, int count, int batteryLevel, String timeText) {
        if (count > 0) {
            // The page label is drawn only when a count is known, with level as its left x; level
            // also serves as the right margin in drawLevel.
            canvas.drawText(cur + "/" + count, level, textY, paint);
        }
        drawLevel(canvas, x, level, batteryLevel, timeText, textY);
    }

    public void drawInLandscape(Canvas canvas, int x, int level, int batteryLevel, String timeText) {
        if (ReadConfig.isScrollPageTurn()) {
            drawLevel(canvas, x, level, batteryLevel, timeText, verticalTextY);
        }
    }

    public void setNightMode(boolean night) {
        applyTheme(night, null);
    }
}
