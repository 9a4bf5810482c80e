package com.gallador.mobile.topnews.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.NoticeListAdapter;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.ApiMessageBean;
import com.gallador.mobile.topnews.api.bean.ApiMessageList;
import com.gallador.mobile.topnews.ui.BaseMainFragment;
import com.gallador.mobile.topnews.ui.activity.NoticeDetailActivity;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.widget.LoadingLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows the user's notices in a pull-to-refresh list, one page per request. Tapping a row opens
 * its detail screen.
 */
public class NoticeListFragment extends BaseMainFragment {
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	NoticeListAdapter mAdapter;
	boolean isDown = false;
	ArrayList<ApiMessageBean> noticeList = new ArrayList<ApiMessageBean>();
	/**
	 * Zero-based counter. Requests send pageIndex + 1, so the first load asks for page 1.
	 */
	int pageIndex = 0;
	/**
	 * Set to false by an empty page, which stops later pull-ups from requesting; a pull-down sets
	 * it back to true.
	 */
	boolean isHave = true; // 判断动态加载中是否有数据
	/**
	 * True while a page request is on its way, so that pull-up and the last row ask for no other.
	 */
	boolean isloading = false;
	private LoadingLayout web_loading;// 进度条

	private View footerWaiting = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			   @Nullable ViewGroup container,
						 @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_noticelist, null);
		web_loading = (LoadingLayout) view.findViewById(R.id.lading_progress);
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();

		DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// 设置模式
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				"拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
		mRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mRefreshListView.setShowIndicator(false);

		if (mAdapter == null) {
			mAdapter = new NoticeListAdapter(getActivity(), noticeList);
		}
		mListView.setAdapter(mAdapter);

		//点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
				// The position counts the header view that the pull-to-refresh list adds, so
				// position 1 maps to noticeList index 0. The loading footer after the last
				// message opens nothing.
				if (position > noticeList.size()) {
					return;
				}
				intent.putExtra("msg", noticeList.get(position-1));
				getActivity().startActivity(intent);
			}
		});


		// 网络加载 圈圈 点击事件
		web_loading
				.setOnReloadClickListener(new LoadingLayout.OnReloadClickListener() {
					@Override
					public void onReLoadClick(View v, int position) {
						remoteData(true);
					}
				});

		footerWaiting = getActivity().getLayoutInflater().inflate(
				R.layout.item_refersh_footer, null);
		footerWaiting.setVisibility(View.GONE);

		mListView.addFooterView(footerWaiting);

		remoteData(true);

		setListener();
		return view;
	}

	private void remoteData(boolean isFirst) {

		if (isFirst) {
			web_loading.show();
		}

		// For example, pageIndex 0 gives page 1, and after two pull-ups pageIndex 2 gives page 3.
		int page = pageIndex + 1;
		isloading = true;

		Response.Listener<JSONObject> rListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				isloading = false;
				// The user left the screen before the answer came.
				if (getActivity() == null) {
					return;
				}

				// On pull-down the old rows are cleared only when a good response arrives, so the
				// list stays filled while waiting and after a failure.
				if (isDown && JSONUtils.getString(response, "ok", "").equals("true")) {
					if (null != noticeList) {
						noticeList.clear();
					}
				}

				// "ok" is compared as a string. A missing key falls back to "", which takes the
				// failure branch.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {

					web_loading.hide();
					mRefreshListView.setVisibility(View.VISIBLE);

					try {

						ApiMessageList mList = ApiMessageList.parse(response);

						// An empty page marks the end: last-item auto-loading is detached and the
						// list is switched to pull-down-only mode.
						if (mList.getDataList().size() <= 0) {
							isHave = false;
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							mRefreshListView.setOnLastItemVisibleListener(null);
							Toast.makeText(getActivity(), "到底了", Toast.LENGTH_SHORT)
									.show();
						}

						noticeList.addAll(mList.getDataList());
						mAdapter.setList(noticeList);

					} catch (Exception e) {
						Toast.makeText(getActivity(), "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(),
							"请求失败，" + JSONUtils.getString(response, "msg", ""),
							Toast.LENGTH_SHORT).show();
					web_loading.error();
				}

				// Runs after both the success and failure branches, so the header spinner and
				// footer always close.
				mRefreshListView.onRefreshComplete();
				footerWaiting.setVisibility(View.GONE);
			}

		};
		Response.ErrorListener eListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isloading = false;
				if (getActivity() == null) {
					return;
				}
				// 链接错误提示
				mRefreshListView.onRefreshComplete();
				mRefreshListView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "请求失败，请检查你的网络", Toast.LENGTH_SHORT)
						.show();
				web_loading.error();
				footerWaiting.setVisibility(View.GONE);

			}
		};

		UserApi.getUserReplyList(page, rListener, eListener);

	}

	private void setListener() {
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"");
						pageIndex = 0;
						isDown = true;
						isHave = true;
						mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						// Attaches the last-item listener again, which the end of the list took off.
						setListener();
						remoteData(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Pull-up and reaching the last item both advance pageIndex before
						// onFooterRefresh checks isHave. While a page is on its way they wait
						// for it; its answer also ends this pull.
						if (isloading) {
							return;
						}
						pageIndex++;
						isDown = false;
						onFooterRefresh();

					}

				});
		mRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						if (isloading) {
							return;
						}
						pageIndex++;
						isDown = false;
						onFooterRefresh();

					}
				});
	}

	/**
	 * Requests the next page only while isHave is true. Otherwise it re-applies the end-of-list
	 * state.
	 */
	private void onFooterRefresh() {
		if (isHave) {
			footerWaiting.setVisibility(View.VISIBLE);

			remoteData(false);
		} else {
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mRefreshListView.setOnLastItemVisibleListener(null);
		}
	}

	@Override
	public String getFragmentTag() {
		return "NoticeListFragment";
	}
}
