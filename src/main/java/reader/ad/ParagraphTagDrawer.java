/*
 * Measures, tints and paints the small tags that show a paragraph's comment count or an activity
 * icon. The constructor sizes the paint and shapes once, loads separate normal and hot copies of
 * each icon, reports the largest tag size to ReadEngine and applies the current theme. layoutTag
 * turns a line position into background and icon rectangles plus a text anchor. drawBackground,
 * drawIcon and drawCount then paint from those, and applyTheme re-tints strokes and icons when
 * night mode changes.
 */
package reader.ad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.ui.FontUtil;
import app.ui.ImageHelper;

import reader.ReadEngine;

public class ParagraphTagDrawer {

	/**
	 * All sizes are pixel values taken from the app's dp constants.
	 */
	public static final int LEFT_MARGIN = AppConstants.DP_2;
	public static final int STROKE_WIDTH = AppConstants.DP_1;
	public static final int CORNER_RADIUS = AppConstants.DP_3;
	public static final int TEXT_SIZE = AppConstants.DP_9;
	public static final int HORIZONTAL_PADDING = AppConstants.DP_2;
	public static final int VERTICAL_PADDING = AppConstants.DP_1;
	public static final int ICON_SIZE = AppConstants.DP_12;
	public static final int EXTRA_HEIGHT = AppConstants.DP_9;

	public final int TEXT_COLOR = ResourceUtil.getColor(R.color.Reading_Text_40);
	public final int TEXT_COLOR_NIGHT = ResourceUtil.getColor(R.color.Reading_Text_40_night);
	public final int HOT_TEXT_COLOR = ResourceUtil.getColor(R.color.Reading_HotParagraph);
	public final int HOT_TEXT_COLOR_NIGHT = ResourceUtil.getColor(R.color.Reading_HotParagraph_night);

	public final GradientDrawable normalBackground = new GradientDrawable();
	public final GradientDrawable hotBackground = new GradientDrawable();

	public final int badgeWidth;
	public final int oneDigitWidth;
	public final int twoDigitWidth;
	public final int threeDigitWidth;
	public final int height;
	public final int badgeHeight;

	public final Paint paint;
	public final float baselineOffset;
	public final Drawable caoIcon;
	public final Drawable caoHotIcon;
	public final Drawable gengIcon;
	public final Drawable gengHotIcon;
	public final Drawable zanIcon;
	public final Drawable zanHotIcon;

	public int totalWidth;

	public ParagraphTagDrawer() {
		// Radius pairs run top-left, top-right, bottom-right, bottom-left, so only the bottom-left
		// corner is square.
		normalBackground.setCornerRadii(new float[] { CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, 0, 0 });
		hotBackground.setCornerRadii(new float[] { CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, 0, 0 });

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TEXT_SIZE);
		paint.setTypeface(FontUtil.typeface);

