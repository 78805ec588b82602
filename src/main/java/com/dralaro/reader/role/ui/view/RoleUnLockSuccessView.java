/*
 * Full-screen dimmed overlay shown after a role is unlocked. It holds a centered card with the
 * role cover, a title built from the role name, a default-role switch that starts on, and a
 * confirm button. show fills the title and cover and records a tracking event, but does not change
 * visibility. Confirming hides the overlay, returns a RoleDetailPresenter's view to its main view,
 * and launches an order when the switch is on, reading fields from either a RoleDetailPresenter or
 * a RoleInfoExt. Tapping the backdrop outside the card only hides and returns.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;
import rolepresenter.RoleInfoExt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

import app.image.ImageLoader;
import app.image.ImageCallback;

import stats.StatsUtil;

import order.OrderLauncher;

/**
 * 角色解锁成功提示弹层
 */
public class RoleUnLockSuccessView extends LinearLayout {
    //封面
    public BKNImageView coverImage;
    //角色名称
    public BKNTextView titleText;
    //是否默认角色，关闭弹层时回传给页面
    public boolean defaultRole = false;
    //数据来源 RoleDetailPresenter、RoleInfoExt
    public FragmentPresenter presenter;
    //封面尺寸
    public int imageWidth, imageHeight;

    /**
     * This is the only constructor that sets presenter. The attribute-based constructors leave it
     * null, so confirming then just hides the overlay and launches nothing.
     */
    public RoleUnLockSuccessView(Context context, FragmentPresenter presenter) {
        super(context);
        this.presenter = presenter;
        initView(context);
    }

    public RoleUnLockSuccessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoleUnLockSuccessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Static accessor used by the click handlers; the presenter may be null or of a type that
     * neither branch handles.
     */
    public static FragmentPresenter getPresenter(RoleUnLockSuccessView roleUnLockSuccessView) {
        return roleUnLockSuccessView.presenter;
    }

    public static BKNImageView getCoverImage(RoleUnLockSuccessView roleUnLockSuccessView) {
        return roleUnLockSuccessView.coverImage;
    }

