/*
 * Starts a local backend on a configurable port, launches LeadActivity under Robolectric with
 * native graphics, and saves its first screen. It first lets pending main-looper work run. It then
 * renders the decor view into a PNG and writes every visible non-empty TextView's text, one per
 * line, in depth-first order. The server is stopped in a finally block whatever happens during
 * rendering.
 */
package com.dravodex.bang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravodex.bang.activity.LeadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import server.BackendServer;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, then the
 * launcher activity under Robolectric, and leaves target/start/screen.png and the screen's visible
 * text in target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the bang.port system property and defaults to 18765; a value that is
        // not a number throws before anything starts.
        BackendServer server = BackendServer.start(Integer.parseInt(System.getProperty("bang.port", "18765")));
        try {
            // setup() takes the activity through create, start and resume, so the layout has been
            // measured.
            Activity activity = Robolectric.buildActivity(LeadActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; native graphics mode is what makes
            // draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (PrintWriter text = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                writeText(root, text);
            }
        } finally {
            server.stop();
        }
    }

    private static void writeText(View view, PrintWriter out) {
        // isShown is false when the view or any ancestor is not visible, so a whole hidden subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels are listed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
