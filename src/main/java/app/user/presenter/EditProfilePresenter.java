/*
 * Backs the profile editor: it keeps the last saved nickname and introduction, enables the save
 * button only when the input differs from them, and sends changes or a new avatar to the server.
 * onCreate must run first, because it seeds savedNick, savedIntro and nickEditable from VipUtil
 * and the state checks compare against those. saveProfile asks for confirmation when the nickname
 * changed; saveProfileInfo then posts nick, gender "0" and introduction, and on success updates
 * the saved fields, the local user info and the nick widgets. uploadAvatar resolves a picked image
 * to a file for uploadAvatarFile, and profileChanged becomes true after a save or upload succeeds.
 */
package app.user.presenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.EditProfileFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.File;
import java.io.IOException;

import account.VipUtil;
import analytics.SwitchConfig;
import app.api.ApiEndpoints;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.ui.FileHelper;
import net.ellazo.Param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EditProfilePresenter
 */
public class EditProfilePresenter extends FragmentPresenter<EditProfileFragment> {
    /**
     * Baselines that the editor compares input against; they move forward only after a successful
     * save.
     */
    public String savedNick;
    public String savedIntro;
    /**
     * Whether the nickname may still be edited; it is set to false once a nickname change is
     * saved.
     */
    public boolean nickEditable;
    /**
     * Set to true after a successful save or avatar upload; this class never sets it back to
     * false.
     */
    public boolean profileChanged;

    private void showUploadError() {
        ToastUtil.hideLoading();
        ToastUtil.showToast(ResourceUtil.getString(R.string.edit_profile_upload_error));
    }

    /**
     * Static entry point used by the upload callback to hide the loading indicator and show the
     * upload error toast on the given presenter.
     */
    public static void onUploadError(EditProfilePresenter self) {
        self.showUploadError();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An unset nickname is stored as "", so later comparisons start from an empty string
        // rather than the display name.
        savedNick = VipUtil.isNicknameEmpty() ? "" : VipUtil.getDisplayName();
        savedIntro = VipUtil.getPhoneKey();
        nickEditable = VipUtil.isFlagN();
    }

