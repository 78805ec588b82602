/*
 * Base type for fee fragments, tying their presenter to RechargePresenter.
 */
package com.dralaro.reader.fee.ui.fragment;

import com.dralaro.reader.base.fragment.BaseFragment;

import fee.presenter.RechargePresenter;

public abstract class AbsFeeFragment<P extends RechargePresenter> extends BaseFragment<P> {

}
