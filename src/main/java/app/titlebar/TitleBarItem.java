/*
 * Base for an item placed in a TitleBar. It carries the item's size, start and end margins,
 * laid-out bounds and a weak reference to a context, and builds its view lazily through the
 * subclass's createView.
 */
package app.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.reader.widget.titlebar.TitleBar;

import java.lang.ref.WeakReference;

import app.api.AppConstants;

public abstract class TitleBarItem<T extends View> {

    public interface ViewCallback {
        void onView(View view);
    }

    /**
     * Floor applied by applyRightMargin: a right margin of 0 becomes DP_3, while a larger one is
     * kept.
     */
    public static final int minRightMargin = AppConstants.DP_3;
    public int width, height, startMargin, endMargin;
    public ViewCallback listener;
    public T view;
    public WeakReference<Context> contextRef;

    /**
     * Laid-out bounds; isReady treats 0 in any of them as not yet set.
     */
    public int left, top, right,bottom;

    public abstract T createView();

    public TitleBarItem() {
    }

    /**
     * Builds an item with no start or end margin.
     */
    public TitleBarItem(ViewCallback listener, int width, int height) {
        this(listener, width, 0, height, 0);
    }

    /**
     * Note the argument order: width, start margin, height, end margin.
     */
    public TitleBarItem(ViewCallback listener, int width, int startMargin, int height, int endMargin) {
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
    }

    /**
     * Does nothing for a null view or for layout params that are not
     * TitleBar.TitleBarLayoutParams. Otherwise it reapplies the params so the view requests a new
     * layout.
     */
    public static void applyRightMargin(View v) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (TitleBar.TitleBarLayoutParams.class.isInstance(lp)) {
                TitleBar.TitleBarLayoutParams btlp = (TitleBar.TitleBarLayoutParams) lp;
                btlp.rightMargin = Math.max(btlp.rightMargin, minRightMargin);
                v.setLayoutParams(btlp);
            }
        }
    }

    public int getEndMargin() {
        return endMargin;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStartMargin() {
        return startMargin;
    }

    public boolean isReady() {
        return left!=0 && right !=0&& top!=0&& bottom!=0;
    }

    /**
     * Held weakly so the item does not keep the context alive.
     */
    public void setContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /** Called by TitleBar when the item is added: keeps the bar's context for createView. */
    public void init(Context context) {
        setContext(context);
    }

    /** The item's view, built by createView on first use. */
    public T getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    /** Margins TitleBar applies when non-zero: start and end margins; none above or below. */
    public int getLeftMargin() {
        return startMargin;
    }

    public int getRightMargin() {
        return endMargin;
    }

    public int getTopMargin() {
        return 0;
    }

    public int getBottomMargin() {
        return 0;
    }
}
