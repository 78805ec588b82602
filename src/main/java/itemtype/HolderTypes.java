package itemtype;

/**
 * View types of the card, role and reward lists (the viewType their items carry).
 */
public final class HolderTypes {
    public static final int ADDRESS_ITEM = 3001;
    public static final int CARD_SERIES = 3002;
    public static final int CARD_EXCHANGE = 3003;
    public static final int ROLE_DETAIL = 3004;
    public static final int ROLE_ITEM = 3005;
    public static final int ROLE_FANS_SINGLE = 3006;
    public static final int ROLE_FANS_TRIPLE = 3007;
    public static final int REWARD_FANS_TOP3 = 3008;
    public static final int REWARD_FANS_USER = 3009;
    public static final int TICKET_FANS_USER = 3010;

    private HolderTypes() {
    }
}
