package paganim;

import org.libpag.PAGView;

/**
 * A PAGViewListener whose callbacks do nothing; subclasses override the ones they need.
 */
public class SimplePagViewListener implements PAGView.PAGViewListener {

    @Override
    public void onAnimationStart(PAGView view) {
    }

    @Override
    public void onAnimationEnd(PAGView view) {
    }

    @Override
    public void onAnimationCancel(PAGView view) {
    }

    @Override
    public void onAnimationRepeat(PAGView view) {
    }

    @Override
    public void onAnimationUpdate(PAGView view) {
    }
}
