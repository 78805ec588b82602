package menuitem;

import app.recycler.ListItem;

/**
 * A chapter row of the reader catalogue: chapter index, title, volume tag, whether it is locked
 * (not free), whether it is the current one and whether it is downloaded.
 */
public class CatalogueItem extends ListItem {
    public int index;
    public String text;
    public String tag;
    public boolean isLocked;
    public boolean selected;
    public boolean downloaded;
    public boolean hideTag;

    /** View type 1: the catalogue's MenuCatalogueHolder (MenuCatalogueLayout.registerHolder). */
    public CatalogueItem() {
        super(1);
    }
}
