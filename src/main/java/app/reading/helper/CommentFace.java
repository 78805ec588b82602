/*
 * Maps the roast, stem and like faces to single-bit flags and icons. It also keeps the set of
 * faces the user may still pick as a bitmask under READ_PARAGRAPH_COMMENT_FACE_LIST, defaulting to
 * faceMask 7, which is all three. A face's array index equals its bit position, which keeps
 * faceIcons, faceNames and lastShowKeys aligned. getSelectedFaces caches the decoded mask in
 * faceCache, and consumeFaces clears bits in the store and drops the cache so the next read is
 * fresh.
 */
package app.reading.helper;

import android.util.Pair;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.prefs.ConfigKeys;

public class CommentFace {
    public static final int FACE_ROAST = 1;
    public static final int FACE_STEM = 1 << 1;
    public static final int FACE_LIKE = 1 << 2;

    public static int faceMask = 7;
    public static Pair<Integer, Integer>[] faceCache;
    public static Pair<Integer, Integer>[] iconCache;

    public static final int[] faceIcons = {R.drawable.icon_menu_cao, R.drawable.icon_menu_geng, R.drawable.icon_menu_zan};

    public static final String[] faceNames = {"roast", "stem", "like"};
    public final static String[] lastShowKeys = {"LAST_TIME_SHOW_BIG_CAO_ANIMATOR", "LAST_TIME_SHOW_BIG_GENG_ANIMATOR", "LAST_TIME_SHOW_BIG_ZAN_ANIMATOR"};

    public static Pair<Integer, Integer>[] getAllFaces() {
        if (iconCache == null) {
            // The binary length of faceMask sets the count: 7 is "111", giving three pairs (1,
            // first icon), (2, second icon) and (4, third icon).
            iconCache = new Pair[Integer.toString(faceMask, 2).length()];
            for (int i = 0; i < iconCache.length; i++) {
                iconCache[i] = Pair.create(1 << i, faceIcons[i]);
            }
        }
        return iconCache;
    }

    public static Pair<Integer, Integer> findTopFace(int[] like, int limit) {
        int topIndex = like.length - 1;
        int topLike = -1;
        // The scan runs from the last index and limit rises to each new best, so with >= a tie
        // goes to the lower index. Example: like {5, 5, 2} with limit 3 picks index 1, then index
        // 0 ties and wins, giving (1, 5).
        for (int i = topIndex; i >= 0; i--) {
            if (like[i] >= limit) {
                limit = like[i];
                topLike = i;
            }
        }
        if (topLike == -1) {
            // Returned when no count reached the limit: face -1 with count 0.
            return Pair.create(-1, 0);
        } else {
            return Pair.create(getAllFaces()[topLike].first, limit);
        }
    }

    public static String getFaceName(int kind) {
        if (kind == FACE_ROAST) {
            return ResourceUtil.getString(R.string.cao);
        } else if (kind == FACE_STEM) {
            return ResourceUtil.getString(R.string.geng);
        } else if (kind == FACE_LIKE) {
            return ResourceUtil.getString(R.string.zan);
        }
        return "Null";
    }

    public static int getFaceIcon(int flag) {
        int icon = 0;
        if (flag > 0) {
            for (int i = 0; i < faceIcons.length; i++) {
                // Only the lowest set bit counts, so flag 6 picks the second icon; a flag of zero
                // or less gives 0.
                if ((flag & 1 << i) != 0) {
                    icon = faceIcons[i];
                    break;
                }
            }
        }
        return icon;
    }

    public static Pair<Integer, Integer>[] getSelectedFaces() {
        if (faceCache == null) {
            int flag = ConfigKeys.SYSTEM_HIGH_STORE.getInt("READ_PARAGRAPH_COMMENT_FACE_LIST", faceMask);
            ArrayList<Integer> faceBits = new ArrayList<>();
            ArrayList<Integer> icons = new ArrayList<>();
            int num = 0;
            // Each set bit up to the highest one becomes a pair. Example: a stored 5 ("101") gives
            // (1, first icon) and (4, third icon).
            for (int i = 0; i < Integer.toString(flag, 2).length(); i++) {
                if ((flag & 1 << i) != 0) {
                    faceBits.add(1 << i);
                    icons.add(faceIcons[i]);
                    num++;
                }
            }
            faceCache = new Pair[num];
            for (int i = 0; i < num; i++) {
                faceCache[i] = Pair.create(faceBits.get(i), icons.get(i));
            }
        }
        return faceCache;
    }

    public static boolean containsFace(int faceFlag) {
        boolean has = false;
        Pair<Integer, Integer>[] faces = getSelectedFaces();
        for (Pair<Integer, Integer> face : faces) {
            // Matches single-bit flags only; a combined flag such as 3 never equals a stored pair.
            if (face.first == faceFlag) {
                has = true;
                break;
            }
        }
        return has;
    }

    public static boolean hasSelectedFaces() {
        // Reads the store rather than faceCache, so the answer is current even before the cache is
        // rebuilt.
        return ConfigKeys.SYSTEM_HIGH_STORE.getInt("READ_PARAGRAPH_COMMENT_FACE_LIST", faceMask) > 0;
    }

    public static void consumeFaces(int value) {
        // Zero or negative values leave both the mask and the cache untouched.
        if (value < FACE_ROAST) {
            return;
        }
        faceCache = null;
        int flag = ConfigKeys.SYSTEM_HIGH_STORE.getInt("READ_PARAGRAPH_COMMENT_FACE_LIST", faceMask);
        // The value's bits are cleared. For example, clearing 2 from 7 gives 5, leaving ROAST and LIKE.
        ConfigKeys.SYSTEM_HIGH_STORE.putInt("READ_PARAGRAPH_COMMENT_FACE_LIST", flag & ~value);
    }
}
