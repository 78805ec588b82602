// Stand-in for libpag (org.libpag); the served aar renders through its native library, which cannot
// load on a desktop JVM: a font registered for text layers. The stand-in renders no text, so registering only
// names the font after its file.
package org.libpag;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class PAGFont {
    public String fontFamily = "";
    public String fontStyle = "";

    public PAGFont() {
    }

    public PAGFont(String fontFamily, String fontStyle) {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
    }

    /** Null when the asset cannot be opened, as the SDK answers. */
    public static PAGFont RegisterFont(AssetManager manager, String fileName) {
        try (InputStream in = manager.open(fileName)) {
            String name = fileName.substring(fileName.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            return new PAGFont(dot > 0 ? name.substring(0, dot) : name, "Regular");
        } catch (IOException e) {
            return null;
        }
    }
}
