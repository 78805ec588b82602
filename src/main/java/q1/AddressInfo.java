/*
 * Plain list item for one delivery address; every field is public and filled by whoever builds the
 * list.
 */
package q1;

import app.recycler.ListItem;

/**
 * 收货地址（地址列表的一项）
 */
public class AddressInfo extends ListItem {
    public String id;
    /** 收货人 */
    public String name;
    public String phone;
    public String province;
    public String city;
    public String district;
    public String detailAddress;
    public boolean isDefault;
}
