/*
 * Collects picker options by writing each chained call straight into a PickerConfig made in the
 * constructor, then starts MatisseActivity for a result through the builder's fragment or
 * activity. Several setters write the same fields, so the order of calls matters: the last call
 * that touches multiSelect or maxSelectableCount decides its value.
 */
package com.dralaro.reader.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dralaro.reader.matisse.internal.entity.CaptureStrategy;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.picker.PickerConfig;
import picker.MatisseBuilder;

/**
 * 选择器配置的链式构建：写入 PickerConfig 后以 startActivityForResult 打开 MatisseActivity
 */
public final class SelectionCreator {
    public final MatisseBuilder builder;
    public final PickerConfig config;

    /**
     * @param mimeTypes          可选的媒体类型
     * @param mediaTypeExclusive 是否只显示 mimeTypes 中的类型
     */
    public SelectionCreator(MatisseBuilder builder, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        this.builder = builder;
        this.config = PickerConfig.create();
        config.mimeTypes = mimeTypes;
        config.filterEnabled = mediaTypeExclusive;
    }

    /**
     * 单选：只能选一张，点击即选中
     */
    public SelectionCreator singleMode(boolean single) {
        // singleMode(true) turns off multi-select and caps the count at 1, while singleMode(false)
        // only turns multi-select on and keeps any maximum set earlier.
        config.multiSelect = !single;
        if (single) {
            config.maxSelectableCount = 1;
        }
        return this;
    }

    /**
     * 多选并显示选中序号
     */
    public SelectionCreator countable(boolean countable) {
        // Writes the same flag as singleMode, so countable(false) after singleMode(false) turns
        // multi-select off again, and the earlier maximum stays.
        config.multiSelect = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        // Zero or negative limits throw, so 1 is the smallest accepted value.
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        config.maxSelectableCount = maxSelectable;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        // The range is open at zero and closed at one: 0.5 and 1.0 pass, while 0 and 1.2 throw.
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        config.thumbnailScale = scale;
        return this;
    }

    /**
     * 选中后是否进入裁剪编辑
     */
    public SelectionCreator showEdit(boolean showEdit) {
        config.hasCrop = showEdit;
        return this;
    }

    public SelectionCreator selectedItems(List<Item> items) {
        // Copies the caller's list so later changes to it do not reach the config, and a null list
        // becomes an empty one.
        config.selectedItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        return this;
    }

    /**
     * 是否在“全部”相册首格显示拍照入口；照片经 FileProvider（config.fileProvider 的授权名）存入公共图片目录（file_paths 的 external-path）
     */
    public SelectionCreator capture(boolean enable) {
        config.captureEnabled = enable;
        config.showCapture = enable;
        // Enabling builds a public-storage strategy from the config's file provider authority, and
        // disabling clears the strategy.
        config.captureStrategy = enable ? new CaptureStrategy(true, config.fileProvider.authority) : null;
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = builder.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MatisseActivity.class);
        Fragment fragment = builder.getFragment();
        // When a fragment is present it starts the activity itself, so the result goes to that
        // fragment rather than to its activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
