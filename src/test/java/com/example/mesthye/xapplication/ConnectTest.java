/*
 * Checks the link end to end: opening the app loads every control from the processor's parameters,
 * a dropped link toasts and stops writes, back-to-back frames arrive whole and in order, and
 * nothing is written while CanWrite is false. Each test builds a Phone that opens the app and runs
 * until the connect load ends; Phone.end then stops MainActivity's loop thread.
 */
package com.example.mesthye.xapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @After
    public void end() {
        Phone.end();
    }

    @Test
    public void connectLoadsEveryControlFromTheProcessorsTable() {
        Phone phone = new Phone(true);
        // params is indexed by pid, and the connect load reports these values.
        phone.processor.params[0] = 3;
        phone.processor.params[4] = 45;
        phone.processor.params[10] = 20;
        phone.processor.params[15] = 22;
        phone.processor.params[8] = 1;
        MainActivity app = phone.open();

        assertEquals("Q3 Connected！", ShadowToast.getTextOfLatestToast());
        // outBuffer is changed right after the first request is sent: both frames still go out whole
        assertArrayEquals(new byte[] {0x6e, 0x0d, 0, 4, 0, 0x37, 0, 0, 0x3e, 0x6f}, phone.processor.received.get(0));
        assertArrayEquals(new byte[] {0x7e, 0x0d, 0, 4, 0, 0x37, 0, 0, 0x3e, 0x7f}, phone.processor.received.get(1));
        // 309 is the effect knob's angle for effect 3; turning it to 309 sends pid 0 value 3 in
        // JobsTest.
        assertEquals(309, app.rotatView[0].rad, 0.01);
        // 45 is above 39, giving (45 - 39) * 3.6 = 21.6 degrees; 20 is not, giving (20 + 61) * 3.6
        // = 291.6.
        assertEquals((45 - 39) * 3.6, app.rotatView[1].rad, 0.01);
        assertEquals((20 + 61) * 3.6, app.rotatView[16].rad, 0.01);
        assertEquals(20, app.ArcPro[1].progress);
        // pinY is the value times the slider's step in pixels.
        assertEquals(22 * app.stringToInt(app.screenHeight / 109.714), app.xVerSB[0].pinY, 0.01);
        assertSame(app.nBitmap, ((BitmapDrawable) app.ImgSwitch[1].getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, app.text_Views[12].getVisibility());
        // the switch loaded as on turns off at the first tap on the label it shows
        Phone.click(app.text_Views[12]);
        // phone.last returns the newest frame's pid and value.
        assertArrayEquals(new int[] {8, 0}, phone.last());
        assertEquals(View.VISIBLE, app.text_Views[9].getVisibility());
        // the loading animation opened on the first report and closed on the last
        assertNotNull(app.mPopupWindow);
        assertFalse(app.mPopupWindow.isShowing());
    }

    @Test
    public void aDroppedLinkToastsAndWritesNoMore() {
        Phone phone = new Phone(true);
        MainActivity app = phone.open();
        phone.processor.dropLink();
        // Waits until some service stop has been recorded after the link drops.
        Phone.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        assertEquals("Q3 DisConnect！", ShadowToast.getTextOfLatestToast());
        int written = phone.processor.received.size();
        // The disconnect ran linkGone, clearing CanWrite and the link, so sendMessage returns
        // before queuing.
        app.sendService.sendMessage(app.byteSum(4, 50));
        assertEquals(written, phone.processor.received.size());
    }

    @Test
    public void framesSentBackToBackGoOutWholeAndInOrder() {
        Phone phone = new Phone(true);
        MainActivity app = phone.open();
        int written = phone.processor.received.size();
        // each call reuses outBuffer while the frames before it wait for the processor to take them
        app.sendService.sendMessage(app.byteSum(4, 45));
        app.sendService.sendMessage(app.byteSum(10, 20));
        app.sendService.sendMessage(app.byteSum(12, 30));
        Phone.settle();
        // The middle frame arrives intact although outBuffer was reused; its checksum is 0x0d ^ 5
        // ^ 10 ^ 20 = 0x16.
        assertArrayEquals(new byte[] {0x7e, 0x0d, 0, 5, 10, 20, 0, 0, 0x16, 0x7f}, phone.processor.received.get(written + 1));
        assertArrayEquals(new int[] {12, 30}, phone.last());
        assertEquals(written + 3, phone.processor.received.size());
    }

    @Test
    public void nothingIsWrittenWhileWritesAreOff() {
        Phone phone = new Phone(true);
        MainActivity app = phone.open();
        // Cleared after the connect load, so the knob's delayed send finds writes off and returns.
        BLEService.CanWrite = false;
        int written = phone.processor.received.size();
        Phone.turn(app.rotatView[1], 30);
        assertEquals(written, phone.processor.received.size());
    }
}
