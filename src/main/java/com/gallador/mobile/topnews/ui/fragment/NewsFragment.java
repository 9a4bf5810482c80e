/*
 * Shows one news channel as a pull-to-refresh list whose rows mix NewsBean items, ListRefershItem
 * marker rows and ad objects, all held in newsList. lazyLoad picks this channel's ad pool and
 * calls initData, which shows the disc cache or schedules a fetch through remoteData. The flags
 * type, isDown, currentPage and timestamp must be set before each remoteData call, and isloading
 * keeps a second request from starting while one is running. Each response goes through
 * loadNewsList, which merges, dedups and inserts ads, then posts SET_NEWSLIST so the handler binds
 * newsList to NewsAdapter, or to VideoAdapter for channel 6. Static lists collect read and exposed
 * article ids, which postViewArticleInteractive sends in batches.
 */
package com.gallador.mobile.topnews.ui.fragment;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobad.feeds.NativeResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.NewsAdapter;
import com.gallador.mobile.topnews.adapter.VideoAdapter;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.adbean.GalladorADBean;
import com.gallador.mobile.topnews.api.bean.ListRefershItem;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsBeanList;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.common.event.CacheDetailEvent;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.gallador.mobile.topnews.config.NewsType;
import com.gallador.mobile.topnews.config.NewsViewType;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.db.dao.NewsDetailDao;
import com.gallador.mobile.topnews.dialog.DialogProgress;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.ui.BaseFragment;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.DownloadManagerHelper;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

	/**
	 * Rows of mixed types: NewsBean, ListRefershItem, NativeResponse, NativeADDataRef or
	 * GalladorADBean. The adapters are handed this same list, so every insert here changes what
	 * the list shows once it is rebound.
	 */
	ArrayList<Object> newsList = new ArrayList<Object>();
	NewsAdapter mAdapter = null;
	/**
	 * Default width until onAttach replaces it with the display width. Only VideoAdapter receives
	 * it.
	 */
	int realWidth = 480;

	String text = "";
	/**
	 * Channel 6 takes the video paths throughout: VideoAdapter, player stops and no ads or detail
	 * caching.
	 */
	int channel_id = 1;
	public static DialogProgress mProgress;
	ImageView detail_loading;
	/**
	 * True means the next response is prepended (pull-down). False means it is appended (first
	 * page or load-more).
	 */
	boolean isDown = true;
	/**
	 * Set when loadCache filled the list. loadNewsList clears it after the first appended
	 * response.
	 */
	boolean isFromCache = false;
	/**
	 * 2 asks for newer items and 1 for the first or older pages. It is sent with the request and
	 * then overwritten by the response's "type" field.
	 */
	int type = 1;
	/**
	 * "0" marks a first-page request. After each response it holds the response's timestamp, which
	 * the next request sends.
	 */
	String timestamp = "0";
	String retmsg = "";
	/**
	 * Set by remoteData and cleared by its callbacks. Every gesture handler and delayed runnable
	 * checks it, so overlapping requests are skipped rather than queued.
	 */
	boolean isloading = false;
	/**
	 * Reset to 1 by refreshes and incremented by each load-more. Pages 3 and 4 get a refresh
	 * marker row in loadNewsList.
	 */
	int currentPage = 1;

	private PullToRefreshListView mRefreshListView;
	private RelativeLayout notify_view, layout_fragment_main;
	private TextView notify_view_text;
	private ListView mListView;
	private VideoAdapter videoAdapter;
	public static final int SET_NEWSLIST = 0;
	private Activity activity;
	private OnLoadingListener mListener;
	/**
	 * Set once the view exists. lazyLoad needs both this and isVisible, so a fragment that is not
	 * visible does not load.
	 */
	private boolean isPrepared;
	static String channel_name;
	private UmengListener listener;
	private HashMap<String, String> map;
	private guideListener myGuideListener;
	//统计热门文章阅读和阅读率
	private static List<NewsBean> viewArticleList =new ArrayList<NewsBean>();
	/**
	 * Static, so every NewsFragment adds to the same read queue. postViewArticleInteractive sends
	 * it and empties it.
	 */
	private static List<NewsBean> postList =new ArrayList<NewsBean>();
	public static List<NewsBean> breakList =new ArrayList<NewsBean>();
	/**
	 * Packed into breakData on each post and cleared there. onDestroy also clears it.
	 */
	public static List<NewsBean> breakPostList =new ArrayList<NewsBean>();
	/**
	 * False while the list is being touch-scrolled or flung, and true otherwise.
	 */
	public static boolean scrollOver=true;
	/**
	 * Batch size for read statistics: onItemClick posts whenever postList's size is a multiple of
	 * it. It is read once, when the fragment object is built.
	 */
	private int postArticleNum = OnLineConfigs.getInstance(activity).getPostArticleNum();
	
	/**
	 * This channel's ad pool, rebuilt by initAd from one of three app-wide lists. addADList places
	 * its entries into newsList.
	 */
	List<Object> refershlistAd = new ArrayList<Object>();
	private Object obj=new Object();

	/**
	 * A date string parsed as "yyyy-MM-dd" in onItemClick.
	 */
	private String appCreateTime=NewsApplication.getInstance().getPreferenceController().getCreateTime();

	/**
	 * Runs on the main thread. Each adapter is created once and reused, and later messages only
	 * hand it newsList again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SET_NEWSLIST:
				detail_loading.setVisibility(View.GONE);
				if(channel_id==6){
					if (videoAdapter == null) {
						videoAdapter = new VideoAdapter(activity, newsList,
								realWidth);
						mListView.setAdapter(videoAdapter);
					}
					videoAdapter.setList(newsList);
				}else{
					if (mAdapter == null) {
						mAdapter = new NewsAdapter(activity, newsList);
						mListView.setAdapter(mAdapter);
					}
					mAdapter.setList(newsList);
					}
				// type here is the value loadNewsList just read from the response. A first-page
				// refresh of type 2 jumps to the top so the new items show.
				if (newsList != null && type == 2
						 && currentPage<=1)
					 {
					mListView.setSelection(0);
				}

				break;

			}
		}

	};


	/**
	 * Reads the channel title and id from the arguments. Missing arguments give "" and 0.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		text = (args != null ? args.getString("text") : "");
		channel_id = (args != null ? args.getInt("id", 0) : 0);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);
		layout_fragment_main = (RelativeLayout) view.findViewById(R.id.layout_fragment_main);
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();
		// A view made again for this fragment shows the rows it already holds.
		if (channel_id == 6 ? videoAdapter != null : mAdapter != null) {
			mListView.setAdapter(channel_id == 6 ? videoAdapter : mAdapter);
		}
		DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) in
		// setListener.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
		mRefreshListView.getLoadingLayoutProxy()
				.setLoadingDrawable(
						getActivity().getResources().getDrawable(
								R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");

		mRefreshListView.setShowIndicator(false);
		TextView item_textview = (TextView) view
				.findViewById(R.id.item_textview);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
		notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);
		item_textview.setText(text);
		// Paired with the unregister in onDestroyView, so each new view registers exactly once.
		EventBus.getDefault().register(this);
		isPrepared = true;

		// lazyLoad runs before setListener, so a fetch it schedules 400 ms later finds the
		// listeners already set.
		lazyLoad();
		setListener();
		return view;
	}
	/**
	 * Logs a channel-open event with the id and name, resets to page 1 and rebuilds the ad pool
	 * before initData, so the first fill inserts ads from this channel's pool.
	 */
	protected void lazyLoad() {
	if (!isPrepared || !isVisible) {
			return;
	}
	listener = new UmengListener();
	map = new HashMap<String, String>();
	map.put("频道id",
			channel_id + "");
	map.put("频道名称", text);
	listener.channelClickListener(getActivity(), map);
	
	currentPage = 1;
	initAd();
	
	initData();
	}

	
	/**
	 * Weighted random pick from the app-wide GalladorADBean list. For example, weights 2, 3 and 5
	 * give count 10 and a draw of 1 to 10. A draw of 4 fails getSum(0)=2 and passes getSum(1)=5,
	 * so the second ad is chosen. Its only caller, initAd, runs it inside a try block.
	 */
	private GalladorADBean getGalladorAD() {
		GalladorADBean ad = new GalladorADBean();
		List<Object> list = NewsApplication.getInstance().refershListGalladorAd;
		Random ra = new Random(System.currentTimeMillis());
		int count = 0;
		for (Object o : list) {
			GalladorADBean adBean = (GalladorADBean) o;
			count += adBean.Weight;
		}

		int random = ra.nextInt(count) + 1;

		int x = 0;
		for (int i = 0; i < list.size(); i++) {
			if (getSum(i) >= random) {
				x = i;
				break;
			}

		}
		if (x < list.size()) {
			ad = (GalladorADBean) NewsApplication.getInstance().refershListGalladorAd
					.get(x);
		} else {
			if(list.size()>0){
				ad = (GalladorADBean) NewsApplication.getInstance().refershListGalladorAd
						.get(0);
			}
			
		}
		return ad;
	}

	/**
	 * Recursive prefix sum of the weights at indices 0 to index. For example, weights 2, 3 and 5
	 * give getSum(2) = 10. The recursion depth is index + 1.
	 */
	private int getSum(int index) {
		if (index == 0) {
			return ((GalladorADBean) NewsApplication.getInstance().refershListGalladorAd
					.get(index)).Weight;
		} else {
			return ((GalladorADBean) NewsApplication.getInstance().refershListGalladorAd
					.get(index)).Weight + getSum(index - 1);
		}
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
		this.mListener = listener;
	}

	/**
	 * Forwards View.VISIBLE or View.GONE to the listener, if one is set, around each load.
	 */
	public void reLoad(int status) {
		if (mListener != null)
			mListener.onLoadingStatus(status);
	}

	/**
	 * Three paths. If the app flag sRefershType is set, it is consumed and a pull-down style fetch
	 * runs. Otherwise the cache is shown when the list is empty, and the first page is fetched
	 * again only when the preferences mark the channel stale. In any other case the loading status
	 * is simply hidden.
	 */
	private void initData() {
		reLoad(View.VISIBLE);

		if (NewsApplication.sRefershType) {
			NewsApplication.sRefershType = false;
			isDown = true;
			mRefreshListView.onLoadRefreshing(true);
			// The 400 ms delay lets the refresh header appear first. The isloading check inside
			// drops the fetch if another request started in the meantime.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isloading) {
						currentPage = 1;
						isDown = true;
						type = 2;
						remoteData(true);
					}

				}
			}, 400);
		} else {
			if (newsList == null || newsList.size() <= 0) {
				loadCache();
			}
			channel_id = getArguments() != null ? getArguments().getInt("id", 0) : 0;
			if (NewsApplication.getInstance().getPreferenceController().isChannelDataNeedUpdate(channel_id)) {
				mRefreshListView.onLoadRefreshing(true);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isloading) {
							newsList.clear();
							currentPage = 1;
							isDown = false;
							type = 1;
							timestamp = "0";
							remoteData(true);
						}

					}
				}, 400);

				// The update time is saved when the fetch is scheduled, not when it succeeds.
				NewsApplication.getInstance().getPreferenceController().saveChannelDataLastUpdateTime(channel_id);
			}else{
				reLoad(View.GONE);
			}
			
		}
	}

	/**
	 * Without a cache, schedules a first-page fetch. With a cache, fills newsList from it,
	 * restores the saved timestamp, inserts type-1 ads and binds the adapter. A set
	 * sRefershFirstIn flag then forces a one-time fresh first page on top of either case.
	 */
	private void loadCache() {
		final Bundle bundle = getArguments();
		channel_id = (bundle != null ? bundle.getInt("id", 0) : 0);

		NewsBeanList news = null;
		try {
			news = NewsApplication.getInstance().getCacheController()
					.loadColumnsDiscCache(channel_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (news == null) {
			mRefreshListView.onLoadRefreshing(true);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isloading) {
						currentPage = 1;
						isDown = false;
						type = 1;
						timestamp = "0";
						remoteData(true);
					}

				}
			}, 400);
		} else {

			String strjson = NewsApplication.getInstance().getCacheController()
					.getColumnsDiscCache(channel_id);
			if (StringUtils.isNotEmpty(strjson)) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(strjson);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (obj != null) {
					// The timestamp comes from the raw cached JSON and is "" when the key is
					// absent. Either way it is no longer "0", so the first-page banner and caching
					// in loadNewsList are skipped.
					timestamp = JSONUtils.getString(obj, "timestamp", "");
				}

			}
			// Makes the next non-pull-down response append to the cached rows.
			isFromCache = true;
			newsList.clear();
			newsList.addAll(news.getDataList());
			addADList(0,1);
			
			if (mAdapter == null) {
				mAdapter = new NewsAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
			}
			// A new VideoAdapter is built on every cache load, but it is attached only for channel
			// 6.
			videoAdapter = new VideoAdapter(activity, newsList, realWidth);
			if(channel_id==6){
				mListView.setAdapter(videoAdapter);
				videoAdapter.setList(newsList);
			}else{
				mAdapter.setList(newsList);
			}
		}
		if (NewsApplication.sRefershFirstIn) {
			mRefreshListView.onLoadRefreshing(true);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isloading) {
						newsList.clear();
						currentPage = 1;
						isDown = false;
						type = 1;
						timestamp = "0";
						remoteData(true);
					}

				}
			}, 400);
			NewsApplication.sRefershFirstIn = false;
		}

	}

	/**
	 * The channel is read again from the arguments each time. In the regular path both callbacks
	 * stop the refresh views and clear isloading. A response without "ok" equal to "true" only
	 * shows a toast with its msg and leaves newsList unchanged.
	 */
	private void remoteData(boolean showProgressBar) {
		final Bundle bundle = getArguments();
		text = (bundle != null ? bundle.getString("text") : "");
		channel_id = (bundle != null ? bundle.getInt("id", 0) : 0);
		isloading = true;

		if(NewsApplication.getInstance().getPreferenceController().isEssence()){
			loadEssenceList();
		}else{
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

				public void onResponse(JSONObject response) {
	
					if (JSONUtils.getString(response, "ok", "").equals("true")) {
						loadNewsList(response);
					} else {
						if(getActivity() != null){
							Toast.makeText(getActivity(),
									"请求失败，"+JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
						}
					}
	
					reLoad(View.GONE);
					mRefreshListView.onRefreshComplete();
					mRefreshListView.onLoadRefreshingEnd();
					isloading = false;
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
	
				public void onErrorResponse(VolleyError error) {
					mRefreshListView.onRefreshComplete();
					reLoad(View.GONE);
					isloading = false;
					// A failed reload leaves the channel's cached page on screen, not the emptied list.
					if (newsList.isEmpty() && StringUtils.isNotEmpty(NewsApplication.getInstance()
							.getCacheController().getColumnsDiscCache(channel_id))) {
						loadCache();
					}
				}
			};
			// The request carries type and timestamp as they stand at this moment, which is why
			// every caller sets them first.
			NewsApi.getNewsBeanList(channel_id, type, timestamp, listener,
					errorListener);
		}
		
	}
	
	/**
	 * When msg contains the server's end-of-content text, it shows that text in the banner and
	 * returns without changing the list or posting SET_NEWSLIST. Otherwise it merges the response
	 * according to isDown and always posts SET_NEWSLIST, even after an exception.
	 */
	private void loadNewsList(JSONObject response) {
		try {

					retmsg = JSONUtils.getString(response, "msg", "");
					
					if(retmsg.contains("已经没有内容了")){
						initNotify();
						mRefreshListView.onRefreshComplete();
						mRefreshListView.onLoadRefreshingEnd();
						reLoad(View.GONE);
						return;
					}
					
					// 如果是下拉，将获取的数据与之前的数据合并
					if (isDown && newsList != null) {
						// Marker row placed after the new block. For example, 8 new items are
						// prepended at 0 to 7 and the marker goes in at index 8.
						List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
						refershlist.add(new ListRefershItem());
						
						List<NewsBean> news = NewsApi.getNewsBeanList(response)
								.getDataList();
						int newCount=news.size();
						if (newCount<= 0) {
							mRefreshListView.onRefreshComplete();
							reLoad(View.GONE);
						}else{
							// Only ids not already in newsList are prepended. dealData then
							// removes any remaining duplicates and non-news rows, so addADList
							// runs after it to put ads back.
							news=delRepeatData(news);
							newsList.addAll(0, news);
						}
						dealData(news);
						newCount=news.size();
						if (newCount > 0&& type == 2) {
							newsList.addAll(news.size(), refershlist);
							addADList(newCount,2);
						}else{
							addADList(0,1);
						}
					}
					// Every pull-down result shows whatever msg the server sent.
					if(type == 2){
						initNotify();
					}

					int getCount = 0;
					// Both branches append the page, dedup and insert type-1 ads. Page 3 adds a
					// marker at the end, and page 4 adds one before the page's items. For example,
					// with size 40 and 10 items on the page, the marker goes at index 30.
					if (!isDown && newsList != null) {
						if (isFromCache) {
							List<NewsBean> news = NewsApi
									.getNewsBeanList(response).getDataList();
							getCount = news.size();
							newsList.addAll(news);
							dealData(news);
							addADList(0,1);
							if(type == 1){
								if(currentPage==3){
									List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
									refershlist.add(new ListRefershItem());
									newsList.addAll(refershlist);
								}
								if(currentPage==4){
									List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
									List<NewsBean> tempList = NewsApi
											.getNewsBeanList(response).getDataList();
									refershlist.add(new ListRefershItem());
									newsList.addAll(newsList.size()-tempList.size(), refershlist);
								}	
							}
							isFromCache = false;
						} else {
							List<NewsBean> news = NewsApi
									.getNewsBeanList(response).getDataList();
							getCount = news.size();
							newsList.addAll(news);
							dealData(news);
							addADList(0, 1);
								if (type == 1) {
									if (currentPage == 3) {
										List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
										refershlist.add(new ListRefershItem());
										newsList.addAll(refershlist);
									}
									if (currentPage == 4) {
										List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
										refershlist.add(new ListRefershItem());
										List<NewsBean> tempList = NewsApi
												.getNewsBeanList(response)
												.getDataList();
										newsList.addAll(
												newsList.size()
														- tempList.size(),
												refershlist);
									}
							}
						}
					}
					// On a first page the banner shows a message with the fetched count, for
					// example 12 articles, and stays empty when getCount is 0.
					if (timestamp.equals("0")) {
						if (getCount > 0) {
							retmsg = "头条引擎推荐了" + getCount + "篇新文章";
						}
						initNotify();
					}
					isDown = false;
					// The response decides type for the next request, with 2 as the default.
					// Gestures overwrite it again before they request.
					type = JSONUtils.getInt(response,
							"type", 2);

					// Only a first-page type-1 response is written to the disc cache, so loadCache
					// always restores a first page.
					if (timestamp.equals("0") && type==1) {
						NewsApplication.getInstance().getCacheController()
								.saveColumnsDiscCache(channel_id, response.toString());
						mListView.setSelection(0);
					}
					
					timestamp = JSONUtils.getString(response, "timestamp", "");

		} catch (Exception e) {
			if(getActivity() != null){
				Toast.makeText(getActivity(), "数据格式错误!", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
		handler.obtainMessage(SET_NEWSLIST).sendToTarget();
	}
	
	/**
	 * Prepends essence items and turns off the newbie-guide preference. isloading is cleared as
	 * soon as the request is queued, not when it answers.
	 */
	private void loadEssenceList(){		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						
						List<NewsBean> news = NewsApi
								.getNewsBeanList(response).getDataList();
						newsList.addAll(0, news);
						 // "1" makes the next loadNewsList skip its first-page branches, which
						 // test for "0".
						 timestamp = "1";
					} catch (JSONException e) {
						Toast.makeText(activity, "刷新一下试试！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
	
				}
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
				NewsApplication.getInstance().getPreferenceController().saveShowNewbieGuide(false);
				reLoad(View.GONE);
				mRefreshListView.onRefreshComplete();
				mRefreshListView.onLoadRefreshingEnd();
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshListView.onRefreshComplete();
				reLoad(View.GONE);
			}
		};
		NewsApi.getEssenceList(channel_id, type, timestamp, listener, errorListener);
		isloading = false;
		NewsApplication.getInstance().setIfEssence(false);
       }

	/**
	 * Wires the pull gestures, the scroll statistics and auto load-more, and row clicks. Every
	 * load they start goes through remoteData only while isloading is false.
	 */
	private void setListener() {
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
							
						// Pull-down stops video playback on channel 6, logs the event, then asks
						// for newer items (type 2, page 1, prepend).
						if (!isloading) {
							if(channel_id==6){
								VideoAdapter.stopPlayer(1);
							}
							DateUtils.formatDateTime(
									getActivity(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_DATE);
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
							listener=new UmengListener();
							map = new HashMap<String,String>();
							map.put("频道id",
									channel_id + "");
							map.put("频道名称", text);
							listener.downToRefreshListener(getActivity(), map);
							type = 2;
							currentPage = 1;
							isDown = true;//下拉刷新标志
							remoteData(false);
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {

						// Pull-up appends the next page (type 1, currentPage + 1).
						if (!isloading) {
							if(channel_id==6){
								VideoAdapter.stopPlayer(0);
							}
							
							type = 1;
							listener=new UmengListener();
							map = new HashMap<String,String>();
							map.put("频道id",
									channel_id + "");
							map.put("频道名称", text);
							listener.upToRefreshListener(getActivity(), map);

							currentPage += 1;
							isDown = false;
							remoteData(false);
						}
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int playposition;

			// Once scrolling stops, each visible NewsBean not yet in NewsAdapter.exposureList
			// (matched by id) is added to it and to NewsAdapter.postList. The loop starts one
			// before the first visible row because of the header. For example, rows 1 to 5 visible
			// map to newsList indices 0 to 4.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				//处理文章阅读统计
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					scrollOver = false;
				}else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					try{
					if (view instanceof ListView) {
			                for (int i = view.getFirstVisiblePosition()-1; i < view.getLastVisiblePosition(); i++) {
			                	if (i >= 0 && newsList.size()>=i && newsList.get(i) instanceof NewsBean)
			                    {
				                    	NewsBean postNews = (NewsBean) newsList.get(i);
					                	boolean flag = false;
									    for (int j = 0; j < NewsAdapter.exposureList.size(); j++) {	//遍历已曝光列表
									    	if (postNews.getNewsId().intValue() == NewsAdapter.exposureList.get(j).getNewsId().intValue()) {	//如果条目存在同ItemID
									        flag = true;
									      }
									    }
					                    if(!flag)
					                    {
					                		NewsAdapter.exposureList.add(postNews);	//已曝光列表增加一项
					                		NewsAdapter.postList.add(postNews);	//提交曝光列表增加一项
					                    }
			                    }
			                }
					}
					scrollOver = true;
					}catch(Exception e){
					}
				}else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					scrollOver = false;
				}else{
					scrollOver=true;
				}
			}
			
		

			// Loads more automatically within 3 rows of the end. For example, with 20 rows, first
			// 12 and 6 visible, 18 > 17 triggers. The first automatic load past page 1 calls guide
			// once and clears the preference.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (totalItemCount > 0) {
					if (channel_id != 6) {
						if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 3)
								&& !isloading) {
							listener=new UmengListener();
							map = new HashMap<String,String>();
							map.put("频道id",
									channel_id + "");
							map.put("频道名称", text);
							listener.upToRefreshListener(getActivity(), map);
							type = 1;
							currentPage += 1;
							isDown = false;
							remoteData(false);
							if(NewsApplication.getInstance().getPreferenceController().isFirstRefresh()&&currentPage>1){
								myGuideListener.guide();
								NewsApplication.getInstance().getPreferenceController().setFirstRefresh(false);
							}

						}
					}
					
					// The last key in playViewMap is taken as the playing row. The +1 maps it to
					// the list position after the header. If that position is off screen, the
					// player is stopped on a new thread.
					if (channel_id == 6) {
						if (!VideoAdapter.playViewMap.isEmpty()
								&& VideoAdapter.isexcuted) {
							for (Map.Entry<Integer, VideoAdapter.ViewHolder> entry : VideoAdapter.playViewMap
									.entrySet()) {
								playposition = entry.getKey();
							}
							if ((playposition + 1) >= view.getFirstVisiblePosition()
									&& (playposition + 1) <= view.getLastVisiblePosition()) {
							} else {
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										VideoAdapter.stopPlayer(0);
									}
								}).start();
								
							}
						}
					}
				}
			}
		});
		
		
		
		

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (newsList != null && newsList.size() >= position) {
					// position - 1 accounts for the header row at position 0.
					Object o = newsList.get(position-1);
					View adview = view;
					if (o instanceof NewsBean) {
						final NewsBean news = (NewsBean) o;
						//热门文章统计阅读量用户数
						if(news.getContentType()==NewsType.News){
							listener=new UmengListener();
							try{
								SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd");
								Date date = new Date();
								long end=date.getTime();
								long begain=time.parse(appCreateTime).getTime();
								if(end<=begain){
									listener.openArticleListener(activity, new HashMap<String, String>());
								}
							}catch(Exception e){
							}
							// Each article is counted once by id in viewArticleList. For example,
							// with postArticleNum 5, the 5th new read posts, and because the post
							// empties postList the next post comes 5 reads later.
							boolean flag = false;
							try{
							    for (int j = 0; j < viewArticleList.size(); j++) {
							      if (news.getNewsId().intValue() == viewArticleList.get(j).getNewsId().intValue()) {
							        flag = true;
							      }
							    }
							    if(!flag){
							    	viewArticleList.add(news);
							    	postList.add(news);
							    	if(postList.size()%postArticleNum==0){
							    		postViewArticleInteractive();
							    	}
							    }
							}catch(Exception e){
							}
						}
						// Dispatches by content type. Type 51 opens the detail activity with 51 as
						// its mode.
						switch (news.getContentType()) {
						case NewsType.News:
							if (news.getViewType() == NewsViewType.WebView) {
								ActivityJumpControl.getInstance(getActivity()).gotoNewsDetailView(news);
							}else{
								ActivityJumpControl.getInstance(getActivity()).gotoNewsDetailActivity(news,2);
							}
							break;
						case 51:
							ActivityJumpControl.getInstance(getActivity()).gotoNewsDetailActivity(news,51);
							break;
						case NewsType.AD_News:
							ActivityJumpControl.getInstance(getActivity()).gotoNewsDetail(news);
							
							break;
						case NewsType.Video:
							VideoAdapter.stopPlayer(1);
							ActivityJumpControl.getInstance(getActivity()).gotoVideoDetail(news);
							break;
						case NewsType.AD:
							ActivityJumpControl.getInstance(getActivity()).gotoAdDetail(news);
                            break;
                            
						case NewsType.Thread:
							ActivityJumpControl.getInstance(getActivity()).gotoTopicDetail(news);
							break;
						default:
                            break;
                        }
					}else if(o instanceof ListRefershItem){	// 刷新
						// A marker row scrolls to the top and, after 400 ms, runs a pull-down
						// refresh.
						mRefreshListView.onLoadRefreshing(true);
						mListView.setSelection(0);
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(!isloading){
									type = 2;
									isDown = true;//下拉刷新标志
									remoteData(true);
								}
								
							}
						}, 400);
						
					} else if (o instanceof NativeResponse) {
						NativeResponse nrAd = (NativeResponse) o;
						downLoadAD(nrAd,adview);

					}else if (o instanceof NativeADDataRef) {
						NativeADDataRef ad = (NativeADDataRef) o;
						downLoadAD(ad,adview);
					}else if(o instanceof GalladorADBean){
						GalladorADBean ad=(GalladorADBean) o;
						// EventType 2 goes through the download flow. Any other value opens
						// EventData as an ad detail page titled with the ad's Title.
						if (ad.EventType == 2) {
							downLoadAD(ad,adview);
						}else{
							NewsBean news = new NewsBean();
							news.setSource_url(ad.EventData);
							news.setTitle(ad.Title);
							ActivityJumpControl.getInstance(getActivity()).gotoAdDetail(news);
						}
					}
				}
			}
		});

	}

	/**
	 * Handles only NetUtil statuses 0, 1 and 2. Status 0 shows a no-network toast and status 1
	 * acts at once. Status 2 shows a non-WiFi confirmation first, but only for downloads: a
	 * GalladorADBean always counts as one, and SDK ads report it themselves. Other statuses do
	 * nothing.
	 */
	private void downLoadAD(final Object ad,final View adview) {
		int netstatus = NetUtil.isNetworkConnectInfo(getActivity());
		switch (netstatus) {
		case 0:
			Toast.makeText(getActivity(), "当前没有可用网络或者网络有问题，请检查网络状态", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			if(ad instanceof GalladorADBean){
				downLoad((GalladorADBean) ad);
			}else if(ad instanceof NativeResponse){
				NativeResponse nrAd=(NativeResponse) ad;				
				nrAd.handleClick(adview);				
			}else if(ad instanceof NativeADDataRef){
				NativeADDataRef nrAd=(NativeADDataRef) ad;				
				nrAd.onClicked(adview);
			}
			
			break;
		case 2:
			boolean isDownload = false;
			if(ad instanceof GalladorADBean){
				isDownload=true;
			}else if(ad instanceof NativeResponse){
				NativeResponse nrAd=(NativeResponse) ad;
				isDownload=nrAd.isDownloadApp();
			}else if(ad instanceof NativeADDataRef){
				NativeADDataRef nrAd=(NativeADDataRef) ad;
				isDownload=nrAd.isAPP();
			}
			if(isDownload){
				final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder
						.getInstance(getActivity());
				builder.withTitle("下载提示")
						.withContent("当前为非WiFi网络，确认下载吗？")
						.setButtonNum(2)
						.withConfirm_text("确定")
						.withcancel_text("取消")
						.setConfirmClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(
											View v) {
										if(ad instanceof GalladorADBean){
											downLoad((GalladorADBean) ad);
										}else if(ad instanceof NativeResponse){
											NativeResponse nrAd=(NativeResponse) ad;				
											nrAd.handleClick(adview);				
										}else if(ad instanceof NativeADDataRef){
											NativeADDataRef nrAd=(NativeADDataRef) ad;				
											nrAd.onClicked(adview);
										}
										builder.dismiss();
									}
								})
						.setCancelClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(
											View v) {
										builder.dismiss();
									}
								}).show();
			}else{
				if(ad instanceof GalladorADBean){
					downLoad((GalladorADBean) ad);
				}else if(ad instanceof NativeResponse){
					NativeResponse nrAd=(NativeResponse) ad;				
					nrAd.handleClick(adview);				
				}else if(ad instanceof NativeADDataRef){
					NativeADDataRef nrAd=(NativeADDataRef) ad;				
					nrAd.onClicked(adview);
				}
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Checks that the system download provider package exists and is enabled before starting
	 * DownloadManagerHelper with the file name "temp.apk". Otherwise it shows a toast.
	 */
	private void downLoad(GalladorADBean ad) {
		// 判断下载管理器是否可用
		ApplicationInfo ai = null;
		try {
			ai = getActivity().getPackageManager().getApplicationInfo("com.android.providers.downloads", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (ai != null && ai.enabled) {
			DownloadManagerHelper h = new DownloadManagerHelper(getActivity(),
					ad.EventData, "temp.apk", ad.Title, ad.Des);
			h.startDown();
			h.registerReceiver();
		} else {
			Toast.makeText(getActivity(), "出错了，请查看下载管理器是否处于停用状态!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The host activity must implement guideListener, otherwise attaching throws
	 * ClassCastException. activity is stored before any load uses it.
	 */
	@Override
	public void onAttach(final Activity activity) {
		this.activity = activity;
		super.onAttach(activity);

		try {
			myGuideListener = (guideListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement Listener");
		}
		
		realWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	// 添加广告数据
	private void addADList(int length,int type) {
		// Runs only outside channel 6 and when list ads are switched on online. The parameter type
		// shadows the field. Type 2 gets one extra ad at getListDiscoverPos()-1 when at least 5
		// items are new, then pool entries from index 1 at (i+1)*startPos. For example, with
		// startPos 4 they go at 8 and 12 while within the list size.
		if (channel_id != 6 && OnLineConfigs.getInstance(getActivity())
				.isListPageOnOff()) {
			// 头条广告数据
			if (type == 2) {
				if (length >= 5) {
					if (OnLineConfigs.getInstance(getActivity())
							.getGalladorADOnOff()
							&& NewsApplication.getInstance().refershListGalladorRefAd
									.size() > 0
							&& newsList.size() >= 5) {
						Random ra = new Random();
						int i = ra
								.nextInt(NewsApplication.getInstance().refershListGalladorRefAd
										.size());
						if (NewsApplication.getInstance().refershListGalladorRefAd
								.size() > i) {
							newsList.add(OnLineConfigs.getInstance(
										getActivity()).getListDiscoverPos() - 1,
										NewsApplication.getInstance().refershListGalladorRefAd
										.get(i));
						}
					} else if (newsList.size() >= 5
							&& refershlistAd != null
							&& refershlistAd.size() > 0) {
						Random ra = new Random();
						int i = ra.nextInt(5) + 1;
						if (NewsApplication.getInstance().refershlistAd
								.size() > i) {
							newsList.add(OnLineConfigs.getInstance(
										getActivity()).getListDiscoverPos() - 1,
									NewsApplication.getInstance().refershlistAd
										.get(i));
						}
					}
				}
				int adCount = refershlistAd.size();
				if (adCount > 0) {
					for (int i = 1; i < adCount; i++) {
						if ((i + 1)
								* OnLineConfigs.getInstance(getActivity())
										.getListStartPos() <= newsList.size()) {
							newsList.add((i + 1)
									* OnLineConfigs.getInstance(getActivity())
											.getListStartPos(),
									refershlistAd.get(i));
						}
					}
				}
			} else {
				// The first ad goes at startPos-1 and the i-th at interval*i + startPos + i - 1.
				// For example, startPos 3 and interval 5 give 2, 8 and 14, so each gap holds 5
				// news rows. The + i accounts for the ads already inserted.
				int adCount = refershlistAd.size();
				if (adCount > 0) {
					for (int i = 0; i < adCount; i++) {
						if (i == 0) {
							if (OnLineConfigs.getInstance(getActivity())
									.getListStartPos() <= newsList.size()) {
								newsList.add(
										OnLineConfigs
												.getInstance(getActivity())
												.getListStartPos() - 1,
										refershlistAd.get(i));
							}
						} else if (OnLineConfigs.getInstance(getActivity())
								.getListIntervalNum()
								* i
								+ OnLineConfigs.getInstance(getActivity())
										.getListStartPos() + i - 1 < newsList
									.size()) {
							newsList.add(
									OnLineConfigs
											.getInstance(getActivity())
											.getListIntervalNum()
											* i
											+ OnLineConfigs.getInstance(
													getActivity())
													.getListStartPos() + i - 1,
									refershlistAd.get(i));
						}
					}
				}
			}
		}

	}
	
	
	// 短暂显示提示信息
	private void initNotify() {
		// After 10 ms shows retmsg in the banner, and after 2000 ms hides it and clears retmsg.
		// Nothing happens when retmsg is empty.
		if (!StringUtils.isEmpty(retmsg)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					notify_view_text.setText(retmsg);

					notify_view.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									notify_view.setVisibility(View.GONE);
									retmsg = "";
								}
							});

						}
					}, 2000);

				}
			}, 10);
		}
	}
	
	/**
	 * Sends any queued statistics as the view goes away, but only when postArticleNum is nonzero.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView registers again for the next view.
		EventBus.getDefault().unregister(this);
		if(postArticleNum!=0){
			try{
				postViewArticleInteractive();
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * The statistics lists are static, so destroying any NewsFragment empties the queues shared by
	 * all of them. The adapter is also unregistered from EventBus.
	 */
	@Override
	public void onDestroy() {
	super.onDestroy();
	viewArticleList.clear();
	postList.clear();
	breakList.clear();
	breakPostList.clear();
	NewsAdapter.exposureList.clear();
	NewsAdapter.postList.clear();
	if (mAdapter != null) {
		EventBus.getDefault().unregister(mAdapter);
	}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * 设置异步加载状态的接口
	 */
	public interface OnLoadingListener {

		/**
		 * Receives View.VISIBLE when a load starts and View.GONE when it ends.
		 */
		public void onLoadingStatus(int status);
	}
	
	/**
	 * Called once, on the first automatic load-more past page 1.
	 */
	public interface guideListener {

		public void guide();
	}
	
	@Override
	public String getFragmentTag() {

		return "NewsFragment";
	}
	
	/**
	 * Picks the day or night colour. setBackground needs API 16, so older versions use
	 * setBackgroundDrawable.
	 */
	public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent){
		if(!NewsApplication.getInstance().isNightModel){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				layout_fragment_main.setBackground(activity.getResources().
						getDrawable(R.color.activity_bg_color));
			}else{
				layout_fragment_main.setBackgroundDrawable(activity.getResources().
						getDrawable(R.color.activity_bg_color));
			} 
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				layout_fragment_main.setBackground(activity.getResources().
						getDrawable(R.color.activity_bg_color_night));
			}else{
				layout_fragment_main.setBackgroundDrawable(activity.getResources().
						getDrawable(R.color.activity_bg_color_night));
			} 
		}
	}
	
	// 下载并缓存列表中尚未缓存的文章详情（视频频道除外）
	public void onEventBackgroundThread(CacheDetailEvent mCacheDetailEvent){
		// Runs on an EventBus background thread. For each NewsBean with no stored detail, it
		// fetches the detail with the user's token, or "" when logged out. Only status 200
		// responses are parsed and stored, and failures are skipped silently.
		if(channel_id == 6){
			return;
		}
		if(newsList == null ||newsList.size() <= 0){
			return;
		}
		NewsDetailDao newsDetailDao=new NewsDetailDao(getActivity());
		// A copy: the main thread goes on changing newsList while this thread walks the list.
		final ArrayList<Object> tempList=new ArrayList<Object>(newsList);
		// num counts every row of the snapshot, ads and markers included, not just the details
		// fetched.
		final int num=tempList.size();
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i) instanceof NewsBean) {
				NewsBean news = (NewsBean) tempList.get(i);
				if (!newsDetailDao.hasData(news.getNewsId())) {
					try {
						UserBean mUser = UserStatusUtil.getUser();
						String token = "";
						if (mUser != null) {
							token = mUser.getToken();
						}
						String httpUrl = "https://v1.api.example/ttapi/Detailed?id=" + news.getNewsId()
								+ "&token=" + token + "&market=" + NewsApplication.sMarketName
								+ "&v=" + NewsApplication.sVersionName;
						HttpGet httpRequest = new HttpGet(httpUrl);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							NewsDetailBean newsDetail = NewsApi.getNewsDetail(new JSONObject(strResult));
							newsDetailDao.add(newsDetail, 0, 1);
						}
					} catch (Exception e) {
					}
				}
			}
		}
			// The toast goes through runOnUiThread because this method is off the main thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (text != null) {
						Toast.makeText(activity, "您有"+num+"条"+text+"数据缓存完毕！",Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, "您有"+num+"条数据缓存完毕！",Toast.LENGTH_LONG).show();
					}
				}
			});
		
	}
	
	/**
	 * 百度ad,腾讯ad,Tiexuead初始化
	 */
	private void initAd() {
		// The pool is chosen by channel_id % 3: 0 uses refershlistAd2, 1 uses refershlistAd and 2
		// uses refershlistAd3. For example, channel 4 uses refershlistAd and channel 6 uses
		// refershlistAd2. The else branch covers negative ids, for which % is negative.
		refershlistAd.clear();
		if (channel_id % 3 == 0) {
			refershlistAd.addAll(NewsApplication.getInstance().refershlistAd2);
		} else if (channel_id % 3 == 1) {
			refershlistAd.addAll(NewsApplication.getInstance().refershlistAd);
		} else if (channel_id % 3 == 2) {
			refershlistAd.addAll(NewsApplication.getInstance().refershlistAd3);
		}else{
			refershlistAd.addAll(NewsApplication.getInstance().refershlistAd);
		}
		
		if (OnLineConfigs.getInstance(getActivity()).getGalladorADOnOff()) {
			boolean ishave = false;
			try {
				for (Object o : refershlistAd) {
					if (o instanceof GalladorADBean) {
						ishave = true;
						break;
					}
				}
				// Adds a weighted own ad only if the pool has none. draw is 0 to 99 and passes
				// when draw <= chance, so chance 30 passes for 31 of 100 draws. When not placed at
				// the top, a random index of 0 skips the insert.
				if (!ishave) {
					int chance = OnLineConfigs.getInstance(getActivity())
							.getGalladorADChance();
					Random ra = new Random(System.currentTimeMillis());
					int draw = ra.nextInt(100);
					if (draw <= chance) {
						if (OnLineConfigs.getInstance(getActivity())
								.getGalladorADIsTop()) {
							refershlistAd.add(0, getGalladorAD());
						} else {
							int i = ra.nextInt(refershlistAd.size());
							if (i > 0 && i < refershlistAd.size()) {
								refershlistAd.add(i, getGalladorAD());
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	//post 阅读数据
	private static void postViewArticleInteractive() {
		// Each queue that has items is packed into a "|" joined id string and cleared before the
		// request is sent. The response is ignored.
		if (postList.size() > 0 || NewsAdapter.postList.size() > 0 || breakPostList.size() > 0) {
			String data = packToString(postList);
			postList.clear();

			String exposureData = packToString(NewsAdapter.postList);
			NewsAdapter.postList.clear();

			String breakData = packToString(breakPostList);
			breakPostList.clear();
			Response.Listener<String> listener =new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
				}
			};
			NewsApi.postArticleInteractive(data, exposureData, breakData, listener);
		}
	}
	
	//用"|"拼接新闻id
	private static String packToString(List<NewsBean> tempList){
		// For example, ids 11, 12 and 13 give "11|12|13". An empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tempList.size(); i++) {
			sb.append(tempList.get(i).getNewsId());
			if (i < tempList.size() - 1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}

	//去重方法

	private ArrayList<Object> dealData(List<NewsBean> list) {
		// The list argument is ignored and newsList itself is processed. A duplicate, as
		// NewsBean's equals decides, is moved to the position of its last occurrence. If the set
		// is smaller than the list, the list is rebuilt from NewsBeans only, so [A, ad, B] becomes
		// [A, B] and [A, B, A] becomes [B, A]. It returns newsList.
		Set<NewsBean> mLinkedSet = Collections
				.synchronizedSet(new LinkedHashSet<NewsBean>());
		for (Object o : newsList) {
			if (o instanceof NewsBean) {
				//如果重复：remove掉已有数据，相当于把原先数据放在最后面
				if(!mLinkedSet.add((NewsBean) o)){
					mLinkedSet.remove((NewsBean) o);
					mLinkedSet.add((NewsBean) o);
				}
			}
		}
		if(mLinkedSet.size()<newsList.size()){
			newsList.clear();
			Iterator<NewsBean> setNews = mLinkedSet.iterator();
			while (setNews.hasNext()) {
				newsList.add( setNews.next());
			}
		}
		return newsList;
	}
	//过滤掉已在列表中的新闻
	private ArrayList<NewsBean> delRepeatData(List<NewsBean> list){
		// Keeps, in their order, the items whose id matches no NewsBean in newsList. For example,
		// incoming ids 5, 6 and 7 against a list holding 6 give 5 and 7.
		ArrayList<NewsBean> tempList=new ArrayList<NewsBean>();
		boolean flag=false;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < newsList.size(); j++) {
				if (newsList.get(j) instanceof NewsBean) {
					NewsBean news = (NewsBean) newsList.get(j);
					if (news.getNewsId().intValue() == list.get(i).getNewsId().intValue()) {
						flag=true;
					}
				}
			}
			if(!flag){
				tempList.add(list.get(i));
			}
			flag=false;
		}
		return tempList;
	}
}
