package app.subtitle;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A node of a parsed TTML document: an element with its active time span, the region it is shown
 * in, and either text or child nodes. ExoPlayer's own TtmlNode is package-private.
 */
public final class TtmlDocumentNode {
    public final String tag;
    public final String text;
    public final long startTimeUs;
    public final long endTimeUs;
    public final String regionId;
    public final List<TtmlDocumentNode> children = new ArrayList<>();

    /**
     * @param startTimeUs Start of the active span, or {@link C#TIME_UNSET} when it is always active.
     * @param endTimeUs   End of the active span, or {@link C#TIME_UNSET} when it never ends.
     * @param regionId    The region, or null to inherit the parent's.
     */
    public TtmlDocumentNode(String tag, String text, long startTimeUs, long endTimeUs, String regionId) {
        this.tag = tag;
        this.text = text;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.regionId = regionId;
    }

    public void addChild(TtmlDocumentNode child) {
        children.add(child);
    }

    public boolean isActive(long timeUs) {
        return (startTimeUs == C.TIME_UNSET || startTimeUs <= timeUs)
                && (endTimeUs == C.TIME_UNSET || timeUs < endTimeUs);
    }

    /** Every start and end time in the document, sorted and without repeats. */
    public long[] getEventTimes() {
        TreeSet<Long> times = new TreeSet<>();
        collectEventTimes(times);
        long[] result = new long[times.size()];
        int i = 0;
        for (long time : times) {
            result[i++] = time;
        }
        return result;
    }

    private void collectEventTimes(TreeSet<Long> times) {
        if (startTimeUs != C.TIME_UNSET) {
            times.add(startTimeUs);
        }
        if (endTimeUs != C.TIME_UNSET) {
            times.add(endTimeUs);
        }
        for (TtmlDocumentNode child : children) {
            child.collectEventTimes(times);
        }
    }

    /**
     * One cue per region holding the text of the nodes active at timeUs, placed where the region
     * says. Text in no known region goes into a cue with the default placement.
     */
    public List<Cue> getCues(long timeUs, Map<String, TtmlStyle> globalStyles,
                             Map<String, TtmlRegionInfo> regions, Map<String, String> images) {
        Map<String, StringBuilder> regionTexts = new LinkedHashMap<>();
        collectText(timeUs, regionId == null ? "" : regionId, regionTexts);
        List<Cue> cues = new ArrayList<>();
        for (Map.Entry<String, StringBuilder> entry : regionTexts.entrySet()) {
            String content = entry.getValue().toString().trim();
            if (content.isEmpty()) {
                continue;
            }
            Cue.Builder builder = new Cue.Builder().setText(content);
            TtmlRegionInfo region = regions == null ? null : regions.get(entry.getKey());
            if (region != null) {
                builder.setPosition(region.position)
                        .setLine(region.line, Cue.LINE_TYPE_FRACTION)
                        .setSize(region.width);
            }
            cues.add(builder.build());
        }
        return cues;
    }

    private void collectText(long timeUs, String inheritedRegion, Map<String, StringBuilder> regionTexts) {
        if (!isActive(timeUs)) {
            return;
        }
        String region = regionId == null ? inheritedRegion : regionId;
        StringBuilder builder = regionTexts.get(region);
        if (builder == null) {
            builder = new StringBuilder();
            regionTexts.put(region, builder);
        }
        if ("br".equals(tag)) {
            builder.append('\n');
        } else if (text != null) {
            builder.append(text);
        }
        for (TtmlDocumentNode child : children) {
            child.collectText(timeUs, region, regionTexts);
        }
        if ("p".equals(tag) && builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
            builder.append('\n');
        }
    }
}
