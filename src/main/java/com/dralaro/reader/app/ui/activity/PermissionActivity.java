/*
 * Asks for runtime permissions in a separate activity. startPermissionRequest puts the
 * permissions, request code and explanation message into the intent; onResume hands them to
 * PermissionUtils, and the result is passed back to PermissionUtils before the activity closes.
 * requestCode stays NO_REQUEST_CODE until a request has been made, and it is kept in the saved
 * state so that a resume or a recreation does not ask a second time.
 */
package com.dralaro.reader.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.BarUtil;

import app.permission.PermissionUtils;
import app.permission.ToastUtil;

@SuppressLint("NewApi")
public class PermissionActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "requested_permissions";
    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_EXPLAIN_MESSAGE = "explain_message";
    public static final String TAG = "PermissionActivity";
    public static final int NO_REQUEST_CODE = -1;
    public int requestCode = NO_REQUEST_CODE;

    public static void startPermissionRequest(int requestCode, int explainMsg, String... permissions) {
        Context context = ToastUtil.getContext();
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_EXPLAIN_MESSAGE, explainMsg);
        // NEW_TASK lets the start work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void finish() {
        super.finish();
        ActivityUtil.overridePendingTransition(this, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (BarUtil.supportStatusBarImmersive()) {
            BarUtil.setStatusBarImmersive(this, true);
        }
        requestCode = savedInstanceState != null
                ? savedInstanceState.getInt(EXTRA_REQUEST_CODE, NO_REQUEST_CODE)
                : NO_REQUEST_CODE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The guard is reset first; the parameter passed on next is the code the platform
        // returned, which shadows the field.
        this.requestCode = NO_REQUEST_CODE;
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (requestCode == NO_REQUEST_CODE && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String[] permissions = bundle.getStringArray(EXTRA_PERMISSIONS);
                int explainMsg = bundle.getInt(EXTRA_EXPLAIN_MESSAGE, 0);
                // A missing code reads as 0. A caller that passes -1 leaves the guard open, so the
                // request would be made again on every resume.
                this.requestCode = bundle.getInt(EXTRA_REQUEST_CODE);
                PermissionUtils.requestPermissionsIfNeeded(this,
                        permissions,
                        requestCode,
                        explainMsg);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_REQUEST_CODE, requestCode);
    }
}
