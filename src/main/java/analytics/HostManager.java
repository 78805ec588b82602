/*
 * Chooses and checks the API host. initHost sets ApiEndpoints.baseUrl from a system-property
 * override, or else from a preference flag that selects the main or backup host. verifyHost probes
 * the current host's check endpoint. If that works while the backup is in use, it probes the main
 * host and switches the flag back. If it fails, three more probes run in parallel and record
 * results in four shared static status fields. Each probe callback calls applyHostResult, which
 * acts only once all four fields are set: it then either switches the flag and prompts a restart,
 * or shows a toast, and resets the round.
 */
package analytics;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import config.PropsLoader;

import app.api.ApiEndpoints;
import app.dialog.DialogManager;
import app.net.SignedNetHelper;
import app.net.SilentCallback;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import ui.dialog.DialogCallback;

/**
 * 域名管理
 */
public class HostManager {
    // 主域名
    public static final String HOST_MAIN = "gt.main.example";
    // 备用域名
    public static final String HOST_BACKUP = "gt.backup.example";
    // 神策分析上报信息接口
    public static final String SENSORS_URL = "https://analytics.example/sa?project=production&token=SENSORS_TOKEN_PLACEHOLDER";
    private static final String LOG_TAG = "域名管理";
    // 主域名IP
    private static final String HOST_MAIN_IP = "203.0.113.10";
    // 备用域名IP
    private static final String HOST_BACKUP_IP = "203.0.113.20";

    // 当前状态暂时无响应状态
    public static final int STATE_NONE = 0;
    // 当前状态验证无效
    public static final int STATE_FAILED = -1;
    // 当前状态验证有效
    public static final int STATE_VALID = 2;
    // 验证中
    public static boolean verifying;

    /**
     * Each field starts as STATE_NONE, meaning no result yet. One verification round fills all
     * four, and applyHostResult clears them again. The flag verifying stays true while a round is
     * in flight.
     */
    public static int mainIpStatus = STATE_NONE;
    public static int backupIpStatus = STATE_NONE;
    public static int backupHostStatus = STATE_NONE;
    public static int mainHostStatus = STATE_NONE;

    public static String buildCheckUrl(boolean isBackup, boolean isIp) {
        // 设置了 reader.backend.url 时只验证该地址
        if (getBackendUrl() != null) {
            return getBackendUrl() + "user/out/gateway/check";
        }
        String host;
        if (isIp) {
            host = isBackup ? HOST_BACKUP_IP : HOST_MAIN_IP;
        } else {
            host = isBackup ? HOST_BACKUP : HOST_MAIN;
        }
        return "https://" + host + "/user/out/gateway/check";
    }

    /**
     * Logs with the same tag text as LOG_TAG.
     */
    public static void logHostMessage(String message) {
        LogUtil.i("域名管理", message);
    }

