package ui.codes;

/**
 * These fields are not final, so they are not compile-time constants and cannot serve as switch
 * case labels.
 */
public class IdConstants {
    public static int CODE_99 = 99;
    public static int CODE_98 = 98;
    public static int CODE_97 = 97;
    public static int CODE_96 = 96;
}
