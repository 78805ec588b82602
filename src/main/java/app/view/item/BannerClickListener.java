/*
 * Stores a banner view, its presenter and one product, so that a dialog result can cancel renewal
 * of exactly that product by its id. Every other action code does nothing.
 */
package app.view.item;

import com.dralaro.reader.fee.holder.MultiVipBannerView;

import fee.presenter.VipMultiPresenter;
import ui.dialog.DialogCallback;

/**
 * 弹窗回调：结果码为 11 时交给 MultiVipBannerView 处理
 */
public class BannerClickListener implements DialogCallback {

    public final MultiVipBannerView holder;
    public final VipMultiPresenter presenter;
    public final VipProduct product;

    public BannerClickListener(MultiVipBannerView holder, VipMultiPresenter presenter, VipProduct product) {
        this.holder = holder;
        this.presenter = presenter;
        this.product = product;
    }

    @Override
    public void onClick(int action, Object data) {
        if (action == 11) {
            holder.cancelRenew(presenter, product.id);
        }
    }
}
