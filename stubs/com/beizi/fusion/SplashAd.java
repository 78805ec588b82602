// Stand-in for the BeiZi ad SDK (com.beizi.fusion), which cannot be had: a splash ad. The stand-in
// never loads one, so none reaches the app, and showing adds nothing.
package com.beizi.fusion;

import android.view.ViewGroup;

public class SplashAd {
    public void show(ViewGroup container) {
    }
}
