/*
 * Shows a profile editing screen with nickname, intro and head image, and passes every edit and
 * action to the presenter, which holds the state the fragment reads back: saved nick and intro,
 * whether the nick may be edited, and whether anything changed. Text changes go to the presenter
 * on each keystroke. Save and taps on the head area go through a quick-click guard. A picked image
 * comes back through either result callback and is handed to the presenter for upload.
 * onCreateView binds the listeners before filling the fields, so the initial setText calls also
 * reach the presenter through the watchers.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.permission.AppRouter;
import app.image.ImageLoader;
import app.user.presenter.EditProfilePresenter;
import account.VipUtil;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.text.SimpleTextWatcher;

import picker.MatisseBuilder;

/**
 * Description:编辑资料页面
 */
public class EditProfileFragment extends BaseFragment<EditProfilePresenter> {

    public EditText nickEdit;
    public EditText descEdit;
    public TextView nickTip;

    public TextView saveButton;
    public LinearLayout contentLayout;
    public RoundImageView headImg;//头像
    public ImageView changeHeadImg;//更换头像
    public ConstraintLayout headLayout;

    // 用 presenter 中的资料数据填充界面
    private void updateProfileViews() {
        // If VipUtil reports the nickname as empty, the field stays blank rather than showing
        // savedNick.
        nickEdit.setText(VipUtil.isNicknameEmpty() ? "" : mPresenter.savedNick);
        // Disabling and unfocusing on the same flag stops the field taking focus or input when the
        // nick is locked; the tip text and grey colour below follow that same flag.
        nickEdit.setEnabled(mPresenter.nickEditable);
        nickEdit.setFocusable(mPresenter.nickEditable);
        nickTip.setText(ResourceUtil.getString(mPresenter.nickEditable ? R.string.edit_profile_nick_tip : R.string.edit_profile_nick_tip_mouth));
        nickEdit.setTextColor(ResourceUtil.getColor(mPresenter.nickEditable ? R.color.Text_80 : R.color.Text_16));

        // 让光标显示在文字末尾
        if (nickEdit.getText().length() > 0) {
            // Puts the cursor after the last character, e.g. "Tom" puts it at index 3; the check
            // skips an empty field.
            nickEdit.setSelection(nickEdit.getText().length());
        }
        descEdit.setText(mPresenter.savedIntro);
        String url = VipUtil.getSessionId();
        // The placeholder and error drawables are the same rounded card shape, so a failed load
        // looks the same as one still pending.
        ImageLoader.loadUrl(url).setPlaceholderDrawable(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcard_radius_12)).setErrorDrawable(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcard_radius_12)).into(headImg);
    }

    private void bindListeners() {
        // Each change sends the whole current text, not just the edited range, so the presenter
        // always sees the full value.
        nickEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mPresenter.updateNickState(s.toString());
            }
        });
        descEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mPresenter.updateIntroState(s.toString());
            }
        });
        saveButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.saveProfile();
            }
        });
        headLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Request code 1 must match the check in handleImageResult, or the picked image is
                // ignored.
                AppRouter.pickImage(1);
            }
        });
    }

    /**
     * Shared by both result callbacks so the pick is handled whichever one delivers it; results
     * that are not OK, or that use another request code, are dropped.
     */
    private void handleImageResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri uri = MatisseBuilder.getCropUri(data);
            mPresenter.uploadAvatar(uri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleImageResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        // When the presenter recorded a change, back returns RESULT_OK with no data and closes,
        // returning true to consume the press; otherwise the default back handling runs.
        if (mPresenter.profileChanged) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onBackPress();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_edit_profile, null);
        titleBar = view.findViewById(R.id.id_common_titlebar);
        headLayout = view.findViewById(R.id.head_layout);
        headImg = view.findViewById(R.id.head_img);
        changeHeadImg = view.findViewById(R.id.change_headimg);
        nickEdit = view.findViewById(R.id.edit_nick);
        descEdit = view.findViewById(R.id.edit_desc);
        nickTip = view.findViewById(R.id.tv_editnick_tip);

        // The save action is a title bar text item that starts grey and disabled.
        saveButton = createTextItem(ResourceUtil.getString(R.string.btn_save), null);
        saveButton.setTextColor(ResourceUtil.getColor(R.color.Text_16));
        saveButton.setEnabled(false);
        // Radius dp_50 gives the head image its rounded shape.
        headImg.setRadius(ResourceUtil.getDimen(R.dimen.dp_50));
        bindListeners();
        updateProfileViews();
        return view;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        handleImageResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.edit_profile_title);
    }

    @Override
    public String getPageName() {
        return "编辑资料页";
    }
}
