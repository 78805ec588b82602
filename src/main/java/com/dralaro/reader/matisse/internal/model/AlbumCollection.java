/*
 * Builds the album list off the main thread. It scans the media store once, groups the rows by
 * folder into a MatrixCursor whose first row is the all-media album, and hands that cursor to the
 * callbacks on the main thread. onCreate must run before loadAlbums, because without the activity
 * reference loadAlbums does nothing. Only the first cursor is delivered; any later result, or any
 * result arriving after onDestroy, is closed and dropped.
 */
package com.dralaro.reader.matisse.internal.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dralaro.reader.matisse.internal.entity.Album;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import app.picker.PickerConfig;

/**
 * 在后台查询媒体库，按目录汇总为相册列表（首行为“全部”），结果交回主线程
 */
public class AlbumCollection {
    public static final String STATE_CURRENT_SELECTION = "state_current_selection";

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    /**
     * Held weakly, so once the activity has been collected loadAlbums returns without querying.
     */
    public WeakReference<Activity> contextRef;
    public AlbumCallbacks callbacks;
    public int currentSelection;
    public boolean loadFinished;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onCreate(Activity activity, AlbumCallbacks callbacks) {
        this.contextRef = new WeakReference<>(activity);
        this.callbacks = callbacks;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Restores the index that onSaveInstanceState stored. A null bundle keeps the current
        // value.
        currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    public void onDestroy() {
        if (callbacks != null) {
            // Tells the callbacks to reset before dropping them. A load that finishes later sees
            // null callbacks and closes its cursor.
            callbacks.onAlbumReset();
        }
        callbacks = null;
    }

    public void loadAlbums() {
        Activity activity = contextRef == null ? null : contextRef.get();
        if (activity == null) {
            return;
        }
        final ContentResolver resolver = activity.getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor albums = queryAlbums(resolver);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the check and the setting of loadFinished
                        // happen in posting order. A second load, or a load after onDestroy,
                        // closes its cursor instead of delivering it.
                        if (callbacks == null || loadFinished) {
                            albums.close();
                            return;
                        }
                        loadFinished = true;
                        callbacks.onAlbumLoad(albums);
                    }
                });
            }
        }, "AlbumCollection").start();
    }

    /**
     * 查询媒体库并按 bucket 汇总；只选视频时查视频库，否则查图片库
     */
    public static Cursor queryAlbums(ContentResolver resolver) {
        boolean videoOnly = PickerConfig.getDefault().isVideoOnly();
        Uri contentUri = videoOnly ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // _id first: the album list's CursorAdapter needs it
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, Album.COLUMN_URI, Album.COLUMN_COUNT};
        MatrixCursor result = new MatrixCursor(columns);

        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        long total = 0;
        Cursor cursor = null;
        try {
            // Sorted newest first, so the first row seen supplies the cover for both the all-media
            // album and each folder.
            cursor = resolver.query(contentUri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String bucketId = cursor.getString(1);
                String bucketName = cursor.getString(2);
                String uri = ContentUris.withAppendedId(contentUri, id).toString();
                if (allCover == null) {
                    allCover = uri;
                }
                total++;
                Object[] row = buckets.get(bucketId);
                if (row == null) {
                    // Each new folder row gets an _id equal to its order of first appearance (1,
                    // 2, 3…), since 0 belongs to the all-media row. LinkedHashMap keeps that order
                    // for output.
                    buckets.put(bucketId, new Object[]{buckets.size() + 1L, bucketId, bucketName, uri, 1L});
                } else {
                    // The count sits as a Long in slot 4, so three photos in one folder leave that
                    // row at 3.
                    row[4] = (Long) row[4] + 1;
                }
            }
        } catch (Exception ignored) {
            // 没有读取权限或媒体库不可用时只返回“全部”
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The all-media row is always added, even after a failed query, and then has a null cover
        // and a total of 0.
        result.addRow(new Object[]{0L, Album.ALBUM_ID_ALL, Album.ALBUM_NAME_ALL, allCover, total});
        for (Object[] row : buckets.values()) {
            result.addRow(row);
        }
        return result;
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }
}