    /**
     * Called by each probe callback. Calls made before every status is known return without
     * effect.
     */
    public static void applyHostResult(boolean currentIsBackup) {
        //1. 四项验证都有结果后才处理
        if (mainHostStatus == STATE_NONE
                || backupHostStatus == STATE_NONE
                || mainIpStatus == STATE_NONE
                || backupIpStatus == STATE_NONE) {
            return;
        }

        // "Other" means main when the backup is current, and backup otherwise. Only the other
        // domain's result can trigger a switch; the IP results only choose between the two
        // remaining branches. Example: main is current, main failed, backup domain valid, so the
        // flag becomes true and the dialog is shown.
        boolean otherIsValid = (currentIsBackup ? mainHostStatus : backupHostStatus) == STATE_VALID;

        //2. 处理结果
        if (otherIsValid) {
            // 另一个域名有效，弹框提示用户
            logHostMessage("另一个域名有效，修改SP的值，同时弹窗处理");
            // The flag is stored before the dialog appears. onClick restarts the app whatever
            // button id it gets, so the next initHost builds baseUrl from the new host.
            ConfigKeys.hostPrefs.putBoolean("HOST_USE_BACKUP", !currentIsBackup);
            ToastUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String content = ResourceUtil.getString(R.string.host_switch_tips);
                    DialogManager dialogManager = ToastUtil.getDialogManager();
                    dialogManager.setCallback(new DialogCallback() {
                        @Override
                        public void onClick(int id, Object tag) {
                            ToastUtil.restartApp();
                        }
                    });
                    dialogManager.showTwoButtonMessage(content, null, null, ResourceUtil.getString(R.string.btn_ok), false);
                }
            });
        } else if (mainIpStatus == STATE_FAILED && backupIpStatus == STATE_FAILED) {
            // 两个ip地址都不可访问，不处理
            logHostMessage("两个ip地址都不可访问，不处理");
        } else {
            // 另一个域名也无效，toast提示
            logHostMessage("另一个域名也无效，toast处理");
            // Reached when the other domain failed but at least one IP probe succeeded.
            ToastUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(R.string.host_invalid_tips);
                }
            });
        }

        //3. 重置验证参数
        verifying = false;
        // Clearing all four fields and verifying lets the next verifyHost start a fresh round.
        mainHostStatus = STATE_NONE;
        backupHostStatus = STATE_NONE;
        mainIpStatus = STATE_NONE;
        backupIpStatus = STATE_NONE;
    }

    /**
     * 验证并初始化域名
     */
    public static void verifyHost() {
        // Skips when there is no network or a round is already running.
        if (NetUtil.isInvalid()) {
            LogUtil.i(LOG_TAG, "无网, 本次不处理");
            return;
        }
        if (verifying) {
            return;
        }

        //1. 判断当前域名是否可访问
        verifying = true;
        logHostMessage("开始验证...");
        // Read once and captured as final, so every callback in this round refers to the same
        // current host even if the stored flag changes meanwhile.
        final boolean currentIsBackup = ConfigKeys.hostPrefs.getBoolean("HOST_USE_BACKUP", false);
        final String url = buildCheckUrl(currentIsBackup, false);
        SignedNetHelper.getInstance().get(url, new SilentCallback<Object>() {
            @Override
            public void onResult(Object data, boolean cached) {
                // In the success path no status field is touched. Only a working main host, probed
                // while the backup is in use, changes the flag, and that takes effect on the next
                // start.
                if (currentIsBackup) {
                    // 当前是备用域名，继续验证主域名是否可访问
                    logHost("当前是备用域名，继续验证主域名...");
                    SignedNetHelper.getInstance().get(getCheckUrl(false, false), new SilentCallback<Object>() {
                        @Override
                        public void onResult(Object data, boolean cached) {
                            // 可访问，下次启动生效
                            logHost("主域名访问正常，修改SP的值以便下次启动生效");
                            ConfigKeys.hostPrefs.putBoolean("HOST_USE_BACKUP", false);
                            verifying = false;
                        }

                        @Override
                        public void onError(NetException e) {
                            logHost("主域名接口失败，不处理");
                            verifying = false;
                        }
                    });
                } else {
                    // 当前主域名可访问，无需操作
                    logHost("当前是主域名，访问正常，不处理");
                    verifying = false;
                }
            }

            @Override
            public void onError(NetException e) {
                // 当前域名无法访问，同时试探当前域名的ip、另一个域名及其ip
                logHost("当前域名无效，继续验证另一个域名 [当前域名：" + (currentIsBackup ? "备用域名" : "主域名") + "]");

                // 标记当前域名验证失败
                if (currentIsBackup) {
                    setBackupHostStatus(STATE_FAILED);
                } else {
                    setMainHostStatus(STATE_FAILED);
                }

                // 1、验证当前域名对应的ip
                SignedNetHelper.getInstance().get(getCheckUrl(currentIsBackup, true), new SilentCallback<Object>() {
                    @Override
                    public void onResult(Object data, boolean cached) {
                        if (currentIsBackup) {
                            setBackupIpStatus(STATE_VALID);
                        } else {
                            setMainIpStatus(STATE_VALID);
                        }
                        handleHostCheckResult(currentIsBackup);
                    }

                    @Override
                    public void onError(NetException e) {
                        if (currentIsBackup) {
                            setBackupIpStatus(STATE_FAILED);
                        } else {
                            setMainIpStatus(STATE_FAILED);
                        }
                        handleHostCheckResult(currentIsBackup);
                    }
                });
                // 2、验证另一个域名
                SignedNetHelper.getInstance().get(getCheckUrl(!currentIsBackup, false), new SilentCallback<Object>() {
                    @Override
                    public void onResult(Object data, boolean cached) {
                        // This probe targets the other domain, so with main current its result
                        // goes into backupHostStatus, and with backup current into mainHostStatus.
                        if (!currentIsBackup) {
                            setBackupHostStatus(STATE_VALID);
                        } else {
                            setMainHostStatus(STATE_VALID);
                        }

                        handleHostCheckResult(currentIsBackup);
                    }

                    @Override
                    public void onError(NetException e) {
                        if (!currentIsBackup) {
                            setBackupHostStatus(STATE_FAILED);
                        } else {
                            setMainHostStatus(STATE_FAILED);
                        }
                        handleHostCheckResult(currentIsBackup);
                    }
                });
                // 3、验证另一个域名对应的ip
                SignedNetHelper.getInstance().get(getCheckUrl(!currentIsBackup, true), new SilentCallback<Object>() {
                    @Override
                    public void onResult(Object data, boolean cached) {
                        // Same mapping as the other-domain probe, applied to the IP status fields.
                        if (!currentIsBackup) {
                            setBackupIpStatus(STATE_VALID);
                        } else {
                            setMainIpStatus(STATE_VALID);
                        }
                        handleHostCheckResult(currentIsBackup);
                    }

                    @Override
                    public void onError(NetException e) {
                        if (!currentIsBackup) {
                            setBackupIpStatus(STATE_FAILED);
                        } else {
                            setMainIpStatus(STATE_FAILED);
                        }
                        handleHostCheckResult(currentIsBackup);
                    }
                });
            }
        });
    }

    /**
     * Passes through to applyHostResult.
     */
    public static void handleHostCheckResult(boolean currentIsBackup) {
        applyHostResult(currentIsBackup);
    }

    /**
     * Stores the status and returns it. The same holds for the three setters below.
     */
    public static int setMainIpStatus(int statusValid) {
        mainIpStatus = statusValid;
        return mainIpStatus;
    }

    public static int setMainHostStatus(int statusValid) {
        mainHostStatus = statusValid;
        return mainHostStatus;
    }

    public static int setBackupIpStatus(int status) {
        backupIpStatus = status;
        return backupIpStatus;
    }

    public static int setBackupHostStatus(int status) {
        backupHostStatus = status;
        return backupHostStatus;
    }

    /**
     * Passes through to buildCheckUrl, so the override rule applies here too.
     */
    public static String getCheckUrl(boolean backup, boolean isIp) {
        return buildCheckUrl(backup, isIp);
    }

    public static void logHost(String message) {
        logHostMessage(message);
    }

    /**
     * 初始化baseUrl和sensorsUrl
     */
    public static void initHost() {
        // The override wins. Otherwise the stored flag picks the host. Either way baseUrl ends
        // with "/". sensorsUrl is always the fixed SENSORS_URL.
        boolean useBackup = ConfigKeys.hostPrefs.getBoolean("HOST_USE_BACKUP", false);
        ApiEndpoints.baseUrl = getBackendUrl() != null ? getBackendUrl() : "https://" + (useBackup ? HOST_BACKUP : HOST_MAIN) + "/";
        logHostMessage("初始化：" + ApiEndpoints.baseUrl);
        ApiEndpoints.sensorsUrl = SENSORS_URL;

    }

    /**
     * 设置 reader.backend.url（系统属性）指定的服务地址，以 / 结尾；未设置时为 null
     */
    public static String getBackendUrl() {
        // Reads the property again on every call. A blank value counts as unset. A trailing "/" is
        // added when missing, so "user/out/gateway/check" can be appended directly.
        String url = PropsLoader.loadSystem().getStr("reader.backend.url");
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
