/*
 * Shows one news or vote item in a WebView built from a bundled HTML page, with a bottom toolbar
 * for writing and viewing comments, collecting, sharing and switching day/night mode. onCreate
 * builds a NewsBean from the intent, and initView binds the views and the collection state.
 * remoteData then gets the detail either over the network or from the local detail table, and both
 * paths end in initWebView, which adds the JavaScript bridge and loads the page. Scrolling clears
 * the ifbreak reading flag and asks the page for replies. onStop uses that flag to queue
 * unfinished items into NewsFragment's shared static lists, and onDestroy reports the time spent
 * between onCreate and onDestroy.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.ADApi;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.gallador.mobile.topnews.db.dao.CollectDao;
import com.gallador.mobile.topnews.db.dao.NewsDetailDao;
import com.gallador.mobile.topnews.dialog.DialogComment;
import com.gallador.mobile.topnews.dialog.DialogDetailSetting;
import com.gallador.mobile.topnews.dialog.DialogNewsMoreAction;
import com.gallador.mobile.topnews.dialog.DialogShare;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.receiver.NetBroadcastReceiver;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.ui.NewsVoteDetailPageJavaScriptInterface;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.ui.fragment.NewsFragment;
import com.gallador.mobile.topnews.utils.CommonUtil;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.UserStatusUtil;
import com.gallador.mobile.topnews.widget.ScrollWebView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registered as a network event handler in onCreate and removed again in onDestroy.
 */
public class NewsVoteDetailActivity extends BaseActivity implements View.OnClickListener,NetBroadcastReceiver.netEventHandler{
	ProgressBar mHtmlProgress;
	TextView mShareText,mShareTextTip;
	FrameLayout pop_window_more_action_view = null;
	FrameLayout pop_window_comment_view = null;
	FrameLayout pop_window_share_view = null;
	private GestureDetector gd;
	/**
	 * Fling limits used in regOnTouchEvent. Distances are MotionEvent pixel coordinates and
	 * velocities are in pixels per second, as GestureDetector reports them.
	 */
	private static final int FLING_MIN_DISTANCE = 200;  
    private static final int FLING_MIN_VELOCITY = 100;
    private static final int FLING_MAX_Y_DISTANCE = 99;
    TextView mAction, mTitle;
    private TextView mBack, mCnum;
    private TextView textView_reload;
    private ImageView imageView_loading;
	
	private RelativeLayout mAdRelation ;
    FrameLayout collect;
    /**
     * Created only in initWebView, so it is null until the detail data has arrived; every listener
     * that uses it is attached after that point.
     */
    private NewsVoteDetailPageJavaScriptInterface js = null;
    
	/**
	 * Mirrors whether CollectDao holds a row for this news id; read in initView and flipped by
	 * NewsCollect.
	 */
	boolean hasCollected = false;
	private TextView mCollect;
	MyAndroidDialogBuilder builder;
	UmengListener listener;
	ScrollWebView pageDetail;
	/**
	 * Starts as the bean passed in the intent (or built from id and title), and is replaced by
	 * mNewsDetail once initWebView runs.
	 */
	NewsBean mNewsBase;
	HashMap<String, String> map;
	FrameLayout viewcomment, report, share;
	RelativeLayout comment;
	EditText addressUrl;
	private String pageUrl;
	/**
	 * Starts as an empty bean so the cached-data branch of remoteData can fill its fields in
	 * place; the network branch replaces it with the parsed object.
	 */
	NewsDetailBean mNewsDetail = new NewsDetailBean();
	CollectDao dbCollect;
	
	private ImageView mpCollect;
	private ImageView mpShare;

	/**
	 * Static, so it is shared by every instance of this activity. startDate is set in onCreate and
	 * endDate in onDestroy.
	 */
	static Date endDate; // 计时器结束时间
	static Date startDate; // 计时器开始时间

	private NewsDetailDao newsDetailDao;
	
	private Animation animation;
	/**
	 * Stays true until the reader scrolls near the bottom of the article body; onStop reads it to
	 * decide whether the item counts as unfinished.
	 */
	private boolean ifbreak = true;
	
	// new guide
	ViewStub shareguide;
	/**
	 * Read from the intent extras. In remoteData, 3 and 51 pick other detail requests; in onStop,
	 * 2 turns on the reading bookkeeping.
	 */
	int type = 0;
	
