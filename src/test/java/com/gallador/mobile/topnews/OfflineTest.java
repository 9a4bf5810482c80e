/*
 * Loads the main news list from the test server, runs the drawer's offline download and checks
 * through NewsDetailDao that article details were stored. It then cuts the network both in the
 * ConnectivityManager shadow and in TestSupport and opens two detail screens. Their WebView "news"
 * JavaScript interfaces must still serve each article's title and body.
 */
package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.db.dao.NewsDetailDao;
import com.gallador.mobile.topnews.ui.NewsDetailPageJavaScriptInterface;
import com.gallador.mobile.topnews.ui.NewsVoteDetailPageJavaScriptInterface;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.NewsDetailActivity;
import com.gallador.mobile.topnews.ui.activity.NewsVoteDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/** The side menu's 离线下载 stores the listed articles' details, which the detail screen reads offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineTest {

    /**
     * Runs before each test, so every test starts with the test server running and no default
     * EventBus.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Fragments of earlier tests stay registered with the process-wide bus (NewsFragment never unregisters).
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void offlineDownloadThenReadWithoutNetwork() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // readOffline clicks row 1, so the list must be filled before the download starts; the
        // wait gives up after 15 seconds.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 15000));
        NewsDetailDao dao = new NewsDetailDao(main);
        // Nothing is stored for 101 yet, so the true results after the download prove the download
        // stored them.
        assertFalse(dao.hasData(101));

        // Opens the side menu first, then taps its offline-download entry.
        main.findViewById(R.id.btn_category).performClick();
        main.findViewById(R.id.drawer_cache).performClick();
        assertEquals("开始离线下载", ShadowToast.getTextOfLatestToast());
        // The completion toast carries the stored count, six here; waits up to 20 seconds for it.
        assertTrue(TestSupport.waitFor(() -> "您有6条头条数据缓存完毕！".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(dao.hasData(101));
        assertTrue(dao.hasData(104));

        // Offline: no network, and nothing reaches the server any more.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.network(false);
        try {
            // The finally block turns the network back on even when an assertion in readOffline
            // fails, so later tests are not left offline.
            readOffline(main, list);
        } finally {
            TestSupport.network(true);
        }
    }

    private static void readOffline(MainActivity main, ListView list) throws Exception {
        // The row opens the article screen, which reads the stored copy when there is no network.
        list.performItemClick(list.getChildAt(1), 1, 1);
        NewsVoteDetailActivity vote = TestSupport.next(main, NewsVoteDetailActivity.class);
        TestSupport.settle(300);
        WebView page = (WebView) vote.findViewById(R.id.pageWebView);
        // The page is a bundled asset template, so its text can only come from the "news"
        // interface, which is checked next.
        assertEquals("file:///android_asset/newsvotecontent.html", shadowOf(page).getLastLoadedUrl());
        NewsVoteDetailPageJavaScriptInterface voteJs = (NewsVoteDetailPageJavaScriptInterface) shadowOf(page).getJavascriptInterface("news");
        assertEquals("新型驱逐舰完成首次远海训练", voteJs.getTitle());
        assertTrue(voteJs.getBody().contains("编队于本月初从母港出发"));

        // So does the news screen that collections, search and links open (ActivityJumpControl.gotoNewsDetail).
        NewsBean stored = new NewsBean();
        stored.setNewsId(104);
        ActivityJumpControl.getInstance(main).gotoNewsDetail(stored);
        NewsDetailActivity detail = TestSupport.next(main, NewsDetailActivity.class);
        TestSupport.settle(300);
        page = (WebView) detail.findViewById(R.id.pageWebView);
        assertEquals("file:///android_asset/newcontent.html", shadowOf(page).getLastLoadedUrl());
        NewsDetailPageJavaScriptInterface js = (NewsDetailPageJavaScriptInterface) shadowOf(page).getJavascriptInterface("news");
        assertEquals("三张图看懂舰载机起降", js.getTitle());
        assertTrue(js.getBody().contains("舰载机起降是航母作战的基础"));
        // Saves a screenshot named offline-detail of the screen read offline.
        TestSupport.shot(detail, "offline-detail");
    }
}
