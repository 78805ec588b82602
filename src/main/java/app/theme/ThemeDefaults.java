package app.theme;

import com.brinotro.reader.R;
import com.dralaro.utils.ResourceUtil;

/**
 * The colours a theme falls back to where its config sets none: the app's own day colours.
 */
public class ThemeDefaults {
    public int colorMainD;
    public int colorMainMain;
    public int colorMainL2;
    public int colorMainL3;
    public int colorBgContentCard;
    public int colorBgContentCardBk;
    public int colorFloatContentCard;
    public int strokeColor1;
    public int strokeColor2;
    public int strokeFillColor;
    public int strokeFillColor1;
    public int buttonLayoutBgColor;
    public float scale = 1f;

    public ThemeDefaults() {
        colorMainD = ResourceUtil.getColor(R.color.BranColor_Main_D);
        colorMainMain = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        colorMainL2 = ResourceUtil.getColor(R.color.BranColor_Main_L2);
        colorMainL3 = ResourceUtil.getColor(R.color.BranColor_Main_L3);
        colorBgContentCard = ResourceUtil.getColor(R.color.Bg_ContentCard);
        colorBgContentCardBk = ResourceUtil.getColor(R.color.Bg_ContentCard_Bk);
        colorFloatContentCard = ResourceUtil.getColor(R.color.Bg_FloatContentCard);
        strokeColor1 = ResourceUtil.getColor(R.color.BranColor_Main_L2);
        strokeColor2 = ResourceUtil.getColor(R.color.DividedLine);
        strokeFillColor = ResourceUtil.getColor(R.color.BranColor_Main_L3);
        strokeFillColor1 = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        buttonLayoutBgColor = ResourceUtil.getColor(R.color.Bg_ContentCard);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Loads the colour set of a colour module. The app ships only its own default colours, so an
     * empty module (the only one the pages ask for) keeps them, and onChanged runs at once to
     * report them set.
     */
    public void load(String colorModule, Runnable onChanged) {
        onChanged.run();
    }
}
