/*
 * Static helpers that start `ObjectAnimator` property animations on a view. Each helper builds the
 * animator, sets the duration, attaches an optional listener, and starts it immediately. The
 * varargs values are the keyframes the property passes through.
 */
package app.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class AnimUtil {
    /***
     * 按照规定时间进行透明度动画渐变
     *
     * @param target 目标控件
     * @param duration 动画时间
     * @param listener  监听，可以为空
     * @param values 变化的透明度
     */
    public static ObjectAnimator animateAlpha(View target, long duration, Animator.AnimatorListener listener, float... values) {
        // Animates through the view's `setAlpha`. With a single value the animation starts from
        // the current alpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", values);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        // Returned so callers can cancel it or chain off it.
        return animator;
    }

    public static ObjectAnimator animateAlphaSimple(View target, long duration, float... values) {
        return animateAlpha(target, duration, null, values);
    }

    /***
     * 背景色闪烁一次
     */
    public static void flashBackground(View view) {
        int defaultColor = ResourceUtil.getColor(R.color.Bg_ContentCard);
        int mutedColor = ResourceUtil.getColor(R.color.BranColor_Main_L3);
        // Keyframes go from the card background to the muted brand tint and back, so the view ends
        // on its default color.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(view,
                "backgroundColor", defaultColor, mutedColor, defaultColor);
        // Without `ArgbEvaluator` the int colors would be interpolated as plain numbers and pass
        // through unrelated colors. This way each ARGB channel blends separately.
        objectAnimator.setEvaluator(new ArgbEvaluator());
        // The whole out-and-back flash lasts 1200 ms.
        objectAnimator.setDuration(1200);
        objectAnimator.start();
    }

    /***
     *  旋转动画
     * @param target 目标控件
     * @param duration 动画时间
     * @param values 旋转角度
     */
    public static void animateRotation(View target, long duration, float... values) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, "rotation", values);
        oa.setDuration(duration);
        oa.start();
    }

    public static void animateTranslationX(View target, int duration, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, "translationX", values);
        oa.setDuration(duration);
        if (listener != null) {
            oa.addListener(listener);
        }
        oa.start();
    }

    public static void animateTranslationY(View target, int duration, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(target, "translationY", values);
        oa.setDuration(duration);
        if (listener != null) {
            oa.addListener(listener);
        }
        oa.start();
    }

    /**
     * Fixed 300 ms variant of `animateTranslationY`.
     */
    public static void animateTranslationYShort(View target, Animator.AnimatorListener listener, float... values) {
        animateTranslationY(target, 300, listener, values);
    }
}
