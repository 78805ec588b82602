/*
 * List item filled by CardExchangePresenter.parseItem: a prize, its card cost, and the receiver
 * fields the server sends with it.
 */
package q1;

import app.recycler.ListItem;

/**
 * 可兑换的奖品；需要收货地址时带着已保存的收货信息
 */
public class CardExchangeItem extends ListItem {
    public String prizeId;
    public String prizeName;
    public String prizeImage;
    public int cost;
    public boolean needAddress;
    public String receiverName;
    public String receiverPhone;
    public String province;
    public String city;
    public String district;
    public String street;
    public String detailAddress;
    public String postcode;
}
