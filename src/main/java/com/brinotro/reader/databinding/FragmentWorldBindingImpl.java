/*
 * Binds the world fragment layout by mapping three view ids to slots 1 through 3. mapBindings
 * fills a four-slot array with the root at slot 0, and each slot is cast into
 * FragmentWorldBinding's constructor. With no variables or observed fields, the only state is one
 * dirty flag: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it,
 * under the lock.
 */
package com.brinotro.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brinotro.reader.R;

public class FragmentWorldBindingImpl extends FragmentWorldBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sWorldIncludes = null;
    // view id -> index in the bindings array
    @Nullable
    public static final SparseIntArray sWorldViewIds = new SparseIntArray();
    static {
        sWorldViewIds.put(R.id.common_view, 1);
        sWorldViewIds.put(R.id.tabView, 2);
        sWorldViewIds.put(R.id.viewPage, 3);
    }

    public FragmentWorldBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sWorldIncludes, sWorldViewIds));
    }
    public FragmentWorldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // rlRoot receives bindings[0], the root. For example, the tab view id maps to slot 2,
        // which is cast to WorldTabView.
        super(bindingComponent, root, 0
            , (com.dralaro.reader.widget.view.CommonCompositeView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.dralaro.reader.world.ui.view.WorldTabView) bindings[2]
            , (com.dralaro.reader.widget.widget.BKNViewPager) bindings[3]
            );
        this.rlRoot.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag with 0x1 and asks for the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mWorldDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mWorldDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports true for any id while storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flag ends the pending state; no view is changed.
        synchronized(this) {
            mWorldDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mWorldDirtyFlags = 0xffffffffffffffffL;
}
