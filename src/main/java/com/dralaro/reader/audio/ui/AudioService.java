/*
 * Exposes static entry points for the audio playback notification. Each one forwards to
 * AbsAudioNotificationService with AudioService.class so the request is addressed to this service.
 * The overrides supply this service's source type and action prefix.
 */
package com.dralaro.reader.audio.ui;

import app.api.AppPaths;
import com.dralaro.reader.common.ui.service.AbsAudioNotificationService;

/**
 * @description: 听书通知栏实现
 */
public class AudioService extends AbsAudioNotificationService {
    public static void showNotification(String bookName,
                                        String authorName,
                                        String bookCoverUrl,
                                        boolean needOpenPage,
                                        boolean hasPreChapter,
                                        boolean hasNextChapter) {
        // Besides the cover URL, it passes AppPaths.getTmpFilePath of that URL, a local path
        // derived from it.
        AbsAudioNotificationService.sendShow(AudioService.class,
                bookName,
                authorName,
                bookCoverUrl,
                AppPaths.getTmpFilePath(bookCoverUrl),
                needOpenPage,
                hasPreChapter,
                hasNextChapter);
    }

    public static void updateNotification(String bookName,
                                          boolean needOpenPage,
                                          boolean hasPreChapter,
                                          boolean hasNextChapter) {
        // An update carries only the book name and the page and chapter-navigation flags, with no
        // author or cover.
        AbsAudioNotificationService.sendUpdate(AudioService.class, bookName, needOpenPage, hasPreChapter, hasNextChapter);
    }

    public static void shutdown() {
        AbsAudioNotificationService.sendClear(AudioService.class);
    }

    @Override
    public int getSourceType() {
        return 2;
    }

    @Override
    public String getActionPrefix() {
        return "audio";
    }
}
