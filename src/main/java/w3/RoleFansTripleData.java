package w3;

import app.recycler.ListItem;
import java.util.ArrayList;

/**
 * 角色粉丝榜前三名
 */
public class RoleFansTripleData extends ListItem {
    /**
     * Holds the fan entries for one list row together.
     */
    public ArrayList<RoleFanItem> fans;
}
