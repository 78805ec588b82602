/*
 * The world page's role module as a list item. Each nested RoleItem holds a role's id, name, tag,
 * description, avatar and like count.
 */
package model;

import app.recycler.ListItem;

/**
 * 世界页角色模块
 */
public class WorldRoleInfo extends ListItem {
    /** 一个角色 */
    public static class RoleItem extends ListItem {
        public String id;
        public String name;
        public String tag;
        public String description;
        public String avatarUrl;
        public int likeCount;
    }
}
