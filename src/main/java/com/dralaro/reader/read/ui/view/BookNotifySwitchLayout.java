/*
 * Shows a rounded card with a switch that turns push notifications for the current book on or off,
 * plus a close button, and slides the card vertically in and out. show() and hide() share the
 * animating flag. hide sets it when its slide starts and sets GONE at the end only if the flag is
 * still set, so a show() during the slide-out clears it and the card stays visible. A switch tap
 * either opens the system notification settings or asks PushSwitchHelper to change the book's
 * setting, then records the result on the presenter and hides the card.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.anim.AnimatorEndListener;
import app.publish.ReadPresenter;
import app.ui.AnimUtil;

import com.dralaro.reader.theme.ThemeConstraintLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import push.PushManager;
import push.PushSwitchHelper;

public class BookNotifySwitchLayout extends ThemeConstraintLayout {
    public SwitchView switchView;
    public ThemeImageView closeButton;
    public ReadPresenter presenter;
    public boolean animating;
    /**
     * Pixels the card travels when sliding: the page bottom margin plus one item line height, read
     * in initViews.
     */
    public int slideDistance;

    public BookNotifySwitchLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BookNotifySwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BookNotifySwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void show() {
        // A card that is visible and not mid-hide needs nothing. A visible card that is sliding
        // out is brought back.
        if (getVisibility() == VISIBLE && !animating) {
            return;
        }
        // Clearing the flag makes the pending hide's end callback return without setting GONE.
        animating = false;
        // Every show starts with the switch off, whatever the book's current subscription.
        switchView.setChecked(false);
        AnimUtil.animateTranslationYShort(this, null, slideDistance, 0);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Ignores repeated hides while the slide-out runs.
        if (getVisibility() == GONE || animating) {
            return;
        }

        AnimUtil.animateTranslationYShort(this, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Skipped when show() cleared the flag during the slide.
                if (!animating) {
                    return;
                }
                animating = false;
                setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        }, 0, slideDistance);
    }

    public void initViews() {
        int normalColor = ResourceUtil.getColor(R.color.Reading_Bg_Tips);
        int normalColorNight = ResourceUtil.getColor(R.color.Reading_Bg_Tips_night);
        Drawable background = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), normalColor);
        Drawable backgroundNight = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), normalColorNight);
        slideDistance = ResourceUtil.getDimen(R.dimen.common_page_bottom_margin)
                + ResourceUtil.getDimen(R.dimen.common_item_line_height);

        setBackground(background);
        setNightBackground(backgroundNight);
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_book_notify_switch, this);
        closeButton = findViewById(R.id.btn_close);
        switchView = findViewById(R.id.switch_view);
        switchView.setBaseColors(R.color.Reading_Bg_SwitchBgOnTips, R.color.Text_FloatWhite3rd);
        switchView.setChecked(false);

        switchView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Turning on while system notifications are off sends the user to settings and
                // leaves the switch and the book setting untouched. Turning off always goes to the
                // request below.
                if (!switchView.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
                    PushManager.openNotificationSettings(getContext());
                } else {
                    // presenter must be set before the switch can be tapped, since bookId is read
                    // from it here.
                    PushSwitchHelper.setBookPushSwitch(!switchView.isChecked(), presenter.bookId, new PushSwitchHelper.OnSwitchQueryListener() {
                        @Override
                        public void onSuccess(boolean open) {
                            if (presenter == null) {
                                return;
                            }
                            // The switch follows the reported result rather than the tap itself.
                            // The card hides 100 ms later, so the new state is briefly seen.
                            presenter.isSubscribed = open;
                            switchView.setChecked(open);
                            switchView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                }
                            }, 100);
                        }
                    });
                }
            }
        });
        closeButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                hide();
            }
        });
    }

    public void setPresenter(ReadPresenter presenter) {
        this.presenter = presenter;
    }
}
