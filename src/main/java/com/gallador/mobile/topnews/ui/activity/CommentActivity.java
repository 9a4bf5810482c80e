/*
 * Lists all replies to one news item, fetched page by page through NewsApi.getNewsReplyList into a
 * pull-to-refresh list. Three fields drive the paging. pageIndex picks the page, isDown makes the
 * next response replace the list, and isHave stops further loads once a page comes back empty.
 * Pull-down starts again from page one. Pull-up, or reaching the last row, moves to the next page
 * and appends it to replyList, which the adapter shows. Failures show through LoadingLayout, whose
 * reload button repeats the current request. Tapping a reply opens NoticeDetailActivity with that
 * reply's id, content and publisher name.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.MoreCmtListAdapter;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.api.bean.ReplyList;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.widget.LoadingLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

	TextView mBack;
	TextView mTitle;
	/**
	 * When true, the next response clears replyList before adding its items. Pull-down sets it;
	 * pull-up and last-item loads clear it.
	 */
	boolean isDown = false;

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private LoadingLayout web_loading;
	MoreCmtListAdapter mAdapter;
	private int newsId;
	/**
	 * The same list is given to the adapter at creation and again through setList after each page.
	 */
	ArrayList<ReplyBean> replyList = new ArrayList<ReplyBean>();
	/**
	 * Zero-based: the request asks for page pageIndex+1.
	 */
	int pageIndex = 0;
	/**
	 * Becomes false when a page comes back empty. After that, onFooterRefresh sends no more
	 * requests until a pull-down refresh sets it back.
	 */
	boolean isHave = true;
	/**
	 * Footer row shown while a next page loads and hidden again when the response or error
	 * arrives.
	 */
	private View footerWaiting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morecmt);
		// A missing "id" extra falls back to 0.
		newsId = getIntent().getIntExtra("id", 0);
		initView();
		// The first load shows the full loading view; listeners are attached afterwards.
		remoteData(true);
		setListener();
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("全部评论");
		web_loading = (LoadingLayout) findViewById(R.id.lading_progress);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();
		DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// BOTH turns on pull-down and pull-up; an empty page later narrows this to pull-down only.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
		mRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mRefreshListView.setShowIndicator(false);
		// The adapter is created once around replyList and set on the list view.
		if (mAdapter == null) {
			mAdapter = new MoreCmtListAdapter(this, replyList);
			mListView.setAdapter(mAdapter);
		}

		web_loading.setOnReloadClickListener(new LoadingLayout.OnReloadClickListener() {

			@Override
			public void onReLoadClick(View v, int type) {
				remoteData(true);
			}
		});
		// Added before any data arrives, so the footer always follows the reply rows and shifts no
		// positions.
		footerWaiting = getLayoutInflater().inflate(R.layout.item_refersh_footer, null);
		footerWaiting.setVisibility(View.GONE);
		mListView.addFooterView(footerWaiting);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header row sits at position 0, so the replies start at 1; the
				// footer row after them is ignored.
				position--;
				if (position < replyList.size()) {
					ApiMessageBean mMessage = new ApiMessageBean();
					mMessage.setTopCommentId(replyList.get(position).getId());
					mMessage.setID(replyList.get(position).getId());
					mMessage.setTargetContent(replyList.get(position).getContent());
					mMessage.setUserName(replyList.get(position).getPublisherName());
					Intent mIntent = new Intent(CommentActivity.this, NoticeDetailActivity.class);
					mIntent.putExtra("msg", mMessage);
					startActivity(mIntent);
				}
			}
		});
	}

	private void remoteData(boolean showLoading) {
		if (showLoading) {
			web_loading.show();
		}
		// Example: pageIndex 0 asks for page 1; after one pull-up pageIndex is 1 and page 2 is
		// asked for.
		int page = pageIndex+1;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Runs before the status check, so after a pull-down any response clears the list
				// first.
				if (isDown) {
					if (replyList != null) {
						replyList.clear();
					}
				}
				// A missing "ok" field reads as "" and is handled as a failure.
				String status = JSONUtils.getString(response, "ok", "");
				if (status.equals("true")) {
					web_loading.hide();
					mRefreshListView.setVisibility(View.VISIBLE);
					try {
						ReplyList replies = ReplyList.parse(response);
						ArrayList<ReplyBean> mList = replies.getDataList();
						// An empty page means the end was reached. Pull-up is switched off and
						// the last-item trigger removed; pull-down refresh sets the mode back to
						// BOTH.
						if (replies.getDataList().size() <= 0) {
							isHave = false;
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							mRefreshListView.setOnLastItemVisibleListener(null);
							Toast.makeText(CommentActivity.this, "到底了", Toast.LENGTH_SHORT).show();
						}
						// Adding an empty page changes nothing, and the adapter is refreshed
						// either way.
						replyList.addAll(mList);
						mAdapter.setList(replyList);
					} catch (Exception e) {
						Toast.makeText(CommentActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					String msgString = JSONUtils.getString(response, "msg", "");
					Toast.makeText(CommentActivity.this, "请求失败，" + msgString, Toast.LENGTH_SHORT).show();
					web_loading.error();
				}
				// Ends the pull animation whether the request succeeded or failed.
				mRefreshListView.onRefreshComplete();
				footerWaiting.setVisibility(View.GONE);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list is hidden, leaving only the error view with its
				// reload button; a successful reload shows it again.
				mRefreshListView.setVisibility(View.GONE);
				Toast.makeText(CommentActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
				web_loading.error();
				footerWaiting.setVisibility(View.GONE);
			}
		};
		NewsApi.getNewsReplyList(newsId, page, listener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected String getPageName() {
		return "CommentActivity";
	}

	private void setListener() {
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				DateUtils.formatDateTime(CommentActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
				// Resets to the first page; isDown makes that response replace the old list
				// instead of adding to it.
				pageIndex = 0;
				isDown = true;
				isHave = true;
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				// Attaches the last-item listener again, which the end of the list took off.
				setListener();
				remoteData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index goes up before onFooterRefresh checks isHave, so it goes up even when
				// no request is sent.
				pageIndex++;
				isDown = false;
				onFooterRefresh();
			}

		});
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				pageIndex++;
				isDown = false;
				onFooterRefresh();
			}
		});
	}
	
	/**
	 * Shared by pull-up and last-item loads. With isHave false it sends no request; it turns
	 * pull-up off again and ends the refresh so the spinner stops.
	 */
	private void onFooterRefresh() {
		if (isHave) {
			footerWaiting.setVisibility(View.VISIBLE);
			remoteData(false);
		} else {
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mRefreshListView.setOnLastItemVisibleListener(null);
			mRefreshListView.onRefreshComplete();
		}
	}
}
