/*
 * Starts the app server through AppHost, launches the app from the launcher, prints the shown
 * screen's class and its visible texts, and renders the same window into a PNG under target. The
 * window's view tree is walked depth first by printTexts, and the same root view is then drawn
 * into a bitmap. Native graphics and a fixed 360x640dp xhdpi screen give the drawing real pixels
 * and a set size. The server is stopped in a finally block, so a failed launch or draw still stops
 * it.
 */
package com.quavelix.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavelix.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's example (README): starts the app server stand-in, launches the app from the
 * launcher, prints the screen that shows with its visible texts, and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        AppServer server = AppHost.startServer();
        try {
            Activity screen = AppHost.launch();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            View root = screen.getWindow().getDecorView();
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, so this needs a window that has
            // already been measured and laid out; a zero width or height makes createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/start-screen.png");
            // The result of mkdirs is not checked; if the folder still cannot be made, opening the
            // stream below throws instead.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden container
        // skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Any non-empty text is printed as it is, and so is an empty text on any view that is
            // not an EditText. Only an empty EditText prints its hint in brackets, e.g. hint
            // Mobile number gives [Mobile number]; a null hint gives [null].
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            // Blank and whitespace-only texts print nothing, which drops empty labels and empty
            // non-edit views.
            if (!shown.trim().isEmpty()) System.out.println("  " + shown.trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
