package com.zenlanor.sports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.zenlanor.sports.account.CountdownActivity;
import com.zenlanor.sports.account.MainActivity;
import com.zenlanor.sports.totalscore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the stand-in server and the launcher activity under Robolectric,
 * ticks the main looper from the splash screen to the main screen and saves a PNG of each screen
 * it reaches in target/screens. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        // setup() runs create, start, resume and visible, so the splash is laid out before save
        // draws it.
        CountdownActivity splash = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        save(splash, "1-splash");
        Intent[] next = new Intent[1];
        // A one-element array, because the lambda may only capture effectively final locals.
        waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        // Built from the splash's own intent, so MainActivity gets whatever the splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        ListView list = main.findViewById(R.id.dg);
        waitFor("today's matches", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        save(main, "2-main");
    }

    static void save(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // Needs a laid-out view; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
