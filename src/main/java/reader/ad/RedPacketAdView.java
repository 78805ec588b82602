/*
 * A red packet card for the reading page, inflated on the first bindAd call and measured and laid
 * out by hand. bindAd fills the texts from a ChapterTextElement, lays out the root at the given
 * size and saves the packet area in touchRect. onTouch passes events into the inflated layout and
 * acts on taps inside touchRect, either opening the redeem page or toasting the current status.
 * The element's index field holds the claim status, which updateStatus rewrites from a server
 * code.
 */
package reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.reader.chapter.ChapterTextElement;
import app.ui.ImageHelper;
import reader.ReadEngine;

import com.dralaro.reader.theme.ThemeConstraintLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.reader.user.ui.widget.CommonUserIdentity;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 插屏广告View
 *
 */
public class RedPacketAdView extends AbsAdView<ChapterTextElement> {

    public ThemeLinearLayout rootLayout;
    public ThemeLinearLayout headlineLayout;
    public ThemeTextView headlineTitle;
    public ThemeLinearLayout userLayout;
    public ThemeImageView avatarView;
    public ThemeTextView userNick;
    public CommonUserIdentity userIdentity;
    public ThemeTextView recommendText;
    public ImageView redBagIcon;
    public ThemeConstraintLayout redPacketLayout;
    public ThemeTextView titleText;
    public ThemeTextView descText;
    public ThemeTextView tipText;

    public int maxWidth;
    /**
     * Packet area used for tap tests in onTouch; it is created together with rootLayout, so
     * onTouch's null check on rootLayout also covers it, and it is refreshed on each relayout.
     */
    public Rect touchRect;
    /**
     * Name of the last bound element; when it changes, all texts are bound again.
     */
    public String adId;
    public ChapterTextElement adData;
    /**
     * Last status index shown; starting at -1 makes sure the first bind applies a status.
     */
    public int status = -1;
    public Context context;
    /**
     * Set from a 28dp dimension when the layout is inflated; used as the avatar load size and in
     * the nickname width.
     */
    public int spacing;

    public RedPacketAdView(@NonNull ReadEngine readEngine, @NonNull Context context) {
        super(readEngine, context, ChapterTextElement.class);
        this.context = context;
        this.maxWidth = ResourceUtil.getDimen(R.dimen.dp_240);
    }

