/*
 * Callback that receives a new dark color as a packed int.
 */
package app.titlebar;

import androidx.annotation.ColorInt;

/**
 * 颜色变化回调
 */
public interface OnColorChangedListener {

    void onColorChanged(@ColorInt int colorDark);

}
