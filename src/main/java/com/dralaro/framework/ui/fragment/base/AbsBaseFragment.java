/*
 * Base for fragments in this framework that pairs each fragment with a presenter and forwards
 * every lifecycle callback to it after the superclass call. On attach it sets the shared TAG,
 * builds the presenter by reflection from the subclass's generic argument, and takes the host
 * activity as parent message callback when it implements Handler.Callback. Messages go first to
 * the presenter, then to that weakly held parent. Closing, result delivery and activity starts go
 * through the FragmentManagerWrapper when one is set. Many public boolean and void methods are
 * default hooks that subclasses override.
 */
package com.dralaro.framework.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dralaro.framework.model.HandlerHelper;
import com.dralaro.framework.model.PageKeyHelper;
import com.dralaro.framework.mvp.IPresenter;
import com.dralaro.framework.mvp.IView;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.model.FragmentManagerWrapper;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Description:基类，所有Fragment需继承自本类或本类的子类
 */


public abstract class AbsBaseFragment<P extends FragmentPresenter> extends Fragment implements IView<P>, Handler.Callback {
    // 跳过动画
    public static final int ANIMATION_SKIP = -1;
    public static final int RESULT_CANCELED = 0;

    /**
     * Both codes start at RESULT_CANCELED (0), so a fragment that never calls setResult reports
     * canceled.
     */
    public int resultCode = RESULT_CANCELED;
    public int requestCode = RESULT_CANCELED;
    public Intent resultData = null;
    /**
     * Set from outside through setFragmentManagerWrapper; while it is null, finish and
     * finishWithoutAnimation do nothing and startActivityForResult falls back to the activity.
     */
    public FragmentManagerWrapper fragmentManagerWrapper;

    /**
     * Held weakly so this fragment does not keep its parent alive; onAttach replaces it with the
     * activity when the activity is a Handler.Callback, overwriting any value given to
     * setParentCallback earlier.
     */
    public WeakReference<Handler.Callback> parentCallback;
    /**
     * Static, so all instances share one tag; each onAttach overwrites it with its own class's
     * simple name, and log uses whichever name was set last.
     */
    public static String TAG = "";

    public boolean finishing = false;
    public boolean animating = false; // 动画播放中
    public P mPresenter;
    public HandlerHelper mHandlerHelper = null;

    public void log(String msg) {
        LogUtil.e(TAG, msg);
    }

    public abstract Class<?> getCurClass();

    /**
     * Lazy creation without locking: the first call builds the helper through the overridable
     * createHandlerHelper, and later calls reuse it.
     */
    public HandlerHelper getHandlerHelper() {
        if (mHandlerHelper == null) {
            mHandlerHelper = createHandlerHelper();
        }
        return mHandlerHelper;
    }

    @NonNull
    public HandlerHelper createHandlerHelper() {
        return new HandlerHelper(this);
    }

    @NonNull
    public Handler getHandler() {
        return getHandlerHelper().getHandler();
    }

    public String getPrePageInfo() {
        return PageKeyHelper.getPrePageInfo(this);
    }

    // ===================== fragment相关 ============================
    public FragmentManagerWrapper getFragmentManagerWrapper() {
        return fragmentManagerWrapper;
    }

    public void setParentCallback(Handler.Callback parentCallback) {
        this.parentCallback = new WeakReference<>(parentCallback);
    }

    public void setFragmentManagerWrapper(FragmentManagerWrapper fragmentManagerWrapper) {
        this.fragmentManagerWrapper = fragmentManagerWrapper;
    }

