package entity;

import itemtype.HolderTypes;
import w3.RoleDetailInfo;

/**
 * 角色的一条更多信息（角色详情“更多”面板的一行）
 * <p>
 * One of the user's roles listed in the "more" panel of a role's page; shown by
 * RoleDetailViewHolder, so it is a {@link RoleDetailInfo} of type {@link HolderTypes#ROLE_DETAIL}.
 */
public class RoleEntry extends RoleDetailInfo {

    public RoleEntry() {
        viewType = HolderTypes.ROLE_DETAIL;
    }
}
