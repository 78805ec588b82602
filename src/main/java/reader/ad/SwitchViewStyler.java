/*
 * Applies skin colours to a SwitchView in day mode. With a skin shown, it passes the skin's main,
 * default button and text colours; otherwise it passes the no-skin flag with zeros. Null arguments
 * and night mode leave the switch unchanged.
 */
package reader.ad;

import com.dralaro.reader.widget.widget.SwitchView;

/**
 * SwitchView 主题应用器
 *
 * <p>根据当前皮肤配置调整开关组件的配色。</p>
 */
public class SwitchViewStyler {

    public static void applyThemeToSwitch(SkinLoader host, SwitchView switchView) {
        // 根据皮肤配置应用SwitchView主题
        if (host == null || switchView == null) {
            return;
        }

        if (ReadConfig.isNightMode()) {
            return;
        }
        boolean isCustomSkin = host.isSkinShown();
        switchView.setCustomColors(
                isCustomSkin,
                isCustomSkin ? host.getSkin().mainColor : 0,
                isCustomSkin ? host.getSkin().btnDefaultColor : 0,
                isCustomSkin ? host.getSkin().text16Color : 0,
                isCustomSkin ? host.getSkin().btnDefaultColor : 0
        );
    }
}
