/*
 * Builds an address card entirely in code and fills it from an AddressInfo. Each constructor calls
 * initView, which creates a vertical card and keeps its child views in public fields. The card
 * holds a head row (name, phone, default tag, change action), the region line, the detail line and
 * a foot row (label, default switch, spacer, delete). bind then writes the address into those
 * views and limits the name width so the head row fits. It also installs click listeners that open
 * the edit screen, ask the presenter to delete the address or change the default, or, outside
 * manage mode, hand the tapped address back as the screen's result.
 */
package com.dralaro.reader.card.ui.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import text.TextMeasure;

import q1.AddressInfo;

import presenter.AddressListPresenter;

import router.CardNavigator;

import constants.UiConstants;

/**
 * 地址列表条目ItemView
 */
public class AddressListItemView extends LinearLayout {
    /**
     * These text views are public fields, and every bind call rewrites their text.
     */
    public BKNTextView nameView;
    public BKNTextView phoneView;
    public BKNTextView defaultTag;
    /**
     * Kept as a field because bind measures this same string to reserve the tag's width when
     * computing the name limit.
     */
    public String      defaultTagText;
    public BKNTextView addressView;
    public BKNTextView detailAddressView;
    public BKNTextView changeView;
    /**
     * Also measured in bind, where the change action's text width is subtracted from the space
     * left for the name.
     */
    public String      changeText;
    public BKNTextView deleteView;
    /**
     * After bind, its checked state matches AddressInfo.isDefault, and its click listener reads
     * that state to decide which default value to request.
     */
    public SwitchView  defaultSwitch;

    public AddressListItemView(Context context) {
        super(context);
        initView(context);
    }

    public AddressListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddressListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Strings and colours are resolved once here. bind reuses the two stored strings for width
        // measurement, so they must match the text actually shown.
        defaultTagText = ResourceUtil.getString(R.string.read_menu_more_setting_line_space_normal);
        changeText = ResourceUtil.getString(R.string.address_change);

        int textColor40 = ResourceUtil.getColor(R.color.Reading_Text_40);
        int textColor80 = ResourceUtil.getColor(R.color.Reading_Text_80);
        int colorCardDark = ResourceUtil.getColor(R.color.CardColor_Dark);

        setOrientation(LinearLayout.VERTICAL);
        // Card padding, the rounded background and a top margin separate consecutive cards in the
        // list.
        setPadding(UiConstants.CARD_HORIZONTAL_PADDING, UiConstants.CARD_TOP_PADDING, UiConstants.CARD_HORIZONTAL_PADDING, UiConstants.CARD_VERTICAL_PADDING);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = UiConstants.ITEM_SPACING;
        setLayoutParams(params);

