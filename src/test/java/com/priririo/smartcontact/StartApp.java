/*
 * Seeds contacts and one call through Host, opens SmartContactActivity with its permissions
 * allowed, waits about a second, then draws the window into a bitmap and writes it as a PNG. The
 * rows are all added before the activity starts.
 */
package com.priririo.smartcontact;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.view.View;

import com.priririo.smartcontact.activity.SmartContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the phone holds a few contacts and calls, the user opens SmartContact and allows its
 * permissions, and what the screen shows is saved as target/SmartContact.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.registerProviders();
        Host.addContact("Dara", null, "012 345 678");
        Host.addContact("Sophea", null, "+855 96 123 4567", "010 222 333");
        Host.addContact("Vanna", null, "038 555 666");
        Host.addContact("Office", null, "023 456 789", "031 111 222", "088 333 444");
        // The call is dated 3,600,000 ms, one hour, before now.
        Host.addCall("Dara", "012 345 678", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 3600000, 42);

        SmartContactActivity activity = Host.startAndAllow();
        long end = System.currentTimeMillis() + 1000;
        // The condition depends only on the clock, so this is a fixed wait of about one second.
        Host.waitFor(() -> System.currentTimeMillis() > end);

        // NATIVE graphics mode makes draw paint real pixels; the bitmap takes the decor view's
        // laid-out size.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/SmartContact.png")) {
            // Quality 100 is ignored because PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/SmartContact.png");
    }
}
