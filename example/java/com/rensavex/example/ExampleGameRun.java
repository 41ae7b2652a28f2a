/*
 * Drives the example game through init and then login inside one Robolectric test, recording each
 * screen it reaches. run starts the local backend first, so the proxy settings are in place before
 * any SDK request. It then presses a button and waits for a result line or a new activity through
 * RobolectricHost before it calls show. show numbers the screens with the screen field, prints
 * their visible texts and draws the window into a PNG file.
 */
package com.rensavex.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the example game under Robolectric against the backend stand-in, presses init
 * and then login, prints the visible texts of each screen it reaches and writes a screenshot of
 * each under target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameRun {

    private int screen;

    @Test
    public void run() throws IOException {
        RobolectricHost.backend();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        show(game);

        press(game, "初始化");
        // Both "初始化成功" and "初始化失败: …" contain "初始化", so the run moves on after either outcome and
        // fails only on the 30-second timeout.
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化"), 30000);
        show(game);

        press(game, "登录");
        Activity next = RobolectricHost.startNext(30000);
        show(next);
    }

    private void press(ExampleGameActivity game, String button) {
        System.out.println(">>> 按下 " + button);
        RobolectricHost.press(game, button);
    }

    private void show(Activity activity) throws IOException {
        screen++;
        View root = activity.getWindow().getDecorView();
        System.out.println("=== 屏幕 " + screen + ": " + activity.getClass().getSimpleName() + " ===");
        for (String text : RobolectricHost.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // A view that has not been laid out reports a width or height of 0, which createBitmap
        // rejects, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Screen 1 of the game becomes "01-ExampleGameActivity.png"; the two-digit prefix keeps
        // the files sorted in press order.
        File file = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  截图: " + file.getPath());
    }
}
