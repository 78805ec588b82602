/*
 * Draws a decorated card background behind a ViewGroup: a rounded GradientDrawable fill, an
 * optional image over it, and a second image placed at the top, middle or bottom. applyStyle
 * copies margins, fill, stroke, corner radii and images from a ThemeStyle and adds the margins to
 * the host's padding. layoutBounds sizes the drawables from a given width and height, and draw
 * paints gradient, top image and bottom image in that order. The gradient and bottom image use the
 * bounds from the last layoutBounds call, while drawTopImage resets the top image's bounds on
 * every draw.
 */
package view.decor;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import app.theme.ThemeStyle;

/**
 * 用于绘制装修背景和图片
 */
public class BackgroundDrawer {

    /**
     * The view being decorated; its size feeds drawTopImage, and applyPadding writes its padding.
     */
    public ViewGroup host;

    public BackgroundDrawer(ViewGroup viewGroup) {
        this.host = viewGroup;
    }

    public static BackgroundDrawer of(ViewGroup viewGroup) {
        return new BackgroundDrawer(viewGroup);
    }

    public Drawable topImage;
    public Drawable bottomImage;
    // 背景样式配置参考 GradientDrawable
    public GradientDrawable gradientDrawable;

    // 底图位置：1 顶部，2 垂直居中，3 底部
    public int gravity = 1;

    /**
     * Margins between the host edge and the card; paddingStart is used on both left and right, and
     * the setters clamp all three to zero or more.
     */
    public int paddingStart;
    public int paddingTop;
    public int paddingBottom;

    private void drawTopImage(Canvas canvas) {
        if (topImage == null) {
            return;
        }
        int iw = topImage.getIntrinsicWidth();
        // 背景宽度大于视图内容宽度，需要按比例缩小
        if (iw > host.getWidth() - paddingStart * 2) {
            canvas.save();
            float scale = (host.getWidth() + 0f) / iw;
            // 缩放后画布对应的高度
            int targetHeight = (int) (host.getHeight() / scale);
            canvas.scale(scale, scale);

            topImage.setBounds(paddingStart, paddingTop, iw - paddingStart,
              targetHeight - paddingBottom); // 绘制到画布指定区域
            topImage.draw(canvas);
            canvas.restore(); // 绘制完背景图片恢复画布
        } else {
            // Otherwise the image is stretched over the card area with the same insets that
            // layoutBounds uses.
            topImage.setBounds(paddingStart, paddingTop, host.getWidth() - paddingStart,
              host.getHeight() - paddingBottom);
            topImage.draw(canvas);
        }
    }

    private void drawGradient(Canvas canvas) {
        if (gradientDrawable != null) {
            gradientDrawable.draw(canvas);
        }
    }

    private void drawBottomImage(Canvas canvas) {
        if (bottomImage != null) {
            bottomImage.draw(canvas);
        }
    }


    /**
     * Negative margins are clamped to 0.
     */
    private void setStartPadding(int pad) {
        this.paddingStart = Math.max(pad, 0);
    }

    /**
     * A null image keeps the previous bottom image and gravity.
     */
    private void setBottomImage(Drawable image, int gravity) {
        if (image != null) {
            this.bottomImage = image;
            this.gravity = gravity;
        }
    }

    /**
     * The fill is drawn first so that both images paint on top of it.
     */
    public void draw(Canvas canvas) {
        drawGradient(canvas);
        drawTopImage(canvas);
        drawBottomImage(canvas);
    }

    public void layoutBounds(int w, int h) {
        // 背景色渐变距离设定
        int l = paddingStart;
        int t = paddingTop;

        // Right and bottom are measured from the far edges; for example, w 1080 with paddingStart
        // 24 gives l 24 and r 1056.
        int r = w - paddingStart;
        int b = h - paddingBottom;

        if (gradientDrawable != null) {
            gradientDrawable.setBounds(l, t, r, b);
        }

        if (topImage != null) {
            topImage.setBounds(l, t, r, b);
        }

        if (bottomImage != null) {
            // The height keeps the image's aspect ratio across the card width; for example, a
            // 300x100 image on a 1032-wide card gets height 344.
            int height = (int) (bottomImage.getMinimumHeight() / (bottomImage.getMinimumWidth() + .0f) * (r - l));
            switch (this.gravity) {
                case 1: {
                    this.bottomImage.setBounds(l, t, r, t + height);
                } break;
                case 2: {
                    // Centred vertically: with t 0, b 1000 and height 344, the image runs from 328
                    // to 672.
                    this.bottomImage.setBounds(l, ((b + t) / 2) - height/2, r, ((b + t) / 2) + height/2);
                } break;
                case 3: {
                    this.bottomImage.setBounds(l, b - height, r, b);
                } break;
                default: { // 不识别则不显示
                    this.bottomImage.setBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * 支持通用属性的背景色配置, 角半径
     *  radiusTL radiusTR radiusBL radiusBR
     *
     * @param colorStart 背景色
     * @param stroke 边框宽px
     * @param color 边框颜色
     */
    public void setGradient(int colorStart, int stroke, int color, int radiusTL, int radiusTR, int radiusBL, int radiusBR, Drawable image) {

        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
        }

        gradientDrawable.setColor(colorStart);
        // GradientDrawable takes x/y radius pairs clockwise from top-left, so bottom-right comes
        // before bottom-left here.
        gradientDrawable.setCornerRadii(new float[]{radiusTL, radiusTL, radiusTR, radiusTR, radiusBR, radiusBR, radiusBL, radiusBL});

        // A stroke of 0 or less leaves any earlier stroke in place.
        if (stroke > 0) {
            gradientDrawable.setStroke(stroke, color);
        }

        // The image is assigned even when null, which clears a previous top image.
        this.topImage = image;
    }

    /**
     * 装修间距和页面间距设置
     */
    public void applyPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        int top = 0;
        int bottom = 0;
        // Hosts that implement DecorationCallback add their own top and bottom spacing; other
        // hosts add none.
        if (host instanceof DecorationCallback) {
            top = ((DecorationCallback) host).getTopPadding();
            bottom = ((DecorationCallback) host).getBottomPadding();
        }
        // paddingStart is added on both sides and the card margins are added vertically; for
        // example, paddingLeft 16 with paddingStart 24 gives 40.
        host.setPadding(paddingLeft + paddingStart, paddingTop + top + this.paddingTop, paddingRight + paddingStart, paddingBottom + bottom + this.paddingBottom);
    }

    public void setVerticalPadding(int top, int bottom) {
        this.paddingTop = Math.max(top, 0);
        this.paddingBottom = Math.max(bottom, 0);
    }

    public void applyStyle(ThemeStyle style) {
        if (style == null) {
            return;
        }

        // The margins are set before applyPadding, which reads them.
        setVerticalPadding(style.marginTop, style.marginBottom);
        setStartPadding(style.marginHor);

        setGradient(style.colorBgContentCard, style.strokeWidth, style.strokeColor, style.strokeRadiusTL, style.strokeRadiusTR, style.strokeRadiusBL, style.strokeRadiusBR, style.strokeDrawable);

        setBottomImage(style.bgDrawable, style.bgGravity);
        applyPadding(style.paddingHor, style.paddingTopOffset, style.paddingHor, style.paddingBottomOffset);
    }

    /**
     * Changes only the fill colour and has no effect until setGradient or applyStyle has created
     * the drawable.
     */
    public void applyBackgroundColor(ThemeStyle style) {
        if (style == null) {
            return;
        }
        if (gradientDrawable != null) {
            gradientDrawable.setColor(style.colorBgContentCard);
        }
    }
}
