package itemtype;

/**
 * View types of list items that have no place in the shared ViewTypes table.
 */
public class ItemTypes {
    /** A book in the auto-buy list (AutoBuyItemHolder). */
    public static final int TYPE_AUTO_BUY = 1;
}
