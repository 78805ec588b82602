package settings;

import cn.hutool.setting.Setting;
import cn.hutool.setting.profile.Profile;

import util.ServiceLocator;

public class SettingsAccess {
    public static Setting getSetting2(String name) {
        return ServiceLocator.get(Profile.class).getSetting(name);
    }

    public static Profile getProfile(String name) {
        return ServiceLocator.get(Profile.class, name);
    }
}
