/*
 * Builds the activity_set_pwd binding by walking the inflated tree once into a seven-slot array,
 * passing six cast views to the parent and keeping the LinearLayout root in its own field. There
 * are no variables to bind, so the binding cycle reduces to a dirty flag under the instance lock:
 * invalidateAll raises it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reads it.
 */
package com.brinotro.reader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivitySetPwdBindingImpl extends ActivitySetPwdBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 6 go to the ID-bearing views; slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.brinotro.reader.R.id.rl_top, 1);
        sViewsWithIds.put(com.brinotro.reader.R.id.iv_back, 2);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_title, 3);
        sViewsWithIds.put(com.brinotro.reader.R.id.net_pwd, 4);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_confirm, 5);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_rule, 6);
    }
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public ActivitySetPwdBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the six mapped IDs plus the root; the count must track the map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ActivitySetPwdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in parameter order, not slot order: iv_back was put in slot 2, so bindings[2]
        // goes first as ivBack, and rl_top from slot 1 goes third as rlTop.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.dralaro.reader.widget.view.NumberEditText) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // Relies on the layout's root element being a LinearLayout, or the cast fails.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag on the root, then setRootTag stores this binding on the root for
        // later bind lookups.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts the binding in the pending state with a rebind requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 alone marks a pending rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Non-zero means executeBindings has not yet run since the last invalidation.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for every variable ID without storing the value.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never requests a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only resets the flag; there are no expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
