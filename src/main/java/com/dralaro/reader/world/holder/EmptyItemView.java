/*
 * Blank spacer row whose height is either the tab bar alone or the tab bar plus the header banner
 * area. Once bound to a WorldPresenter, it sends touches either to the world page's tab view or to
 * the current channel's banner, depending on where the gesture started.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.fragment.WorldFragment;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.book.presenter.WorldPresenter;
import app.feed.FlagItem;

public class EmptyItemView extends FrameLayout {

    /**
     * Tab bar height plus the header height computed in initSize.
     */
    public int fullHeight;
    public int tabLayoutHeight;
    public FragmentPresenter presenter;
    /**
     * Set on each ACTION_DOWN and kept for the rest of that gesture.
     */
    public boolean inHeader = true;

    public EmptyItemView(@NonNull Context context) {
        super(context);
        initSize();

    }

    public void bindData(FlagItem data, FragmentPresenter presenter) {
        this.presenter = presenter;
        // An enabled item takes the full height; otherwise only the tab bar height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, data.enabled ? fullHeight : tabLayoutHeight));
    }

    private void initSize() {
        // The header height is the screen width minus both page margins, scaled by 123/328 with
        // integer division. For example, a 1080px width with 48px margins gives (1080-96)*123/328
        // = 369.
        int headerHeight = (ScreenUtil.getScreenWidth() - AppConstants.PAGE_MARGIN * 2) * 123 / 328;
        tabLayoutHeight = ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        fullHeight = tabLayoutHeight + headerHeight;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, fullHeight));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a WorldPresenter, touches are dispatched normally.
        if (presenter == null || !(presenter instanceof WorldPresenter)) {
            return super.dispatchTouchEvent(ev);
        }
       if (ev.getAction()== MotionEvent.ACTION_DOWN){
           // The touch counts as header when its raw screen Y is above the tab bar height plus the
           // status bar height.
           inHeader = ev.getRawY() < tabLayoutHeight +  AppConstants.STATUS_BAR_HEIGHT;
       }
        if (inHeader){
            if (((WorldPresenter) presenter).getView() != null) {
                ((WorldPresenter) presenter).getView().binding.tabView.onTouchEvent(ev);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(((WorldPresenter) presenter).getView().binding.tabView.isInterceptDisallowed());
                }
                return true;
            }
        }else{
            // If the fragment view or its channel list is null, the event falls through to normal
            // dispatch.
            if (((WorldPresenter) presenter).getView() != null && ((WorldPresenter) presenter).getView().pagerAdapter.getChannelViews() != null) {
                // The banner of the channel at the fragment's current position receives the event
                // and decides whether the parent may intercept.
                final ChannelView channelView = ((WorldPresenter) presenter).getView().pagerAdapter.getChannelViews().get(((WorldPresenter) presenter).getView().currentPosition);
                channelView.getBannerView().onTouchEvent(ev);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(channelView.getBannerView().isParentIntercepting());
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public EmptyItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public EmptyItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
    }
}
