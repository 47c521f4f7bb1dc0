package com.example.mesthye.xapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ArcProgressbar extends View {
    Paint arcPaint;
    int progress = 0;

    public ArcProgressbar(Context context) {
        super(context);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0xff, 0xf0, 0));
    }

    public void addProgress(int value) {
        progress = value;
        postInvalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        arcPaint.setStrokeWidth(stroke);
        // a knob's sweep starts at 220 degrees clockwise from 12 o'clock (130 on the canvas, where 0 is 3 o'clock)
        // and one unit of value turns it 3.6 degrees
        canvas.drawArc(new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2),
                130, progress * 3.6f, false, arcPaint);
    }
}
