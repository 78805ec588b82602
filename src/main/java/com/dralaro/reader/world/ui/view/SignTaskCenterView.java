/*
 * Renders one step of a new-user sign-in reward strip as a fixed-size card, with a numbered badge
 * overlaid at the top-left and an icon and a two-line title stacked in a vertical container.
 * bind() stores the board, the step item, its zero-based position and whether it is the current
 * step. It then picks one of three looks: dimmed "received", highlighted current, or plain
 * upcoming. A tap passes network, login, new-user and signed checks before requestSign() calls the
 * check-in endpoint. On success it marks the item signed, adds any returned books to the shelf,
 * logs the result and opens the welfare book-choice screen, sometimes after loading welfare books
 * first.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.bean.ReceiveBooksBean;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import account.VipUtil;
import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.feed.GiftBoard;
import app.ui.ImageHelper;
import app.bookstore.util.BookstoreTracker;
import app.bookstore.util.WelfareManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新用户签到任务单个节点
 */
public class SignTaskCenterView extends FrameLayout {
    /**
     * Step number badge showing position + 1. It is added straight to the FrameLayout, so it
     * overlays the top-left corner of the container instead of taking part in its vertical
     * stacking.
     */
    public TextView indexText;
    public ImageView iconView;
    public TextView titleText;

    /**
     * Step data set by bind(). Its signed flag is set locally after a successful check-in, and its
     * type chooses both the icon and the mode passed to the book-choice screen.
     */
    public GiftBoard.GiftItem item;
    public GiftBoard signTask;
    public LinearLayout container;

    /**
     * Zero-based step index. Every displayed and tracked value uses position + 1, so the first
     * step shows and reports as "1".
     */
    public int position = 1;
    /**
     * True only when position equals the currentStep given to bind(); only the current step may
     * send a check-in request.
     */
    public boolean isCurrent;
    public RefreshListener refreshListener;
    /**
     * When true the card is drawn dimmed, and taps stop silently after the network and login
     * checks.
     */
    public boolean received = false;

