package model;

import app.recycler.ListItem;

/**
 * 角色列表的一项
 */
public class RoleItem extends ListItem {
}
