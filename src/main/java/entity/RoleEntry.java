package entity;

/**
 * 角色的一条更多信息（角色详情“更多”面板的一行）
 */
public class RoleEntry {
}