	/**
	 * Read once at construction; onStop parses it as a yyyy-MM-dd day.
	 */
	private String appCreateTime = NewsApplication.getInstance().getPreferenceController().getCreateTime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);
		Intent intent = getIntent();
		// With isid set, only the id and title come from the intent; the comment count is forced
		// to 0 so initView hides the count badge.
		boolean isid = intent.getBooleanExtra("isid", false);
		type = intent.getIntExtra("type", 0);
		if (isid) {
			int mNewsID = intent.getIntExtra("newsID", 0);
			String mTitle = intent.getStringExtra("title");
			mNewsBase = new NewsBean();
			mNewsBase.setNewsId(mNewsID);
			mNewsBase.setTitle(mTitle);
			mNewsBase.setCommentNum(0);
		} else
			mNewsBase = (NewsBean) getIntent().getSerializableExtra("news");
		
		initView();
		startDate = new Date(System.currentTimeMillis());

		newsDetailDao = new NewsDetailDao(this);
		// Uses the network when this id has no cached row or the device is online. It reads the
		// local copy only when a row exists and there is no connection, e.g. cached and offline
		// gives false.
		remoteData(!newsDetailDao.hasData(mNewsBase.getNewsId()) || NetUtil.isNetworkConnect(this));
		NetBroadcastReceiver.addNetEventHandler(this);

		// Must run before any touch arrives, because dispatchTouchEvent calls gd directly.
		regOnTouchEvent();
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("标题");
		mTitle.setVisibility(View.GONE);
		mAction = (TextView) findViewById(R.id.top_more_title);
		imageView_loading = (ImageView) findViewById(R.id.imageView_loading);
		
		addressUrl = (EditText) findViewById(R.id.address_edit);
		addressUrl.setVisibility(View.VISIBLE);
		
		mAdRelation = (RelativeLayout) findViewById(R.id.baidu_ad);
			
		// 内容WebView
		pageDetail = (ScrollWebView) findViewById(R.id.pageWebView);
		// The cache is cleared and then turned off, so each load of the asset page is fetched
		// again rather than served from the WebView cache.
		pageDetail.clearCache(true);
		pageDetail.setFocusable(false);
		// JavaScript is needed for the bridge added in initWebView and for the javascript: URLs
		// sent by initUI and MyWebChromeClient.
		pageDetail.getSettings().setJavaScriptEnabled(true);
		pageDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		pageDetail.refreshDrawableState();
		
		// In night mode a dark blank page is shown while the detail request is pending;
		// initWebView later loads the real page.
		if (NewsApplication.getInstance().isNightModel) {
			pageUrl = "file:///android_asset/night_blank.html";
			pageDetail.loadUrl(pageUrl);
		}
		pageDetail.setVisibility(View.VISIBLE);
		//透明背景
		pageDetail.setBackgroundColor(0);
		mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		// 写评论
		comment = (RelativeLayout) findViewById(R.id.write_comment_layout);
		// view评论
		viewcomment = (FrameLayout) findViewById(R.id.view_comment_layout);
		// 收藏
		collect = (FrameLayout) findViewById(R.id.favor_layout);
		// 举报
		report = (FrameLayout) findViewById(R.id.report_layout);
		// 分享
		share = (FrameLayout) findViewById(R.id.share_layout);
		mCollect = (TextView) findViewById(R.id.action_favor);
		mCnum = (TextView) findViewById(R.id.action_comment_count);
		//new guide
		shareguide = (ViewStub) findViewById(R.id.guideView);
		
        textView_reload = (TextView) findViewById(R.id.textView_reload);
		mpCollect = (ImageView) findViewById(R.id.action_favor_img);
		mpShare = (ImageView) findViewById(R.id.action_share_img);
		
		mShareText = (TextView) findViewById(R.id.action_share);
		mShareTextTip = (TextView) findViewById(R.id.action_share_tip);

		// A count of zero or less hides the badge rather than showing "0".
		if (mNewsBase.getCommentNum() <= 0) {
			mCnum.setVisibility(View.GONE);
		} else {
			mCnum.setText("" + mNewsBase.getCommentNum());
		}

		dbCollect = new CollectDao(NewsVoteDetailActivity.this);
		// Collection state comes from the local database at startup; NewsCollect keeps the label
		// and icon in step after that.
		hasCollected = dbCollect.isNewsCollected(mNewsBase.getNewsId());
		if (hasCollected) {
			mCollect.setText("已收藏");
			mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
		}
		mHtmlProgress.setVisibility(View.VISIBLE);
		// The loading image is used only on API 21 and above; every later change to its visibility
		// uses the same version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			imageView_loading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs once the detail is in mNewsDetail, from either branch of remoteData. mNewsBase points
	 * at the detail from here on, so NewsCollect, the click handlers and onDestroy use the loaded
	 * data. The collect listener and the other toolbar listeners are attached only here, so those
	 * buttons do nothing until the data has loaded.
	 */
	private void initWebView() {
		mNewsBase = mNewsDetail;
		map = new HashMap<String, String>();
		// Concatenating with "" turns a null field into the text "null"; PlatformName is stored as
		// it is and may be null.
		map.put("contenttype", mNewsDetail.getContentType()+ "");
		map.put("FromName", mNewsDetail.getFromName() + "");
		//渠道
		map.put("PlatformId", mNewsDetail.getPlatformId() + "");
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener = new UmengListener();
		//进入新闻
		listener.checkDetailListener(NewsVoteDetailActivity.this,map);

		addressUrl.setText(mNewsDetail.getSource_url());

		// mNewsBase is now the detail bean. A share count of zero or less shows the tip text in
		// place of the number.
		if (mNewsBase.getShareCount() <= 0) {
			mShareText.setVisibility(View.GONE);
			mShareTextTip.setVisibility(View.VISIBLE);
		} else {
			mShareText.setText(mNewsDetail.getShareCount() + "");
			mShareText.setVisibility(View.VISIBLE);
			mShareTextTip.setVisibility(View.GONE);
		}
		collect.setOnClickListener(this);

		// The page is chosen by the global night flag at load time; initUI later swaps only its
		// stylesheet.
		if (NewsApplication.getInstance().isNightModel) {
			pageUrl = "file:///android_asset/newsvotecontent_night.html";
		}else {
			pageUrl = "file:///android_asset/newsvotecontent.html";
		}
		pageDetail.setWebChromeClient(new MyWebChromeClient());
		// The bridge gets the WebView, the detail bean and the two ad containers, and calls back
		// through the two listeners set below.
		js = new NewsVoteDetailPageJavaScriptInterface(this, pageDetail, mNewsDetail,(RelativeLayout) findViewById(R.id.baidu_ad),(RelativeLayout) findViewById(R.id.jd_ad));
		
		js.setShareGuideListener(new NewsVoteDetailPageJavaScriptInterface.ShareGuideListener() {
			
			@Override
			public void shareGuide() {
				// Bridge methods are called on a WebView background thread, so the inflate is
				// posted to the UI thread. A ViewStub can be inflated only once; a second call
				// throws.
				runOnUiThread(new Runnable() {
					public void run() {
						shareguide.inflate();
					}
				});
			}
		});
		
		js.setNewsCollectListener(new NewsVoteDetailPageJavaScriptInterface.NewsCollectListener() {
			
			@Override
			public void CollectNews() {
				// Collecting from inside the page goes through the same NewsCollect path as the
				// toolbar button.
				NewsCollect();
			}
		});
		
		// Exposes the bridge to page scripts as window.news. It is added before loadUrl so the
		// page being loaded can see it.
		pageDetail.addJavascriptInterface(js, "news");

		// 加载目标url

		pageDetail.loadUrl(pageUrl);

		// 刷新底部
		pageDetail.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {

				// WebView的总高度
				float webcontent = pageDetail.getContentHeight() * pageDetail.getScale();
				// 当前可见区域底部的y坐标
				float webnow = pageDetail.getHeight() + pageDetail.getScrollY();
				// The loop scans the whole list and only records whether this id is already queued
				// as unfinished.
				boolean inBreakList = false;

				for (int i = 0; i < NewsFragment.breakList.size(); i++) {
					if (mNewsBase.getNewsId().intValue() == NewsFragment.breakList.get(i).getNewsId().intValue()) {
						inBreakList = true;
					}
				}
				// ifbreak is cleared only for items not already in breakList; for queued items it
				// keeps its value.
				if (!inBreakList) {
					if (ifbreak) {
						// 页面底部
						int jsHeight = CommonUtil.dip2px(NewsVoteDetailActivity.this, js.height());	
						// js.height() is in dp and is converted to pixels first. With 500 dp at
						// density 2, jsHeight is 1000, so ifbreak clears once the visible bottom
						// reaches 900 px or goes past it. Once cleared, it stays false for the life
						// of this screen.
						if (webnow >= (jsHeight - 100)) {
							ifbreak = false;
						}
					}
				}

				// getContentHeight is in CSS pixels, so it is multiplied by the scale to match
				// scroll pixels. Within 50 px of the bottom the page is asked for replies, e.g.
				// content 3000 and visible bottom 2960 leaves 40, so it fires. This repeats on
				// every scroll event while near the bottom.
				if (webcontent - webnow <= 50) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							js.getData_Reply();
						}
					});
				}
			}
		});

		// 目录
		mAction.setOnClickListener(this);

		// Attached only after the detail loads; the back button, set in initView, is the only
		// toolbar action active before that.
		comment.setOnClickListener(this);
		viewcomment.setOnClickListener(this);
		report.setOnClickListener(this);
		share.setOnClickListener(this);
		shareguide.setOnClickListener(this);
	}

	/**
	 * On network success with "ok" equal to "true", the reply is parsed and initWebView runs. A
	 * parse error, any other "ok" value, or a Volley error shows the reload text, hides the loader
	 * and sets the reload tap to call remoteData(true). A retry always uses the network, even when
	 * a cached copy exists.
	 */
	private void remoteData(boolean useRemote) {
		if (useRemote) {
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// "ok" is read as a string with "" as the default, so a reply without it takes
					// the failure branch.
					if (JSONUtils.getString(response, "ok", "").equals("true")) {
						try {
							mNewsDetail = NewsApi.getNewsDetail(response);
							initWebView();
						} catch (Exception e) {
							Toast.makeText(NewsVoteDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
							textView_reload.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
								imageView_loading.setVisibility(View.GONE);
							runOnUiThread(new Runnable() {
								public void run() {
									// Each failure sets a new click listener, which replaces any
									// earlier one on the same view.
									textView_reload.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											textView_reload.setVisibility(View.GONE);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
												imageView_loading.setVisibility(View.VISIBLE);
											remoteData(true);
										}
									});
								}
							});
							e.printStackTrace();
						}
					} else {
						Toast.makeText(NewsVoteDetailActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
						textView_reload.setVisibility(View.VISIBLE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
							imageView_loading.setVisibility(View.GONE);
						runOnUiThread(new Runnable() {
							public void run() {
								textView_reload.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										textView_reload.setVisibility(View.GONE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
											imageView_loading.setVisibility(View.VISIBLE);
										remoteData(true);
									}
								});
							}
						});
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					textView_reload.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
						imageView_loading.setVisibility(View.GONE);
					runOnUiThread(new Runnable() {
						public void run() {
							textView_reload.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									textView_reload.setVisibility(View.GONE);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
										imageView_loading.setVisibility(View.VISIBLE);
									remoteData(true);
								}
							});
						}
					});
				}
			};
			// The essence request is used only when source and fromName both equal the text "null"
			// and fromId and publisherId are both 0. A Java null source does not equal "null", so
			// it takes the normal branch.
			if (!"null".equals(mNewsBase.getSource()) || !"null".equals(mNewsBase.getFromName()) || mNewsBase.getFromId() != 0 || mNewsBase.getPublisherId() != 0){
				// type 3 passes the subject id, type 51 uses the vote request with the boxed id,
				// and every other type uses the plain detail request.
				if (type == 3){
					NewsApi.getNewsDetail(mNewsBase.getNewsId().intValue(), listener, errorListener, mNewsBase.getSubjectId());
				}else if(type == 51){
					NewsApi.getNewsVoteDetail(mNewsBase.getNewsId(), listener, errorListener);
				}else {
					NewsApi.getNewsDetail(mNewsBase.getNewsId().intValue(), listener, errorListener);
				}
			}else {
				NewsApi.getEssenceDetail(mNewsBase.getNewsId(), listener, errorListener);
			}
		} else {
			// Only the columns stored in the cache row are copied; platform, share count and the
			// remaining fields stay as the new bean left them.
			HashMap<String, Object> map = newsDetailDao.getData(mNewsBase.getNewsId());
			mNewsDetail.setNewsId((Integer) map.get("id"));
			mNewsDetail.setTitle((String) map.get("title"));
			mNewsDetail.setFromName((String) map.get("fromname"));
			mNewsDetail.setPublishTime((Long) map.get("showtime"));
			mNewsDetail.setOriginalContent((String) map.get("originalcontent"));
			mNewsDetail.setDingNum((Integer) map.get("dingcount"));
			mNewsDetail.setStepNum((Integer) map.get("caicount"));
			mNewsDetail.setCommentNum((Integer) map.get("commentcount"));
			mNewsDetail.setSource_url((String) map.get("originalurl"));
			initWebView();
		}
	}
	
	
	

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_more_title:
			initPopWindow();
			break;
		case R.id.guideView:
			shareguide.setVisibility(View.GONE);
			break;
		case R.id.write_comment_layout:
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", mNewsBase.getContentType() + "");
			map.put("FromId", mNewsBase.getFromId() + "");
			map.put("FromName", mNewsBase.getFromName() + "");
			//文章渠道
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.commentingListener(NewsVoteDetailActivity.this, map);
			
			// Commenting needs a stored user whose token type is not "0"; otherwise the login
			// screen opens. The analytics event above is logged in both cases.
			UserBean mUser = UserStatusUtil.getUser();
			if (mUser != null && !mUser.getTokenType().equals("0")){
				initPopupWindow_Comment();
			}else {
				ActivityJumpControl.getInstance(NewsVoteDetailActivity.this).gotoLoginMobileActivity();
			}
			break;
		case R.id.view_comment_layout:
			// js is set here, because this listener is attached only in initWebView after the
			// bridge is created.
			js.maodian();
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", mNewsBase.getContentType() + "");
			map.put("FromId", mNewsBase.getFromId() + "");
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.checkCommentListener(NewsVoteDetailActivity.this,map);
			break;
		case R.id.favor_layout:
			// The collection toggle runs first; the analytics map is then built from the toggled
			// item.
			NewsCollect();
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", mNewsBase.getContentType() + "");
			map.put("FromId", mNewsBase.getFromId() + "");
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.collectingListener(NewsVoteDetailActivity.this, map);
			break;
		case R.id.share_layout:
			//new guide
			shareguide.setVisibility(View.GONE);
			initPopupWindow_Share();
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", mNewsBase.getContentType() + "");
			map.put("FromId", mNewsBase.getFromId() + "");
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsDetail.getPlatformId() + "");
			map.put("PlatformName", mNewsDetail.getPlatformName());
			listener.sharingListener(NewsVoteDetailActivity.this, map);
			break;

		// This button switches day/night. It flips the stored setting and the in-memory flag, then
		// calls setTheme. setTheme does not restyle views already built, so initUI recolors them
		// by hand with the new value.
		case R.id.report_layout:
			// 切换日间/夜间模式
			boolean isNight = NewsApplication.getInstance().isNightModel;
			if (isNight) {
				NewsApplication.getInstance().setDayNightModel(false);
				NewsApplication.getInstance().isNightModel = false;
				setTheme(R.style.DayTheme);
				try {
					initUI(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				NewsApplication.getInstance().setDayNightModel(true);// 相反
				NewsApplication.getInstance().isNightModel = true;
				setTheme(R.style.NightTheme);
				try {
					initUI(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the detail settings dialog at the bottom of the screen; its reload callback applies a
	 * theme change through initUI.
	 */
	private void initPopWindow() {
		DialogDetailSetting dialog = new DialogDetailSetting(this,mNewsDetail,pageDetail);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		dialog.reloadpopUI(new DialogDetailSetting.ReloadPopListener() {
			
			@Override
			public void reload(boolean isNight) {
				try {
					initUI(isNight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	private void initPopupWindow_More() {
		DialogNewsMoreAction dialog = new DialogNewsMoreAction(this,mNewsDetail,pageDetail);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(this);
		lp.x = 0;
		lp.y = deviceWH[1];
		window.setAttributes(lp);
		if (pop_window_more_action_view == null) {
			pop_window_more_action_view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_window_news_more_action, null);
		}
		dialog.setContentView(pop_window_more_action_view);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		dialog.reloadUI(new DialogNewsMoreAction.ReloadListener() {
			
			@Override
			public void reload(boolean isNight) {
				try {
					initUI(isNight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void initPopupWindow_Share() {
		Dialog dialog = new DialogShare(NewsVoteDetailActivity.this,mNewsDetail, pageDetail);
		dialog.show();
	}

	/**
	 * The comment layout is inflated once and kept in pop_window_comment_view for later dialogs.
	 * SOFT_INPUT_ADJUST_RESIZE lets the keyboard resize the dialog instead of covering it.
	 */
	private void initPopupWindow_Comment() {
		Dialog dialog = new DialogComment(NewsVoteDetailActivity.this,mNewsDetail, pageDetail);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(this);
		lp.x = 0;
		lp.y = deviceWH[1];
		window.setAttributes(lp);
		if (pop_window_comment_view == null) {
			pop_window_comment_view = (FrameLayout) LayoutInflater.from(
							NewsVoteDetailActivity.this).inflate(
							R.layout.pop_window_comment, null);
		}
		dialog.setContentView(pop_window_comment_view);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Toggles collection of mNewsBase. The local row, label, icon and toast are updated first,
	 * then the server request is sent with empty callbacks, so its result is never checked and the
	 * local state stays as set. Any exception is printed and swallowed.
	 */
	public void NewsCollect() {

		try {
			if (hasCollected) {
				hasCollected = false;
				dbCollect.deleteNews(mNewsBase.getNewsId());
				mCollect.setText("收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_normal));
				Toast.makeText(NewsVoteDetailActivity.this, "已取消收藏",Toast.LENGTH_SHORT).show();
				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				};

				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				};

				UserApi.removeCollection(mNewsBase, listener, errorListener);
				
			} else {
				hasCollected = true;
				// The whole bean is stored as JSON text keyed by news id, so the collection list
				// can rebuild it without a request.
				dbCollect.add(mNewsBase.getNewsId(), mNewsBase.toJson().toString());
				mCollect.setText("已收藏");
				mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
				Toast.makeText(NewsVoteDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();

				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				};

				UserApi.collectContent(mNewsBase, listener, errorListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNewsBase != null) {
			// Time on screen in whole seconds, e.g. 95,400 ms gives 95. The null check covers a
			// mNewsBase that the intent left unset.
			endDate = new Date(System.currentTimeMillis());
			long time = endDate.getTime() - startDate.getTime();
			int sec = (int) time / 1000;
			NewsApplication.getInstance().getDataController().getRequestQueue().cancelAll("");
			//渠道的时间统计
			listener = new UmengListener();
			// Reading time is reported three ways: by content type, by platform id, and with the
			// per-article map below.
			listener.readNewsTimeListener(NewsVoteDetailActivity.this, sec, null, UmengListener.CONTENTTYPE, mNewsBase);
			listener.readNewsTimeListener(NewsVoteDetailActivity.this, sec, null, UmengListener.PLATFORMID, mNewsBase);
			//文章时间统计
			listener = new UmengListener();
			map = new HashMap<String, String>();
			map.put("contenttype", mNewsBase.getContentType() + "");
			map.put("FromId", mNewsBase.getFromId() + "");
			map.put("FromName", mNewsBase.getFromName() + "");
			map.put("PlatformId", mNewsBase.getPlatformId() + "");
			map.put("PlatformName", mNewsBase.getPlatformName());
			listener.readNewsTimeListener(NewsVoteDetailActivity.this, sec, map);
		}
		try {
			// Requests content ads as the screen closes; any exception is ignored.
			ADApi.getContentAD(NewsVoteDetailActivity.this);
		} catch (Exception e) {

		}
		
		NetBroadcastReceiver.removeNetEventHandler(this);
	}

	private void regOnTouchEvent() {
		// A left fling is ignored, and a right fling closes the screen. Example: x goes from 100
		// to 350 with 40 px vertical drift at 800 px/s, so 250 > 200, 40 < 99 and 800 > 100, and
		// finish() runs. Unlike the left case, the right case does not need horizontal velocity to
		// exceed vertical velocity.
		gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
		    
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX)>Math.abs(velocityY)) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
			   //左滑,不处理
			} 
			else if ((e2.getX()-e1.getX() > FLING_MIN_DISTANCE)  
				               && (Math.abs(e1.getY()-e2.getY()) < FLING_MAX_Y_DISTANCE)  
				               && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {  
				   //右滑,关闭页面
				finish();
			} 
			
			return true;
		}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The share guide is hidden whenever the screen leaves the foreground.
		shareguide.setVisibility(View.GONE);
		
		// Only for type 2. If the reader never reached the bottom and the item is not already
		// queued, it is added to both static NewsFragment lists. Otherwise a read event may be
		// logged.
		if (ifbreak && type == 2){
			boolean inBreakList = false;
			for(int i=0;i<NewsFragment.breakList.size();i++){
				if (mNewsBase.getNewsId().intValue() == NewsFragment.breakList.get(i).getNewsId().intValue()){
					inBreakList = true;
				}
			}
			if (!inBreakList){
				NewsFragment.breakList.add(mNewsBase);
				NewsFragment.breakPostList.add(mNewsBase);
			}
		}else if (type == 2){
			try {
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
				long now = new Date().getTime();
				// The creation day parses to midnight at its start in the default time zone; the
				// event is sent only when now is not later than that instant. A missing or
				// unparsable value is swallowed by the catch.
				long createDay = dayFormat.parse(appCreateTime).getTime();
				
				if (now <= createDay) {
					listener = new UmengListener();
					listener.readedArticleListener(NewsVoteDetailActivity.this, new HashMap<String, String>());
				}
			} catch (Exception e) {
			}
		} 
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector first. Its result is ignored, so the WebView
		// and the toolbar still get the event.
		gd.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initUI(boolean isNight){
		if(NewsApplication.getInstance().isNightModel){
			pageDetail.loadUrl("javascript:loadCssFile('res/style_dark.css')");
		}else{
			pageDetail.loadUrl("javascript:loadCssFile('res/style.css')");
		}

		LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
		LinearLayout tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
		View darkView = findViewById(R.id.darkView);
		if(isNight){
			//应用成夜间模式
			Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail_normal);
		    //必须先设置边界，否则setCompoundDrawables不会显示图片
			btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
		    mBack.setCompoundDrawables(btn_back_detail, null, null, null);
		    
		    addressUrl.setTextColor(getResources().getColor(R.color.default_text_night));
		    
		    try {
		    	if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {  
		    		title_bar.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
		    		addressUrl.setBackground(getResources().getDrawable(R.color.edittext_bg_night));
		    		tool_bar.setBackground(getResources().getDrawable(R.color.toolbar_bg_night));
		    		mCnum.setBackground(getResources().getDrawable(R.color.btn_confirm_night));
		    		darkView.setBackground(getResources().getDrawable(R.color.darkView_night));
		    		comment.setBackground(getResources().getDrawable(R.drawable.pinglun_night));
		    	} else {  
		    		title_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
		    		addressUrl.setBackgroundDrawable(getResources().getDrawable(R.color.edittext_bg_night));
		    		tool_bar.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_bg_night));
		    		mCnum.setBackgroundDrawable(getResources().getDrawable(R.color.btn_confirm_night));
		    		darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView_night));
		    		comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinglun_night));
		    	}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}else{
			Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail);
		    btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
		    mBack.setCompoundDrawables(btn_back_detail, null, null, null);
		    
		    addressUrl.setTextColor(getResources().getColor(R.color.default_text));
		    
		    try {
		    	if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {  
		    		title_bar.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar));
		    		addressUrl.setBackground(getResources().getDrawable(R.color.white));
		    		tool_bar.setBackground(getResources().getDrawable(R.color.toolbar_bg));
		    		mCnum.setBackground(getResources().getDrawable(R.color.btn_confirm));
		    		darkView.setBackground(getResources().getDrawable(R.color.darkView));
		    		comment.setBackground(getResources().getDrawable(R.drawable.pinglun_day));
		    	} else {  
		    		title_bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar));
		    		addressUrl.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		    		tool_bar.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_bg));
		    		mCnum.setBackgroundDrawable(getResources().getDrawable(R.color.btn_confirm));
		    		darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView));
		    		comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.pinglun_day));
		    	}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		
		EventBus.getDefault().post(
				new ThemeChangedEvent(NewsApplication.getInstance()
						.getCurrentTheme()));
	}

	/**
	 * Drives the progress bar. At 100 it hides the bar and loader and asks the page to run
	 * getArticleHeight(); below that it makes the bar visible again if needed and shows the value.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				pageDetail.loadUrl("javascript:getArticleHeight()");
				mHtmlProgress.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					imageView_loading.setVisibility(View.INVISIBLE);
			} else {
				if (mHtmlProgress.getVisibility() == View.GONE)
					mHtmlProgress.setVisibility(View.VISIBLE);
				mHtmlProgress.setProgress(newProgress);
			}
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}

	@Override
	protected String getPageName() {
		return "NewsDetailActivity";
	}

	@Override
	public void onNetChange(int netstatus) {
		
	}
}
