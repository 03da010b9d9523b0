/*
 * Draws a horizontal ruler whose ticks run from a lower to an upper bound, moveDistance pixels
 * apart, starting half a screen width in. The precision given at construction sets the tick unit.
 * With 0 the bounds are scaled by 10, so each tick is a tenth and labels show i / 10; with any
 * other value each tick is one unit and labels show the raw value. getRulerWidth and
 * getMoveDistance let the owner size the view and turn values into scroll offsets.
 */
package com.ixtenia.android.home.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import com.ixtenia.android.utils.Utils;

/**
 * 这是尺子的组件
 *
 */
public class RulerView extends ImageView {

    /**
     * 尺的最小值
     */
    private int minValue = 0;
    /**
     * 尺的最大值
     */
    private int maxValue = 10;
    /**
     * Reset at the start of each onDraw and advanced once per tick to place the next line.
     */
    private int moveCount = 0;// 绘制多少根刻度线
    /**
     * 两尺之间的距离
     */
    private float moveDistance = 20;
    private float lineHeight = 0;// 绘制高度
    /**
     * 绘制最小刻度长度
     */
    private float minLineLength = 40;
    /**
     * 绘制间隔刻度长度
     */
    private float midLineLength = 60;
    /**
     * 绘制最大刻度长度
     */
    private float maxLineLength = 80;

    private int maxTextSize = 40;
    private int maxStrokeWidth = 6;
    private int Precision;// 0==有小数点，其他==无小数点（血压）
    private float screenWidth = 0;

    public float getMoveDistance() {
        return moveDistance;
    }

    public RulerView(Context context) {
        super(context);
        minValue = 0;
        minValue *= 10;
        maxValue = 10;
        maxValue *= 10;
        // The context must be an Activity, or this cast throws ClassCastException.
        screenWidth = Utils.getScreenMetrics((Activity) context).widthPixels;
    }

    public RulerView(Context context, int minValue, int maxValue, int precision) {
        super(context);
        Precision = precision;
        if (precision == 0) {// 有小数点
            this.minValue = minValue;
            this.minValue *= 10;
            this.maxValue = maxValue;
            this.maxValue *= 10;
        } else {// 无小数点（血压等）
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        screenWidth = Utils.getScreenMetrics((Activity) context).widthPixels;
        // Screens 720 px wide or narrower halve the spacing, tick lengths, label size and stroke.
        if (screenWidth <= 720) {
            moveDistance = 10;
            minLineLength = 20;
            midLineLength = 30;
            maxLineLength = 40;
            maxTextSize = 20;
            maxStrokeWidth = 3;
        }
    }

    public int getRulerWidth() {
        // E.g. bounds 30 and 100 at precision 0 become 300 and 1000. At 20 px spacing on a 1080 px
        // screen the width is 700 × 20 + 1080 = 15080.
        return (int) ((maxValue - minValue) * moveDistance + screenWidth);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Reset so that every redraw starts again at the first tick position.
        moveCount = 0;
        Paint paint = new Paint();
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);

        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(Color.BLACK);

        if (Precision == 0) {// 有小数点
            drawRuler(canvas, paint);
        } else {// 无小数点（血压）
            drawRulerBp(canvas, paint);
        }
    }

    /**
     * 绘制非血压刻度 有小数点
     *
     * @param canvas
     * @param paint
     */
    private void drawRuler(Canvas canvas, Paint paint) {
        // maxValue + 1 makes the upper bound inclusive: 300 to 1000 draws 701 ticks.
        for (int i = minValue; i < (maxValue + 1); i++) {
            float moveX = screenWidth / 2 + moveCount * moveDistance;// 从Drawable尺子的中间画，有缓冲区域，最后一位可以便于取值
            // Every tenth tick is long and labelled, centred by its measured text width. Values
            // ending in 5 (a multiple of 5 that is odd) get the mid length and keep the stroke
            // width of the previous tick.
            if (i % 10 == 0) {// 最大刻度线:10的倍数
                paint.setStrokeWidth(maxStrokeWidth);
                paint.setTextSize(maxTextSize);
                lineHeight = maxLineLength;
                Rect rect = new Rect();
                String str = new StringBuilder().append(i / 10).toString();
                paint.getTextBounds(str, 0, str.length(), rect);
                // The label sits 50 px below the end of its long tick.
                canvas.drawText(new StringBuilder().append(i / 10).toString(), moveX - (rect.right / 2), lineHeight + 50,
                        paint);
            } else if (i % 5 == 0 && i % 2 != 0) {// 间隔刻度线:整数的一半&&奇数
                lineHeight = midLineLength;
                // 最小刻度线
            } else {
                paint.setStrokeWidth(1);
                lineHeight = minLineLength;
            }
            canvas.drawLine(moveX, 0, moveX, lineHeight, paint);
            moveCount++;
            super.onDraw(canvas);
        }
    }

    /**
     * 画血压刻度线
     *
     * @param canvas
     * @param paint
     */
    private void drawRulerBp(Canvas canvas, Paint paint) {
        Log.i("range", minValue + "~" + maxValue);
        // Same layout as drawRuler, but each tick is one unit, so labels show i itself.
        for (int i = minValue; i < (maxValue + 1); i++) {
            float moveX = screenWidth / 2 + moveCount * moveDistance;// 从Drawable尺子的中间画，有缓冲区域，最后一位可以便于取值
            if (i % 10 == 0) {// 最大刻度线:10的倍数
                paint.setStrokeWidth(maxStrokeWidth);
                paint.setTextSize(maxTextSize);
                lineHeight = maxLineLength;
                Rect rect = new Rect();
                String str = new StringBuilder().append(i).toString();
                paint.getTextBounds(str, 0, str.length(), rect);
                canvas.drawText(str, moveX - (rect.right / 2), lineHeight + 50,
                        paint);
            } else if (i % 5 == 0 && i % 2 != 0) {// 间隔刻度线:整数的一半&&奇数
                lineHeight = midLineLength;
                // 最小刻度线
            } else {
                paint.setStrokeWidth(1);
                lineHeight = minLineLength;
            }
            canvas.drawLine(moveX, 0, moveX, lineHeight, paint);
            moveCount++;
            super.onDraw(canvas);
        }
    }

}
