/*
 * Checks the app's data rules against the shared news server that TestSupport.startServer brings
 * up before each test. The rules covered are list and detail parsing through NewsApi, favourites
 * in CollectDao, votes remembered by the JavaScript bridges, the daily report limit kept in
 * PreferenceController, the guest fallback of UserStatusUtil, and the JSON and date helpers. Most
 * tests get a raw JSONObject from TestSupport.answer, which hands a NewsApi request its success
 * and error callbacks, and then feed that answer to the parsing methods. The vote and report tests
 * build a bare Robolectric Activity to host the bridges and dialogs.
 */
package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.api.bean.ReplyList;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.controller.PreferenceController;
import com.gallador.mobile.topnews.db.dao.CollectDao;
import com.gallador.mobile.topnews.dialog.DialogDetailReport;
import com.gallador.mobile.topnews.ui.NewsVoteDetailPageJavaScriptInterface;
import com.gallador.mobile.topnews.ui.PushDetailPagejavaScriptInterface;
import com.gallador.mobile.topnews.utils.DateTimeUtils;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The data rules the jobs rest on: parsing the server's answers, favourites, remembered votes, the report limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the same sandbox as the other tests, so one news server serves them all
public class DataRulesTest {

    private NewsApplication app;
    /**
     * The same PreferenceController the report dialog and user lookup work through, so assertions
     * on it see their effects.
     */
    private PreferenceController prefs;

    @Before
    public void setUp() {
        // The server is started first, so every request made through the application in the test
        // body reaches it.
        TestSupport.startServer();
        app = NewsApplication.getInstance();
        prefs = app.getPreferenceController();
    }

    /** A list page parses newest first, an essence item keeps its "null" marks, and favourites store and list back. */
    @Test
    public void listParseAndFavourites() throws Exception {
        // Page 1 of channel "0", parsed into NewsBeans; the count of six and the first item's
        // fields are what the server serves for this request.
        List<NewsBean> list = NewsApi.getNewsBeanList(TestSupport.answer((ok, err) -> NewsApi.getNewsBeanList(1, 1, "0", ok, err)))
                .getDataList();
        assertEquals(6, list.size());
        NewsBean first = list.get(0);
        assertEquals(101, first.getNewsId().intValue());
        assertEquals("新型驱逐舰完成首次远海训练", first.getTitle());
        assertEquals("海军新闻", first.getFromName());
        assertEquals(11, first.getFromId());
        assertEquals(1, first.getPicList().size());
        assertTrue(first.getPicList().get(0).endsWith("/img/pic1.png"));
        // Each neighbouring pair must be in non-increasing publish time, which checks newest-first
        // without knowing the exact times.
        for (int i = 1; i < list.size(); i++) {
            assertTrue(list.get(i - 1).getPublishTime() >= list.get(i).getPublishTime());
        }
        // An answer carrying only an ok flag and no data parses to an empty list, not to null or
        // an exception.
        assertTrue(NewsApi.getNewsBeanList(new JSONObject().put("ok", "true")).getDataList().isEmpty());
        NewsBean essence = NewsApi.getNewsBeanList(TestSupport.answer((ok, err) -> NewsApi.getEssenceList(1, 1, "0", ok, err)))
                .getDataList().get(0);
        // The literal text "null" survives as the value, not as a Java null or empty string; the
        // favourites round trip below checks it survives storage too.
        assertEquals("null", essence.getSource());
        assertEquals("null", essence.getFromName());

        // favourites are stored as NewsBean.toJson (as the detail screens do) and read back newest first
        CollectDao favourites = new CollectDao(app);
        // Four list items and then the essence item, added in that order, so the essence item is
        // the newest favourite and the first list item the oldest.
        List<NewsBean> stored = new ArrayList<NewsBean>(list.subList(0, 4));
        stored.add(essence);
        for (NewsBean news : stored) {
            favourites.add(news.getNewsId(), news.toJson().toString());
        }
        // The two arguments are 1-based row bounds, as the sizes show: rows 1 to 3 give three
        // entries, and rows 4 to 6 give the remaining two of five.
        List<String> page1 = favourites.getDataList(1, 3);
        List<String> page2 = favourites.getDataList(4, 6);
        assertEquals(3, page1.size());
        assertEquals(2, page2.size());
        // Newest first: the last added item is row 1, and the first added item is row 5, which is
        // the second entry of page 2.
        assertEquals(essence.toJson().toString(), page1.get(0));
        assertEquals(first.toJson().toString(), page2.get(1));
        // The stored JSON parses back into an equal-looking NewsBean, so toJson and parse must
        // agree field by field for the checks below.
        NewsBean back = NewsBean.parse(new JSONObject(page1.get(0)));
        assertEquals("null", back.getSource());
        assertEquals("null", back.getFromName());
        // The two ids are checked together: their sum must be zero for the parsed essence item.
        assertEquals(0, back.getFromId() + back.getPublisherId());
        assertEquals(essence.getPublishTime(), back.getPublishTime());
        assertEquals(essence.getPicList(), back.getPicList());
        // collecting again moves it to the top, once
        favourites.add(first.getNewsId(), first.toJson().toString());
        assertEquals(first.getTitle(), NewsBean.parse(new JSONObject(favourites.getDataList(1, 1).get(0))).getTitle());
        // Still five rows, so collecting an id that is already stored replaces its row rather than
        // adding a second one.
        assertEquals(5, favourites.getDataList(1, 100).size());
        favourites.deleteNews(first.getNewsId());
        assertFalse(favourites.isNewsCollected(first.getNewsId()));
        assertTrue(favourites.isNewsCollected(essence.getNewsId()));
        assertEquals(4, favourites.getDataList(1, 100).size());
        // After clearing, any page is empty rather than null.
        favourites.clearNews();
        assertTrue(favourites.getDataList(1, 100).isEmpty());
    }

