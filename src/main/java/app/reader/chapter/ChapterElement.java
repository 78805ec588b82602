/*
 * Base for elements placed under chapter content, holding name, type, position and display state;
 * the constructor derives a flag mask from the type.
 */
package app.reader.chapter;

import app.api.AppConstants;

/**
 * 内容下面添加的业务
 */
public abstract class ChapterElement {
    public static final int TYPE_KIND_0 = 0;

    public static final int TYPE_KIND_1 = 1;

    public static final int TYPE_KIND_2 = 2;

    public static final int TYPE_KIND_3 = 3;

    public static final int TYPE_KIND_99 = 99;

    public String name;
    public int type;
    public int position;
    public int sortOrder;

    public int delayMillis;

    /**
     * 按类型设置的标志位
     */
    public int flags;

    public boolean loaded;

    public boolean visible = false;

    public boolean locked = false;

    public boolean autoOpen;

    public int targetType;

    public ChapterElement(String name, int type) {
        this.name = name;
        this.type = type;
        autoOpen = false;
        targetType = 0;

        // Flag masks per type: 0 gives 15, 1 gives 9, 2 gives 3 with autoOpen set and targetType
        // set to DP_48, 3 gives 12, and 99 gives 3; any other type leaves flags at 0.
        if (type == TYPE_KIND_0) {
            flags |= 1;
            flags |= 2;
            flags |= 4;
            flags |= 8;
        } else if (type == TYPE_KIND_1) {
            flags |= 1;
            flags |= 8;
        } else if (type == TYPE_KIND_2) {
            flags |= 1;
            flags |= 2;
            autoOpen = true;
            targetType = AppConstants.DP_48;
        } else if (type == TYPE_KIND_3) {
            flags |= 4;
            flags |= 8;
        } else if (type == TYPE_KIND_99) {
            flags |= 1;
            flags |= 2;
        }
    }
}
