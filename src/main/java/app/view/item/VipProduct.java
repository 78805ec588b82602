package app.view.item;

import app.recycler.ListItem;
import app.ui.NumberParser;

/**
 * A VIP product (membership level) as the VIP pages show it: names and pictures, the two
 * agreements (purchase, auto-renew), its level and type, display colours, and the price fields of
 * the VIP centre list.
 */
public class VipProduct extends ListItem {
    public String id;
    public String frequencyId;
    public String name;
    public String desc;
    public String iconUrl;
    public String cornerMarkUrl;
    public String backgroundUrl;
    public String displayImageUrl;
    public String agreementInfo;
    public String renewAgreementInfo;
    public String vipLevel;
    public int vipType;
    public String resourceType;
    public String sortWeight;
    public String showDialog;
    public String dialogContent;
    public String colors;

    // the gear (price row) selected on this product's page; 0 until the user picks another
    public int defaultIndex;

    // price fields of the VIP centre list: renewType 1 is auto-renew; productType "6" shows the
    // discount text in the brand colour; rechargeType 2 is a first-recharge offer and any other
    // non-zero type a discount offer (0: no tag); showCountDown shows the time left until
    // countDownEndTime (server time, ms)
    public int renewType;
    public double price;
    public double originalPrice;
    public String duration;
    public String productType;
    public String discountText;
    public int rechargeType;
    public boolean showCountDown;
    public long countDownEndTime;

    public VipProduct(String id, String frequencyId, String name, String desc, String iconUrl, String cornerMarkUrl,
                      String backgroundUrl, String displayImageUrl, String agreementInfo, String renewAgreementInfo,
                      String vipLevel, int vipType, String resourceType, String sortWeight, String showDialog,
                      String dialogContent, String colors) {
        this.id = id;
        this.frequencyId = frequencyId;
        this.name = name;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.cornerMarkUrl = cornerMarkUrl;
        this.backgroundUrl = backgroundUrl;
        this.displayImageUrl = displayImageUrl;
        this.agreementInfo = agreementInfo;
        this.renewAgreementInfo = renewAgreementInfo;
        this.vipLevel = vipLevel;
        this.vipType = vipType;
        this.resourceType = resourceType;
        this.sortWeight = sortWeight;
        this.showDialog = showDialog;
        this.dialogContent = dialogContent;
        this.colors = colors;
    }

    /** Whether the row shows a recharge tag (first recharge or discount). */
    public boolean hasRechargeTag() {
        return rechargeType != 0;
    }

    /** Time left of the offer at this server time, as mm:ss or h:mm:ss (00:00 once over). */
    public String getCountDownText(long serverTimeMillis) {
        return NumberParser.formatDuration((countDownEndTime - serverTimeMillis) / 1000);
    }
}
