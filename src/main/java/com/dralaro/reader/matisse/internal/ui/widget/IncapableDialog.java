/*
 * A dialog fragment that shows an optional title and message with one button that closes it.
 * newInstance stores both strings in the fragment arguments, and onCreateDialog reads them back
 * from there. Because the text lives in the arguments, it is still there when the system recreates
 * the fragment.
 */
package com.dralaro.reader.matisse.internal.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 提示媒体不可选（如图片过大）的对话框
 */
public class IncapableDialog extends DialogFragment {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_MESSAGE = "extra_message";

    /**
     * Use this factory rather than the constructor so the text goes into the arguments, which is
     * all a recreated fragment gets back.
     */
    public static IncapableDialog newInstance(String title, String message) {
        IncapableDialog dialog = new IncapableDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments are null if the fragment was built without newInstance; then neither title nor
        // message is set.
        Bundle args = getArguments();
        String title = args == null ? null : args.getString(EXTRA_TITLE);
        String message = args == null ? null : args.getString(EXTRA_MESSAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // A null or empty string leaves that part of the dialog unset, so the dialog can show just
        // the button.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // The button label comes from string resources, and tapping the button only dismisses the
        // dialog.
        builder.setPositiveButton(ResourceUtil.getString(R.string.btn_ok), (dialog, which) -> dialog.dismiss());
        return builder.create();
    }
}
