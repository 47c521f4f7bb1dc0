package com.example.mesthye.xapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class RotatView extends View {
    Bitmap rotatBitmap;
    // degrees clockwise from 12 o'clock
    float rad = 0;
    JCoallBack jcallBack = null;

    public RotatView(Context context) {
        super(context);
    }

    public void setRotatBitmap(Bitmap bitmap) {
        rotatBitmap = bitmap;
        requestLayout();
        postInvalidate();
    }

    public void SetXZClick(JCoallBack jBack) {
        this.jcallBack = jBack;
    }

    /**
     * Turns the knob to an angle without calling back; postInvalidate lets this be called off the UI thread.
     */
    public void setRad(float angle) {
        rad = angle;
        postInvalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rotatBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(rotatBitmap.getWidth(), rotatBitmap.getHeight());
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatBitmap == null) {
            return;
        }
        canvas.save();
        canvas.rotate(rad, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(rotatBitmap, 0, 0, null);
        canvas.restore();
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double dx = e.getX() - getWidth() / 2.0;
                double dy = e.getY() - getHeight() / 2.0;
                // 0 at 12 o'clock, 90 at 3 o'clock
                int g = (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
                g = (g + 360) % 360;
                // the knob sweeps from 220 clockwise through 0 to 140; the gap at the bottom moves nothing
                if (g > 140 && g < 220) {
                    return true;
                }
                rad = g;
                // the inverse of setListKJ's angle = (v - 39) * 3.6 if v > 39, else (v + 61) * 3.6
                long v = g >= 220 ? Math.round(g / 3.6 - 61) : Math.round(g / 3.6 + 39);
                jcallBack.onXZButton(v + ".0", (float) g + "", getId());
                invalidate();
                return true;
        }
        return true;
    }

    public interface JCoallBack {
        void onXZButton(String s, String g, int v);
    }
}
