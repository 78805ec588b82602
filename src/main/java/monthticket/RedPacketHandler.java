package monthticket;

/**
 * A monthly ticket rank entry: the user and how many tickets they gave.
 */
public class RedPacketHandler {
    public String userId;
    public String nickname;
    public String avatarUrl;
    public String ticketCount;
}
