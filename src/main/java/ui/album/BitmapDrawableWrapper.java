/*
 * A Drawable that draws one Bitmap. It stretches the bitmap to its bounds when they are set, or
 * draws it at natural size at the origin when they are empty, with dithering and bitmap filtering
 * on. It reports the bitmap's size as both its intrinsic and its minimum size, taken once in the
 * constructor. setBitmap swaps the pixels but leaves that size unchanged. A null or recycled
 * bitmap draws nothing.
 */
package ui.album;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class BitmapDrawableWrapper extends Drawable implements BitmapProvider {
  /** The bitmap; may be null. */
  public Bitmap bitmap;
  /** The Drawable's intrinsic width/height, as well as minimum width/height. */
  public int width;
  public int height;
  /** The Paint used to draw onto the Canvas. */
  public Paint paint;

  /**
   * Constructs the wrapper from the given bitmap. A null bitmap gives a
   * zero size.
   */
  public BitmapDrawableWrapper(Bitmap bitmap) {
    this.bitmap = bitmap;
    if (bitmap != null) {
      this.width = bitmap.getWidth();
      this.height = bitmap.getHeight();
    }else {
      this.width = 0;
      this.height = 0;
    }
    // Dithering and filtering smooth the scaling draw does when the bounds differ from the
    // bitmap's size.
    paint = new Paint();
    paint.setDither(true);
    paint.setFilterBitmap(true);
  }

  @Override
  public Bitmap getBitmap() {
    return bitmap;
  }

  public Paint getPaint() {
    return paint;
  }

  public void setAntiAlias(boolean isAntiAlias) {
    paint.setAntiAlias(isAntiAlias);
    invalidateSelf();
  }

  /** Sets the current bitmap. */
  public void setBitmap(Bitmap bitmap) {
    // Does not call invalidateSelf, unlike setAntiAlias, and does not change width or height.
    this.bitmap = bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }

    Rect bounds = getBounds();
    if (!bounds.isEmpty()) {
      // A null source rect scales the whole bitmap into the bounds.
      canvas.drawBitmap(bitmap, null, bounds, paint);
    } else {
      canvas.drawBitmap(bitmap, 0, 0, paint);
    }
  }

  @Override
  public int getIntrinsicHeight() {
    return height;
  }

  @Override
  public int getIntrinsicWidth() {
    return width;
  }

  @Override
  public int getMinimumHeight() {
    return height;
  }

  @Override
  public int getMinimumWidth() {
    return width;
  }

  @SuppressWarnings("deprecation")
  @Override
  public int getOpacity() {
    // Reported as translucent whatever the bitmap's pixels are.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  public BitmapDrawableWrapper(Resources res, InputStream is) {
    // decodeStream returns null for a stream it cannot decode, which gives a zero-size drawable
    // that draws nothing.
    this(BitmapFactory.decodeStream(is));
  }
}
