/*
 * A role module built on RoleCard, with a title, button settings, a list type and its roles. Each
 * RoleContent adds a book id and a role id to RoleCard.RoleDetail. items starts empty.
 */
package i6;

import card.RoleCard;
import java.util.ArrayList;

/**
 * 角色模块：标题、“查看全部”按钮与角色列表
 */
public class RoleData extends RoleCard {
    public String title;
    public boolean showTitle;
    public boolean showButton;
    public String buttonText;
    public int listType;
    public ArrayList<RoleContent> items = new ArrayList<>();

    /** 模块中的一个角色 */
    public static class RoleContent extends RoleCard.RoleDetail {
        public int bookId;
        public String roleId;
    }
}
