/*
 * Reserves on-screen space for the soft keyboard by setting this view's own height to the keyboard
 * height. Touch listeners on an EditText and/or a click-only view size the view from the stored
 * height first, then ask the system keyboard to show. While attached, a global layout listener
 * compares successive visible-frame heights to measure the real keyboard and saves it to
 * KeyboardHeightStore. applyKeyboardHeight alone sets the layout height and fires the
 * KeyboardListener callbacks. suspendKeyboard and resumeKeyboard work as a pair: suspend stops
 * listening and hides the system keyboard; resume shows it again and re-registers the listener
 * after a delay.
 */
package com.dralaro.reader.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;

import app.api.AppConstants;

import app.ui.KeyboardHeightStore;

/**
 * 代替系统键盘视图
 */
public class ViewSoftKeyboard extends View {
    /**
     * Added to navBarSpace in updateNavBarHeight and subtracted again in updateNavBarInset, so
     * navBarInset ends up equal to the plain bar height.
     */
    public static final int navBarOffset = AppConstants.DP_1; //导航栏高度偏移

    public Context context;
    public EditText editText;
    /**
     * When true, getKeyboardHeight returns 0 and the view collapses; updateMultiWindowState can
     * only set it from false, so only setInMultiWindow(false) clears it.
     */
    public boolean inMultiWindow; //是否处于多窗口模式下
    public int touchSlop;
    public int keyboardHeight;
    public boolean keyboardShown; //当前是否显示
    /**
     * Subtracted from each measured keyboard height; 0 means no visible bar or not yet computed,
     * and it is recomputed lazily.
     */
    public int navBarInset; //导航栏高度
    public int navBarSpace; //加上间距的导航栏高度
    public int savedWindowHeight; // 保存进入分屏之前的屏幕高度
    /**
     * Visible-frame height from the previous layout callback; 0 means there is no baseline yet, so
     * the first callback only records it.
     */
    public int windowVisibleHeight; //软键盘以外可见部分高度
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public InputMethodManager inputMethodManager;
    public KeyboardListener keyboardListener;
    public float downX, downY;
    /**
     * True while the gesture has stayed within touchSlop since ACTION_DOWN, so it counts as a tap.
     */
    public boolean touchMoved;
    /**
     * Set by suspendKeyboard only while visible and consumed by resumeKeyboard.
     */
    public boolean pendingRestore; // 恢复时是否要一并恢复键盘

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    public ViewSoftKeyboard(Context context) {
        super(context);
        initialize(context);
    }

