/*
 * Base fragment for order screens, whose presenter supplies the orderBean. When a started screen
 * returns, it may close with a free-read result for a VIP-level book, pass success to subclasses
 * via onOrderSucceeded, or simply finish. Subclasses build a bottom paywall view, and this class
 * keeps that view's bottom margin in step.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.fragment.BaseFragment;

import app.api.AppConstants;

import account.VipUtil;

import fee.presenter.OrderPresenter;

public class AbsOrderFragment<P extends OrderPresenter> extends BaseFragment<P> {

    public static View sSharedView = null;
    public static final String ORDER_BEAN_KEY = "BUNDLE_ORDER_BEAN";
    public static final String FROM_READING_PAGE_KEY = "BUNDLE_FROM_READING_PAGE";

    public View bottomView; // 底部付费线View

    /**
     * Only for a VIP-level book with VipUtil.hasActiveVip(3) true does it set RESULT_OK with the
     * book and chapter ids and finish. The return value tells callers whether it already ended the
     * screen.
     */
    private boolean returnTryVipResult() {
        // 如果是只有会员才能购买的付费书籍， 返回免费试读
        if (mPresenter.orderBean.vipLevelBook && VipUtil.hasActiveVip(3)) {
            Intent data = new Intent();
            data.putExtra("BUNDLE_TRY_VIP_OR_WHOLE_BUY", true);
            data.putExtra("bookId", mPresenter.orderBean.mBookId);
            data.putExtra("BUNDLE_CHAPTER_ID", mPresenter.orderBean.mChapterId);
            setResult(Activity.RESULT_OK, data);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // For code 3, a RESULT_OK prefers the free-read exit and otherwise calls onOrderSucceeded.
        // Code 15 tries that exit whatever the resultCode. Code 22 finishes, and other codes are
        // ignored.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    if (!returnTryVipResult()) {
                        onOrderSucceeded();
                    }
                }
                break;
            case 15:
                returnTryVipResult();
                break;
            case 22:
                finish();
                break;
        }
    }

    public void onOrderSucceeded() {
        // 子类自己处理支付成功逻辑
    }

    // 对应的书籍
    public boolean isCurrentBook(int bookId) {
        // Returns false while the presenter has no orderBean.
        return mPresenter.orderBean != null && mPresenter.orderBean.mBookId == bookId;
    }

    public void onBottomViewAttached(@NonNull ViewGroup container, int margin) {
        // 子类初始化底部付费线
    }

    // 设置底部边距
    public void setBottomMargin(int margin) {
        // Does nothing until a subclass assigns bottomView.
        if (bottomView != null) {
            // The incoming margin is reduced by AppConstants.DP_24, so a margin equal to DP_24
            // ends up as 0.
            margin = margin - AppConstants.DP_24;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
            // The params are reapplied only when the value changes, which avoids requesting a
            // layout pass for nothing.
            if (params.bottomMargin != margin) {
                params.bottomMargin = margin;
                bottomView.setLayoutParams(params);
            }
        }
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }
}