		// An icon tag is the icon plus a stroke on each side. A text tag is the measured sample
		// text plus stroke and horizontal padding on each side.
		badgeWidth = STROKE_WIDTH * 2 + ICON_SIZE;
		oneDigitWidth = STROKE_WIDTH * 2 + (int) paint.measureText("8") + HORIZONTAL_PADDING * 2;
		twoDigitWidth = STROKE_WIDTH * 2 + (int) paint.measureText("88") + HORIZONTAL_PADDING * 2;
		threeDigitWidth = STROKE_WIDTH * 2 + (int) paint.measureText("88+") + HORIZONTAL_PADDING * 2;
		// Text tag height is the font's ascent-to-descent span plus stroke and vertical padding at
		// top and bottom.
		height = STROKE_WIDTH * 2 + (int) (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) + VERTICAL_PADDING * 2;
		badgeHeight = STROKE_WIDTH * 2 + ICON_SIZE + VERTICAL_PADDING * 2;
		// Gives the offset from a vertical centre to the baseline. With ascent -10 and descent 3
		// it is 10 - 6.5 = 3.5, so text drawn at y + 3.5 spans y - 6.5 to y + 6.5.
		baselineOffset = -paint.getFontMetrics().ascent - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2.0F;
		// Each icon is loaded twice and mutated, so the normal and hot copies keep separate color
		// filters.
		caoIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_cao).mutate();
		caoHotIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_cao).mutate();
		gengIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_geng).mutate();
		gengHotIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_geng).mutate();
		zanIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_zan).mutate();
		zanHotIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_paragraph_tag_zan).mutate();
		// The widest tag plus the left margin is the space reserved for each tag, and layoutTag
		// clamps against it.
		totalWidth = LEFT_MARGIN + Math.max(badgeWidth, threeDigitWidth);
		ReadEngine.setParagraphTagSize(totalWidth, Math.max(badgeHeight, height));
		// Applying the theme here sets strokes and icon tints before the first draw.
		applyTheme(ReadConfig.isNightMode());

	}

	public void drawBackground(Canvas canvas, boolean isHotParagraph, Rect rect) {
		if (rect == null) {
			return;
		}
		GradientDrawable background = isHotParagraph ? hotBackground : normalBackground;
		background.setBounds(rect);
		background.draw(canvas);
	}

	public void drawIcon(Canvas canvas, Rect rect, int activityType, boolean isHotParagraph) {
		if (rect == null) {
			return;
		}
		// getIcon maps only types 1, 2 and 4; for any other type nothing is drawn.
		Drawable drawable = getIcon(activityType, isHotParagraph);
		if (drawable == null) {
			return;
		}
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}

	public void drawCount(Canvas canvas, int count, float x, float y, boolean isHotParagraph) {
		// Text colour follows ReadConfig at draw time, not the theme last passed to applyTheme.
		paint.setColor(getCountColor(isHotParagraph));
		String text = formatCount(count);
		canvas.drawText(text, x, y, paint);
	}

	public boolean isValidTagType(int activityType) {
		return activityType >= 1
				&& activityType <= 4;
	}

	public Drawable getIcon(int activityType, boolean isHotParagraph) {
		if (activityType == 1) {
			return isHotParagraph ? caoHotIcon : caoIcon;
		}
		if (activityType == 2) {
			return isHotParagraph ? gengHotIcon : gengIcon;
		}
		if (activityType == 4) {
			return isHotParagraph ? zanHotIcon : zanIcon;
		}
		return null;
	}

	public void applyTheme(boolean isNightMode) {
		normalBackground.setStroke(STROKE_WIDTH, isNightMode ? TEXT_COLOR_NIGHT : TEXT_COLOR);
		hotBackground.setStroke(STROKE_WIDTH, isNightMode ? HOT_TEXT_COLOR_NIGHT : HOT_TEXT_COLOR);

		// SRC_IN keeps each icon's shape and replaces its colour with the filter colour.
		PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(isNightMode ? TEXT_COLOR_NIGHT : TEXT_COLOR, PorterDuff.Mode.SRC_IN);
		caoIcon.setColorFilter(normalFilter);
		gengIcon.setColorFilter(normalFilter);
		zanIcon.setColorFilter(normalFilter);

		PorterDuffColorFilter hotFilter = new PorterDuffColorFilter(isNightMode ? HOT_TEXT_COLOR_NIGHT : HOT_TEXT_COLOR, PorterDuff.Mode.SRC_IN);
		caoHotIcon.setColorFilter(hotFilter);
		gengHotIcon.setColorFilter(hotFilter);
		zanHotIcon.setColorFilter(hotFilter);
	}

	// Lays out the tag after the line end, clamped so it never passes left + totalWidth.
	public float[] layoutTag(@NonNull Rect backgroundOut, @Nullable Rect iconOut, float left, int gap, float y, int activityCount) {
		boolean hasIcon = iconOut != null;
		int currentLeft = (int) left;
		int textX = currentLeft + gap;
		int boundLeft = currentLeft + totalWidth;
		int boundRight = boundLeft;
		int paragraphWidth;
		if (hasIcon) {
			// An icon tag uses the badge width; otherwise the width depends on digit count, and
			// 100 or more takes the widest form, which fits "99+".
			paragraphWidth = badgeWidth;
		} else if (activityCount < 10) {
			paragraphWidth = oneDigitWidth;
		} else if (activityCount < 100) {
			paragraphWidth = twoDigitWidth;
		} else {
			paragraphWidth = threeDigitWidth;
		}

		// With left 100, gap 5, totalWidth 30, LEFT_MARGIN 2 and width 20, the sum 127 < 130 keeps
		// the tag at 107. A gap of 10 would reach 132, so the tag is pushed back to 110 and ends
		// at 130.
		int left_x = textX + ParagraphTagDrawer.LEFT_MARGIN + paragraphWidth >= boundRight ? boundRight - paragraphWidth : textX + LEFT_MARGIN;
		int h = hasIcon ? badgeHeight : height;
		// The bottom is y plus half the height and the top a full height above it, which centres
		// the tag on y.
		int b = (int) y + h / 2;
		int t = b - h;
		int r = left_x + paragraphWidth;
		backgroundOut.set(left_x, t, r, b);
		if (hasIcon) {
            // The icon sits inside the stroke on the left and right, and inside stroke plus
            // vertical padding at top and bottom.
            iconOut.set(left_x + STROKE_WIDTH, backgroundOut.top + STROKE_WIDTH + VERTICAL_PADDING, backgroundOut.right - STROKE_WIDTH, b - STROKE_WIDTH - VERTICAL_PADDING);
        }

		// Returns the tag's horizontal centre and the text baseline, the x and y that drawCount
		// expects since the paint centres text.
		return new float[] { backgroundOut.left + paragraphWidth / 2.0f, toBaselineY(y) };
	}

	private float toBaselineY(float centerY) {
		return centerY + baselineOffset;
	}

	private int getCountColor(boolean isHotParagraph) {
		if (isHotParagraph) {
			return ReadConfig.isNightMode() ? HOT_TEXT_COLOR_NIGHT : HOT_TEXT_COLOR;
		}
		return ReadConfig.isNightMode() ? TEXT_COLOR_NIGHT : TEXT_COLOR;
	}

	private String formatCount(int count) {
		// 42 stays "42", while 150 becomes "99+".
		return count > 99 ? "99+" : String.valueOf(count);
	}

}
