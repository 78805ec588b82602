/*
 * Builds the activity_login binding: at construction it walks the inflated tree once into a
 * sixteen-slot array, the root in slot 0 and fifteen ID-bearing views after it, and passes the
 * cast slots to the parent in its parameter order. No variables or observable fields are declared,
 * so the binding lifecycle reduces to a dirty flag guarded by the instance lock. invalidateAll
 * sets it and requests a rebind, executeBindings clears it, and hasPendingBindings reports whether
 * it is set.
 */
package com.brinotro.reader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityLoginBindingImpl extends ActivityLoginBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Assigns each view ID a slot from 1 to 15 in the bindings array; slot 0 belongs to the
        // root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.brinotro.reader.R.id.login_close, 1);
        sViewsWithIds.put(com.brinotro.reader.R.id.ll_login, 2);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_title, 3);
        sViewsWithIds.put(com.brinotro.reader.R.id.net_phone, 4);
        sViewsWithIds.put(com.brinotro.reader.R.id.net_code_password, 5);
        sViewsWithIds.put(com.brinotro.reader.R.id.btn_getcode, 6);
        sViewsWithIds.put(com.brinotro.reader.R.id.ll_agreement, 7);
        sViewsWithIds.put(com.brinotro.reader.R.id.iv_agree, 8);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_agree, 9);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_login, 10);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_forget_pwd, 11);
        sViewsWithIds.put(com.brinotro.reader.R.id.view_soft_key_board, 12);
        // The three login-method views take slots 13, 14 and 15, and the constructor maps them to
        // fields by these numbers.
        sViewsWithIds.put(com.brinotro.reader.R.id.login_method_wx, 13);
        sViewsWithIds.put(com.brinotro.reader.R.id.login_method_qq, 14);
        sViewsWithIds.put(com.brinotro.reader.R.id.login_method_pwd, 15);
    }

    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the fifteen mapped IDs plus the root slot; a view added to the map needs this
        // raised and a cast added below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    public ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order: btn_getcode was mapped to 6, so bindings[6]
        // is passed first as btnGetcode. The login-method views go in reverse slot order: 15 as
        // loginMethodPwd, 14 as loginMethodQq, 13 as loginMethodWx.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (com.dralaro.reader.widget.widget.CheckView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[1]
            , (com.dralaro.reader.login.ui.view.OtherLoginMethodView) bindings[15]
            , (com.dralaro.reader.login.ui.view.OtherLoginMethodView) bindings[14]
            , (com.dralaro.reader.login.ui.view.OtherLoginMethodView) bindings[13]
            , (com.dralaro.reader.widget.view.NumberEditText) bindings[5]
            , (com.dralaro.reader.widget.view.NumberEditText) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (com.dralaro.reader.widget.view.ViewSoftKeyboard) bindings[12]
            );
        // Clears the root's layout tag, then setRootTag attaches this binding to the root so a
        // later bind on it finds this instance.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves the binding marked pending and asks for a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the lowest bit is ever used as the pending marker.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while invalidateAll has run and executeBindings has not yet cleared the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Reports every variable ID as accepted while storing nothing; the class has no
            // variable fields.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never cause a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, executing bindings only resets the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
