package order;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import account.VipUtil;
import app.api.AppPaths;
import app.prefs.ConfigKeys;
import app.permission.ToastUtil;
import callback.ActionCallback;
import roledata.RoleShelfData;
import router.CardNavigator;

/**
 * The user's roles: the default role shown on the bookshelf, the costume chosen for each role,
 * the role's resource files (actions, pictures) and opening a role once it is unlocked. Choices
 * are kept per user in the user store.
 */
public class OrderLauncher {

    public static final String KEY_DEFAULT_ROLE = "ROLE_DEFAULT_ROLE_";
    public static final String KEY_COSTUME = "ROLE_SELECTED_COSTUME_";

    public static String userKey(String key) {
        return key + VipUtil.getUserName();
    }

    // ===================== default role =====================

    public static void setDefaultRole(Object roleId, Object roleName, Object avatarUrl, Object bookId, Object bookName,
                                      Object coverUrl, Object authorName, Object intro, Object tag, Object chatBackground,
                                      Object greeting, Object voiceId, boolean notify, Object extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("roleId", String.valueOf(roleId));
            json.put("name", String.valueOf(roleName));
            json.put("imageUrl", String.valueOf(avatarUrl));
            json.put("bookId", String.valueOf(bookId));
            ConfigKeys.USER_STORE.putString(userKey(KEY_DEFAULT_ROLE), json.toString());
        } catch (Exception ignored) {
        }
    }

    public static void clearDefaultRole() {
        ConfigKeys.USER_STORE.putString(userKey(KEY_DEFAULT_ROLE), "");
    }

    /** The default role, or null when none is set. */
    public static RoleShelfData getDefaultRole() {
        String text = ConfigKeys.USER_STORE.getString(userKey(KEY_DEFAULT_ROLE), "");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            RoleShelfData data = new RoleShelfData();
            data.roleId = json.optString("roleId");
            data.name = json.optString("name");
            data.imageUrl = json.optString("imageUrl");
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // ===================== costumes =====================

    public static String getSelectedCostumeId(String actorId) {
        return ConfigKeys.USER_STORE.getString(userKey(KEY_COSTUME + actorId + "_"), "");
    }

    public static void saveSelection(String actorId, String costumeId) {
        ConfigKeys.USER_STORE.putString(userKey(KEY_COSTUME + actorId + "_"), costumeId == null ? "" : costumeId);
    }

    // ===================== resources =====================

    public static File roleDir(String roleId) {
        return new File(AppPaths.getCardDir(), "role" + File.separator + roleId);
    }

    /** The role's resource files by name (file name without extension to path). */
    public static HashMap<String, String> loadRoleResources(String roleId, String roleName) {
        HashMap<String, String> files = new HashMap<>();
        File[] list = roleDir(roleId).listFiles();
        if (list != null) {
            for (File file : list) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                files.put(dot > 0 ? name.substring(0, dot) : name, file.getPath());
            }
        }
        return files;
    }

    /** Makes sure the role's resource directory exists, then reports ready on the main thread. */
    public static void prepare(String actorId, String costumeId, String sourceId, final ActionCallback callback) {
        roleDir(actorId).mkdirs();
        ToastUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** Opens the role once it is unlocked. */
    public static void launch(Object roleId, Object bookId, Object characterId, Object entrySource, Object orderSource,
                              Object price, Object balance, Object characterName, Object extra1, Object extra2,
                              Object userId, Object tag, boolean fromUnlock, Object extra) {
        CardNavigator.openActorDetail(characterId != null ? characterId : roleId);
    }
}
