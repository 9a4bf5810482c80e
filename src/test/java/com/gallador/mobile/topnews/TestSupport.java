package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.ui.activity.LoginMobileActivity;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import newsserver.NewsServer;

/** What the tests and the start share: the stand-in server, the looper, screenshots and the texts a screen shows. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in news server on the port that the JVM's HTTP proxy setting names, and sees that the
     * application has its anonymous reader: NewsApplication.onCreate asks for one before any @Before runs, which in
     * a JVM's first test is before the server listens, so then the app's own UserApi.Login asks again.
     */
    public static void startServer() {
        NewsServer.start(Integer.getInteger("http.proxyPort", 18085));
        BooleanSupplier signedIn = () -> StringUtils.isNotEmpty(UserStatusUtil.getUser().getToken());
        // the start's own request answers at once when the server was up (one request: a second one would make a
        // second reader, whose late answer could replace a test's sign-in)
        if (!waitFor(signedIn, 1000)) {
            UserApi.Login(NewsApplication.getInstance());
            assertTrue("an anonymous reader", waitFor(signedIn, 10000));
        }
    }

    /**
     * Runs the main looper, moving its clock on, while Volley's threads answer, until the condition holds or
     * the time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Calls a page hook as the page's script does, on a thread of its own (the WebView's bridge), then runs the main looper. */
    public static void fromPage(Runnable hook) throws InterruptedException {
        Thread bridge = new Thread(hook, "JavaBridge");
        bridge.start();
        bridge.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String port;

    /** Cuts every route to the stand-in server (the http proxy and the https hosts), or gives them back. */
    public static void network(boolean on) {
        if (!on) {
            port = System.getProperty("http.proxyPort");
        }
        System.setProperty("http.proxyPort", on ? port : "1");
        if (on) {
            System.clearProperty("https.proxyHost");
        } else {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "1");
        }
    }

    /** Runs a page hook while the network is down (no proxy answers), and lets its request fail. */
    public static void offline(Runnable hook) {
        network(false);
        try {
            hook.run();
            settle(1000);
        } finally {
            network(true);
        }
    }

    /** Lets the main looper and the network run for a while. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Draws the activity's window into target/&lt;name&gt;.png. */
    public static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    /** Draws a dialog's window into target/&lt;name&gt;.png, laid out to the screen's width if it is not yet. */
    public static void shot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dialog.getContext().getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        shot(root, name);
    }

    /** Draws a laid-out view into target/&lt;name&gt;.png. */
    public static void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown TextViews under a view, in tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Signs in on a new login screen as the user does; returns the screen once the server answered (its toast). */
    public static LoginMobileActivity signIn(String mobile, String password) {
        LoginMobileActivity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_input)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
        return login;
    }

    /** Signs in, which must succeed: the login screen closes. */
    public static void login(String mobile, String password) {
        assertTrue("signed in as " + mobile, signIn(mobile, password).isFinishing());
    }

    /** Makes one of the app's API calls and waits for the server's answer. */
    public static JSONObject answer(BiConsumer<Response.Listener<JSONObject>, Response.ErrorListener> call) {
        AtomicReference<Object> got = new AtomicReference<Object>();
        call.accept(got::set, got::set);
        assertTrue(waitFor(() -> got.get() != null, 10000));
        assertTrue(String.valueOf(got.get()), got.get() instanceof JSONObject);
        return (JSONObject) got.get();
    }

    /** Builds and sets up, as the system would, the screen (of this type) that from started last. */
    public static <T extends Activity> T next(Context from, Class<T> type) {
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a started screen", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The ListViews under a view, in tree order. */
    public static List<ListView> lists(View view) {
        List<ListView> found = new ArrayList<ListView>();
        collectLists(view, found);
        return found;
    }

    private static void collectLists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectLists(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The list inside a screen's pull-to-refresh view (R.id.mListView). */
    public static ListView pullList(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.mListView)).getRefreshableView();
    }

    /** A finger drag on a screen's pull-to-refresh list (R.id.mListView) from one height to another. */
    public static void pull(Activity screen, int fromY, int toY) {
        pull(screen.findViewById(R.id.mListView), fromY, toY);
        waitFor(() -> false, 100);
    }

    /** A finger drag on a pull-to-refresh list from one height to another. */
    public static void pull(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** The list position of the news row with this title, or -1. */
    public static int row(ListView list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsBean && title.equals(((NewsBean) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
