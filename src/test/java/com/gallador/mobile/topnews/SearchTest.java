package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallador.mobile.topnews.ui.activity.DetailViewActivity;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.NewsVoteDetailActivity;
import com.gallador.mobile.topnews.ui.activity.SearchResultActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's top_more opens the search; NewsApi.getSearchResult fills it; a row opens like a list row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Before
    public void setUp() {
        // Also makes sure the app has its anonymous reader, so the searches are answered.
        TestSupport.startServer();
    }

    @Test
    public void searchAndOpenResults() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_more).performClick();
        Activity search = TestSupport.next(main, SearchResultActivity.class);
        ListView results = (ListView) search.findViewById(R.id.search_list);

        search.findViewById(R.id.search_btn).performClick();
        // The button is clicked before any keyword is typed, so the toast is the only answer.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        search(search, "海军");
        // waitFor keeps running the main looper while Volley's threads answer, for up to 10000 ms.
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(results, "甲午海战中的致远舰") >= 0, 10000));
        assertTrue(TestSupport.texts(results).containsAll(List.of("新型驱逐舰完成首次远海训练", "多国海军举行联合演习")));
        TestSupport.shot(search, "search");
        // The next page is asked for at the end of the list and is empty: nothing is repeated.
        int count = results.getCount();
        // Running the looper and network for a second gives any next-page request time to come
        // back before the count is compared.
        TestSupport.settle(1000);
        assertEquals(count, results.getCount());

        int article = TestSupport.row(results, "新型驱逐舰完成首次远海训练");
        // A null view is enough here; the row's index serves as both position and id.
        results.performItemClick(null, article, article);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsVoteDetailActivity.class.getName(), open.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(2, open.getIntExtra("type", 0));

        search(search, "原文阅读");
        // Exactly one row shows that the new answer replaced the previous results.
        assertTrue(TestSupport.waitFor(() -> results.getCount() == 1, 10000));
        results.performItemClick(null, 0, 0);
        assertEquals(DetailViewActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        search(search, "没有这个词");
        assertTrue(TestSupport.waitFor(() -> search.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, results.getCount());
    }

    /**
     * Types the keyword, then clicks the button.
     */
    private static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.keyword_input)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
    }
}
