// Stand-in for the Tencent GDT ad SDK (com.qq.e), which cannot be had: the data bound to a native ad.
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();
}
