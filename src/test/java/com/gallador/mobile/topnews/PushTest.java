package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.controller.PreferenceController;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.dialog.DialogShare;
import com.gallador.mobile.topnews.receiver.XiaomiPushMessageReceiver;
import com.gallador.mobile.topnews.ui.PushDetailPagejavaScriptInterface;
import com.gallador.mobile.topnews.ui.activity.AdDetailActivity;
import com.gallador.mobile.topnews.ui.activity.CommentActivity;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.NewsDetailActivity;
import com.gallador.mobile.topnews.ui.activity.PushActivity;
import com.gallador.mobile.topnews.ui.activity.SubListNewActivity;
import com.gallador.mobile.topnews.ui.activity.UmengPushNotificationActivity;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Umeng push, Xiaomi push, the push detail and the main-screen tips dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    private static final String TITLE = "新型驱逐舰完成首次远海训练";
    private static final String AD = "http://ad.newsfeed.example/model";

    private NewsApplication app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = NewsApplication.getInstance();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Pull mode comes from NoticeConfig; then a new NewsId notifies once, click and dismiss reach the receiver. */
    @Test
    public void umengPushMessage() throws Exception {
        PreferenceController prefs = app.getPreferenceController();
        PushAgent agent = PushAgent.getInstance(app);
        assertFalse(prefs.isEnablePullMode());
        // pull mode off: the message only asks the server, which switches pull mode on for later messages
        agent.deliverMessage(umeng("101", TITLE, "11"));
        assertTrue(TestSupport.waitFor(prefs::isEnablePullMode, 10000));
        assertEquals(0, notifications.size());

        agent.deliverMessage(umeng("101", TITLE, "11"));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals(TITLE, String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("远海训练结束", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // the same NewsId a later second shows nothing new (PushNewsDao); another NewsId does
        nextSecond();
        agent.deliverMessage(umeng("101", TITLE, "11"));
        assertEquals(1, notifications.size());
        agent.deliverMessage(umeng("1", "远海训练专题", "22"));
        assertEquals(2, notifications.size());

        // dismissing the topic notification removes it and opens nothing
        deliver(notification("远海训练专题").deleteIntent);
        assertEquals(1, notifications.size());
        assertNull(notification("远海训练专题"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // tapping the article notification removes it and opens the push screen, which routes on
        deliver(shown.contentIntent);
        assertEquals(0, notifications.size());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UmengPushNotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("Id"));
        assertEquals("11", open.getStringExtra("ContentType"));
        assertEquals(PushActivity.class, route(open));
        PushActivity screen = Robolectric.buildActivity(PushActivity.class, lastRouted).setup().get();
        assertEquals(TITLE, page(screen).getTitle());
        shot(screen, "umeng-push-detail");

        // an ad message's url reaches the ad page through the notification and the receiver
        agent.deliverMessage(umeng("105", "推广：军事模型新品上市", "100"));
        deliver(notification("推广：军事模型新品上市").contentIntent);
        adPage(shadowOf(app).getNextStartedActivity(), "umeng-push-ad");
    }

    /** UmengPushNotificationActivity opens the main screen, then the screen the ContentType names. */
    @Test
    public void pushRoutesByContentType() throws Exception {
        assertEquals(SubListNewActivity.class, route("1", "22"));
        assertEquals(1, lastRouted.getIntExtra("id", 0));
        assertEquals("专题", lastRouted.getStringExtra("name"));
        assertEquals(SubListNewActivity.class, route("1", "10"));
        assertEquals(PushActivity.class, route("101", "11"));
        assertEquals(101, lastRouted.getIntExtra("id", 0));
        assertEquals(AdDetailActivity.class, route("105", "100"));
        assertEquals("专题", ((NewsBean) lastRouted.getSerializableExtra("news")).getTitle());
        // an unknown type or a zero id only opens the main screen
        assertNull(route("101", "13"));
        assertNull(route("0", "11"));
        // a view link opens the article its id names; with no id, or with no Id or type extras, only the main screen
        assertEquals(NewsDetailActivity.class, route(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.example/?id=101"),
                app, UmengPushNotificationActivity.class)));
        assertNull(route(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.example/"), app, UmengPushNotificationActivity.class)));
        assertNull(route(new Intent(app, UmengPushNotificationActivity.class).putExtra("Title", "专题")));
    }

    /** A Xiaomi pass-through message becomes a notification whose tap opens the topic it names. */
    @Test
    public void xiaomiPushMessage() throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setContent("三篇文章带你回顾远海训练");
        message.getExtra().put("NewsId", "1");
        message.getExtra().put("NewsTitle", "远海训练专题");
        message.getExtra().put("ContentType", "22");
        app.sendBroadcast(new Intent(app, XiaomiPushMessageReceiver.class)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        assertTrue(TestSupport.waitFor(() -> notifications.size() == 1, 3000));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("远海训练专题", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("三篇文章带你回顾远海训练", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        deliver(shown.contentIntent);
        assertEquals(0, notifications.size());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UmengPushNotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SubListNewActivity.class, route(open));
        Intent topic = lastRouted;
        assertEquals(1, topic.getIntExtra("id", 0));
        Activity screen = Robolectric.buildActivity(SubListNewActivity.class, topic).setup().get();
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(screen.getWindow().getDecorView()).contains("新型驱逐舰完成首次远海训练"), 10000));
        shot(screen, "xiaomi-push-topic");

        // an ad message hands its url on at each hop
        MiPushMessage ad = new MiPushMessage();
        ad.getExtra().put("NewsId", "105");
        ad.getExtra().put("NewsTitle", "推广：军事模型新品上市");
        ad.getExtra().put("ContentType", "100");
        ad.getExtra().put("url", AD);
        app.sendBroadcast(new Intent(app, XiaomiPushMessageReceiver.class).putExtra(PushMessageReceiver.EXTRA_MESSAGE, ad));
        assertTrue(TestSupport.waitFor(() -> notifications.size() == 1, 3000));
        deliver(notifications.getAllNotifications().get(0).contentIntent);
        adPage(shadowOf(app).getNextStartedActivity(), "xiaomi-push-ad");
    }

    /** The push detail page, its comments link and its "大家都在看" pages. */
    @Test
    public void pushDetail() throws Exception {
        ActivityJumpControl.getInstance(app).gotoPushDetail(101, TITLE);
        PushActivity screen = TestSupport.next(app, PushActivity.class);
        PushDetailPagejavaScriptInterface js = page(screen);
        WebView web = (WebView) screen.findViewById(R.id.push_webview);
        assertEquals("file:///android_asset/pushcontent.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(js.getBody().contains("编队于本月初从母港出发"));
        assertTrue(js.getBody().contains("toSearch(\"驱逐舰\")"));
        String hot = js.getHotReply();
        assertTrue(hot.contains("这才是真正的远海能力！"));
        assertTrue(hot.indexOf("这才是真正的远海能力！") < hot.indexOf("补给那张图很震撼。"));

        // more comments: getmoreCmt(101) opens all comments of the article
        assertTrue(hot.contains("getmoreCmt(101)"));
        js.jumptoCmtctivity(101);
        Intent comments = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(101, comments.getIntExtra("id", 0));

        // each "加载更多" appends the next page of related articles, from page 1 (a failed request before it changes nothing)
        JSONObject top = TestSupport.answer((ok, err) -> NewsApi.getMoreRelationList(1, ok, err)).getJSONArray("Data").getJSONObject(0);
        TestSupport.offline(js::getData_Relation);
        js.getData_Relation();
        assertTrue(TestSupport.waitFor(() -> sections(js.getMoreRelation()) == 5, 10000));
        String first = js.getMoreRelation();
        assertTrue(first.startsWith("<h2 class=\"title\"  style=\"color: #c6020e\" >大家都在看</h2>"));
        assertTrue(first.contains("<h2>" + top.getString("Name") + "</h2>"));
        js.getData_Relation();
        assertTrue(TestSupport.waitFor(() -> sections(js.getMoreRelation()) == 10, 10000));
        assertTrue(js.getMoreRelation().startsWith(first));
        shot(screen, "push-detail");

        // 更多 (share) and a comment, called from the page's script thread
        TestSupport.fromPage(() -> js.getShare(4));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogShare && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.login("13900139000", "654321");
        TestSupport.fromPage(() -> js.initPopupWindow_Comment(0, "x"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogComment && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A push id the server refuses shows its message and a reload row that asks again. */
    @Test
    public void pushDetailFailureOffersReload() {
        ActivityJumpControl.getInstance(app).gotoPushDetail(901, "");
        PushActivity screen = TestSupport.next(app, PushActivity.class);
        View reload = screen.findViewById(R.id.push_reload);
        assertTrue(TestSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE, 10000));
        assertEquals("请求失败，内容不存在", ShadowToast.getTextOfLatestToast());
        reload.performClick();
        assertEquals(View.GONE, reload.getVisibility());
        assertTrue(TestSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE, 10000));
        assertNull(shadowOf((WebView) screen.findViewById(R.id.push_webview)).getJavascriptInterface("news"));
    }

    /** The main screen's tips (DialogTips) offer the pushed article; "查看" opens it in PushActivity. */
    @Test
    public void mainScreenTipsOpenPushDetail() throws Exception {
        PreferenceController prefs = app.getPreferenceController();
        // a signed-in guest of its own, so the server shows this reader the tips for the first time
        assertTrue(TestSupport.waitFor(() -> prefs.getAccountUserInfo().length() > 0, 10000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> tips() != null, 10000));
        MyAndroidDialogBuilder tips = tips();
        TestSupport.shot(tips, "main-tips");
        tips.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(tips.isShowing());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("id"));
        assertEquals(101, ((NewsBean) ((List<?>) open.getSerializableExtra("mList")).get(0)).getNewsId().intValue());
        PushActivity screen = Robolectric.buildActivity(PushActivity.class, open).setup().get();
        assertEquals(TITLE, page(screen).getTitle());
        // asked again, the server has shown this reader the tips already
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(1500);
        assertEquals(1, tipsShown());
    }

    // ------------------------------------------------------------------------------------------

    private Intent lastRouted;

    private Class<?> route(String id, String type) throws Exception {
        return route(new Intent(app, UmengPushNotificationActivity.class).putExtra("Title", "专题")
                .putExtra("Id", id).putExtra("ContentType", type));
    }

    /**
     * Opens UmengPushNotificationActivity with the receivers' intent: it must open the main screen first and
     * finish; returns the class of the screen it opens after that (lastRouted), or null.
     */
    private Class<?> route(Intent intent) throws Exception {
        Activity push = Robolectric.buildActivity(UmengPushNotificationActivity.class, intent).setup().get();
        assertTrue(push.isFinishing());
        // Robolectric hands the started intents back newest first
        lastRouted = shadowOf(app).getNextStartedActivity();
        Intent main = shadowOf(app).getNextStartedActivity();
        if (main == null) {
            main = lastRouted;
            lastRouted = null;
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        return lastRouted == null ? null : Class.forName(lastRouted.getComponent().getClassName());
    }

    /** The push routes to the ad page, which loads the message's url. */
    private void adPage(Intent open, String name) throws Exception {
        assertEquals(AdDetailActivity.class, route(open));
        AdDetailActivity ad = Robolectric.buildActivity(AdDetailActivity.class, lastRouted).setup().get();
        assertEquals(AD, shadowOf((WebView) ad.findViewById(R.id.pageWebView)).getLastLoadedUrl());
        shot(ad, name);
    }

    private Notification notification(String title) {
        for (Notification shown : notifications.getAllNotifications()) {
            if (title.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return shown;
            }
        }
        return null;
    }

    /** Hands a notification's broadcast to the receiver it names, as the system does with an explicit intent. */
    private void deliver(PendingIntent pending) throws Exception {
        Intent intent = shadowOf(pending).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance())
                .onReceive(app, intent);
    }

    /** Waits for the clock's next second: the push notifications take their id from it. */
    private static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }

    private static int sections(String html) {
        return html.split("<section>").length - 1;
    }

    private static UMessage umeng(String id, String title, String type) throws Exception {
        return new UMessage(new JSONObject().put("display_type", "custom")
                .put("body", new JSONObject().put("custom", "远海训练结束"))
                .put("extra", new JSONObject().put("NewsId", id).put("NewsTitle", title).put("ContentType", type)
                        .put("url", type.equals("100") ? AD : null)));
    }

    /** Waits for the push page's interface, registered once the server's detail has arrived. */
    private static PushDetailPagejavaScriptInterface page(PushActivity screen) {
        WebView web = (WebView) screen.findViewById(R.id.push_webview);
        assertTrue(TestSupport.waitFor(() -> shadowOf(web).getJavascriptInterface("news") != null, 10000));
        return (PushDetailPagejavaScriptInterface) shadowOf(web).getJavascriptInterface("news");
    }

    private static MyAndroidDialogBuilder tips() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MyAndroidDialogBuilder && dialog.isShowing() && "今日要闻：新型驱逐舰完成首次远海训练"
                    .equals(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString())) {
                return (MyAndroidDialogBuilder) dialog;
            }
        }
        return null;
    }

    private static int tipsShown() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MyAndroidDialogBuilder && ((TextView) dialog.findViewById(R.id.dialog_content))
                    .getText().toString().startsWith("今日要闻")) {
                n++;
            }
        }
        return n;
    }

    private static void shot(Activity activity, String name) throws Exception {
        TestSupport.settle(300);
        TestSupport.shot(activity, name);
    }
}
