/*
 * Builds, entirely in code, a page where the user either types a delivery contact and address into
 * a form or confirms an address already held on the presenter, then submits. Which of the two
 * panels is visible depends only on whether mPresenter.infoId is empty. onCreateView reads
 * colours, texts and sizes, builds both panels, calls refreshViews and then bindListeners; later
 * changes come in through the text watcher, the submit and change-address clicks, and
 * onFragmentResult. The form and the result handler both write into the presenter's name, phone,
 * province, city, district and detailAddress fields, and submit relies on those fields. The
 * layoutParams field is a scratch object that every builder reassigns before each addView.
 */
package com.dralaro.reader.card.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import router.CardNavigator;
import app.permission.ToastUtil;

import text.TextMeasure;

import presenter.CardExchangePresenter;

import background.CardBackgrounds;

import constants.UiConstants;

import app.ui.DeviceUtil2;

public class CardExchangeSuccessFragment extends BaseFragment<CardExchangePresenter> {
    /**
     * Intent extra keys; onFragmentResult reads KEY_INFO_ID, KEY_NAME, KEY_PHONE, KEY_PRO,
     * KEY_CITY, KEY_DIS and KEY_DETAIL_ADDRESS from the returned data, while the default flag is
     * read under a separate "IS_DEFAULT" literal.
     */
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_SERIES_ID = "SERIES_ID";
    public static final String KEY_GIFT_NAME = "GIFT_NAME";
    public static final String KEY_GIFT_ID = "GIFT_ID";
    public static final String KEY_SHOW_INFO = "SHOW_INFO";
    public static final String KEY_NEED_MONEY = "NEED_MONEY";
    public static final String KEY_INFO_ID = "INFO_ID";
    public static final String KEY_NAME = "NAME";
    public static final String KEY_PHONE = "PHONE";
    public static final String KEY_HTTP_INFO = "HTTP_INFO";
    public static final String KEY_DETAIL_ADDRESS = "DETAIL_ADDRESS";
    public static final String KEY_PRO = "PRO";
    public static final String KEY_CITY = "CITY";
    public static final String KEY_DIS = "DIS";
    public static final String KEY_DEFAULT_ADDRESS = "DEFAULT_ADDRESS";
    public static final String KEY_CARD_INDEX = "CARD_INDEX";
    /**
     * One watcher instance is attached to all six form fields, so an edit in any field re-checks
     * every field, not just the one that changed.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is shown at full opacity only when the name is non-empty, the phone
            // passes DeviceUtil2.isPhoneNumber, and province, city, district and detail are all
            // non-empty. This only changes how the button looks: clicks still reach the submit
            // handler, which checks the fields again in its own order.
            if (!TextUtils.isEmpty(nameEdit.getText()) &&
                    DeviceUtil2.isPhoneNumber(phoneEdit.getText()) &&
                    !TextUtils.isEmpty(provinceEdit.getText()) &&
                    !TextUtils.isEmpty(cityEdit.getText()) &&
                    !TextUtils.isEmpty(districtEdit.getText()) &&
                    !TextUtils.isEmpty(detailEdit.getText())
            ) {
                submitButton.setAlpha(1f);
            } else {
                submitButton.setAlpha(0.5f);
            }
        }
    };
    /**
     * View fields are assigned in onCreateView or its builder helpers and stay null before that,
     * so the listeners and refreshViews must not run earlier.
     */
    public TitleBar titleBar;
    public LinearLayout addressFormLayout;
    public LineEditView nameEdit;
    public LineEditView phoneEdit;
    public LineEditView provinceEdit;
    public BKNTextView submitButton;
    public BKNTextView notifyView;
    public LinearLayout infoLayout;
    public BKNTextView nameView;
    public BKNTextView phoneView;
    public BKNTextView defaultTagView;
    public BKNTextView changeAddressView;
    public BKNTextView addressView;
    public BKNTextView detailAddressView;
    /**
     * Shared scratch params; each block creates a fresh instance before addView, so no view keeps
     * a reference that a later block could change.
     */
    public LinearLayout.LayoutParams layoutParams;
    public BKNTextView notifyInputTipView;
    public LineEditView cityEdit;
    public LineEditView districtEdit;
    public LineEditView detailEdit;
    /**
     * Read once in onCreateView; buildInfoViews shows these strings and refreshViews measures the
     * same strings to size the name, so the displayed text and the measured text stay identical.
     */
    public String changeAddressText;
    public String defaultTagText;
    /**
     * Pixel sizes and colours resolved in onCreateView before either builder runs; smallEditHeight
     * is used for the three-part region row, editHeight for the name and phone fields.
     */
    public int smallEditHeight;
    public int textColor;
    public int accentColor;
    public int editHeight;