    public SignTaskCenterView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public SignTaskCenterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignTaskCenterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SignTaskCenterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Builds the view tree in code. The same 88x117dp params object first sizes this view and then
     * the container, so the container fills the card before the variable is reused for the badge.
     */
    private void initViews(Context context) {
        final int titlePadding = ResourceUtil.getDimen(R.dimen.dp_6);
        final int titleTopMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        final int indexSize = ResourceUtil.getDimen(R.dimen.dp_18);
        final int titleHeight = ResourceUtil.getDimen(R.dimen.dp_31);
        final int iconSize = ResourceUtil.getDimen(R.dimen.dp_48);
        final int itemWidth = ResourceUtil.getDimen(R.dimen.dp_88);
        final int itemHeight = ResourceUtil.getDimen(R.dimen.dp_117);

        final int titleTextSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal4);
        final int indexTextSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN12);

        final int titleTextColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        final int indexTextColor = ResourceUtil.getColor(R.color.Text_VIP_Btn_Text);

        LayoutParams llParams = new LayoutParams(itemWidth, itemHeight);
        setLayoutParams(llParams);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container, llParams);

        llParams = new LayoutParams(indexSize, indexSize);
        indexText = new TextView(context);
        indexText.setIncludeFontPadding(false);
        indexText.setGravity(Gravity.CENTER);
        indexText.setTextColor(indexTextColor);
        indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexTextSize);
        indexText.setBackgroundResource(R.drawable.shape_bg_viptips_opposite_angle_radius_8);
        addView(indexText, llParams);

        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // The icon's top margin equals the badge size, so the icon starts below the badge rather
        // than under it.
        childParams.topMargin = indexSize;
        iconView = new ImageView(context);
        container.addView(iconView, childParams);

        childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        childParams.topMargin = titleTopMargin;
        titleText = new TextView(context);
        titleText.setIncludeFontPadding(false);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(titleTextColor);
        titleText.setPadding(titlePadding, 0, titlePadding, 0);
        // Titles longer than two lines are cut with an ellipsis at the end.
        titleText.setMaxLines(2);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        container.addView(titleText, childParams);

        initClickListener();
    }

    /**
     * Checks run in a fixed order: no network shows an error toast, a guest is sent to login, and
     * otherwise the tap acts only when an item is bound, the user is new and the strip is not
     * marked received. If that last check fails, nothing visible happens.
     */
    private void initClickListener() {
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                } else if (VipUtil.isGuest()) {
                    AppRouter.openLogin();
                } else if (item != null && WelfareManager.isNewUser() && !received) {
                    if (signTask != null) {
                        // The module click is tracked before the signed and current checks, so
                        // taps on already-signed or locked steps are logged too.
                        BookstoreTracker.trackModuleClick(signTask, signTask.showName, "",
                                String.valueOf(position + 1), (position + 1) + "", "");
                    }
                    if (item.signed) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.has_received_reward));
                    } else {
                        // A step that is neither signed nor current only shows the "cannot
                        // receive" toast; nothing is requested.
                        if (isCurrent) {
                            requestSign();
                        } else {
                            ToastUtil.showToast(ResourceUtil.getString(R.string.can_not_receive_reward));
                        }
                    }
                }
            }
        });
    }

    /**
     * Changes only the three children; the container background is set separately by each caller.
     */
    private void applyAlpha(float alpha) {
        indexText.setAlpha(alpha);
        iconView.setAlpha(alpha);
        titleText.setAlpha(alpha);
    }

    /**
     * Shows a loading toast and calls the check-in endpoint. onError hides it after logging a
     * failed gift result, and each branch of onResult that opens the book-choice screen hides it
     * first.
     */
    private void requestSign() {
        ToastUtil.showLoading(ResourceUtil.getString(R.string.new_user_receive_ing));
        SignedNetHelper.getInstance().get(ApiEndpoints.checkInUrl, new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.sign_failed)) {
            @Override
            public void onError(NetException e) {
                // The ToastCallback base is given the sign_failed text and handles the error
                // first. The failure is then tracked with the server message, or an empty string
                // when that message is empty.
                super.onError(e);
                if (signTask != null && item != null) {
                    BookstoreTracker.trackGiftResult(signTask.channelId,
                            signTask.channelName, signTask.moduleId, "",
                            (position + 1) + "", String.valueOf(item.productId),
                            "", false, TextUtils.isEmpty(e.msg) ? "" : e.msg);
                }
                ToastUtil.hideLoading();
            }

            @Override
            public void onResult(JSONObject data, boolean fromCache) {
                if (item != null) {
                    // Marks the step signed locally without a new bind(), so a second tap on this
                    // card now hits the "already received" toast.
                    item.signed = true;
                    setReceivedStyle(true);
                    if (data != null) {
                        String content = data.optString("content");
                        // item.refreshBooks decides whether welfare books are fetched before the
                        // book-choice screen opens.
                        boolean needReceive = item.refreshBooks;
                        // The mode starts at 1 and becomes 2 when the response holds at least one
                        // book, but only type-1 items use it. For example, a type-1 item with two
                        // returned books opens in mode 2, and with none in mode 1. A type-2 item
                        // always opens in mode 3 and a type-3 item in mode 4.
                        int type = 1;
                        JSONArray jsonArray = data.optJSONArray("books");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            type = 2;
                            // Each returned book is added to the shelf with its id, name and
                            // resourceType, which defaults to 1 when missing.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject bookInfo = jsonArray.optJSONObject(i);
                                int bookId = bookInfo.optInt("bookId");
                                BookShelfManager.addBookQuick(bookId, bookInfo.optString("name"),
                                        bookInfo.optString(""), false,
                                        bookInfo.optInt("resourceType", 1));
                            }
                        }
                        if (signTask != null) {
                            BookstoreTracker.trackGiftResult(signTask.channelId,
                                    signTask.channelName, signTask.moduleId, "",
                                    (position + 1) + "", String.valueOf(item.productId),
                                    "", true, "");
                        }
                        // Copied into an effectively final local so the anonymous WelfareListener
                        // below can read it.
                        int finalType = type;
                        if (needReceive) {
                            // Requests item.bookNum welfare books. onLoaded passes the loaded list
                            // and that count to the screen. onFailed falls back to a null list and
                            // a count of 0, the same as the no-refresh branch.
                            WelfareManager.getWelfareBooks(item.bookNum, new WelfareManager.WelfareListener() {
                                @Override
                                public void onLoaded(ArrayList<ReceiveBooksBean> booksList) {
                                    ToastUtil.hideLoading();
                                    // An item type outside 1 to 3 hides the loading toast but
                                    // opens no screen.
                                    if (item.type == 1) {
                                        AppRouter.showWelfareChoseBooks(booksList, item.productId, content,
                                                item.bookNum, String.valueOf(position + 1), finalType);
                                    } else if (item.type == 2) {
                                        AppRouter.showWelfareChoseBooks(booksList, item.productId, content,
                                                item.bookNum, String.valueOf(position + 1), 3);
                                    } else if (item.type == 3) {
                                        AppRouter.showWelfareChoseBooks(booksList, item.productId, content,
                                                item.bookNum, String.valueOf(position + 1), 4);
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    ToastUtil.hideLoading();
                                    if (item.type == 1) {
                                        AppRouter.showWelfareChoseBooks(null, item.productId, content,
                                                0, String.valueOf(position + 1), finalType);
                                    } else if (item.type == 2) {
                                        AppRouter.showWelfareChoseBooks(null, item.productId, content,
                                                0, String.valueOf(position + 1), 3);
                                    } else if (item.type == 3) {
                                        AppRouter.showWelfareChoseBooks(null, item.productId, content,
                                                0, String.valueOf(position + 1), 4);
                                    }
                                }
                            });
                        } else {
                            ToastUtil.hideLoading();
                            if (item.type == 1) {
                                AppRouter.showWelfareChoseBooks(null, item.productId, content,
                                        0, String.valueOf(position + 1), finalType);
                            } else if (item.type == 2) {
                                AppRouter.showWelfareChoseBooks(null, item.productId, content,
                                        0, String.valueOf(position + 1), 3);
                            } else if (item.type == 3) {
                                AppRouter.showWelfareChoseBooks(null, item.productId, content,
                                        0, String.valueOf(position + 1), 4);
                            }
                        }
                    }
                    // Runs after any successful response while an item is bound, even when data is
                    // null: the card gets the plain background, then the account is refreshed.
                    container.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8);
                    VipUtil.refreshAccount();
                }
            }
        });
    }

    /**
     * With true, the step is dimmed and its title replaced by the "received" text. With false,
     * full opacity is restored and the title is left as bind() set it. Both branches clear fake
     * bold, undoing the bold used for the current step.
     */
    private void setReceivedStyle(boolean status) {
        if (status) {
            applyAlpha(0.3f);
            TextPaint textPaint = titleText.getPaint();
            textPaint.setFakeBoldText(false);
            titleText.setText(ResourceUtil.getString(R.string.has_receive));
        } else {
            applyAlpha(1f);
            TextPaint textPaint = titleText.getPaint();
            textPaint.setFakeBoldText(false);
        }
    }

    /**
     * A null task returns at once and keeps whatever state the view held before. Otherwise every
     * field is overwritten before any styling, so the click listener always sees the latest
     * binding.
     */
    public void bind(GiftBoard tasks, GiftBoard.GiftItem task, int position, int currentStep, RefreshListener listener, boolean received) {
        if (task == null) {
            return;
        }
        item = task;
        signTask = tasks;
        this.position = position;
        refreshListener = listener;
        this.received = received;
        isCurrent = position == currentStep;
        indexText.setText(String.valueOf(position + 1));
        TextPaint textPaint = titleText.getPaint();
        textPaint.setFakeBoldText(false);
        titleText.setText(task.title);
        // A type outside 1 to 3 sets no drawable, so the icon keeps whatever it showed before.
        if (task.type == 1) {
            iconView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_sign_vip_book));
        } else if (task.type == 2) {
            iconView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_sign_box));
        } else if (task.type == 3) {
            iconView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_sign_book));
        }

        // Received dims the card but keeps the task title, unlike setReceivedStyle(true).
        // Otherwise, with currentStep 2: positions 0 and 1 count as past and show "received".
        // Position 2 is bold on shape_bg_sign_complete unless already signed. Positions 3 and up
        // stay plain at full opacity.
        if (received) {
            applyAlpha(0.3f);
            textPaint = titleText.getPaint();
            textPaint.setFakeBoldText(false);
            container.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8);
        } else {
            if (currentStep > position) {
                setReceivedStyle(true);
                container.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8);
            } else if (currentStep == position) {
                if (task.signed) {
                    setReceivedStyle(true);
                    container.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8);
                } else {
                    applyAlpha(1f);
                    textPaint.setFakeBoldText(true);
                    container.setBackgroundResource(R.drawable.shape_bg_sign_complete);
                }
            } else {
                setReceivedStyle(false);
                container.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8);
            }
        }
    }

    /**
     * Callback handed in through bind() and kept in refreshListener.
     */
    public interface RefreshListener {
        void refresh();
    }
}
