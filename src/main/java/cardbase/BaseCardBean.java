package cardbase;

import app.recycler.ListItem;

/**
 * Base of the card list items (my cards, card box cards).
 */
public class BaseCardBean extends ListItem {
}
