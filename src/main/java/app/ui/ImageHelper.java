/*
 * Static helpers for bitmaps and drawables. They cover watermarking, byte-size compression, QR
 * code generation with a centred logo, sampled thumbnail decoding, view snapshots, and building
 * state-list, rounded and vector drawables. The class holds no state, so each method works only on
 * its arguments and the resources it looks up. Several public methods are thin entry points that
 * forward to a fuller one: viewToBitmap goes to renderViewToBitmap, the decodeThumbnailBy* methods
 * go to decodeThumbnail, and the vector loaders chain down to loadSizedVectorDrawable.
 * createQrCode relies on scaleLogo to shrink its logo, and createPressedAlphaDrawable builds on
 * createPressedSelector.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.permission.ToastUtil;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.common.BitMatrix;
import app.file.FileProcessListener;
import compress.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;

/**
 * 图片处理工具
 */
public class ImageHelper extends ImageUtil {

    /** 在位图左下角绘制水印Logo */
    public static void addWaterMark(Bitmap bitmap) {
        if (bitmap == null)
            return;

        // The canvas draws straight into the given bitmap, so the caller's bitmap is changed in
        // place and must be mutable, or the Canvas constructor throws.
        Canvas canvas = new Canvas(bitmap);

        // 水印logo
        int mark = AppConstants.DP_12;
        // The logo is a quarter of the bitmap width with a 0.24 aspect ratio. For a 1000 px wide
        // bitmap that gives markWidth 250 and markHeight 60.
        int markWidth = (int) (bitmap.getWidth() * 0.25f);
        int markHeight = (int) (markWidth * 0.24f);
        Drawable markDrawable = getVectorDrawable(R.drawable.ic_water_mark_logo, ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3));
        // The bounds inset the logo by the same margin from the left and bottom edges. For a
        // 1000x800 bitmap with margin m the box is (m, 740 - m, m + 250, 800 - m).
        markDrawable.setBounds(mark, bitmap.getHeight() - markHeight - mark, mark + markWidth, bitmap.getHeight() - mark);
        markDrawable.draw(canvas);
    }

    /**
     * 方法描述：判断bitmap压缩后的大小，若是大于maxBytes，逐步降低质量压缩
     *
     * @param bitmap   位图
     * @param maxBytes 目标最大字节数
     * @return 压缩后的数据, byte数据
     */
    public static byte[] compressToBytes(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The first attempt is lossless PNG. If that already fits within maxBytes, the loop never
        // runs and PNG bytes are returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        int quality = 100;
        // 循环判断压缩后图片是否大于maxBytes,大于继续压缩,100 质量开始压缩
        while ((outputStream.toByteArray().length) > maxBytes) {
            //保存压缩后的数据
            if (quality < 10) // 保底保存10质量图片
                break;
            // Each later attempt replaces the buffer with a JPEG at the current quality. The
            // qualities go 100, 90, ... down to 10. After the pass at 10, quality becomes 0 and
            // the guard above ends the loop, so the result can still exceed maxBytes.
            outputStream.reset();//重置outputStream即清空原来的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 10; // 每次都减少10
        }
        formatSize(outputStream.toByteArray().length);

        return outputStream.toByteArray();
    }

    /**
     * 方法描述：bytes转kb or MB
     *
     * @param bytes 大小
     * @return string
     */
    public static String formatSize(long bytes) {
        // Both units are found by dividing to two decimals with ROUND_UP. For 2048 bytes, MB is
        // 0.002 rounded up to 0.01, which is not over 1, so the result is "2.0KB".
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        // The test is strictly greater than 1, so exactly 1 MB (1048576 bytes) gives 1.0, falls
        // through and is reported as "1024.0KB".
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();

        LogUtil.i("bytes2kb", returnValue + "KB");
        return (returnValue + "KB");
    }

    /**
     * 方法描述：生成二维码bitmap
     *
     * @param content    内容
     * @param widthPix   宽度
     * @param heightPix  高度
     * @param logoBitmap 中间logo
     * @return Bitmap
     */
    public static Bitmap createQrCode(String content, int widthPix, int heightPix, Bitmap logoBitmap) {
        // Null or empty content yields null before any encoding is attempted.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            // 处理logo
            logoBitmap = scaleLogo(logoBitmap, widthPix, heightPix);
            // With no logo, logoWidth and logoHeight stay 0, so the logo test in the loop is never
            // true and every pixel comes from the QR matrix.
            int startX = widthPix / 2, startY = heightPix / 2, logoWidth = 0, logoHeight = 0;
            if (logoBitmap != null) {
                logoWidth = logoBitmap.getWidth();
                logoHeight = logoBitmap.getHeight();
                // Centres the scaled logo. For a 500x500 code and a 200x100 logo scaled to 100x50,
                // startX is 200 and startY is 225.
                startX = (widthPix - logoWidth) / 2;
                startY = (heightPix - logoHeight) / 2;
            }

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest error correction. It is what lets the code still scan with
            // the centre covered by the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 设置容错等级
            hints.put(EncodeHintType.MARGIN, 0);//设置margin值，0表示无留白
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    widthPix, heightPix, hints);
            // The pixels are filled row by row, with index y * widthPix + x, to match the
            // setPixels stride below.
            int[] pixels = new int[widthPix * heightPix];
            int code;
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (x >= startX && x < startX + logoWidth && y >= startY && y < startY + logoHeight) {
                        code = logoBitmap.getPixel(x - startX, y - startY);
                        // Only a pixel whose ARGB value is exactly 0 (fully transparent black)
                        // falls back to the QR module. Partly transparent logo pixels are copied
                        // as they are.
                        if (code == 0) {
                            // 避免logo里透明区域影响二维码扫描的识别率
                            code = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                        }
                    } else {
                        code = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                    pixels[y * widthPix + x] = code;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 方法描述：压缩单张图片
     *
     * @param file     图片存储路径
     * @param listener 文件处理结果回调
     */
    public static void compressImage(File file, FileProcessListener listener) {
        // Builds an ImageLoader request from the application context with a threshold of 500 and
        // launches it. Results are reported only through the listener, not returned.
        ImageLoader.with(ToastUtil.getContext())
                .load(file)
                .setThreshold(500)
                .setListener(listener)
                .launch();
    }

    /**
     * 方法描述：压缩多张图片
     *
     * @param files    图片路径集合
     * @param listener 文件处理结果回调
     */
    public static void compressImages(List<File> files, FileProcessListener listener) {
        ImageLoader.with(ToastUtil.getContext())
                .loadAll(files)
                .setThreshold(500)
                .setListener(listener)
                .launch();
    }

    /**
     * @param path          文件目录
     * @param requestHeight 目标高度
     * @return
     */
    public static Bitmap decodeThumbnailByHeight(String path, int requestHeight) {
        // Height-only request. The width follows the image's aspect ratio, and the result is only
        // shrunk, never stretched, to match.
        return decodeThumbnail(path, 0, requestHeight, true);
    }

    /**
     * @param path         文件目录
     * @param requestWidth 文件宽度
     * @return
     */
    public static Bitmap decodeThumbnailByWidth(String path, int requestWidth, boolean sameWidth) {
        // sameWidth becomes allowLargerThanRequest. With false, the final bitmap is resized to
        // exactly the computed width and height.
        return decodeThumbnail(path, requestWidth, 0, sameWidth);
    }

    /**
     * 创建图片缩略图, 只要求图片的高度或宽度大于给定的值就可以
     *
     * @param path                   文件目录
     * @param requestWidth           文件宽度
     * @param requestHeight          文件高度
     * @param allowLargerThanRequest 允许计算出来的尺寸比请求的要图片大
     * @return
     */
    public static Bitmap decodeThumbnail(String path, int requestWidth, int requestHeight, boolean allowLargerThanRequest) {
        // Returns null for an empty path, a missing file, a failed decode, any exception or an
        // OutOfMemoryError.
        if (path == null || path.equals(""))
            return null;
        try {
            if (!new File(path).exists())
                return null;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            Bitmap resultBitmap;
            if (requestWidth > 0 || requestHeight > 0) {
                // 设置图片读取的宽高,并获取相应的longSide,shortSide
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bitmapOptions);
                final int width = bitmapOptions.outWidth, height = bitmapOptions.outHeight;
                // 根据宽度或者高度计算另外一个值
                if (requestHeight <= 0) {
                    // With only a width, the height keeps the aspect ratio. A 4000x3000 image with
                    // requestWidth 500 gives requestHeight 375.
                    requestHeight = (int) (((double) height) / (width + 0.0) * requestWidth);
                } else if (requestWidth <= 0) {
                    requestWidth = (int) (((double) width) / (height + 0.0) * requestHeight);
                } else {
                    // With both given, the result fits inside the box and keeps the aspect ratio.
                    // For 4000x3000 into 500x300, scaledHeight 375 exceeds 300, so the width
                    // becomes 400 and the height stays 300.
                    int scaledHeight = (int) (((double) height) / (width + 0.0) * requestWidth);
                    if (scaledHeight > requestHeight) {
                        requestWidth = (int) (((double) width) / (height + 0.0) * requestHeight);
                    } else {
                        requestHeight = scaledHeight;
                    }
                }
                bitmapOptions.inJustDecodeBounds = false;
                // 根据目标值，找到最适合的inSampleSize
                double sampleSize = (double) width / Math.max(requestWidth, 1);
                float powerOfTwo = 1;
                while (powerOfTwo * 2 <= sampleSize) {
                    powerOfTwo *= 2;
                }
                bitmapOptions.inSampleSize = (int) powerOfTwo; // 值取整数部分,只能是2的幂
                resultBitmap = BitmapFactory.decodeFile(path, bitmapOptions);
                // 对解码出来的bitmap进行缩放
                if (resultBitmap != null && ((allowLargerThanRequest && (resultBitmap.getWidth() > requestWidth || resultBitmap.getHeight() > requestHeight))
                        || !allowLargerThanRequest && (resultBitmap.getWidth() != requestWidth || resultBitmap.getHeight() != requestHeight))) {
                    Bitmap scaled = Bitmap.createScaledBitmap(resultBitmap, requestWidth, requestHeight, true);
                    resultBitmap.recycle();
                    resultBitmap = scaled;
                }
            } else {
                // With no target size, the full-size image is decoded in RGB_565, which has no
                // alpha channel and uses half the memory of ARGB_8888.
                bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565; //默认采用RGB_565作为解析；
                resultBitmap = BitmapFactory.decodeFile(path, bitmapOptions);
            }
            return resultBitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * 方法描述：设置Drawable透明度
     *
     * @param drawable 原图
     * @param alpha    透明度 0:透明 ~ 255:不透明
     * @return 目标图
     */
    public static Drawable setDrawableAlpha(Drawable drawable, int alpha) {
        if (drawable == null) {
            return null;
        }
        try {
            Drawable toDrawable;
            // Below API 21 a BitmapDrawable is redrawn into a new bitmap through a Paint carrying
            // the alpha. Every other case clones the drawable from its constant state.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && drawable instanceof BitmapDrawable) {//api<21的机型
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAlpha(alpha);
                canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), 0, 0, paint);
                toDrawable = new BitmapDrawable(bitmap);
            } else {
                // A drawable without a constant state causes an exception here. The catch below
                // then hands back the original drawable with its alpha unchanged.
                Drawable.ConstantState state = drawable.getConstantState();
                toDrawable = state.newDrawable().mutate();//注意需要调用mutate()，否则所有引用到该资源的Drawable都会受影响。
                toDrawable.setAlpha(alpha);
            }
            return toDrawable;
        } catch (Exception e) {
            return drawable;
        }
    }

    /**
     * @see #renderViewToBitmap(View, boolean)
     */
    public static Bitmap viewToBitmap(View viewObject) {
        // Snapshot without the extra animated-view pass.
        return renderViewToBitmap(viewObject, false);
    }

    /**
     * Captures only the rectF region of the view, in the view's own coordinates, into a bitmap the
     * size of that rectangle. Returns null for a null view or an empty or null rect, or if bitmap
     * creation fails.
     */
    public static Bitmap viewRegionToBitmap(View viewObject, RectF rectF) {
        Bitmap objectBitmap = null;
        if (viewObject == null || rectF == null || rectF.isEmpty())
            return objectBitmap;

        try {
            if (viewObject.getMeasuredWidth() == 0 || viewObject.getMeasuredHeight() == 0) {
                // An unmeasured view is given new MATCH_PARENT/WRAP_CONTENT params, replacing any
                // it had. It is then measured at the exact screen width and an unbounded height,
                // and laid out at the origin.
                viewObject.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewObject.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.EXACTLY)
                        , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); //测量
                viewObject.layout(0, 0, viewObject.getMeasuredWidth(), viewObject.getMeasuredHeight()); //布局
            }

            objectBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(objectBitmap);
            try {
                Drawable bgDrawable = viewObject.getBackground();
                if (bgDrawable != null) {
                    bgDrawable.draw(canvas);
                }
                // The shift maps the rect's top-left to the bitmap origin. With rectF (0, 200,
                // 1080, 600), the 1080x400 bitmap shows view rows 200 to 600. The background is
                // drawn before this shift, so it stays at its own bounds.
                canvas.translate(-rectF.left, -rectF.top);
                viewObject.draw(canvas);
            } catch (Throwable e) {
                // A drawing failure is only logged, so the partly drawn bitmap is still returned.
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) { //VM 堆栈溢出
            e.printStackTrace();
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return objectBitmap;
    }

    /**
     * 方法描述：View宽高，动态计算, 可选渲染Pag视图
     *
     * @param viewObject
     * @return
     */
    public static Bitmap renderViewToBitmap(View viewObject, boolean beSupportPag) {
        // Snapshots the whole view at its measured size. If an out-of-memory or other error occurs
        // before the bitmap exists, null is returned.
        if (viewObject == null) {
            return null;
        }

        Bitmap objectBitmap = null;
        try {
            if (viewObject.getMeasuredWidth() == 0 || viewObject.getMeasuredHeight() == 0) {
                // Unlike viewRegionToBitmap, existing layout params are kept and defaults are set
                // only when there are none.
                if (viewObject.getLayoutParams() == null)
                    viewObject.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewObject.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.EXACTLY)
                        , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); //测量
                viewObject.layout(0, 0, viewObject.getMeasuredWidth(), viewObject.getMeasuredHeight()); //布局
            }

            // A view that still measures 0 in either dimension makes createBitmap throw. That is
            // caught below and the method returns null.
            objectBitmap = Bitmap.createBitmap(viewObject.getMeasuredWidth(), viewObject.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(objectBitmap);
            try {
                Drawable bgDrawable = viewObject.getBackground();
                if (bgDrawable != null) {
                    bgDrawable.draw(canvas);
                }
                viewObject.draw(canvas);
                // 需要渲染pag动画
                if (beSupportPag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AbsAppHelper.getCurActivity() != null) {
                    // The child is found by a tag object equal to that resource id, and it is
                    // copied only when visible.
                    View pagView = viewObject.findViewWithTag(R.id.key_for_picture_pag_view);
                    if (pagView != null && pagView.getVisibility() == View.VISIBLE) {
                        int location[] = new int[2];
                        pagView.getLocationInWindow(location);
                        int viewLocation[] = new int[2];
                        viewObject.getLocationInWindow(viewLocation);
                        // The source rect is in window coordinates; the draw offset inside the
                        // bitmap is that location taken relative to viewObject.
                        Rect rect = new Rect(location[0], location[1], location[0] + pagView.getWidth(), location[1] + pagView.getHeight());
                        final Bitmap pagBitmap = Bitmap.createBitmap(pagView.getWidth(), pagView.getHeight(), Bitmap.Config.ARGB_8888);
                        // PixelCopy completes asynchronously on ToastUtil's handler, after this
                        // method has already returned the bitmap. The copied frame is drawn in
                        // later, and only if the copy succeeded, arrived within 150 ms, and the
                        // target bitmap has not been recycled.
                        final long deadline = SystemClock.uptimeMillis() + 150L;
                        final Bitmap targetBitmap = objectBitmap;
                        PixelCopy.request(AbsAppHelper.getCurActivity().getWindow(), rect, pagBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public void onPixelCopyFinished(int copyResult) {
                                if (copyResult == PixelCopy.SUCCESS && SystemClock.uptimeMillis() < deadline && !ImageUtil.isRecycle(targetBitmap)) {
                                    // The offset is the child's window position minus the
                                    // parent's. A child at (100, 500) inside a view at (0, 300)
                                    // lands at (100, 200) in the bitmap.
                                    canvas.drawBitmap(pagBitmap, location[0] - viewLocation[0], location[1] - viewLocation[1], null);
                                }
                            }
                        }, ToastUtil.getHandler());
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) { //VM 堆栈溢出
            e.printStackTrace();
            System.gc();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return objectBitmap;
    }

    /**
     * logo缩放，压缩比例
     *
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap scaleLogo(Bitmap bm, int newWidth, int newHeight) {
        // A null logo returns null, which createQrCode treats as having no logo.
        if (bm == null) {
            return null;
        }
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();

        // 计算缩放比例
        float scaleWidth = newWidth * 1.0f / 5.0f / width;
        float scaleHeight = newHeight * 1.0f / 5.0f / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        float scale = Math.min(scaleWidth, scaleHeight);
        matrix.postScale(scale, scale);

        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Returns a pressed-state selector in which the pressed image is a copy of the default at
     * alpha 0x99 (about 60 % opaque). Returns null when the drawable cannot be cloned because it
     * has no constant state.
     */
    public static Drawable createPressedAlphaDrawable(Drawable defDrawable) {
        if (defDrawable == null || defDrawable.getConstantState() == null)
            return null;

        Drawable downDrawable = defDrawable.getConstantState().newDrawable();
        // mutate gives the copy its own state, so the alpha change does not carry over to the
        // default drawable or other users of the same resource.
        downDrawable.mutate();
        downDrawable.setAlpha(0x99);

        return createPressedSelector(defDrawable, downDrawable);
    }

    public static GradientDrawable createRoundRect(int backgroundColor, float cornerRadius) {
        // Rounds all four corners with the same radius.
        return createVerticalRoundRect(backgroundColor, cornerRadius, true, true);
    }

    /**
     * 创建一个圆角矩形
     *
     * @param backgroundColor 背景颜色
     * @param cornerRadius    圆角大小
     * @return 圆角矩形
     */
    public static GradientDrawable createVerticalRoundRect(int backgroundColor, float cornerRadius, boolean beTopRadius, boolean beBottomRadius) {
        GradientDrawable frontDrawable = new GradientDrawable();
        frontDrawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable reads the radii as x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left. The first four values are the top corners and the last four
        // the bottom corners.
        frontDrawable.setCornerRadii(new float[]{beTopRadius ? cornerRadius : 0, beTopRadius ? cornerRadius : 0,
                beTopRadius ? cornerRadius : 0, beTopRadius ? cornerRadius : 0
                , beBottomRadius ? cornerRadius : 0, beBottomRadius ? cornerRadius : 0,
                beBottomRadius ? cornerRadius : 0, beBottomRadius ? cornerRadius : 0});
        frontDrawable.setColor(backgroundColor);
        return frontDrawable;
    }

    public static GradientDrawable createHorizontalRoundRect(int backgroundColor, float cornerRadius, boolean beStart) {
        GradientDrawable frontDrawable = new GradientDrawable();
        frontDrawable.setShape(GradientDrawable.RECTANGLE);
        // beStart rounds the top-left and bottom-left pairs; otherwise the top-right and
        // bottom-right pairs are rounded. The left side is fixed and does not follow layout
        // direction.
        frontDrawable.setCornerRadii(new float[]{beStart ? cornerRadius : 0, beStart ? cornerRadius : 0,
                !beStart ? cornerRadius : 0, !beStart ? cornerRadius : 0
                , !beStart ? cornerRadius : 0, !beStart ? cornerRadius : 0,
                beStart ? cornerRadius : 0, beStart ? cornerRadius : 0});
        frontDrawable.setColor(backgroundColor);
        return frontDrawable;
    }

    /**
     * 方法描述：StateListDrawable
     *
     * @param defaultDrawable 默认状态
     * @param pressDrawable   按下状态
     * @return StateListDrawable
     */
    public static StateListDrawable createPressedSelector(Drawable defaultDrawable, Drawable pressDrawable) {
        // StateListDrawable uses the first entry whose state set matches. The empty set matches
        // everything, so the pressed entry must be added before it.
        StateListDrawable listDrawable = new StateListDrawable();
        int[] state = {android.R.attr.state_pressed};
        listDrawable.addState(state, pressDrawable);
        listDrawable.addState(new int[0], defaultDrawable);
        return listDrawable;
    }

    /**
     * 方法描述：StateListDrawable
     *
     * @param defaultDrawable  默认状态
     * @param pressDrawable    按下状态
     * @param disableDrawable  不可用状态
     * @return StateListDrawable
     */
    public static StateListDrawable createStateSelector(Drawable defaultDrawable, Drawable pressDrawable, Drawable disableDrawable) {
        StateListDrawable listDrawable = new StateListDrawable();
        // With a null pressDrawable no pressed entry is added, and presses fall through to the
        // later entries.
        if (pressDrawable != null) {
            listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);    //pressed
        }
        if (disableDrawable != null) { //有不可用状态时
            // The enabled state maps to the default image, and the empty set then catches the
            // remaining, disabled, states. A pressed view still shows the pressed image even when
            // disabled, because that entry comes first.
            listDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultDrawable);
            listDrawable.addState(new int[0], disableDrawable);
        } else {
            listDrawable.addState(new int[0], defaultDrawable);
        }
        return listDrawable;
    }

    /**
     * 方法描述：StateListDrawable
     * {@link android.widget.CompoundButton#setChecked(boolean)},为了配合toggle等本身自带checked的按钮类型做适配
     *
     * @param uncheckDrawable 默认状态
     * @param checkDrawable   选中状态
     * @return StateListDrawable
     */
    public static StateListDrawable createCheckedSelector(Drawable uncheckDrawable, Drawable checkDrawable) {
        StateListDrawable listDrawable = new StateListDrawable();
        //checked
        listDrawable.addState(new int[]{android.R.attr.state_checked}, checkDrawable);
        // Both checked and selected map to the same image, so the selector works for checkable
        // buttons and for views that use the selected state.
        listDrawable.addState(new int[]{android.R.attr.state_selected}, checkDrawable);
        //unselect
        listDrawable.addState(new int[0], uncheckDrawable);
        return listDrawable;
    }

    /**
     * 方法描述：Vector 资源转成 drawable
     *
     * @param resId drawable id
     * @return 转成后的drawable
     */
    public static Drawable loadVectorDrawable(int resId) {
        // From API 24 the platform loader in ImageUtil is used. Older versions use
        // VectorDrawableCompat with the app resources and no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return ImageUtil.getVectorDrawable(resId);
        else
            return VectorDrawableCompat.create(ToastUtil.getResources(), resId, null);
    }

    /**
     * 方法描述：Vector 资源转成 drawable
     * 可设置颜色
     * {@link #getVectorDrawable(int, int, int, int)}
     *
     * @param resId drawable id
     * @param color 颜色
     * @return 转成后的drawable
     */
    public static Drawable loadTintedVectorDrawable(int resId, @ColorInt int color) {
        // A size of 0 leaves the bounds unset, so only the tint is applied.
        return loadSquareVectorDrawable(resId, color, 0);
    }

    /**
     * 方法描述：Vector 资源转成 drawable
     * 可设置颜色、大小保持和高一致
     * {@link #getVectorDrawable(int, int, int, int)}
     *
     * @param resId drawable id
     * @param color 颜色
     * @param size  宽、高
     * @return 转成后的drawable
     */
    public static Drawable loadSquareVectorDrawable(int resId, @ColorInt int color, int size) {
        return loadSizedVectorDrawable(resId, color, size, size);
    }


    /**
     * 方法描述：Vector 资源转成 drawable
     * 可设置颜色、宽高
     * {@link #getVectorDrawable(int, int, int, int)}
     *
     * @param resId  drawable id
     * @param color  颜色
     * @param width  宽度
     * @param height 高度
     * @return 转成后的drawable
     */
    public static Drawable loadSizedVectorDrawable(int resId, @ColorInt int color, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return ImageUtil.getVectorDrawable(resId, color, width, height);
        // VectorDrawableCompat.create can return null, and that null is passed back to the caller
        // unchanged.
        VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(ToastUtil.getResources(), resId, null);
        Drawable drawable = drawableCompat;
        if (drawable != null) {
            // mutate keeps the tint and bounds from spreading to other drawables created from the
            // same resource.
            drawable = drawableCompat.mutate(); //防止单例，缓存
            // A colour of 0 means no tint is applied, so fully transparent black cannot be used as
            // a tint here.
            if (color != 0)
                drawable.setTint(color);
            // Bounds are set only when both sides are positive.
            if (width > 0 && height > 0)
                drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    @Nullable
    public static Pair<Integer, Integer> parseImageSize(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);

                // Reads the w and h query parameters, with 0 as the fallback when a value is
                // missing or unparseable. A URL ending in ?w=640&h=480 gives the pair (640, 480).
                int width = NumberParser.parseInt(uri.getQueryParameter("w"), 0);
                int height = NumberParser.parseInt(uri.getQueryParameter("h"), 0);
                // A size is returned only when both values are positive. Otherwise, and on any
                // parse exception, the result is null.
                if (width > 0 && height > 0) {
                    return Pair.create(width, height);
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
