/*
 * Builds the edit-address screen entirely in code: a frame holds a title bar at the top, a
 * scrolling card of input rows, and a save button pinned to the bottom. When the presenter carries
 * a non-empty infoId, the inputs are filled from its fields; otherwise the default switch starts
 * off. initListeners runs once every view exists and wires the back arrow, the switch and the save
 * button. Save checks the inputs in a fixed order and, once all pass, copies them into the
 * presenter's fields before calling its save with the switch state.
 */
package com.dralaro.reader.card.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.LineEditView;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import validator.PhoneUtil;

import background.CardBackgrounds;

import presenter.AddressEditPresenter;

import app.permission.ToastUtil;

import text.TextMeasure;

import constants.UiConstants;

/**
 * 地址管理-地址编辑
 */
public class AddressEditFragment extends BaseFragment<AddressEditPresenter> {

    public static final String IS_DEFAULT_KEY = "IS_DEFAULT";

    public TitleBar titleBar;
    public LineEditView nameEdit;
    public LineEditView phoneEdit;
    public LineEditView provinceEdit;
    public LineEditView cityEdit;
    public LineEditView districtEdit;
    public LineEditView detailEdit;
    public SwitchView defaultSwitch;
    public BKNTextView saveButton;

    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public String getPageName() {
        return "编辑地址";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // lineHeight is for the three short area inputs, nameEdHeight for the name and phone
        // inputs, edHeight for the save button, and saveLayoutHeight is the strip left free below
        // the scroll area.
        int lineHeight = ResourceUtil.getDimen(R.dimen.dp_36);
        int edHeight = ResourceUtil.getDimen(R.dimen.dp_42);
        int nameEdHeight = ResourceUtil.getDimen(R.dimen.dp_44);
        int saveLayoutHeight = ResourceUtil.getDimen(R.dimen.dp_50);
        int titleColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        int titleBarHeight = ResourceUtil.getDimen(R.dimen.titlebar_height);

        // fragment容器
        FrameLayout contentLayout = new FrameLayout(getContext());
        // A FrameLayout stacks its children on top of each other. The margins on the scroll area
        // and the bottom gravity on the save button are what keep the three blocks from covering
        // one another.
        contentLayout.setBackground(CardBackgrounds.createPageBackground());
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 标题栏
        titleBar = new TitleBar(getContext());
        titleBar.setStatusBarFit(isStatusBarImmersive());
        titleBar.setTitle(ResourceUtil.getString(R.string.address_edit));
        titleBar.showBackArrow();
        FrameLayout.LayoutParams titleBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        contentLayout.addView(titleBar, titleBarParams);

        // 滚动布局
        ScrollView scrollLayout = new BKNScrollView(getContext());
        scrollLayout.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The title bar sits at the top of the same frame, so the scroll area starts below the
        // status bar plus the title bar height. It also stops saveLayoutHeight above the bottom,
        // leaving that strip for the pinned save button.
        scrollParams.topMargin = UiConstants.statusBarHeight + titleBarHeight;
        scrollParams.bottomMargin = + saveLayoutHeight;
        scrollParams.leftMargin = scrollParams.rightMargin = UiConstants.horizontalPadding;
        contentLayout.addView(scrollLayout, scrollParams);

        // 内容布局
        LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setPadding(UiConstants.horizontalPadding, UiConstants.innerPadding, UiConstants.horizontalPadding, UiConstants.innerBottomPadding);
        // The rounded card background wraps both the text inputs and the default-address row,
        // since both are added to innerLayout.
        innerLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        innerParams.topMargin = UiConstants.cardTopMargin;
        scrollLayout.addView(innerLayout, innerParams);

        // 编辑框布局
        LinearLayout edLayout = new LinearLayout(getContext());
        edLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.addView(edLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 收货人
        LinearLayout nameLayout = new LinearLayout(getContext());
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        edLayout.addView(nameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        BKNTextView textView = new BKNTextView(getContext());
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        String name = ResourceUtil.getString(R.string.address_name);
        // Width of the name label at the normal text size. The phone label is given exactly this
        // width, so the name and phone inputs start at the same horizontal position.
        int nameWidth = TextMeasure.measureWidth(name, UiConstants.textSizeNormal, false);
        textView.setText(name);
        nameLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        nameEdit = new LineEditView(getContext());
        nameEdit.setViewHeight(nameEdHeight);
        // Caps the name at 20 characters and shows the name hint. The save check shows the same
        // string as a toast when the name is empty.
        nameEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_name_hint), 20);
        // Zero width with weight 1 makes the input fill whatever width the label leaves on the
        // row; the phone and area inputs use the same pattern.
        LinearLayout.LayoutParams nameEditParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nameLayout.addView(nameEdit, nameEditParams);

        // 手机号码
        LinearLayout phoneLayout = new LinearLayout(getContext());
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLayoutParams.topMargin = UiConstants.rowSpacing;
        edLayout.addView(phoneLayout, phoneLayoutParams);
        textView = new BKNTextView(getContext());
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        textView.setText(ResourceUtil.getString(R.string.address_phone));
        phoneLayout.addView(textView, new LinearLayout.LayoutParams(nameWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        phoneEdit = new LineEditView(getContext());
        phoneEdit.setViewHeight(nameEdHeight);
        // Sets number input with an 11-character cap. The save handler still passes the text to
        // PhoneUtil.isValidPhone, so these limits alone do not make a number acceptable.
        phoneEdit.setNumberInput();
        phoneEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_phone_hint), 11);
        LinearLayout.LayoutParams phoneEdParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        phoneLayout.addView(phoneEdit, phoneEdParams);

        // 所在地区
        textView = new BKNTextView(getContext());
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        textView.setText(ResourceUtil.getString(R.string.address_address));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.topMargin = UiConstants.labelTopMargin;
        edLayout.addView(textView, textViewParams);

        // Province, city and district share one horizontal row. Each of the three inputs has
        // weight 1, so they split the width left after the three labels equally.
        LinearLayout areaLayout = new LinearLayout(getContext());
        areaLayout.setGravity(Gravity.CENTER_VERTICAL);
        areaLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams areaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        areaLayoutParams.topMargin = UiConstants.areaTopMargin;
        edLayout.addView(areaLayout, areaLayoutParams);

        // 省
        textView = new BKNTextView(getContext());
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        textView.setText(ResourceUtil.getString(R.string.address_province));
        areaLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        provinceEdit = new LineEditView(getContext());
        provinceEdit.setViewHeight(lineHeight);
        // Province, city and district each have a 10-character cap and no hint; the save handler
        // rejects the form if any of them is empty.
        provinceEdit.setMaxLength(10);
        LinearLayout.LayoutParams provinceEdParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        areaLayout.addView(provinceEdit, provinceEdParams);

        // 市
        textView = new BKNTextView(getContext());
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        textView.setText(ResourceUtil.getString(R.string.address_city));
        LinearLayout.LayoutParams cityLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The city and district labels get a left margin to set them apart from the input before
        // them; the province label starts at the row's left edge.
        cityLabelParams.leftMargin = UiConstants.innerPadding;
        areaLayout.addView(textView, cityLabelParams);
        cityEdit = new LineEditView(getContext());
        cityEdit.setViewHeight(lineHeight);
        cityEdit.setMaxLength(10);
        LinearLayout.LayoutParams cityEdParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        areaLayout.addView(cityEdit, cityEdParams);

        // 区
        textView = new BKNTextView(getContext());
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        textView.setText(ResourceUtil.getString(R.string.address_dis));
        LinearLayout.LayoutParams districtLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        districtLabelParams.leftMargin = UiConstants.innerPadding;
        areaLayout.addView(textView, districtLabelParams);
        districtEdit = new LineEditView(getContext());
        districtEdit.setViewHeight(lineHeight);
        districtEdit.setMaxLength(10);
        LinearLayout.LayoutParams districtEdParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        areaLayout.addView(districtEdit, districtEdParams);

        // 详细地址
        textView = new BKNTextView(getContext());
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        textView.setText(ResourceUtil.getString(R.string.address_detail));
        LinearLayout.LayoutParams detailLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailLabelParams.topMargin = UiConstants.labelTopMargin;
        edLayout.addView(textView, detailLabelParams);
        detailEdit = new LineEditView(getContext());
        // The detail address is multi-line with a 100-character cap. It spans the full width under
        // its own label instead of sharing a row.
        detailEdit.setMultiLine();
        detailEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_detail_hint), 100);
        LinearLayout.LayoutParams detailEdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        edLayout.addView(detailEdit, detailEdParams);

        // 设置默认地址
        LinearLayout defaultLayout = new LinearLayout(getContext());
        defaultLayout.setOrientation(LinearLayout.HORIZONTAL);
        defaultLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        defaultLayoutParams.topMargin = UiConstants.rowSpacing;
        // Added to innerLayout after edLayout, so this row sits inside the card below all the text
        // inputs.
        innerLayout.addView(defaultLayout, defaultLayoutParams);
        textView = new BKNTextView(getContext());
        textView.setPadding(0, UiConstants.optionPadding, 0, UiConstants.optionPadding);
        textView.setTextColor(titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
        textView.setText(ResourceUtil.getString(R.string.set_address_default));
        defaultLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        defaultSwitch = new SwitchView(getContext());
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        switchParams.leftMargin = UiConstants.switchMargin;
        defaultLayout.addView(defaultSwitch, switchParams);

        // 保存
        saveButton = new BKNTextView(getContext());
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeLarge);
        saveButton.setText(ResourceUtil.getString(R.string.btn_save));
        saveButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        FrameLayout.LayoutParams saveLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, edHeight);
        saveLayoutParams.gravity = Gravity.BOTTOM;
        saveLayoutParams.bottomMargin = UiConstants.rowSpacing;
        saveLayoutParams.leftMargin = saveLayoutParams.rightMargin = UiConstants.horizontalPadding;
        contentLayout.addView(saveButton, saveLayoutParams);

        // 数据填充
        if (!TextUtils.isEmpty(mPresenter.infoId)) {
            nameEdit.setText(mPresenter.name);
            phoneEdit.setText(mPresenter.phone);
            provinceEdit.setText(mPresenter.province);
            cityEdit.setText(mPresenter.city);
            districtEdit.setText(mPresenter.district);
            detailEdit.setText(mPresenter.detail);
            defaultSwitch.setChecked(mPresenter.isDefault);
        } else {
            defaultSwitch.setChecked(false);
        }

        // Must run after every field above is assigned, because each listener dereferences those
        // views.
        initListeners();
        return contentLayout;
    }

    private void initListeners() {
        // 返回
        titleBar.setLeftClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Passes detailEdit to KeyboardUtil.hideSoftKeyboard before finishing the page,
                // whichever input currently has focus.
                KeyboardUtil.hideSoftKeyboard(detailEdit);
                finish();
            }
        });

        // 设置默认地址
        defaultSwitch.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The switch state is flipped by hand on each click, and that state is what the
                // save handler passes to the presenter.
                defaultSwitch.setChecked(!defaultSwitch.isChecked());
            }
        });

        // 保存
        saveButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The checks stop at the first failure and show one toast: empty name, then a
                // phone rejected by PhoneUtil.isValidPhone, then any of the four address parts
                // empty. For example, a filled name with a failing phone shows the phone hint, the
                // address parts are never checked, and the presenter's fields keep their previous
                // values.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.address_name_hint));
                } else if (!PhoneUtil.isValidPhone(phoneEdit.getText())) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.address_phone_hint));
                } else if (TextUtils.isEmpty(provinceEdit.getText()) ||
                        TextUtils.isEmpty(cityEdit.getText()) ||
                        TextUtils.isEmpty(districtEdit.getText()) ||
                        TextUtils.isEmpty(detailEdit.getText())) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.pls_input_address));
                } else {
                    // All six text values are copied into the presenter first, because save is
                    // given only the switch state as an argument.
                    mPresenter.name = nameEdit.getText();
                    mPresenter.phone = phoneEdit.getText();
                    mPresenter.province = provinceEdit.getText();
                    mPresenter.city = cityEdit.getText();
                    mPresenter.district = districtEdit.getText();
                    mPresenter.detail = detailEdit.getText();
                    mPresenter.save(defaultSwitch.isChecked());
                }
            }
        });
    }
}
