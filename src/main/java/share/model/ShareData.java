/*
 * Value holder for one share request: title, text, cover image URL, target link, local image path
 * and share type. sent starts false for every new instance.
 */
package share.model;

public class ShareData {
    public String title; // 标题
    public String content; // 内容
    public String imageUrl; // 封面
    public String targetUrl; // 跳转路径
    public String path; // 本地图片路径
    public int shareType; // 分享类型
    public boolean sent; // 是否发送过该数据

    public ShareData(String title, String content, String coverUrl, String targetUrl, String filePath, int shareType) {
        this.title = title;
        this.content = content;
        this.imageUrl = coverUrl;
        this.targetUrl = targetUrl;
        this.path = filePath;
        this.shareType = shareType;
        this.sent = false;
    }
}
