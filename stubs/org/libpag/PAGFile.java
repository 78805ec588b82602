// Stand-in for libpag (org.libpag); the served aar renders through its native library, which cannot
// load on a desktop JVM. A file loads when it can be read (null otherwise, as the SDK answers), but its animation
// is not decoded: the stand-in keeps the texts and images put into its layers so callers can edit
// them, and draws nothing.
package org.libpag;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PAGFile extends PAGComposition {
    private final String path;
    private final Map<Integer, PAGText> texts = new HashMap<>();
    private final Map<Integer, PAGImage> images = new HashMap<>();

    private PAGFile(String path) {
        this.path = path;
    }

    public static PAGFile Load(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new PAGFile(path);
    }

    public static PAGFile Load(AssetManager manager, String fileName) {
        if (manager == null || fileName == null) {
            return null;
        }
        try (InputStream in = manager.open(fileName)) {
            return new PAGFile("assets://" + fileName);
        } catch (IOException e) {
            return null;
        }
    }

    public String path() {
        return path;
    }

    /** The text of editable text layer index: a copy, which takes effect through replaceText. */
    public PAGText getTextData(int index) {
        PAGText stored = texts.get(index);
        PAGText copy = new PAGText();
        if (stored != null) {
            copy.text = stored.text;
            copy.fauxBold = stored.fauxBold;
            copy.fauxItalic = stored.fauxItalic;
            copy.fillColor = stored.fillColor;
            copy.fontFamily = stored.fontFamily;
            copy.fontStyle = stored.fontStyle;
            copy.fontSize = stored.fontSize;
        }
        return copy;
    }

    public void replaceText(int index, PAGText text) {
        if (text == null) {
            texts.remove(index);
        } else {
            texts.put(index, text);
        }
    }

    public void replaceImage(int index, PAGImage image) {
        if (image == null) {
            images.remove(index);
        } else {
            images.put(index, image);
        }
    }
}