    /** A detail answer (NewsApi.getNewsDetail(JSONObject)) and a comment page (ReplyList.parse). */
    @Test
    public void detailAndReplyParse() throws Exception {
        NewsDetailBean detail = NewsApi.getNewsDetail(TestSupport.answer((ok, err) -> NewsApi.getNewsDetail(101, ok, err)));
        assertEquals(101, detail.getNewsId().intValue());
        assertEquals("新型驱逐舰完成首次远海训练", detail.getTitle());
        // The original HTML is kept as served, paragraph tags and image placeholder ids included.
        assertTrue(detail.getOriginalContent().contains("<p>编队于本月初从母港出发，连续航行二十天。</p>"));
        assertTrue(detail.getOriginalContent().contains("id=\"img_1\""));
        assertEquals(2, detail.getContentList().size());
        assertTrue(detail.getContentList().get(1).getImg().endsWith("/img/pic2.png"));
        assertEquals("海上补给", detail.getImageDetailList().get(1).getText());
        // Related entry 0 is of type 1 and holds named items; entry 1 is of type 2; DetailTest's
        // pages show the first as search tags and the second as related reading.
        assertEquals(1, detail.getRelatedstemList().get(0).getType());
        assertEquals("海军", detail.getRelatedstemList().get(0).getDataList().get(0).getName());
        assertEquals(2, detail.getRelatedstemList().get(1).getType());
        assertTrue(detail.getRelatedstemList().get(1).getDataList().size() > 0);
        List<ReplyBean> hot = detail.getRepliesItemList();
        // Hot replies come in non-increasing like count.
        for (int i = 1; i < hot.size(); i++) {
            assertTrue(hot.get(i - 1).getDingCount() >= hot.get(i).getDingCount());
        }

        ReplyList replies = ReplyList.parse(TestSupport.answer((ok, err) -> NewsApi.getNewsReplyList(101, 1, ok, err)));
        ReplyBean top = null;
        ReplyBean answerTo = null;
        // Every reply on the page must belong to article 101; replies 1 and 3 are picked out for
        // the checks below.
        for (ReplyBean reply : replies.getDataList()) {
            assertEquals(101, reply.getArticleId());
            if (reply.getId() == 1) {
                top = reply;
            } else if (reply.getId() == 3) {
                answerTo = reply;
            }
        }
        assertEquals("这才是真正的远海能力！", top.getContent());
        assertEquals("老兵张三", top.getPublisherName());
        // Reply 3 answers reply 1 and carries that comment's id and author name.
        assertEquals(1, answerTo.getTargetCommentId());
        assertEquals("老兵张三", answerTo.getTargetUserName());
        // Reply 3 sits above reply 1 on the page.
        assertTrue(replies.getDataList().indexOf(answerTo) < replies.getDataList().indexOf(top));
    }

