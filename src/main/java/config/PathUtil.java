package config;

import android.view.ViewGroup;

import java.io.File;

import app.api.AppPaths;
import app.recycler.ListItem;
import app.ui.CardBackgroundHelper;

/**
 * Where card pictures are kept, and the card look of a list row.
 */
public class PathUtil {

    /** Directory of saved card pictures. */
    public static String getImageDir() {
        String dir = AppPaths.getCardDir();
        new File(dir).mkdirs();
        return dir;
    }

    /** Cache file (without extension) of the picture at url. */
    public static String getCachePath(String url) {
        return getImageDir() + File.separator + (url == null ? 0 : url.hashCode());
    }

    /** Gives the row the card background of its place in the card (top, middle, bottom). */
    public static void bindPath(ListItem item, ViewGroup container) {
        CardBackgroundHelper.applyCardStyle(item, container);
    }
}
