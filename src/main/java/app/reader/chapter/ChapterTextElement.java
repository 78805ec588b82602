/*
 * Chapter element with text, link and image fields plus an index and a count.
 */
package app.reader.chapter;

public class ChapterTextElement extends ChapterElement {
    /**
     * Kind codes 0 to 3 use the same numbers as the base class's TYPE_KIND codes.
     */
    public static final int TYPE_TEXT = 0;

    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_VOTE = 2;

    public static final int TYPE_THANK = 3;


    public int index;
    public int count;
    public String title;
    public String icon;

    public String url;

    public String extra;
    public String label;
    public String description;
    public boolean enabled;
    public String subtitle;
    public String imageUrl;

    public ChapterTextElement(String name, int type) {
        super(name, type);
    }
}
