// Stand-in for the Tencent GDT ad SDK (com.qq.e), which cannot be had: download confirmation policy.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default,
    NOConfirm
}
