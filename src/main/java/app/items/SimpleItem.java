/*
 * Plain holder of a label, an int value and a selected flag; it does not extend ListItem.
 */
package app.items;

public class SimpleItem {
    public String label;
    public int value;
    public boolean selected;
}