    @Override
    public ViewGroup getAdView() {
        return rootLayout;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Every event goes into the root layout first so its child views see it, but only an ACTION_UP
     * they consumed that lands in touchRect acts. Index 0 or 3 reports a click and opens the
     * redeem page with the element's imageUrl; any other index only toasts its status text. Any
     * ACTION_UP whose y lies strictly inside touchRect's vertical range also returns true, even
     * outside its x range or when not consumed.
     */
    @Override
    public boolean onTouch(ChapterTextElement data, MotionEvent event) {
        boolean result = false;
        if (rootLayout != null) {
            boolean isConsume = rootLayout.dispatchTouchEvent(event);
            int y = (int) event.getY();
            if (isConsume && event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                if (touchRect.contains(x, y)) {
                    if (data.index == 0 || data.index == 3){
                        reportAdClick("\u7ea2\u5305", "\u7ea2\u5305", data.name);
                        AppRouter.openRedeemCode(data.imageUrl, true, 18);
                    }else {
                        ToastUtil.showToast(getStatusText(data.index));
                    }
                }
                result = true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y > touchRect.top && y < touchRect.bottom) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Views are created once, then the data is applied in layers. A new name binds all texts
     * again, a new status changes the tip text and alpha, and a switch of page-turn mode changes
     * the top padding; any of these, or a change of width or padding, triggers a new measure. A
     * null element after inflation just returns, so the earlier content stays shown.
     */
    @Override
    public void bindAd(boolean force, @Nullable final ChapterTextElement data, int width, int height,
                     int paddingHorizontal) {
        super.bindAd(force, data, width, height, paddingHorizontal);
        // 初始化View
        if (rootLayout == null) {
            spacing = ResourceUtil.getDimen(R.dimen.dp_28);
            rootLayout =
                    (ThemeLinearLayout) LayoutInflater.from
                            (context).inflate(R.layout.read_page_chapter_ad_red_packet, null);
            userLayout = rootLayout.findViewById(R.id.layout_redpacket_user);
            headlineLayout = rootLayout.findViewById(R.id.layout_redpacket_headline);
            headlineTitle = rootLayout.findViewById(R.id.tv_headline_title);
            avatarView = rootLayout.findViewById(R.id.iv_redpacket_avatar);
            userNick = rootLayout.findViewById(R.id.tv_user_nick);
            // Nickname width leaves room for spacing, a 38dp dimension, both horizontal paddings
            // and half a spacing: with width 1000, spacing 84, 38dp as 114 and padding 48, the
            // limit is 1000 - (84 + 114 + 96 + 42) = 664.
            userNick.setMaxWidth(width - (spacing + ResourceUtil.getDimen(R.dimen.dp_38) + paddingHorizontal * 2 + spacing / 2));
            userIdentity = rootLayout.findViewById(R.id.iv_user_identity);
            recommendText = rootLayout.findViewById(R.id.tv_redpacket_recommend);
            redBagIcon = rootLayout.findViewById(R.id.ic_redbag);
            redPacketLayout = rootLayout.findViewById(R.id.layout_redpacket);
            redPacketLayout.setClickable(true);
            touchRect = new Rect();
            titleText = rootLayout.findViewById(R.id.tv_redpacket_title);
            descText = rootLayout.findViewById(R.id.tv_redpacket_desc);
            tipText = rootLayout.findViewById(R.id.tv_redpacket_tip);
            // force picks the night icon here, as it does in the night-mode block at the end.
            redBagIcon.setImageDrawable(ImageHelper.loadVectorDrawable(force ? R.drawable.ic_redbag_night : R.drawable.ic_redbag));
        }

        if (data == null) {
            return;
        }
        boolean needLayout = false;

        if (!TextUtils.equals(adId, data.name)) {
            adId = data.name;
            needLayout = true;
            // The user row shows only when subtitle is not empty; it then uses icon as the
            // nickname, count as the identity type and label as the recommendation, and loads the
            // avatar from url at spacing by spacing pixels.
            if (TextUtils.isEmpty(data.subtitle)) {
                userLayout.setVisibility(View.GONE);
            } else {
                userLayout.setVisibility(View.VISIBLE);
                userNick.setText(data.icon);
                userIdentity.setIdentityType(data.count);
                recommendText.setText(data.label);
                ImageLoader.loadPathFull(data.url, imageListener, spacing, spacing, ImageLoader.getDefaultConfig());
            }
            if (TextUtils.isEmpty(data.title)) {
                headlineLayout.setVisibility(View.GONE);
            } else {
                headlineLayout.setVisibility(View.VISIBLE);
                headlineTitle.setText(data.title);
            }
            titleText.setText(data.description);
            descText.setText(data.extra);
            // After a new name with an unchanged index, this is the only line that refreshes the
            // tip text.
            tipText.setText(getStatusText(data.index));
        }
        if (status != data.index) {
            status = data.index;
            tipText.setText(getStatusText(status));
            // Index 0 and 3 are the states that onTouch also sends to the redeem page; all other
            // states are dimmed to 0.7.
            if (data.index == 0 || data.index == 3){
                redPacketLayout.setAlpha(1f);
            }else {
                redPacketLayout.setAlpha(0.7f);
            }
            needLayout = true;
        }

        boolean fullScreen = ReadConfig.isScrollPageTurn();
        // Top padding above zero marks a layout last built for scroll page turning, so a mismatch
        // with the current mode forces a relayout.
        boolean isShowFull = rootLayout.getPaddingTop() > 0;
        needLayout =
                (fullScreen && !isShowFull) || (!fullScreen && isShowFull) || needLayout;

        if (needLayout || rootLayout.getWidth() != width || rootLayout.getPaddingLeft() != paddingHorizontal) {
            adData = data;
            int paddingTop = 0;
            if (fullScreen) {
                paddingTop = AppConstants.DP_12;
            }
            rootLayout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
            int MeasureSpecW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            // Width is exact, but height is AT_MOST, so the card keeps its natural height up to
            // the given limit.
            int MeasureSpecH =
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
            rootLayout.measure(MeasureSpecW, MeasureSpecH);
            rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());
            // The visible rect is read after layout so that it matches the new size and padding.
            redPacketLayout.getGlobalVisibleRect(touchRect);
            // 可见区域顶部为0时，补上在父布局中的偏移
            if (touchRect.top == 0) {
                int deltaY = redPacketLayout.getTop();
                touchRect.offset(0, deltaY);
            }
        }
        // 夜间模式
        if (rootLayout.setNightMode(force)) {
            userIdentity.setAlpha(force ? 0.5f : 1.0f);
            avatarView.setAlpha(force ? 0.5f : 1.0f);
            redBagIcon.setImageDrawable(ImageHelper.loadVectorDrawable(force ? R.drawable.ic_redbag_night : R.drawable.ic_redbag));
        }
    }
    /**
     * Status 1 and 2 have their own texts; 0 and every other value, 3 included, fall back to the
     * unclaimed text.
     */
    public String getStatusText(int status) {
        String statusText = ResourceUtil.getString(R.string.read_red_packet_tip_status_un_give);
        if (status == 0) {
            statusText = ResourceUtil.getString(R.string.read_red_packet_tip_status_un_give);
        } else if (status == 1) {
            statusText = ResourceUtil.getString(R.string.read_red_packet_tip_status_has_give);
        } else if (status == 2) {
            statusText = ResourceUtil.getString(R.string.read_red_packet_tip_status_empty);
        }

        return statusText;
    }

    /**
     * Drawable results are ignored; only a loaded bitmap sets the avatar and then calls
     * onAdPageChanged.
     */
    public ImageCallback imageListener = new ImageCallback() {
        @Override
        public void onDrawableLoaded(String path, @Nullable Drawable drawable) {

        }

        @Override
        public void onBitmapLoaded(String path, @NonNull Bitmap bmp) {
            avatarView.setImageBitmap(bmp);
            onAdPageChanged();
        }
    };

    /**
     * Maps a server code onto adData's index: the three listed codes set 1, the other listed code
     * sets 2, and any other code leaves it as it is. Tip and alpha are updated directly but status
     * is not, so if the next bindAd gets this same element, it sees a changed index and applies
     * the same values again. onAdPageChanged runs even for unmatched codes, and nothing happens
     * until a relayout has set adData.
     */
    public void updateStatus(int code) {

        if (adData == null){
            return;
        }
        if (code == 1 || code == 10003 || code == 10019){
            adData.index = 1;
            String status = getStatusText(1);
            redPacketLayout.setAlpha(0.7f);
            tipText.setText(status);
        }else if(code == 1004){
            adData.index = 2;
            String status = getStatusText(2);
            redPacketLayout.setAlpha(0.7f);
            tipText.setText(status);
        }

        onAdPageChanged();
    }
}