    public ViewSoftKeyboard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ViewSoftKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public ViewSoftKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        updateNavBarHeight();
        this.inMultiWindow = false;
        this.keyboardShown = false;
    }

    private void updateNavBarHeight() {
        navBarSpace = BarUtil.getNavBarHeight();
        navBarSpace += navBarOffset;
    }

    /**
     * 绑定EditText和点击后触发软键盘的视图
     *
     * @param editText 需要获取焦点拉起键盘的控件
     * @param onlyClickView  只需要点击就触发键盘的view
     */
    public void bindEditTextAndView(EditText editText, View onlyClickView) {
        // Either argument may be null; with both null nothing is bound and the previous editText
        // is kept.
        if (editText == null && onlyClickView == null) {
            return;
        }

        this.editText = editText;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        // Each new gesture starts out as a tap.
                        touchMoved = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMoved) {
                            // Example: touchSlop 24 px and the finger drifts 30 px sideways, so
                            // touchMoved becomes false and lifting the finger does not open the
                            // keyboard.
                            if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                                touchMoved = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP://点击屏幕时，弹出
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (touchMoved) {
                            //先显示自定义键盘，再拉起系统键盘
                            //只需点击触发的视图仅在抬起时拉起键盘
                            Object showFlag = v.getTag(R.id.view_soft_keyboard_only_click);
                            // Only onlyClickView carries the Boolean.TRUE tag, so the EditText
                            // opens the keyboard on UP, CANCEL or OUTSIDE, while the click-only
                            // view opens it on UP alone.
                            if (!(showFlag instanceof Boolean) || !(boolean) showFlag || action == MotionEvent.ACTION_UP) {
                                // Sizing from the stored height comes first, so the space is
                                // already reserved when the system keyboard arrives.
                                refreshKeyboard();
                                KeyboardUtil.showSoftKeyboard(ViewSoftKeyboard.this.editText, true);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the view's own handling, so the EditText
                // still gains focus and places its cursor.
                return false;
            }
        };

        if (this.editText != null) {
            this.editText.setOnTouchListener(touchListener);
        }

        if (onlyClickView != null) {
            // This tag is what the onTouch check reads to tell the click-only view apart.
            onlyClickView.setTag(R.id.view_soft_keyboard_only_click, Boolean.TRUE);
            onlyClickView.setOnTouchListener(touchListener);
        }
    }

    /**
     * 绑定一个输入框
     */
    public void bindEditText(EditText edit) {
        bindEditTextAndView(edit, null);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * keyboardHeight is taken from the store here, then overwritten by applyKeyboardHeight with
     * getKeyboardHeight(), which is 0 in multi-window mode.
     */
    public void refreshKeyboard() {
        updateMultiWindowState();
        keyboardHeight = KeyboardHeightStore.getHeight();
        applyKeyboardHeight(getKeyboardHeight());
    }

    private void registerLayoutListener() {
        // After a reattach the view may return a different observer; the old registration is
        // removed, which nulls layoutListener so a new one is added below.
        if (treeObserver == null || getViewTreeObserver() != treeObserver) {
            unregisterLayoutListener();
            treeObserver = getViewTreeObserver();
        }
        // A non-null listener means it is already on the current observer, so no duplicate is
        // added.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkKeyboardVisibility();
                }
            };
            treeObserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void unregisterLayoutListener() {
        if (layoutListener != null) {
            // Removal is skipped on a dead observer, but the reference is still cleared so the
            // next register adds a fresh listener.
            if (treeObserver != null && treeObserver.isAlive()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    treeObserver.removeOnGlobalLayoutListener(layoutListener);
                } else {
                    treeObserver.removeGlobalOnLayoutListener(layoutListener);
                }
            }
            layoutListener = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerLayoutListener();
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterLayoutListener();
        super.onDetachedFromWindow();
    }

    /**
     * 检查并更新键盘状态
     */
    private void checkKeyboardVisibility() {
        // The visible frame excludes the area covered by the keyboard, so its height shrinks when
        // the keyboard rises.
        Rect visibleFrame = new Rect();
        View mainRootView = getRootView();
        mainRootView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.bottom - visibleFrame.top; // 可视化的（去除状态栏）
        int windowRootHeight = mainRootView.getHeight(); //根布局全部高度
        // Such frames are ignored without touching the baseline.
        if (visibleHeight > windowRootHeight) {
            return;
        }
        int recentVisibleHeight = visibleHeight;
        // 前后两次回调可见高度的差，认为是键盘的高度
        if (windowVisibleHeight == 0) {
            windowVisibleHeight = visibleHeight;
        } else {
            //判断和上一次的回调高度相差多少
            visibleHeight = windowVisibleHeight - visibleHeight;
            windowVisibleHeight = recentVisibleHeight;
        }

        //回调高度差和navBarInset互为相反数时，清零navBarInset
        if (navBarInset > 0 && navBarInset == -visibleHeight) {
            navBarInset = 0;
        }

        // True when at least a quarter of the root is hidden: root 2400, visible 1200 gives 1200*4
        // = 4800 >= 2400.
        boolean isWindowCovered = (windowRootHeight - windowVisibleHeight) * 4 >= windowRootHeight;
        // Since && binds before ||, the callback is ignored when the change is under a quarter of
        // the root and the window is uncovered, or the change exceeds 80 %: with root 2400, 300 is
        // dropped and so is 2000 (>1920).
        if ((Math.abs(visibleHeight) * 4 < windowRootHeight) && !isWindowCovered // 变化超过1/4高度才认为键盘弹出了
                || visibleHeight > windowRootHeight * 0.8) {
            return;
        }

        // The area grew or stayed the same and the window is not covered, so the keyboard is taken
        // as closed.
        if (visibleHeight <= 0 && !isWindowCovered) {
            applyKeyboardHeight(0);
        } else {
            //去除状态栏和底部导航栏高度
            int keyboardHeight = windowRootHeight - windowVisibleHeight - BarUtil.getStatusBarHeight();
            if (navBarInset == 0) {
                updateNavBarInset();
            }
            keyboardHeight -= navBarInset;
            // Saving and reapplying only on change keeps the same height from being reapplied on
            // every layout pass; the view then takes the stored value, or 0 in multi-window.
            if (keyboardHeight != this.keyboardHeight) {
                this.keyboardHeight = keyboardHeight;
                KeyboardHeightStore.saveHeight(this.keyboardHeight);
                applyKeyboardHeight(getKeyboardHeight());
            }
        }
    }

    private void updateNavBarInset() {
        // Reset first, so a hidden bar or a failure below leaves 0.
        navBarInset = 0;
        updateNavBarHeight();
        try {
            // navBarSpace > navBarOffset means the bar height is positive; exceptions from the
            // activity lookup are swallowed, leaving 0.
            if (navBarSpace > navBarOffset && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity())) {
                navBarInset = navBarSpace - navBarOffset;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 更新布局多窗口处理
     */
    public void setInMultiWindow(boolean inMultiWindow) {
        // Entering multi-window saves the current baseline; leaving restores it after the resize,
        // so the next callback compares against the height from before the split.
        this.inMultiWindow = inMultiWindow;
        if (this.inMultiWindow) {
            savedWindowHeight = windowVisibleHeight;
        }

        // Only a visible view is resized; entering multi-window collapses it to 0.
        if (getVisibility() == View.VISIBLE) {
            applyKeyboardHeight(getKeyboardHeight());
        }

        if (!this.inMultiWindow) {
            windowVisibleHeight = savedWindowHeight;
        }
    }

    /**
     * 按高度设置视图的显隐状态
     *
     * @param height >0:正常高度显示 0:隐藏 -1:设置底部边距
     */
    private void applyKeyboardHeight(int height) {
        // -1 changes only the bottom margin and returns, leaving the height and shown state as
        // they were.
        if (-1 == height) {
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_280);
            }
            return;
        }

        // Needs layout params, so the view must already sit in a parent.
        keyboardHeight = height;
        if (getLayoutParams().height != keyboardHeight) {
            getLayoutParams().height = keyboardHeight;
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
                // A margin set by the -1 branch is cleared whenever the height changes.
                if (p.bottomMargin > 0) {
                    p.bottomMargin = 0;
                }
            }
            requestLayout();
        }

        // onKeyboardHidden fires on every call with 0, even if already hidden; onKeyboardShown
        // fires only on the switch from hidden, so height changes while shown do not notify again.
        if (height == 0) {
            keyboardShown = false;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHidden();
            }
        } else if (!keyboardShown) {
            keyboardShown = true;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void updateMultiWindowState() {
        // Only a BaseActivity can report multi-window; once true, the flag stays set until
        // setInMultiWindow(false).
        if (!inMultiWindow && AbsAppHelper.getCurActivity() != null) {
            if (AbsAppHelper.getCurActivity() instanceof BaseActivity) {
                inMultiWindow = ((BaseActivity) AbsAppHelper.getCurActivity()).isInMultiWindow();
            }
        }
    }

    private int getKeyboardHeight() {
        return isInMultiWindow() ? 0 : KeyboardHeightStore.getHeight();
    }

    private boolean isInMultiWindow() {
        return inMultiWindow;
    }

    /**
     * 隐藏 EditText 的软键盘
     */
    private void hideSoftKeyboard() {
        if (editText == null) return;
        //隐藏软键盘
        if (inputMethodManager == null) {
            // The service is fetched once from the ToastUtil context and cached; showSoftKeyboard
            // shares the same field.
            inputMethodManager = (InputMethodManager) ToastUtil.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 挂起键盘：停止监听布局并隐藏系统键盘
     */
    public void suspendKeyboard() {
        // An invisible view records nothing, so a later resume only updates the inset.
        if (getVisibility() == View.VISIBLE) {
            pendingRestore = true;
            unregisterLayoutListener();
            // The system keyboard is hidden only if this view was reserving space.
            if (getLayoutParams().height > 0) {
                hideSoftKeyboard();
            }
        }
    }

    /**
     * 恢复挂起前的键盘
     */
    public void resumeKeyboard() {
        // The inset is recomputed on every resume, even with nothing pending.
        updateNavBarInset();
        if (!pendingRestore) {
            return;
        }

        pendingRestore = false;
        int delay = 0;
        // When space is still reserved, focus and the keyboard are requested after 200 ms and
        // listener registration waits 500 ms, after that request; otherwise registration is posted
        // with no delay.
        if (getVisibility() == View.VISIBLE && getLayoutParams().height > 0) {
            delay = 500;
            // 延迟一段时间后再弹出键盘
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editText != null) {
                        editText.requestFocus();
                        showSoftKeyboard();
                    }
                }
            }, 200);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                registerLayoutListener();
            }
        }, delay);
    }

    /**
     * 弹出键盘
     */
    private void showSoftKeyboard() {
        if (editText == null) return;
        //弹出软键盘
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) ToastUtil.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        try {
            // showSoftInput returns false when the request is not handled; it is retried once
            // after 200 ms, that result is ignored, and runtime exceptions from the manager are
            // swallowed.
            if (!inputMethodManager.showSoftInput(editText, 0)) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }, 200);
            }
        } catch (RuntimeException ignore) {
        }
    }
}
