/*
 * Concrete binding for fragment_find. The static table assigns each view id a slot, and
 * mapBindings walks the root to fill a 6-slot array. The constructor casts slots 1 to 5 into the
 * parent's fields and keeps slot 0, the root RelativeLayout, as mboundView0. With no stored
 * variables and no observed fields, the dirty flag only tells whether a rebind is pending.
 */
package com.brinotro.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brinotro.reader.R;

public class FragmentFindBindingImpl extends FragmentFindBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // For example, R.id.slide maps to 4, so bindings[4] is cast to SlidingTabLayout and stored
        // as slide. The numbers here must agree with the casts in the constructor.
        sViewsWithIds.put(R.id.common_empty_view, 1);
        sViewsWithIds.put(R.id.viewPage, 2);
        sViewsWithIds.put(R.id.rl_tab, 3);
        sViewsWithIds.put(R.id.slide, 4);
        sViewsWithIds.put(R.id.iv_search, 5);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public FragmentFindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root at 0 plus the five ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public FragmentFindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.dralaro.reader.widget.view.CommonCompositeView) bindings[1]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.flyco.tablayout.SlidingTabLayout) bindings[4]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag after mapping; setRootTag then ties this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 marks a pending rebind, and requestRebind schedules executeBindings. The
                // lock orders this write against the reset.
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
            // No variable is kept, and true is returned for every id.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only the flags are reset, since there is no expression to evaluate.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
