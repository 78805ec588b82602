/*
 * Presenter behind the share screen: onCreate copies the book and file details from the fragment's
 * arguments into fields, and shareTo then routes the chosen platform to a WeChat or QQ share, a
 * clipboard copy of the link, or saving the image file to shared storage. shareType selects the
 * content, 1 for a web page with title, description and cover, 2 or 3 for a local image file. Each
 * share request sent to WeChat or QQ also sets ReaderAdManager.adEnabled to false. The link and
 * download paths finish the screen themselves.
 */
package share2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.share.ui.fragment.ShareFragment;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

import account.VipUtil;
import app.ad.ReaderAdManager;
import app.callback.QQAuthApi;
import app.executor.AsyncExecutor;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.permission.PermissionUtils;
import app.permission.ToastUtil;
import app.ui.BitmapUtil;
import app.ui.DeviceUtil2;
import app.ui.ImageHelper;
import app.ui.TailData;
import share.ShareHelper;
import share.sdk.QqShareConfig;
import share.sdk.QqShareListener;
import share.sdk.WeChatShareConfig;

public class SharePresenter extends FragmentPresenter<ShareFragment> {

    /**
     * These strings are both the keys accepted by shareTo and the value appended as shareFrom in
     * the share link.
     */
    public static final String PLATFORM_WECHAT = "WeChat";
    public static final String PLATFORM_QQ = "QQ";
    public static final String PLATFORM_WECHAT_MOMENTS = "WeChatMoments";
    public static final String PLATFORM_LINK = "Link";
    public static final String PLATFORM_DOWNLOAD = "download";

