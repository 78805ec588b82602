package cardgrade;

/**
 * Card rarity labels.
 */
public class GradeHelper {

    /**
     * The label of a rarity code: 3 is SR and 4 is SSR (as on the card pages), any other positive
     * code is R; 0 or less gives an empty label.
     */
    public static String convertGrade(int grade) {
        if (grade <= 0) {
            return "";
        }
        if (grade == 3) {
            return "SR";
        }
        if (grade == 4) {
            return "SSR";
        }
        return "R";
    }
}
