/*
 * Binds one book choice in a four-column grid where a new user picks books up to a limit set by
 * the presenter. onInitView sizes and styles the shared bookshelf item once. bindData shows
 * selection and ownership state and wires the clicks. The cover opens the book detail, while the
 * row and its select marker toggle the item's isSelect flag under the limit held by
 * NewUserWelfarePresenter.
 */
package com.dralaro.reader.world.holder;

import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import app.api.AppConstants;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import app.book.presenter.NewUserWelfarePresenter;
import com.dralaro.reader.bookshelf.ui.widget.BookShelfItemVIew;
import com.dralaro.reader.world.bean.ReceiveBooksBean;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

public class ReceiveBooksHolder extends BaseHolder<BookShelfItemVIew, ReceiveBooksBean> {

    public ReceiveBooksHolder(@NonNull BookShelfItemVIew itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
        // Four columns share the screen width after dp_66 is subtracted. For example, a 1080 px
        // screen with dp_66 at 198 px gives (1080 - 198) / 4 = 220 px per cover, with any
        // remainder dropped by integer division.
        int itemWidth = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_66)) / 4;
        int padding = ResourceUtil.getDimen(R.dimen.dp_6);
        view.setPadding(padding, 0, padding, ResourceUtil.getDimen(R.dimen.dp_16));
        view.coverView.setCoverWidth(itemWidth);
        view.coverView.setCornerRadius(AppConstants.DP_6);
        view.coverView.setEditMode(true);
        // The label's corner radius is half the horizontal padding.
        view.selectLabelView.setBackground(
                ImageUtil.getShapeRoundBg(
                        0,
                        0,
                        padding / 2,
                        ResourceUtil.getColor(R.color.Reading_Text_60)
                ));
        view.nameView.setMaxLines(2);
        view.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        view.nameView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        view.nameView.getPaint().setFakeBoldText(true);
        view.statusLayout.setVisibility(View.GONE);
        view.selectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindData(ReceiveBooksBean item, int position) {
        view.nameView.setText(item.mName);
        view.coverView.setImage(item.mCoverUrl);
        // Books already owned (isExists) show the label and are marked chosen whether or not
        // isSelect is set.
        view.selectLabelView.setVisibility(item.isExists ? View.VISIBLE : View.GONE);
        view.coverView.setChosen(item.isSelect || item.isExists);

        // Only isSelect gives full opacity, so an owned but unselected book is drawn at half
        // opacity like any other unselected book.
        view.rootLayout.setAlpha(item.isSelect ? 1f : 0.5f);

        view.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openBookDetail(item.mId);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Owned books cannot be toggled.
                if (item.isExists) return;
                // Requires the holder's presenter to be a NewUserWelfarePresenter; the cast throws
                // otherwise.
                NewUserWelfarePresenter presenter = (NewUserWelfarePresenter) ReceiveBooksHolder.this.presenter;
                // chosenCount caps the number of selected books. Deselecting is always allowed,
                // but selecting is allowed only while countSelectedBooks is below the cap. With a
                // cap of 3 and three books already selected, the next tap shows a toast instead.
                int maxSize = presenter.chosenCount;
                if (item.isSelect) {
                    item.isSelect = false;
                    // The click changes only the bean and restyles no view here, so the new state
                    // appears once this item is bound again.
                    presenter.refreshSelection();
                } else {
                    if (presenter.countSelectedBooks() < maxSize) {
                        item.isSelect = true;
                        presenter.refreshSelection();
                    } else {
                        ToastUtil.showToast(
                                ResourceUtil.getString(R.string.new_user_welfare_chose_books_tip, maxSize)
                        );
                    }
                }
            }
        });
        view.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select marker forwards to the row's click, so both go through the same
                // toggle and limit check.
                ReceiveBooksHolder.this.view.performClick();
            }
        });
    }

}
