package app.net;

import net.ellazo.ResultCallbackAdapter;

/**
 * {@link #isEnabled()} 返回 false 的 {@link ResultCallbackAdapter}
 */
public class SilentCallback<T> extends ResultCallbackAdapter<T> {

    /**
     * Always reports itself disabled; subclasses inherit this unless they override it.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

}
