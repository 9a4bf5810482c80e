/*
 * Shows one comment from a notice message and the replies to it, loaded page by page. onCreate
 * picks the comment id, then requests the comment and the first reply page separately. The header
 * starts with the text carried in the message and is replaced if the server returns the comment.
 * Paging state lives in pageIndex, isDown and isHave: reload resets them, nextPage advances them,
 * and remoteReplies' listener reads them to decide whether to clear the list and whether more
 * pages exist. Replying needs a logged-in user and reloads the replies when the dialog closes.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.ReplyListAdapter;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.api.bean.ReplyList;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.CommonUtil;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 评论详情："msg"（ApiMessageBean）所指的评论和它的回复（分页），可回复该评论
 */
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {
	TextView comment_user, comment_content;
	private PullToRefreshListView mRefreshListView;
	ReplyListAdapter mAdapter;
	ArrayList<ReplyBean> replyList = new ArrayList<ReplyBean>();
	ApiMessageBean msg;
	int commentId;
	/** 从0开始；请求第 pageIndex + 1 页 */
	int pageIndex = 0;
	/** 下拉刷新时，返回后先清空列表 */
	boolean isDown = false;
	/** 某页返回空列表后不再加载 */
	boolean isHave = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticedetail);
		msg = (ApiMessageBean) getIntent().getSerializableExtra("msg");
		// A reply notice points at its top comment: topCommentId 12 gives 12, while topCommentId 0
		// with ID 57 gives 57.
		commentId = msg.getTopCommentId() > 0 ? msg.getTopCommentId() : msg.getID();
		initView();
		remoteComment();
		remoteReplies();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("评论详情");
		findViewById(R.id.reply_box).setOnClickListener(this);
		comment_user = (TextView) findViewById(R.id.comment_user);
		comment_content = (TextView) findViewById(R.id.comment_content);
		comment_user.setText(msg.getUserName());
		comment_content.setText(msg.getTargetContent());

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
		// Both directions: pull down reloads, pull up loads the next page.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
		ListView mListView = mRefreshListView.getRefreshableView();
		mAdapter = new ReplyListAdapter(this, replyList);
		mListView.setAdapter(mAdapter);

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPage();
			}
		});
		// Reaching the last row loads the next page without a pull, through the same isHave check.
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				nextPage();
			}
		});
	}

	private void reload() {
		pageIndex = 0;
		isDown = true;
		isHave = true;
		// Restores pull-up, which an empty page turned off.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		remoteReplies();
	}

	private void nextPage() {
		if (isHave) {
			// Advanced before the request, so pageIndex 1 asks for page 2.
			pageIndex++;
			isDown = false;
			remoteReplies();
		} else {
			// With no more pages, the pull-up spinner is still ended so it does not stay showing.
			mRefreshListView.onRefreshComplete();
		}
	}

	/** 评论本身 */
	private void remoteComment() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						ArrayList<ReplyBean> mList = ReplyList.parse(response).getDataList();
						// Only the first entry is used; an empty list keeps the header text from
						// the message.
						if (mList.size() > 0) {
							comment_user.setText(mList.get(0).getPublisherName());
							comment_content.setText(mList.get(0).getContent());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		// A failure is ignored here; the header keeps the text from the message.
		NewsApi.getCommentDetail(commentId, listener, errorListener);
	}

	/** 评论的回复，第 pageIndex + 1 页 */
	private void remoteReplies() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The clear happens before the ok check, so a reload whose response reports
				// failure leaves the list empty.
				if (isDown) {
					replyList.clear();
				}
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						ArrayList<ReplyBean> mList = ReplyList.parse(response).getDataList();
						// An empty page ends paging and leaves only pull down; the toast appears
						// only past the first page, so a comment with no replies shows no end
						// message.
						if (mList.size() <= 0) {
							isHave = false;
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							if (pageIndex > 0) {
								Toast.makeText(NoticeDetailActivity.this, "到底了", Toast.LENGTH_SHORT).show();
							}
						}
						replyList.addAll(mList);
					} catch (Exception e) {
						Toast.makeText(NoticeDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(NoticeDetailActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				// Reached on every HTTP response that arrives, whatever ok said, so the adapter
				// and the spinner stay in step.
				mAdapter.setList(replyList);
				mRefreshListView.onRefreshComplete();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(NoticeDetailActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
				// A network error leaves the list as it was and only ends the spinner.
				mRefreshListView.onRefreshComplete();
			}
		};
		// pageIndex counts from 0, while the API's pages start at 1.
		NewsApi.getCommentReplyList(commentId, pageIndex + 1, listener, errorListener);
	}

	/** 回复评论：匿名用户先去登录 */
	private void replyComment() {
		// Token type "0" is the anonymous user, who is sent to the login screen instead.
		if ("0".equals(UserStatusUtil.getUser().getTokenType())) {
			ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
			return;
		}
		// No article page here: the dialog gets neither a detail bean nor a WebView.
		NewsDetailBean noDetail = null;
		WebView noPage = null;
		// The header text is passed as "user:content", naming the comment being replied to.
		Dialog dialog = new DialogComment(this, noDetail, commentId,
				comment_user.getText() + ":" + comment_content.getText(), noPage);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.x = 0;
		lp.y = CommonUtil.getDeviceWH(this)[1];
		window.setAttributes(lp);
		dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.pop_window_comment, null));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A posted reply shows up when the list is reloaded.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Runs on every dismissal, whether or not a reply was posted.
				reload();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reply_box:
			replyComment();
			break;
		}
	}

	@Override
	protected String getPageName() {
		return "NoticeDetailActivity";
	}
}
