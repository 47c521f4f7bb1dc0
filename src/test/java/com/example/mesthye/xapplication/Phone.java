package com.example.mesthye.xapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.example.mesthye.xapplication.stubs.AudioProcessorStandIn;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a phone would, beside a stand-in processor, and ends it between tests. */
class Phone {
    final AudioProcessorStandIn processor;
    MainActivity activity;
    BLEService service;

    Phone(boolean inRange) {
        MainActivity.bpConnect = 0;
        MainActivity.bpLoaded = 0;
        BLEService.CanLoad = false;
        BLEService.linkGone();
        processor = inRange ? new AudioProcessorStandIn() : null;
    }

    /** Opens MainActivity, creates BLEService from the intent it starts, and, in range, runs until loaded. */
    MainActivity open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(BLEService.class, started).create().startCommand(0, 1).get();
        if (processor != null) {
            runUntil(() -> loaded(0));
        }
        return activity;
    }

    /** The load that the app's frame number {@code from} (or a later one) asked for has ended: the last report is set. */
    boolean loaded(int from) {
        for (int i = from; i < processor.received.size(); i++) {
            byte[] frame = processor.received.get(i);
            if (frame[0] == 0x7e && frame[3] == 4 && frame[4] == 0 && frame[5] == 55) {
                return !BLEService.CanLoad && service.reports.isEmpty() && !service.handingOn && MainActivity.bpLoaded == 0;
            }
        }
        return false;
    }

    /** Runs the main looper, on the app's own clock, until done or 20 s of real time have passed. */
    static void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
    }

    /** Lets the app's delayed sends (200 ms after a knob or slider moves) go out. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void click(View view) {
        view.performClick();
        settle();
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Touches a knob at an angle, in degrees clockwise from 12 o'clock. */
    static void turn(RotatView knob, double degrees) {
        double r = knob.getWidth() * 0.45, a = Math.toRadians(degrees);
        touch(knob, (float) (knob.getWidth() / 2.0 + r * Math.sin(a)), (float) (knob.getHeight() / 2.0 - r * Math.cos(a)));
    }

    /** The last frame the processor received, as pid and value. */
    int[] last() {
        byte[] frame = processor.received.get(processor.received.size() - 1);
        return new int[] {frame[4], frame[5]};
    }

    /** The process ends with the app on a phone: end the loop thread that MainActivity starts, which never ends. */
    @SuppressWarnings({"deprecation", "removal"})
    static void end() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$") && thread != Thread.currentThread()) {
                    thread.stop();
                    break;
                }
            }
        }
    }
}
