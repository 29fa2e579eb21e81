/*
 * Launches the app the way the launcher does, against the local StubServer, and waits for the
 * visible pager page to show a temperature. It then prints the title and temperature and renders
 * the whole window into a PNG. It asserts nothing, so it reports whatever state it reaches even
 * when the wait times out. shownTemperature finds the page on screen by comparing each child's
 * left edge with the pager's horizontal scroll.
 */
package com.briviro.asep.radar.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not part of the plain test run): runs the weather stand-in server, points the app at
 * it and launches the app under Robolectric as Android's launcher does, then prints the first
 * page's title and temperature and saves target/start.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        TestSupport.useStandInServer();

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        // The result is ignored. After 20 s the method carries on, and the output then shows
        // "(none)" or empty text.
        TestSupport.pumpUntil(() -> shownTemperature(pager) != null && shownTemperature(pager).getText().length() > 0);
        TextView temperature = shownTemperature(pager);
        TextView title = activity.findViewById(R.id.tvTitle);
        System.out.println("Title: " + title.getText());
        System.out.println("Temperature: " + (temperature == null ? "(none)" : temperature.getText()));

        View screen = activity.getWindow().getDecorView();
        // The window's size follows the w360dp-h740dp qualifiers and needs the layout done by
        // setup(). The NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If target is missing,
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static TextView shownTemperature(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pager children are not kept in adapter order. The child whose left edge equals
            // scrollX is the one on screen, and none matches while the pager is between pages.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.tvTemperature);
            }
        }
        return null;
    }
}