    /**
     * 退出当前fragment，有动画
     */
    public void finish() {
        // Calling getHandler here also forces the HandlerHelper to be created; the wrapper call
        // itself is handed to Util.runOnUiThread.
        if (getFragmentManagerWrapper() != null && getHandler() != null) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFragmentManagerWrapper().finishFragmentWithAnimation(AbsBaseFragment.this);
                }
            });
        }
    }

    /**
     * 退出当前fragment，但不出现动画
     */
    public void finishWithoutAnimation() {
        // Unlike finish, this checks only the wrapper and never touches the handler.
        if (getFragmentManagerWrapper() != null) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getFragmentManagerWrapper().finishFragment(AbsBaseFragment.this);
                }
            });
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // With a wrapper, the wrapper starts the activity for this fragment; without one, the call
        // goes to Fragment, which forwards it to the attached activity. Any exception is printed
        // and swallowed, so the caller gets no sign of failure.
        try {
            if (fragmentManagerWrapper != null)
                fragmentManagerWrapper.startActivityForResult(this, intent, requestCode);
            else super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public int getRequestCode() {
        return requestCode;
    }

    // 设置请求码
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    // 用于接收方设置的结果码
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    // ===================== FragmentPresenter ============================

    @Override
    public void setPresenter(P presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onAttach(Activity activity) {
        // TAG is set first so the log calls inside initPresenter carry this class's name.
        TAG = getCurClass().getSimpleName();

        // The presenter is built before super.onAttach, so it already exists for every forwarded
        // callback, starting with its own onAttach below.
        initPresenter();
        super.onAttach(activity);
        if (activity != null && activity instanceof Handler.Callback) {
            parentCallback = new WeakReference<>((Handler.Callback) activity);
        }
        if (mPresenter != null) {
            mPresenter.onAttach(activity);
        }
    }

    /**
     * 通过反射创建对应的Presenter
     */
    private void initPresenter() {
        // 通过父类型的范型去创建对应的Presenter变量
        Type type = getCurClass().getGenericSuperclass();
        // getCurClass must return the class whose direct superclass carries the presenter type.
        // For example, for HomeFragment extends AbsBaseFragment<HomePresenter>, params[0] is
        // HomePresenter. A subclass of HomeFragment that returns itself from getCurClass gets a
        // plain Class here and only a log line.
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            if (params.length == 0) {
                log("getActualTypeArguments[length==0]");
            } else {
                // This needs a public no-argument presenter constructor. A missing constructor, or
                // a params[0] that is itself parameterized and so not a Class, throws and is only
                // logged, leaving no presenter.
                try {
                    // 有范型
                    IPresenter p = (IPresenter) ((Class<?>) params[0]).newInstance();
                    // The instance is only handed this view; this method keeps no reference to it,
                    // so mPresenter is filled only through setPresenter.
                    p.setView(this);
                } catch (Throwable e) {
                    log("e=" + e.getMessage());
                }
            }
        } else {
            log("type is not ParameterizedType, " + type);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every lifecycle override calls super first, then the presenter, and skips the presenter
        // when none has been set.
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter.destroyUI();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
    }

    public boolean isFullScreen() {
        return true;
    }

    public boolean isTranslucentStatus() {
        return false;
    }

    public int onCreateAnimation(boolean zoomIn) {
        // Zero means no custom animation for that direction, which is what enableGesture tests
        // for.
        return 0;
    }

    /**
     * 进入动画完成时回调
     */
    public void onEnterAnimationComplete() {
    }

    /**
     * 子Fragment更换时回调
     */
    public void replaceFragment(final AbsBaseFragment subFragmentFrom, final AbsBaseFragment subFragmentTo) {

    }

    public boolean useWindowAnimation() {
        return true;
    }

    /**
     * 软键盘模式
     */
    public int getInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    public boolean enableGesture() {
        // Gesture back is allowed only when neither direction has a custom animation. With the
        // default onCreateAnimation returning 0, both checks pass and this is true; a subclass
        // returning non-zero for either zoomIn value turns it off.
        return onCreateAnimation(true) == 0 && onCreateAnimation(false) == 0;
    }

    public View findViewById(int resId) {
        if (getView() != null) {//为了防止视图未创建
            return getView().findViewById(resId);
        }
        return null;
    }

    public void onSmoothScrollToTop() {
    }

    public boolean enableScrollRight() {//是否可滑动返回
        return true;
    }

    public boolean needsetFitsSystemWindows() {//是否需要设置fitsSystemWindows 重新布局
        return false;
    }

    // =================== 回调 ===========================
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent ev) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onBackPress() {
        return false;
    }

    public boolean onMenuOpened() {
        return false;
    }

    public void onAnimation(boolean start) {
    }

    public boolean handleMessage(Message msg) {
        // The presenter gets the first chance. Only an unhandled message goes on to the parent,
        // and false comes back when there is no parent or the weak reference has been cleared.
        if (mPresenter != null) {
            if (mPresenter.handleMessage(msg)) {
                return true;
            }
        }
        return parentCallback != null && parentCallback.get() != null && parentCallback.get()
                .handleMessage(msg);
    }

    /**
     * Fragment是否可复用
     */
    public boolean canRecyle() {
        return true;
    }

    /**
     * Fragment是否包含WebView
     */
    public boolean hasWebView() {
        return false;
    }

    /**
     * 是否正在播放动画
     */
    public boolean isAnimating() {
        return animating;
    }

    public String getKey() {
        return null;
    }

    public boolean isFinishing() {
        try {
            // Activity state wins: a finishing activity, or on API 17 and above a destroyed one,
            // makes this true whatever the flag says. Any throwable here is ignored and the flag
            // decides.
            if (getActivity() != null) {
                if (getActivity().isFinishing()) return true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity().isDestroyed()) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {

        }

        return finishing;
    }

    public void setIsFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    /**
     * Final so the flag and the onAnimation hook always change together, flag first.
     */
    public final void setIsAnimating(boolean isAnimating) {
        this.animating = isAnimating;
        onAnimation(isAnimating);
    }

    /**
     * Activity 是否已调用 onStop
     */
    public boolean isActivityStoped() {
        // Casts the host to AbsBaseActivity, so it throws when the host is another activity type
        // or the fragment is detached.
        return ((AbsBaseActivity) getActivity()).isStoped();
    }

    // ================ 设置结果 ========================
    public final void setResult(int resultCode) {
        // Code and data are written under the instance lock so readers that synchronize on this
        // see a matching pair; this overload clears any earlier data.
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = null;
        }

        // Only the fragment at index 0 of the wrapper passes the result on to the activity. For
        // example, a fragment at index 2 keeps it only in resultCode and resultData.
        if (fragmentManagerWrapper != null && fragmentManagerWrapper.getFragmentByIndex(0) == this) {
            getActivity().setResult(resultCode);

        }
    }

    public final void setResult(int resultCode, Intent resultIntent) {
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = resultIntent;
        }
        if (fragmentManagerWrapper != null && fragmentManagerWrapper.getFragmentByIndex(0) == this) {
            getActivity().setResult(resultCode, resultIntent);
        }
    }

    // ================ 子Fragment实现，基类回调 ========================
    public String getPageName() {
        return null;
    }

    public boolean isShowing() {
        boolean ret = false;
        try {
            // Needs both an existing view and View.isShown, which is true only when every ancestor
            // is visible too; any throwable counts as not showing.
            ret = getView() != null && getView().isShown();
        } catch (Throwable e) {
        }
        return ret;
    }

    public JSONObject getPageKeys() {
        return null;
    }

    /**
     * Turns the given values into page keys through PageKeyHelper; getPageKeys returns null by
     * default, so subclasses can use this to build their own.
     */
    public JSONObject createPageKeys(Object... params) {
        return PageKeyHelper.create(params);
    }
}
