/*
 * Holds app-wide constants as static finals: key strings, small mode and flag codes, ratios and
 * design sizes, then dimensions, text sizes and colours read through ResourceUtil, the status bar
 * height from BarUtil, and last the alias names that copy those values. Each resource-backed field
 * is read once, when the class is first initialized, and keeps that value for the rest of the
 * process. A static initializer may name a field by its simple name only if that field is declared
 * above it, so the compiler rejects any alias moved above its source.
 */
package app.api;

import android.graphics.Color;

import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class AppConstants {

  /**
   * id键值
   */
  public static final String PARAGRAPH_ID_KEY = "paragraphId";
  /**
   * Key strings for ids in bundles and intents; lookups match the string exactly, so the sender
   * and the receiver must both use the same constant.
   */
  public static final String CHARACTER_ID_KEY = "characterId";
  public static final String SERIES_ID_KEY = "seriesId";
  public static final String CARD_ID_KEY = "cardId";


  public static final String BOY_GIRL_ACTIVITY = "boyGirlActivity";
  public static final String SELECT_EPISODE_ACTIVITY = "selectEpisoDeActivity";

  /**
   * intent传递参数
   */
  public static final String VIDEO_END_FROM_BUNDLE = "BUNDLE_FROM_VIDEO_END_ACTIVITY";

  /**
   * Three mode codes 0, 1 and 2; MODE_NONE equals an int field's default value, so an int that was
   * never set reads as MODE_NONE.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_FIRST = 1;
  public static final int MODE_SECOND = 2;

  /**
   * Flags are strings rather than ints or booleans: FLAG_ON is "1", FLAG_OFF is "2" and FLAG_NONE
   * is "0". So "0" means none, not off. Compare them with equals, because a string that was parsed
   * or received is a different object and == fails on it.
   */
  public static final String FLAG_ON = "1";
  public static final String FLAG_OFF = "2";
  public static final String FLAG_NONE = "0";

  /**
   * Tab types start at 1, so a zero tab type matches neither constant.
   */
  public static final int TAB_TYPE_ONE = 1;
  public static final int TAB_TYPE_TWO = 2;

  /**
   * 比例乘数
   */
  public static final float RATIO_SMALL = 0.16f; // 16/(100)
  public static final float RATIO_MEDIUM = 0.6f; // 6/(10)
  public static final float RATIO_LOW = 0.3f; // 3/(10)
  public static final float RATIO_HALF = 0.5f;// 0.5

  /**
   * Plain ints for a 153 by 76 cover, about 2.01 to 1 wide; they don't come from resources.
   */
  public static final int COVER_WIDTH = 153;
  public static final int COVER_HEIGHT = 76;


  /**
   * Fixed reference size of 1080 by 1920, a 9:16 portrait ratio, the same on every device.
   */
  public static final int DESIGN_WIDTH = 1080;
  public static final int DESIGN_HEIGHT = 1920;

  /**
   * Four names but only two values: SMALL and MEDIUM are both 256, and LARGE and XLARGE are both
   * 512. Comparing a size against them can't tell the two members of a pair apart.
   */
  public static final int IMAGE_SIZE_SMALL = 256;
  public static final int IMAGE_SIZE_MEDIUM = 256;
  public static final int IMAGE_SIZE_LARGE = 512;
  public static final int IMAGE_SIZE_XLARGE = 512;


  /**
   * More key strings, matched case-sensitively as written.
   */
  public static final String CHANNEL_ID_KEY = "channelId";
  public static final String TALK_ID_KEY = "talkId";
  public static final String TOPIC_ID_KEY = "topicId";
  public static final String BOOK_ID_KEY = "bookId";
  public static final String CHAPTER_ID_KEY = "chapterId";
  public static final String AD_ID_KEY = "ADId";

  public static final String CHAPTER_NAME_KEY = "chapterName";

  /**
   * One field per R.dimen resource, each read once at class init as an int; the number in a
   * field's name follows its resource name. DP_400 is copied below by ROUND_RADIUS, BUTTON_RADIUS
   * and INDICATOR_CORNER_RADIUS.
   */
  public static final int DP_400 = ResourceUtil.getDimen(R.dimen.dp_400);

  public static final int DP_68 = ResourceUtil.getDimen(R.dimen.dp_68);

  public static final int DP_62 = ResourceUtil.getDimen(R.dimen.dp_62);

  public static final int DP_60 = ResourceUtil.getDimen(R.dimen.dp_60);

  public static final int DP_56 = ResourceUtil.getDimen(R.dimen.dp_56);

  public static final int DP_50 = ResourceUtil.getDimen(R.dimen.dp_50);

  public static final int DP_48 = ResourceUtil.getDimen(R.dimen.dp_48);

  public static final int DP_46 = ResourceUtil.getDimen(R.dimen.dp_46);

  public static final int DP_42 = ResourceUtil.getDimen(R.dimen.dp_42);

  public static final int DP_40 = ResourceUtil.getDimen(R.dimen.dp_40);

  public static final int DP_38 = ResourceUtil.getDimen(R.dimen.dp_38);

  public static final int DP_36 = ResourceUtil.getDimen(R.dimen.dp_36);

  public static final int DP_34 = ResourceUtil.getDimen(R.dimen.dp_34);

  public static final int DP_32 = ResourceUtil.getDimen(R.dimen.dp_32);

  public static final int DP_30 = ResourceUtil.getDimen(R.dimen.dp_30);

  public static final int DP_28 = ResourceUtil.getDimen(R.dimen.dp_28);

  public static final int DP_27 = ResourceUtil.getDimen(R.dimen.dp_27);

  public static final int DP_26 = ResourceUtil.getDimen(R.dimen.dp_26);

  public static final int DP_25 = ResourceUtil.getDimen(R.dimen.dp_25);

  public static final int DP_24 = ResourceUtil.getDimen(R.dimen.dp_24);

  public static final int DP_22 = ResourceUtil.getDimen(R.dimen.dp_22);

  public static final int DP_20 = ResourceUtil.getDimen(R.dimen.dp_20);

  public static final int DP_18 = ResourceUtil.getDimen(R.dimen.dp_18);

  public static final int DP_16 = ResourceUtil.getDimen(R.dimen.dp_16);

  public static final int DP_14 = ResourceUtil.getDimen(R.dimen.dp_14);

  public static final int DP_13 = ResourceUtil.getDimen(R.dimen.dp_13);

  public static final int DP_12 = ResourceUtil.getDimen(R.dimen.dp_12);

  public static final int DP_10 = ResourceUtil.getDimen(R.dimen.dp_10);

  public static final int DP_9 = ResourceUtil.getDimen(R.dimen.dp_9);

  public static final int DP_8 = ResourceUtil.getDimen(R.dimen.dp_8);

  public static final int DP_6 = ResourceUtil.getDimen(R.dimen.dp_6);

  public static final int DP_5 = ResourceUtil.getDimen(R.dimen.dp_5);

  public static final int DP_4 = ResourceUtil.getDimen(R.dimen.dp_4);

  public static final int DP_3 = ResourceUtil.getDimen(R.dimen.dp_3);

  public static final int DP_2 = ResourceUtil.getDimen(R.dimen.dp_2);

  public static final int DP_1 = ResourceUtil.getDimen(R.dimen.dp_1);

  /**
   * Even zero is read from the dp_0 resource rather than written as 0; DEFAULT_POPUP_OFFSET copies
   * it.
   */
  public static final int DP_0 = ResourceUtil.getDimen(R.dimen.dp_0);

  /**
   * The shared horizontal page margin that many alias names below copy. Changing this resource
   * moves all of them together; re-pointing one alias changes only that one.
   */
  public static final int COMMON_PAGE_MARGIN_HOR = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);

  public static final int DP_54 = ResourceUtil.getDimen(R.dimen.dp_54);

  /**
   * Reads the same dp_56 resource as DP_56, so the two are always equal.
   */
  public static final int DP_56_WIDE = ResourceUtil.getDimen(R.dimen.dp_56);

  /**
   * TextSize
   */
  public static final int TEXT_SIZE_NORMAL_1 = ResourceUtil.getDimen(R.dimen.TextSize_Normal1);

  /**
   * Text sizes are dimension resources read with getDimen, like the spacing fields. The aliases
   * pick from this set, e.g. TEXT_SIZE_BODY, TEXT_SIZE_HINT and QUOTE_TEXT_SIZE all use
   * TEXT_SIZE_NORMAL_3.
   */
  public static final int TEXT_SIZE_NORMAL_2 = ResourceUtil.getDimen(R.dimen.TextSize_Normal2);

  public static final int TEXT_SIZE_NORMAL_3 = ResourceUtil.getDimen(R.dimen.TextSize_Normal3);

  public static final int TEXT_SIZE_NORMAL_4 = ResourceUtil.getDimen(R.dimen.TextSize_Normal4);

  public static final int TEXT_SIZE_NORMAL_5 = ResourceUtil.getDimen(R.dimen.TextSize_Normal5);

  public static final int TEXT_SIZE_NORMAL_6 = ResourceUtil.getDimen(R.dimen.TextSize_Normal6);

  public static final int TEXT_SIZE_HEADER_2 = ResourceUtil.getDimen(R.dimen.TextSize_Header2);

  public static final int TEXT_SIZE_HEADER_3 = ResourceUtil.getDimen(R.dimen.TextSize_Header3);

  public static final int TEXT_SIZE_HEADER_4 = ResourceUtil.getDimen(R.dimen.TextSize_Header4);

  public static final int TEXT_SIZE_HEADER_5 = ResourceUtil.getDimen(R.dimen.TextSize_Header5);

  /**
   * Text colours as colour ints from R.color. The aliases map them to roles: Text_80 for
   * COLOR_TEXT_PRIMARY and SECTION_TITLE_TEXT_COLOR; Text_60 for COLOR_TEXT_SECONDARY,
   * INFO_TEXT_COLOR and DESC_TEXT_COLOR; Text_40 for COLOR_TEXT_HINT; Text_16 for COLOR_DIVIDER;
   * Text_FloatWhite for COLOR_BUTTON_TEXT.
   */
  public static final int COLOR_TEXT_FLOAT_WHITE = ResourceUtil.getColor(R.color.Text_FloatWhite);
  public static final int COLOR_TEXT_80 = ResourceUtil.getColor(R.color.Text_80);
  public static final int COLOR_TEXT_60 = ResourceUtil.getColor(R.color.Text_60);
  public static final int COLOR_TEXT_40 = ResourceUtil.getColor(R.color.Text_40);
  public static final int COLOR_TEXT_16 = ResourceUtil.getColor(R.color.Text_16);

  /**
   * Placed after DP_8 so that the simple-name reference compiles; it holds the same value as DP_8.
   */
  public static final int DEFAULT_SPACING = DP_8;

  /**
   * 状态栏高度
   */
  public static final int STATUS_BAR_HEIGHT = BarUtil.getStatusBarHeight();

  /**
   * Colours parsed from hex literals, not from resources, so they don't vary with resource
   * configuration. A malformed string makes Color.parseColor throw IllegalArgumentException, which
   * fails initialization of the whole class.
   */
  public static final int COLOR_PRIMARY = Color.parseColor("#4d7a80");
  public static final int COLOR_SECONDARY = Color.parseColor("#6E9296");

  /**
   * Layout names the screens read. Each takes the common dimension, text size or colour above that
   * fits its use (page side margin, card padding, capsule radius, ...); declared last so the values
   * they copy are already set.
   */
  public static final int TEXT_VERTICAL_PADDING = DP_6;
  public static final int ROW_SPACING = DP_8;
  /**
   * Aliases with the same source are equal ints, e.g. HORIZONTAL_PADDING, PADDING_H and
   * SIDE_MARGIN all equal COMMON_PAGE_MARGIN_HOR. To make one of them differ, point that alias at
   * another value rather than editing the shared resource.
   */
  public static final int HORIZONTAL_PADDING = COMMON_PAGE_MARGIN_HOR;
  public static final int NUMBER_SPACING = DP_4;
  public static final int TEXT_SIZE = TEXT_SIZE_NORMAL_4;
  public static final int NUMBER_BASELINE_OFFSET = DP_1;
  public static final int ROUND_RADIUS = DP_400;
  public static final int BULLET_TOP_LIMIT = DP_60;
  public static final int PADDING_HORIZONTAL = COMMON_PAGE_MARGIN_HOR;
  public static final int PADDING_H = COMMON_PAGE_MARGIN_HOR;
  public static final int SIDE_MARGIN = COMMON_PAGE_MARGIN_HOR;
  /**
   * DIVIDER_HEIGHT and NUMBER_BASELINE_OFFSET both copy DP_1, so they change together.
   */
  public static final int DIVIDER_HEIGHT = DP_1;
  public static final int ICON_SIZE = DP_24;
  public static final int LINE_SPACING = DP_6;
  public static final int MARGIN_MEDIUM = DP_12;
  public static final int ROW_HEIGHT = DP_20;
  public static final int BLOCK_HEIGHT = DP_60;
  public static final int ARROW_MARGIN = DP_4;
  public static final int SECTION_SPACING = DP_24;
  public static final int TEXT_SIZE_SMALL = TEXT_SIZE_NORMAL_5;
  public static final int CORNER_SIZE = DP_8;
  public static final int TAG_AREA_HEIGHT = DP_22;
  public static final int TEXT_SIZE_TAG = TEXT_SIZE_NORMAL_6;
  public static final int TAG_PADDING = DP_16;
  public static final int TAG_ROW_SPACING = DP_8;
  public static final int DIVIDER_MARGIN = DP_16;
  public static final int TEXT_SIZE_HEADER = TEXT_SIZE_HEADER_4;
  public static final int HEADER_HEIGHT = DP_48;
  public static final int MORE_TEXT_MARGIN = COMMON_PAGE_MARGIN_HOR;
  public static final int COMMENT_TEXT_X = DP_16;
  public static final int STAR_SPACING = DP_2;
  public static final int STAR_TEXT_MARGIN = DP_4;
  public static final int PAG_SIZE = DP_24;
  /**
   * Reads the card corner resource directly instead of copying a DP_ field; CARD_RADIUS further
   * down reads the same resource, so the two are equal.
   */
  public static final int CARD_CORNER_RADIUS = ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius);
  public static final int CORNER_RADIUS = DP_12;
  public static final int MENU_ITEM_MARGIN_RIGHT = DP_8;
  public static final int FLOAT_CARD_HEIGHT = DP_40;
  public static final int MENU_TITLE_RIGHT_MARGIN = COMMON_PAGE_MARGIN_HOR;
  public static final int BUTTON_RADIUS = DP_400;
  public static final int PAGE_MARGIN_HOR = COMMON_PAGE_MARGIN_HOR;
  public static final int ICON_RIGHT_EDGE = COMMON_PAGE_MARGIN_HOR;
  public static final int PADDING_HOR = COMMON_PAGE_MARGIN_HOR;
  public static final int HORIZONTAL_MARGIN = COMMON_PAGE_MARGIN_HOR;
  public static final int CARD_RADIUS = ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius);
  public static final int PULL_THRESHOLD = DP_50;
  public static final int LOADING_OFFSET = DP_40;
  public static final int CARD_MARGIN = COMMON_PAGE_MARGIN_HOR;
  public static final int SCROLL_PADDING = COMMON_PAGE_MARGIN_HOR;
  public static final int PAGE_MARGIN = COMMON_PAGE_MARGIN_HOR;
  public static final int PANEL_CORNER_RADIUS = DP_16;
  public static final int CARD_PADDING = DP_12;
  public static final int PAGE_HORIZONTAL_MARGIN = COMMON_PAGE_MARGIN_HOR;
  public static final int SMALL_ICON_SIZE = DP_12;
  public static final int TEXT_LINE_GAP = DP_4;
  public static final int ARROW_GAP = DP_4;
  public static final int ICON_TEXT_GAP = DP_4;
  public static final int SPACE_SMALL = DP_12;
  public static final int SPACE_PAGE = COMMON_PAGE_MARGIN_HOR;
  public static final int SPACE_CARD = DP_16;
  public static final int SPACE_TINY = DP_4;
  public static final int SPACE_MINI = DP_2;
  public static final int ICON_SIZE_TINY = DP_16;
  public static final int SPACE_MENU_TOP = DP_24;
  public static final int ICON_SIZE_CONTROL = DP_48;
  public static final int ICON_SIZE_MENU = DP_24;
  /**
   * Read straight from its own titlebar_height resource, once at class init like the others.
   */
  public static final int TITLE_BAR_HEIGHT = ResourceUtil.getDimen(R.dimen.titlebar_height);
  public static final int DP_MARGIN_EDGE = COMMON_PAGE_MARGIN_HOR;
  /**
   * A zero offset, taken from the dp_0 resource value.
   */
  public static final int DEFAULT_POPUP_OFFSET = DP_0;
  public static final int SIDE_PADDING = COMMON_PAGE_MARGIN_HOR;
  public static final int CLOSE_ICON_SIZE = DP_24;
  public static final int BUTTON_CORNER_RADIUS = DP_8;
  public static final int INDICATOR_CORNER_RADIUS = DP_400;
  public static final int DESC_CORNER_RADIUS = DP_8;
  public static final int DOUBT_ICON_SIZE = DP_14;
  /**
   * Selected titles use Header4 and unselected ones use Normal1, so switching selection changes
   * the size by the difference between these two resources.
   */
  public static final int TITLE_TEXT_SIZE_SELECTED = TEXT_SIZE_HEADER_4;
  public static final int TITLE_TEXT_SIZE_NORMAL = TEXT_SIZE_NORMAL_1;
  public static final int TAB_CORNER_RADIUS = DP_12;
  public static final int PAGE_PADDING = COMMON_PAGE_MARGIN_HOR;
  public static final int PAGE_PADDING_VERTICAL = DP_16;
  public static final int CARD_PADDING_HORIZONTAL = DP_16;
  public static final int CARD_PADDING_TOP = DP_16;
  public static final int TEXT_SIZE_TITLE = TEXT_SIZE_HEADER_4;
  /**
   * Colour aliases copy ints that were already resolved above, so they share the values fixed at
   * class init.
   */
  public static final int COLOR_TEXT_PRIMARY = COLOR_TEXT_80;
  public static final int TEXT_SIZE_BODY = TEXT_SIZE_NORMAL_3;
  public static final int COLOR_TEXT_SECONDARY = COLOR_TEXT_60;
  public static final int SIGN_PADDING_TOP = DP_16;
  public static final int SIGN_PADDING_BOTTOM = DP_16;
  public static final int SIGN_MARGIN_BOTTOM = DP_12;
  public static final int ITEM_SPACING = DP_8;
  public static final int COLOR_DIVIDER = COLOR_TEXT_16;
  public static final int TEXT_SIZE_LABEL = TEXT_SIZE_NORMAL_2;
  public static final int BUTTON_PADDING_VERTICAL = DP_6;
  public static final int TEXT_SIZE_SUBTITLE = TEXT_SIZE_NORMAL_1;
  public static final int COLOR_BUTTON_TEXT = COLOR_TEXT_FLOAT_WHITE;
  public static final int TEXT_SIZE_TITLE_BAR = TEXT_SIZE_HEADER_5;
  public static final int PAGE_PADDING_HORIZONTAL = COMMON_PAGE_MARGIN_HOR;
  public static final int MARGIN_EDGE = COMMON_PAGE_MARGIN_HOR;
  public static final int TEXT_SIDE_MARGIN = DP_8;
  public static final int RANK_SIDE_MARGIN = DP_12;
  public static final int TAB_INDICATOR_WIDTH = DP_16;
  public static final int PADDING_RIGHT = COMMON_PAGE_MARGIN_HOR;
  public static final int ITEM_GAP = DP_12;
  public static final int PADDING_SMALL = DP_8;
  public static final int DRAWABLE_PADDING = DP_2;
  public static final int BUTTON_MARGIN_TOP = DP_16;
  public static final int PADDING_MEDIUM = DP_12;
  public static final int COLOR_TEXT_HINT = COLOR_TEXT_40;
  public static final int TEXT_SIZE_HINT = TEXT_SIZE_NORMAL_3;
  public static final int CARD_GAP = DP_8;
  public static final int TOP_MARGIN = DP_16;
  public static final int SECTION_TITLE_MARGIN = DP_16;
  public static final int SECTION_TITLE_TEXT_SIZE = TEXT_SIZE_HEADER_4;
  public static final int SECTION_TITLE_TEXT_COLOR = COLOR_TEXT_80;
  public static final int SPACING_LARGE = DP_16;
  public static final int SPACING_MEDIUM = DP_8;
  public static final int SPACING_SMALL = DP_4;
  public static final int INFO_TEXT_COLOR = COLOR_TEXT_60;
  public static final int INFO_TEXT_SIZE = TEXT_SIZE_NORMAL_5;
  public static final int QUOTE_TEXT_SIZE = TEXT_SIZE_NORMAL_3;
  public static final int BOOK_NAME_TEXT_SIZE = TEXT_SIZE_NORMAL_1;
  public static final int DESC_BOTTOM_MARGIN = DP_10;
  /**
   * No DP_15 field exists above, so this alias reads the dp_15 resource itself.
   */
  public static final int QUOTE_BOTTOM_PADDING = ResourceUtil.getDimen(R.dimen.dp_15);
  public static final int DESC_TEXT_COLOR = COLOR_TEXT_60;
  public static final int DESC_TEXT_SIZE = TEXT_SIZE_NORMAL_4;
  public static final int IMAGE_RADIUS = DP_8;
  public static final int EDGE_MARGIN = COMMON_PAGE_MARGIN_HOR;
  public static final int BUTTON_TOP_MARGIN = DP_24;
  public static final int RIGHT_MARGIN = DP_12;
  public static final int BACK_BUTTON_TOP_OFFSET = DP_8;
  /**
   * MARGIN_RIGHT and RIGHT_MARGIN both copy DP_12 and hold the same value.
   */
  public static final int MARGIN_RIGHT = DP_12;

}
