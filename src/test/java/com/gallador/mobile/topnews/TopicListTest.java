package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.mobile.topnews.adapter.SubListNewAdapter;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.NewsVoteDetailActivity;
import com.gallador.mobile.topnews.ui.activity.SubListActivity;
import com.gallador.mobile.topnews.ui.activity.SubListNewActivity;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** The topic list (SubListActivity) and the subject list (SubListNewActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicListTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** A contentType-22 row of the main list opens its topic; its rows open by contentType; the footer closes it. */
    @Test
    public void topicListFromARow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = TestSupport.lists(main.getWindow().getDecorView()).get(0);
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(rows, "专题：远海训练全记录") > 0, 15000));
        int topic = TestSupport.row(rows, "专题：远海训练全记录");
        rows.performItemClick(null, topic, topic);

        Activity list = afterError(SubListActivity.class, shadowOf(main).getNextStartedActivity());
        ListView items = TestSupport.pullList(list);
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(items, "陆军合成营实弹演练") > 0, 10000));
        assertEquals("远海训练专题", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertTrue(TestSupport.texts(items).containsAll(java.util.List.of("新型驱逐舰完成首次远海训练", "三张图看懂舰载机起降")));
        TestSupport.shot(list, "topic");

        int article = TestSupport.row(items, "新型驱逐舰完成首次远海训练");
        items.performItemClick(null, article, article);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsVoteDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("type", 0));
        assertEquals("the article is read within its subject", 1, ((NewsBean) open.getSerializableExtra("news")).getSubjectId());

        int footer = items.getCount() - 1;
        items.performItemClick(null, footer, footer);
        assertTrue(list.isFinishing());

        // Another visit: an article that names its subject (as the tapped one above now does; here the one with
        // three pictures) shows the subject layout with its first picture, and keeps that layout alone through a
        // theme change; closing the screen takes its rows off the bus.
        ActivityController<SubListActivity> visit = Robolectric.buildActivity(SubListActivity.class, list.getIntent()).setup();
        ListView again = TestSupport.pullList(visit.get());
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(again, "陆军合成营实弹演练") > 0, 10000));
        int three = TestSupport.row(again, "三张图看懂舰载机起降");
        NewsBean subjectArticle = (NewsBean) again.getItemAtPosition(three);
        subjectArticle.setSubjectId(1);
        ((BaseAdapter) ((HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        TestSupport.settle(200);
        assertTrue(showsPicture(again, three));
        EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
        TestSupport.settle(200);
        assertEquals(View.GONE, again.getChildAt(three - again.getFirstVisiblePosition()).findViewById(R.id.layout_list).getVisibility());
        closeTakesRowsOffTheBus(visit, again);
    }

    /** gotoTopicDetail(id, name): the header row, the articles, 关注 (saveSubType 1) through DialogSubCloseAlert. */
    @Test
    public void subjectListFollow() throws Exception {
        ActivityJumpControl.getInstance(RuntimeEnvironment.getApplication()).gotoTopicDetail(1, "远海训练专题");
        Activity subject = afterError(SubListNewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView items = TestSupport.pullList(subject);
        assertEquals("远海训练专题", ((TextView) subject.findViewById(R.id.title)).getText().toString());
        items.performItemClick(null, 1, 1);
        assertNull("the header row opens nothing", shadowOf(subject).getNextStartedActivity());
        int article = TestSupport.row(items, "新型驱逐舰完成首次远海训练");
        items.performItemClick(null, article, article);
        Intent open = shadowOf(subject).getNextStartedActivity();
        assertEquals(NewsVoteDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("type", 0));
        assertEquals(1, ((NewsBean) open.getSerializableExtra("news")).getSubjectId());
        assertEquals("远海训练专题", NewsApplication.mSubject.getSubjectName());
        TestSupport.shot(subject, "subject");
        items.setSelection(items.getCount() - 1);
        TestSupport.settle(300);
        TestSupport.shot(subject, "subject-footer");

        View yes = subject.findViewById(R.id.sub);
        View no = subject.findViewById(R.id.nosub);
        yes.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("提示:每日将为您优先展示\n远海训练专题!", ((TextView) alert.findViewById(R.id.text)).getText().toString());
        alert.findViewById(R.id.close).performClick();
        assertEquals("the close button saves nothing", 0, NewsApplication.getInstance().getPreferenceController().getSubType());
        yes.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(1, NewsApplication.getInstance().getPreferenceController().getSubType());
        assertFalse(yes.hasOnClickListeners() || no.hasOnClickListeners());

        // Once followed, the next visit shows 已关注 and only 不再展示 answers.
        subject = subjectList();
        assertEquals("已关注", ((TextView) subject.findViewById(R.id.sub)).getText().toString());
        assertFalse(subject.findViewById(R.id.sub).hasOnClickListeners());
        subject.findViewById(R.id.nosub).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(2, NewsApplication.getInstance().getPreferenceController().getSubType());

        // Not shown any more: 不再展示 is spent, 关注 still answers.
        subject = subjectList();
        assertFalse(subject.findViewById(R.id.nosub).hasOnClickListeners());
        assertTrue(subject.findViewById(R.id.sub).hasOnClickListeners());

        // Another visit: the first row keeps its own layout alone through a theme change; a first article with
        // three pictures (as after a pull, which drops the subject's own row) shows its first one; closing the
        // screen takes its rows off the bus.
        ActivityController<SubListNewActivity> visit = Robolectric.buildActivity(SubListNewActivity.class, subject.getIntent()).setup();
        ListView rows = TestSupport.pullList(visit.get());
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(rows, "陆军合成营实弹演练") > 0, 10000));
        EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
        TestSupport.settle(200);
        assertEquals(View.GONE, rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.layout_list).getVisibility());
        SubListNewAdapter adapter = (SubListNewAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        ArrayList<Object> threeFirst = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            threeFirst.add(adapter.getItem(i));
        }
        Collections.swap(threeFirst, 0, TestSupport.row(rows, "三张图看懂舰载机起降") - 1);
        adapter.setList(threeFirst);
        TestSupport.settle(200);
        assertTrue(showsPicture(rows, 1));
        closeTakesRowsOffTheBus(visit, rows);
    }

    /** Whether a row's subject image comes to show a loaded picture, not its placeholder. */
    private static boolean showsPicture(ListView rows, int position) {
        return TestSupport.waitFor(() -> {
            Drawable image = ((ImageView) rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.large_image_sub)).getDrawable();
            return image instanceof BitmapDrawable && shadowOf(image).getCreatedFromResId() != R.drawable.image_holder_listpage;
        }, 10000);
    }

    /** Closes the screen: the holder of a row that was on the bus is off it. */
    private static void closeTakesRowsOffTheBus(ActivityController<?> screen, ListView rows) {
        Object holder = rows.getChildAt(2 - rows.getFirstVisiblePosition()).getTag();
        Object adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        assertTrue(EventBus.getDefault().isRegistered(holder) && EventBus.getDefault().isRegistered(adapter));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(holder) || EventBus.getDefault().isRegistered(adapter));
    }

    /**
     * Opens the screen with no network: 加载失败，点击重试 shows, and its tap loads the articles and shows the list;
     * a pull down then ends (the list comes in one request).
     */
    private static Activity afterError(Class<? extends Activity> type, Intent intent) {
        ShadowToast.reset();
        TestSupport.network(false);
        Activity screen;
        try {
            screen = Robolectric.buildActivity(type, intent).setup().get();
            assertTrue(TestSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            TestSupport.network(true);
        }
        screen.findViewById(R.id.lading_progress).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(TestSupport.pullList(screen), "陆军合成营实弹演练") > 0, 10000));
        assertTrue("the list is shown", TestSupport.pullList(screen).isShown());
        TestSupport.pull(screen, 60, 360);
        assertFalse(TestSupport.texts(screen.getWindow().getDecorView()).contains("拼命加载中..."));
        return screen;
    }

    /** Opens the subject list through ActivityJumpControl.gotoTopicDetail(id, name) and waits for its articles. */
    private static Activity subjectList() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityJumpControl.getInstance(app).gotoTopicDetail(1, "远海训练专题");
        Activity subject = TestSupport.next(app, SubListNewActivity.class);
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(TestSupport.pullList(subject), "陆军合成营实弹演练") > 0, 10000));
        return subject;
    }
}