    private void initView(Context context) {
        // The cover size is read once and used both for the image layout and as the requested
        // decode size in show.
        imageWidth = ResourceUtil.getDimen(R.dimen.dp_135);
        imageHeight = ResourceUtil.getDimen(R.dimen.dp_126);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The backdrop color fills the whole view behind the card, and taps on it reach the
        // listener set at the end of initView.
        setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        setPadding(UiConstants.PADDING_PAGE_HORIZONTAL, 0, UiConstants.PADDING_PAGE_HORIZONTAL, 0);

        final LinearLayout signVerticalLayout = new LinearLayout(context);
        signVerticalLayout.setOrientation(VERTICAL);
        signVerticalLayout.setGravity(Gravity.CENTER);
        signVerticalLayout.setPadding(UiConstants.SPACE_CARD, UiConstants.SPACE_DIALOG, UiConstants.SPACE_CARD, UiConstants.SPACE_CARD);
        signVerticalLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        addView(signVerticalLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //角色封面
        coverImage = new BKNImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        signVerticalLayout.addView(coverImage, coverParams);

        //角色名称
        titleText = new BKNTextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        // Fake bold on the paint gives a bold look without needing a bold typeface.
        titleText.getPaint().setFakeBoldText(true);
        titleText.setSingleLine();
        titleText.setGravity(Gravity.CENTER);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleTextParams.topMargin = UiConstants.SPACE_DIALOG;
        signVerticalLayout.addView(titleText, titleTextParams);

        //设置默认角色布局
        final LinearLayout settingLayout = new LinearLayout(context);
        settingLayout.setOrientation(HORIZONTAL);
        settingLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_light_dividedline_radius_8));
        settingLayout.setGravity(Gravity.CENTER_VERTICAL);
        settingLayout.setPadding(UiConstants.PADDING_SETTING_HORIZONTAL, 0, UiConstants.PADDING_SETTING_HORIZONTAL, 0);
        LinearLayout.LayoutParams settingLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiConstants.HEIGHT_SETTING_ROW);
        settingLayoutParams.leftMargin = UiConstants.SPACE_SMALL;
        settingLayoutParams.rightMargin = UiConstants.SPACE_SMALL;
        settingLayoutParams.topMargin = UiConstants.SPACE_DIALOG;
        signVerticalLayout.addView(settingLayout, settingLayoutParams);

        final BKNTextView settingDefaultRoleText = new BKNTextView(context);
        settingDefaultRoleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LABEL);
        settingDefaultRoleText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        settingDefaultRoleText.setText(ResourceUtil.getString(R.string.role_default_role));
        // Zero width with weight 1 lets the label take all the space the switch leaves, pushing
        // the switch to the row's right end.
        LinearLayout.LayoutParams defaultRoleTextParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        settingLayout.addView(settingDefaultRoleText, defaultRoleTextParams);

        //设置默认角色开关
        final SwitchView switchView = new SwitchView(getContext());
        switchView.setCustomColors(true,
                ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light),
                ResourceUtil.getColor(R.color.Reading_Text_16),
                ResourceUtil.getColor(R.color.CardColor_Main_30A),
                ResourceUtil.getColor(R.color.CardColor_Main));
        //开关默认打开
        switchView.setChecked(true);
        LinearLayout.LayoutParams switchViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchViewParams.leftMargin = UiConstants.SPACE_SMALL;
        settingLayout.addView(switchView, switchViewParams);

        //确认按钮
        final BKNTextView okBtnText = new BKNTextView(context);
        okBtnText.setGravity(Gravity.CENTER);
        okBtnText.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        okBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BUTTON);
        okBtnText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        okBtnText.setText(ResourceUtil.getString(R.string.role_ok));
        LinearLayout.LayoutParams okBtnTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_38));
        okBtnTextParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_21);
        signVerticalLayout.addView(okBtnText, okBtnTextParams);

        // Tapping anywhere in the row flips the switch, so the whole row acts as the toggle.
        settingLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                //相反状态切换
                switchView.setChecked(!switchView.isChecked());
            }
        });

        //拦截卡片内的点击，避免触发外层的关闭
        signVerticalLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
            }
        });

        //点击确认关闭弹层
        okBtnText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The overlay hides first; then only a RoleDetailPresenter is told to show its
                // main view, and a RoleInfoExt gets no such call here.
                setVisibility(GONE);
                if (getPresenter(RoleUnLockSuccessView.this) != null) {
                    if(getPresenter(RoleUnLockSuccessView.this) instanceof RoleDetailPresenter){
                        ((RoleDetailPresenter) getPresenter(RoleUnLockSuccessView.this)).getView().showMainView();
                    }
                }

                //开关打开时才执行
                if (switchView.isChecked()) {
                    // The order launch depends on the switch state at tap time. The switch starts
                    // on, so confirming without touching the row launches an order.
                    if(getPresenter(RoleUnLockSuccessView.this) instanceof RoleDetailPresenter) {
                        final RoleDetailPresenter presenter = (RoleDetailPresenter) getPresenter(RoleUnLockSuccessView.this);
                        // For a RoleDetailPresenter, actorId fills both the first and third
                        // arguments and actorName fills the name argument. The RoleInfoExt branch
                        // below uses roleId, characterId and characterName in those places.
                        OrderLauncher.launch(
                            presenter.actorId,
                            presenter.bookId,
                            presenter.actorId,
                            presenter.entrySource,
                            presenter.orderSource,
                            presenter.price,
                            presenter.balance,
                            presenter.actorName,
                            presenter.extra1,
                            presenter.extra2,
                            presenter.userId,
                            presenter.tag,
                            true,
                            null
                    );
                    }else if(getPresenter(RoleUnLockSuccessView.this) instanceof RoleInfoExt){
                        final RoleInfoExt infoExt = (RoleInfoExt) getPresenter(RoleUnLockSuccessView.this);

                        OrderLauncher.launch(
                                infoExt.roleId,
                                infoExt.bookId,
                                infoExt.characterId,
                                infoExt.entrySource,
                                infoExt.orderSource,
                                infoExt.price,
                                infoExt.balance,
                                infoExt.characterName,
                                infoExt.extra1,
                                infoExt.extra2,
                                infoExt.userId,
                                infoExt.tag,
                                true,
                                null
                        );


                    }
                }
            }
        });

        //解锁成功点击提示,直接支持点空白关闭
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Backdrop taps close the overlay like the confirm button but never launch an
                // order, even with the switch on. Taps inside the card stop at its empty handler.
                setVisibility(GONE);
                if (getPresenter(RoleUnLockSuccessView.this) != null) {
                    if(getPresenter(RoleUnLockSuccessView.this) instanceof RoleDetailPresenter) {
                        ((RoleDetailPresenter)getPresenter(RoleUnLockSuccessView.this)).getView().showMainView();
                    }
                }
            }
        });
    }

    /**
     * @param imgUrl 封面
     * @param characterId 角色id
     * @param name 角色名称
     * @param defaultRole 是否默认角色，关闭弹层时回传给页面
     */
    public void show(String imgUrl, String characterId, String name, boolean defaultRole) {
        // Only defaultRole and the content are updated, so the caller must make the view visible.
        // This matters on reuse, because both close paths set the view to GONE.
        this.defaultRole = defaultRole;

        //角色名称
        if (!TextUtils.isEmpty(name)) {
            // An empty or null name keeps the previous title, which is blank on first use.
            titleText.setText(ResourceUtil.getString(R.string.role_invite_success, name));
        }
        //角色封面图片
        ImageLoader.loadPathFull(imgUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String tag, @NonNull Bitmap bitmap) {
                // The bitmap arrives already requested at imageWidth by imageHeight in ARGB_8888.
                getCoverImage(RoleUnLockSuccessView.this).setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String tag, @Nullable Drawable drawable) {
                // This callback ignores the drawable it receives and always sets the default user
                // image instead.
                getCoverImage(RoleUnLockSuccessView.this).setImageDrawable(ResourceUtil.getDrawable(R.drawable.book_detail_user_default));
            }
        }, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        //埋点
        StatsUtil.trackEvent("derive_characterUnlock", "characterId", characterId, "characterName", name);
    }
}
