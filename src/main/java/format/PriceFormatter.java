package format;

import java.math.BigDecimal;

/**
 * Card price texts, and the shadow colour of card pictures.
 */
public class PriceFormatter {

    public static final int SHADOW_COLOR = 0x33000000;
    public static int shadowColor = SHADOW_COLOR;

    /** 12.50 gives "12.5"; 12.00 gives "12". */
    public static String formatPrice(double price) {
        return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
    }

    /** A discount of 0.85 gives "8.5折"; 1 or more gives "". */
    public static String formatDiscount(double discount) {
        if (discount <= 0 || discount >= 1) {
            return "";
        }
        return BigDecimal.valueOf(discount).movePointRight(1).stripTrailingZeros().toPlainString() + "折";
    }
}
