package app.subtitle;

import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A representation of a subtitle in Timed Text Markup Language (TTML) format.
 */
public final class TtmlTextTrack implements Subtitle {

    public final TtmlDocumentNode document;
    public final long[] eventTimesUs;
    public final Map<String, TtmlRegionInfo> regions;
    public final Map<String, TtmlStyle> globalStyles;
    public final Map<String, String> images;

    /**
     * @param document      The TTML document.
     * @param globalStyles  Global styles.
     * @param regionMap     Region definitions.
     * @param imageMap      Image definitions.
     */
    public TtmlTextTrack(
            TtmlDocumentNode document,
            Map<String, TtmlStyle> globalStyles,
            Map<String, TtmlRegionInfo> regionMap, Map<String, String> imageMap) {
        this.document = document;
        this.regions = regionMap;
        this.images = imageMap;
        // Null global styles become an empty map, and others are wrapped read-only. Regions and
        // images are kept exactly as passed.
        this.globalStyles =
                globalStyles != null ? Collections.unmodifiableMap(globalStyles) : Collections.emptyMap();
        // Event times are taken once here. Later changes to the document are not reflected.
        this.eventTimesUs = document.getEventTimes();
    }

    // Subtitle implementation.

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = Util.binarySearchCeil(eventTimesUs, timeUs, false, false);
        // When the search runs past the last event time, -1 is returned, meaning there is no later
        // event.
        return index < eventTimesUs.length ? index : -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return document.getCues(timeUs, globalStyles, regions, images);
    }

    @Override
    public long getEventTime(int index) {
        return eventTimesUs[index];
    }

    @Override
    public int getEventTimeCount() {
        return eventTimesUs.length;
    }

    // Visible for testing.

    /** Returns the global styles. */
    @VisibleForTesting
    public Map<String, TtmlStyle> getGlobalStyles() {
        return globalStyles;
    }

    /** Returns the fully parsed TTML document of this subtitle. */
    @VisibleForTesting
    public TtmlDocumentNode getDocument() {
        return document;
    }
}
