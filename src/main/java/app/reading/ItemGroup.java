/*
 * Holds a titled, expandable group of Preview entries and tracks which entry is selected.
 */
package app.reading;

import java.util.ArrayList;

public class ItemGroup {
    public String title;
    public boolean expanded;
    public int selectedIndex = 0;
    public ArrayList<Preview> items;

    public ItemGroup(String title, boolean expanded, int selectedIndex, ArrayList<Preview> items) {
        this.title = title;
        this.expanded = expanded;
        this.items = items;
        // The index is kept only for an expanded group whose list is longer than it. Example: with
        // 3 items, an index of 3 stays 0.
        if (expanded && items != null && items.size() > selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    public static class Preview {
        public String text;
        public float weight = 0;
        public int rank = 0;
        public int kind;

        public Preview(String text, int kind) {
            // 最多显示十个字
            if (text.length() > 10) {
                text = text.substring(0, 10) + "...";
            }
            this.text = text;
            this.kind = kind;
        }
    }
}
