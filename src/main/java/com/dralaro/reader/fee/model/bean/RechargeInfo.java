/*
 * Plain data holder for the recharge tiers, plus whether a custom amount is offered and its value.
 */
package com.dralaro.reader.fee.model.bean;

import java.util.List;

/**
 * 充值档位列表
 */
public class RechargeInfo {

    public List<RechargeGearInfo> items; // 充值档位

    public boolean showCustom; // 是否显示自定义金额

    public int customAmount; // 自定义金额

    public RechargeInfo() {
    }
}
