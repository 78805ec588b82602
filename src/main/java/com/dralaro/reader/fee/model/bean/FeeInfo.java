/*
 * Plain data holder that groups the fee action, the download info and the batch-purchase
 * chapter-count tiers, with public fields set directly.
 */
package com.dralaro.reader.fee.model.bean;

import java.util.List;

/**
 * 计费信息：计费点/鉴权（action）、章节下载信息（downloadInfo）与批量购买章数档位（gear）
 */
public class FeeInfo {

    public FeeActionInfo action;

    public FeeDownloadInfo downloadInfo;

    /** 批量购买的章数档位，非空表示批量订单 */
    public List<Integer> gear;

    public FeeInfo() {
    }
}
