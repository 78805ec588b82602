package app.view.item;

import app.recycler.ListItem;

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

    public int renewType;
    public double price;
    public double originalPrice;
    public String duration;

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
}
