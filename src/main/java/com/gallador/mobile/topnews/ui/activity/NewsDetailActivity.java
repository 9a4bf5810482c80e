/*
 * Shows one news article: it builds a NewsBean from the launching Intent, gets the full detail
 * from the network or from the local NewsDetailDao cache, and renders it in a ScrollWebView. The
 * WebView loads a local HTML template that reads the data through a JavaScript bridge. onCreate
 * calls initView and then remoteData, whose success path calls initWebView. Most toolbar click
 * listeners are attached only in initWebView, so those buttons do nothing until a detail has
 * loaded. Scroll callbacks, onStop and onDestroy share mNewsBase, the ifbreak flag and
 * NewsFragment's static break lists to record whether the article was read near its end and how
 * long the page stayed open. Theme and network changes are pushed into the page through
 * javascript: URLs and to other screens through EventBus ThemeChangedEvent posts.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.gallador.mobile.topnews.ui.NewsDetailPageJavaScriptInterface;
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
 * Handles clicks on its own toolbar views and, through NetBroadcastReceiver, network status
 * changes. It registers with the receiver in onCreate and removes itself in onDestroy, so it gets
 * net events only while it exists.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, NetBroadcastReceiver.netEventHandler {

    /**
     * Swipe thresholds used by the GestureDetector in regOnTouchEvent: horizontal travel must
     * exceed 200 px, a right swipe must drift less than 99 px vertically, and horizontal speed
     * must exceed 100 px per second.
     */
    private static final int FLING_MIN_DISTANCE = 200; // 滑动最小距离
    private static final int FLING_MAX_Y_DISTANCE = 99;
    private static final int FLING_MIN_VELOCITY = 100; // 滑动最小速度

    private ImageView imageView_loading;

    /**
     * Back button; its listener is attached in initView, so it works even before any detail loads.
     */
    private TextView mBack;
    TextView mTitle;
    /**
     * Static timestamps set in onCreate and onDestroy; onDestroy turns their difference into whole
     * seconds of reading time.
     */
    static Date startDate;
    static Date endDate;
    TextView mAction;
    ProgressBar mHtmlProgress;
    ScrollWebView pageDetail;
    EditText addressUrl;
    /**
     * Starts as the NewsBean from the Intent and is replaced by the loaded NewsDetailBean in
     * initWebView. Collect, stop and destroy handling later work on that detail object.
     */
    NewsBean mNewsBase;
    RelativeLayout comment;
    FrameLayout viewcomment;
    FrameLayout collect;

    FrameLayout report;
    FrameLayout share;

    UmengListener listener;
    HashMap<String, String> map;

    /**
     * Content views for the more-actions and comment dialogs, inflated on first use and then
     * reused for every later dialog of the same kind.
     */
    FrameLayout pop_window_more_action_view = null;
    FrameLayout pop_window_comment_view = null;
    FrameLayout pop_window_share_view = null;
    /**
     * JavaScript bridge created in initWebView; it stays null until a detail loads, and the
     * view-comments click and the scroll listener call into it.
     */
    private NewsDetailPageJavaScriptInterface js = null;

    /**
     * Asset URL of the page loaded into the WebView: a dark blank page during night-mode startup,
     * then the day or night content template.
     */
    private String pageUrl;

    private TextView mCollect;
    private TextView mCnum;
    private ImageView mpCollect;
    private ImageView mpShare;
    ViewStub shareguide;
    TextView mShareText;
    TextView mShareTextTip;

    CollectDao dbCollect;
    /**
     * Mirrors whether this news id is in the local collection table; read from CollectDao in
     * initView and flipped by NewsCollect.
     */
    boolean hasCollected = false;
    MyAndroidDialogBuilder builder;

    private NewsDetailDao newsDetailDao;

    /**
     * Created empty so the cache branch of remoteData can fill it field by field; the network
     * branch replaces it with a parsed bean.
     */
    NewsDetailBean mNewsDetail = new NewsDetailBean();// 要显示的新闻详情
    private GestureDetector gd;

    /**
     * Stays true until the reader scrolls near the article height reported by the page. onStop
     * uses it to decide whether to add the news to the break lists.
     */
    private boolean ifbreak = true;

    /**
     * Launch type from the Intent extra "type"; only the value 2 triggers the bookkeeping in
     * onStop.
     */
    int type = 0;
    /**
     * Read once when the activity object is constructed; onStop parses it as a yyyy-MM-dd day.
     */
    private String appCreateTime = NewsApplication.getInstance().getPreferenceController().getCreateTime();

    private TextView textView_reload;

    private RelativeLayout mAdRelation;

    /**
     * Rotation animation loaded in initView on Lollipop and later; the reload handlers restart it,
     * so it must already be loaded before any retry.
     */
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsdetail);
        Intent intent = this.getIntent();

        // With "isid" set, the caller passes only an id and a title, so a minimal NewsBean is
        // built with a zero comment count. Otherwise the whole serialized bean comes from the
        // "news" extra.
        boolean isid = intent.getBooleanExtra("isid", false);
        type = intent.getIntExtra("type", 0);

        if (isid) {
            int mNewsID = intent.getIntExtra("newsID", 0);
            String mTitle = intent.getStringExtra("title");

            mNewsBase = new NewsBean();

            mNewsBase.setNewsId(mNewsID);
            mNewsBase.setTitle(mTitle);
            mNewsBase.setCommentNum(0);
        } else {
            mNewsBase = (NewsBean) getIntent().getSerializableExtra("news");
        }
        // initView must run after mNewsBase is set, because it reads the comment count and the
        // collect state from it.
        initView();
        startDate = new Date(System.currentTimeMillis());

        newsDetailDao = new NewsDetailDao(this);

        // Fetches remotely unless a cached copy exists and there is no network. For example,
        // cached and offline gives false and loads from the cache. An uncached article is always
        // requested remotely, even when offline.
        remoteData(!newsDetailDao.hasData(mNewsBase.getNewsId()) || NetUtil.isNetworkConnect(this));

        NetBroadcastReceiver.addNetEventHandler(this);

        // Builds the gesture detector that dispatchTouchEvent feeds; gd must exist before the
        // first touch arrives.
        regOnTouchEvent();
    }

    /**
     * Looks up the views and shows the loading state, the comment count and the collect state. It
     * attaches only the back button's click listener and leaves the rest to initWebView.
     */
    private void initView() {
        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("标题");
        mTitle.setVisibility(View.GONE);

        mAction = (TextView) findViewById(R.id.top_more_title);//更多

        /**
         * loading
         */
        imageView_loading = (ImageView) findViewById(R.id.imageView_loading);

        // The address field later shows the article's source URL, set in initWebView.
        addressUrl = (EditText) findViewById(R.id.address_edit);
        addressUrl.setVisibility(View.VISIBLE);

        // Ad container; initWebView looks up the same view again by id when it builds the bridge.
        mAdRelation = (RelativeLayout) findViewById(R.id.baidu_ad);

        pageDetail = (ScrollWebView) findViewById(R.id.pageWebView);
        // Clears the WebView cache and turns caching off, so each load of the template and its
        // scripts is fetched fresh.
        pageDetail.clearCache(true);
        pageDetail.setFocusable(false);
        pageDetail.getSettings().setJavaScriptEnabled(true);
        // 不使用网页缓存
        pageDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        pageDetail.refreshDrawableState();
        // In night mode a dark blank asset page is shown until initWebView loads the content
        // template.
        if (NewsApplication.getInstance().isNightModel) {
            pageUrl = "file:///android_asset/night_blank.html";
            pageDetail.loadUrl(pageUrl);
        }
        pageDetail.setVisibility(View.VISIBLE);
        // A fully transparent background lets the layout behind the WebView show through.
        pageDetail.setBackgroundColor(0x00000000);
        mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);

        comment = (RelativeLayout) findViewById(R.id.write_comment_layout);
        viewcomment = (FrameLayout) findViewById(R.id.view_comment_layout);
        collect = (FrameLayout) findViewById(R.id.favor_layout);
        report = (FrameLayout) findViewById(R.id.report_layout);
        share = (FrameLayout) findViewById(R.id.share_layout);

        mCollect = (TextView) findViewById(R.id.action_favor);
        mCnum = (TextView) findViewById(R.id.action_comment_count);
        // The share guide is a ViewStub; it is inflated only when the bridge calls shareGuide, and
        // it is hidden on stop, on tap and when sharing.
        shareguide = (ViewStub) findViewById(R.id.guideView);
        textView_reload = (TextView) findViewById(R.id.textView_reload);
        mpCollect = (ImageView) findViewById(R.id.action_favor_img);
        mpShare = (ImageView) findViewById(R.id.action_share_img);
        mShareText = (TextView) findViewById(R.id.action_share);
        mShareTextTip = (TextView) findViewById(R.id.action_share_tip);
        // A count of zero or below hides the badge instead of showing "0".
        if (mNewsBase.getCommentNum() <= 0) {
            mCnum.setVisibility(View.GONE);
        } else {
            mCnum.setText("" + mNewsBase.getCommentNum());
        }
        dbCollect = new CollectDao(this);
        // The collect state comes from the local table only, not from the server.
        hasCollected = dbCollect.isNewsCollected(mNewsBase.getNewsId());
        if (hasCollected) {
            mCollect.setText("已收藏");
            mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
        }

        mHtmlProgress.setVisibility(View.VISIBLE);

        // The rotating loading image is used only on Lollipop and later; every place that stops or
        // restarts it checks the same version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView_loading.setVisibility(View.VISIBLE);
            //加载动画
            LinearInterpolator lir = new LinearInterpolator();
            animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            animation.setInterpolator(lir);
            imageView_loading.startAnimation(animation);
        }


    }

    /**
     * Runs once a detail is available. It sends a view event, fills the source URL and the share
     * count, picks the day or night template, and attaches the JavaScript bridge and the scroll
     * listener. Only after that does it enable the toolbar buttons.
     */
    private void initWebView() {
        // From here on mNewsBase and mNewsDetail point to the same object, so changes to one are
        // seen through the other.
        mNewsBase = mNewsDetail;
        /**
         * 友盟数据
         */
        map = new HashMap<String, String>();
        map.put("contenttype", String.valueOf(mNewsDetail.getContentType()));
        map.put("FromName", String.valueOf(mNewsDetail.getFromName()));

        map.put("PlatformId", "" + mNewsDetail.getPlatformId());
        map.put("PlatformName", mNewsDetail.getPlatformName());


        listener = new UmengListener();
        listener.checkDetailListener(this, map);
        addressUrl.setText(mNewsDetail.getSource_url());
        // mNewsBase is now the detail, so this reads the same share count shown below. A count of
        // zero or less shows the tip text in place of the number.
        if (mNewsBase.getShareCount() <= 0) {
            mShareText.setVisibility(View.GONE);
            mShareTextTip.setVisibility(View.VISIBLE);
        } else {
            mShareText.setText(String.valueOf(mNewsDetail.getShareCount()));
            mShareText.setVisibility(View.VISIBLE);
            mShareTextTip.setVisibility(View.GONE);
        }

        collect.setOnClickListener(this);
        // The template follows the global night flag at load time; later switches restyle the page
        // through initUI instead of reloading it.
        if (NewsApplication.getInstance().isNightModel) {
            pageUrl = "file:///android_asset/newcontent_night.html";
        } else {
            pageUrl = "file:///android_asset/newcontent.html";
        }
        pageDetail.setWebChromeClient(new MyWebChromeClient());
        // The bridge gets the detail bean, the WebView and two ad containers from the layout. The
        // scroll listener below uses its height() and getData_Reply methods.
        js = new NewsDetailPageJavaScriptInterface(this, pageDetail, mNewsDetail, (RelativeLayout) findViewById(R.id.baidu_ad), (RelativeLayout) findViewById(R.id.jd_ad));

        js.setShareGuideListener(new NewsDetailPageJavaScriptInterface.ShareGuideListener() {
            @Override
            public void shareGuide() {
                // Inflation is posted with runOnUiThread, so it runs on the main thread whichever
                // thread the bridge calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareguide.inflate();
                    }
                });
            }
        });

        // The page can toggle collection through the bridge; that path and the toolbar button
        // share NewsCollect.
        js.setNewsCollectListener(new NewsDetailPageJavaScriptInterface.NewsCollectListener() {
            @Override
            public void CollectNews() {
                NewsCollect();
            }
        });

        // Registered under the name "news", so scripts in the template reach the bridge as
        // window.news. It is added before loadUrl, so the page has it from its first load.
        pageDetail.addJavascriptInterface(js, "news");
        pageDetail.loadUrl(pageUrl);
        pageDetail.setOnCustomScroolChangeListener(new ScrollWebView.ScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // webcontent is the full content height scaled to screen pixels, and webnow is the
                // bottom edge of the visible area in the same units.
                float webcontent = pageDetail.getContentHeight() * pageDetail.getScale();// webview的高度
                float webnow = pageDetail.getHeight() + pageDetail.getScrollY();// 当前webview的高度
                boolean inBreakList = false;
                // A linear scan that compares int ids. A news item already in the break list never
                // clears ifbreak here.
                for (int i = 0; i < NewsFragment.breakList.size(); i++) {
                    if (mNewsBase.getNewsId().intValue() == NewsFragment.breakList.get(i).getNewsId().intValue()) {
                        inBreakList = true;
                    }
                }
                if (!inBreakList && ifbreak) {
                    // Clears ifbreak once the bottom of the viewport comes within 100 px of the
                    // article height reported by js, converted from dp, or goes past it. E.g.
                    // jsHeight = 2000 matches bottoms from 1900 on.
                    int jsHeight = CommonUtil.dip2px(NewsDetailActivity.this, js.height());
                    if (webnow >= jsHeight - 100) {
                        ifbreak = false;
                    }
                }
                // Within 50 px of the bottom, the bridge loads replies. For example, content 3000,
                // height 800 and scrollY 2160 give 3000 − 2960 = 40, so getData_Reply runs. It
                // runs again on every further scroll event inside that band.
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

        // Toolbar listeners are attached only here, after a detail has loaded.
        mAction.setOnClickListener(this);
        comment.setOnClickListener(this);
        viewcomment.setOnClickListener(this);
        report.setOnClickListener(this);
        share.setOnClickListener(this);
        shareguide.setOnClickListener(this);
    }


    /**
     * With useRemote, requests the detail through NewsApi and hands the parsed bean to
     * initWebView. Without it, rebuilds mNewsDetail from the NewsDetailDao row and calls
     * initWebView directly.
     */
    private void remoteData(boolean useRemote) {
        if (useRemote) {

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The server's "ok" field must be the string "true". A missing field defaults
                    // to "" and takes the failure branch, whose toast appends the "msg" field.
                    String isok = JSONUtils.getString(response, "ok", "");
                    if (isok.equals("true")) {
                        try {
                            // An exception from parsing or from initWebView's view setup lands in
                            // the catch below and shows the reload view.
                            mNewsDetail = NewsApi.getNewsDetail(response);
                            initWebView();
                        } catch (Exception e) {
                            Toast.makeText(NewsDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
                            // Every failure path has the same shape: show the reload text, stop
                            // the spinner, and arm the reload text so a tap hides it, restarts the
                            // spinner and retries.
                            textView_reload.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                imageView_loading.setVisibility(View.GONE);
                                imageView_loading.clearAnimation();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textView_reload.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            textView_reload.setVisibility(View.GONE);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                imageView_loading.setVisibility(View.VISIBLE);
                                                imageView_loading.startAnimation(animation);
                                            }
                                            // A retry always goes to the network, even when a
                                            // cached copy exists.
                                            remoteData(true);
                                        }

                                    });
                                }
                            });
                            e.printStackTrace();
                        }
                    } else {
                        // The server reported failure; the reload view is armed the same way as
                        // for a parse error.
                        Toast.makeText(NewsDetailActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
                        textView_reload.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imageView_loading.setVisibility(View.GONE);
                            imageView_loading.clearAnimation();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView_reload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        textView_reload.setVisibility(View.GONE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            imageView_loading.setVisibility(View.VISIBLE);
                                            imageView_loading.startAnimation(animation);
                                        }
                                        remoteData(true);
                                    }

                                });
                            }
                        });
                    }
                }
            };
            // Volley errors take the same reload path, without a toast.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    textView_reload.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imageView_loading.setVisibility(View.GONE);
                        imageView_loading.clearAnimation();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_reload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    textView_reload.setVisibility(View.GONE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        imageView_loading.setVisibility(View.VISIBLE);
                                        imageView_loading.startAnimation(animation);
                                    }
                                    remoteData(true);
                                }

                            });
                        }
                    });
                }
            };

            // When source and fromName are both the literal string "null" and both ids are zero,
            // the detail comes from getEssenceDetail with the boxed id. Every other bean uses
            // getNewsDetail with the int id.
            if ("null".equals(mNewsBase.getSource()) && "null".equals(mNewsBase.getFromName()) && mNewsBase.getFromId() == 0 && mNewsBase.getPublisherId() == 0) {
                NewsApi.getEssenceDetail(mNewsBase.getNewsId(), listener, errorListener);
            } else {
                NewsApi.getNewsDetail(mNewsBase.getNewsId().intValue(), listener, errorListener);
            }

        } else {
            // Cache values are cast to the bean's field types. Each stored value must already have
            // that type, for example showtime must be a Long, or the cast throws.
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


    /**
     * 监听click事件
     */
    @Override
    public void onClick(View v) {
        // Apart from back, more and the share guide, each case logs a UmengListener event. The
        // event carries the content type and the source from mNewsBase and the platform from
        // mNewsDetail.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.top_more_title://更多
                initPopWindow();
                break;
            case R.id.guideView:
                // Tapping the guide only hides it; it is not inflated again here.
                shareguide.setVisibility(View.GONE);
                break;
            case R.id.write_comment_layout:
                //写评论
                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
                map.put("FromId", String.valueOf(mNewsBase.getFromId()));
                map.put("FromName", String.valueOf(mNewsBase.getFromName()));

                map.put("PlatformId", "" + mNewsDetail.getPlatformId());
                map.put("PlatformName", mNewsDetail.getPlatformName());

                listener.commentingListener(this, map);
                final UserBean mUser = UserStatusUtil.getUser();
                // Commenting needs a user whose token type is not "0". A null user or type "0"
                // opens the login screen, and no dialog is shown.
                if (mUser == null || mUser.getTokenType().equals("0"))
                    ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
                else
                    initPopupWindow_Comment();
                break;
            // Viewing comments calls the bridge's maodian method first, then logs the event. It
            // relies on js being set, which holds because this listener is attached only in
            // initWebView.
            case R.id.view_comment_layout:
                //查看评论

                js.maodian();

                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
                map.put("FromId", String.valueOf(mNewsBase.getFromId()));
                map.put("FromName", String.valueOf(mNewsBase.getFromName()));

                map.put("PlatformId", "" + mNewsDetail.getPlatformId());
                map.put("PlatformName", mNewsDetail.getPlatformName());

                listener.checkCommentListener(this, map);
                break;
            // NewsCollect runs before the event is logged, so the event follows the toggle.
            case R.id.favor_layout:
                //收藏
                NewsCollect();
                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
                map.put("FromId", String.valueOf(mNewsBase.getFromId()));
                map.put("FromName", String.valueOf(mNewsBase.getFromName()));

                map.put("PlatformId", "" + mNewsDetail.getPlatformId());
                map.put("PlatformName", mNewsDetail.getPlatformName());

                listener.collectingListener(this, map);
                break;
            // Sharing hides the guide and opens DialogShare with the current detail and the
            // WebView.
            case R.id.share_layout:
                //分享
                shareguide.setVisibility(View.GONE);
                initPopupWindow_Share();
                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
                map.put("FromId", String.valueOf(mNewsBase.getFromId()));
                map.put("FromName", String.valueOf(mNewsBase.getFromName()));

                map.put("PlatformId", "" + mNewsDetail.getPlatformId());
                map.put("PlatformName", mNewsDetail.getPlatformName());


                listener.sharingListener(this, map);
                break;
            // Toggles day and night. It saves the new mode, updates the flag that initUI reads for
            // the page CSS, applies the theme and restyles the views. Errors from initUI are
            // printed and swallowed.
            case R.id.report_layout:
                //更改颜色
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
                    NewsApplication.getInstance().setDayNightModel(true);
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
     * Opens DialogDetailSetting at the bottom edge. Its reload callback restyles the page with the
     * mode the dialog passes back.
     */
    private void initPopWindow() {
        DialogDetailSetting dialog = new DialogDetailSetting(this, mNewsDetail, pageDetail);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        // The reload listener is registered after show(), so it applies only to changes made after
        // that call.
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

    /**
     * // 显示更多视图弹出框
     */
    private void initPopupWindow_More() {
        // Places the dialog at x 0 and y equal to the device height, index 1 of getDeviceWH, with
        // full width and wrapped height, using the cached content view.
        DialogNewsMoreAction dialog = new DialogNewsMoreAction(this, mNewsDetail, pageDetail);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        int[] deviceWH = CommonUtil.getDeviceWH(this);
        lp.x = 0;
        lp.y = deviceWH[1];
        window.setAttributes(lp);

        // The inflated view is kept in a field and set on each new dialog instead of being
        // inflated again.
        if (pop_window_more_action_view == null)
            pop_window_more_action_view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_window_news_more_action, null);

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

    /**
     * 显示分享对话框
     */
    public void initPopupWindow_Share() {
        // A plain share dialog; it sets no position or layout, unlike the comment and more-action
        // dialogs.
        Dialog dialog = new DialogShare(this, mNewsDetail, pageDetail);
        dialog.show();
    }


    /**
     * 评论弹出框
     */
    private void initPopupWindow_Comment() {
        // Same placement as the more-actions dialog. SOFT_INPUT_ADJUST_RESIZE resizes the window
        // when the keyboard opens, so the comment field stays visible.
        Dialog dialog = new DialogComment(this, mNewsDetail, pageDetail);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        int[] deviceWH = CommonUtil.getDeviceWH(this);
        lp.x = 0;
        lp.y = deviceWH[1];
        window.setAttributes(lp);


        if (pop_window_comment_view == null)
            pop_window_comment_view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_window_comment, null);

        dialog.setContentView(pop_window_comment_view);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }


    /**
     * 新闻收藏
     */
    public void NewsCollect() {
        // Flips the local table, the button text, the icon and the hasCollected flag first, then
        // sends the server call with empty callbacks, so its result is never checked. Any
        // exception is printed, and the method returns with whatever local state was reached.
        try {
            if (hasCollected) {
                hasCollected = false;
                dbCollect.deleteNews(mNewsBase.getNewsId());
                mCollect.setText("收藏");
                mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_normal));
                Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();

                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }
                };
                UserApi.removeCollection(mNewsBase, listener, errorListener);

            } else {
                hasCollected = true;
                // Stores the bean's JSON under its id; once a detail is loaded, mNewsBase is that
                // detail.
                dbCollect.add(mNewsBase.getNewsId(), mNewsBase.toJson().toString());
                mCollect.setText("已收藏");
                mpCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_favor_on_pressed));
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();

                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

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
            endDate = new Date(System.currentTimeMillis());
            // Whole seconds since onCreate, truncated; for example 65,400 ms gives 65.
            int sec = (int) (endDate.getTime() - startDate.getTime()) / 1000;
            // Cancels pending requests on the shared Volley queue that carry the given tag, before
            // the reading events are sent.
            NewsApplication.getInstance().getDataController().getRequestQueue().cancelAll("");
            // 阅读时间有关
            listener = new UmengListener();
            // Three reading-time events go out: two keyed by content type and by platform with the
            // bean, and one with the attribute map.
            listener.readNewsTimeListener(this, sec, null, UmengListener.CONTENTTYPE, mNewsBase);
            listener.readNewsTimeListener(this, sec, null, UmengListener.PLATFORMID, mNewsBase);
            listener = new UmengListener();
            map = new HashMap<String, String>();
            map.put("contenttype", String.valueOf(mNewsBase.getContentType()));
            map.put("FromId", String.valueOf(mNewsBase.getFromId()));
            map.put("FromName", String.valueOf(mNewsBase.getFromName()));

            map.put("PlatformId", "" + mNewsBase.getPlatformId());
            map.put("PlatformName", mNewsBase.getPlatformName());

            listener.readNewsTimeListener(this, sec, map);
        }

        try {
            // Requests content ads as the page closes; any failure is ignored.
            ADApi.getContentAD(this);
        } catch (Exception e) {

        }
        // Removes this activity from the receiver's handlers so it gets no net events after
        // destruction.
        NetBroadcastReceiver.removeNetEventHandler(this);
    }

    private void regOnTouchEvent() {
        // A left swipe (start x minus end x over 200, horizontal speed larger than vertical and
        // over 100) is consumed without any action. A right swipe of over 200 px with vertical
        // drift under 99 and speed over 100 closes the page. For example, x 50 to x 300 with 30 px
        // drift gives 250 > 200, so finish() runs.
        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > Math.abs(velocityY)
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY)
                    return true;
                else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                        && Math.abs(e1.getY() - e2.getY()) < FLING_MAX_Y_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    NewsDetailActivity.this.finish();
                }
                // Every fling is reported as consumed, whether or not it matched.
                return true;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        shareguide.setVisibility(View.GONE);
        // For type 2 with ifbreak still true, the news is added once, checked by id, to both
        // static lists of NewsFragment.
        if (ifbreak && type == 2) {
            boolean inBreakList = false;
            for (int i = 0; i < NewsFragment.breakList.size(); i++) {
                if (mNewsBase.getNewsId().intValue() == NewsFragment.breakList.get(i).getNewsId().intValue()) {
                    inBreakList = true;
                }
            }
            if (!inBreakList) {
                NewsFragment.breakList.add(mNewsBase);
                NewsFragment.breakPostList.add(mNewsBase);
            }
        } else if (type == 2) {
            try {
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                if (new Date().getTime() <= dayFormat.parse(appCreateTime).getTime()) {
                    listener = new UmengListener();
                    listener.readedArticleListener(this, new HashMap<String, String>());
                }
            } catch (Exception e) {

            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch first, including touches over the WebView; the event still
        // dispatches normally afterwards.
        gd.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }


    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void initUI(boolean isNight) {
        if (NewsApplication.getInstance().isNightModel) {
            pageDetail.loadUrl("javascript:loadCssFile('res/style_dark.css')");
        } else {
            pageDetail.loadUrl("javascript:loadCssFile('res/style.css')");
        }
        LinearLayout title_bar = (LinearLayout) findViewById(R.id.title_bar);
        LinearLayout tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
        TextView day_night = (TextView) findViewById(R.id.action_report);
        View darkView = findViewById(R.id.darkView);
        if (isNight) {
            // The back icon needs explicit bounds before setCompoundDrawables, which draws with
            // the bounds already set on the drawable.
            Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail_normal);
            btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
            mBack.setCompoundDrawables(btn_back_detail, null, null, null);
            addressUrl.setTextColor(getResources().getColor(R.color.default_text_night));
            day_night.setText("日间");
            try {
                // Jelly Bean and later use setBackground; older versions use setBackgroundDrawable
                // with the same resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
        } else {
            Drawable btn_back_detail = getResources().getDrawable(R.drawable.btn_back_detail);
            btn_back_detail.setBounds(0, 0, btn_back_detail.getMinimumWidth(), btn_back_detail.getMinimumHeight());
            mBack.setCompoundDrawables(btn_back_detail, null, null, null);
            addressUrl.setTextColor(getResources().getColor(R.color.default_text));
            day_night.setText("夜间");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
        //更改背景
        EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
    }


    /**
     * 此类表示web加载过程中的变化
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100, getArticleHeight() runs in the page, and the progress bar and the spinner
            // are hidden.
            if (progress == 100) {
                pageDetail.loadUrl("javascript:getArticleHeight()");
                mHtmlProgress.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView_loading.setVisibility(View.INVISIBLE);
                    imageView_loading.clearAnimation();
                }
            } else {
                // A bar hidden by an earlier load is shown again when a new load reports progress
                // below 100.
                switch (mHtmlProgress.getVisibility()) {
                    case View.VISIBLE:
                        break;
                    case View.GONE:
                        mHtmlProgress.setVisibility(View.VISIBLE);
                        break;
                }
                mHtmlProgress.setProgress(progress);
            }
            // From 90 onward, each progress callback checks the network status. Status 1 marks the
            // network as not mobile and posts the theme; status 2 calls relationHideImg(false) and
            // posts the theme only when picture mode is off.
            if (progress >= 90) {
                switch (NetUtil.isNetworkConnectInfo(NewsDetailActivity.this)) {
                    case 1:
                        NewsApplication.mNetIsMobile = false;
                        EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
                        break;
                    case 2:
                        if (!NewsApplication.getInstance().picMode) {
                            pageDetail.loadUrl("javascript:relationHideImg(false)");
                            EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
                        }
                        break;
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Defers to WebChromeClient's default alert handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    protected String getPageName() {
        // Name this page reports to BaseActivity.
        return "NewsDetailActivity";
    }


    @Override
    public void onNetChange(int netstatus) {
        // Status -1 and any value without a case leave everything unchanged.
        switch (netstatus) {
            case 1:
                NewsApplication.mNetIsMobile = false;
                EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
                // Status 1 calls relationHideImg(true) in the page, and the toast announces the
                // switch only when picture mode was off.
                pageDetail.loadUrl("javascript:relationHideImg(true)");
                if (!NewsApplication.getInstance().picMode) {
                    Toast.makeText(this, "已切换为有图模式!", Toast.LENGTH_SHORT).show();
                }
                break;
            case -1:
                break;
            case 2:
                NewsApplication.mNetIsMobile = false;
                // mNetIsMobile was just set to false, so the prompt depends only on
                // getImageAlertClose() being under 3.
                if (!NewsApplication.mNetIsMobile && NewsApplication.getInstance().getPreferenceController().getImageAlertClose() < 3) {
                    final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder.getInstance(this);
                    builder.withContent("当前为非WiFi网络，需要开启无图模式吗？").setButtonNum(2).withConfirm_text("开启").withcancel_text("不需要").setConfirmClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Confirm turns picture mode off, calls relationHideImg(false) in the
                            // page, posts the theme and closes the dialog.
                            NewsApplication.mNetIsMobile = true;
                            NewsApplication.getInstance().setPicMode(false);
                            pageDetail.loadUrl("javascript:relationHideImg(false)");
                            EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
                            builder.dismiss();
                        }
                    }).setCancelClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Cancel records the dismissal through setImageAlertClose and closes
                            // the dialog.
                            NewsApplication.getInstance().getPreferenceController().setImageAlertClose();
                            builder.dismiss();
                        }
                    }).show();
                }
                // After the prompt check, mNetIsMobile ends up true for status 2; the theme is
                // posted only when picture mode is still on.
                NewsApplication.mNetIsMobile = true;
                if (NewsApplication.getInstance().picMode) {
                    EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
                }
                break;
        }
    }
}
