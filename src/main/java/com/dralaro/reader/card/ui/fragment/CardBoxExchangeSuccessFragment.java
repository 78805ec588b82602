/*
 * Runs a two-stage card box order page: first an address entry form, then a confirmation view with
 * the address summary, the card box list and a postage fee and balance section. Every view is
 * built in code in onCreateView. The order and address data live in fields of the presenter, which
 * this class reads and writes directly. refreshPage is the one place that decides which sections
 * show, using whether the presenter's detailAddress is empty. It runs on resume, on every edit, on
 * the address list result and after a valid form is submitted. The submit button follows the same
 * split: it validates and copies the form, opens recharge when the fee exceeds the balance, or
 * asks the presenter to submit.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.CardBoxListView;
import com.dralaro.reader.card.ui.view.LineEditView;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import account.BalanceManager;
import router.CardNavigator;
import app.permission.ToastUtil;
import presenter.CardBoxExchangePresenter;
import background.CardBackgrounds;
import text.TextMeasure;
import constants.UiConstants;
import validator.PhoneUtil;
import util.TextStyleUtil;

/**
 * Typed to CardBoxExchangePresenter, whose instance mPresenter comes from the base class and holds
 * the address, fee, remark and card box ids this page shows; the fragment keeps no copy of that
 * data, so refreshPage must run after any presenter field changes.
 */
public class CardBoxExchangeSuccessFragment extends BaseFragment<CardBoxExchangePresenter> {
    /**
     * Its title switches between the submit-order and confirm-order strings in refreshPage,
     * depending on which stage the page is in.
     */
    public TitleBar titleBar;

    /**
     * Both texts belong to the address entry stage; refreshPage shows them only while the
     * presenter has no detailAddress and hides them in the confirmation stage.
     */
    public BKNTextView notifyText;
    public BKNTextView inputAddressLabel;

    /**
     * Four card sections stacked in the scroll view: addressLayout is visible only in the entry
     * stage, infoLayout and summaryLayout only in the confirmation stage, and feeLayout
     * additionally needs a non-zero presenter fee.
     */
    public LinearLayout addressLayout;
    public LinearLayout infoLayout;
    public LinearLayout summaryLayout;
    public LinearLayout feeLayout;

    /**
     * Entry form fields; refreshPage reads them to set the submit button alpha, and the submit
     * click reads them to validate and copy them into the presenter before clearing them.
     */
    public LineEditView nameEdit;
    public LineEditView phoneEdit;
    public LineEditView provinceEdit;
    public LineEditView cityEdit;
    public LineEditView districtEdit;
    public LineEditView detailEdit;

    /**
     * Scratch field reassigned with a new params object before every addView, so no two views ever
     * share one LayoutParams instance even though the same field name is reused throughout
     * building.
     */
    public LinearLayout.LayoutParams layoutParams;

    /**
     * Confirmation views with no text of their own at build time; refreshPage fills them from the
     * presenter fields each time the confirmation stage is shown.
     */
    public BKNTextView remarkText;
    public BKNTextView nameText;
    public BKNTextView phoneText;
    public BKNTextView tagView;
    public BKNTextView changeButton;
    public BKNTextView addressText;
    public BKNTextView detailText;

    /**
     * Filled by refreshPage from the presenter's cardBoxIds string, and only when that string is
     * non-empty.
     */
    public CardBoxListView cardBoxList;

    /**
     * Fee section values: mailFeeText gets the fee divided by 100 through a format string,
     * priceText the raw fee, batchMoneyText the current balance from BalanceManager.
     */
    public BKNTextView mailFeeText;
    public BKNTextView priceText;
    public BKNTextView batchMoneyText;
    /**
     * Row shown only when the presenter fee is greater than the balance; lackText then holds the
     * difference.
     */
    public LinearLayout lackLayout;
    public BKNTextView lackText;

    /**
     * Added to the root FrameLayout rather than the scroll content, so it stays pinned at the
     * bottom while the sections scroll.
     */
    public BKNTextView submitButton;

