package app.feed;

/**
 * 列表条目的 viewType 取值
 */
public class ViewTypes {
    /**
     * Every value equals its name's suffix. These fields are public static but not final, so they
     * can be reassigned at runtime. They are not compile-time constants and cannot serve as switch
     * case labels. Several items pick between two values, for example BookCardItem with 31 or 11.
     * The adapter must map each value to exactly one layout.
     */
    public static int viewType29 = 29;
    public static int viewType30 = 30;
    public static int viewType31 = 31;
    public static int viewType32 = 32;
    public static int viewType33 = 33;
    public static int viewType34 = 34;
    public static int viewType35 = 35;
    public static int viewType36 = 36;
    public static int viewType37 = 37;
    public static int viewType38 = 38;
    public static int viewType39 = 39;
    public static int viewType40 = 40;
    public static int viewType41 = 41;
    public static int viewType42 = 42;
    public static int viewType43 = 43;
    public static int viewType44 = 44;
    public static int viewType45 = 45;
    public static int viewType46 = 46;
    public static int viewType47 = 47;
    public static int viewType48 = 48;
    public static int viewType49 = 49;
    public static int viewType50 = 50;
    public static int viewType51 = 51;
    public static int viewType52 = 52;
    public static int viewType53 = 53;
    public static int viewType54 = 54;
    public static int viewType1 = 1;
    public static int viewType55 = 55;
    public static int viewType2 = 2;
    public static int viewType56 = 56;
    public static int viewType3 = 3;
    public static int viewType57 = 57;
    public static int viewType4 = 4;
    public static int viewType58 = 58;
    public static int viewType5 = 5;
    public static int viewType59 = 59;
    public static int viewType6 = 6;
    public static int viewType60 = 60;
    public static int viewType7 = 7;
    public static int viewType64 = 64;
    public static int viewType8 = 8;
    public static int viewType65 = 65;
    public static int viewType9 = 9;
    public static int viewType66 = 66;
    public static int viewType11 = 11;
    public static int viewType67 = 67;
    public static int viewType12 = 12;
    public static int viewType68 = 68;
    public static int viewType13 = 13;
    public static int viewType69 = 69;
    public static int viewType14 = 14;
    public static int viewType70 = 70;
    public static int viewType15 = 15;
    public static int viewType71 = 71;
    public static int viewType16 = 16;
    public static int viewType72 = 72;
    public static int viewType17 = 17;
    public static int viewType73 = 73;
    public static int viewType18 = 18;
    public static int viewType19 = 19;
    public static int viewType20 = 20;
    public static int viewType21 = 21;
    public static int viewType22 = 22;
    public static int viewType23 = 23;
    public static int viewType24 = 24;
    public static int viewType25 = 25;
    public static int viewType27 = 27;
    public static int viewType28 = 28;
}
