package monthticket;

import app.recycler.ListItem;

/**
 * A monthly ticket rank entry: the user and how many tickets they gave.
 */
public class RedPacketHandler extends ListItem {
    public String userId;
    public String nickname;
    public String avatarUrl;
    public String ticketCount;
}