    /**
     * Fills infoLayout with a read-only summary: one horizontal row of name, phone, default tag
     * and change link, then two address lines. It needs infoLayout, textColor, accentColor,
     * defaultTagText and changeAddressText to be set first, and it assigns nameView, phoneView,
     * defaultTagView, changeAddressView, addressView and detailAddressView for refreshViews to
     * fill.
     */
    private void buildInfoViews() {
        LinearLayout hLayout = new LinearLayout(getContext());
        hLayout.setOrientation(LinearLayout.HORIZONTAL);
        hLayout.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.ROW_TOP_MARGIN;
        infoLayout.addView(hLayout, layoutParams);

        nameView = new BKNTextView(getContext());
        // Fake bold is why refreshViews measures the name with the bold flag set to true, unlike
        // the other widths it measures.
        nameView.getPaint().setFakeBoldText(true);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        nameView.setTextColor(textColor);
        // Single line with an end ellipsis; the ellipsis only appears once refreshViews gives the
        // name a max width that is smaller than the text.
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hLayout.addView(nameView, layoutParams);

        phoneView = new BKNTextView(getContext());
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        phoneView.setTextColor(textColor);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACING;
        hLayout.addView(phoneView, layoutParams);

        defaultTagView = new BKNTextView(getContext());
        defaultTagView.setPadding(UiConstants.TAG_PADDING_H, UiConstants.TAG_PADDING_V, UiConstants.TAG_PADDING_H, UiConstants.TAG_PADDING_V);
        defaultTagView.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        defaultTagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TAG);
        defaultTagView.setText(defaultTagText);
        defaultTagView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_transprant_cardcolor_dark_radius_3));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACING;
        hLayout.addView(defaultTagView, layoutParams);

        changeAddressView = new BKNTextView(getContext());
        changeAddressView.setTextColor(accentColor);
        changeAddressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LINK);
        changeAddressView.setText(changeAddressText);
        changeAddressView.setSingleLine();
        changeAddressView.setGravity(Gravity.END);
        // Zero width with weight 1 lets the link take whatever width is left in the row, and END
        // gravity puts its text at the right edge. The name, phone and tag keep their natural
        // widths to the left.
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.leftMargin = UiConstants.SPACING;
        hLayout.addView(changeAddressView, layoutParams);

        addressView = new BKNTextView(getContext());
        addressView.setTextColor(textColor);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        // Region and detail lines are each limited to two lines and end with an ellipsis, so a
        // long address cannot make the card grow without limit.
        addressView.setMaxLines(2);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.ROW_TOP_MARGIN;
        infoLayout.addView(addressView, layoutParams);

        detailAddressView = new BKNTextView(getContext());
        detailAddressView.setTextColor(textColor);
        detailAddressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        detailAddressView.setMaxLines(2);
        detailAddressView.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.LINE_SPACING;
        infoLayout.addView(detailAddressView, layoutParams);
    }

    /**
     * Builds the entry form inside addressFormLayout and assigns nameEdit, phoneEdit,
     * provinceEdit, cityEdit, districtEdit and detailEdit. bindListeners attaches the watcher to
     * these fields, and the submit handler reads them, so this must run before bindListeners.
     */
    private void buildAddressForm() {
        BKNTextView titleView = new BKNTextView(getContext());
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(textColor);
        titleView.setPadding(0, UiConstants.CARD_PADDING_BOTTOM, 0, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        titleView.setText(ResourceUtil.getString(R.string.pls_input_address));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addressFormLayout.addView(titleView, layoutParams);

        LinearLayout nameLayout = new LinearLayout(getContext());
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.FIELD_TOP_MARGIN;
        addressFormLayout.addView(nameLayout, layoutParams);

        BKNTextView tipView = new BKNTextView(getContext());
        tipView.setTextColor(textColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        String nameStr = ResourceUtil.getString(R.string.address_name);
        // The name label's measured width is kept and reused below as the fixed width of the phone
        // label so both edit fields start at the same x. For example, if the name label measures
        // 60 px, the phone label is given exactly 60 px whatever its own text measures.
        int textWidth = TextMeasure.measureWidth(nameStr, UiConstants.TEXT_SIZE_BODY, false);
        tipView.setText(nameStr);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLayout.addView(tipView, layoutParams);

        nameEdit = new LineEditView(getContext());
        nameEdit.setViewHeight(editHeight);
        // Input limits set here: name 20 characters; phone 11 with numeric input; province, city
        // and district 10 each; detail 100 on multiple lines.
        nameEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_name_hint), 20);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        nameLayout.addView(nameEdit, layoutParams);

        LinearLayout phoneLayout = new LinearLayout(getContext());
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACING;
        addressFormLayout.addView(phoneLayout, layoutParams);

        tipView = new BKNTextView(getContext());
        tipView.setTextColor(textColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        tipView.setText(ResourceUtil.getString(R.string.address_phone));
        // Fixed width taken from textWidth, not WRAP_CONTENT; see the name label above.
        layoutParams = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLayout.addView(tipView, layoutParams);

        phoneEdit = new LineEditView(getContext());
        phoneEdit.setViewHeight(editHeight);
        phoneEdit.setNumberInput();
        phoneEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_phone_hint), 11);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        phoneLayout.addView(phoneEdit, layoutParams);

        tipView = new BKNTextView(getContext());
        tipView.setTextColor(textColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        tipView.setText(ResourceUtil.getString(R.string.address_address));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SECTION_TOP_MARGIN;
        addressFormLayout.addView(tipView, layoutParams);

        // Province, city and district share one row. Each edit has weight 1, so after the three
        // labels and the FIELD_GAP margins are laid out, the remaining width is split equally
        // among the three fields.
        LinearLayout provinceLayout = new LinearLayout(getContext());
        provinceLayout.setGravity(Gravity.CENTER_VERTICAL);
        provinceLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.FIELD_TOP_MARGIN;
        addressFormLayout.addView(provinceLayout, layoutParams);

        tipView = new BKNTextView(getContext());
        tipView.setTextColor(textColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        tipView.setText(ResourceUtil.getString(R.string.address_province));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        provinceLayout.addView(tipView, layoutParams);

        provinceEdit = new LineEditView(getContext());
        provinceEdit.setViewHeight(smallEditHeight);
        provinceEdit.setMaxLength(10);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        provinceLayout.addView(provinceEdit, layoutParams);

        tipView = new BKNTextView(getContext());
        tipView.setTextColor(textColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        tipView.setText(ResourceUtil.getString(R.string.address_city));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left gap separates the city label from the province field before it; the district label
        // below uses the same gap.
        layoutParams.leftMargin = UiConstants.FIELD_GAP;
        provinceLayout.addView(tipView, layoutParams);

        cityEdit = new LineEditView(getContext());
        cityEdit.setViewHeight(smallEditHeight);
        cityEdit.setMaxLength(10);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        provinceLayout.addView(cityEdit, layoutParams);

        tipView = new BKNTextView(getContext());
        tipView.setTextColor(textColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        tipView.setText(ResourceUtil.getString(R.string.address_dis));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.FIELD_GAP;
        provinceLayout.addView(tipView, layoutParams);

        districtEdit = new LineEditView(getContext());
        districtEdit.setViewHeight(smallEditHeight);
        districtEdit.setMaxLength(10);
        layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        provinceLayout.addView(districtEdit, layoutParams);

        tipView = new BKNTextView(getContext());
        tipView.setTextColor(textColor);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        tipView.setText(ResourceUtil.getString(R.string.address_detail));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SECTION_TOP_MARGIN;
        addressFormLayout.addView(tipView, layoutParams);

        // Detail field has no label row of its own and spans the full card width, with no fixed
        // height set here.
        detailEdit = new LineEditView(getContext());
        detailEdit.setMultiLine();
        detailEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_detail_hint), 100);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addressFormLayout.addView(detailEdit, layoutParams);
    }


    /**
     * Wires clicks and text watching. It must run after both builders and after submitButton
     * exists, because it dereferences titleBar, changeAddressView, submitButton and all six edit
     * fields.
     */
    private void bindListeners() {
        titleBar.setLeftClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Back arrow simply closes the page; it does not submit and does not copy the
                // typed text into the presenter.
                finish();
            }
        });
        changeAddressView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Opens address selection with false and the current infoId, which may be empty
                // when the form is showing.
                CardNavigator.openAddressSelect(false, mPresenter.infoId);
            }
        });
        submitButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The branch follows the same test as refreshViews. Empty infoId means the form is
                // visible, so the typed values are checked; otherwise the presenter already holds
                // a chosen address and submit runs directly.
                if (TextUtils.isEmpty(mPresenter.infoId)) {
                    // Checks stop at the first failure, so only one toast is shown: name, then
                    // phone, then the four address parts together. For example, with an empty name
                    // and an invalid phone, only the name hint appears.
                    if (TextUtils.isEmpty(nameEdit.getText())) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.address_name_hint));
                    } else if (!DeviceUtil2.isPhoneNumber(phoneEdit.getText())) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.address_phone_hint));
                    } else if (TextUtils.isEmpty(provinceEdit.getText()) ||
                            TextUtils.isEmpty(cityEdit.getText()) ||
                            TextUtils.isEmpty(districtEdit.getText()) ||
                            TextUtils.isEmpty(detailEdit.getText())) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.pls_input_address));
                    } else {
                        // Values are copied into the presenter only after every check passes, so a
                        // failed attempt leaves the presenter fields as they were.
                        mPresenter.name = nameEdit.getText();
                        mPresenter.phone = phoneEdit.getText();
                        mPresenter.province = provinceEdit.getText();
                        mPresenter.city = cityEdit.getText();
                        mPresenter.district = districtEdit.getText();
                        mPresenter.detailAddress = detailEdit.getText();
                        mPresenter.submit();
                    }
                } else {
                    // Nothing from the form is read here; submit relies on the presenter fields
                    // last set by onFragmentResult or by an earlier copy.
                    mPresenter.submit();
                }

            }
        });
        // All six registrations use the same watcher instance; see its comment for the rule it
        // applies.
        nameEdit.addTextWatcher(textWatcher);
        phoneEdit.addTextWatcher(textWatcher);
        provinceEdit.addTextWatcher(textWatcher);
        cityEdit.addTextWatcher(textWatcher);
        districtEdit.addTextWatcher(textWatcher);
        detailEdit.addTextWatcher(textWatcher);
    }


    /**
     * Switches between the form and the summary according to mPresenter.infoId and fills the
     * summary from the presenter fields. It runs on first build and again after each accepted
     * result.
     */
    @SuppressLint("SetTextI18n")
    private void refreshViews() {
        if (TextUtils.isEmpty(mPresenter.infoId)) { // 尚无地址时显示填写表单
            notifyView.setVisibility(View.VISIBLE);
            notifyInputTipView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            addressFormLayout.setVisibility(View.VISIBLE);
            // Alpha is reset to 0.5 without looking at the fields. If the page returns to the form
            // while text is still typed, the button stays dimmed until the next edit triggers the
            // watcher.
            submitButton.setAlpha(0.5f);
        } else {
            notifyView.setVisibility(View.GONE);
            notifyInputTipView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            addressFormLayout.setVisibility(View.GONE);
            submitButton.setAlpha(1f);

            // Width left for the name is the screen width minus dp_80, the change link, the tag
            // plus dp_16 when the address is default, and the phone text. Example: a 1080 px
            // screen, dp_80 = 240, link 120, tag 60 + 48, phone 300 gives 1080 − 240 − 120 − 108 −
            // 300 = 312 px.
            int nameMaxWidth =
                    ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_80)
                            - TextMeasure.measureWidth(changeAddressText, UiConstants.TEXT_SIZE_LINK, false)
                            - (mPresenter.isDefault ? TextMeasure.measureWidth(defaultTagText, UiConstants.TEXT_SIZE_TAG, false) + ResourceUtil.getDimen(R.dimen.dp_16) : 0)
                            - TextMeasure.measureWidth(mPresenter.phone, UiConstants.TEXT_SIZE_BODY, false);
            // The name is measured bold to match its fake-bold paint; only a name wider than the
            // remaining space is capped and ellipsized.
            if (TextMeasure.measureWidth(mPresenter.name, UiConstants.TEXT_SIZE_TITLE, true) > nameMaxWidth) {
                nameView.setMaxWidth(nameMaxWidth);
            } else {
                // Clears a cap left by an earlier refresh, so a shorter name chosen later is not
                // kept narrow by the previous limit.
                nameView.setMaxWidth(Integer.MAX_VALUE);
            }
            nameView.setText(mPresenter.name);
            phoneView.setText(mPresenter.phone);
            // The tag is hidden with GONE rather than INVISIBLE, so it takes no space; this
            // matches the tag width being left out of nameMaxWidth when the address is not the
            // default.
            defaultTagView.setVisibility(mPresenter.isDefault ? View.VISIBLE : View.GONE);
            // Parts are joined with two spaces. Java string concatenation turns a null part into
            // the text "null".
            addressView.setText(mPresenter.province + "  " + mPresenter.city + "  " + mPresenter.district);
            detailAddressView.setText(mPresenter.detailAddress);
        }
    }

    /**
     * Only handles results with RESULT_OK, request code 30 and non-null data; any other result
     * leaves the page unchanged.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        /* 读取返回的地址信息并刷新界面 */
        if (resultCode == Activity.RESULT_OK && requestCode == 30) {
            if (data != null) {
                // infoId is overwritten even when the returned value is empty; in that case the
                // other fields keep their old values and refreshViews switches back to the form.
                mPresenter.infoId = data.getStringExtra(KEY_INFO_ID);
                if (!TextUtils.isEmpty(mPresenter.infoId)) {
                    // When the extra is absent, the address is treated as the default one.
                    mPresenter.isDefault = data.getBooleanExtra("IS_DEFAULT", true);
                    mPresenter.name = data.getStringExtra(KEY_NAME);
                    mPresenter.phone = data.getStringExtra(KEY_PHONE);
                    mPresenter.province = data.getStringExtra(KEY_PRO);
                    mPresenter.city = data.getStringExtra(KEY_CITY);
                    mPresenter.district = data.getStringExtra(KEY_DIS);
                    mPresenter.detailAddress = data.getStringExtra(KEY_DETAIL_ADDRESS);
                }
                refreshViews();
            }
        }
    }

    /**
     * Resources are read first because both builders and refreshViews use the cached colours,
     * texts and sizes. The root FrameLayout stacks the title bar at the top, a scroll view in the
     * middle and the submit button pinned to the bottom, and the scroll view's margins keep it
     * clear of the other two.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        changeAddressText = ResourceUtil.getString(R.string.address_change);
        defaultTagText = ResourceUtil.getString(R.string.read_menu_more_setting_line_space_normal);
        smallEditHeight = ResourceUtil.getDimen(R.dimen.dp_36);
        int btnHeight = ResourceUtil.getDimen(R.dimen.dp_42);
        editHeight = ResourceUtil.getDimen(R.dimen.dp_44);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        accentColor = ResourceUtil.getColor(R.color.CardColor_Dark);

        int titleBarHeight = ResourceUtil.getDimen(R.dimen.titlebar_height);
        FrameLayout layout = new FrameLayout(getContext());
        layout.setBackground(CardBackgrounds.createPageBackground());
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        titleBar = new TitleBar(getContext());
        // The title bar is told whether the status bar is immersive; its height is still fixed at
        // titlebar_height in the params below.
        titleBar.setStatusBarFit(isStatusBarImmersive());
        titleBar.showBackArrow();
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        layout.addView(titleBar, flp);

        ScrollView scrollView = new BKNScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Content starts below the title bar height plus CONTENT_TOP_MARGIN, because FrameLayout
        // children overlap unless they are offset by margins.
        flp.topMargin = titleBarHeight + UiConstants.CONTENT_TOP_MARGIN;
        flp.leftMargin = flp.rightMargin = UiConstants.PAGE_MARGIN;
        // Bottom margin reserves the button height plus two SPACING gaps so the last card is not
        // hidden under the pinned button. For example, btnHeight 126 and SPACING 30 reserve 186
        // px.
        flp.bottomMargin = btnHeight + UiConstants.SPACING * 2;
        layout.addView(scrollView, flp);

        LinearLayout vLayout = new LinearLayout(getContext());
        vLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(vLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        notifyView = new BKNTextView(getContext());
        notifyView.getPaint().setFakeBoldText(true);
        notifyView.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        notifyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_NOTIFY);
        notifyView.setSingleLine();
        notifyView.setEllipsize(TextUtils.TruncateAt.END);
        notifyView.setText(ResourceUtil.getString(R.string.card_exchange_notify));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.NOTIFY_TOP_MARGIN;
        vLayout.addView(notifyView, layoutParams);

        notifyInputTipView = new BKNTextView(getContext());
        notifyInputTipView.setTextColor(textColor);
        notifyInputTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        notifyInputTipView.setText(ResourceUtil.getString(R.string.card_exchange_input_address));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACING;
        vLayout.addView(notifyInputTipView, layoutParams);

        addressFormLayout = new LinearLayout(getContext());
        addressFormLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        addressFormLayout.setOrientation(LinearLayout.VERTICAL);
        addressFormLayout.setPadding(UiConstants.PAGE_MARGIN, UiConstants.FIELD_GAP, UiConstants.PAGE_MARGIN, UiConstants.CARD_PADDING_BOTTOM);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.FORM_TOP_MARGIN;
        vLayout.addView(addressFormLayout, layoutParams);
        // The form is built even when an address exists; both panels always exist, and
        // refreshViews only toggles their visibility.
        buildAddressForm();

        infoLayout = new LinearLayout(getContext());
        infoLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(UiConstants.PAGE_MARGIN, UiConstants.FIELD_GAP, UiConstants.PAGE_MARGIN, UiConstants.CARD_PADDING_BOTTOM);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACING;
        vLayout.addView(infoLayout, layoutParams);
        buildInfoViews();


        // The button is a styled text view, not a Button; its enabled look is driven only through
        // alpha by the watcher and refreshViews.
        submitButton = new BKNTextView(getContext());
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BUTTON);
        submitButton.setText(ResourceUtil.getString(R.string.submit_order));
        submitButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, btnHeight);
        // BOTTOM gravity pins the button to the frame's bottom edge, so only its bottom margin
        // offsets it; the top margin has no effect on where it sits.
        flp.gravity = Gravity.BOTTOM;
        flp.topMargin = UiConstants.SPACING;
        flp.leftMargin = flp.rightMargin = UiConstants.PAGE_MARGIN;
        flp.bottomMargin = UiConstants.SPACING;
        layout.addView(submitButton, flp);

        // refreshViews needs submitButton and the info views to exist, so it comes after every
        // view is built. bindListeners comes last so the watcher is attached only once the initial
        // state is set.
        refreshViews();
        bindListeners();

        return layout;
    }

    /**
     * The title is chosen from infoId here each time the page resumes. refreshViews does not set
     * it, so a change to infoId updates the title only on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(mPresenter.infoId)) {
            titleBar.setTitle(ResourceUtil.getString(R.string.submit_order));
        } else {
            titleBar.setTitle(ResourceUtil.getString(R.string.confirm_order));
        }
    }

    /**
     * Returns a constant page name that is the same whether the form or the saved address is
     * shown.
     */
    @Override
    public String getPageName() {
        return "兑换成功";
    }
}
