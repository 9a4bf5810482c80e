/*
 * Shows the user's collected news items, read from local CollectDao storage as JSON strings and
 * parsed into NewsBean objects. On create, a background task calls getDataList(1, 100), parses
 * each entry and then installs a new CollectAdapter on the main thread. A tap opens a detail
 * screen chosen by content type, and a long press offers deleting one item or clearing all,
 * changing the database and newsList together. The top-right button toggles a static edit flag and
 * rebuilds the list from the database. Pull gestures only end the refresh state.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.CollectAdapter;
import com.gallador.mobile.topnews.adapter.VideoAdapter;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.config.NewsType;
import com.gallador.mobile.topnews.config.NewsViewType;
import com.gallador.mobile.topnews.db.dao.CollectDao;
import com.gallador.mobile.topnews.ui.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectListActivity extends BaseActivity implements View.OnClickListener{

	TextView mTitle;
	Button mAction;
	private ImageView detail_loading;
	/**
	 * Static, so it refers to the title view of the most recently created instance.
	 */
	public  static TextView top_more_title;
	private ListView mListView;
	CollectAdapter mAdapter;
	private PullToRefreshListView mRefreshListView;

	
	/**
	 * The list the click handlers index into; the load task fills this same object, and the edit
	 * toggle replaces it with a freshly loaded list.
	 */
	ArrayList<Object> newsList = new ArrayList<Object>();
	/**
	 * Static, so the flag outlives a single instance; onDestroy resets it.
	 */
	public static boolean isEditNews = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectlist);
        initView();   
        // Passing newsList lets the task fill the very list that the item handlers read.
        new GetCollectDataTask().execute(newsList);
	}
	
    /**
     * 初始化组件
     */
	private void initView(){
		TextView mBack=(TextView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText("我的收藏");
		
		top_more_title=(TextView)findViewById(R.id.top_more_title);
		top_more_title.setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView)findViewById(R.id.mListView);
        mListView = mRefreshListView.getRefreshableView();
        
        // Today's date, used as the last-updated label of the loading layout.
        String label = DateUtils.formatDateTime(MyCollectListActivity.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_DATE);
        
        //同时支持下拉和上拉
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
        mRefreshListView.getLoadingLayoutProxy(true,false).setPullLabel("下拉刷新");
        mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");
        mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
        mRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.img_progress));
        mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        mRefreshListView.setShowIndicator(false);
        // The list is read from the database alone, so a pull only ends its refreshing state.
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
        
        detail_loading = (ImageView)findViewById(R.id.detail_loading);
        
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one maps the list position to a newsList index, because the
				// pull-to-refresh list puts a header row at position 0. For example, a tap on the
				// first item arrives as position 1 and reads index 0.
				Object object = newsList.get(position - 1);
				if (object instanceof NewsBean) {
					NewsBean news = (NewsBean) newsList.get(position - 1);
					// Content types not listed here do nothing; for video, the player is stopped
					// before the detail screen opens.
					switch (news.getContentType()) {
					case NewsType.News:
						// WebView-type news opens the web detail view; every other view type opens
						// the native detail screen.
						if(news.getViewType()==NewsViewType.WebView){
							ActivityJumpControl.getInstance(MyCollectListActivity.this).gotoNewsDetailView(news);
						}else{
							ActivityJumpControl.getInstance(MyCollectListActivity.this).gotoNewsDetailActivity(news, 1);
						}
						break;
					case NewsType.Video:
						VideoAdapter.stopPlayer(1);
						ActivityJumpControl.getInstance(MyCollectListActivity.this).gotoVideoDetail(news);
						break;
					case NewsType.AD:
						ActivityJumpControl.getInstance(MyCollectListActivity.this).gotoAdDetail(news);
						break;
					case NewsType.Thread:
						ActivityJumpControl.getInstance(MyCollectListActivity.this).gotoTopicDetail(news);
						break;
					case NewsType.AD_News:
						ActivityJumpControl.getInstance(MyCollectListActivity.this).gotoNewsDetail(news);
						break;
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,
					long id) {
				new AlertDialog.Builder(MyCollectListActivity.this)
				.setTitle("提示")
				.setPositiveButton("删除本条",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// Only NewsBean entries are deleted: the row is removed by newsId
								// from the database, then from newsList at the same index, and the
								// adapter is set again so the list redraws.
								Object obj = newsList.get(position - 1);
								if (obj instanceof NewsBean) {									
									CollectDao db = new CollectDao(MyCollectListActivity.this);
									db.deleteNews(((NewsBean) newsList.get(position - 1)).getNewsId());
									newsList.remove(position - 1);
									mAdapter.setList(newsList);
									mListView.setAdapter(mAdapter);
								}
							}
						})
				.setNegativeButton("清空全部",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// Clears both the database and the in-memory list, so the screen
								// and storage stay empty together.
								CollectDao db = new CollectDao(MyCollectListActivity.this);
								db.clearNews();										
								newsList.clear();
								mAdapter.setList(newsList);
								mListView.setAdapter(mAdapter);
							}
						}).show();
				// These lines run as soon as the dialog appears, before any button is chosen, and
				// re-set the adapter on the current list.
				mAdapter.setList(newsList);
				mListView.setAdapter(mAdapter);
				return true;
			}
			
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.top_more_title:
				// The toggle works only once the load task has created an adapter and it has rows.
				// Both branches reload from the database in the same way; they differ only in the
				// flag value and in the label, which reads "Edit" when off and "Done" when on.
				if(mAdapter!=null){
					if(mAdapter.getCount()>0){
						if(isEditNews){
							isEditNews=false;
							top_more_title.setText("编辑");
							CollectDao db = new CollectDao(MyCollectListActivity.this);
							// The chained assignment makes newsList and mCollect the same new
							// list, so later clicks index the reloaded data.
							ArrayList<Object> mCollect = newsList = new ArrayList<Object>();
							ArrayList<String> collects = db.getDataList(1, 100);
							JSONObject json;
							for (String item : collects) {
								try {
									json = new JSONObject(item);
									mCollect.add(NewsBean.parse(json));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					        mAdapter = new CollectAdapter(MyCollectListActivity.this,mCollect);
							mAdapter.setList(mCollect);							
						    mListView.setAdapter(mAdapter);						    
						}else{
							isEditNews=true;
							top_more_title.setText("完成");	
							CollectDao db = new CollectDao(MyCollectListActivity.this);
							ArrayList<Object> mCollect = newsList = new ArrayList<Object>();
							ArrayList<String> collects = db.getDataList(1, 100);
							JSONObject json;
							for (String item : collects) {
								try {
									json = new JSONObject(item);
									mCollect.add(NewsBean.parse(json));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					        mAdapter = new CollectAdapter(MyCollectListActivity.this,mCollect);
							mAdapter.setList(mCollect);						
						    mListView.setAdapter(mAdapter);	
						}		
					}
				}				
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the static flag makes the next opening of this screen start outside edit mode.
		isEditNews = false;
	}


	@Override
	protected String getPageName() {
		return "MyCollectListActivity";
	}
	
	
	/**
	 * doInBackground reads and parses on a worker thread; onPostExecute then touches the views on
	 * the main thread.
	 */
	private class GetCollectDataTask extends
	AsyncTask<ArrayList<Object>, Void, ArrayList<Object>> {

		@Override
		protected ArrayList<Object> doInBackground(
				ArrayList<Object>... params) {
			ArrayList<Object> mCollect = params[0];

			// Uses the same getDataList(1, 100) bounds as the edit toggle, so both loads return
			// the same range.
			int fromIndex = 1;
			int toIndex = 100;
			CollectDao db = new CollectDao(MyCollectListActivity.this);
			ArrayList<String> collects = db.getDataList(fromIndex, toIndex);
			JSONObject json;
			for (String item : collects) {
				try {
					json = new JSONObject(item);
					mCollect.add(NewsBean.parse(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return mCollect;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> mCollect) {
			super.onPostExecute(mCollect);

			// Hides the loading image before the adapter is attached, including when the result is
			// empty.
			detail_loading.setVisibility(View.GONE);
			mAdapter = new CollectAdapter(MyCollectListActivity.this,mCollect);
			mAdapter.setList(mCollect);
		    mListView.setAdapter(mAdapter);	
		}

	}

}
