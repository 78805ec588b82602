package monthticket;

/**
 * 月票榜信息 (a rank entry with the book it is for)
 */
public class RankInfo extends RedPacketHandler {
    public String bookId;
}
