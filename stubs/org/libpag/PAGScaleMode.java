// Stand-in for libpag (org.libpag); the served aar renders through its native library, which cannot
// load on a desktop JVM: how a composition is scaled into its view.
package org.libpag;

public class PAGScaleMode {
    public static final int None = 0;
    public static final int Stretch = 1;
    public static final int LetterBox = 2;
    public static final int Zoom = 3;
}