    /** Article votes (NewsVoteDao), comment likes (NewsCommentVoteDao) and poll votes (VoteDao) show again on the next opening. */
    @Test
    public void votesAreRemembered() throws Exception {
        // A bare activity is enough to host the bridges and WebViews.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDetailBean article = NewsApi.getNewsDetail(TestSupport.answer((ok, err) -> NewsApi.getNewsDetail(101, ok, err)));
        NewsDetailBean other = NewsApi.getNewsDetail(TestSupport.answer((ok, err) -> NewsApi.getNewsDetail(104, ok, err)));
        PushDetailPagejavaScriptInterface page = new PushDetailPagejavaScriptInterface(activity, new WebView(activity), article);
        assertFalse(page.getVotes().contains("selected"));
        // An up vote on the article, then a like on comment 1.
        page.dingthreadOp(1);
        page.dingOp(1);
        // A fresh bridge for the same article reads the stored votes back, as a reopened page
        // would.
        PushDetailPagejavaScriptInterface again = new PushDetailPagejavaScriptInterface(activity, new WebView(activity), article);
        assertTrue(again.getVotes().contains("class=\"up up-selected\""));
        String hot = again.getHotReply();
        assertTrue(hot.contains("class=\"ding-btn ding-btn-selected\""));
        // Comment 2 still offers its like handler, so only the liked comment is marked.
        assertTrue(hot.contains("dingComment(this,2)"));
        // Votes are kept per article id, so article 104 shows none.
        assertFalse(new PushDetailPagejavaScriptInterface(activity, new WebView(activity), other).getVotes().contains("selected"));
        // A down vote through the second bridge replaces the up vote, and the first bridge sees
        // it, so getVotes reads the shared store on each call.
        again.dingthreadOp(2);
        assertTrue(page.getVotes().contains("class=\"down down-selected\""));

        NewsDetailBean poll = NewsApi.getNewsDetail(TestSupport.answer((ok, err) -> NewsApi.getNewsVoteDetail(103, ok, err)));
        NewsVoteDetailPageJavaScriptInterface vote = new NewsVoteDetailPageJavaScriptInterface(activity,
                new WebView(activity), poll, null, null);
        // Before voting, each option carries a publishVote click handler.
        assertTrue(vote.getNewsVote().contains("publishVote(this,1,1)"));
        vote.newsVotePublish(1, 1);
        String result = new NewsVoteDetailPageJavaScriptInterface(activity, new WebView(activity), poll, null, null)
                .getNewsVote();
        // After a vote, the poll shows results only, without click handlers.
        assertFalse(result.contains("publishVote"));
        int support = poll.getVoteList().get(0).getSupportNum();
        int against = poll.getVoteList().get(1).getSupportNum();
        // The share is support over total, rounded: for example 3 support and 1 against give
        // Math.round(75.0), shown as 75%.
        assertTrue(result.contains("<span>" + Math.round(support * 100f / (support + against)) + "%</span>"));
        assertTrue(result.contains("已有" + (support + against) + "人参与投票"));
    }

    /** DialogDetailReport: the day's first report and ten more are sent; then reports stop until the next day. */
    @Test
    public void reportLimitPerDay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDetailBean detail = NewsApi.getNewsDetail(TestSupport.answer((ok, err) -> NewsApi.getNewsDetail(104, ok, err)));
        // The five reason views of the report dialog, cycled through by the loops below.
        int[] options = { R.id.textView_text1, R.id.textView_text2, R.id.textView_text3, R.id.textView_text4,
                R.id.textView_text5 };
        // Eleven reports are all sent; after report i+1 the stored count is i, so the day's first
        // report leaves it at 0 and each later one adds 1.
        for (int i = 0; i < 11; i++) {
            assertTrue("report " + (i + 1) + " was not sent", report(activity, detail, options[i % 5]));
            assertEquals(i, prefs.getReportCount());
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The last report time falls on today's date.
        assertEquals(today, new SimpleDateFormat("yyyy-MM-dd").format(new Date(prefs.getLastReportTime())));
        for (int i = 0; i < 5; i++) {
            // Reports 12 to 16 are refused at once, with no request; their toast uses a full-width
            // exclamation mark, unlike the server's reply text, so the two can be told apart.
            assertFalse("report " + (12 + i) + " was sent", report(activity, detail, options[i]));
            assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, prefs.getReportCount());
        // Past the limit, the count is back at 0 and the last report time lies ahead of now.
        assertTrue(prefs.getLastReportTime() > System.currentTimeMillis());
    }

