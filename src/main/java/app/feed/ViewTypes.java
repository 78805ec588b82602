/*
 * Supplies the integer layout keys that the list items write into viewType. Each numbered field
 * holds its own suffix. The named fields further down alias those numbers or take values from 74
 * up, so one layout can have several names. Two names select the same layout exactly when their
 * values are equal.
 */
package app.feed;

/**
 * 列表条目的 viewType 取值
 */
public class ViewTypes {
    /**
     * viewTypeN always equals N. The fields are static but not final, so they are not compile-time
     * constants and cannot appear as switch case labels.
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
    /**
     * From here on, low and high numbers alternate; their order in the file has no effect on the
     * values.
     */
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
    /**
     * There are no fields for 10, 26 or 61–63. The named values from 74 up do not collide with any
     * numbered field.
     */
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

    /**
     * Names the lists and items use. Each equals the numbered value that its holder is registered
     * under elsewhere (VIPMultiFragment, the item classes); names with no numbered use take values
     * above 73, distinct within each list that registers them.
     */
    public static int TRANS_AREA = viewType3;
    /**
     * Most names come in pairs, such as TRANS_AREA and TYPE_TRANS_AREA, that hold the same value,
     * so either spelling selects the same layout.
     */
    public static int TYPE_TRANS_AREA = viewType3;
    public static int BANNER_PIC = viewType42;
    public static int TYPE_BANNER_PIC = viewType42;
    public static int TALL_PIC = viewType54;
    public static int TYPE_TALL_PIC = viewType54;
    public static int SON_CHANNEL = viewType4;
    public static int TYPE_SON_CHANNEL = viewType4;
    public static int EMPTY = viewType67;
    public static int TYPE_EMPTY = viewType67;
    public static int NEW_USER_SIGN_TASK = viewType45;
    public static int TYPE_NEW_USER_SIGN_TASK = viewType45;
    public static int BOOK_RECOMMEND = viewType8;
    public static int TYPE_BOOK_RECOMMEND = viewType8;
    public static int BOOK_VERTICAL = viewType6;
    public static int TYPE_BOOK_VERTICAL = viewType6;
    public static int BOOK_HORIZONTAL = viewType2;
    public static int TYPE_BOOK_HORIZONTAL = viewType2;
    /**
     * TYPE_VIDEO_HORIZONTAL has no plain partner, and its value 71 matches no other name.
     */
    public static int TYPE_VIDEO_HORIZONTAL = viewType71;
    public static int HAS_COVER_BOOK_TAG = viewType9;
    public static int TYPE_HAS_COVER_BOOK_TAG = viewType9;
    public static int NO_COVER_BOOK_TAG = viewType44;
    public static int TYPE_NO_COVER_BOOK_TAG = viewType44;
    public static int WORLD_BOOK = viewType11;
    public static int TYPE_WORLD_BOOK = viewType11;
    public static int WORLD = viewType31;
    public static int TYPE_WORLD = viewType31;
    public static int BOOK_RANK = viewType12;
    public static int TYPE_BOOK_RANK = viewType12;
    public static int HOT_TALK = viewType5;
    public static int TYPE_HOT_TALK = viewType5;
    public static int POSTS_VERTICAL = viewType14;
    public static int TYPE_POSTS_VERTICAL = viewType14;
    public static int AUTHOR_LIST = viewType19;
    public static int TYPE_AUTHOR_LIST = viewType19;
    public static int EXCELLENT_PIC = viewType13;
    public static int TYPE_EXCELLENT_PIC = viewType13;
    public static int BOOK_RECOMMEND_BANNER = viewType47;
    public static int TYPE_BOOK_RECOMMEND_BANNER = viewType47;
    /**
     * RECOMMEND_TALK_GOD, its TYPE_ twin and CONTENT_DATA all equal 52. A list that uses more than
     * one of them cannot tell those rows apart by viewType.
     */
    public static int RECOMMEND_TALK_GOD = viewType52;
    public static int TYPE_RECOMMEND_TALK_GOD = viewType52;
    public static int CONTENT_DATA = viewType52;
    public static int BANNER_AREA = viewType68;
    public static int TYPE_BANNER = viewType68;
    /**
     * BOOK_LIST and BOOK_LIST_ITEM below also equal 25, the same as LONG_TAIL_BOOK.
     */
    public static int LONG_TAIL_BOOK = viewType25;
    public static int TYPE_LONG_TAIL_BOOK = viewType25;
    public static int LONG_TAIL_POSTS_TOP = viewType15;
    public static int TYPE_LONG_TAIL_POSTS_TOP = viewType15;
    public static int LONG_TAIL_BOOK_TOP = viewType16;
    public static int TYPE_LONG_TAIL_BOOK_TOP = viewType16;
    public static int LONG_TAIL_BOTTOM = viewType17;
    public static int TYPE_LONG_TAIL_BOTTOM = viewType17;
    /**
     * 74 belongs to this name alone; it is the lowest value above the numbered range.
     */
    public static int TYPE_LONG_TAIL_VIDEO = 74;
    public static int VIEW_TYPE_SEARCH = viewType27;
    public static int SEARCH = viewType27;
    public static int VIEW_TYPE_ADVER_EXACT_SEARCH = viewType53;
    public static int VIEW_TYPE_ADVER_PIC = viewType38;
    public static int VIEW_TYPE_ADVER_BOOK = viewType39;
    public static int RANK_LEFT = viewType21;
    public static int LAST_MONTH_CHAMPION = viewType49;
    public static int BOOK_LIST = viewType25;
    public static int BOOK_LIST_ITEM = viewType25;
    public static int FILTER_TYPE = 75;
    public static int topic = viewType55;
    public static int SKIN_BOOK_TOPIC = viewType55;
    public static int BOOK_COMMENT_TOPIC = viewType24;
    /**
     * SKIN_BOOK_DETAIL_TALK repeats HOT_TALK's 5, and BOOK_DETAIL_SINGLE_PIC below repeats
     * BANNER_PIC's 42.
     */
    public static int SKIN_BOOK_DETAIL_TALK = viewType5;
    public static int FIRST_CHAPTER_CONTENT = viewType73;
    public static int BOOK_DETAIL_SINGLE_PIC = viewType42;
    /**
     * bookHeader and BOOK_DETAIL_SMALL share 76, and authorBookList and BOOK_DETAIL_AUTHOR_WORK
     * share 78. 77 and 79 each have a single name.
     */
    public static int bookHeader = 76;
    public static int BOOK_DETAIL_SMALL = 76;
    public static int BOOK_DETAIL_LARGE = 77;
    public static int authorBookList = 78;
    public static int BOOK_DETAIL_AUTHOR_WORK = 78;
    public static int BOOK_DETAIL_HORIZONTAL = 79;
    public static int INSERT_ALBUM = 80;
    /**
     * TYPE_LIST_TOP is 35, the value KeyValueListItem uses. TYPE_LIST_TYPE, TYPE_LIST_CENTER and
     * TYPE_LIST_TAG take 81 to 83.
     */
    public static int TYPE_LIST_TOP = viewType35;
    public static int TYPE_LIST_TYPE = 81;
    public static int TYPE_LIST_CENTER = 82;
    public static int TYPE_LIST_TAG = 83;
    public static int TYPE_TAIL = viewType69;
    /**
     * SECTION_DATA and FOLLOW_USER both equal 84, so rows using them cannot be told apart by
     * viewType; FOLLOW_GUEST takes 85.
     */
    public static int SECTION_DATA = 84;
    public static int FOLLOW_USER = 84;
    public static int FOLLOW_GUEST = 85;
}
