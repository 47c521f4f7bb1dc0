/*
 * Plays a GIF resource in a loop: the view sizes itself to the movie, each draw shows the frame
 * for the time elapsed since the first draw modulo the duration, and draws again every 50 ms while
 * shown.
 */
package com.example.mesthye.xapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MyGifView extends View {
    Movie movie;
    long movieStart = 0;

    public MyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        // Zero means not started, so a new movie begins at its first frame on the next draw.
        movieStart = 0;
        requestLayout();
        postInvalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(movie.width(), movie.height());
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A zero duration becomes 1000 so the modulo never divides by zero; 2500 ms elapsed on a
        // 1000 ms movie shows the frame at 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        // the next frame, while shown
        if (isShown()) {
            postInvalidateDelayed(50);
        }
    }
}
