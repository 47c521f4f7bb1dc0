/*
 * THE HOST'S START, not a test: it runs the app the way a phone would, under Robolectric (the app's host here), on a
 * 1080x1920 screen, beside the stand-in processor. It asserts nothing. Run it with `mvn test -Dtest=PhoneStart`;
 * README's test command does not run it.
 */
package com.example.mesthye.xapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.example.mesthye.xapplication.stubs.AudioProcessorStandIn;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    @Test
    public void start() throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        AudioProcessorStandIn processor = new AudioProcessorStandIn();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the user grants what RuntimePermissionsManager asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(phone).grantPermissions(asked.requestedPermissions);
        }
        // a second later the app starts BLEService: Robolectric only records the intent, the host creates the service
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(phone).getNextStartedService();
        Robolectric.buildService(BLEService.class, started).create().startCommand(0, 1);
        // the loading animation opens on the first report and closes on the last
        long deadline = System.currentTimeMillis() + 30000;
        while ((app.mPopupWindow == null || app.mPopupWindow.isShowing()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        for (byte[] frame : processor.received) {
            StringBuilder hex = new StringBuilder("app wrote:");
            for (byte b : frame) {
                hex.append(String.format(" %02x", b));
            }
            System.out.println(hex);
        }
        for (byte[] frame : processor.reported) {
            System.out.println("processor reported: pid " + frame[4] + " = " + frame[5]);
        }
        View screen = app.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println((app.mPopupWindow == null ? "not loaded" : "loaded") + "; the screen is in target/screen.png");
    }
}