    /**
     * Cached because refreshPage measures these same strings to work out how much width the name
     * may take in the summary row.
     */
    public String changeText;
    public String tagText;

    /**
     * editHeight is used for the name and phone fields, and subEditHeight for the shorter
     * province, city and district row.
     */
    public int subEditHeight;
    public int editHeight;
    /**
     * Colours resolved once in onCreateView and reused by every section builder.
     */
    public int lightTextColor;
    public int textColor;
    public int darkColor;

    /**
     * One watcher instance is shared by all six edit fields, so a change in any field triggers the
     * same page refresh.
     */
    public final TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-running refreshPage on each keystroke keeps the submit button alpha in step with
            // whether the form is complete.
            refreshPage();
        }
    };

    /**
     * Returns a fixed page name string for the base fragment.
     */
    @Override
    public String getPageName() {
        return "兑换成功";
    }

    /**
     * Receives the address picker result; only a RESULT_OK with request code 30 and non-null data
     * changes presenter state.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 30: result of the address list page
        if (resultCode == Activity.RESULT_OK && requestCode == 30 && data != null) {
            // A result carrying a non-empty INFO_ID replaces every address field in the presenter
            // with the chosen entry.
            if (!TextUtils.isEmpty(data.getStringExtra("INFO_ID"))) {
                mPresenter.infoId = data.getStringExtra("INFO_ID");
                // When the extra is missing, the address is treated as the default one, which
                // shows the tag in the summary row.
                mPresenter.isDefault = data.getBooleanExtra("IS_DEFAULT", true);
                mPresenter.name = data.getStringExtra("NAME");
                mPresenter.phone = data.getStringExtra("PHONE");
                mPresenter.province = data.getStringExtra("PRO");
                mPresenter.city = data.getStringExtra("CITY");
                mPresenter.district = data.getStringExtra("DIS");
                mPresenter.detailAddress = data.getStringExtra("DETAIL_ADDRESS");
            } else if (!TextUtils.isEmpty(mPresenter.infoId)) {
                mPresenter.infoId = "";
                mPresenter.isDefault = false;

                mPresenter.name = "";
                mPresenter.phone = "";
                mPresenter.province = "";
                mPresenter.city = "";
                mPresenter.district = "";
                mPresenter.detailAddress = "";
            }
            // Called for every accepted result, including when neither branch above changed
            // anything.
            refreshPage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Strings, sizes and colours are resolved before any view is built, because the section
        // builders and refreshPage read these fields.
        changeText = ResourceUtil.getString(R.string.address_change);
        tagText = ResourceUtil.getString(R.string.read_menu_more_setting_line_space_normal);
        subEditHeight = ResourceUtil.getDimen(R.dimen.dp_36);
        editHeight = ResourceUtil.getDimen(R.dimen.dp_44);
        lightTextColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        darkColor = ResourceUtil.getColor(R.color.CardColor_Dark);
        // Local to this method but used twice: as the submit button height and in the scroll view
        // bottom margin.
        int buttonHeight = ResourceUtil.getDimen(R.dimen.dp_42);

        // The root FrameLayout overlays its children, so the title bar, scroll view and submit
        // button are positioned only by margins and gravity.
        FrameLayout contentView = new FrameLayout(getContext());
        contentView.setBackground(CardBackgrounds.createPageBackground());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);

        // The title bar is added first at a fixed height; the scroll view avoids it through its
        // top margin rather than by layout order.
        titleBar = new TitleBar(getContext());
        titleBar.setStatusBarFit(isStatusBarImmersive());
        titleBar.showBackArrow();
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.titlebar_height));
        contentView.addView(titleBar, frameParams);

        ScrollView scrollView = new BKNScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The title bar height plus the page top gap pushes the scroll view below the title bar
        // within the overlaying FrameLayout.
        scrollParams.topMargin = UiConstants.SPACE_PAGE_TOP + ResourceUtil.getDimen(R.dimen.titlebar_height);
        scrollParams.leftMargin = UiConstants.SPACE_PAGE_HORIZONTAL;
        scrollParams.rightMargin = UiConstants.SPACE_PAGE_HORIZONTAL;
        // This leaves room at the bottom for the submit button, which is buttonHeight tall with
        // SPACE_ITEM below it, plus a SPACE_ITEM gap above it. Scrolled content therefore never
        // sits behind the button.
        scrollParams.bottomMargin = UiConstants.SPACE_ITEM * 2 + buttonHeight;
        contentView.addView(scrollView, scrollParams);

        // The single vertical child the ScrollView scrolls; every section is appended to it in
        // display order.
        LinearLayout scrollLayout = new LinearLayout(getContext());
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(scrollLayout, linearParams);

        notifyText = new BKNTextView(getContext());
        notifyText.getPaint().setFakeBoldText(true);
        notifyText.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        notifyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_NOTICE);
        notifyText.setSingleLine();
        notifyText.setEllipsize(TextUtils.TruncateAt.END);
        notifyText.setText(ResourceUtil.getString(R.string.card_exchange_notify));
        // The notice text is single line and ellipsized, so a long notice is cut with an ellipsis
        // instead of wrapping.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_NOTICE_TOP;
        scrollLayout.addView(notifyText, layoutParams);

        inputAddressLabel = new BKNTextView(getContext());
        inputAddressLabel.setTextColor(textColor);
        inputAddressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        inputAddressLabel.setText(ResourceUtil.getString(R.string.card_exchange_input_address));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_ITEM;
        scrollLayout.addView(inputAddressLabel, layoutParams);

        // Each card is attached to scrollLayout before its build method runs, because the build
        // methods add children to the field that was just assigned.
        addressLayout = new LinearLayout(getContext());
        addressLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        addressLayout.setOrientation(LinearLayout.VERTICAL);
        addressLayout.setPadding(UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_MEDIUM, UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_CARD_BOTTOM);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_CARD_TOP;
        scrollLayout.addView(addressLayout, layoutParams);
        // Must follow the assignment of addressLayout, since buildAddressSection adds all its rows
        // to that field.
        buildAddressSection();

        infoLayout = new LinearLayout(getContext());
        infoLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_MEDIUM, UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_NOTICE_TOP);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_CARD_BOTTOM;
        scrollLayout.addView(infoLayout, layoutParams);
        buildInfoSection();

        summaryLayout = new LinearLayout(getContext());
        summaryLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        summaryLayout.setOrientation(LinearLayout.VERTICAL);
        summaryLayout.setPadding(UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_MEDIUM, UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_CARD_BOTTOM);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_ITEM;
        scrollLayout.addView(summaryLayout, layoutParams);
        buildSummarySection();

        feeLayout = new LinearLayout(getContext());
        feeLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        feeLayout.setOrientation(LinearLayout.VERTICAL);
        feeLayout.setPadding(UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_CARD_TOP, UiConstants.SPACE_PAGE_HORIZONTAL, UiConstants.SPACE_CARD_BOTTOM);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_ITEM;
        scrollLayout.addView(feeLayout, layoutParams);
        buildFeeSection();

        submitButton = new BKNTextView(getContext());
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_DESC);
        submitButton.setText(ResourceUtil.getString(R.string.submit_order));
        submitButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        frameParams.gravity = Gravity.BOTTOM;
        frameParams.topMargin = UiConstants.SPACE_ITEM;
        frameParams.leftMargin = UiConstants.SPACE_PAGE_HORIZONTAL;
        frameParams.rightMargin = UiConstants.SPACE_PAGE_HORIZONTAL;
        frameParams.bottomMargin = UiConstants.SPACE_ITEM;
        contentView.addView(submitButton, frameParams);

        // Runs last because the listeners reference changeButton, submitButton and all six edit
        // fields, which exist only after the builders above have run.
        bindListeners();
        return contentView;
    }

    /**
     * Refreshing on every resume redraws the page from the presenter and reads the balance again,
     * so values that changed while another page was open are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onCreateView, so every view that refreshPage touches already exists
        // here.
        refreshPage();
    }

    /**
     * Builds the entry form in order: a heading, a name row, a phone row, a combined province,
     * city and district row, and a multi-line detail field.
     */
    private void buildAddressSection() {
        BKNTextView textView = new BKNTextView(getContext());
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(textColor);
        textView.setPadding(0, UiConstants.SPACE_CARD_BOTTOM, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        textView.setText(ResourceUtil.getString(R.string.pls_input_address));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addressLayout.addView(textView, layoutParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_FIELD_TOP;
        addressLayout.addView(linearLayout, layoutParams);

        BKNTextView label = new BKNTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        // The name label's text width is measured so that the phone label below can be given the
        // same width.
        String nameText = ResourceUtil.getString(R.string.address_name);
        // That makes the name and phone edit fields start at the same x position.
        int nameWidth = TextMeasure.measureWidth(nameText, UiConstants.TEXT_SIZE_CONTENT, false);
        label.setText(nameText);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(label, layoutParams);

        nameEdit = new LineEditView(getContext());
        nameEdit.setViewHeight(editHeight);
        // Name input is capped at 20 characters.
        nameEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_name_hint), 20);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayout.addView(nameEdit, layoutParams);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_ITEM;
        addressLayout.addView(linearLayout, layoutParams);

        label = new BKNTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        label.setText(ResourceUtil.getString(R.string.address_phone));
        // Uses nameWidth instead of WRAP_CONTENT so the phone label lines up with the name label.
        layoutParams = new LayoutParams(nameWidth, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(label, layoutParams);

        phoneEdit = new LineEditView(getContext());
        phoneEdit.setViewHeight(editHeight);
        // Number input and an 11-character cap; the submit path also runs PhoneUtil.isValidPhone
        // on the text.
        phoneEdit.setNumberInput();
        phoneEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_phone_hint), 11);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayout.addView(phoneEdit, layoutParams);

        label = new BKNTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        label.setText(ResourceUtil.getString(R.string.address_address));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_GROUP_TOP;
        addressLayout.addView(label, layoutParams);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_FIELD_TOP;
        addressLayout.addView(linearLayout, layoutParams);

        label = new BKNTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        label.setText(ResourceUtil.getString(R.string.address_province));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(label, layoutParams);

        // Province, city and district share one row, and each edit field has weight 1, so the
        // three fields split the width left after their labels equally.
        provinceEdit = new LineEditView(getContext());
        provinceEdit.setViewHeight(subEditHeight);
        // Each of the three region fields is capped at 10 characters.
        provinceEdit.setMaxLength(10);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayout.addView(provinceEdit, layoutParams);

        label = new BKNTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        label.setText(ResourceUtil.getString(R.string.address_city));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACE_MEDIUM;
        linearLayout.addView(label, layoutParams);

        cityEdit = new LineEditView(getContext());
        cityEdit.setViewHeight(subEditHeight);
        cityEdit.setMaxLength(10);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayout.addView(cityEdit, layoutParams);

        label = new BKNTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        label.setText(ResourceUtil.getString(R.string.address_dis));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACE_MEDIUM;
        linearLayout.addView(label, layoutParams);

        districtEdit = new LineEditView(getContext());
        districtEdit.setViewHeight(subEditHeight);
        districtEdit.setMaxLength(10);
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayout.addView(districtEdit, layoutParams);

        label = new BKNTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        label.setText(ResourceUtil.getString(R.string.address_detail));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_GROUP_TOP;
        addressLayout.addView(label, layoutParams);

        // The detail field has no height set and is added full width under its label rather than
        // in a row.
        detailEdit = new LineEditView(getContext());
        detailEdit.setMultiLine();
        // The detail address is capped at 100 characters.
        detailEdit.setHintAndMaxLength(ResourceUtil.getString(R.string.address_detail_hint), 100);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addressLayout.addView(detailEdit, layoutParams);
    }

    /**
     * Builds the confirmation card that holds a remark title, a fixed info line and the card box
     * list.
     */
    private void buildInfoSection() {
        // Starts empty; refreshPage sets it only when the presenter remark is non-empty, so
        // otherwise the last text stays.
        remarkText = new BKNTextView(getContext());
        remarkText.getPaint().setFakeBoldText(true);
        remarkText.setTextColor(textColor);
        remarkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_LIST_TOP;
        infoLayout.addView(remarkText, layoutParams);

        BKNTextView infoText = new BKNTextView(getContext());
        infoText.setTextColor(lightTextColor);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_DESC);
        infoText.setText(ResourceUtil.getString(R.string.card_box_info));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_MEDIUM;
        infoLayout.addView(infoText, layoutParams);

        // Its content is supplied later by refreshPage through setCardBoxData.
        cardBoxList = new CardBoxListView(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_LIST_TOP;
        infoLayout.addView(cardBoxList, layoutParams);
    }

    /**
     * Builds the address summary: a row of name, phone, default tag and change link, then two
     * lines for the region and the detail address.
     */
    private void buildSummarySection() {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_ROW_TOP;
        summaryLayout.addView(rowLayout, layoutParams);

        nameText = new BKNTextView(getContext());
        nameText.getPaint().setFakeBoldText(true);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        nameText.setTextColor(textColor);
        // Single line with end ellipsis; refreshPage sets a max width only when the measured name
        // would crowd the rest of the row.
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowLayout.addView(nameText, layoutParams);

        phoneText = new BKNTextView(getContext());
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        phoneText.setTextColor(textColor);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACE_ITEM;
        rowLayout.addView(phoneText, layoutParams);

        // The tag shows the cached tagText, and refreshPage shows it only when the presenter's
        // isDefault is true.
        tagView = new BKNTextView(getContext());
        tagView.setPadding(UiConstants.SPACE_TINY, UiConstants.SPACE_TAG_VERTICAL, UiConstants.SPACE_TINY, UiConstants.SPACE_TAG_VERTICAL);
        tagView.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TAG);
        tagView.setText(tagText);
        tagView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_transprant_cardcolor_dark_radius_3));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACE_ITEM;
        rowLayout.addView(tagView, layoutParams);

        changeButton = new BKNTextView(getContext());
        changeButton.setTextColor(darkColor);
        changeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        changeButton.setText(changeText);
        changeButton.setSingleLine();
        changeButton.setGravity(Gravity.END);
        // Weight 1 with zero width makes the change link take all remaining row width, and END
        // gravity keeps its text at the right edge.
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.leftMargin = UiConstants.SPACE_ITEM;
        rowLayout.addView(changeButton, layoutParams);

        addressText = new BKNTextView(getContext());
        addressText.setTextColor(textColor);
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        // The region and detail texts are each limited to two lines with an end ellipsis.
        addressText.setMaxLines(2);
        addressText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_ROW_TOP;
        summaryLayout.addView(addressText, layoutParams);

        detailText = new BKNTextView(getContext());
        detailText.setTextColor(textColor);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CONTENT);
        detailText.setMaxLines(2);
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_LINE;
        summaryLayout.addView(detailText, layoutParams);
    }

    /**
     * Builds the fee card: a title with the mail fee, a hint line, a divider, a price row, a
     * balance row and the lack row.
     */
    private void buildFeeSection() {
        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        feeLayout.addView(headerRow, layoutParams);

        BKNTextView title = new BKNTextView(getContext());
        title.getPaint().setFakeBoldText(true);
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        title.setText(ResourceUtil.getString(R.string.card_box_mail_fee));
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        headerRow.addView(title, layoutParams);

        // Bold value at the end of the header row; the title beside it has weight 1, which pushes
        // this text to the right edge.
        mailFeeText = new BKNTextView(getContext());
        mailFeeText.getPaint().setFakeBoldText(true);
        mailFeeText.setTextColor(textColor);
        mailFeeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_PRICE);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerRow.addView(mailFeeText, layoutParams);

        BKNTextView priceHint = new BKNTextView(getContext());
        priceHint.setTextColor(lightTextColor);
        priceHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_DESC);
        priceHint.setText(ResourceUtil.getString(R.string.card_box_deduction_price));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_CARD_BOTTOM;
        feeLayout.addView(priceHint, layoutParams);

        View divider = new View(getContext());
        divider.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.divider_line));
        layoutParams.topMargin = UiConstants.SPACE_MEDIUM;
        feeLayout.addView(divider, layoutParams);

        LinearLayout priceRow = new LinearLayout(getContext());
        priceRow.setOrientation(LinearLayout.HORIZONTAL);
        priceRow.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_MEDIUM;
        feeLayout.addView(priceRow, layoutParams);

        BKNTextView prefixText = new BKNTextView(getContext());
        prefixText.setTextColor(lightTextColor);
        prefixText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        prefixText.setText(ResourceUtil.getString(R.string.fee_unit_money_main_2));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceRow.addView(prefixText, layoutParams);

        priceText = new BKNTextView(getContext());
        // The price, balance and lack amounts all get the number typeface from TextStyleUtil.
        TextStyleUtil.setNumberTypeface(priceText);
        priceText.setTextColor(textColor);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN17));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACE_TINY;
        priceRow.addView(priceText, layoutParams);

        LinearLayout balanceRow = new LinearLayout(getContext());
        balanceRow.setOrientation(LinearLayout.HORIZONTAL);
        balanceRow.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_ITEM;
        feeLayout.addView(balanceRow, layoutParams);

        BKNTextView balancePrefix = new BKNTextView(getContext());
        balancePrefix.setTextColor(lightTextColor);
        balancePrefix.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        balancePrefix.setText(ResourceUtil.getString(R.string.batch_order_money_pre));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        balanceRow.addView(balancePrefix, layoutParams);

        // The balance is drawn in the notification red used for the notice text and the lack
        // amount.
        batchMoneyText = new BKNTextView(getContext());
        TextStyleUtil.setNumberTypeface(batchMoneyText);
        batchMoneyText.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        batchMoneyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN17));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACE_TINY;
        balanceRow.addView(batchMoneyText, layoutParams);

        BKNTextView balanceSuffix = new BKNTextView(getContext());
        balanceSuffix.setTextColor(lightTextColor);
        balanceSuffix.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        balanceSuffix.setText(ResourceUtil.getString(R.string.fee_unit_money_main));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.SPACE_TINY;
        balanceRow.addView(balanceSuffix, layoutParams);

        // Built visible; refreshPage shows or hides it each time the fee section is shown.
        lackLayout = new LinearLayout(getContext());
        lackLayout.setOrientation(LinearLayout.HORIZONTAL);
        lackLayout.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.SPACE_LACK_TOP;
        feeLayout.addView(lackLayout, layoutParams);

        BKNTextView lackPrefix = new BKNTextView(getContext());
        lackPrefix.setTextColor(textColor);
        lackPrefix.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TIP);
        lackPrefix.setText(ResourceUtil.getString(R.string.card_order_lack_pre));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lackLayout.addView(lackPrefix, layoutParams);

        lackText = new BKNTextView(getContext());
        TextStyleUtil.setNumberTypeface(lackText);
        lackText.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        lackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN14));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The chained assignment gives the lack amount equal left and right margins.
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.SPACE_TINY;
        lackLayout.addView(lackText, layoutParams);

        BKNTextView lackSuffix = new BKNTextView(getContext());
        lackSuffix.setTextColor(textColor);
        lackSuffix.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TIP);
        lackSuffix.setText(ResourceUtil.getString(R.string.fee_unit_money_main));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lackLayout.addView(lackSuffix, layoutParams);
    }

    /**
     * Applies presenter state to every view; the empty test on detailAddress is what separates the
     * entry stage from the confirmation stage.
     */
    @SuppressLint("SetTextI18n")
    private void refreshPage() {
        // Entry stage: show the form and hide the three confirmation cards.
        if (TextUtils.isEmpty(mPresenter.detailAddress)) {
            titleBar.setTitle(ResourceUtil.getString(R.string.submit_order));
            notifyText.setVisibility(View.VISIBLE);
            inputAddressLabel.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            feeLayout.setVisibility(View.GONE);

            // The button is dimmed to half alpha unless all six fields are filled and the phone
            // passes PhoneUtil; it stays clickable, and a click on an incomplete form shows a
            // toast.
            if (TextUtils.isEmpty(nameEdit.getText()) || !PhoneUtil.isValidPhone(phoneEdit.getText()) || TextUtils.isEmpty(provinceEdit.getText()) || TextUtils.isEmpty(cityEdit.getText()) || TextUtils.isEmpty(districtEdit.getText()) || TextUtils.isEmpty(detailEdit.getText())) {
                submitButton.setAlpha(0.5f);
            } else {
                submitButton.setAlpha(1.0f);
            }
            // Resets the label, since the confirmation stage may have changed it to the recharge
            // or pay text.
            submitButton.setText(ResourceUtil.getString(R.string.submit_order));
        } else {
            // Confirmation stage: hide the form and show the info and summary cards; the fee card
            // depends on the fee below.
            titleBar.setTitle(ResourceUtil.getString(R.string.confirm_order));
            notifyText.setVisibility(View.GONE);
            inputAddressLabel.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
            // Full alpha here regardless of the fee; a shortfall changes the label, not the alpha.
            submitButton.setAlpha(1.0f);

            // Width left for the name once the change button, default tag and phone are placed
            int availableWidth = ScreenUtil.getScreenWidth()
                    - ResourceUtil.getDimen(R.dimen.dp_80)
                    - TextMeasure.measureWidth(changeText, UiConstants.TEXT_SIZE_SMALL, false)
                    - (mPresenter.isDefault ? TextMeasure.measureWidth(tagText, UiConstants.TEXT_SIZE_TAG, false) + ResourceUtil.getDimen(R.dimen.dp_16) : 0)
                    - TextMeasure.measureWidth(mPresenter.phone, UiConstants.TEXT_SIZE_CONTENT, false);
            // For example, with a 1080 px screen, 240 px reserved, a 100 px change link, a 60 px
            // tag plus 48 px padding and a 300 px phone, the name gets 332 px; a longer name is
            // capped there and ellipsized.
            if (TextMeasure.measureWidth(mPresenter.name, UiConstants.TEXT_SIZE_TITLE, true) > availableWidth) {
                nameText.setMaxWidth(availableWidth);
            } else {
                // Integer.MAX_VALUE removes any cap left by an earlier refresh with a longer name.
                nameText.setMaxWidth(Integer.MAX_VALUE);
            }

            nameText.setText(mPresenter.name);
            phoneText.setText(mPresenter.phone);
            tagView.setVisibility(mPresenter.isDefault ? View.VISIBLE : View.GONE);
            // Province, city and district are joined with two spaces each into the first summary
            // line.
            addressText.setText(mPresenter.province + "  " + mPresenter.city + "  " + mPresenter.district);
            detailText.setText(mPresenter.detailAddress);
            // Remark and card box data are written only when non-empty; empty values leave
            // whatever the views already show.
            if (!TextUtils.isEmpty(mPresenter.remark)) {
                remarkText.setText(mPresenter.remark);
            }
            if (!TextUtils.isEmpty(mPresenter.cardBoxIds)) {
                cardBoxList.setCardBoxData(mPresenter.cardBoxIds);
            }

            // A zero fee hides the fee card and leaves the button label as it was last set, for
            // example the submit-order text from the entry stage.
            if (mPresenter.fee == 0) {
                feeLayout.setVisibility(View.GONE);
            } else {
                feeLayout.setVisibility(View.VISIBLE);
                // The format argument uses integer division, so a fee of 1550 gives 15 in the mail
                // fee text, while priceText below shows 1550.
                mailFeeText.setText(ResourceUtil.getString(R.string.card_box_mail_price, mPresenter.fee / 100));
                priceText.setText(String.valueOf(mPresenter.fee));
                batchMoneyText.setText(String.valueOf(BalanceManager.getBalance()));
                // Same comparison as the submit click: with a fee of 800 and a balance of 500, the
                // lack row shows 300 and the button gets the recharge label.
                if (mPresenter.fee > BalanceManager.getBalance()) {
                    lackLayout.setVisibility(View.VISIBLE);
                    lackText.setText(String.valueOf(mPresenter.fee - BalanceManager.getBalance()));
                    submitButton.setText(ResourceUtil.getString(R.string.fee_recharge_page_submit));
                } else {
                    lackLayout.setVisibility(View.GONE);
                    // When the balance covers the fee, the lack row hides and the button gets the
                    // pay-order label.
                    submitButton.setText(ResourceUtil.getString(R.string.card_box_pay_order));
                }
            }
        }
    }

    /**
     * Wires the back arrow, the change link, the submit button and the shared text watcher; every
     * click listener is a ClickUtil quick-click guard.
     */
    private void bindListeners() {
        titleBar.setLeftClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // The back arrow closes this fragment with no confirmation.
                CardBoxExchangeSuccessFragment.this.finish();
            }
        });

        changeButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Opens the address list with the current infoId; the chosen address comes back
                // through onFragmentResult.
                CardNavigator.openAddressList(false, mPresenter.infoId);
            }
        });

        submitButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Same stage test as refreshPage, so a click acts on the form only while no
                // address is stored in the presenter.
                if (TextUtils.isEmpty(mPresenter.detailAddress)) {
                    // Checks run in order (name, then phone, then the four address fields), and
                    // only the first failure shows a toast.
                    if (TextUtils.isEmpty(nameEdit.getText())) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.address_name_hint));
                    } else if (!PhoneUtil.isValidPhone(phoneEdit.getText())) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.address_phone_hint));
                    } else if (TextUtils.isEmpty(provinceEdit.getText()) || TextUtils.isEmpty(cityEdit.getText()) || TextUtils.isEmpty(districtEdit.getText()) || TextUtils.isEmpty(detailEdit.getText())) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.pls_input_address));
                    } else {
                        // Copying detailAddress into the presenter is what moves the page into the
                        // confirmation stage.
                        mPresenter.name = nameEdit.getText();
                        mPresenter.phone = phoneEdit.getText();
                        mPresenter.province = provinceEdit.getText();
                        mPresenter.city = cityEdit.getText();
                        mPresenter.district = districtEdit.getText();
                        mPresenter.detailAddress = detailEdit.getText();
                        // Refreshes before the fields are cleared; detailAddress is already set,
                        // so any refresh the watchers trigger while clearing keeps the
                        // confirmation view.
                        refreshPage();

                        // Clearing the form means that if the page later returns to the entry
                        // stage, the form starts empty.
                        nameEdit.clearText();
                        phoneEdit.clearText();
                        provinceEdit.clearText();
                        cityEdit.clearText();
                        districtEdit.clearText();
                        detailEdit.clearText();
                    }
                } else if (mPresenter.fee > BalanceManager.getBalance()) {
                    CardNavigator.openRecharge(false);
                } else {
                    // The presenter places the order using its own fields, which this fragment has
                    // already filled.
                    mPresenter.submit();
                }
            }
        });

        // Watchers are attached only after the views are built and the listeners are set, so text
        // set during construction never triggers refreshPage.
        nameEdit.addTextWatcher(addressWatcher);
        phoneEdit.addTextWatcher(addressWatcher);
        provinceEdit.addTextWatcher(addressWatcher);
        cityEdit.addTextWatcher(addressWatcher);
        districtEdit.addTextWatcher(addressWatcher);
        detailEdit.addTextWatcher(addressWatcher);
    }
}
