/*
 * Drives the read-aloud notification through three static calls, and each one forwards to a
 * base-class send helper with TtsService.class as the target. showNotification posts the full
 * card, updatePlayState refreshes the chapter line and the button states, and stopService clears
 * the notification. The two overrides tell the base class which source type and which action
 * prefix this notification uses.
 */
package com.dralaro.reader.tts.ui;

import app.api.AppPaths;
import com.dralaro.reader.common.ui.service.AbsAudioNotificationService;

/**
 * 听书（TTS 朗读）通知栏实现
 */
public class TtsService extends AbsAudioNotificationService {

    public static void showNotification(String coverUrl,
                                        String chapterTitle,
                                        String bookTitle,
                                        String authorName,
                                        boolean isPlaying,
                                        boolean preEnabled,
                                        boolean nextEnabled) {
        // 标题为书名，内容为当前章节名；封面本地路径由 AppPaths.getTmpFilePath 得到
        AbsAudioNotificationService.sendShow(TtsService.class,
                bookTitle,
                chapterTitle,
                coverUrl,
                AppPaths.getTmpFilePath(coverUrl),
                isPlaying,
                preEnabled,
                nextEnabled);
    }

    /**
     * Unlike showNotification, this sends no book title and no cover, only the chapter title and
     * the play, previous and next flags.
     */
    public static void updatePlayState(String chapterTitle,
                                       boolean isPlaying,
                                       boolean preEnabled,
                                       boolean nextEnabled) {
        AbsAudioNotificationService.sendUpdate(TtsService.class, chapterTitle, isPlaying, preEnabled, nextEnabled);
    }

    public static void stopService() {
        AbsAudioNotificationService.sendClear(TtsService.class);
    }

    @Override
    public int getSourceType() {
        // 1：从阅读页朗读进入（SplashActivity 据此回到 ReadingActivity）
        return 1;
    }

    @Override
    public String getActionPrefix() {
        // MediaButtonController 监听的是空前缀的动作
        return "";
    }
}
