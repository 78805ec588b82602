/*
 * Key strings for intent extras. Each constant's name differs from the string it holds, so code
 * that reads an extra must use the constant rather than a literal typed from the name.
 */
package app.api;

public class ExtraKeys {

    /**
     * Extra 中用来告知完成时是否需要回到主页
     */
    public static final String EXTRA_JUMP_HOME = "JUMP_HOME_WHEN_FINISH";

    public static final String EXTRA_SPLASH_AD_ID = "SPLASH_AD_ID";
    public static final String EXTRA_SPLASH_AD_FINISH = "SPLASH_AD_FINISH_RELATION";

    public static final String EXTRA_SELECTED = "SELECTED_KEY";
    public static final String EXTRA_NIGHT_MODE = "IS_NIGHT_MODE";
    public static final String EXTRA_FROM_NOTIFICATION = "SOURCE_FROM_NOTIFICATION";
    public static final String EXTRA_VOTE_RESULT = "VOTE_RESULT";
    public static final String EXTRA_SKIN_INFO = "SKIN_INFO";
    public static final String EXTRA_AUDIO_UPDATE = "AUDIO_UPDATE_NOTIFY";
    public static final String EXTRA_ORDER_BUY_AD_MODE = "ORDER_BUY_AT_AD_MODE";
    public static final String EXTRA_ORDER_FINISH_BATCH = "ORDER_FINISH_BY_BATCH";

}
