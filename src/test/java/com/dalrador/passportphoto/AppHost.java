package com.dalrador.passportphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalrador.passportphoto.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the launcher activity under Robolectric as a phone would and writes a
 * picture of its window to target/launcher.png. Run with: mvn test -Dtest=AppHost [-Dphotos=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        String photos = System.getProperty("photos");
        File[] files = photos == null ? null : new File(photos).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".jpg")) {
                    Files.copy(file.toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(), file.getName()).toPath());
                }
            }
        }
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher shown in target/launcher.png" + (next == null ? "" : "; it started " + next.getComponent().getShortClassName()));
    }
}
