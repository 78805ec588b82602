/*
 * Extends the platform Path with four flags for arcs, curves, quads and closing, plus an optional
 * list of integer ids. The flags change only through the setters or through merging. Appending a
 * TrackedPath with any addPath overload ORs its flags into this path and appends its ids. Both
 * reset and rewind clear the flags and ids along with the geometry.
 */
package app.drawing;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public class TrackedPath extends Path {
    public boolean arcs;
    public boolean curves;
    public boolean closed;
    public boolean quads;
    public ArrayList<Integer> ids;

    public TrackedPath() {
        super();
        // Copying from a Path takes only the geometry, so flags and ids start cleared even when
        // src is a TrackedPath.
        resetFlags();
    }

    public TrackedPath(Path src) {
        super(src);
        resetFlags();
    }

    /**
     * Only turns flags on, never off, so merging gives the union of both paths' flags. A plain
     * Path contributes nothing.
     */
    private void mergeFlags(Path src) {
        if (src instanceof TrackedPath) {
            TrackedPath tracked = (TrackedPath) src;
            if (tracked.getArcs()) setArcs(true);
            if (tracked.getCurves()) setCurves(true);
            if (tracked.getQuads()) setQuads(true);
            if (tracked.getClosed()) setClosed(true);
            if (tracked.ids != null) addIds(tracked.ids);
        }
    }

    private void resetFlags() {
        arcs = false;
        curves = false;
        quads = false;
        closed = false;
        ids = null;
    }

    /**
     * Null or empty lists are ignored, so ids can stay null, which means every id is accepted.
     * Duplicates are kept: adding [1,2] to [2] gives [2,1,2].
     */
    public void addIds(ArrayList<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            if (this.ids == null) this.ids = new ArrayList<>();
            this.ids.addAll(ids);
        }
    }

    @Override
    public void addPath(Path src) {
        super.addPath(src);
        mergeFlags(src);
    }

    @Override
    public void addPath(Path src, float dx, float dy) {
        super.addPath(src, dx, dy);
        mergeFlags(src);
    }

    @Override
    public void addPath(Path src, Matrix matrix) {
        super.addPath(src, matrix);
        mergeFlags(src);
    }

    public boolean getArcs() { return arcs; }
    public boolean getCurves() { return curves; }
    public boolean getClosed() { return closed; }
    public boolean getQuads() { return quads; }

    // With no id list every id is accepted.
    public boolean containsId(int id) {
        return ids == null || ids.contains(id);
    }

    public void setArcs(boolean v) { arcs = v; }
    public void setCurves(boolean v) { curves = v; }
    public void setClosed(boolean v) { closed = v; }
    public void setQuads(boolean v) { quads = v; }

    public boolean hasAnyFlag() {
        return arcs || curves || quads || closed;
    }

    @Override
    public void reset() {
        super.reset();
        // Setting ids back to null makes containsId accept any id again.
        resetFlags();
    }

    @Override
    public void rewind() {
        super.rewind();
        resetFlags();
    }
}
