/*
 * Implements every PAGView listener callback as an empty method, so a subclass overrides only the
 * animation events it needs and the rest do nothing.
 */
package app.listener;

import org.libpag.PAGView;

/**
 * Description: 封装PAGView Listener
 */

public abstract class PagAnimationAdapter implements PAGView.PAGViewListener {

    @Override
    public void onAnimationStart(PAGView view) {

    }

    @Override
    public void onAnimationCancel(PAGView view) {

    }

    @Override
    public void onAnimationEnd(PAGView view) {

    }

    @Override
    public void onAnimationRepeat(PAGView view) {

    }

    @Override
    public void onAnimationUpdate(PAGView view) {

    }
}
