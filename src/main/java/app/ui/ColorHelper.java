/*
 * Colour helpers for views: builds ColorStateLists for enabled, pressed and disabled states,
 * blends two colours, makes a grayscale Paint, and converts between colour ints and hex strings.
 * fetchColorValue asks the server for the colour tied to a VIP level and reports the answer
 * through ColorCallback, and it skips the callback whenever the callback is null.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;

import account.VipUtil;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.ColorUtil;
import com.dralaro.utils.NetUtil;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

public class ColorHelper extends ColorUtil {

    /**
     * 材料设计文本颜色
     *
     * @param enabledColor  按钮可用
     * @param disabledColor 按钮:disable
     */
    public static ColorStateList createColorStateList(int enabledColor, int disabledColor) {
        // ColorStateList picks the first matching state set, and the empty set matches anything,
        // so the disabled colour is the fallback for any state without state_enabled.
        int[] colors = new int[]{enabledColor, disabledColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createPressedColorStateList(int enabledColor, int pressedColor,
                                                             int disabledColor) {
        // Order matters: pressed-and-enabled must come before enabled alone, or the broader set
        // would match first and the pressed colour would never show.
        int[] colors = new int[]{pressedColor, enabledColor, disabledColor};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};
        return new ColorStateList(states, colors);
    }
    /**
     * 获取渐变后的颜色值。
     *
     * @param fraction   > 0 : fromColor to toColor 之间的进度比例
     * @return 渐变后的颜色值 argb
     */
    public static int blendColor(float fraction, int fromColor, int toColor) {
        if (fraction <= 0)
            return fromColor;
        if (fraction >= 1f)
            return toColor;

        // Each channel is interpolated linearly and truncated: halfway from 0xFF000000 to
        // 0xFFFFFFFF gives 127 per channel, or 0xFF7F7F7F.
        int fromA = Color.alpha(fromColor);
        int fromR = Color.red(fromColor);
        int fromB = Color.blue(fromColor);
        int fromG = Color.green(fromColor);

        float dA = Color.alpha(toColor) - fromA;
        float dR = Color.red(toColor) - fromR;
        float dB = Color.blue(toColor) - fromB;
        float dG = Color.green(toColor) - fromG;
        int result = Color.argb((int) (fromA + dA * fraction),
            (int) (fromR + dR * fraction),
            (int) (fromG + dG * fraction),
            (int) (fromB + dB * fraction));
        return result;
    }

    public static Paint createGrayscalePaint(){
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        return paint;
    }

    public static void fetchColorValue(String vipLevel, ColorCallback colorCallback){
        // Without a usable network or a verified VIP state, the request is skipped and onFailed is
        // reported at once.
        if(!NetUtil.isInvalid() && VipUtil.isVerified()){
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.vipProductUrl, new ResultCallbackAdapter<JSONObject>() {
                @Override
                public void onError(NetException e) {
                    if(colorCallback != null){
                        colorCallback.onFailed();
                    }
                }

                @Override
                public void onResult(JSONObject result, boolean fromCache) {
                    super.onResult(result,fromCache);
                    // An empty or missing colorValue counts as failure; cached responses are
                    // handled the same way as fresh ones.
                    String colorValue = result.optString("colorValue");
                    if(colorCallback != null){
                        if(TextUtils.isEmpty(colorValue)){
                            colorCallback.onFailed();
                        }else{
                            colorCallback.onSuccess(colorValue);
                        }
                    }
                }
            },Param.ofType1("vipLevel",vipLevel));
        }else{
            if(colorCallback != null){
                colorCallback.onFailed();
            }
        }
    }

    /**
     * 从以"-"分隔的颜色字符串中取出第index个颜色值。
     * 例颜色字符串为"#65BFB8-#399C95-#80BA6A-#1F7439",取出第2个颜色值#399C95
     *
     * @param defaultValue 字符串为空长度不够等异常时的默认值
     */
    public static int parseColorFromList(String hexColors, int index, int defaultValue) {
        if (TextUtils.isEmpty(hexColors) || hexColors.length() < 6 || index < 0) {
            return defaultValue;
        }

        // Hashes are stripped before splitting, index is zero-based, and each entry must be 6 or 8
        // hex digits. "#FF0000-#00FF00" with index 1 yields 0xFF00FF00, while an index past the
        // end or a malformed entry returns defaultValue.
        hexColors = hexColors.replace("#", "");
        int resultColor = defaultValue;
        String[] colorsData = hexColors.split("-");
        if (index < colorsData.length) {
            String hexValue = colorsData[index];
            if (TextUtils.isEmpty(hexValue) || (hexValue.length() != 6 && hexValue.length() != 8)) {
                return resultColor;
            }

            try {
                resultColor = Color.parseColor("#" + hexValue);
            } catch (IllegalArgumentException e) {

            }

        }
        return resultColor;
    }


    public static String formatColorHex(int color, String alphaStr){
        String colorHex = "#";
        if(!TextUtils.isEmpty(alphaStr) && alphaStr.length() == 2){
            // ORing in 0x1000000 forces seven hex digits, so substring(1) leaves a zero-padded
            // six-digit RGB and drops the colour's own alpha. 0x0000FF with "80" gives
            // "#800000ff", and any alpha string not two characters long gives "#ff0000ff".
            colorHex += alphaStr + Integer.toHexString((color & 0xFFFFFF) | 0x1000000).substring(1);
        }else{
            colorHex += "ff" + Integer.toHexString((color & 0xFFFFFF) | 0x1000000).substring(1);
        }
        return colorHex;
    }

    public interface ColorCallback{
        void onSuccess(String colorValue);
        void onFailed();
    }
}
