package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.mobile.topnews.common.Constants;
import com.gallador.mobile.topnews.controller.PreferenceController;
import com.gallador.mobile.topnews.receiver.NetBroadcastReceiver;
import com.gallador.mobile.topnews.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

/** Network change prompts, the rating prompt and update check, NewsApplication's settings calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private static final String NO_IMAGE_PROMPT = "当前为非WiFi网络，需要开启无图模式吗？";
    private static final String RATING_PROMPT = "喜欢军事头条就给我们一个好评吧！";

    private NewsApplication app;
    private PreferenceController prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Process-wide state that earlier tests leave behind: fragments never leave the bus, screens
        // that were never paused stay network handlers, and the change counters run on.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(NetBroadcastReceiver.class, "mListeners", new ArrayList<Object>());
        ReflectionHelpers.setStaticField(NetBroadcastReceiver.class, "mobileChangeCount", 0);
        ReflectionHelpers.setStaticField(NetBroadcastReceiver.class, "wifiChangeCount", 0);
        app = NewsApplication.getInstance();
        prefs = app.getPreferenceController();
    }

    @Test
    public void mobileNetworkOffersNoImageMode() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 1, 15000));
        // Started on a mobile network with pictures on: the prompt; "不需要" is counted.
        Dialog prompt = prompt(NO_IMAGE_PROMPT, 1);
        prompt.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(1, prefs.getImageAlertClose());

        // The first mobile change asks again; the next two do not; the fourth does.
        network(ConnectivityManager.TYPE_MOBILE, true);
        prompt(NO_IMAGE_PROMPT, 2).findViewById(R.id.dialog_cancel).performClick();
        network(ConnectivityManager.TYPE_MOBILE, true);
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(2, shown(NO_IMAGE_PROMPT).size());
        network(ConnectivityManager.TYPE_MOBILE, true);
        TestSupport.shot(prompt(NO_IMAGE_PROMPT, 3), "no-image-prompt");
        prompt(NO_IMAGE_PROMPT, 3).findViewById(R.id.dialog_confirm).performClick();
        TestSupport.settle(300);
        // "开启": pictures off, saved, and the rows turn to their text-only form.
        assertFalse(app.picMode);
        assertFalse(prefs.PicMode());
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.article_layout_ni).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layout_list).getVisibility());
        TestSupport.shot(main, "no-image-mode");

        // Back on WiFi (the first WiFi change is told, the second is not): pictures come back.
        network(ConnectivityManager.TYPE_WIFI, true);
        assertEquals("已切换为有图模式!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_list).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.article_layout_ni).getVisibility());
        assertEquals(3, shown(NO_IMAGE_PROMPT).size());
    }

    @Test
    public void ratingPromptFollowsOpenCounts() throws Exception {
        // The 40th opening (OnLineConfigs' default interval) asks; it cannot be cancelled by "back".
        prefs.setOpenAppNum(40);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog rating = prompt(RATING_PROMPT, 1);
        assertFalse(shadowOf(rating).isCancelable());
        assertEquals(41, prefs.getOpenAppNum());
        rating.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(1, prefs.getOpenAppCanelNum());

        // Other openings do not ask, and the update check (the update stand-in) finds no update.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(300);
        assertEquals(1, shown(RATING_PROMPT).size());
        assertEquals(42, prefs.getOpenAppNum());

        // After three refusals it no longer asks.
        prefs.setOpenAppNum(80);
        prefs.setOpenAppCanelNum(3);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shown(RATING_PROMPT).size());

        // "好的" opens the app market and ends the asking.
        prefs.setOpenAppNum(80);
        prefs.setOpenAppCanelNum(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.shot(prompt(RATING_PROMPT, 2), "rating-prompt");
        prompt(RATING_PROMPT, 2).findViewById(R.id.dialog_confirm).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.gallador.mobile.topnews", market.getDataString());
        assertTrue(prefs.getOpenAppOK());
        prefs.setOpenAppNum(120);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, shown(RATING_PROMPT).size());
    }

    @Test
    public void settingsAreSavedAndReadAtTheNextStart() throws Exception {
        SharedPreferences saved = app.getSharedPreferences("topnews_preferences", Context.MODE_PRIVATE);
        app.setPicMode(false);
        app.setPushMode(true);
        app.setGPRSMode(true);
        app.setIfPublish(true);
        app.setDayNightModel(true);
        app.setIfEssence(true);
        assertFalse(app.picMode);
        assertTrue(app.pushMode);
        assertTrue(app.GPRSMode);
        assertTrue(app.ifPublish);
        // These two only save: the running flags stay until the next start (callers set them themselves).
        assertFalse(app.isNightModel);
        assertFalse(app.ifEssence);
        assertFalse(saved.getBoolean("EnablePicMode", true));
        assertTrue(saved.getBoolean("EnablePullMode", false));
        assertTrue(saved.getBoolean("EnableGPRSMode", false));
        assertTrue(saved.getBoolean("EnableIfPublish", false));
        assertTrue(saved.getBoolean(Constants.DayNightModelKey, false));
        assertTrue(saved.getBoolean("ifEssence", false));

        // The next start reads them back, except the essence flag, which each start clears.
        app.picMode = true;
        app.pushMode = false;
        app.onCreate();
        assertFalse(app.picMode);
        assertTrue(app.pushMode);
        assertTrue(app.isNightModel);
        assertFalse(saved.getBoolean("ifEssence", true));

        network(ConnectivityManager.TYPE_WIFI, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tab = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(1);
        assertEquals(main.getResources().getColorStateList(R.color.top_category_scroll_text_color_night).getDefaultColor(),
                tab.getCurrentTextColor());
        TestSupport.settle(1500);
        TestSupport.shot(main, "night-main");
    }

    // ------------------------------------------------------------------ helpers

    /** Makes the network WiFi or mobile and, if told, broadcasts the change as the system does. */
    private void network(int type, boolean broadcast) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // As a device names it (NetUtil.isWIFIConnection reads the name).
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestSupport.settle(200);
        }
    }

    /** The shown dialogs with this text. */
    private static List<Dialog> shown(String content) {
        List<Dialog> found = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(R.id.dialog_content);
            if (text != null && content.contentEquals(text.getText())) {
                found.add(dialog);
            }
        }
        return found;
    }

    /** The n-th dialog with this text, which must be showing. */
    private static Dialog prompt(String content, int n) {
        List<Dialog> found = shown(content);
        assertEquals(n, found.size());
        Dialog dialog = found.get(n - 1);
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
