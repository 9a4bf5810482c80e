/*
 * Searches news by keyword and lists the results page by page. search() takes the trimmed keyword,
 * clears the old results, bumps searchSeq and requests page 1. The scroll listener asks for
 * pageIndex + 1 once the last row is on screen, as long as isHave is set and no request is
 * running. Each reply for the current search is appended to newsList, which backs the adapter.
 * isHave is cleared by an empty page, a parse error, a non-ok reply or a network error, and it
 * stays off until the next search. Tapping a result opens it through ActivityJumpControl, which
 * screen depending on its content type.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.NewsAdapter;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.config.NewsType;
import com.gallador.mobile.topnews.config.NewsViewType;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 搜索：关键字（从"keyword"预填）→ 分页的搜索结果，点击结果按内容类型打开，与新闻列表相同
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
	EditText keyword_input;
	TextView search_empty;
	ListView search_list;
	NewsAdapter mAdapter;
	/**
	 * The adapter is built on this list, and the same list is passed back through setList after
	 * each change.
	 */
	ArrayList<Object> newsList = new ArrayList<Object>();
	String keyword = "";
	/** 已加载的页数 */
	int pageIndex = 0;
	/** 最后一页返回空列表后不再加载 */
	boolean isHave = true;
	/**
	 * True from sending a request until the current search's reply arrives; it keeps the
	 * repeatedly fired onScroll from sending the same page twice.
	 */
	boolean isLoading = false;
	/** 每次新搜索加一，旧搜索的返回被丢弃 */
	int searchSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		String mKeyword = getIntent().getStringExtra("keyword");
		// A missing or empty keyword leaves the input blank and sends no request.
		if (mKeyword != null && !mKeyword.equals("")) {
			keyword_input.setText(mKeyword);
			search();
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		search_empty = (TextView) findViewById(R.id.search_empty);
		keyword_input = (EditText) findViewById(R.id.keyword_input);
		keyword_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					// Returning true consumes the search key, so nothing else handles it.
					return true;
				}
				return false;
			}
		});
		search_list = (ListView) findViewById(R.id.search_list);
		mAdapter = new NewsAdapter(this, newsList);
		search_list.setAdapter(mAdapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a NewsBean at an index inside newsList opens; any other row is ignored.
				if (position < newsList.size() && newsList.get(position) instanceof NewsBean) {
					openNews((NewsBean) newsList.get(position));
				}
			}
		});
		// 滑到最后一条时加载下一页
		search_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 20 rows, with the first visible at 14 and 6 visible, gives 14 + 6 = 20
				// >= 20, so the next page is requested.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& isHave && !isLoading) {
					// pageIndex moves only when a reply is applied, so the next page counts from
					// the last page that arrived.
					remoteData(pageIndex + 1);
				}
			}
		});
	}

	/** 按内容类型打开，与NewsFragment的列表点击相同 */
	private void openNews(NewsBean news) {
		switch (news.getContentType()) {
		case NewsType.News:
			if (news.getViewType() == NewsViewType.WebView) {
				ActivityJumpControl.getInstance(this).gotoNewsDetailView(news);
			} else {
				ActivityJumpControl.getInstance(this).gotoNewsDetailActivity(news, 2);
			}
			break;
		case NewsType.AD_News:
			ActivityJumpControl.getInstance(this).gotoNewsDetail(news);
			break;
		case NewsType.Video:
			ActivityJumpControl.getInstance(this).gotoVideoDetail(news);
			break;
		case NewsType.AD:
			ActivityJumpControl.getInstance(this).gotoAdDetail(news);
			break;
		case NewsType.Thread:
			ActivityJumpControl.getInstance(this).gotoTopicDetail(news);
			break;
		default:
			break;
		}
	}

	private void search() {
		String mKeyword = keyword_input.getText().toString().trim();
		// Because of the trim, an all-space input counts as empty, and the previous keyword and
		// results are kept.
		if (mKeyword.equals("")) {
			Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		keyword = mKeyword;
		// Old results disappear at once rather than when the new reply comes.
		newsList.clear();
		mAdapter.setList(newsList);
		search_empty.setVisibility(View.GONE);
		isHave = true;
		// Any request still in flight now carries an older number, so its reply will be dropped.
		searchSeq++;
		remoteData(1);
	}

	private void remoteData(final int page) {
		isLoading = true;
		// Captured when the request is sent and compared with the current searchSeq when the reply
		// arrives.
		final int seq = searchSeq;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A reply for an earlier search is dropped.
				if (seq != searchSeq) {
					return;
				}
				// Cleared only for the current search; a new search sets it again through
				// remoteData anyway.
				isLoading = false;
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						List<NewsBean> mList = NewsApi.getNewsBeanList(response).getDataList();
						// An empty page stops further paging, but pageIndex still advances to it.
						if (mList.size() <= 0) {
							isHave = false;
						}
						pageIndex = page;
						newsList.addAll(mList);
						mAdapter.setList(newsList);
					} catch (Exception e) {
						isHave = false;
						Toast.makeText(SearchResultActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					isHave = false;
					Toast.makeText(SearchResultActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				// Runs after every current reply, so the empty view shows only while nothing at
				// all has loaded, for example when page 1 is empty or page 1's reply isn't ok.
				search_empty.setVisibility(newsList.size() == 0 ? View.VISIBLE : View.GONE);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (seq != searchSeq) {
					return;
				}
				isLoading = false;
				// A network error also stops paging for this keyword; the next search() sets
				// isHave again.
				isHave = false;
				Toast.makeText(SearchResultActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};
		NewsApi.getSearchResult(keyword, page, listener, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search_btn:
			search();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter joined the event bus when it was made; it leaves with this screen.
		if (mAdapter != null) {
			EventBus.getDefault().unregister(mAdapter);
		}
	}

	@Override
	protected String getPageName() {
		return "SearchResultActivity";
	}
}
