package model;

/**
 * A card (or a card album entry) as the card pages show it: its pictures (front, back, frame,
 * background), rarity (3 SR, 2 R...), how many the user owns and has selected, and the book it
 * comes from.
 */
public class CardBookItem {
    public String id;
    public String name;
    public int rarity;
    public int bookId;
    public String coverUrl;
    public String backUrl;
    public String frontUrl;
    public String bgUrl;
    public String borderUrl;
    public int ownedCount;
    public int selectedCount;

    public boolean isOwned() {
        return ownedCount > 0;
    }
}
