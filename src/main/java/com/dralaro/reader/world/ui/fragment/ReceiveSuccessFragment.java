/*
 * Runs a welfare popup that shows one of two screens, chosen by the presenter's isNewUserGift. One
 * is a gift-received screen with a four-column book grid and a push switch; the other is a sign-in
 * or task reward screen. onCreateView caches every view, wires the listeners, then calls
 * refreshView, which reads presenter fields (welfareType, iconType, welfareText, chosenBooks,
 * taskAmount) to set texts, icons and visibility. The receive button sends clicks to
 * receiveWelfare, signIn or receiveTask, or closes the popup; showNoChoice and showSuccessAnim
 * switch the screen state. onResume fetches the push switches again, so the switch is refreshed
 * whenever the page resumes, for example after the notification settings opened by the switch.
 */
package com.dralaro.reader.world.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.reader.world.holder.ReceiveBooksHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.book.presenter.NewUserWelfarePresenter;
import push.ActionCallback;
import push.PushManager;
import push.PushSwitchHelper;
import app.recycler.ListItem;
import app.ui.ImageHelper;
import app.bookstore.util.WelfareManager;

/**
 * 好礼领取成功
 */
public class ReceiveSuccessFragment extends BaseFragment<NewUserWelfarePresenter> {

    /**
     * Item type key under which ReceiveBooksHolder is registered with bookAdapter.
     */
    public static int viewType = 1;
    public ViewGroup rootView;
    public LinearLayout contentLayout;

    public TextView chosenCountView;
    /**
     * Backs the book grid; getBooks exposes its items and refreshAdapter redraws it.
     */
    public BaseAdapter bookAdapter;

    public TextView titleView;
    public TextView descView;
    public ImageView descImageView;
    public TextView pushTipView;
    public SwitchView pushSwitch;
    public TextView receiveButton;
    public TextView cancelButton;

