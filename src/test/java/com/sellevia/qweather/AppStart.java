package com.sellevia.qweather;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The README's start: `mvn -q test -Dtest=AppStart`. Android's part is played by Robolectric
 * (see Host): WeatherApplication, then the launcher intent's activity, the user allowing the
 * permissions, the splash, the first location and weather from the stand-ins. It leaves
 * target/screen.png and target/screen.txt (the screen's visible text) and prints the text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = Host.device();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.allowPermissions(activity);
        Host.runUntil(() -> String.join("\n", Host.visibleText(activity)).contains("°"), 20000);
        Host.runUntil(() -> false, 2000);

        File out = new File(System.getProperty("start.out", "target"));
        Host.saveScreen(activity, 480, 800, new File(out, "screen.png"));
        List<String> text = Host.visibleText(activity);
        Files.write(new File(out, "screen.txt").toPath(), text, StandardCharsets.UTF_8);
        System.out.println("Screen text (" + out + "/screen.txt, screen.png):");
        text.forEach(System.out::println);
    }
}
