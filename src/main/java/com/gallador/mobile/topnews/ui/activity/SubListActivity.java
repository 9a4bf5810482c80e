/*
 * Shows the articles of one subject, which arrives as a NewsBean under the intent key "news". The
 * articles are fetched in one unpaged GET request, and each tapped row opens a screen chosen by
 * its content type. onCreate must read the subject before initView, because both the title and the
 * request URL take values from it, and then it calls remoteData(true). newsList is the single list
 * that the adapter, the response listener and the click handler all share. remoteData appends to
 * it and hands it back to the adapter, and a tapped row is looked up in it by position.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.SubListAdapter;
import com.gallador.mobile.topnews.adapter.VideoAdapter;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsBeanList;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.config.NewsType;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;
import com.gallador.mobile.topnews.widget.LoadingLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SubListActivity extends BaseActivity implements View.OnClickListener {

    TextView mBack;
    TextView mTitle;
    SubListAdapter mAdapter;
    /**
     * Holds the rows that are shown, and the adapter gets this same reference. It is typed Object,
     * so the click handler checks that each entry is a NewsBean before acting on it.
     */
    ArrayList<Object> newsList = new ArrayList<Object>();
    /**
     * The subject passed in by the caller. Its name becomes the title, and its subject id goes
     * into the request and is copied onto plain news items before they are opened.
     */
    NewsBean topicnews;


    /**
     * When true, the next successful response replaces the rows instead of adding to them.
     */
    boolean isDown = false;
    int pageIndex = 0;

    private LoadingLayout web_loading;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;

    private View footer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sublist);
        // The caller must supply this extra, because initView and remoteData both dereference it.
        topicnews = (NewsBean) this.getIntent().getSerializableExtra("news");
        initView();
        remoteData(true);
    }


    private void initView() {

        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(topicnews.getSubjectName());

        web_loading = (LoadingLayout) findViewById(R.id.lading_progress);

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
        mListView = mRefreshListView.getRefreshableView();
        DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);

        // Only pull-down is enabled at first. remoteData switches to pull-up once a response
        // returns no rows.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 下拉
        mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 未满足刷新条件
        mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");// 刷新时
        mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");// 下来达到一定距离时，显示释放刷新
        mRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.img_progress));
        mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");

        mRefreshListView.setShowIndicator(false);
        // The whole list comes in one request, so a pull only ends its refreshing state.
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.onRefreshComplete();
            }
        });

        // The adapter is created once over newsList itself, so rows later added to that list are
        // the ones it displays.
        if (mAdapter == null) {
            mAdapter = new SubListAdapter(this, newsList);
            mListView.setAdapter(mAdapter);
        }


        // After a failed load, the loading layout offers a reload. It goes through the same
        // first-load path, so the loading state is shown again.
        web_loading.setOnReloadClickListener(new LoadingLayout.OnReloadClickListener() {
            @Override
            public void onReLoadClick(View v, int type) {
                remoteData(true);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions run one ahead of newsList indexes, so rows sit at positions 1 to
                // size and the footer below them sits at size + 1. With 5 rows, positions 1 to 5
                // open articles and position 6 is the footer, which closes the screen.
                if (position > newsList.size()) {
                    finish();
                } else {

                    Object obj = newsList.get(position - 1);
                    if (obj instanceof NewsBean) {
                        NewsBean news = (NewsBean) newsList.get(position - 1);

                        switch (news.getContentType()) {
                            // Topic and News both call gotoNewsDetailActivity with the argument 3.
                            // News first copies the subject id from the passed-in subject onto the
                            // tapped item.
                            case NewsType.Topic:
                                ActivityJumpControl.getInstance(SubListActivity.this).gotoNewsDetailActivity(news, 3);
                                break;

                            case NewsType.News:
                                news.setSubjectId(topicnews.getSubjectId());
                                ActivityJumpControl.getInstance(SubListActivity.this).gotoNewsDetailActivity(news,3);
                                break;

                            case NewsType.AD_News:
                                ActivityJumpControl.getInstance(SubListActivity.this).gotoNewsDetail(news);
                                break;

                            case NewsType.Thread:
                                ActivityJumpControl.getInstance(SubListActivity.this).gotoTopicDetail(news);
                                break;

                            case NewsType.AD:
                                ActivityJumpControl.getInstance(SubListActivity.this).gotoAdDetail(news);
                                break;

                            case NewsType.Video:
                                VideoAdapter.stopPlayer(1);
                                ActivityJumpControl.getInstance(SubListActivity.this).gotoVideoDetail(news);
                                break;
                        }

                    }
                }

            }
        });

        // The footer is inflated without a parent and added after the adapter is set, so it is the
        // row one past the last article.
        footer = getLayoutInflater().inflate(R.layout.item_footer_close, null);
        mListView.addFooterView(footer);

    }


    /**
     * Fetches the whole subject list in one request. isFirst only decides whether the loading
     * state is shown first, and both the first load and the reload pass true.
     */
    private void remoteData(final boolean isFirst) {
        if (isFirst) {
            web_loading.show();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Rows are cleared only when isDown is set. Otherwise each response is appended to
                // the rows already held.
                if (isDown) {
                    if (newsList != null) {
                        newsList.clear();
                    }
                }
                // A missing ok field defaults to the empty string, so it lands in the failure
                // branch just as a value other than "true" would.
                String status = JSONUtils.getString(response, "ok", "");

                if (status.equals("true")) {
                    web_loading.hide();
                    mRefreshListView.setVisibility(View.VISIBLE);

                    try {
                        NewsBeanList mList = NewsBeanList.parse(response);

                        // An empty result switches to pull-up mode, drops the last-item listener
                        // and shows a short toast. The addAll below then adds nothing.
                        if (mList.getDataList().size() <= 0) {
                            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            mRefreshListView.setOnLastItemVisibleListener(null);
                            Toast.makeText(SubListActivity.this, "到底了", Toast.LENGTH_SHORT).show();
                        }


                        newsList.addAll(mList.getDataList());
                        // setList receives the same list object that was given to the adapter's
                        // constructor.
                        mAdapter.setList(newsList);
                    } catch (Exception e) {
                        Toast.makeText(SubListActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    // 失败
                    Toast.makeText(SubListActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""),
                            Toast.LENGTH_SHORT).show();
                    web_loading.error();
                }

                // Runs after both success and a server-reported failure, so a pull in progress is
                // ended either way. Network errors go to the other listener instead.
                mRefreshListView.onRefreshComplete();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure hides the list entirely and leaves the loading layout in its
                // error state, from which a reload calls remoteData(true).
                mRefreshListView.setVisibility(View.GONE);
                Toast.makeText(SubListActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
                web_loading.error();
            }
        };

        UserBean mUser = UserStatusUtil.getUser();

        // The query carries the current user's token, the app's version name and the id of the
        // passed-in subject.
        String url = "https://v1.api.newsapp.example/ttapi/" + "getsubjectarticlelist?token=" + mUser.getToken() + "&v="
                + NewsApplication.sVersionName + "&id=" + topicnews.getSubjectId();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // Caching is off, so each load goes to the network. The policy allows 20000 ms per attempt
        // with 0 retries, so a slow server fails once instead of repeating the GET.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // The request is queued on the app-wide Volley queue. Volley delivers both listeners on
        // the main thread, which is why they touch views directly.
        NewsApplication.getInstance().getDataController().getRequestQueue().add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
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
        return "SubListActivity";
    }
}
