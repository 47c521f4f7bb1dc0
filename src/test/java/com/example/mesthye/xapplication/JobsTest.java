/*
 * Drives the connected app through its hotspots, knobs, sliders, labels, dialogs and keys, and
 * checks the frames the processor receives, the toasts and the views each action leaves. Before
 * each test the app is opened and its connect load finished; after it, Phone.end stops
 * MainActivity's loop thread. Helpers read the latest dialog, press its buttons and let delayed
 * sends go out, and name the resource an image was created from.
 */
package com.example.mesthye.xapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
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

    /**
     * Fails unless the latest dialog is showing with exactly this message.
     */
    AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Phone.settle();
    }

    /**
     * The drawable resource id the view's bitmap was decoded from.
     */
    int icon(ImageView view) {
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void hotspotsOpenTheSubPagesAndBackHotspotsReturn() {
        LinearLayout[] pages = {app.sub_main, app.bsub_main, app.csub_main, app.dsub_main, app.esub_main};
        for (int i = 0; i < 5; i++) {
            Phone.click(app.xButtonView[i]);
            assertEquals(View.VISIBLE, pages[i].getVisibility());
            assertEquals(View.GONE, app.mactivity_main.getVisibility());
            Phone.click(app.ButtonBack[i]);
            assertEquals(View.GONE, pages[i].getVisibility());
            assertEquals(View.VISIBLE, app.mactivity_main.getVisibility());
        }
    }

    @Test
    public void aTurnedKnobSendsItsFrameAndMovesItsTwinAndArc() {
        // The turn lands at the knob's radius, so RotatView reads the angle back.
        Phone.turn(app.rotatView[2], 30);
        // 30 degrees past 12 o'clock is 30 / 3.6 + 39 = 47
        assertArrayEquals(new byte[] {0x7e, 0x0d, 0, 5, 10, 47, 0, 0, (byte) ((0x0d ^ 5 ^ 10 ^ 47) & 0x3f), 0x7f},
                phone.processor.received.get(phone.processor.received.size() - 1));
        assertEquals(47, phone.processor.params[10]);
        // rotatView[16] follows rotatView[2] to the same angle, and ArcPro[1] shows the sent
        // value.
        assertEquals(30, app.rotatView[16].rad, 0.01);
        assertEquals(47, app.ArcPro[1].progress);
    }

    @Test
    public void aReportedValueSetsTheKnobWhereTurningItReportsThatValueAgain() {
        RotatView knob = app.rotatView[1];
        // 0 gives 219.6, rounded to 220 and mapped back to round(220 / 3.6 - 61) = 0; 39 gives
        // 360, read as 0 and mapped to 39; 78 gives 140.4, rounded to 140, the last angle before
        // the gap, mapped to 78.
        for (int value : new int[] {0, 39, 40, 78}) {
            float angle = value > 39 ? (value - 39) * 3.6f : (value + 61) * 3.6f;
            // The report is broadcast directly to the app, without BLEService.
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("cn.com.H1.Loaded").putExtra("pid", (byte) 4).putExtra("pval", (byte) value));
            // Waits until the knob shows the value and MainActivity is ready for another report.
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
        // Each angle lies between 140 and 220, which RotatView ignores.
        for (int angle : new int[] {141, 180, 219}) {
            Phone.turn(app.rotatView[1], angle);
        }
        assertEquals(written, phone.processor.received.size());
        assertEquals(before, app.rotatView[1].rad, 0);
    }
    @Test
    public void theEffectKnobAsksAndCallSendsTheEffectThenReloads() {
        int written = phone.processor.received.size();
        // 42 is not an effect position the test accepts; cancelling writes nothing.
        Phone.turn(app.rotatView[0], 42);
        press(dialog("call Effect?"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(written, phone.processor.received.size());

        Phone.turn(app.rotatView[0], 309);
        press(dialog("call Effect?"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(R.drawable.a3_icons, icon(app.ButtonMic[0]));
        assertArrayEquals(new int[] {0, 3}, phone.last());
        assertEquals(3, phone.processor.params[0]);
        // Searches past the effect frame for the reload request and its finished load.
        Phone.runUntil(() -> phone.loaded(written + 1));
        assertEquals(309, app.rotatView[0].rad, 0.01);
    }

    @Test
    public void theMicEffectAndModeKnobsSendTheirPosition() {
        Phone.click(app.xButtonView[3]);
        // rotatView[27] lives on the page hotspot 3 opens, so the page is opened first.
        Phone.turn(app.rotatView[27], 324);
        assertArrayEquals(new int[] {52, 3}, phone.last());
        assertEquals(R.drawable.a3_icon, icon(app.ButtonMic[1]));
        Phone.click(app.ButtonBack[3]);
        Phone.click(app.xButtonView[0]);
        // rotatView[14] is on page 0, reached after returning to the main view.
        Phone.turn(app.rotatView[14], 31);
        assertArrayEquals(new int[] {5, 3}, phone.last());
    }

    @Test
    public void eqSlidersSendTheirPidAndValue() {
        // Same divisors as the app, so a touch at bottom minus 12 steps means value 12.
        int step = app.stringToInt(app.screenHeight / 109.7142);
        int bottom = app.stringToInt(app.screenHeight / 3.609) + app.stringToInt(app.screenHeight / 142.2222);
        // Slider index and the pid its frame carries.
        int[][] sliders = {{0, 15}, {6, 21}, {7, 27}, {13, 33}, {14, 39}, {20, 45}};
        for (int[] slider : sliders) {
            Phone.touch(app.xVerSB[slider[0]], 0, bottom - 12 * step);
            assertArrayEquals(new int[] {slider[1], 12}, phone.last());
        }
        // A slider the test sets nothing on still moves its pin.
        VerSeekBar unset = new VerSeekBar(app);
        Phone.touch(unset, 0, bottom - 12 * step);
        assertEquals(12 * step, unset.pinY, 0.01);
    }

    @Test
    public void onOffLabelsToggleTheirSwitchAndLabels() {
        // off label, on label, switch, pid
        int[][] switches = {{9, 12, 1, 8}, {7, 10, 2, 46}, {8, 11, 3, 47}};
        for (int[] s : switches) {
            Phone.click(app.text_Views[s[0]]);
            assertSame(app.nBitmap, ((BitmapDrawable) app.ImgSwitch[s[2]].getDrawable()).getBitmap());
            assertEquals(View.GONE, app.text_Views[s[0]].getVisibility());
            assertEquals(View.VISIBLE, app.text_Views[s[1]].getVisibility());
            assertArrayEquals(new int[] {s[3], 1}, phone.last());
            Phone.click(app.text_Views[s[1]]);
            assertSame(app.mBitmap, ((BitmapDrawable) app.ImgSwitch[s[2]].getDrawable()).getBitmap());
            assertEquals(View.VISIBLE, app.text_Views[s[0]].getVisibility());
            assertArrayEquals(new int[] {s[3], 0}, phone.last());
        }
    }

    @Test
    public void sourceLabelsSendPid35AndHighlightTheChosenOne() {
        // label, source
        int[][] sources = {{2, 2}, {3, 3}, {4, 4}, {5, 1}, {6, 0}};
        for (int[] source : sources) {
            Phone.click(app.text_Views[source[0]]);
            assertArrayEquals(new int[] {35, source[1]}, phone.last());
            for (int label = 2; label < 7; label++) {
                // The chosen label turns near white and the others keep the yellow.
                int color = label == source[0] ? Color.argb(255, 254, 254, 254) : Color.argb(255, 255, 240, 0);
                assertEquals(color, app.text_Views[label].getCurrentTextColor());
            }
        }
    }

    @Test
    public void saveAndResetSendTheirsToastAndResetReloads() {
        // Changes a parameter first, so saving and resetting act on an edited state.
        Phone.turn(app.rotatView[1], 30);
        Phone.click(app.text_Views[0]);
        assertArrayEquals(new int[] {2, 1}, phone.last());
        assertEquals("Effect Saved！", ShadowToast.getTextOfLatestToast());

        int written = phone.processor.received.size();
        Phone.click(app.text_Views[1]);
        assertArrayEquals(new int[] {1, 1}, phone.last());
        assertEquals("Reseted！", ShadowToast.getTextOfLatestToast());
        Phone.runUntil(() -> phone.loaded(written));
        // 360 is the angle for value 39, since (39 + 61) * 3.6 = 360.
        assertEquals(360, app.rotatView[1].rad, 0.01);
    }

    @Test
    public void theBackKeyAsksToExitAndCancalKeepsTheApp() {
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(dialog("Exit?"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(app.isFinishing());

        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(dialog("Exit?"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
        // Confirming exit also stops BLEService.
        assertEquals(BLEService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void byteSumFramesEachParameterAndTheLoadRequest() {
        // The checksum is bytes 1 to 5 XORed, low six bits kept: 0x0d ^ 5 ^ 4 ^ 45 = 0x21.
        assertArrayEquals(new byte[] {0x7e, 0x0d, 0, 5, 4, 45, 0, 0, 0x21, 0x7f}, app.byteSum(4, 45));
        assertArrayEquals(new byte[] {0x7e, 0x0d, 0, 5, 0, 3, 0, 0, 0x0b, 0x7f}, app.byteSum(0, 3));
        // Pid 0 with value 55 is framed with type 4 instead of 5, giving 0x0d ^ 4 ^ 55 = 0x3e, the
        // load request sent at connect.
        assertArrayEquals(new byte[] {0x7e, 0x0d, 0, 4, 0, 55, 0, 0, 0x3e, 0x7f}, app.byteSum(0, 55));
    }

    @Test
    public void activityResultTwoLogsItsData() {
        // Request code 1 with result code 2 logs the data extra under the tag xapp.
        app.onActivityResult(1, 2, new Intent().putExtra("data", "from the other activity"));
        assertEquals("from the other activity", ShadowLog.getLogsForTag("xapp").get(0).msg);
        assertFalse(app.isNavigationBarShow());
    }
}
