/*
 * Launches DynamicActivity through AppTest's launch helper and checks that the action bar title
 * and the view tagged "welcome" show the home screen's text. It then draws the whole decor view
 * into a bitmap and saves it as a PNG. The assertions run first, so a wrong title or welcome text
 * fails the test before any file is written.
 */
package com.zallato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zallato.activities.DynamicActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launcher, DynamicActivity, the home screen from the gateway stand-in. It also writes
 * the screenshot that the README's run command shows.
 */
public class StartTest extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsHomeScreenFromGateway() throws Exception {
        DynamicActivity activity = launch(new android.content.Intent());

        String title = activity.getSupportActionBar().getTitle().toString();
        assertEquals("AppStream Home", title);
        // findViewWithTag searches the whole decor tree, so the view is found wherever the layout
        // puts it. If it is missing, the next line throws a NullPointerException instead of
        // failing an assertion.
        TextView welcome = activity.getWindow().getDecorView().findViewWithTag("welcome");
        assertEquals("Welcome to AppStream", welcome.getText().toString());

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException on a zero width or height, so this step
        // needs the decor view to have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File screenshot = new File("target/screenshots/home.png");
        // The return value of mkdirs is ignored, so a directory that already exists is fine.
        screenshot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath() + "  Title: " + title);
    }
}
