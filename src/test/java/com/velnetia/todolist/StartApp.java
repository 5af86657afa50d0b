/*
 * Starts the activity that the manifest marks as launcher, waits until its progress dialog closes,
 * then draws its decor view into a bitmap and writes it as a PNG to target/start.png. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.velnetia.todolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the manifest's launcher activity, lets it come up and saves its screen as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the launcher class; turning it into a Class needs the unchecked
        // cast suppressed above.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The intent is passed along so the activity sees the same start it gets from a launcher.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // the launcher shows a progress dialog until the server's answer arrives on the main looper
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view that setup() laid out; createBitmap throws if either size is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
