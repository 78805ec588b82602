/*
 * Shows a full-screen thank-you letter as a PAG animation and drives it as a small state machine.
 * show() reads the current user's stored letter record, fills the title, author and topic id, and
 * plays the intro. Every touch goes to onTouchEvent, where a tap in START either closes the
 * envelope or fetches the topic content and plays the open animation. A tap in OPEN either closes
 * the letter or plays the detail animation. The PAG listener reacts to the end of the CLOSE and
 * DETAIL animations, and fades in the reply label partway through the open animation. The state
 * field is shared by touch handling, the listener and the network callback.
 */
package com.dralaro.reader.homeframe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.DateUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.bookinfo.TextMeasureUtil;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.ui.AnimUtil;
import app.ui.NumberParser;
import app.ui.TextFormatter;
import account.VipUtil;
import analytics.AnalyticsHelper;
import net.ellazo.Param;
import reader.persist.ThanksInfoStore;

import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGText;
import org.libpag.PAGView;

/**
 * The state field takes one of four constants. START and OPEN react to taps, while CLOSE and
 * DETAIL only wait for their animation to end.
 */
public class ThanksView extends FrameLayout {

    /**
     * 最开始状态，显示收到感谢信
     */
    private static final int STATE_START = 1;
    /**
     * 打开信之后，打开信
     */
    private static final int STATE_OPEN = 2;
    /**
     * 关闭，播放关闭动画
     */
    private static final int STATE_CLOSE = 99;
    /**
     * 查看详情，播放详情动画
     */
    private static final int STATE_DETAIL = 98;
    /**
     * 感谢信标题
     */
    public String topicTitle = "";
    /**
     * 感谢人
     */
    public String author = "";
    /**
     * 话题id
     */
    public String topicId = "";
    /**
     * 回帖内容
     */
    public String replyContent;
    /**
     * 状态
     */
    public int state = STATE_START;
    /**
     * pagview
     */
    public PAGView pagView;
    /**
     * View宽度
     */
    public int viewWidth;
    /**
     * View高度
     */
    public int viewHeight;
    /**
     * 回复文案
     */
    public TextView replyTextView;
    /**
     * Start状态问候语：“To”
     */
    public String greeting;
    /**
     * 按下坐标x
     */
    public int downX;
    /**
     * 按下坐标y
     */
    public int downY;
    /**
     * 触摸点击事件可以忽略的移动距离
     */
    public int touchSlop;
    /**
     * 外边距
     */
    public int textMargin;
    /**
     * 底部边距偏移量
     */
    public int bottomOffset;
    /**
     * true表示发生移动
     */
    public boolean moved;
    /**
     * 关闭回调
     */
    public ThanksCallback callback;
    /**
     * 动画有进度之后才开始显示回信文案
     */
    public boolean animStarted = false;
    /**
     * pag动画监听
     */
    public PAGView.PAGViewListener pagListener = new PAGView.PAGViewListener() {

        @Override

        public void onAnimationStart(PAGView pagView) {

        }


        @Override

        public void onAnimationEnd(PAGView pagView) {
            // Only DETAIL and CLOSE act here. When the START intro or the OPEN animation ends,
            // nothing happens and the view keeps its last frame until the next tap.
            switch (state) {
                case STATE_DETAIL:
                    // 跳转详情页
                    AppRouter.openTopicDetailNewActivity(topicId);

                    if (callback != null) {
                        callback.onChange();
                    }
                    break;
                case STATE_CLOSE:
                    setVisibility(GONE);

                    if (callback != null) {
                        callback.finish();
                    }
                    break;
            }
        }


        @Override

        public void onAnimationCancel(PAGView pagView) {

        }


        @Override

        public void onAnimationRepeat(PAGView pagView) {

        }


        @Override

        public void onAnimationUpdate(PAGView pagView) {
            // The animStarted latch is set here and nowhere else, so the reply label appears and
            // onLetterShown fires at most once per view instance.
            if (state == STATE_OPEN && pagView.getProgress() > 0.45f && !animStarted) {
                animStarted = true;
                // The view changes are posted through ToastUtil.runOnUiThread, because this update
                // callback comes from the PAG view.
                ToastUtil.runOnUiThread(() -> {
                    AnimUtil.animateAlphaSimple(replyTextView, 300, 0, 1);
                    replyTextView.setVisibility(VISIBLE);
                    // The padding adds textMargin on each side, so the label box is textWidth +
                    // 2*textMargin wide. Its left edge is therefore center - textWidth/2 -
                    // textMargin. For example, with viewWidth 1080, textMargin 54 and a text width
                    // of 200, it is 540 - 100 - 54 = 386.
                    replyTextView.setTranslationX(viewWidth / 2.0f - textMargin - TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.to_reply_author),
                            ResourceUtil.getDimen(R.dimen.TextSize_Normal3), false) / 2.0f);
                    // The label's top sits bottomOffset above the view's bottom edge. The label is
                    // dp_28 tall and bottomOffset is dp_50, so it fits inside the view.
                    replyTextView.setTranslationY(viewHeight - bottomOffset);
                });

                // This runs on the listener's thread, not inside the posted block, so the callback
                // can fire before the label becomes visible.
                if (callback != null) {
                    callback.onLetterShown(replyContent, author);
                }
            }
        }
    };

    public ThanksView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ThanksView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThanksView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Intercepting every event keeps the PAG view and the label from ever receiving touches, so
     * all input goes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private void initView(Context context) {
        // The greeting is built once at construction, so it keeps the display name from that
        // moment.
        greeting = "To：" + VipUtil.getDisplayName();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        textMargin = ResourceUtil.getDimen(R.dimen.dp_18);
        int textHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        bottomOffset = ResourceUtil.getDimen(R.dimen.dp_50);
        setBackgroundColor(Color.TRANSPARENT);
        // The PAG view is screen width * 16/9 tall and aligned to the bottom, for example 1080 ->
        // 1920. This is why the tap areas are measured up from the bottom in units of the width.
        FrameLayout.LayoutParams pagViewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenWidth() * 16 / 9f));
        pagViewLp.gravity = Gravity.BOTTOM;

        pagView = new PAGView(context);
        pagView.addListener(pagListener);
        addView(pagView, pagViewLp);

        replyTextView = new TextView(context);
        replyTextView.setGravity(Gravity.CENTER);
        replyTextView.setPadding(textMargin, 0, textMargin, 0);
        replyTextView.setText(ResourceUtil.getString(R.string.to_reply_author));
        replyTextView.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText));
        replyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        replyTextView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_thanks_reply_start_end_radius_14));
        replyTextView.setVisibility(GONE);
        FrameLayout.LayoutParams replyParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textHeight);
        addView(replyTextView, replyParams);
    }

    /**
     * The state is set before loading, so the touch handling and the listener see the new state at
     * once. Text layers 0, 1 and 2 get the greeting, the title and the author, cut to 15, 10 and 7
     * characters plus "...". For example, a 12-character title keeps its first 10 characters plus
     * "..." inside 《》. The composition is rewound to 0 and played.
     */
    private void playPag(int state, String path) {
        this.state = state;
        PAGFile pagFile = PAGFile.Load(ToastUtil.getContext().getAssets(), path);

        PAGText text = pagFile.getTextData(0);
        text.text = greeting.length() > 15 ? greeting.substring(0, 15) + "..." : greeting;
        pagFile.replaceText(0, text);

        text = pagFile.getTextData(1);
        text.text = "《" + (topicTitle.length() > 10 ? topicTitle.substring(0, 10) + "..." : topicTitle) + "》";
        text.fauxBold = true;
        pagFile.replaceText(1, text);

        text = pagFile.getTextData(2);
        text.text = ResourceUtil.getString(R.string.author) + "：" + (author.length() > 7 ? author.substring(0, 7) + "..." : author);
        text.fauxBold = true;
        pagFile.replaceText(2, text);

        pagView.setComposition(pagFile);
        pagView.setProgress(0f);
        pagView.play();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture counts as a tap only if it never moved more than touchSlop on either axis.
        // Once moved is true it stays true until the next ACTION_DOWN, and ACTION_UP then does
        // nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    moved = Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    break;
                }
                switch (state) {
                    case STATE_START:
                        // 点中关闭区域则关闭，否则打开信封
                        if (event.getX() >= viewWidth - viewWidth * 95 / 477f
                                && event.getX() <= viewWidth - viewWidth * 15 / 477f
                                && event.getY() >= viewHeight - viewWidth * 290 / 477f
                                && event.getY() <= viewHeight - viewWidth * 210 / 477f) {
                            ThanksInfoStore.trackPopupClick(topicId, "关闭");
                            closeWithoutLetter();
                        } else {
                            ThanksInfoStore.trackPopupClick(topicId, "打开");
                            openLetter();
                        }
                        break;
                    case STATE_OPEN:
                        // 点中关闭区域则关闭，否则查看详情
                        if (event.getX() >= viewWidth - viewWidth * 138 / 477f
                                && event.getX() <= viewWidth - viewWidth * 60 / 477f
                                && event.getY() >= viewHeight - viewWidth * 671 / 477f
                                && event.getY() <= viewHeight - viewWidth * 587 / 477f) {
                            ThanksInfoStore.trackPopupClick(topicId, "关闭");
                            closeWithLetter();
                        } else {
                            ThanksInfoStore.trackPopupClick(topicId, "查看详情");
                            changeLetter();
                        }
                        break;
                }
                break;
        }
        // Every event is consumed. Taps in CLOSE or DETAIL fall through the inner switch and are
        // ignored.
        return true;
    }

    /**
     * 打开信封
     */
    private void openLetter() {
        // When the network is unavailable, the state is not changed, so the user can tap again to
        // retry.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.topicDetailUrl, new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.handle_error)) {
            @Override
            public void onResult(JSONObject json, boolean cached) {
                super.onResult(json, cached);
                // The response is dropped if the state has left START while the request was in
                // flight, for example after dismiss(). This stops the open animation from
                // replacing a close animation.
                if (state != STATE_START) {
                    return;
                }
                JSONObject topic = json.optJSONObject("topic");
                if (topic != null) {
                    // optString gives an empty string when "content" is missing, which leads to
                    // the error toast below.
                    replyContent = topic.optString("content");

                    if (!TextUtils.isEmpty(replyContent)) {
                        if (callback != null) {
                            callback.onOpen();
                        }
                        playPag(STATE_OPEN, "pag/thanks/thanks_letter_open.pag");
                    } else {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.handle_error));
                    }
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.handle_error));
                }
            }
        }, Param.ofType1("topicId", topicId));
    }

    /**
     * 查看详情
     */
    private void changeLetter() {
        // 渐隐回复文案
        AnimUtil.animateAlphaSimple(replyTextView, 300, 1, 0);
        // onClose fires at the start of the detail animation, and onChange fires only when that
        // animation ends.
        if (callback != null) {
            callback.onClose();
        }
        playPag(STATE_DETAIL, "pag/thanks/thanks_letter_change.pag");
    }

    /**
     * 关闭已打开的信封
     */
    private void closeWithLetter() {
        // The reply label fades out together with the close animation. The listener hides the
        // whole view and calls finish when the animation ends.
        AnimUtil.animateAlphaSimple(replyTextView, 300, 1, 0);
        if (callback != null) {
            callback.onClose();
        }
        playPag(STATE_CLOSE, "pag/thanks/thanks_letter_close.pag");
    }

    /**
     * 关闭未打开的信封
     */
    private void closeWithoutLetter() {
        // The reply label was never shown in START, so there is no fade here and no onClose;
        // finish still fires when the animation ends.
        playPag(STATE_CLOSE, "pag/thanks/thanks_letter_close_nothing.pag");
    }

    /**
     * 外部开始时调用
     */
    public void show(ThanksCallback callback) {
        // The default "____0" splits into ["", "", "", "", "0"], which is 5 parts, giving empty
        // fields and a count of 0. Any other number of parts leaves the fields as they were and
        // the count at 0.
        String thanksInfo = ConfigKeys.USER_STORE.getString(VipUtil.getUserName() + "_USER_THANKS_INFO", "____0"); // 标题_作者_topicId_日期_次数
        int currCount = 0;
        if (!TextUtils.isEmpty(thanksInfo) && thanksInfo.contains("_")) {
            String[] split = thanksInfo.split("_");
            if (split.length == 5) {
                topicTitle = split[0];
                author = split[1];
                topicId = split[2];
                currCount = NumberParser.parseInt(split[4]);
            }
        }

        // After the intro starts, the record is rewritten as "___<date>_<count+1>". This clears
        // the title, author and id but keeps counting; for example, a count of 2 becomes
        // "___<date>_3".
        this.callback = callback;
        playPag(STATE_START, "pag/thanks/thanks_letter_in.pag");
        // 保存显示时的时间
        ConfigKeys.USER_STORE.putString(VipUtil.getUserName() + "_USER_THANKS_INFO", "___" + TextFormatter.formatDate(DateUtil.getNowMills()) + "_" + (currCount + 1));

        // 统计
        AnalyticsHelper.track("popup_Show", "popupType", "感谢信", "itemId", topicId);
    }

    /**
     * 关闭之前调用
     */
    public void dismiss() {
        // This only acts in START or OPEN. In CLOSE or DETAIL an animation is already heading to
        // its end handling.
        switch (state) {
            case STATE_START:
                closeWithoutLetter();
                break;
            case STATE_OPEN:
                closeWithLetter();
                break;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The right and bottom edges are stored as width and height for the tap areas and the
        // label placement. They stay 0 until the first layout.
        viewWidth = right;
        viewHeight = bottom;
    }

    /**
     * onOpen fires after the content loads and before the open animation. onLetterShown fires at
     * 45% of that animation, onClose fires when an open letter is left, and onChange and finish
     * fire at the end of the detail and close animations.
     */
    public interface ThanksCallback {

        /**
         * 打开感谢信
         */
        void onOpen();

        /**
         * 关闭感谢信
         */
        void onClose();

        /**
         * 回信显示之后回调
         *
         * @param replyContent 回信内容
         * @param author       发信人
         */
        void onLetterShown(String replyContent, String author);

        /**
         * 查看详情
         */
        void onChange();

        /**
         * 关闭
         */
        void finish();
    }
}
