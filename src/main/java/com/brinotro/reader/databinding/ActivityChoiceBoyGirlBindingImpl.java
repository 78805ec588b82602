/*
 * Finds the views of activity_choice_boy_girl once, at construction, by walking the inflated tree
 * into an array of the root plus ten views that have IDs, and hands them, cast, to the parent's
 * fields. No variables or observed fields exist, so the rebind cycle only toggles a dirty flag:
 * invalidateAll sets it, executeBindings clears it and hasPendingBindings reports it. Every read
 * and write of that flag happens under the instance lock.
 */
package com.brinotro.reader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityChoiceBoyGirlBindingImpl extends ActivityChoiceBoyGirlBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view resource ID to its slot in the bindings array; slot 0 is kept for the
        // root, so these slots run from 1 to 10.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.brinotro.reader.R.id.view_pag_out, 1);
        sViewsWithIds.put(com.brinotro.reader.R.id.view_pag_in, 2);
        sViewsWithIds.put(com.brinotro.reader.R.id.view_pag_loading, 3);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_title, 4);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_info, 5);
        sViewsWithIds.put(com.brinotro.reader.R.id.view_boy, 6);
        sViewsWithIds.put(com.brinotro.reader.R.id.view_girl, 7);
        sViewsWithIds.put(com.brinotro.reader.R.id.ll_error, 8);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_error, 9);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_retry, 10);
    }

    public ActivityChoiceBoyGirlBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 11 is the root slot plus the ten mapped IDs; adding a view to the map means
        // raising this count and adding the matching cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ActivityChoiceBoyGirlBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent constructor's parameter order, not slot order: ll_error
        // was mapped to 8, so bindings[8] goes first as llError, while view_pag_out in slot 1 goes
        // last as pagViewOut.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (org.libpag.PAGView) bindings[2]
            , (org.libpag.PAGView) bindings[3]
            , (org.libpag.PAGView) bindings[1]
            );
        // Clears the tag the layout left on the root; setRootTag then records this binding on the
        // root view so a later bind on it can find it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so hasPendingBindings is true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used; any non-zero value means a rebind is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Accepts every variable ID and stores nothing, as the class holds no variable fields.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so running the bindings only clears the
            // pending flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