    /** UserStatusUtil.getUser never returns null: no or unreadable account info gives an unsigned guest. */
    @Test
    public void userFallback() throws Exception {
        UserBean user = UserStatusUtil.getUser();
        assertTrue(user.getId() > 0);
        // The signed-in user's token is the "Token" field of the stored account JSON.
        assertEquals(new JSONObject(prefs.getAccountUserInfo()).getString("Token"), user.getToken());
        // Both an empty string and broken JSON give a guest with id 0, a null token and token type
        // "0".
        for (String stored : new String[] { "", "{not json" }) {
            prefs.saveAccountUserInfo(stored);
            UserBean none = UserStatusUtil.getUser();
            assertNotNull(none);
            assertEquals(0, none.getId());
            assertNull(none.getToken());
            assertEquals("0", none.getTokenType());
        }
        // a list request without a token signs a new guest in
        TestSupport.answer((ok, err) -> NewsApi.getNewsBeanList(1, 1, "0", ok, err));
        // The guest sign-in finishes after the list answer, so the test polls up to ten seconds
        // for a positive id.
        assertTrue(TestSupport.waitFor(() -> UserStatusUtil.getUser().getId() > 0, 10000));
        // The new guest's id differs from the earlier account's.
        assertTrue(UserStatusUtil.getUser().getId() != user.getId());
    }

    /** JSONUtils' defaults and DateTimeUtils.getDateDiff's ranges. */
    @Test
    public void jsonDefaultsAndDateRanges() throws Exception {
        // One object holds each case the helpers meet: a string, a JSON null, a numeric string, a
        // non-numeric string, an object and a number.
        JSONObject obj = new JSONObject("{\"s\":\"x\",\"n\":null,\"i\":\"12\",\"bad\":\"abc\",\"o\":{\"k\":1},\"num\":5}");
        assertEquals("x", JSONUtils.getString(obj, "s", "d"));
        assertEquals("d", JSONUtils.getString(obj, "n", "d"));
        assertEquals("d", JSONUtils.getString(obj, "missing", "d"));
        // A number is returned as its text.
        assertEquals("5", JSONUtils.getString(obj, "num", "d"));
        assertEquals("d", JSONUtils.getString(null, "s", "d"));
        assertEquals(12, JSONUtils.getInt(obj, "i", -1));
        // Text that does not parse as a number, and a JSON null, both give the default.
        assertEquals(-1, JSONUtils.getInt(obj, "bad", -1));
        assertEquals(-1, JSONUtils.getInt(obj, "n", -1));
        assertEquals(1, JSONUtils.getJSONObject(obj, "o", null).getInt("k"));
        // A value of the wrong type gives the default, here null.
        assertNull(JSONUtils.getJSONObject(obj, "s", null));
        assertNull(JSONUtils.getJSONObject(null, "o", null));

        long second = 1000L;
        long minute = 60 * second;
        long hour = 60 * minute;
        long day = 24 * hour;
        // The ranges as checked: under a minute gives 刚刚, then minutes up to 59, hours up to 23,
        // days up to 6, and from seven days on the plain date.
        assertEquals("刚刚", DateTimeUtils.getDateDiff(ago(30 * second)));
        assertEquals("1分钟前", DateTimeUtils.getDateDiff(ago(minute + 5 * second)));
        assertEquals("59分钟前", DateTimeUtils.getDateDiff(ago(59 * minute + 5 * second)));
        assertEquals("1小时前", DateTimeUtils.getDateDiff(ago(hour + minute)));
        assertEquals("23小时前", DateTimeUtils.getDateDiff(ago(23 * hour + 59 * minute)));
        assertEquals("1天前", DateTimeUtils.getDateDiff(ago(day + minute)));
        assertEquals("6天前", DateTimeUtils.getDateDiff(ago(7 * day - minute)));
        // The expected date is computed from the same offset, seven days and a minute back, as the
        // next call's input.
        long old = System.currentTimeMillis() - 7 * day - minute;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old)), DateTimeUtils.getDateDiff(ago(7 * day + minute)));
        // Text that is not a timestamp comes back unchanged.
        assertEquals("昨天", DateTimeUtils.getDateDiff("昨天"));
    }

    // ------------------------------------------------------------------------------------------

    private static String ago(long millis) {
        // A "yyyy-MM-dd HH:mm:ss" timestamp the given number of milliseconds before now, the input
        // form getDateDiff is given.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
    }

    /** Reports through a newly opened DialogDetailReport; true when the report went to the server. */
    private static boolean report(Activity activity, NewsDetailBean detail, int option) {
        DialogDetailReport dialog = new DialogDetailReport(activity, R.style.umeng_socialize_popup_dialog, detail);
        dialog.show();
        // If the click itself raises a toast before any server round trip, the dialog refused the
        // report locally.
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(option).performClick();
        // The dialog closes on either path.
        assertFalse(dialog.isShowing());
        if (ShadowToast.shownToastCount() > toasts) {
            return false;
        }
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000));
        String answer = ShadowToast.getTextOfLatestToast();
        // Repeat reports of article 104 get the server's refusal text but still count as sent.
        assertTrue(answer, answer.equals("举报成功!") || answer.equals("请求失败，您已经举报过该内容"));
        return true;
    }
}
