package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallador.mobile.topnews.adapter.NewsFragmentPagerAdapter;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.adbean.GalladorADBean;
import com.gallador.mobile.topnews.api.bean.ListRefershItem;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.bean.ChannelItem;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.db.dao.ChannelManage;
import com.gallador.mobile.topnews.ui.activity.AdDetailActivity;
import com.gallador.mobile.topnews.ui.activity.DetailViewActivity;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.StartLogoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/** The start, the main screen, list refresh, dislike and the online switches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    private NewsApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Process-wide state that earlier tests leave behind: fragments of screens left open stay on
        // the bus, and the online switches are read once.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(OnLineConfigs.class, "mInstance", null);
        app = NewsApplication.getInstance();
        // NewsApplication's start also fetches the house splash ad; the JVM's first application started
        // before the server did, so it starts again.
        if (!TestSupport.waitFor(() -> app.getPreferenceController().getGalladorSplashAdContent().contains("ad_splash.png"), 2000)) {
            app.onCreate();
        }
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(OnLineConfigs.class, "mInstance", null);
    }

    @Test
    public void startShowsSplashThenMainScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class, launch).setup().get();
        assertEquals("铁血 军事头条 for Android 1.0.0", text(splash.findViewById(R.id.start_version_info)));
        // The start fetched the house splash ad for the next start.
        assertTrue(TestSupport.waitFor(() -> app.getPreferenceController().getGalladorSplashAdContent().contains("ad_splash.png"), 5000));
        assertTrue(TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        ListView list = list(screen.get(), 0);
        assertTrue(TestSupport.waitFor(() -> rows(list).size() > 5, 15000));
        // Leaving the main screen takes its channel pages off the event bus.
        Fragment page = ((NewsFragmentPagerAdapter) ((ViewPager) screen.get().findViewById(R.id.mViewPager)).getAdapter()).getItem(0);
        assertTrue(EventBus.getDefault().isRegistered(page));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(page));

        // The next start shows the house splash ad.
        StartLogoActivity again = Robolectric.buildActivity(StartLogoActivity.class, launch).setup().get();
        ImageView ad = (ImageView) again.findViewById(R.id.tiexuead);
        assertTrue(TestSupport.waitFor(() -> ad.getDrawable() != null, 5000));
        TestSupport.shot(again, "splash-house-ad");
    }

    @Test
    public void mainScreenShowsChannelTabsAndRows() throws Exception {
        MainActivity main = main();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
        List<String> names = new ArrayList<String>();
        for (ChannelItem channel : ChannelManage.getManage(app.getSQLHelper()).getUserChannel()) {
            names.add(channel.getName());
        }
        assertEquals(Arrays.asList("头条", "军事", "国际", "历史", "科技", "视频"), names);
        assertEquals(names, TestSupport.texts(tabs));
        NewsFragmentPagerAdapter pages = (NewsFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.mViewPager)).getAdapter();
        assertEquals(6, pages.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, pages.getItem(i).getArguments().getInt("id"));
        }

        ListView list = list(main, 0);
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106), ids(list));
        View first = list.getChildAt(1);
        assertEquals(Arrays.asList("新型驱逐舰完成首次远海训练", "编队连续航行二十天，完成多项课目。", "热", "海军新闻", "评论 3"),
                TestSupport.texts(first).subList(0, 5));
        // The large picture is laid out to the screen width once it has loaded.
        ImageView large = (ImageView) first.findViewById(R.id.large_image);
        assertTrue(TestSupport.waitFor(() -> large.getLayoutParams().width == main.getWindowManager().getDefaultDisplay().getWidth() - 20, 5000));
        View threePictures = row(list, 4);
        assertEquals(View.VISIBLE, threePictures.findViewById(R.id.item_image_layout).getVisibility());
        assertEquals("精", text(threePictures.findViewById(R.id.alt_mark)));
        assertEquals("推广", text(row(list, 5).findViewById(R.id.alt_mark)));
        TestSupport.shot(main, "main");
        // A row tap opens its article; the last row too (a web article: the web page screen).
        list.performItemClick(row(list, 6), 6, 6);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(106, (int) ((NewsBean) opened.getSerializableExtra("news")).getNewsId());

        // A tab tap and a swipe each bring their channel's list.
        tabs.getChildAt(1).performClick();
        assertTrue(TestSupport.waitFor(() -> ids(list(main, 1)).contains(201), 10000));
        assertTrue(tabs.getChildAt(1).isSelected());
        TestSupport.settle(500);
        TestSupport.shot(main, "tab-military");
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        assertTrue(TestSupport.waitFor(() -> ids(list(main, 2)).contains(301), 10000));
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void listRefreshesByPullButtonRowAndScroll() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View page = page(main, 0);
        ListView list = list(main, 0);
        notice(page, "头条引擎推荐了6篇新文章");

        // Pull down: the two articles the reader has not had go on top, followed by the "tap to refresh" row.
        TestSupport.pull(page.findViewById(R.id.mListView), 60, 360);
        assertTrue(TestSupport.waitFor(() -> ids(list).size() == 9, 10000));
        assertEquals(Arrays.asList(107, 108, -1, 101, 102, 103, 104, 105, 106), ids(list));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.layout_refersh).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.layout_list).getVisibility());
        // a theme change (night mode) leaves the shown row a marker alone
        EventBus.getDefault().post(new ThemeChangedEvent(app.getCurrentTheme()));
        assertEquals(View.GONE, list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.layout_list).getVisibility());
        TestSupport.shot(main, "pull-down");

        // The row, the title bar's refresh button, scrolling to the end and pulling up each ask again;
        // the reader has had everything, so each ends with the server's notice and the list stays.
        list.performItemClick(list.getChildAt(3), 3, 3);
        notice(page, "已经没有内容了");
        main.findViewById(R.id.top_refresh).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_progress).getVisibility());
        notice(page, "已经没有内容了");
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_refresh).getVisibility());
        list.setSelection(list.getAdapter().getCount() - 1);
        notice(page, "已经没有内容了");
        TestSupport.pull(page.findViewById(R.id.mListView), 360, 60);
        notice(page, "已经没有内容了");
        assertEquals(Arrays.asList(107, 108, -1, 101, 102, 103, 104, 105, 106), ids(list));

        // Closing the screen takes its rows off the bus.
        Object holder = list.getChildAt(list.getChildCount() / 2).getTag();
        assertTrue(EventBus.getDefault().isRegistered(holder));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(holder));
    }

    @Test
    public void pullDownPlacesTheChannelsOwnAds() throws Exception {
        OnLineConfigs configs = OnLineConfigs.getInstance(app);
        ReflectionHelpers.setField(configs, "ListPageOnOff", true);
        ReflectionHelpers.setField(configs, "ListStartPos", 2);
        GalladorADBean first = GalladorADBean.parse(new JSONObject().put("Title", "甲"));
        GalladorADBean second = GalladorADBean.parse(new JSONObject().put("Title", "乙"));
        app.refershlistAd.addAll(Arrays.asList(first, second));
        MainActivity main = main();
        // A later ad answer shuffles the shared pool (ADApi); the channel keeps the pool it took.
        Collections.reverse(app.refershlistAd);
        TestSupport.pull(page(main, 0).findViewById(R.id.mListView), 60, 360);
        ListView list = list(main, 0);
        assertTrue(TestSupport.waitFor(() -> ids(list).contains(107), 10000));
        // its second ad goes at twice ListStartPos
        assertSame(second, rows(list).get(4));
    }

    @Test
    public void cachedFirstPageShowsOffline() throws Exception {
        MainActivity online = main();
        List<Integer> first = ids(list(online, 0));
        ((ViewGroup) online.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
        assertTrue(TestSupport.waitFor(() -> ids(list(online, 1)).contains(201), 10000));
        assertTrue(app.getCacheController().getColumnsDiscCache(2).contains("陆军合成营实弹演练"));
        // the second channel is due for its update again, as when last loaded 11 minutes ago
        app.getSharedPreferences("topnews_preferences", 0).edit().remove("ChannelDataLastUpdateTime_2").commit();

        TestSupport.network(false);
        try {
            shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the start-up reload of the first channel fails: its cached page stays on screen
            TestSupport.settle(1500);
            assertEquals(first, ids(list(offline, 0)));
            TestSupport.shot(offline, "offline-start");
            ((ViewGroup) offline.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
            TestSupport.settle(1500);
            assertEquals(Arrays.asList(201, 202, 203), ids(list(offline, 1)));
            TestSupport.shot(offline, "offline-cache");
        } finally {
            TestSupport.network(true);
        }
    }

    @Test
    public void dislikeRemovesRowAndTellsServer() throws Exception {
        MainActivity main = main();
        ListView list = list(main, 0);
        list.getChildAt(1).findViewById(R.id.popicon).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("不感兴趣", text(popup.getContentView().findViewById(R.id.tv_pop_dislike)));
        shot(popup.getContentView(), "dislike-popup");
        popup.getContentView().findViewById(R.id.ll_pop_dislike).performClick();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList(102, 103, 104, 105, 106), ids(list));
        TestSupport.settle(500);
        assertEquals("专题：远海训练全记录", TestSupport.texts(list.getChildAt(1)).get(0));
        TestSupport.shot(main, "after-dislike");

        // The server leaves the article out of this reader's lists from now on.
        JSONObject answer = TestSupport.answer((ok, err) -> NewsApi.getNewsBeanList(1, 1, "0", ok, err));
        List<Integer> fresh = new ArrayList<Integer>();
        for (NewsBean news : NewsApi.getNewsBeanList(answer).getDataList()) {
            fresh.add(news.getNewsId());
        }
        assertEquals(Arrays.asList(102, 103, 104, 105, 106, 107), fresh);
    }

    @Test
    public void onlineSwitchesDecideHouseAds() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The online-config stand-in has no values: OnLineConfigs' defaults keep list ads off.
        MainActivity plain = follow(Robolectric.buildActivity(StartLogoActivity.class, launch).setup().get());
        ListView list = list(plain, 0);
        assertTrue(TestSupport.waitFor(() -> rows(list).size() > 5, 15000));
        assertTrue(app.refershListGalladorAd.isEmpty());
        for (Object row : rows(list)) {
            assertTrue(row instanceof NewsBean);
        }

        // As the online config would set them: list ads and house ads on, house ad first, always.
        OnLineConfigs configs = OnLineConfigs.getInstance(app);
        ReflectionHelpers.setField(configs, "ListPageOnOff", true);
        ReflectionHelpers.setField(configs, "GalladorADOnOff", true);
        ReflectionHelpers.setField(configs, "GalladorADIsTop", true);
        ReflectionHelpers.setField(configs, "GalladorADChance", 100);
        StartLogoActivity splash = Robolectric.buildActivity(StartLogoActivity.class, launch).setup().get();
        assertTrue(TestSupport.waitFor(() -> !app.refershListGalladorAd.isEmpty(), 5000));
        MainActivity main = follow(splash);
        ListView adList = list(main, 0);
        // The house ad takes the place ListStartPos (6) names, among the six news rows.
        assertTrue(TestSupport.waitFor(() -> rows(adList).size() > 6, 15000));
        Object ad = rows(adList).get(configs.getListStartPos() - 1);
        assertTrue(ad instanceof GalladorADBean);
        View adRow = row(adList, configs.getListStartPos());
        assertEquals(((GalladorADBean) ad).Title, text(adRow.findViewById(R.id.item_title)));
        assertEquals("推广", text(adRow.findViewById(R.id.alt_mark)));
        assertEquals("查看", text(adRow.findViewById(R.id.item_source)));
        adList.setSelection(configs.getListStartPos());
        TestSupport.settle(500);
        TestSupport.shot(main, "house-ad-row");
        adList.performItemClick(adRow, configs.getListStartPos(), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((GalladorADBean) ad).EventData, ((NewsBean) open.getSerializableExtra("news")).getSource_url());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main, 0);
        assertTrue(TestSupport.waitFor(() -> rows(list).size() > 5, 15000));
        return main;
    }

    /** Follows the splash screen into the main screen it starts. */
    private static MainActivity follow(StartLogoActivity splash) {
        assertTrue(TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static View page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        Fragment fragment = ((NewsFragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    private static ListView list(MainActivity main, int index) {
        return (ListView) page(main, index).findViewById(android.R.id.list);
    }

    /** The list's items below its pull-down header row. */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The article ids of the rows; -1 stands for the "tap to refresh" row. */
    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object row : rows(list)) {
            ids.add(row instanceof NewsBean ? ((NewsBean) row).getNewsId() : row instanceof ListRefershItem ? -1 : 0);
        }
        return ids;
    }

    /** The row view the list's adapter makes for a list position. */
    private static View row(ListView list, int position) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position - 1, null, list);
    }

    /** Waits for the notice bar of a channel page to show the text, then for it to go. */
    private static void notice(View page, String text) {
        View bar = page.findViewById(R.id.notify_view);
        assertTrue("notice " + text, TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE
                && text.equals(text(page.findViewById(R.id.notify_view_text))), 10000));
        assertTrue(TestSupport.waitFor(() -> bar.getVisibility() == View.GONE, 5000));
    }

    /** Draws the view of a window other than the activity's (a popup) into target/&lt;name&gt;.png. */
    private static void shot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        TestSupport.shot(root, name);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
