/*
 * Binds the read-tail fragment layout to typed view fields. The static table maps each of 61 view
 * ids to a slot number, and mapBindings walks the inflated tree to fill a 62-slot array, with the
 * root in slot 0. The array constructor then casts each slot into the matching argument of the
 * superclass constructor. No variables or observed fields are bound, so the only state is a dirty
 * flag: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it, each
 * under the object's own lock.
 */
package com.brinotro.reader.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brinotro.reader.R;

public class FragmentReadTailBindingImpl extends FragmentReadTailBinding  {

    /**
     * Null means the layout has no included layouts, so mapBindings has no include entries to
     * resolve.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sReadTailIncludes = null;
    // view id -> index in the bindings array
    @Nullable
    public static final SparseIntArray sReadTailViewIds = new SparseIntArray();
    static {
        // Slot numbers run from 1 through 61 with no gaps or repeats, and slot 0 is kept for the
        // root, which has no entry in this table. Adding a view takes three matching edits: a new
        // id here, a larger array size in the constructor below, and a cast at the right position
        // in the super call.
        sReadTailViewIds.put(R.id.iv_back, 1);
        sReadTailViewIds.put(R.id.tv_title, 2);
        sReadTailViewIds.put(R.id.tv_switch, 3);
        sReadTailViewIds.put(R.id.switchView, 4);
        sReadTailViewIds.put(R.id.scrollview, 5);
        sReadTailViewIds.put(R.id.ll_min_height, 6);
        sReadTailViewIds.put(R.id.iv_text, 7);
        sReadTailViewIds.put(R.id.tv_point, 8);
        sReadTailViewIds.put(R.id.ll_point, 9);
        sReadTailViewIds.put(R.id.iv_right, 10);
        sReadTailViewIds.put(R.id.sv_point, 11);
        sReadTailViewIds.put(R.id.flowLayout_topic, 12);
        sReadTailViewIds.put(R.id.ll_hot_topic, 13);
        sReadTailViewIds.put(R.id.tv_hot_topic_title, 14);
        sReadTailViewIds.put(R.id.tv_hot_topic_number, 15);
        sReadTailViewIds.put(R.id.iv_hot_topic, 16);
        sReadTailViewIds.put(R.id.tv_hot_topic_content, 17);
        sReadTailViewIds.put(R.id.adverPicItemView, 18);
        sReadTailViewIds.put(R.id.readTailBookCardView, 19);
        sReadTailViewIds.put(R.id.ll_hot_discuss, 20);
        sReadTailViewIds.put(R.id.ll_hot_discuss_top, 21);
        sReadTailViewIds.put(R.id.tv_discuss_number, 22);
        sReadTailViewIds.put(R.id.iv_discuss_number, 23);
        sReadTailViewIds.put(R.id.viewPage, 24);
        sReadTailViewIds.put(R.id.iv_1, 25);
        sReadTailViewIds.put(R.id.iv_2, 26);
        sReadTailViewIds.put(R.id.iv_3, 27);
        sReadTailViewIds.put(R.id.tv_public_post, 28);
        sReadTailViewIds.put(R.id.tv_to_review, 29);
        sReadTailViewIds.put(R.id.workView, 30);
        sReadTailViewIds.put(R.id.ll_like, 31);
        sReadTailViewIds.put(R.id.ll_like_1, 32);
        sReadTailViewIds.put(R.id.tv_like_cover_1, 33);
        sReadTailViewIds.put(R.id.tv_like_bookname_1, 34);
        sReadTailViewIds.put(R.id.ll_like_2, 35);
        sReadTailViewIds.put(R.id.tv_like_cover_2, 36);
        sReadTailViewIds.put(R.id.tv_like_bookname_2, 37);
        sReadTailViewIds.put(R.id.ll_like_3, 38);
        sReadTailViewIds.put(R.id.tv_like_cover_3, 39);
        sReadTailViewIds.put(R.id.tv_like_bookname_3, 40);
        sReadTailViewIds.put(R.id.ll_like_4, 41);
        sReadTailViewIds.put(R.id.tv_like_cover_4, 42);
        sReadTailViewIds.put(R.id.tv_like_bookname_4, 43);
        sReadTailViewIds.put(R.id.ll_hot, 44);
        sReadTailViewIds.put(R.id.ll_hot_1, 45);
        sReadTailViewIds.put(R.id.tv_hot_cover_1, 46);
        sReadTailViewIds.put(R.id.tv_hot_bookname_1, 47);
        sReadTailViewIds.put(R.id.ll_hot_2, 48);
        sReadTailViewIds.put(R.id.tv_hot_cover_2, 49);
        sReadTailViewIds.put(R.id.tv_hot_bookname_2, 50);
        sReadTailViewIds.put(R.id.ll_hot_3, 51);
        sReadTailViewIds.put(R.id.tv_hot_cover_3, 52);
        sReadTailViewIds.put(R.id.tv_hot_bookname_3, 53);
        sReadTailViewIds.put(R.id.ll_hot_4, 54);
        sReadTailViewIds.put(R.id.tv_hot_cover_4, 55);
        sReadTailViewIds.put(R.id.tv_hot_bookname_4, 56);
        sReadTailViewIds.put(R.id.tv_bottom_info, 57);
        sReadTailViewIds.put(R.id.ll_bottom, 58);
        sReadTailViewIds.put(R.id.tv_to_world, 59);
        sReadTailViewIds.put(R.id.tv_book_detail, 60);
        sReadTailViewIds.put(R.id.common_empty_view, 61);
    }

    /**
     * The array size of 62 is the highest slot, 61, plus one; a smaller size would leave no room
     * for the views mapped to the top slots.
     */
    public FragmentReadTailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 62, sReadTailIncludes, sReadTailViewIds));
    }
    /**
     * Arguments are positional, so each cast must match both the id table and the superclass
     * parameter order. For example, R.id.iv_back is put at slot 1, and bindings[1] is the seventh
     * view argument, cast to BKNImageView. A view of another class at that slot would make the
     * cast throw while the binding is being built.
     */
    public FragmentReadTailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.dralaro.reader.world.holder.AdverPicItemView) bindings[18]
            , (com.dralaro.reader.widget.view.CommonCompositeView) bindings[61]
            , (com.example.library.AutoFlowLayout) bindings[12]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[25]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[26]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[27]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[1]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[23]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[16]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[10]
            , (com.dralaro.reader.widget.widget.BKNImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[58]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.LinearLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[54]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[9]
            , (com.dralaro.reader.world.ui.view.ReadTailBookCardView) bindings[19]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ScrollView) bindings[5]
            , (com.dralaro.reader.user.ui.widget.StarView) bindings[11]
            , (com.dralaro.reader.widget.widget.SwitchView) bindings[4]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[56]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[46]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[49]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[52]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[55]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[43]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[33]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[36]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[39]
            , (com.dralaro.reader.widget.image.BookCoverView) bindings[42]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[59]
            , (com.dralaro.reader.widget.widget.BKNMiniViewpager) bindings[24]
            , (com.dralaro.reader.user.ui.holder.AuthorWorksView) bindings[30]
            );
        // Clears this view's tag before setRootTag records this binding on the root, so the view
        // tree itself carries the binding for later lookups.
        this.rvAuthorBooks.setTag(null);
        setRootTag(root);
        // Field initialisers run right after super returns, so this call overwrites the all-ones
        // starting flag with 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is set under the lock before requestRebind runs, so a rebind that follows
        // always sees the binding as dirty.
        synchronized(this) {
                mReadTailDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero flag counts as pending; after executeBindings the flag is 0, and this
        // returns false until invalidateAll runs again.
        synchronized(this) {
            if (mReadTailDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, since this class has no variable fields, and true is reported for any
        // id and value.
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * The local field count passed up is 0, so no observable is ever registered, and a change
     * notice never leads to a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * A rebind only clears the flag; no view property is set here, so views keep whatever state
     * the fragment code gives them.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mReadTailDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mReadTailDirtyFlags = 0xffffffffffffffffL;
}