        // 姓名-电话-默认地址-地址修改
        LinearLayout headLayout = new LinearLayout(context);
        headLayout.setOrientation(LinearLayout.HORIZONTAL);
        headLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headLayout, headParams);

        // 姓名
        nameView = new BKNTextView(context);
        nameView.getPaint().setFakeBoldText(true);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        nameView.setTextColor(textColor80);
        // Single line with an end ellipsis, so an overlong name is cut visually once bind applies
        // a maximum width.
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.rightMargin = UiConstants.ITEM_SPACING;
        headLayout.addView(nameView, nameParams);

        // 电话
        phoneView = new BKNTextView(context);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        phoneView.setTextColor(textColor80);
        LayoutParams phoneParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phoneParams.rightMargin = UiConstants.ITEM_SPACING;
        headLayout.addView(phoneView, phoneParams);

        // 默认
        defaultTag = new BKNTextView(context);
        defaultTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TAG);
        defaultTag.setTextColor(colorCardDark);
        defaultTag.setText(defaultTagText);
        defaultTag.setBackground(ResourceUtil.getDrawable(R.drawable.shape_transprant_cardcolor_dark_radius_3));
        defaultTag.setPadding(UiConstants.SMALL_SPACING, UiConstants.TAG_VERTICAL_PADDING, UiConstants.SMALL_SPACING, UiConstants.TAG_VERTICAL_PADDING);
        LayoutParams defaultParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultParams.rightMargin = UiConstants.ITEM_SPACING;
        headLayout.addView(defaultTag, defaultParams);

        // 修改
        changeView = new BKNTextView(context);
        changeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_ACTION);
        changeView.setTextColor(colorCardDark);
        changeView.setGravity(Gravity.END);
        changeView.setSingleLine();
        changeView.setText(changeText);
        changeView.setPadding(0, UiConstants.ACTION_VERTICAL_PADDING, 0, UiConstants.ACTION_VERTICAL_PADDING);
        // Zero width with weight 1 lets the change action take all the width left in the head row,
        // and END gravity keeps its text at the right edge whatever the name and phone lengths.
        LayoutParams changeParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        headLayout.addView(changeView, changeParams);

        // 省市区
        addressView = new BKNTextView(context);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        addressView.setTextColor(textColor80);
        // The region line and the detail line each wrap to at most two lines before ellipsizing.
        addressView.setMaxLines(2);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams addressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(addressView, addressParams);

        // 详情地址
        detailAddressView = new BKNTextView(context);
        detailAddressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        detailAddressView.setTextColor(textColor80);
        detailAddressView.setMaxLines(2);
        detailAddressView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams detailParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailParams.topMargin = UiConstants.CONTENT_TOP_MARGIN;
        addView(detailAddressView, detailParams);

        // 设为默认-删除
        LinearLayout footLayout = new LinearLayout(context);
        footLayout.setOrientation(LinearLayout.HORIZONTAL);
        footLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams footParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footLayout, footParams);

        // 设为默认
        BKNTextView defaultChooseName = new BKNTextView(context);
        defaultChooseName.setText(ResourceUtil.getString(R.string.set_address_default));
        defaultChooseName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        defaultChooseName.setTextColor(textColor40);
        footLayout.addView(defaultChooseName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 滑动按钮
        defaultSwitch = new SwitchView(context);
        LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.leftMargin = UiConstants.SMALL_SPACING;
        footLayout.addView(defaultSwitch, switchParams);
        // This weighted empty view absorbs the remaining foot-row width, pushing the delete action
        // to the right edge.
        footLayout.addView(new View(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // 删除
        deleteView = new BKNTextView(context);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_ACTION);
        deleteView.setTextColor(colorCardDark);
        deleteView.setGravity(Gravity.END);
        deleteView.setText(ResourceUtil.getString(R.string.btn_delete));
        deleteView.setPadding(UiConstants.ITEM_SPACING, UiConstants.DELETE_VERTICAL_PADDING, 0, UiConstants.DELETE_VERTICAL_PADDING);
        LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        footLayout.addView(deleteView, deleteParams);
    }

    /**
     * Fills the card from info and replaces every click listener, so a recycled card never acts on
     * a previous address. A null info returns immediately and leaves the old content and listeners
     * in place. presenter is used only when it is an AddressListPresenter; with any other type,
     * delete, switch and card taps do nothing.
     */
    @SuppressLint("SetTextI18n")
    public void bind(AddressInfo info, FragmentPresenter presenter) {
        if (info == null) {
            return;
        }
        // The tag and the switch both follow isDefault. Both branches set them explicitly because
        // a recycled card may still carry the previous address's state.
        if (info.isDefault) {
            defaultTag.setVisibility(View.VISIBLE);
            defaultSwitch.setChecked(true);
        } else {
            defaultTag.setVisibility(View.GONE);
            defaultSwitch.setChecked(false);
        }
        nameView.setText(info.name);
        phoneView.setText(info.phone);
        addressView.setText(info.province + "  " + info.city + "  " + info.district);
        detailAddressView.setText(info.detailAddress);

        // 预估名字最大显示宽度，姓名过长时截取
        int maxNameWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_80)
            - TextMeasure.measureWidth(changeText, UiConstants.TEXT_SIZE_ACTION, false) - (info.isDefault ?
                TextMeasure.measureWidth(defaultTagText, UiConstants.TEXT_SIZE_TAG, false) + ResourceUtil.getDimen(R.dimen.dp_16) : 0)
            - TextMeasure.measureWidth(info.phone, UiConstants.TEXT_SIZE_CONTENT, false);
        // The name limit is the screen width minus a fixed 80dp allowance, the change text width
        // and the phone width, and for a default address also the tag width plus 16dp. For
        // example, with a 1080px screen, a 240px allowance, change text at 84px and a phone at
        // 300px on a non-default address, the limit is 1080 - 240 - 84 - 300 = 456px. A name
        // measuring 500px in bold is capped at 456px and ellipsized; one measuring 400px is left
        // unbounded.
        if (TextMeasure.measureWidth(info.name, UiConstants.TEXT_SIZE_TITLE, true) > maxNameWidth) {
            nameView.setMaxWidth(maxNameWidth);
        } else {
            // Resets any cap from an earlier bind, so a short name on a recycled card is not still
            // limited.
            nameView.setMaxWidth(Integer.MAX_VALUE);
        }

        changeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Passes every field of the bound address, starting with its id, to the edit
                // screen.
                CardNavigator.startAddressEdit(info.id, info.name, info.phone, info.province, info.city, info.district, info.detailAddress, info.isDefault);
            }
        });
        deleteView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Deletion is delegated to the presenter by id; this view does not remove itself
                // from the list.
                if (presenter instanceof AddressListPresenter) {
                    ((AddressListPresenter)presenter).deleteAddress(info.id);
                }
            }
        });
        defaultSwitch.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Requests the opposite of the switch's checked state as read when the tap is
                // handled. For a default address shown checked, this asks to set default to false.
                if (presenter instanceof AddressListPresenter) {
                    ((AddressListPresenter)presenter).setDefaultAddress(info.id, !defaultSwitch.isChecked());
                }
            }
        });
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // In manage mode, taps on the card are ignored. Otherwise the address is packed
                // into a result intent, and the presenter's view is finished with RESULT_OK.
                if (presenter instanceof AddressListPresenter && !((AddressListPresenter)presenter).isManageMode) {
                    // 点击条目返回选中的地址
                    Intent intent = new Intent();
                    // These extra keys are what the receiving screen reads back, so renaming one
                    // breaks that handoff. Province, city and district are sent separately, not as
                    // the joined display string.
                    intent.putExtra("INFO_ID", info.id);
                    intent.putExtra("NAME", info.name);
                    intent.putExtra("PHONE", info.phone);
                    intent.putExtra("PRO", info.province);
                    intent.putExtra("CITY", info.city);
                    intent.putExtra("DIS", info.district);
                    intent.putExtra("DETAIL_ADDRESS", info.detailAddress);
                    intent.putExtra("IS_DEFAULT", info.isDefault);
                    ((AddressListPresenter)presenter).getView().setResult(Activity.RESULT_OK, intent);
                    ((AddressListPresenter)presenter).getView().finish();
                }
            }
        });
    }
}
