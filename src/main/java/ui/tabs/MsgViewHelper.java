/*
 * Sizes and fills the badge views of a tab layout; both methods return quietly on a null view and
 * expect its layout params to be RelativeLayout.LayoutParams, or the cast throws.
 */
package ui.tabs;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.widget.MsgView;

public class MsgViewHelper {
    public static void setBadgeSize(MsgView msgView, int sizeDp){
        if(msgView == null){
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        // sizeDp is written into the params as it is, so it acts as a pixel size.
        params.width = sizeDp;
        params.height = sizeDp;
        msgView.setLayoutParams(params);
    }
    public static void setBadgeCount(MsgView msgView,int num) {
        if(msgView == null){
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        DisplayMetrics metrics = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        // Counts map to four shapes sized in dp times density; with density 2, 0 gives a 10 px
        // dot, 5 a 36 px circle, 42 a 36 px tall pill with 12 px side padding, and 150 the same
        // pill showing 99+.
        if (num <= 0) {//圆点,设置默认宽高
            msgView.setStrokeWidth(0);
            msgView.setText("");
            params.width = (int) (5 * metrics.density);
            params.height = (int) (5 * metrics.density);
            msgView.setLayoutParams(params);
        } else {
            params.height = (int) (18 * metrics.density);
            if (num > 0 && num < 10) {//圆
                params.width = (int) (18 * metrics.density);
                msgView.setText(num + "");
            } else if (num > 9 && num < 100) {//圆角矩形
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
                msgView.setText(num + "");
            } else {//数字超过两位,显示99+
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * metrics.density), 0, (int) (6 * metrics.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(params);
        }
    }

}
