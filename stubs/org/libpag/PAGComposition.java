// Stand-in for libpag (org.libpag); the served aar renders through its native library, which cannot
// load on a desktop JVM: a composition of layers. The stand-in decodes no content, so a composition has no frames:
// its size and duration are 0.
package org.libpag;

public class PAGComposition {
    private double progress;

    protected PAGComposition() {
    }

    public int width() {
        return 0;
    }

    public int height() {
        return 0;
    }

    /** In microseconds. */
    public long duration() {
        return 0;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }
}
