/*
 * Concrete binding for fragment_rank. mapBindings fills a 6-slot array using the id table, and the
 * constructor casts every slot, root included, into the parent's fields. Slot 0 goes to rootView,
 * so no separate root field exists here. With no stored variables and no observed fields,
 * mDirtyFlags only records whether a rebind is pending.
 */
package com.brinotro.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brinotro.reader.R;

public class FragmentRankBindingImpl extends FragmentRankBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // For example, R.id.view_top maps to 1, so bindings[1] is cast to ImageView and stored as
        // viewTop. The numbers must agree with the casts below.
        sViewsWithIds.put(R.id.view_top, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.slide, 3);
        sViewsWithIds.put(R.id.viewPage, 4);
        sViewsWithIds.put(R.id.common_view, 5);
    }

    public FragmentRankBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root at 0 plus the five ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public FragmentRankBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.dralaro.reader.widget.view.CommonCompositeView) bindings[5]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (com.dralaro.reader.world.ui.view.BKNSlidingTabLayout) bindings[3]
            , (com.dralaro.reader.widget.widget.BKNViewPager) bindings[4]
            , (android.widget.ImageView) bindings[1]
            );
        // rootView is the root, slot 0. Its tag is cleared after mapping, before setRootTag
        // records this binding on it.
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 marks a pending rebind, and requestRebind schedules executeBindings. The
                // lock orders this write against the reset there.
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
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only the flags are reset; no view value is set here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
