// Stand-in for libpag (org.libpag); the served aar renders through its native library, which cannot
// load on a desktop JVM: the editable properties of a text layer.
package org.libpag;

import android.graphics.RectF;

public class PAGText {
    public boolean applyFill = true;
    public boolean applyStroke;
    public float baselineShift;
    public boolean boxText;
    public RectF boxTextRect = new RectF();
    public float firstBaseLine;
    public boolean fauxBold;
    public boolean fauxItalic;
    public int fillColor;
    public String fontFamily = "";
    public String fontStyle = "";
    public float fontSize = 24;
    public int strokeColor;
    public boolean strokeOverFill = true;
    public float strokeWidth = 1;
    public String text = "";
    public int justification;
    public float leading;
    public float tracking;
    public int backgroundColor;
    public int backgroundAlpha;
}
