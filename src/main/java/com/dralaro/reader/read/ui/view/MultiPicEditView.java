/*
 * Stacks the editing screen as layers: a dim background, the bullet editor below the status bar, a
 * bottom input bar with an EditText and a publish button, and a zero-height ViewSoftKeyboard bound
 * to the EditText. Each text change sends the trimmed input to the bullet editor, which resizes
 * its box. Publishing checks VIP status and length, takes the bullet offset, and sends it through
 * the ad manager or else the listener. The keyboard callbacks lift the input bar by the keyboard
 * height and track keyboardShown, which setKeyboardVisible checks to skip repeat requests.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import account.VipUtil;
import reader.ad.ReadAdManager;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import app.api.AppConstants;
import app.permission.ToastUtil;

public class MultiPicEditView extends FrameLayout {
    public LinearLayout inputBar;
    public EditText inputEdit;
    public MultiPicEditBulletView bulletView;

    public ViewSoftKeyboard softKeyboard;
    public BKNTextView publishButton;
    public ReadAdManager sender;
    public BulletSendListener listener;
    /**
     * Set both by the keyboard callbacks and by setKeyboardVisible, so a request is skipped when
     * the state already matches.
     */
    public boolean keyboardShown = false;
    public MultiPicBottomView.Callback bottomListener;

    public MultiPicEditView(@NonNull Context context, ReadAdManager sender, BulletSendListener listener, MultiPicBottomView.Callback bottomListener) {
        super(context);
        this.sender = sender;
        this.listener = listener;
        this.bottomListener = bottomListener;
        initViews(context);
    }

    private void initViews(Context context) {
        int padding7 = ResourceUtil.getDimen(R.dimen.dp_7);
        int height = ResourceUtil.getDimen(R.dimen.dp_56);
        int textColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        View bg = new View(context);
        bg.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ImgFullMas));
        LayoutParams bgParams = new LayoutParams(-1, -1);
        addView(bg, bgParams);

        bulletView = new MultiPicEditBulletView(context, bottomListener);
        LayoutParams bulletParams = new LayoutParams(-1, -1);
        // The bullet view starts below the status bar, which matches the status-bar subtraction in
        // its centerY.
        bulletParams.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        addView(bulletView, bulletParams);

        inputBar = new LinearLayout(context);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setPadding(AppConstants.DP_16, 0, AppConstants.DP_16, 0);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        // The bar reads the same dp_56 dimension as the bullet view's bottomBarHeight, so the
        // clamped box stays above it.
        LayoutParams inputBarParams = new LayoutParams(-1, height);
        inputBarParams.gravity = Gravity.BOTTOM;
        addView(inputBar, inputBarParams);

        inputEdit = new EditText(context);
        inputEdit.setMaxLines(2);
        inputEdit.setHintTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3));
        inputEdit.setHint(ResourceUtil.getString(R.string.edit_your_comment));
        inputEdit.setGravity(Gravity.CENTER_VERTICAL);
        inputEdit.setPadding(AppConstants.DP_8, 0, AppConstants.DP_8, 0);
        // Caps input at 20 characters, the same limit above which setBulletText ignores text.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        inputEdit.setTextColor(textColor);
        inputEdit.setBackground(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            inputEdit.setTextCursorDrawable(ResourceUtil.getDrawable(R.drawable.color_cursor));
        }
        LinearLayout.LayoutParams inputEditParams = new LinearLayout.LayoutParams(0, -1, 1);
        inputBar.addView(inputEdit, inputEditParams);

        publishButton = new BKNTextView(context);
        publishButton.setPadding(AppConstants.DP_18, padding7, AppConstants.DP_18, padding7);
        publishButton.setMaxLines(1);
        publishButton.setTextColor(textColor);
        publishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        publishButton.setText(ResourceUtil.getString(R.string.btn_publish));
        publishButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_main_radius));
        LinearLayout.LayoutParams publishParams = new LinearLayout.LayoutParams(-2, -2);
        publishParams.leftMargin = AppConstants.DP_16;
        inputBar.addView(publishButton, publishParams);


        softKeyboard = new ViewSoftKeyboard(context);
        softKeyboard.bindEditText(inputEdit);
        softKeyboard.setBackgroundColor(Color.TRANSPARENT);
        // Created with zero height; its bound EditText and listener supply the keyboard height
        // events.
        LayoutParams softKeyboardParams = new LayoutParams(-1, 0);
        softKeyboardParams.gravity = Gravity.BOTTOM;
        addView(softKeyboard, softKeyboardParams);

        bindListeners();
    }

    private void bindListeners() {
        publishButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Stops when checkVipOrBind returns false, before any validation or sending.
                if (!VipUtil.checkVipOrBind()) {
                    return;
                }
                String text = inputEdit.getText().toString().trim();
                // Length is checked after trimming. Empty input and input of one character get
                // different toasts.
                if (text.length() < 2) {
                    String hint = inputEdit.getText().toString().trim().length() == 0 ? ResourceUtil.getString(R.string.please_input_bullet_content) : ResourceUtil.getString(R.string.please_input_bullet_2_20_content);
                    ToastUtil.showToast(hint);
                    return;
                }
                int[] offset = bulletView.getOffset();
                // The ad manager takes priority. When both sender and listener are null nothing is
                // sent, but the field is still cleared.
                if (sender != null) {
                    sender.tailAdHandler.publishBullet(null,
                        text, offset[0], offset[1]);
                } else if (listener != null) {
                    listener.onSend(offset, text);
                }
                // Clearing fires onTextChanged, so the bullet box shrinks back to its empty-text
                // width. Its position and userPlaced stay the same.
                inputEdit.setText("");
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps leading and trailing spaces from widening the box.
                bulletView.setBulletText(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        softKeyboard.setKeyboardListener(new ViewSoftKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                MultiPicEditView.this.keyboardShown = true;
                LayoutParams inputBarParams = (LayoutParams) inputBar.getLayoutParams();
                // Lifts the input bar above the keyboard by its reported height. The shown event
                // is not forwarded to the listener, while the hidden event is.
                inputBarParams.bottomMargin = keyboardHeight;
                inputBar.setLayoutParams(inputBarParams);
            }

            @Override
            public void onKeyboardHidden() {
                MultiPicEditView.this.keyboardShown = false;
                LayoutParams inputBarParams = (LayoutParams) inputBar.getLayoutParams();
                inputBarParams.bottomMargin = 0;
                inputBar.setLayoutParams(inputBarParams);
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
        });
    }

    public void setKeyboardVisible(boolean visible) {
        if (visible == keyboardShown) {
            return;
        }
        // The flag is set before the keyboard is asked to change, so a second call made before the
        // keyboard callback arrives is ignored.
        if (visible) {
            keyboardShown = true;
            softKeyboard.refreshKeyboard();
            // The EditText takes focus before showSoftKeyboard so that the keyboard opens for it.
            inputEdit.requestFocus();
            KeyboardUtil.showSoftKeyboard(inputEdit, true);
        } else {
            keyboardShown = false;
            softKeyboard.refreshKeyboard();
            inputEdit.clearFocus();
            KeyboardUtil.hideSoftKeyboard(inputEdit);
        }
    }

    public void reset() {
        // The bullet view is cleared first, so the empty text that setText sends through the
        // watcher has the same length and causes no second resize.
        bulletView.reset();
        inputEdit.requestFocus();
        inputEdit.setText("");
    }

    public interface BulletSendListener {
        void onKeyboardHidden();

        void onSend(int[] offset, String text);
    }
}
