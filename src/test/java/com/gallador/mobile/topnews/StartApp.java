package com.gallador.mobile.topnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gallador.mobile.topnews.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn test -Dtest=StartApp). Robolectric is the app's host: it builds NewsApplication from the
 * manifest; this class launches the manifest's launcher activity, hands each started screen on as the system
 * would, and saves a PNG of each screen under target/ with the texts it shows. Not part of the test count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server starts inside the app's host, as in the tests (its https needs the host's security providers).
        TestSupport.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        int n = 1;
        show(screen, n++);
        while (!(screen instanceof MainActivity)) {
            final Activity current = screen;
            TestSupport.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 10000);
            Intent next = shadowOf(current).getNextStartedActivity();
            assertTrue("the screen " + current.getClass().getSimpleName() + " started nothing", next != null);
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(screen, n++);
        }
        final Activity main = screen;
        TestSupport.waitFor(() -> TestSupport.texts(main.getWindow().getDecorView()).size() > 12, 15000);
        TestSupport.settle(1500);
        show(main, n);
    }

    private static void show(Activity screen, int n) throws Exception {
        TestSupport.settle(300);
        String name = "start-" + n + "-" + screen.getClass().getSimpleName();
        TestSupport.shot(screen, name);
        System.out.println("== " + name + " (target/" + name + ".png)");
        for (String text : TestSupport.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
