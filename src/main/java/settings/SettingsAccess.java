/*
 * Thin accessors over the library's Singleton cache: a named setting from the shared Profile, or a
 * Profile cached per name.
 */
package settings;

import cn.hutool.setting.Setting;
import cn.hutool.setting.profile.Profile;

import cn.hutool.core.lang.Singleton;

public class SettingsAccess {
    public static Setting getSetting(String name) {
        return Singleton.get(Profile.class).getSetting(name);
    }

    public static Profile getProfile(String name) {
        return Singleton.get(Profile.class, name);
    }
}
