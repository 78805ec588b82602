package r1;

/**
 * Told when a gift of an exchange package is tapped: the package's list position and the gift's
 * index in it.
 */
public interface CardExchangeListener {
    void onGiftClick(int position, int giftIndex);
}
