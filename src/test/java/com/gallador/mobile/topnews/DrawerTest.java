/*
 * Drives MainActivity's side menu against the local test server and checks that each menu entry
 * starts its screen, first logged out and then logged in. The test first waits for a user token,
 * then uses tap for every entry. tap opens the menu, clicks one entry and takes the activity it
 * started. Each tap reopens the menu, so it relies on the previous tap having closed it.
 * CacheWatcher is registered on the default EventBus only around the cache entry, and the finally
 * block keeps it off the bus afterwards.
 */
package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gallador.mobile.topnews.common.event.CacheDetailEvent;
import com.gallador.mobile.topnews.ui.activity.AccountActivity;
import com.gallador.mobile.topnews.ui.activity.LoginMobileActivity;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.MoreAppListActivity;
import com.gallador.mobile.topnews.ui.activity.MyCollectListActivity;
import com.gallador.mobile.topnews.ui.activity.NoticeActivity;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** The side menu that MainActivity's btn_category opens (DrawerView, SlidingMenu). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    /** Counts the CacheDetailEvents posted (EventBus wants a public subscriber). */
    public static class CacheWatcher {
        /**
         * Read right after the cache tap, which expects exactly one post.
         */
        int posted;

        /**
         * This EventBus finds subscriber methods by the onEvent name, so renaming this method
         * stops the counting.
         */
        public void onEvent(CacheDetailEvent event) {
            posted++;
        }
    }

    @Before
    public void setUp() {
        // MainActivity's start-up requests go to this server, so it must be running before
        // buildActivity.
        TestSupport.startServer();
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits up to 10 s for the start-up to give the user a token, since the menu's user row
        // depends on a user existing.
        assertTrue(TestSupport.waitFor(() -> StringUtils.isNotEmpty(UserStatusUtil.getUser().getToken()), 10000));
        TextView user = (TextView) main.findViewById(R.id.drawer_user);
        // The menu starts closed, so its user row is not shown until btn_category opens it.
        assertFalse(user.isShown());

        main.findViewById(R.id.btn_category).performClick();
        // Gives the menu's opening 600 ms before its visibility is checked.
        TestSupport.settle(600);
        assertTrue(user.isShown());
        assertEquals("登录", user.getText().toString());
        TestSupport.shot(main, "drawer");

        // Logged out, the user row opens the login screen, and the next check shows the tap also
        // closes the menu.
        assertEquals(LoginMobileActivity.class.getName(), tap(main, R.id.drawer_user).getComponent().getClassName());
        assertFalse("a tap closes the menu", user.isShown());
        assertEquals(MyCollectListActivity.class.getName(), tap(main, R.id.drawer_collect).getComponent().getClassName());
        assertEquals(NoticeActivity.class.getName(), tap(main, R.id.drawer_notice).getComponent().getClassName());
        assertEquals(MoreAppListActivity.class.getName(), tap(main, R.id.drawer_apps).getComponent().getClassName());

        CacheWatcher watcher = new CacheWatcher();
        EventBus.getDefault().register(watcher);
        try {
            // The cache entry starts no activity, so tap returns null; it posts one
            // CacheDetailEvent instead.
            assertEquals(null, tap(main, R.id.drawer_cache));
            assertEquals(1, watcher.posted);
            // the download starts, and ends with its own toast before the login below waits for the login's
            assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("您有"), 20000));
            assertTrue(ShadowToast.showedToast("开始离线下载"));
        } finally {
            EventBus.getDefault().unregister(watcher);
        }

        // Logged in: the menu shows the nickname (on resume) and the user row opens the account screen.
        TestSupport.login("13900139000", "654321");
        // The nickname is read on resume, so pause then resume makes the menu show the logged-in
        // user.
        controller.pause().resume();
        assertEquals("军迷小王", user.getText().toString());
        // After login, the same row opens the account screen instead of the login screen.
        assertEquals(AccountActivity.class.getName(), tap(main, R.id.drawer_user).getComponent().getClassName());
    }

    /** Opens the menu, taps the entry and returns the screen it started (null for none). */
    private static Intent tap(MainActivity main, int entry) {
        // Reopens the menu first, because the previous tap closed it.
        main.findViewById(R.id.btn_category).performClick();
        TestSupport.settle(600);
        main.findViewById(entry).performClick();
        // Waits 600 ms after each click so the menu can move and the entry's activity can start.
        TestSupport.settle(600);
        // getNextStartedActivity consumes the intent, so a later tap never sees an earlier tap's
        // screen.
        return shadowOf(main).getNextStartedActivity();
    }
}
