package app.reader.layout;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.view.PageView;

import org.json.JSONArray;
import org.json.JSONObject;

import reader.ReadEngine2;

/**
 * Paragraph information of the chapters (paragraph comment counts and their display), and the
 * touch state of a paragraph press.
 */
public class ParagraphHelper {

    /** What is known of one paragraph. */
    public static class ParagraphInfo {
        public int chapterId;
        public int paragraphId;
        public int offset;
        public String content;
        public int length;
        public boolean enabled;
        public int style;
        public int extra;
    }

    public final ReadEngine2 engine;
    // chapterId -> (paragraphId -> info)
    public final SparseArray<SparseArray<ParagraphInfo>> paragraphs = new SparseArray<>();
    // 段落按下中
    public boolean pressed;

    public ParagraphHelper(ReadEngine2 engine) {
        this.engine = engine;
    }

    /** A newly laid-out chapter: redraw when its paragraphs carry information. */
    public void initParagraphs(Bean chapter) {
        if (chapter != null && paragraphs.get(chapter.chapterId) != null) {
            engine.pageHelper.invalidateContent();
        }
    }

    public void updateParagraphInfo(int chapterId, int paragraphId, int offset, String content, int length,
                                    boolean enabled, int style, int extra) {
        SparseArray<ParagraphInfo> chapter = paragraphs.get(chapterId);
        if (chapter == null) {
            chapter = new SparseArray<>();
            paragraphs.put(chapterId, chapter);
        }
        ParagraphInfo info = new ParagraphInfo();
        info.chapterId = chapterId;
        info.paragraphId = paragraphId;
        info.offset = offset;
        info.content = content;
        info.length = length;
        info.enabled = enabled;
        info.style = style;
        info.extra = extra;
        chapter.put(paragraphId, info);
        engine.pageHelper.invalidateContent();
    }

    /**
     * Paragraph information as JSON: an array of {chapterId, paragraphId, offset, content, length,
     * enabled, style, extra}. Text that is not such JSON changes nothing.
     */
    public void updateParagraphs(String data) {
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                updateParagraphInfo(obj.optInt("chapterId"), obj.optInt("paragraphId"), obj.optInt("offset"),
                        obj.optString("content"), obj.optInt("length"), obj.optBoolean("enabled", true),
                        obj.optInt("style"), obj.optInt("extra"));
            }
        } catch (Exception e) {
            // not paragraph data
        }
    }

    public ParagraphInfo getParagraphInfo(int chapterId, int paragraphId) {
        SparseArray<ParagraphInfo> chapter = paragraphs.get(chapterId);
        return chapter == null ? null : chapter.get(paragraphId);
    }

    public void clearMarks() {
        paragraphs.clear();
        engine.pageHelper.invalidateContent();
    }

    public void release() {
        paragraphs.clear();
        pressed = false;
    }

    public boolean isParagraphBusy() {
        return pressed;
    }

    /**
     * Follows a press; nothing on the page reacts to a paragraph press itself, so the event is
     * left to the other handlers.
     */
    public boolean consumeTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        return false;
    }

    public void resetTouch() {
        pressed = false;
    }

    /** A tap on a paragraph is not a paragraph action of its own; the next handler gets it. */
    public static boolean handleTap(MotionEvent event, PageView page, ReadEngine2 engine) {
        return false;
    }
}
