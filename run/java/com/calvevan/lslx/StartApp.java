package com.calvevan.lslx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvevan.lslx.ui.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app's first start under Robolectric against the stand-in backend (started in this
 * process by AppTest): the start screen, the guide paged through to its end, the main screen with
 * its tip, then the home feed once the tip is dismissed. Each screen reached is saved as
 * target/start-app-N-name.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    private int shots;

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screen's requests and images come in, then draws its window into a PNG. */
    private void save(Activity activity, String name) throws Exception {
        for (int i = 0; i < 30; i++) {
            idle(100);
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("png.dir", "target"), "start-app-" + (++shots) + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[StartApp] " + activity.getClass().getSimpleName() + " -> " + file);
    }

    /** The screen the activity opened last, started as Android would. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void firstStart() throws Exception {
        // Android keeps the connectivity broadcast sticky and hands it to every receiver that
        // registers for it (the home feed's network receiver does); Robolectric only once sent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        save(start, "start");
        idle(1500);

        Activity guide = follow(start);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            save(guide, "guide" + (page + 1));
        }
        guide.findViewById(R.id.btn_next).performClick();

        Activity main = follow(guide);
        shadowOf(main).clearNextStartedActivities();
        save(main, "main-tip");
        main.findViewById(R.id.g_btn).performClick();
        save(main, "main-home");
    }
}
