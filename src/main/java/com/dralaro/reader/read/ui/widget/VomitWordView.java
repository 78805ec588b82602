/*
 * Draws a burst of words that each fly from the shared point (endX, startY) to their own x and y,
 * growing, turning and fading along a timeline set by progress. Callers pass the words and that
 * anchor point with setData, then animate by calling setProgress, which stores the value and
 * forces a redraw; setData alone does not redraw.
 */
package com.dralaro.reader.read.ui.widget;

import wordanim.WordItem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import reader.ad.ReadFontConfig;

public class VomitWordView extends View {
    public ArrayList<WordItem> wordList;
    public Paint paint;
    public float progress;
    public int endX = 0;
    public int startY = 0;
    public int currentX = 0;
    public int currentY = 0;

    public VomitWordView(Context context) {
        super(context);
        initPaint();
    }


    public VomitWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VomitWordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public VomitWordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();

    }
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setData(ArrayList<WordItem> wordList, int endX, int startY) {
        this.wordList = wordList;
        this.startY = startY;
        this.endX = endX;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (wordList != null) {
            for (int i = 0; i < wordList.size(); i++) {
                float startTime = wordList.get(i).delay;
                // progress is scaled to a 1300-unit timeline, and each word is drawn only in its
                // own 300-unit window starting at its delay; for example, a word with delay 650 is
                // live from progress 0.5 to about 0.73.
                if (progress * 1300f >= startTime && progress * 1300f <= startTime + 300f) {
                    // p runs from 0 to 1 across the word's window; with delay 650 and progress
                    // 0.6, p = (0.6 - 0.5) * 1300 / 300 ≈ 0.43.
                    float p = (progress - startTime / 1300f) * 1300f / 300f;
                    int startX = wordList.get(i).x;
                    int endY = wordList.get(i).y;
                    // At p = 0 the word sits at endX and at p = 1 at its own x; y moves from
                    // startY to the word's y along p squared, so it starts slowly and speeds up.
                    currentX = (int) (startX + (endX - startX) * (1 - p));
                    currentY = (int) (startY - Math.pow(p, 2) * (startY - endY));
                    paint.setColor(wordList.get(i).color);
                    // 1275 is five times 255, so the word stays fully opaque until p = 0.8 and
                    // then fades to zero by p = 1.
                    paint.setAlpha(Math.min(255, (int)((1 - p)* 1275f)));
                    paint.setTextSize(wordList.get(i).height * p);
                    paint.setTypeface(ReadFontConfig.getTypeface());
                    // Save and restore keep one word's rotation from carrying over to the words
                    // drawn after it.
                    canvas.save();
                    canvas.rotate(p * wordList.get(i).rotation, currentX, currentY);
                    canvas.drawText(wordList.get(i).text, currentX, currentY, paint);
                    canvas.restore();
                }
            }
        }
    }

}
