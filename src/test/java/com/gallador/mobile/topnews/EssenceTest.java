/*
 * Tests the essence path. With the essence flag set, MainActivity's start loads the essence list
 * and clears the flag. The list shows a row titled ESSENCE. Tapping that row opens
 * NewsVoteDetailActivity with a NewsBean whose source fields hold the string "null". The detail's
 * web page then gives the title and body through its "news" JavaScript interface. A later refresh
 * with the flag set again must end with the spinner gone and no loading row. find searches the
 * view tree depth-first for a shown TextView with exactly the given text.
 */
package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.controller.PreferenceController;
import com.gallador.mobile.topnews.ui.NewsVoteDetailPageJavaScriptInterface;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.NewsVoteDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The essence list (PreferenceController.isEssence) and an essence item's detail (EssenceDetailed). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EssenceTest {

    /**
     * find compares with equals, so this must be the row title's whole text.
     */
    private static final String ESSENCE = "精华：一名潜艇兵的日记";

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void essenceListAndDetail() throws Exception {
        PreferenceController prefs = NewsApplication.getInstance().getPreferenceController();
        // Set before buildActivity so that the first load asks for the essence list.
        prefs.setifEssence(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Allows up to 15 s for the essence row to be laid out and shown.
        assertTrue(TestSupport.waitFor(() -> find(main.getWindow().getDecorView(), ESSENCE) != null, 15000));
        // the essence list is asked for once; the flag is spent
        assertFalse(prefs.isEssence());
        TestSupport.settle(1000);
        TestSupport.shot(main, "essence-list");

        // tapping the essence row opens its detail, which only the essence endpoint serves
        View row = find(main.getWindow().getDecorView(), ESSENCE);
        // Climbs from the title TextView to the list's direct child, which is the row view that
        // performItemClick and getPositionForView expect.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // the essence row names no source: no "null" under its title
        assertFalse(TestSupport.texts(row).contains("null"));
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsVoteDetailActivity.class.getName(), open.getComponent().getClassName());
        NewsBean news = (NewsBean) open.getSerializableExtra("news");
        assertEquals(ESSENCE, news.getTitle());
        assertEquals("null", news.getSource());
        assertEquals("null", news.getFromName());
        // The sum covers fromId and publisherId at once; both add to 0 for the essence item.
        assertEquals(0, news.getFromId() + news.getPublisherId());

        NewsVoteDetailActivity detail = Robolectric.buildActivity(NewsVoteDetailActivity.class, open).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.pageWebView);
        // The interface is added once the detail page has loaded its data, so this waits up to 10
        // s for it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(web).getJavascriptInterface("news") != null, 10000));
        NewsVoteDetailPageJavaScriptInterface js = (NewsVoteDetailPageJavaScriptInterface) shadowOf(web)
                .getJavascriptInterface("news");
        assertEquals(ESSENCE, js.getTitle());
        assertTrue(js.getBody().contains("潜艇里没有白天黑夜，只有值更表。"));
        TestSupport.settle(500);
        TestSupport.shot(detail, "essence-detail");

        // a refresh that asks for the essence list ends as any other: no spinner stays
        prefs.setifEssence(true);
        // The refresh reads the flag again; the flag clearing within 5 s shows the essence list
        // was asked for.
        main.findViewById(R.id.top_refresh).performClick();
        assertTrue(TestSupport.waitFor(() -> !prefs.isEssence(), 5000));
        TestSupport.settle(1000);
        // After the refresh settles, neither the title bar's spinner nor the list's loading row
        // may stay.
        assertEquals(View.GONE, main.findViewById(R.id.top_progress).getVisibility());
        assertFalse(TestSupport.texts(list).contains("拼命加载中..."));
    }

    /** The TextView under view that shows text, or null. */
    private static View find(View view, String text) {
        // isShown also needs every ancestor visible, so a hidden copy of the text is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // Children are searched in order, and the first match found depth-first is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