    public void updateNickState(String newNick) {
        // Save is disabled for an empty nickname or one equal to savedNick; for example, with
        // savedNick "Ann", input "Ann" disables it and "Anna" enables it.
        if (TextUtils.isEmpty(newNick) || savedNick.equals(newNick)) {
            getView().saveButton.setEnabled(false);
            getView().saveButton.setTextColor(ResourceUtil.getColor(R.color.Text_16));
        } else {
            getView().saveButton.setEnabled(true);
            getView().saveButton.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_Main));
        }
    }

    public void updateIntroState(String newIntro) {
        // The intro check also requires a non-blank nickname field; the nickname is trimmed here,
        // but newIntro is compared as passed.
        if (TextUtils.isEmpty(getView().nickEdit.getText().toString().trim()) || savedIntro.equals(newIntro)) {
            getView().saveButton.setEnabled(false);
            getView().saveButton.setTextColor(ResourceUtil.getColor(R.color.Text_16));
        } else {
            getView().saveButton.setEnabled(true);
            getView().saveButton.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_Main));
        }
    }

    public void saveProfile() {
        // Stop before any dialog when the network is unavailable.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        String nick = getView().nickEdit.getText().toString().trim();
        String desc = getView().descEdit.getText().toString().trim();
        // A changed nickname needs confirmation first; only the confirm result goes on to save,
        // and any other result drops the edit.
        if (!savedNick.equals(nick)) {
            ToastUtil.showConfirmDialog("", ResourceUtil.getString(R.string.edit_profile_nick_change_tip), (type, extra) -> {
                if (type == ToastUtil.RESULT_CONFIRM) {
                    saveProfileInfo(nick, desc);
                }
            }, null);
        } else {
            saveProfileInfo(nick, desc);
        }
    }

    public void uploadAvatar(Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        File imageFile = null;
        // On Android 10 (Q) and later, the content URI is resolved through FileHelper.uriToFile;
        // earlier versions use the URI path as a file path. A failed conversion leaves imageFile
        // null, and the method returns without showing a loading indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                imageFile = FileHelper.uriToFile(getView().getContext(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            imageFile = new File(imageUri.getPath());
        }
        if (imageFile == null) {
            return;
        }
        ToastUtil.showLoading(ResourceUtil.getString(R.string.edit_profile_upload_head_img));
        final String filePath = imageFile.getAbsolutePath();

        uploadAvatarFile(filePath);
    }

    public void uploadAvatarFile(final String filePath) {
        // The loading indicator shown by uploadAvatar is hidden in onResult before the attach
        // check, and in onError through onUploadError.
        SignedNetHelper.getInstance().uploadFile(ApiEndpoints.avatarUploadUrl, filePath,
                new TaggedLogCallback<Object>("CCC") {
                    @Override
                    public void onResult(Object result, boolean fromCache) {
                        ToastUtil.hideLoading();

                        if (!isViewAttached()) {
                            return;
                        }
                        ToastUtil.showToast(ResourceUtil.getString(R.string.edit_profile_upload_success));

                        String resJson = result.toString();
                        try {
                            // The result is re-parsed from its string form to read the uploaded
                            // image URL from "data"; the preview is decoded from the local file
                            // rather than fetched from that URL.
                            JSONObject jsonObject = new JSONObject(resJson);
                            String url = jsonObject.optString("data");
                            Bitmap bitmap = ImageLoader.decodeBitmap(filePath);
                            getView().headImg.setImageBitmap(bitmap);

                            // Only the avatar URL is set here; comparing with the call in
                            // saveProfileInfo, the nulls fill the nickname, editability and intro
                            // positions.
                            VipUtil.saveUserInfo(VipUtil.getUserName(), null, null, url, null);

                            profileChanged = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);

                        onUploadError(EditProfilePresenter.this);
                    }
                });
    }

    public void saveProfileInfo(String nick, String desc) {
        // Returns silently when SwitchConfig.isCommentDisabled() is true; guests are sent to login
        // instead of saving.
        if (SwitchConfig.isCommentDisabled()) {
            return;
        }
        if (VipUtil.isGuest()) {
            AppRouter.openLogin();
            return;
        }
        // The progress indicator is configured on the shared SignedNetHelper before the post is
        // sent.
        SignedNetHelper.getInstance().setProgress(true, ResourceUtil.getString(R.string.edit_profile_loading_save));
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.userUpdateUrl, new TaggedLogCallback<Object>("ccc") {
            @Override
            public void onResult(Object result, boolean fromCache) {
                super.onResult(result, fromCache);

                if (!isViewAttached()) {
                    return;
                }
                ToastUtil.showToast(ResourceUtil.getString(R.string.save_success));


                // The nick widgets change only when the nickname actually changed; the field then
                // loses focusability and switches to the edit_profile_nick_tip_mouth text and the
                // Text_16 colour.
                if (!savedNick.equals(nick)) {
                    savedNick = nick;
                    nickEditable = false;
                    getView().nickEdit.setFocusable(nickEditable);
                    getView().nickTip.setText(ResourceUtil.getString(
                            nickEditable ? R.string.edit_profile_nick_tip : R.string.edit_profile_nick_tip_mouth));
                    getView().nickEdit.setTextColor(nickEditable ? ResourceUtil.getColor(R.color.Text_80) :
                            ResourceUtil.getColor(R.color.Text_16));
                }

                // The introduction becomes the new baseline on every successful save, even when it
                // is unchanged.
                savedIntro = desc;

                // The avatar is passed as null here, mirroring the upload path, which passes null
                // for the text fields.
                VipUtil.saveUserInfo(VipUtil.getUserName(), savedNick, nickEditable, null, savedIntro);
                // The input now matches the baselines, so save stays disabled until the next edit.
                getView().saveButton.setEnabled(false);
                getView().saveButton.setTextColor(ResourceUtil.getColor(R.color.Text_16));

                profileChanged = true;
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                ToastUtil.showToast(ResourceUtil.getString(R.string.save_fail));
            }
        }, Param.ofType1("nick", nick), Param.ofType1("gender", "0"),
                Param.ofType1("introduction", desc));
    }
}
