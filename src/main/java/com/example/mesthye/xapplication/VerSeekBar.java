/*
 * Draws a vertical slider sized from the screen's pixel dimensions and reports its position
 * through a callback. The constructor scales the thumb image with resizeImage. Touches and setHua
 * both store an upward offset in pinY, which onDraw uses to lift the thumb and the top of the
 * yellow bar. Touch handling turns pinY into a step number and passes it to the registered
 * ICoallBack.
 */
package com.example.mesthye.xapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class VerSeekBar extends View {
    int screenWidth;
    int screenHeigh;
    Paint xPaint;
    ICoallBack icallBack = null;
    /**
     * Pixels by which the thumb and the bar top rise above their lowest point; 0 is the bottom.
     */
    float pinY = 0;
    Bitmap VscrollC, VscrollA, VscrollB;

    public VerSeekBar(Context context) {
        super(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        Bitmap hbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.huadong);
        VscrollC = resizeImage(hbitmap, stringToInt(screenWidth / 41.5384), stringToInt(screenHeigh / 73.8461), stringToInt(screenHeigh / 24.6153));
        xPaint = new Paint();
        xPaint.setStyle(Paint.Style.FILL);
        xPaint.setColor(Color.rgb(0xff, 0xf0, 0));


    }


    //四舍五入
    public int stringToInt(double a) {
        // Halves round up, e.g. 13.5 gives 14 and -2.5 gives -2.
        return (int) Math.round(a);
    }

    //图片缩放
    public Bitmap resizeImage(Bitmap bitmap, int w, int h, int csize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth;
        float scaleHeight;

        // csize only picks the reference width and height that w and h are divided by, so a bitmap
        // of exactly that reference size comes out w by h.
        if (csize == stringToInt(screenHeigh / 3.4909)) {
            scaleWidth = ((float) w) / stringToInt(screenWidth / 54);
            scaleHeight = ((float) h) / stringToInt(screenHeigh / 3.4909);
        } else if (csize == stringToInt(screenHeigh / 3.5555)) {
            scaleWidth = ((float) w) / stringToInt(screenWidth / 77.1428);
            scaleHeight = ((float) h) / stringToInt(screenHeigh / 3.5555);
        } else if (csize == stringToInt(screenHeigh / 24.6153)) {
            scaleWidth = ((float) w) / stringToInt(screenWidth / 13.8461);
            scaleHeight = ((float) h) / stringToInt(screenHeigh / 24.6153);
        } else {
            scaleWidth = ((float) w) / csize;
            scaleHeight = ((float) h) / csize;
        }
        Log.e(scaleWidth + "::" + width, scaleHeight + "::" + height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }

    /**
     * Registers the callback that receives the slider value.
     *
     * @param iBack callback to notify on touch
     */
    public void setonClick(ICoallBack iBack) {
        this.icallBack = iBack;

    }

    /**
     * Moves the slider from code without clamping and without notifying the callback;
     * postInvalidate lets this be called off the UI thread.
     */
    public void setHua(float poY) {
        pinY = poY;
        postInvalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar's top follows the thumb while its bottom stays fixed, so the bar grows as pinY
        // rises.
        canvas.drawRoundRect(new RectF(
                stringToInt(screenWidth / 30),
                stringToInt(screenHeigh / 3.84) - pinY + stringToInt(screenHeigh / 34.2857),
                stringToInt(screenWidth / 24.5454),
                stringToInt(screenHeigh / 3.3684)),
                stringToInt(screenWidth / 270),
                stringToInt(screenHeigh / 480),
                xPaint);

        canvas.drawBitmap(VscrollC,
                0,
                stringToInt(screenHeigh / 3.609) - pinY,
                null);


    }

    public boolean onTouchEvent(MotionEvent e) {

        // Returning false lets the touch go to other handlers while disabled.
        if (!isEnabled()) {
            return false;
        }
        int bv = 0;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pinY = stringToInt(screenHeigh / 3.609) - //整体滚动条高度
                        (e.getY() - stringToInt(screenHeigh / 142.2222)); //（绘制比率-获取位置）
                // Only the lower bound is clamped, so a touch above the track leaves pinY past the
                // maximum and sends nothing.
                if (pinY < 0) {
                    pinY = 0;
                }
                if (pinY >= 0 && pinY <= stringToInt(screenHeigh / 3.609)) {
                    // With screenHeigh 1280 the reference values are 355, 9 and 12; a touch at y
                    // 100 gives pinY 264 and sends "22.0", and steps run from 0 to 30.
                    bv = Math.round(pinY
                            / stringToInt(screenHeigh / 109.7142));
                    if (icallBack != null) icallBack.onClickButton(bv + ".0", getId());
                    invalidate();
                }
                return true;
        }
        return true;
    }

    /**
     * Gets the step as text ending in ".0" plus the view's id.
     */
    public interface ICoallBack {
        void onClickButton(String value, int id);
    }


}
