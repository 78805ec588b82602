package cardbase;

import app.recycler.ListItem;

public class BaseCardBean extends ListItem {
}
