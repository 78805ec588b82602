/*
 * Builds the activity_choice_world binding by scanning the inflated tree once into a fourteen-slot
 * array, casting the slots into the parent's view fields and keeping the root in a field of its
 * own. The layout carries no variables, so binding work reduces to a dirty flag that invalidateAll
 * raises and executeBindings clears, both under the instance lock. hasPendingBindings reads the
 * same flag.
 */
package com.brinotro.reader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityChoiceWorldBindingImpl extends ActivityChoiceWorldBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each mapped ID claims a slot from 1 to 13; slot 0 always holds the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.brinotro.reader.R.id.layout_top, 1);
        sViewsWithIds.put(com.brinotro.reader.R.id.videoView, 2);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_top, 3);
        // The ID is used as it appears in the resources; renaming it there requires the same
        // rename here.
        sViewsWithIds.put(com.brinotro.reader.R.id.view_cneter, 4);
        sViewsWithIds.put(com.brinotro.reader.R.id.rl_root, 5);
        sViewsWithIds.put(com.brinotro.reader.R.id.animation_view, 6);
        sViewsWithIds.put(com.brinotro.reader.R.id.rl_world, 7);
        sViewsWithIds.put(com.brinotro.reader.R.id.ll_error, 8);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_loading, 9);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_again, 10);
        sViewsWithIds.put(com.brinotro.reader.R.id.rl_choice, 11);
        sViewsWithIds.put(com.brinotro.reader.R.id.tv_enter, 12);
        sViewsWithIds.put(com.brinotro.reader.R.id.iv_right, 13);
    }
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public ActivityChoiceWorldBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots are the thirteen mapped IDs plus the root; the count must grow with the map or
        // a new view's slot would be out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public ActivityChoiceWorldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order: animation_view was put in slot 6, so
        // bindings[6] is passed first as animationView, and iv_right in slot 13 comes second as
        // ivRight.
        super(bindingComponent, root, 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[6]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.VideoView) bindings[2]
            , (android.view.View) bindings[4]
            );
        // The root is cast to RelativeLayout, so this depends on the layout's root element being
        // that type.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Removes the root's layout tag; setRootTag then stores this binding on the root so a
        // later bind on the same view returns it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Ensures the binding starts in the pending state and that a rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit suffices because nothing else is tracked.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero flag counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any ID without keeping the value, since there is nothing to store
            // it in.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so this can never ask for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole of the binding step here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