    public int bookId;
    /**
     *  WebPage 类型用到
     */
    public String bookName;
    /**
     * Used as the thumbnail source for a WeChat web page and as imageUrl for a QQ web-page share.
     */
    public String coverUrl;
    /**
     * buildShareUrl appends "&shareFrom=..." directly, so this value is expected to already
     * contain a query string.
     */
    public String shareUrl;
    /**
     *  Image 类型用到
     */
    public String filePath;
    /**
     * 1 means web page, 2 or 3 means image; any other value sends nothing to WeChat but reaches
     * QQ's last branch.
     */
    public int shareType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments every field keeps its default, so shareType stays 0 and the string
        // fields stay null.
        Bundle data = getView().getArguments();
        if (data != null) {
            bookId = data.getInt("BUNDLE_KEY_SHARE_BOOK_ID");
            bookName = data.getString("BUNDLE_KEY_SHARE_BOOK_NAME");
            coverUrl = data.getString("BUNDLE_KEY_SHARE_COVER");
            shareUrl = data.getString("BUNDLE_KEY_SHARE_URL");
            filePath = data.getString("BUNDLE_KEY_FILE_PATH");
            shareType = data.getInt("BUNDLE_KEY_SHARE_TYPE");
        }
    }

    /**
     * Loading is shown on the calling thread, the copy runs on the background executor, and the
     * result is reported back on the UI thread.
     */
    private void saveImage() {
        ToastUtil.showLoading();
        AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (filePath == null) {
                    return;
                }
                // The millisecond timestamp in the name keeps repeated saves from overwriting each
                // other.
                final File file = new File(TailData.getSaveDir(), DateUtil.getNowMills() + "_bkn.jpg");
                boolean copy = FileUtil.copy(filePath, file);
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The copy can finish after the screen is gone, so the view is touched
                        // only while still attached.
                        if (isViewAttached()) {
                            ToastUtil.hideLoading();
                            if (copy) {
                                // Asks the media scanner to index the new file so it appears in
                                // gallery apps.
                                getView().getContext().sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
                                ToastUtil.showToast(ResourceUtil.getString(R.string.download_tips_success, ""));
                            } else {
                                ToastUtil.showToast(ResourceUtil.getString(R.string.download_tips_failed, ""));
                            }
                            getView().finish();
                        }
                    }
                });
            }
        });
    }

    private String getWxDescription() {
        return ResourceUtil.getString(R.string.share_books_wx_desc);
    }

    private String buildShareUrl(@NonNull String shareFrom) {
        // With a share link ending in "?id=5" and platform "QQ" the result ends in
        // "?id=5&shareFrom=QQ".
        return shareUrl + "&shareFrom=" + shareFrom;
    }

    private String getRecommendText(@NonNull String platform) {
        // The sharer's name plus a space is prefixed except for Moments or when the nickname is
        // empty, in which case the format gets an empty string.
        String name = !platform.equals(PLATFORM_WECHAT_MOMENTS) && !VipUtil.isNicknameEmpty() ? VipUtil.getDisplayName() + " " : "";
        return ResourceUtil.getString(R.string.share_books_recommend, name, bookName);
    }

    private void shareImageToWeChat(IWXAPI api, int scene) {
        String path = filePath;
        // The path is rewritten only when TailData reports that both the installed client accepts
        // file shares and a file URI is needed; otherwise the raw filePath is sent.
        if (TailData.supportsFileShare(api) && TailData.needsFileUri()) {
            path = TailData.getShareFilePath(getView().getContext(), filePath);
        }
        // 初始化一个 WXImageObject
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);
        // 初始化一个WXMediaMessage
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "image";
        req.scene = scene; // 0=朋友列表1=朋友圈
        req.message = msg;
        // 向微信发送请求
        api.sendReq(req);
        // Set right after the request is handed to WeChat, whether or not the user completes the
        // share.
        ReaderAdManager.adEnabled = false;
    }

    public void shareTo(String platform) {
        switch (platform) {
            // 处理微信链接到好友/朋友圈
            case PLATFORM_WECHAT:
                // Session and Timeline differ only in scene; both use the same recommend text,
                // description and a link tagged with the platform name.
                shareToWeChat(shareType, SendMessageToWX.Req.WXSceneSession, getRecommendText(platform), getWxDescription(), buildShareUrl(platform));
                break;
            case PLATFORM_WECHAT_MOMENTS:
                shareToWeChat(shareType, SendMessageToWX.Req.WXSceneTimeline, getRecommendText(platform), getWxDescription(), buildShareUrl(platform));
                break;

            // 处理复制链接
            case PLATFORM_LINK:
                DeviceUtil2.copyToClipboard(buildShareUrl(platform));
                ToastUtil.showToast(ResourceUtil.getString(R.string.share_copy_success));
                // The toast is shown even if the view has gone; only finishing needs it attached.
                if (isViewAttached()) {
                    getView().finish();
                }
                break;

            case PLATFORM_QQ:
                shareToQq(shareType, getRecommendText(PLATFORM_QQ), getWxDescription(), buildShareUrl(platform));
                break;

            case PLATFORM_DOWNLOAD:
                final String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                // Only the permissions still denied are requested, and a grant or refusal arrives
                // through the callback.
                String[] deny = PermissionUtils.getDeniedPermissions(permissions);
                if (deny.length == 0) {
                    saveImage();
                } else {
                    PermissionUtils.requestPermissionsInternal(deny, 0, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean value) {
                            if (value) {
                                saveImage();
                            } else {
                                ToastUtil.showToast(ResourceUtil.getString(R.string.download_tips_failed, ""));
                            }
                        }
                    });

                }
            // The download case falls through here, which only breaks.
            default:
                break;
        }
    }

    public void shareToQq(final int shareType, String title, String summary, String targetUrl) {
        // The installed check runs before anything else, so with no QQ client only a toast is
        // shown and no result is dispatched.
        QQAuthApi tencent = QqShareConfig.createTencent();
        Context context = ToastUtil.getContext().getApplicationContext();
        if (!tencent.isQQInstalled(context)) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.qq_not_support_uninstall));
            return;
        }

        Bundle params = new Bundle();
        params.putString("appName", ResourceUtil.getString(R.string.app_name));
        // The share is started from the current foreground Activity, not from the fragment;
        // without one nothing happens.
        Activity activity = AbsAppHelper.getCurActivity();
        if (activity == null) {
            return;
        }
        if (shareType == 1) {
            params.putString("title", title); //分享的标题
            params.putString("summary", summary);  //summary
            params.putString("targetUrl", targetUrl);   //跳转的URL
            params.putString("imageUrl", coverUrl);  //图片的URL

            tencent.shareToQQ(activity, params, new QqShareListener());
            ReaderAdManager.adEnabled = false;
        } else if (shareType == 2 || shareType == 3) {
            if (filePath == null) {
                return;
            }
            params.putString("imageLocalUrl", filePath);
            params.putInt("req_type", 5);

            tencent.shareToQQ(activity, params, new QqShareListener());
            ReaderAdManager.adEnabled = false;
        } else {
            if (filePath == null) {
                return;
            }
            params.putString("imageUrl", filePath);  //图片的URL
            params.putInt("req_type", 1);

            tencent.shareToQQ(activity, params, new QqShareListener());
            ReaderAdManager.adEnabled = false;
        }

    }

    public void shareToWeChat(int shareType, int scene, String title, String webDescription, String url) {
        IWXAPI api = WeChatShareConfig.createAndRegisterApi();
        // Besides the toast, the failure is reported through ShareHelper under the platform name
        // derived from the scene.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.fee_wx_not_support_uninstall));
            String platform = scene == SendMessageToWX.Req.WXSceneSession ? PLATFORM_WECHAT : PLATFORM_WECHAT_MOMENTS;
            ShareHelper.dispatchResult(platform, ResourceUtil.getString(R.string.fee_wx_not_support_uninstall));
            return;
        }
        if (shareType == 1) {

            WXWebpageObject webPage = new WXWebpageObject();
            WXMediaMessage message = new WXMediaMessage(webPage);
            // The request is only completed and sent once the cover image has loaded, inside the
            // callback below.
            webPage.webpageUrl = url;

            if (!TextUtils.isEmpty(title)) {
                message.title = title;
            }
            message.description = webDescription;

            final SendMessageToWX.Req request = new SendMessageToWX.Req();
            // The timestamp makes each transaction string distinct per request.
            request.transaction = "webpage" + DateUtil.getNowMills();
            request.scene = scene;
            ImageLoader.loadPathWithCallback(coverUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    // The cover is first limited in size, then compressed; if that yields no bytes
                    // the app icon is used as the thumbnail instead.
                    byte[] bmpData = ImageHelper.compressToBytes(BitmapUtil.limitMaxSize(bitmap), 32);
                    LogUtil.i("thumb Data", " " + bmpData.length);
                    if (bmpData.length == 0) {
                        Bitmap iconBitmap = ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_app_icon));
                        message.thumbData = ImageHelper.compressToBytes(iconBitmap, 32);
                    } else {
                        message.thumbData = bmpData;
                    }
                    request.message = message;
                    api.sendReq(request);
                    ReaderAdManager.adEnabled = false;
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    Bitmap bitmap = ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_app_icon));
                    message.thumbData = ImageHelper.compressToBytes(bitmap, 32);
                    request.message = message;
                    api.sendReq(request);
                    ReaderAdManager.adEnabled = false;
                }
            });
        } else if (shareType == 2 || shareType == 3) {
            if (filePath == null) {
                return;
            }
            shareImageToWeChat(api, scene);
        }
    }
}
