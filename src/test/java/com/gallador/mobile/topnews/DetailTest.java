/*
 * Drives the article screens end to end under Robolectric against the shared news server: the
 * detail, vote-detail, gallery and favourites-list activities, the dialogs they open, and the
 * bridge objects each page registers under the name "news". Screens are opened with open or by
 * tapping list rows, then built from the last started Intent by started, which also points the
 * page field at the new screen's WebView and clears pageCalls. await drives asynchronous work by
 * stepping the main looper task by task and noting each URL the WebView loads, so checks on
 * javascript: calls need an await between the action and the check. Bridge methods the page's
 * script would call are invoked directly, or through TestSupport.fromPage where they must come
 * from the script's thread.
 */
package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.RelevantBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.db.dao.CollectDao;
import com.gallador.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.gallador.mobile.topnews.db.dao.NewsVoteDao;
import com.gallador.mobile.topnews.db.dao.VoteDao;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.dialog.DialogShare;
import com.gallador.mobile.topnews.ui.NewsDetailPageJavaScriptInterface;
import com.gallador.mobile.topnews.ui.NewsVoteDetailPageJavaScriptInterface;
import com.gallador.mobile.topnews.ui.PushDetailPagejavaScriptInterface;
import com.gallador.mobile.topnews.ui.activity.GallaryActivity;
import com.gallador.mobile.topnews.ui.activity.LoginMobileActivity;
import com.gallador.mobile.topnews.ui.activity.MainActivity;
import com.gallador.mobile.topnews.ui.activity.MyCollectListActivity;
import com.gallador.mobile.topnews.ui.activity.NewsDetailActivity;
import com.gallador.mobile.topnews.ui.activity.NewsVoteDetailActivity;
import com.gallador.mobile.topnews.ui.fragment.NewsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The article pages and what is done on them: the article, votes, comments, favourites,
 * share, report, the poll page and the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    /** The URLs the open page was given (javascript: calls included), in order. */
    private final List<String> pageCalls = new ArrayList<String>();
    /**
     * The WebView of the screen built last; note reads its last loaded URL, so it must point at
     * the screen under test before await or shadowOf(page) checks are used.
     */
    private WebView page;
    private NewsApplication app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = NewsApplication.getInstance();
    }

    /** Body, tags, related, hot and more comments (paging to the end), images, font size, night mode, fling. */
    @Test
    public void articlePage() throws Exception {
        NewsDetailActivity detail = open(101, "新型驱逐舰完成首次远海训练");
        NewsDetailPageJavaScriptInterface news = js(detail);
        assertEquals("新型驱逐舰完成首次远海训练", news.getTitle());
        // The body carries the text and a search link for each tag.
        assertTrue(news.getBody().contains("连续航行二十天") && news.getBody().contains("toSearch(\"驱逐舰\")"));
        assertTrue(news.getRelation().contains("三张图看懂舰载机起降"));
        assertTrue(news.getHotReply().contains("这才是真正的远海能力！"));
        // The page is told to show the hot-comment block; await must run for that javascript: call
        // to be noted.
        assertTrue(await(() -> pageCalls.contains("javascript:hotisShow(true)"), 2000));
        TestSupport.shot(detail, "detail");

        // more comments, as the page's 更多 link asks: page 1 (a failed request before it changes nothing), then the
        // empty page 2 ends the paging
        TestSupport.offline(news::getData_Reply);
        news.getData_Reply();
        // The first page of more comments arrives and the page is told to redraw the replies.
        assertTrue(await(() -> pageCalls.contains("javascript:updateReply()"), 5000));
        String replies = news.getNewReply();
        assertTrue(replies.contains("补给那张图很震撼。") && replies.contains("同意，期待下一次训练。"));
        // hasNext is 1 while more pages may follow and becomes 2 once the empty second page comes
        // back.
        assertEquals(1, news.hasNext());
        news.getData_Reply();
        assertTrue(await(() -> news.hasNext() == 2, 5000));
        assertTrue(news.getNewReply().contains("补给那张图很震撼。"));

        // images: the page asks for all of them; in no-image mode only the one tapped loads
        news.requestImgLoading(0, 1);
        assertTrue(await(() -> pageCalls.stream().anyMatch(u -> u.startsWith("javascript:setAddImgShowAndImgContent('1','file:///")), 10000));
        // No-image mode: a newly opened page loads no images until one is tapped.
        app.setPicMode(false);
        NewsDetailActivity other = open(107, "无人机表演刷新纪录");
        js(other).requestImgLoading(0, 0);
        TestSupport.settle(500);
        assertFalse(pageCalls.stream().anyMatch(u -> u.contains("setAddImgShowAndImgContent")));
        // Only the tapped image loads, and its URL is the last call the page gets.
        js(other).reloadImg(0);
        assertTrue(await(() -> last().startsWith("javascript:setAddImgShowAndImgContent('0','file:///"), 10000));

        // font size from 更多: saved, handed to the page, and the page's script has the function it calls
        page = (WebView) detail.findViewById(R.id.pageWebView);
        detail.findViewById(R.id.top_more_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_font_large).performClick();
        // The large setting is stored as size 3 and the page is told to apply it.
        assertEquals(3, news.getTextSize());
        assertEquals("javascript:setTextSize()", shadowOf(page).getLastLoadedUrl());
        assertTrue(asset("res/content.js").contains("function setTextSize("));

        // night mode from the toolbar, back to day from the settings; a page opened at night loads the night page
        detail.findViewById(R.id.report_layout).performClick();
        assertTrue(app.isNightModel && app.getPreferenceController().isDarkMode());
        assertEquals("javascript:loadCssFile('res/style_dark.css')", shadowOf(page).getLastLoadedUrl());
        assertEquals("日间", text(detail, R.id.action_report));
        TestSupport.shot(detail, "night");
        // This open points page at the night screen's WebView, which the later day-mode checks
        // read.
        NewsDetailActivity night = open(104, "三张图看懂舰载机起降");
        assertTrue(pageCalls.contains("file:///android_asset/newcontent_night.html"));
        night.findViewById(R.id.top_more_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_night).performClick();
        assertFalse(app.isNightModel || app.getPreferenceController().isDarkMode());
        assertEquals("javascript:loadCssFile('res/style.css')", shadowOf(page).getLastLoadedUrl());
        assertEquals("夜间", text(night, R.id.action_report));

        // an article the server does not have: its message and the reload text
        NewsDetailActivity missing = open(999, "不存在");
        assertEquals("请求失败，内容不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.findViewById(R.id.textView_reload).isShown());

        // a left fling does nothing, a right fling closes the page
        fling(detail, 400, 100);
        assertFalse(detail.isFinishing());
        fling(detail, 40, 400);
        assertTrue(detail.isFinishing());
    }

    /** An up vote and a comment like are kept, counted by the server and shown again; the first vote brings the share guide. */
    @Test
    public void voteArticleAndLikeComment() throws Exception {
        NewsDetailActivity detail = open(101, "新型驱逐舰完成首次远海训练");
        NewsDetailPageJavaScriptInterface news = js(detail);
        // The article's up count and comment 1's like count are read before voting.
        int ding = count(news.getVotes(), "上头条 (\\d+)");
        int like = count(news.getHotReply(), "class=\"ding-btn\" onclick=\"dingComment\\(this,1\\)\" >(\\d+)");
        news.dingthreadOp(1);
        news.dingOp(1);
        // The guide's ViewStub is replaced by its inflated TextView after the first vote.
        assertTrue(await(() -> detail.findViewById(R.id.guideView) instanceof TextView, 2000));
        TestSupport.shot(detail, "share-guide");
        assertEquals(1, new NewsVoteDao(detail).getNewsVote(101));
        assertEquals(1, new NewsCommentVoteDao(detail).getCommentVote(1));
        // After an up vote, the down vote link is no longer offered.
        assertTrue(news.getVotes().contains("class=\"up up-selected\"") && !news.getVotes().contains("burythread"));
        // The liked button shows the count it had; the server's raised count only shows after
        // reopening.
        assertTrue(news.getHotReply().contains("<a class=\"ding-btn ding-btn-selected\" >" + like + "</a>"));

        // The reopened page shows the server's counts, each one higher.
        NewsDetailActivity again = open(101, "新型驱逐舰完成首次远海训练");
        assertEquals(ding + 1, count(js(again).getVotes(), "上头条 (\\d+)"));
        assertTrue(js(again).getHotReply().contains("<a class=\"ding-btn ding-btn-selected\" >" + (like + 1) + "</a>"));

        // the share guide comes with the first vote only
        NewsDetailActivity other = open(104, "三张图看懂舰载机起降");
        js(other).dingthreadOp(2);
        TestSupport.settle(300);
        // A vote on another article leaves the guide stub uninflated.
        assertTrue(other.findViewById(R.id.guideView) instanceof ViewStub);
    }

    /**
     * Anonymous users are sent to login; a signed-in user's comment on an article that had none is published and
     * loads with the comments; a reply to it too.
     */
    @Test
    public void commentAndReply() throws Exception {
        // Article 203 starts with no comments.
        NewsDetailActivity detail = open(203, "空军飞行员的一天");
        NewsDetailPageJavaScriptInterface news = js(detail);
        detail.findViewById(R.id.write_comment_layout).performClick();
        assertEquals(LoginMobileActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The bridge's comment call also leads to login, but through posted work, so the test
        // waits for the started activity.
        news.initPopupWindow_Comment(4, "x");
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null, 2000));
        assertEquals(LoginMobileActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        news.getData_Reply();
        // With no comments, the paging ends at once.
        assertTrue(await(() -> news.hasNext() == 2, 2000));

        TestSupport.login("13900139000", "654321");
        detail.findViewById(R.id.write_comment_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.comment_send).performClick();
        // An empty comment is refused before any request.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // nanoTime keeps the text unique, so it cannot match a comment already on the server.
        String comment = "飞行员辛苦了" + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.comment_edit)).setText(comment);
        TestSupport.shot(dialog, "comment");
        dialog.findViewById(R.id.comment_send).performClick();
        assertTrue(await(() -> !dialog.isShowing(), 10000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // After a successful send, the page is told to reload its replies.
        assertEquals("javascript:news.getData_Reply()", last());
        // The page's own reload is called directly, as the page would call it.
        news.getData_Reply();
        assertTrue(await(() -> pageCalls.contains("javascript:updateReply()"), 5000));
        String shown = news.getNewReply();
        assertTrue(shown.contains(comment));

        // the comment's reply link (toComment(id, "name:content")) opens the dialog for it
        int id = count(shown, "toComment\\((\\d+),");
        // The page passes the name and content URL-encoded; the dialog hint shows them decoded
        // after "回复 ".
        String text = URLEncoder.encode("军迷小王:" + comment, "utf-8");
        TestSupport.fromPage(() -> news.initPopupWindow_Comment(id, text));
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("回复 军迷小王:" + comment, ((EditText) reply.findViewById(R.id.comment_edit)).getHint().toString());
        String answer = "同意" + System.nanoTime();
        ((EditText) reply.findViewById(R.id.comment_edit)).setText(answer);
        reply.findViewById(R.id.comment_send).performClick();
        assertTrue(await(() -> !reply.isShowing(), 10000));
        TestSupport.fromPage(() -> news.initPopupWindow_Comment(id, text));
        // A second request after sending opens a new dialog rather than reusing the sent one.
        assertTrue(ShadowDialog.getLatestDialog() != reply && ShadowDialog.getLatestDialog().isShowing());
        NewsDetailActivity again = open(203, "空军飞行员的一天");
        js(again).getData_Reply();
        assertTrue(await(() -> pageCalls.contains("javascript:updateReply()"), 5000));
        // A fresh page loads both the comment and the reply to it.
        assertTrue(js(again).getNewReply().contains(answer) && js(again).getNewReply().contains(comment));
    }

    /** Collect and uncollect on the page and in the gallery; the list: open, edit (delete one), long-press delete, clear. */
    @Test
    public void favourites() throws Exception {
        NewsDetailActivity detail = open(101, "新型驱逐舰完成首次远海训练");
        detail.findViewById(R.id.favor_layout).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(detail, R.id.action_favor));
        // The page's collect call toggles the favourite off.
        TestSupport.fromPage(() -> js(detail).NewsCollect());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", text(detail, R.id.action_favor));
        assertFalse(new CollectDao(detail).isNewsCollected(101));
        // Collected again, so article 101 ends up in the list.
        detail.findViewById(R.id.favor_layout).performClick();

        NewsDetailActivity pictures = open(104, "三张图看懂舰载机起降");
        // The page's image tap opens the gallery, whose own button collects article 104.
        js(pictures).toTopic(0);
        assertTrue(await(() -> shadowOf(pictures).peekNextStartedActivity() != null, 2000));
        GallaryActivity gallery = (GallaryActivity) started(pictures);
        gallery.findViewById(R.id.favor_layout).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        NewsDetailActivity third = open(107, "无人机表演刷新纪录");
        // the page's script calls the bridge on a thread of its own
        ShadowToast.reset();
        Thread script = new Thread(js(third)::NewsCollect);
        script.start();
        script.join();
        assertTrue(TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertEquals("已收藏", text(third, R.id.action_favor));
        // Reopening 104 shows it as collected, as set from the gallery.
        assertEquals("已收藏", text(open(104, "三张图看懂舰载机起降"), R.id.action_favor));

        MyCollectListActivity list = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
        ListView rows = TestSupport.pullList(list);
        // Four adapter items, of which three are news rows, newest collected first.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4, 5000));
        assertEquals("[无人机表演刷新纪录, 三张图看懂舰载机起降, 新型驱逐舰完成首次远海训练]", titles(rows).toString());
        // A pull gesture on the list must end its loading state.
        TestSupport.pull(list, 60, 360);
        assertFalse("a pull ends", TestSupport.texts(rows).contains("拼命加载中..."));
        TestSupport.shot(list, "collect-list");

        // 编辑: each row gets a delete button
        list.findViewById(R.id.top_more_title).performClick();
        assertEquals("完成", text(list, R.id.top_more_title));
        TestSupport.settle(200);
        TestSupport.shot(list, "collect-edit");
        // Position 0 is the header, so position 1 is the newest favourite, article 107.
        rowView(rows, 1).findViewById(R.id.imageView_delete).performClick();
        assertFalse(new CollectDao(list).isNewsCollected(107));
        list.findViewById(R.id.top_more_title).performClick();
        assertEquals("[三张图看懂舰载机起降, 新型驱逐舰完成首次远海训练]", titles(rows).toString());

        // a row opens its article; a long press deletes that row or clears all
        rows.performItemClick(rowView(rows, 1), 1, 1);
        assertEquals(104, ((NewsBean) shadowOf(list).getNextStartedActivity().getSerializableExtra("news")).getNewsId().intValue());
        assertTrue("the long press is taken, so no tap follows",
                rows.getOnItemLongClickListener().onItemLongClick(rows, rowView(rows, 1), 1, 1));
        // The positive button deletes just that row; idling the looper runs the work the button
        // posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new CollectDao(list).isNewsCollected(104));
        assertEquals("[新型驱逐舰完成首次远海训练]", titles(rows).toString());
        rows.getOnItemLongClickListener().onItemLongClick(rows, rowView(rows, 1), 1, 1);
        // The negative button clears all favourites; the adapter keeps one item that is not a news
        // row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new CollectDao(list).getDataList(1, 100).size());
        assertEquals(1, rows.getAdapter().getCount());
        // with no favourites the loading picture goes too
        MyCollectListActivity empty = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
        // With nothing stored, the loading picture is hidden once the empty load ends.
        assertTrue(TestSupport.waitFor(() -> !empty.findViewById(R.id.detail_loading).isShown(), 5000));
    }

    /** The share dialog hands the article to the social stand-in or a chooser; each share is counted by the server. */
    @Test
    public void share() throws Exception {
        NewsDetailActivity detail = open(107, "无人机表演刷新纪录");
        // The count before any share, read from the toolbar.
        int shares = shares(detail);
        detail.findViewById(R.id.share_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.shot(dialog, "share");
        // The share dialog closes at once; the failure toast follows later, so the test waits for
        // it.
        dialog.findViewById(R.id.share_weixin).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // The page's share hook counts as a share too.
        TestSupport.fromPage(() -> js(detail).getShare(2));
        detail.findViewById(R.id.share_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space, then a link ending in the article id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("无人机表演刷新纪录 http://"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/?id=107"));
        // Three shares, the failed one included, give a count three higher on a new page.
        TestSupport.settle(500);
        assertEquals(shares + 3, shares(open(107, "无人机表演刷新纪录")));
    }

    /** 更多 → 举报 → a reason is sent; a second report of the article gets the server's refusal (the day limit: DataRulesTest). */
    @Test
    public void report() throws Exception {
        NewsDetailActivity detail = open(108, "老兵回忆：第一次站岗");
        Dialog reasons = reportDialog(detail);
        TestSupport.shot(reasons, "report");
        // Choosing a reason closes the dialog and sends the report.
        reasons.findViewById(R.id.textView_text3).performClick();
        assertFalse(reasons.isShowing());
        assertTrue(await(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A second report of the same article is refused by the server.
        reportDialog(detail).findViewById(R.id.textView_text1).performClick();
        assertTrue(await(() -> "请求失败，您已经举报过该内容".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * A list row opens the vote-detail page; the poll (type 51) is voted once, kept in VoteDao and counted;
     * an article opened from a subject (type 3) gets that subject's articles as related reading.
     */
    @Test
    public void voteDetailPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the poll row and the subject row must have loaded into the main screen's lists.
        assertTrue(TestSupport.waitFor(() -> listWith(main, "你支持把军事课列入中学必修课吗？") != null
                && listWith(main, "专题：远海训练全记录") != null, 15000));
        tap(listWith(main, "三张图看懂舰载机起降"), "三张图看懂舰载机起降");
        NewsVoteDetailActivity pictures = (NewsVoteDetailActivity) started(main);
        // A picture article opens the vote-detail page with type 2, and its poll block is empty.
        assertEquals(2, pictures.getIntent().getIntExtra("type", 0));
        assertEquals("file:///android_asset/newsvotecontent.html", pageCalls.get(0));
        assertEquals("三张图看懂舰载机起降", vjs(pictures).getTitle());
        assertEquals("", vjs(pictures).getNewsVote());
        // one fling past the article's end reads it: on leaving, it is not kept as unfinished
        NewsFragment.breakList.clear();
        // The page reports an article height of 300, and scrolling to 5000 goes past its end, so
        // stopping the screen must not add it to breakList.
        vjs(pictures).getArticleHeight(300);
        pictures.findViewById(R.id.pageWebView).scrollTo(0, 5000);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(pictures);
        assertTrue(NewsFragment.breakList.isEmpty());

        ListView rows = listWith(main, "你支持把军事课列入中学必修课吗？");
        tap(rows, "你支持把军事课列入中学必修课吗？");
        NewsVoteDetailActivity vote = (NewsVoteDetailActivity) started(main);
        assertEquals(51, vote.getIntent().getIntExtra("type", 0));
        NewsVoteDetailPageJavaScriptInterface news = vjs(vote);
        assertTrue(news.getNewsVote().contains("publishVote(this,1,1)\">支持</a>") && news.getNewsVote().contains(">反对</a>"));
        TestSupport.shot(vote, "poll");
        // A vote is stored in VoteDao under article 103.
        news.newsVotePublish(1, 1);
        assertEquals(1, new VoteDao(vote).getNewsVote(103));
        // The voter count shown right after voting; the page reopened after the count request
        // shows one more.
        int voters = count(news.getNewsVote(), "已有(\\d+)人参与投票");
        TestSupport.settle(500);
        tap(rows, "你支持把军事课列入中学必修课吗？");
        assertEquals(voters + 1, count(vjs(started(main)).getNewsVote(), "已有(\\d+)人参与投票"));

        // the subject row opens its list; an article there opens with the subject (type 3)
        tap(listWith(main, "专题：远海训练全记录"), "专题：远海训练全记录");
        Activity subject = started(main);
        ListView articles = TestSupport.pullList(subject);
        // Row index above 0, since the subject list's row 0 is not this article.
        assertTrue(TestSupport.waitFor(() -> TestSupport.row(articles, "新型驱逐舰完成首次远海训练") > 0, 10000));
        tap(articles, "新型驱逐舰完成首次远海训练");
        NewsVoteDetailActivity inSubject = (NewsVoteDetailActivity) started(subject);
        assertEquals(3, inSubject.getIntent().getIntExtra("type", 0));
        String related = vjs(inSubject).getRelation();
        // Related reading comes from the subject's articles, not from the article's usual related
        // list.
        assertTrue(related.contains("陆军合成营实弹演练") && !related.contains("多国海军举行联合演习"));

        // the page's hooks, called from its script thread: 更多 (share), 收藏, comment (twice); and a failed request
        // for more comments changes nothing
        NewsVoteDetailPageJavaScriptInterface page = vjs(inSubject);
        TestSupport.fromPage(() -> page.getShare(4));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogShare && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.fromPage(page::NewsCollect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        TestSupport.login("13900139000", "654321");
        // The comment hook opens its dialog again after the first one is dismissed.
        for (int i = 0; i < 2; i++) {
            TestSupport.fromPage(() -> page.initPopupWindow_Comment(0, "x"));
            assertTrue(ShadowDialog.getLatestDialog() instanceof DialogComment && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The failed request leaves the replies as they were, and the next one loads them.
        TestSupport.offline(page::getData_Reply);
        page.getData_Reply();
        assertTrue(await(() -> page.getNewReply().contains("补给那张图很震撼。"), 5000));
    }

    /** Server text lands in the pages' HTML as text: tag names, related titles and pictures, poll options. */
    @Test
    public void serverTextInPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The raw answer is edited before parsing, so the server's text can carry quotes and an
        // ampersand.
        JSONObject answer = TestSupport.answer((ok, err) -> NewsApi.getNewsDetail(101, ok, err));
        JSONArray lists = answer.getJSONObject("Data").getJSONArray("RelatedList");
        lists.getJSONObject(0).getJSONArray("List").getJSONObject(0).put("Name", "\"辽宁\"舰");
        lists.getJSONObject(1).getJSONArray("List").getJSONObject(0).put("Name", "\"辽宁\"舰出港")
                .put("PicList", new JSONArray().put("http://img.news-service.example/img/pic1.png?w=1&h=1"));
        NewsDetailBean detail = NewsApi.getNewsDetail(answer);
        // Within the tag's search call, each quote becomes &quot; with a backslash before the
        // ampersand; in the shown text it is &quot; alone.
        String tag = "toSearch(\"\\&quot;辽宁\\&quot;舰\")'>&quot;辽宁&quot;舰</a>";
        // The ampersand in the picture URL becomes &amp; and the quotes in the related title
        // become &quot;.
        String item = "pic1.png?w=1&amp;h=1\" /></div><h2>&quot;辽宁&quot;舰出港</h2>";
        NewsDetailPageJavaScriptInterface news = new NewsDetailPageJavaScriptInterface(activity, new WebView(activity), detail, null, null);
        assertTrue(news.getBody().contains(tag) && news.getRelation().contains(item));
        PushDetailPagejavaScriptInterface push = new PushDetailPagejavaScriptInterface(activity, new WebView(activity), detail);
        // The type 2 related items are handed to the push bridge, which shows them as more related
        // reading.
        push.appendRelation(new ArrayList<RelevantBean>(detail.getRelatedstemList().get(1).getDataList()));
        assertTrue(push.getBody().contains(tag) && push.getMoreRelation().contains(item));
        assertTrue(new NewsVoteDetailPageJavaScriptInterface(activity, new WebView(activity), detail, null, null).getRelation().contains(item));
        NewsDetailBean poll = NewsApi.getNewsDetail(TestSupport.answer((ok, err) -> NewsApi.getNewsVoteDetail(103, ok, err)));
        poll.getVoteList().get(0).setContent("支持\"必修\"");
        String vote = new NewsVoteDetailPageJavaScriptInterface(activity, new WebView(activity), poll, null, null).getNewsVote();
        // Quotes in a poll option are escaped the same way.
        assertTrue(vote, vote.contains(",1)\">支持&quot;必修&quot;</a>"));
    }

    /** The gallery from a page's image: caption i/N, swipe, save, comment, share, all comments, bars on a tap. */
    @Test
    public void gallery() throws Exception {
        NewsDetailActivity detail = open(101, "新型驱逐舰完成首次远海训练");
        js(detail).toTopic(1);
        assertTrue(await(() -> shadowOf(detail).peekNextStartedActivity() != null, 2000));
        GallaryActivity gallery = (GallaryActivity) started(detail);
        // The caption is index/total, two spaces, then the image text.
        assertTrue(TestSupport.waitFor(() -> text(gallery, R.id.textView_info).equals("1/2  驱逐舰编队航行中"), 5000));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals("2/2  海上补给", text(gallery, R.id.textView_info));
        String url = "http://img.news-service.example/img/pic2.png";
        // Saving needs the image in the disk cache, so the test waits for it there.
        assertTrue(TestSupport.waitFor(() -> DiskCacheUtils.findInCache(url,
                ImageLoader.getInstance().getDiskCache()) != null, 10000));
        TestSupport.settle(300);
        TestSupport.shot(gallery, "gallery");
        gallery.findViewById(R.id.ImageView_down_icon).performClick();
        assertEquals("图片已保存,请到SD卡tiexue目录下查看", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "tiexue").listFiles();
        // Exactly one non-empty file lands in the "tiexue" folder of external storage.
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);

        TestSupport.login("13800138000", "123456");
        gallery.findViewById(R.id.write_comment_layout).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("图集真清楚");
        comment.findViewById(R.id.comment_send).performClick();
        assertTrue(await(() -> !comment.isShowing(), 10000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.ImageView_share_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qzone).performClick();
        assertTrue(await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 2000));
        gallery.findViewById(R.id.view_comment_layout).performClick();
        // All comments opens a screen with the article id.
        assertEquals(101, shadowOf(gallery).getNextStartedActivity().getIntExtra("id", 0));

        // A tap on the image hides the bars; a second tap shows them again.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.layout_toolbar).getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textView_info).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static NewsVoteDetailPageJavaScriptInterface vjs(Activity detail) {
        // The bridge the vote-detail page registered under "news".
        return (NewsVoteDetailPageJavaScriptInterface) shadowOf((WebView) detail.findViewById(R.id.pageWebView))
                .getJavascriptInterface("news");
    }

    private static Dialog reportDialog(NewsDetailActivity detail) {
        detail.findViewById(R.id.top_more_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_report).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The share count the page's toolbar shows (0 while it shows the word 分享). */
    private static int shares(Activity detail) {
        // Reads 0 while the count view is not VISIBLE.
        return detail.findViewById(R.id.action_share).getVisibility() == View.VISIBLE
                ? Integer.parseInt(text(detail, R.id.action_share)) : 0;
    }

    /** The list on the screen that holds a news row with this title, or null. */
    private static ListView listWith(Activity screen, String title) {
        // Walks every ListView under the screen's decor view.
        for (ListView list : TestSupport.lists(screen.getWindow().getDecorView())) {
            if (TestSupport.row(list, title) >= 0) {
                return list;
            }
        }
        return null;
    }

    private static void tap(ListView list, String title) {
        int at = TestSupport.row(list, title);
        // A fresh row view is built for the click; the position and id passed are both the row
        // index.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    /** The titles of the news rows a list shows. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsBean) {
                titles.add(((NewsBean) item).getTitle());
            }
        }
        return titles;
    }

    /** The laid-out row at a list position (header included). */
    private static View rowView(ListView list, int position) {
        // Measures and lays the list out at 480 by 800 so its children exist; the child index is
        // the position minus the first visible one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int count(String html, String regex) {
        // Returns group 1 of the first match; with no match, the assertion fails with the HTML as
        // its message.
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(html, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** Opens the article as a related-article tap or a push does, and waits for its page. */
    private NewsDetailActivity open(int id, String title) {
        // Started from the application context, so started reads the application's next started
        // intent.
        ActivityJumpControl.getInstance(RuntimeEnvironment.getApplication()).gotoNewsDetail(id, title);
        return (NewsDetailActivity) started(RuntimeEnvironment.getApplication());
    }

    /** Builds the screen the context started last, and waits for its page when it has one. */
    private Activity started(android.content.Context from) {
        // An Activity reports its own started intents; any other context goes through the
        // application.
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        Activity screen;
        try {
            // The screen's class is loaded by the component name and built with the same intent.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        View web = screen.findViewById(R.id.pageWebView);
        if (web instanceof WebView) {
            page = (WebView) web;
            // Clearing here limits pageCalls to loads of this screen's page.
            pageCalls.clear();
            View reload = screen.findViewById(R.id.textView_reload);
            // The screen is ready once the bridge is registered, or once the reload text shows
            // after a failed load.
            assertTrue(await(() -> shadowOf(page).getJavascriptInterface("news") != null || reload.isShown(), 10000));
            if (shadowOf(page).getWebChromeClient() != null) {
                // the browser reports the page loaded
                shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
            }
        }
        return screen;
    }

    private static NewsDetailPageJavaScriptInterface js(Activity detail) {
        return (NewsDetailPageJavaScriptInterface) shadowOf((WebView) detail.findViewById(R.id.pageWebView))
                .getJavascriptInterface("news");
    }

    private String last() {
        // Returns an empty string when nothing has been noted.
        return pageCalls.isEmpty() ? "" : pageCalls.get(pageCalls.size() - 1);
    }

    /** Runs the main looper task by task, noting each URL the page is given, until cond holds. */
    private boolean await(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Notes the URL already loaded before any task runs.
        note();
        while (true) {
            // Every runnable task is drained first, noting the URL after each one, so no call
            // between two loads is missed.
            while (!looper.isIdle()) {
                looper.runOneTask();
                note();
            }
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The fake clock moves 10 ms so delayed tasks come due, and the real 20 ms sleep lets
            // background threads such as network calls progress.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void note() {
        String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
        // A URL equal to the last noted one is not added again, so the same URL loaded twice in a
        // row is recorded once.
        if (url != null && !url.equals(last())) {
            pageCalls.add(url);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String asset(String name) throws Exception {
        try (Scanner in = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(name), "UTF-8")) {
            // The \A delimiter makes next return the whole stream as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    /** A horizontal swipe across the screen from x1 to x2 in 60 ms. */
    private static void fling(Activity screen, float x1, float x2) {
        // Two moves at one and two thirds of the way, with y drifting 5 px; for example 400 to 100
        // moves through 300 and 200.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (2 * x1 + x2) / 3, 302, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x1 + 2 * x2) / 3, 304, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, 305, 0));
    }
}
