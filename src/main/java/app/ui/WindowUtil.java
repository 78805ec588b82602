package app.ui;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window setup of the full-screen reader: the content may use the display cutout (notch) area.
 */
public class WindowUtil {

    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
