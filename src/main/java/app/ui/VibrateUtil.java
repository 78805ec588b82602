/*
 * Vibrates the device once and plays the shake animation on a view. The vibrator is kept in a
 * static field.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brinotro.reader.R;

public class VibrateUtil {
    public static Vibrator vibrator;

    public static void vibrateAndShake(Activity activity, View v){
        vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        //启动震动,数组为等待和执行的时间
        long[] pattern = { 200, 200, 200, 200 };
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(pattern,-1);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake_ll_agreement);
        v.startAnimation(animation);
    }
}
