package com.example.mesthye.xapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KnobTest {
    Phone phone;
    MainActivity app;

    @Before
    public void open() {
        phone = new Phone(true);
        app = phone.open();
    }

    @After
    public void end() {
        Phone.end();
    }

    @Test
    public void aTurnedKnobSendsItsFrameAndMovesItsTwinAndArc() {
        Phone.turn(app.rotatView[2], 30);
        // 30 degrees past 12 o'clock is 30 / 3.6 + 39 = 47
        assertArrayEquals(new byte[] {0x7e, 0x0d, 0, 5, 10, 47, 0, 0, (byte) ((0x0d ^ 5 ^ 10 ^ 47) & 0x3f), 0x7f},
                phone.processor.received.get(phone.processor.received.size() - 1));
        assertEquals(47, phone.processor.params[10]);
        assertEquals(30, app.rotatView[16].rad, 0.01);
        assertEquals(47, app.ArcPro[1].progress);
    }

    @Test
    public void aReportedValueSetsTheKnobWhereTurningItReportsThatValueAgain() {
        RotatView knob = app.rotatView[1];
        for (int value : new int[] {0, 39, 40, 78}) {
            float angle = value > 39 ? (value - 39) * 3.6f : (value + 61) * 3.6f;
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("cn.com.H1.Loaded").putExtra("pid", (byte) 4).putExtra("pval", (byte) value));
            Phone.runUntil(() -> Math.abs(knob.rad - angle) < 0.01 && MainActivity.bpLoaded == 0);
            assertEquals(value, app.ArcPro[0].progress);
            Phone.turn(knob, angle);
            assertArrayEquals(new int[] {4, value}, phone.last());
        }
    }

    @Test
    public void theGapAtTheBottomOfTheSweepMovesNothing() {
        int written = phone.processor.received.size();
        float before = app.rotatView[1].rad;
        for (int angle : new int[] {141, 180, 219}) {
            Phone.turn(app.rotatView[1], angle);
        }
        assertEquals(written, phone.processor.received.size());
        assertEquals(before, app.rotatView[1].rad, 0);
    }
}
