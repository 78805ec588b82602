/*
 * Placeholder element with a label and a sequence number; its random delay truncates to 450–899
 * ms.
 */
package app.reader.chapter;

public class ChapterPlaceholderElement extends ChapterElement {
    public String label;

    public int sequence;

    public ChapterPlaceholderElement(String name, int type) {
        super(name, type);
        // 随机延迟 450~900 毫秒
        delayMillis = (int) ((Math.random() + 1) * 450);
    }
}
