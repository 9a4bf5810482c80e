/*
 * Tests the screens the news list opens for web and ad rows, the ad page's 更多 menu, its download
 * path, and the app list's downloads. Rows come from the first list TestSupport.lists finds in
 * MainActivity's window once the server's news has loaded. The download cases call the WebView's
 * download listener directly, and between calls they switch the ConnectivityManager's active
 * network and install a download provider package, so each branch is reached in turn. The
 * DownloadManager shadow's request count shows whether a request was enqueued, and latest reads
 * the newest one. The menu helper opens the 更多 dialog and taps one entry.
 */
package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.ui.activity.AdDetailActivity;
import com.gallador.mobile.topnews.ui.activity.DetailViewActivity;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.MoreAppListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The web page, the ad page and its app download; more apps (each row downloads through DownloadManager). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** A ViewType-2 row opens the web page; an ad row opens the ad page, whose 更多 refreshes, copies, opens a browser. */
    @Test
    public void webPageAndAdPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 is the first list in the window, which holds the rows both titles are looked up
        // in.
        ListView rows = TestSupport.lists(main.getWindow().getDecorView()).get(0);
        // The rows come from the server, so this polls for up to 15000 ms until the title has a
        // position above 0.
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(rows, "原文阅读：一份阅兵观礼指南") > 0, 15000));

        DetailViewActivity page = open(main, rows, "原文阅读：一份阅兵观礼指南", DetailViewActivity.class);
        // The row's URL must be both loaded into the WebView and shown in the address box.
        assertEquals("http://m.news.example/guide", shadowOf((WebView) page.findViewById(R.id.pageWebView)).getLastLoadedUrl());
        assertEquals("http://m.news.example/guide", ((EditText) page.findViewById(R.id.address_edit)).getText().toString());
        TestSupport.shot(page, "webpage");

        AdDetailActivity ad = open(main, rows, "推广：军事模型新品上市", AdDetailActivity.class);
        WebView web = (WebView) ad.findViewById(R.id.pageWebView);
        String url = "http://ad.newsfeed.example/model";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("推广：军事模型新品上市", ((TextView) ad.findViewById(R.id.title)).getText().toString());
        TestSupport.shot(ad, "adpage");

        menu(ad, R.id.admore_refresh);
        // Each menu call opens a new dialog, so refresh, copy and browser are each reached from a
        // freshly opened menu; one refresh makes one reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        menu(ad, R.id.admore_copy);
        ClipboardManager clipboard = (ClipboardManager) ad.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // The browser entry starts an ACTION_VIEW intent for the loaded URL; the dialog returned
        // here is the one that entry was tapped in.
        Dialog last = menu(ad, R.id.admore_browser);
        Intent browser = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertFalse("each entry closes the menu", last.isShowing());
    }

    /** The ad page hands a download to DownloadManager: no network, no download provider, WiFi, mobile (asks first). */
    @Test
    public void adPageDownload() {
        // The bean has only a title, so the page loads no URL; each download is fed to the
        // WebView's listener by hand.
        NewsBean news = new NewsBean();
        news.setTitle("新闻客户端升级版");
        Activity ad = Robolectric.buildActivity(AdDetailActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        WebView web = (WebView) ad.findViewById(R.id.pageWebView);
        ConnectivityManager cm = (ConnectivityManager) ad.getSystemService(Context.CONNECTIVITY_SERVICE);
        DownloadManager dm = (DownloadManager) ad.getSystemService(Context.DOWNLOAD_SERVICE);
        String apk = "http://ad.newsfeed.example/files/app.apk";

        // No active network is the first branch: the toast shows and nothing is enqueued.
        shadowOf(cm).setActiveNetworkInfo(null);
        // onDownloadStart takes the URL, user agent, content disposition, MIME type and length.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        assertEquals("当前没有可用网络，请检查网络状态", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On WiFi but with no package named com.android.providers.downloads installed, the error
        // toast shows and the request count stays 0.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "", 0);
        assertEquals("出错了，请查看下载管理器是否处于停用状态!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());

        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        // Installing a package under the download provider's name is what lets the next WiFi call
        // enqueue.
        shadowOf(ad.getPackageManager()).installPackage(provider);
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "", 0);
        assertEquals(1, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest wifi = latest(dm);
        assertEquals(apk, wifi.getUri().toString());
        // The title and the destination file both come from the URL's last path segment, app.apk.
        assertEquals("app.apk", wifi.getTitle().toString());
        assertTrue(wifi.getDestination().toString().endsWith("/app.apk"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On a mobile network a confirm dialog opens first; the count stays 1 until confirm is
        // tapped, then becomes 2, and this request saves to temp.apk instead of app.apk.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "", 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前为非WiFi网络，确认下载吗？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals(1, shadowOf(dm).getRequestCount());
        ask.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertTrue(latest(dm).getDestination().toString().endsWith("/temp.apk"));
    }

    /** Each 推荐应用 row starts a DownloadManager download of its app. */
    @Test
    public void moreAppsDownload() throws Exception {
        Activity apps = Robolectric.buildActivity(MoreAppListActivity.class).setup().get();
        TestSupport.shot(apps, "moreapps");
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        int[] rows = {R.id.setting_recommend_app_tiexuetopnews_layout, R.id.setting_recommend_app_tiexuereader_layout,
                R.id.setting_recommend_app_pengfu_layout};
        // Each row of the table gives, for the matching layout in rows, the expected URI, title
        // and destination suffix.
        String[][] expected = {{"https://m.news-portal.example/download/app.apk", "铁血军事", "/gallador.apk"},
                {"https://m.book-portal.example/download/reader_android.apk", "铁血读书", "/junshishu.apk"},
                {"https://www.joke-portal.example/app/joke_v1.5.apk", "捧腹笑话", "/pengfu.apk"}};
        for (int i = 0; i < rows.length; i++) {
            apps.findViewById(rows[i]).performClick();
            // Each tap enqueues exactly one request, so after tap i the count is i + 1; the second
            // row, for example, makes 2.
            assertEquals(i + 1, shadowOf(dm).getRequestCount());
            ShadowDownloadManager.ShadowRequest request = latest(dm);
            assertEquals(expected[i][0], request.getUri().toString());
            assertEquals(expected[i][1], request.getTitle().toString());
            assertTrue(request.getDestination().toString().endsWith(expected[i][2]));
            assertEquals("application/vnd.android.package-archive", request.getMimeType().toString());
        }
        // None of the three taps may start an activity; every download goes through
        // DownloadManager.
        assertEquals("no screen is left for a browser", null, shadowOf(apps).getNextStartedActivity());
    }

    /** The last download request (DownloadManager numbers them in order). */
    private static ShadowDownloadManager.ShadowRequest latest(DownloadManager dm) {
        // Requests are numbered from 0, so count minus one is the newest; with 2 requests this
        // reads index 1, and the outer shadowOf exposes its URI, title and destination.
        return shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1));
    }

    /** Taps the row with this title and builds the screen it opened. */
    private static <T extends Activity> T open(Activity from, ListView rows, String title, Class<T> type) {
        int position = TestSupport.row(rows, title);
        // A null view is passed; the position serves as both position and id.
        rows.performItemClick(null, position, position);
        return TestSupport.next(from, type);
    }

    /** Opens the page's 更多 menu, taps the entry and returns the menu dialog. */
    private static Dialog menu(Activity page, int entry) {
        page.findViewById(R.id.top_more_title).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Checking that the dialog shows before the tap is what lets a later isShowing false prove
        // the tap closed it.
        assertTrue(menu.isShowing());
        menu.findViewById(entry).performClick();
        return menu;
    }
}