    public ViewGroup chooseBookLayout;
    public ViewGroup receiveAnimLayout;
    public LottieAnimationView receiveAnimView;
    public View closeView;
    public View welfareView;
    /**
     * Set only by showNoChoice, when there are no chosen books; nothing in this class sets it back
     * to false. While it is true, the receive button skips receiveWelfare and either plays the
     * success animation or closes.
     */
    public boolean emptyFlag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_* attributes are not turned
        // into LayoutParams at this point.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_receive_success, null);
        contentLayout = rootView.findViewById(R.id.layout_content);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview_receive_books);
        chosenCountView = rootView.findViewById(R.id.tv_chose_count);
        titleView = rootView.findViewById(R.id.tv_receive_success_title);
        descView = rootView.findViewById(R.id.tv_receive_success_desc);
        descImageView = rootView.findViewById(R.id.iv_receive_success_desc_img);
        pushSwitch = rootView.findViewById(R.id.switch_view_active);
        receiveButton = rootView.findViewById(R.id.tv_receive);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        pushTipView = rootView.findViewById(R.id.tv_push_tip);
        chooseBookLayout = rootView.findViewById(R.id.layout_chose_book);
        // Rounded background built in code with no stroke; the cancel button gets a stroked
        // variant in refreshView.
        receiveButton.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.BranColor_Other_OrangeD)));
        bookAdapter = new BaseAdapter();
        bookAdapter.registerItemType(viewType, ReceiveBooksHolder.class);
        // Gives the adapter the same presenter so the book holders can reach it.
        bookAdapter.setPresenter(mPresenter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(bookAdapter);
        receiveAnimLayout = rootView.findViewById(R.id.layout_receive_success_anim);
        receiveAnimView = receiveAnimLayout.findViewById(R.id.lottie_view);
        closeView = receiveAnimLayout.findViewById(R.id.iv_close);
        welfareView = receiveAnimLayout.findViewById(R.id.layout_go_user_welfare);
        // Every view field must be found before these calls, because refreshView touches
        // receiveAnimView and the push views, and the listeners capture the fields. mPresenter
        // must already be set here.
        bindClickListeners();
        refreshView();
        return rootView;
    }

    private void bindClickListeners() {
        pushSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network before showing the loading indicator, so an offline tap only
                // shows a toast.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                    return;
                }
                ToastUtil.showLoading();
                // A server call is made when the switch is being turned off, or when system
                // notifications are already on. If the switch is off and system notifications are
                // off, no request is sent; the loading indicator is hidden and the system
                // notification settings open instead.
                if (pushSwitch.isChecked() || PushSwitchHelper.areNotificationsEnabled()) {
                    PushSwitchHelper.bindMainSwitch("1", new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Sends the target value, not the current one. If the switch is
                            // checked it sends "0", and on success the switch flips to unchecked.
                            PushSwitchHelper.bindActivitySwitch(pushSwitch.isChecked() ? "0" : "1", new ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    // Stops before touching views once the presenter reports the
                                    // view detached.
                                    if (!mPresenter.isViewAttached()) {
                                        return;
                                    }
                                    ToastUtil.hideLoading();
                                    // The switch is flipped only after both server calls succeed,
                                    // so it follows the server state; a failure leaves it
                                    // unchanged.
                                    boolean on = !pushSwitch.isChecked();
                                    pushSwitch.setChecked(on);
                                    pushTipView.setText(ResourceUtil.getString(on ? R.string.new_user_push_tip_open : R.string.new_user_push_tip_def));
                                    // Once on, the switch is hidden, so it cannot be turned back
                                    // off from this popup.
                                    pushSwitch.setVisibility(on ? View.GONE : View.VISIBLE);
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtil.hideLoading();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.hideLoading();
                        }
                    });
                } else {
                    ToastUtil.hideLoading();
                    PushManager.openNotificationSettings(getContext());
                }
            }
        });
        // Uses the debounced listener so fast repeated taps don't fire several receive requests.
        receiveButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.isNewUserGift()) {
                    if (emptyFlag) {
                        // No books to choose: if the presenter has already fetched, the success
                        // animation plays in place of the content; otherwise the popup just
                        // closes.
                        if (mPresenter.fetched) {
                            showSuccessAnim();
                        } else {
                            finish();
                        }
                    } else {
                        // With books present, the presenter handles the claim; its result comes
                        // back through the other public methods here.
                        mPresenter.receiveWelfare();
                    }
                } else if (mPresenter.welfareType == 4) {
                    finish();
                } else if (mPresenter.welfareType == 2) {
                    WelfareManager.trackPopupClick("新人签到领取", mPresenter.days, receiveButton.getText().toString());
                    mPresenter.signIn();
                } else {
                    WelfareManager.trackPopupClick("新人任务领取", mPresenter.days, receiveButton.getText().toString());
                    mPresenter.receiveTask();
                }
            }
        });

        cancelButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        closeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        welfareView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Opens home tab 0, passing along the cached source.
                AppRouter.openHomeTab(0, WelfareManager.getCachedSource());
            }
        });
    }

    /**
     * Returns whatever the adapter's getItems returns.
     */
    public List<ListItem> getBooks() {
        return this.bookAdapter.getItems();
    }

    /**
     * Builds the screen from the presenter's current state and is also called from onCreateView.
     * The gift branch disables the receive button; showBookList later enables it through
     * showNoChoice, or leaves it to the presenter's updateConfirmButton.
     */
    public void refreshView() {
        if (mPresenter.isNewUserGift()) {
            rootView.findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            receiveButton.setMinWidth(ResourceUtil.getDimen(R.dimen.dp_128));
            setReceiveEnabled(false);
            try {
                // Weight 0 lets the button size from its content and the minimum width set above.
                // If the params are not LinearLayout params, the cast fails and is only printed,
                // and the rest of the method still runs.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) receiveButton.getLayoutParams();
                params.weight = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            descView.setText(mPresenter.welfareText);
            chosenCountView.setText(ResourceUtil.getString(R.string.new_user_welfare_chose_books, mPresenter.chosenCount));
            descImageView.setImageDrawable(getRewardIcon(mPresenter.iconType));
            rootView.findViewById(R.id.tv_task_desc).setVisibility(View.GONE);
            titleView.setText(ResourceUtil.getString(R.string.new_user_welfare_sign_complete));
            receiveButton.setText(ResourceUtil.getString(R.string.btn_ok));
            // Icon type 3 also shows the task description with top padding, and uses the money
            // voucher icon, the same one getRewardIcon returns for 3.
            if (mPresenter.iconType == 3) {
                rootView.findViewById(R.id.tv_task_desc).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_task_desc).setPadding(0, ResourceUtil.getDimen(R.dimen.dp_18), 0, 0);
                rootView.findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                descView.setText(mPresenter.welfareText);
                descImageView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_money_voucher));
                titleView.setText(ResourceUtil.getString(R.string.new_user_welfare_sign_complete));
                receiveButton.setText(ResourceUtil.getString(R.string.btn_ok));
            }
            // Runs last, because an empty or null list calls showNoChoice, which overrides the
            // task description and button state set above.
            showBookList(mPresenter.chosenBooks);
        } else {
            rootView.findViewById(R.id.tv_task_desc).setVisibility(View.VISIBLE);
            cancelButton.setBackground(
                    ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5), ResourceUtil.getColor(R.color.DividedLine), ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatContentCardLight)));
            chooseBookLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_push).setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // Only this branch sets the animation asset here; showSuccessAnim plays whatever was
            // last set.
            receiveAnimView.setAnimation("lottie/fee/fee_success.json");

            // Type 2 is the sign-in screen; every other type falls to the task screen, which shows
            // taskAmount and taskName instead of welfareText.
            if (mPresenter.welfareType == 2) {
                WelfareManager.trackPopupShow("新人签到领取", mPresenter.days);
                titleView.setText(ResourceUtil.getString(R.string.new_user_welfare_sign_title));
                descView.setText(mPresenter.welfareText);
                receiveButton.setText(ResourceUtil.getString(R.string.sign_to_receive));
                rootView.findViewById(R.id.tv_task_desc).setPadding(0, ResourceUtil.getDimen(R.dimen.dp_18), 0, 0);
                descImageView.setImageDrawable(getRewardIcon(mPresenter.iconType));
            } else {
                WelfareManager.trackPopupShow("新人任务领取", mPresenter.days);
                descImageView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_money_voucher));
                titleView.setText(ResourceUtil.getString(R.string.new_user_welfare_task_title));
                descView.setText(mPresenter.taskAmount);
                ((TextView) rootView.findViewById(R.id.tv_task_desc)).setText(ResourceUtil.getString(R.string.new_user_task_desc, mPresenter.taskName));
                receiveButton.setText(ResourceUtil.getString(R.string.click_to_receive));
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the description's space, so the layout does not collapse
     * when the book grid is hidden. The button is enabled because there is nothing left to choose.
     */
    public void showNoChoice() {
        emptyFlag = true;
        chooseBookLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_task_desc).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.tv_task_desc).setPadding(0, ResourceUtil.getDimen(R.dimen.dp_18), 0, 0);
        setReceiveEnabled(true);
    }

    public void refreshAdapter() {
        bookAdapter.notifyDataSetChanged();
    }

    public void setReceiveEnabled(boolean enabled) {
        receiveButton.setEnabled(enabled);
        // A disabled button is drawn at 40% opacity; an enabled one at full opacity.
        receiveButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * A non-empty list fills the grid and lets the presenter update the confirm button for it; a
     * null or empty list takes the no-choice path.
     */
    public void showBookList(List books) {
        if (books != null && books.size() > 0) {
            chooseBookLayout.setVisibility(View.VISIBLE);
            bookAdapter.setItems(books);
            mPresenter.updateConfirmButton();
        } else {
            showNoChoice();
        }
    }

    /**
     * Swaps the content for the animation layout, whose close and welfare views have their own
     * listeners.
     */
    public void showSuccessAnim() {
        contentLayout.setVisibility(View.GONE);
        receiveAnimLayout.setVisibility(View.VISIBLE);
        receiveAnimView.playAnimation();
    }

    /**
     * Repeats the gift branch of refreshView without the icon type 3 overrides, then refills the
     * book list. Because showBookList may call showNoChoice, the disabled state set here can be
     * undone.
     */
    public void resetView() {
        rootView.findViewById(R.id.layout_push).setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        receiveButton.setMinWidth(ResourceUtil.getDimen(R.dimen.dp_128));
        setReceiveEnabled(false);
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) receiveButton.getLayoutParams();
            params.weight = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        descView.setText(mPresenter.welfareText);
        chosenCountView.setText(ResourceUtil.getString(R.string.new_user_welfare_chose_books, mPresenter.chosenCount));
        descImageView.setImageDrawable(getRewardIcon(mPresenter.iconType));
        rootView.findViewById(R.id.tv_task_desc).setVisibility(View.GONE);
        titleView.setText(ResourceUtil.getString(R.string.new_user_welfare_sign_complete));
        receiveButton.setText(ResourceUtil.getString(R.string.btn_ok));
        showBookList(mPresenter.chosenBooks);
        // From now on the receive button's type checks see 1, which matches neither 4 nor 2.
        this.mPresenter.welfareType = 1;
    }

    @Override
    public String getPageName() {
        return "新人福利弹窗";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Push state is fetched only for the gift screen, the only screen where refreshView shows
        // the push layout.
        if (mPresenter.isNewUserGift()) {
            PushSwitchHelper.fetchPushSwitches(new PushSwitchHelper.OnPushSwitchListener() {
                @Override
                public void onSwitches(boolean allSwitch, boolean bookSwitch, boolean message, boolean fans) {
                    // The tip and the switch use different conditions. With fans on and system
                    // notifications off, the switch shows unchecked and visible, while the tip
                    // reads open if allSwitch is also on.
                    pushTipView.setText(ResourceUtil.getString((allSwitch && fans) ? R.string.new_user_push_tip_open : R.string.new_user_push_tip_def));
                    boolean on = fans && PushSwitchHelper.areNotificationsEnabled();
                    pushSwitch.setChecked(on);
                    pushSwitch.setVisibility(on ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onFail(int errorCode) {
                }
            });
        }
    }

    /**
     * Icon types 1 to 4 each map to their own drawable; any other value, such as 0 or 5, falls
     * back to the box icon.
     */
    private Drawable getRewardIcon(int iconType) {
        if (iconType == 1) return ImageHelper.loadVectorDrawable(R.drawable.ic_receive_success_vip);
        if (iconType == 2) return ImageHelper.loadVectorDrawable(R.drawable.ic_sign_vip_book);
        if (iconType == 3) return ImageHelper.loadVectorDrawable(R.drawable.ic_money_voucher);
        if (iconType == 4) return ImageHelper.loadVectorDrawable(R.drawable.ic_sign_book);
        return ImageHelper.loadVectorDrawable(R.drawable.ic_sign_box);
    }
}
