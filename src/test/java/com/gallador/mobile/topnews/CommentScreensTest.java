package com.gallador.mobile.topnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.api.bean.ReplyList;
import com.gallador.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.ui.activity.CommentActivity;
import com.gallador.mobile.topnews.ui.activity.NoticeActivity;
import com.gallador.mobile.topnews.ui.activity.NoticeDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** All comments and the comment detail; messages and the user's own comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentScreensTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * All comments of an article, page by page to the end; a row opens its detail with its replies, where a
     * reply is liked through UserOptHandler (once) and 写回复 opens the reply box.
     */
    @Test
    public void allCommentsAndCommentDetail() throws Exception {
        TestSupport.login("13900139000", "654321");
        int newest = 0;
        for (int floor = 1; floor <= 11; floor++) {
            newest = publish(403, 21, "第" + floor + "楼");
        }
        publish(newest, 22, "楼下回复");

        // GallaryActivity's 查看评论 opens CommentActivity with the article's id; here first with no network, then
        // a tap on 加载失败，点击重试 loads the comments and shows the list.
        ShadowToast.reset();
        TestSupport.network(false);
        Activity comments;
        try {
            comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", 403)).setup().get();
            assertTrue(TestSupport.waitFor(() -> "请求失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            TestSupport.network(true);
        }
        ShadowToast.reset();
        comments.findViewById(R.id.lading_progress).performClick();
        ListView list = TestSupport.pullList(comments);
        // Newest first, replies included: the reply and 第11楼 … 第3楼 make the first page.
        assertTrue(TestSupport.waitFor(() -> row(list, "第3楼") > 0, 10000));
        assertTrue("the list is shown", list.isShown());
        assertEquals("one page", -1, row(list, "第2楼"));
        TestSupport.shot(comments, "comments");
        // Scrolling to the end loads the next page; at the end of that one, an empty page says 到底了.
        list.setSelection(list.getCount() - 1);
        assertTrue(TestSupport.waitFor(() -> row(list, "第1楼") > 0, 10000));
        list.setSelection(list.getCount() - 1);
        assertTrue(TestSupport.waitFor(() -> "到底了".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // At the end a pull up asks for nothing more, and a pull down still loads the first page again.
        TestSupport.pull(comments, 360, 60);
        list.setSelection(0);
        TestSupport.settle(300);
        TestSupport.pull(comments, 60, 360);
        assertTrue(TestSupport.waitFor(() -> row(list, "第1楼") < 0 && row(list, "第3楼") > 0, 10000));
        int position = row(list, "第11楼");
        assertEquals(2, position);
        // and the end of the list loads the next page again
        list.setSelection(list.getCount() - 1);
        assertTrue(TestSupport.waitFor(() -> row(list, "第1楼") > 0, 10000));

        list.setSelection(0);
        TestSupport.settle(300);
        // 顶 on a comment is stored and sent; the row bound again (as after scrolling) still shows it, and bound
        // to a comment not liked, shows that one not liked.
        int liked = row(list, "第10楼");
        int comment = ((ReplyBean) list.getItemAtPosition(liked)).getId();
        View likedRow = list.getChildAt(liked - list.getFirstVisiblePosition());
        likedRow.findViewById(R.id.ding_layout).performClick();
        assertTrue(TestSupport.waitFor(() -> dingCount(comment) == 1, 10000));
        list.getAdapter().getView(liked, likedRow, list);
        assertEquals("1", ((TextView) likedRow.findViewById(R.id.dingCount)).getText().toString());
        assertFalse(likedRow.findViewById(R.id.ding_layout).hasOnClickListeners());
        list.getAdapter().getView(liked + 1, likedRow, list);
        assertEquals(comments.getResources().getColor(R.color.item_time),
                ((TextView) likedRow.findViewById(R.id.dingCount)).getCurrentTextColor());
        publish(newest, 22, "楼下回复二");
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Activity detail = TestSupport.next(comments, NoticeDetailActivity.class);
        assertEquals(newest, ((ApiMessageBean) detail.getIntent().getSerializableExtra("msg")).getID());
        ListView replies = TestSupport.pullList(detail);
        assertTrue(TestSupport.waitFor(() -> row(replies, "楼下回复") > 0, 10000));
        assertEquals("第11楼", ((TextView) detail.findViewById(R.id.comment_content)).getText().toString());
        View replyRow = replies.getChildAt(row(replies, "楼下回复") - replies.getFirstVisiblePosition());
        TextView count = (TextView) replyRow.findViewById(R.id.dingCount);
        assertEquals("0", count.getText().toString());
        replyRow.findViewById(R.id.ding_layout).performClick();
        assertEquals("1", count.getText().toString());
        TestSupport.settle(300);
        int reply = newest + 1;
        assertNotEquals(0, new NewsCommentVoteDao(detail).getCommentVote(reply));
        assertTrue(TestSupport.waitFor(() -> dingCount(reply) == 1, 10000));
        replyRow.findViewById(R.id.ding_layout).performClick();
        TestSupport.settle(500);
        assertEquals("liked once only", 1, dingCount(reply));
        TestSupport.shot(detail, "comment-detail");
        // The liked reply bound again keeps its count; the row bound to the other reply, with pictures off on a
        // mobile network, shows it not liked and without the first one's avatar.
        int first = row(replies, "楼下回复");
        View shown = replies.getChildAt(first - replies.getFirstVisiblePosition());
        ImageView avatar = (ImageView) shown.findViewById(R.id.item_userface);
        assertTrue(TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable, 5000));
        replies.getAdapter().getView(first, shown, replies);
        assertEquals("1", ((TextView) shown.findViewById(R.id.dingCount)).getText().toString());
        NewsApplication.getInstance().picMode = false;
        replies.getAdapter().getView(row(replies, "楼下回复二"), shown, replies);
        NewsApplication.getInstance().picMode = true;
        assertEquals(detail.getResources().getColor(R.color.item_time), ((TextView) shown.findViewById(R.id.dingCount)).getCurrentTextColor());
        assertFalse(avatar.getDrawable() instanceof BitmapDrawable);

        detail.findViewById(R.id.reply_box).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogComment);
    }

    /** 消息 lists the replies to the user's comments; 我的评论 lists the user's comments, and 删除 deletes one. */
    @Test
    public void messagesAndOwnComments() throws Exception {
        TestSupport.login("13800138000", "123456");
        String mine = "删除测试" + System.nanoTime();
        publish(201, 21, mine);

        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView messages = (ListView) notice.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> row(messages, "同意，期待下一次训练。") > 0, 10000));
        int message = row(messages, "同意，期待下一次训练。");
        messages.setSelection(message);
        TestSupport.settle(300);
        assertTrue(TestSupport.texts(messages).containsAll(List.of("军迷小王", "回复我的评论：这才是真正的远海能力！")));
        TestSupport.shot(notice, "messages");
        // the loading row under the last message is no message
        messages.performItemClick(null, messages.getCount() - 1, 0);
        messages.performItemClick(messages.getChildAt(message - messages.getFirstVisiblePosition()), message, message);
        Intent open = shadowOf(notice).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, ((ApiMessageBean) open.getSerializableExtra("msg")).getTopCommentId());

        notice.findViewById(R.id.home_reply_button).performClick();
        TestSupport.settle(500);
        // the 我的评论 page's list: the second of the two pages' lists
        ListView ownList = TestSupport.lists(notice.getWindow().getDecorView()).get(1);
        assertTrue(TestSupport.waitFor(() -> row(ownList, mine) > 0, 10000));
        TestSupport.shot(notice, "own-comments");
        int rows = ownList.getCount();
        int position = row(ownList, mine);
        ownList.getChildAt(position - ownList.getFirstVisiblePosition()).findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm).performClick();
        TestSupport.settle(300);
        assertEquals(-1, row(ownList, mine));
        assertEquals(rows - 1, ownList.getCount());
        assertTrue(TestSupport.waitFor(() -> !ownComments().contains(mine), 10000));

        // The short list found its end (到底了) at once. After that only a pull-down is left: it brings a
        // new comment, and the end is looked for again.
        pullUp(ownList);
        TestSupport.settle(300);
        assertFalse(TestSupport.texts((View) ownList.getParent()).contains("拼命加载中..."));
        String later = "新评论" + System.nanoTime();
        publish(201, 21, later);
        ownList.setSelection(0);
        TestSupport.settle(300);
        TestSupport.pull((View) ownList.getParent(), 60, 360);
        assertTrue(TestSupport.waitFor(() -> row(ownList, later) == 1, 10000));
        ShadowToast.reset();
        pullUp(ownList);
        assertTrue(TestSupport.waitFor(() -> "到底了".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // With the session gone on the server, a pull-down fails and each list keeps its rows.
        TestSupport.answer((ok, err) -> UserApi.UserLogOut(ok, err));
        for (ListView list : Arrays.asList(messages, ownList)) {
            int count = list.getAdapter().getCount();
            list.setSelection(0);
            TestSupport.settle(300);
            ShadowToast.reset();
            TestSupport.pull((View) list.getParent(), 60, 360);
            assertTrue(TestSupport.waitFor(() -> "请求失败，请先登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
            TestSupport.settle(300);
            assertEquals(count, list.getAdapter().getCount());
        }
    }

    /** Leaving the messages before they answer is safe; lists that failed for want of network come back by a tap. */
    @Test
    public void messagesAfterLeavingAndNetworkError() throws Exception {
        // the answers (到底了: this reader has no messages) come after the screen went
        RequestQueue queue = NewsApplication.getInstance().getDataController().getRequestQueue();
        queue.stop();
        Robolectric.buildActivity(NoticeActivity.class).setup().pause().stop().destroy();
        queue.start();
        TestSupport.settle(1000);

        TestSupport.network(false);
        NoticeActivity notice;
        try {
            notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            TestSupport.settle(1000);
        } finally {
            TestSupport.network(true);
        }
        for (ListView list : TestSupport.lists(notice.getWindow().getDecorView())) {
            View pull = (View) list.getParent();
            assertEquals(View.GONE, pull.getVisibility());
            ((View) pull.getParent()).findViewById(R.id.lading_progress).performClick();
            assertTrue(TestSupport.waitFor(() -> pull.getVisibility() == View.VISIBLE, 10000));
        }
        TestSupport.shot(notice, "messages-retried");
    }

    /** Scrolls a pull-to-refresh list to its end and pulls up there. */
    private static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        TestSupport.settle(300);
        TestSupport.pull((View) list.getParent(), 360, 60);
    }

    /** Posts a comment (type 21, on an article) or a reply (22, to a comment) as the app does; returns its id. */
    private static int publish(int target, int type, String content) {
        return TestSupport.answer((ok, err) -> UserApi.UserPublicArtCmt(target, type, content, ok, err))
                .optJSONObject("Data").optInt("Id");
    }

    /** The list position of the row whose comment or message has this content, or -1. */
    private static int row(ListView list, String content) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ReplyBean && content.equals(((ReplyBean) item).getContent())
                    || item instanceof ApiMessageBean && content.equals(((ApiMessageBean) item).getContent())) {
                return i;
            }
        }
        return -1;
    }

    /** The server's like count of a comment, as CommentDetail reports it. */
    private static int dingCount(int comment) {
        JSONObject answer = TestSupport.answer((ok, err) -> NewsApi.getCommentDetail(comment, ok, err));
        try {
            return ReplyList.parse(answer).getDataList().get(0).getDingCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The contents of the logged-in user's comments on the server (MyCmtList, first page). */
    private static List<String> ownComments() {
        JSONObject answer = TestSupport.answer((ok, err) -> UserApi.getUserCommentList(1, ok, err));
        List<String> contents = new ArrayList<>();
        try {
            for (ReplyBean reply : ReplyList.userparse(answer).getDataList()) {
                contents.add(reply.getContent());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return contents;
    }
}
