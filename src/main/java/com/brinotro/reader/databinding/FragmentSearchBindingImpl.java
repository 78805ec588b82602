/*
 * Binds the search fragment layout. The static table maps 16 view ids to slots 1 through 16, and
 * mapBindings fills a 17-slot array with the root in slot 0. The constructor then casts each slot
 * into the matching argument of FragmentSearchBinding. With no variables or observed fields, the
 * only state is one dirty flag: invalidateAll sets it, hasPendingBindings checks it and
 * executeBindings clears it, each under the object's lock.
 */
package com.brinotro.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brinotro.reader.R;

public class FragmentSearchBindingImpl extends FragmentSearchBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sSearchIncludes = null;
    // view id -> index in the bindings array
    @Nullable
    public static final SparseIntArray sSearchViewIds = new SparseIntArray();
    static {
        // rl_root takes slot 6, while the llRoot field gets slot 0, the tree's root, which has no
        // entry here.
        sSearchViewIds.put(R.id.linearLayout, 1);
        sSearchViewIds.put(R.id.iv_back, 2);
        sSearchViewIds.put(R.id.et_search_key, 3);
        sSearchViewIds.put(R.id.iv_delete_key, 4);
        sSearchViewIds.put(R.id.tv_search, 5);
        sSearchViewIds.put(R.id.rl_root, 6);
        sSearchViewIds.put(R.id.ll_search_content, 7);
        sSearchViewIds.put(R.id.ll_garbage, 8);
        sSearchViewIds.put(R.id.tv_garbage, 9);
        sSearchViewIds.put(R.id.iv_grabage, 10);
        sSearchViewIds.put(R.id.flowLayout_history, 11);
        sSearchViewIds.put(R.id.tv_hot_search, 12);
        sSearchViewIds.put(R.id.flowLayout_hot_key, 13);
        sSearchViewIds.put(R.id.hvp_rank_book, 14);
        sSearchViewIds.put(R.id.view_search_rank_book_view, 15);
        sSearchViewIds.put(R.id.view_soft_key_board, 16);
    }

    /**
     * 17 is the highest slot, 16, plus one, because bindings[0] holds the root.
     */
    public FragmentSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sSearchIncludes, sSearchViewIds));
    }
    /**
     * Example: et_search_key is slot 3, and bindings[3] is cast to BKNEditText as the first view
     * argument, which the superclass stores in etSearchKey.
     */
    public FragmentSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.dralaro.reader.widget.widget.BKNEditText) bindings[3]
            , (com.example.library.AutoFlowLayout) bindings[11]
            , (com.example.library.AutoFlowLayout) bindings[13]
            , (com.dralaro.reader.widget.widget.HorizontalViewPage) bindings[14]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[2]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[4]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (com.dralaro.reader.world.ui.view.SearchRankBookLayout) bindings[15]
            , (com.dralaro.reader.widget.view.ViewSoftKeyboard) bindings[16]
            );
        // llRoot is the slot-0 root; its tag is cleared before setRootTag records this binding on
        // it.
        this.llRoot.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag with 0x1 and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mSearchDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mSearchDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports true for any id and value without keeping the value.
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
            mSearchDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mSearchDirtyFlags = 0xffffffffffffffffL;
}
