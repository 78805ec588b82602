package pagutil;

import com.dralaro.utils.ScreenUtil;

import org.libpag.PAGFile;

/**
 * Sizes of PAG animations shown across the screen width.
 */
public class PagUtil {

    /**
     * Height of the file's animation when it is drawn as wide as the screen, keeping its aspect
     * ratio; 0 for a file without size.
     */
    public static int getHeight(PAGFile file) {
        if (file == null || file.width() <= 0) {
            return 0;
        }
        return (int) ((long) ScreenUtil.getScreenWidth() * file.height() / file.width());
    }
}
