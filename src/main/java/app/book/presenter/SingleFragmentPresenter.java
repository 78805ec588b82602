/*
 * Forwards the fragment's pause and resume to an optional WorldPresenter.LifecycleListener, after
 * the framework's own handling; with no listener set, only the parent handling runs.
 */
package app.book.presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.fragment.SingleFragment;

public class SingleFragmentPresenter extends FragmentPresenter<SingleFragment> {
    /**
     * May be null; each later set replaces it.
     */
    public WorldPresenter.LifecycleListener lifecycleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    public void setLifecycleListener(WorldPresenter.LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }
}
