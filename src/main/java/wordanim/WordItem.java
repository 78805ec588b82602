package wordanim;

/**
 * One character of the "vomit words" animation: the character, its size, where it flies from
 * (x, y), when it starts (delay, ms) and how it is drawn (colour, rotation in degrees). random
 * marks a filler symbol rather than a character of the paragraph.
 */
public class WordItem {
    public String text;
    public float height;
    public int x;
    public int y;
    public boolean random;
    public float delay;
    public int color = 0xFF333333;
    public float rotation;

    public WordItem(String text, float height, int x, int y, boolean random) {
        this.text = text;
        this.height = height;
        this.x = x;
        this.y = y;
        this.random = random;
        this.rotation = (float) (Math.random() * 60 - 30);
    }
}
