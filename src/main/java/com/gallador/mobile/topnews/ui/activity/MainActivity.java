/*
 * Hosts the main news screen: a row of channel tabs and a ViewPager of NewsFragment pages, both
 * built from the user's saved channel list and kept in step, plus a sliding side menu opened from
 * the header. onCreate sets things up in order: status bar tint, tab width, a server-driven tip
 * dialog, a store-rating prompt, the views, the side menu, a network-type check, push registration
 * and an update check. Page swipes and tab taps both end in the ViewPager, and selectTab keeps
 * columnSelectIndex, the highlighted tab and the video-tab stay timer together. Theme events and
 * network-change callbacks restyle the views and switch image mode through NewsApplication flags.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.NewsFragmentPagerAdapter;
import com.gallador.mobile.topnews.adapter.VideoAdapter;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.bean.ChannelItem;
import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.db.dao.ChannelManage;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.receiver.NetBroadcastReceiver;
import com.gallador.mobile.topnews.slidingmenu.SlidingMenu;
import com.gallador.mobile.topnews.ui.BaseFragment;
import com.gallador.mobile.topnews.ui.BaseFragmentActivity;
import com.gallador.mobile.topnews.ui.DrawerView;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.ui.fragment.NewsFragment;
import com.gallador.mobile.topnews.utils.CommonUtil;
import com.gallador.mobile.topnews.utils.NetUtil;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.gallador.mobile.topnews.widget.ColumnHorizontalScrollView;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.android.agoo.client.BaseRegistrar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主Activity
 */
public class MainActivity extends BaseFragmentActivity implements
        OnClickListener, NewsFragment.guideListener, NetBroadcastReceiver.netEventHandler{

	/**
	 * Shared between the tip request's response handler and its click listeners: builder holds the
	 * shown dialog, mList the parsed news list and id the first item's news id, which the
	 * listeners put into the PushActivity intent.
	 */
	MyAndroidDialogBuilder builder;
	List<NewsBean> mList;
	String id;
	
	/** 自定义HorizontalScrollView */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/**
	 * mRadioGroup_content holds one TextView per channel, and each child's index and view id equal
	 * that channel's position in userChannelList and in fragments.
	 */
	LinearLayout mRadioGroup_content;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	private ImageView button_more_columns;
	private ViewPager mViewPager;
	private ImageView top_more;
	private ImageView top_refresh;
	private ProgressBar top_progress;
	private ImageView title_recent;
	private TextView text_guide;
	private FrameLayout layout_refreshguide;
	private FrameLayout top_head;
	private RelativeLayout layout_fragment_item_main;
	private View category_line;
	private View darkView;
	private ImageView btn_category;
	public ImageView shade_left;
	public ImageView shade_right;
	LinearLayout titleheader;
	/** 用户选择的新闻分类列表 */
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();

	/** 当前选中的栏目 */
	private int columnSelectIndex = 0;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;

	/**
	 * Parallel to userChannelList: the fragment at index i shows the channel at index i. Both
	 * refresh listeners read the two lists through columnSelectIndex, so they must be rebuilt
	 * together, as setChangelView does.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	protected SlidingMenu side_drawer;
	FrameLayout pop_window_channel_view = null;

	/**
	 * Time of the last back press that showed the exit toast. It is zero until then, so the first
	 * press always shows the toast.
	 */
	private long mExitTime;
	
	DrawerView drawerView;
	NewsFragmentPagerAdapter mAdapetr;
	
	private ViewGroup decorView;
	/**
	 * The most recent bar view added by initStatusbar; changeStatusBarColor fades this one only.
	 */
	private TextView statusBarView;
	UmengListener listener;
	HashMap<String, String> map;
	



	/** 新闻内容页面切换监听 */
	public OnPageChangeListener pageListener = new OnPageChangeListener() {
		// Stops video playback before the page changes, then lets selectTab highlight and scroll
		// the matching tab and update the video-tab timer.
		@Override
		public void onPageSelected(int position) {
			VideoAdapter.stopPlayer(0);
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
                 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The layout must be set before initStatusbar adds its bar view to the decor view and
		// before initView looks up the views.
		setContentView(R.layout.activity_main);
		if (NewsApplication.getInstance().getPreferenceController().isDarkMode()) {
	        initStatusbar(this, R.color.immersivemode_night);
        } else {
    		initStatusbar(this, R.color.content_item_btn_text_color_clicked);
        }
		NewsApplication.sRefershFirstIn = true;
		mScreenWidth = CommonUtil.getDeviceWidth(this);
		// Integer division gives each tab a fixed width; a 1080-pixel-wide screen gives 1080 / 7 =
		// 154 pixels. It must be set before initView, which sizes the tabs from it.
		mItemWidth = mScreenWidth / 7;// 一个Item宽度为屏幕的1/7
		checkedUser();
		checkMarket();
		initView();
		initSlidingMenu();
	 
		// NetUtil's result 1 is handled as Wi-Fi and 2 as mobile data; any other value leaves the
		// flags as they are.
		switch (NetUtil.isNetworkConnectInfo(this)) {
        case 1:
        	// wifi环境
            NewsApplication.mNetIsMobile = false;
            EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
            break;
        case 2:
        	//手机连网方式
            NewsApplication.mNetIsMobile = false;
            if (!NewsApplication.mNetIsMobile && NewsApplication.getInstance().picMode) {
            	if (NewsApplication.getInstance().getPreferenceController().getImageAlertClose() < 3){
	            	final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder.getInstance(this);
	                builder.withContent("当前为非WiFi网络，需要开启无图模式吗？")
	                        .setButtonNum(2)
	                        .withConfirm_text("开启")
	                        .withcancel_text("不需要").setConfirmClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View arg0) {
	                            	// Turning images off and then posting a theme event lets every
	                            	// subscriber, this activity included, restyle itself.
	                            	NewsApplication.getInstance().setPicMode(false);
	                                EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
	                                builder.dismiss();
	                            }
	                        }).setCancelClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View arg0) {
	                                // Records a decline through the preference controller; the
	                                // dialog only shows while getImageAlertClose() is below 3.
	                                NewsApplication.getInstance().getPreferenceController().setImageAlertClose();
	                                builder.dismiss();
	                            }
	                        }).show();
            	}
            	// Once image mode is on, the session is marked as mobile whether or not the dialog
            	// was shown.
            	NewsApplication.mNetIsMobile = true;
            }
            // While image mode is on, a theme event is posted so subscribers refresh under the
            // mobile flag.
            if (NewsApplication.getInstance().picMode) {
            	EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
            }
            break;
        default:
            break;
		}
			 
		//推送相关
		PushAgent.getInstance(this).onAppStart();
		// The second registration runs only when NewsApplication.shouldInit() returns true.
		NewsApplication.getInstance().mPushAgent.enable();
		if (NewsApplication.getInstance().shouldInit()) {
			MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
			MiPushClient.setUserAccount(this, "test", null);
		}
		BaseRegistrar.getRegistrationId(this);
		check_UM_update();
	}
	
	/**
	 * Sets or clears only the translucent-status bit in the window's attribute flags and leaves
	 * every other flag as it was.
	 */
	private void setTranslucentStatus(boolean on) {
		//4.4以上采用透明状态栏方式
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	
	/**
	 * Asks the server whether to show a tip dialog for the stored account. The token comes from
	 * the saved account JSON. If nothing is stored or parsing throws, mUser stays null and the
	 * request is sent with an empty token.
	 */
	private void checkedUser(){
		//用于检测用户推送数据
		String userStr = NewsApplication.getInstance()
                .getPreferenceController()
                .getAccountUserInfo();
        UserBean mUser = null;
        if (StringUtils.isNotEmpty(userStr)) {
            JSONObject response = null;
            try {
                response = new JSONObject(userStr);
                mUser = UserBean.parse(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        String token = "";
        if (mUser != null) {
        	token = mUser.getToken();
        }

		String url = "https://v1.api.topnews.example/ttapi/DialogTips?&token=" + token;
		// A new Volley queue is created for each call; Volley runs the request in the background
		// and delivers the listeners on the main thread.
		RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	try{
	                        String ok=response.getString("ok");
	                        String msg=response.getString("msg");
	                        String type=response.getString("type");
	                        String content=response.getString("content");
	                        // The dialog appears only when ok is "true", msg is empty and type is
	                        // "1". A missing key makes getString throw, the catch below logs it,
	                        // and no dialog appears.
	                        if ("true".equals(ok)&& "".equals(msg) && "1".equals(type)) {
	                        	mList = NewsApi.getNewsBeanList(response).getDataList();
	                        	// Only the first news item's id is passed along. An empty list
	                        	// throws here and is logged, the same as a missing key.
	                        	id = mList.get(0).getNewsId()+"";
								builder = MyAndroidDialogBuilder.getInstance(
										MainActivity.this);
								builder.withContent(content)
								.withConfirm_text("查看")
								.withcancel_text("取消").setContentClickListener(new View.OnClickListener() {
									// Tapping the dialog text works like the confirm button: both
									// open PushActivity with the whole list and the chosen id,
									// then dismiss.
									@Override
									public void onClick(View v) {
										//跳转到新闻详情
										Intent intent = new Intent(MainActivity.this,PushActivity.class);
                    					intent.putExtra("mList", (Serializable) mList);
                    					intent.putExtra("id", id);
										MainActivity.this.startActivity(intent);
										builder.dismiss();
									}
								})
								.setConfirmClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												//跳转到新闻详情
												Intent intent = new Intent(MainActivity.this,PushActivity.class);
												intent.putExtra("mList", (Serializable) mList);
												intent.putExtra("id", id);
												MainActivity.this.startActivity(intent);
												builder.dismiss();
												}
										})
										.setCancelClickListener(
												new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												builder.dismiss();
											}
										}).show();
	                                   
	                        }
                    	}catch(Exception e){
                    		Log.i("exception", e.toString());
                    	}
                    }
                }, new Response.ErrorListener() {
                    // Request failures are ignored, and no dialog is shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(mJsonObjectRequest);
	}
	
	/**
	 * The store-rating prompt shows only when three checks pass: the user has not yet accepted it,
	 * the decline count is below the remotely configured limit, and the stored open count is a
	 * multiple of the configured interval. Example: with an interval of 3, counts 0, 3 and 6 show
	 * it, while 1, 2 and 4 do not.
	 */
	private void checkMarket(){
		//运营配置，检测弹出市场评分
		if(!NewsApplication.getInstance().getPreferenceController().getOpenAppOK()){	
			if(NewsApplication.getInstance().getPreferenceController().getOpenAppCanelNum() < OnLineConfigs.getInstance(this).getOpenCannelNum()){
				if (NewsApplication.getInstance().getPreferenceController().getOpenAppNum() % OnLineConfigs.getInstance(this).getOpenIntervalNum() ==0){
					// The open count is advanced in both branches, so each launch that reaches
					// this check moves it up by one.
					NewsApplication.getInstance().getPreferenceController().setOpenAppNum(
							NewsApplication.getInstance().getPreferenceController().getOpenAppNum()+1);
					final MyAndroidDialogBuilder market = MyAndroidDialogBuilder
							.getInstance(MainActivity.this);
					// Not cancelable, so the prompt closes only through one of its buttons.
					market.setCancelable(false);
					market.withContent("喜欢军事头条就给我们一个好评吧！")
							.withConfirm_text("好的")
							.withcancel_text("残忍拒绝")
							.setConfirmClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												Uri uri = Uri
														.parse("market://details?id="
																+ "com.gallador.mobile.topnews");
												Intent intent = new Intent(
														Intent.ACTION_VIEW, uri);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												// Acceptance is stored only after the store intent
												// starts. If no app handles it, the toast shows,
												// nothing is stored, and the prompt can return on a
												// later launch.
												NewsApplication.getInstance().getPreferenceController().setOpenAppOK(true);
												NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(0);
												NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(0);
											} catch (ActivityNotFoundException e) {
												Toast.makeText(
														MainActivity.this,
														"没有安装app市场，请先安装!",
														Toast.LENGTH_SHORT)
														.show();
											}
											market.dismiss();
										}
									})
							.setCancelClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Each decline adds one to the cancel count, which is
											// compared with the configured limit above.
											int num = NewsApplication.getInstance().getPreferenceController().getOpenAppCanelNum();
											NewsApplication.getInstance().getPreferenceController().setOpenAppCanelNum(num+1);
											market.dismiss();
										}
									}).show();
				}else{
					NewsApplication.getInstance().getPreferenceController().setOpenAppNum(
							NewsApplication.getInstance().getPreferenceController().getOpenAppNum()+1);
				}
			}
		}
	}
	
	/**
	 * The update check runs only on Wi-Fi. Its automatic popup is turned off, so this listener
	 * decides what to do, and status 0 is the only status it acts on.
	 */
	private void check_UM_update(){
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		    @Override
		    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		        switch (updateStatus) {
		        case 0: // has update
		            UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
		            break;
		        default:
		            break;
		        }
		    }
		});

	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {

		// Looks up views from activity_main. Later code uses these fields directly, so each id
		// must exist in that layout.
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		button_more_columns = (ImageView) findViewById(R.id.button_more_columns);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		titleheader = (LinearLayout) findViewById(R.id.titleheader);
		top_head = (FrameLayout) findViewById(R.id.top_head_container);
		top_more = (ImageView) findViewById(R.id.top_more);
		top_refresh = (ImageView) findViewById(R.id.top_refresh);
		top_progress = (ProgressBar) findViewById(R.id.top_progress);
		title_recent = (ImageView) findViewById(R.id.title_recent);
		text_guide = (TextView) findViewById(R.id.text_guid);
		layout_refreshguide = (FrameLayout) findViewById(R.id.layout_refreshguide);
		layout_fragment_item_main = (RelativeLayout) findViewById(R.id.layout_fragment_item_main);
		category_line = findViewById(R.id.category_line);
		darkView = findViewById(R.id.darkView);
		//左上角按钮
		btn_category = (ImageView)findViewById(R.id.btn_category);
		// btn_category, button_more_columns, top_head and top_more send their clicks to this
		// activity's onClick, which switches on the view id.
		btn_category.setOnClickListener(this);

		button_more_columns.setOnClickListener(this);
		top_head.setOnClickListener(this);
		top_more.setOnClickListener(this);

		// Builds the channel list, the tabs and the pages in that order; tabs and fragments both
		// read userChannelList, so it must be loaded first.
		setChangelView();
	}

	/**
	 * 当栏目项发生变化时候调用
	 */
	private void setChangelView() {
		initColumnData();
		initTabColumn();
		initFragment();
	}
	
	/**
	 * 初始化slidingMenu
	 */
	protected void initSlidingMenu() {
		// The side menu comes from DrawerView; side_drawer must be set before any header click or
		// back press, because both use it.
		drawerView = new DrawerView(this);
	    side_drawer=drawerView.initSlidingMenu();
	}

	/** 获取Column栏目 数据 */
	private void initColumnData() {
		// Loads the user's chosen channels through the SQL helper; their order decides tab and
		// page order.
		userChannelList = ((ArrayList<ChannelItem>) ChannelManage.getManage(
				NewsApplication.getInstance().getSQLHelper()).getUserChannel());
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Removes the old tabs so a rebuild does not add duplicates.
		mRadioGroup_content.removeAllViews();
		int count = userChannelList.size();
		mColumnHorizontalScrollView.setParam(this, mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(mItemWidth,
					LayoutParams.WRAP_CONTENT);
			// Names longer than three characters lose the side margins and horizontal padding so
			// they fit the fixed tab width; shorter names keep 5 pixels on each side.
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(this);
			columnTextView
					.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			if (userChannelList.get(i).getName().length() > 3) {
				params.leftMargin = 0;
				params.rightMargin = 0;
				columnTextView.setPadding(0, 5, 0, 5);
			} else {
				columnTextView.setPadding(5, 5, 5, 5);
			}
			// The view id is the tab's position, so it is unique only within this row.
			columnTextView.setId(i);
			columnTextView.setText(userChannelList.get(i).getName());
			if (NewsApplication.getInstance().isNightModel) {
				columnTextView.setTextColor(getResources()
						.getColorStateList(R.color.top_category_scroll_text_color_night));
			} else {
				columnTextView.setTextColor(getResources()
					.getColorStateList(R.color.top_category_scroll_text_color_day));
			}
			// Only the tab at columnSelectIndex starts selected; on the first build that is 0.
			if (columnSelectIndex == i) {
				columnTextView.setTextAppearance(this,
						R.style.top_category_scroll_view_selected_item_text);
				columnTextView.setSelected(true);
			} else {
				columnTextView.setTextAppearance(this,
						R.style.top_category_scroll_view_item_text);
				columnTextView.setSelected(false);
			}
			columnTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deselects every other tab and selects the tapped one. The loop index of the
					// matching child becomes the ViewPager page, which then fires pageListener and
					// selectTab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View columnView = mRadioGroup_content.getChildAt(i);
						if (columnView != v)
							{
							columnView.setSelected(false);
							((TextView) columnView)
									.setTextAppearance(MainActivity.this,
											R.style.top_category_scroll_view_item_text);
						} else {
							((TextView) columnView)
									.setTextAppearance(MainActivity.this,
											R.style.top_category_scroll_view_selected_item_text);
							columnView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});

			mRadioGroup_content.addView(columnTextView, i, params);
		}

	}


	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_postion) {
		// Stores the new position so the refresh listeners reach the matching fragment and
		// channel.
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Scrolls so the chosen tab's centre sits at the screen centre. Example: left 600,
			// width 154 and a 1080-pixel screen give 600 + 77 - 540 = 137.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		//判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				((TextView) checkView).setTextAppearance(this,
						R.style.top_category_scroll_view_selected_item_text);
			} else {
				ischeck = false;
				((TextView) checkView).setTextAppearance(this,
						R.style.top_category_scroll_view_item_text);
			}
			checkView.setSelected(ischeck);
		}
		//记录选择视频的时间
		if (tab_postion == 5){
			videoStartDate = new Date(System.currentTimeMillis());
		}else{
			if (videoStartDate != null){
				videoEndDate = new Date(System.currentTimeMillis());
				int sec = (int) (videoEndDate.getTime()-videoStartDate.getTime())/1000;
	        	videoStartDate = null;
	        	videoEndDate = null;
	        	listener = new UmengListener();
	        	listener.videoListstayTimeListener(this,sec, null);
			}
		}

	}
	/**
	 * Static, so the timer state outlives this activity instance.
	 */
	public static Date videoStartDate;
	public static Date videoEndDate;


	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// Rebuilt from scratch each time, with one NewsFragment per channel that gets the channel
		// name and id as arguments.
		fragments.clear();// 清空
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("text", userChannelList.get(i).getName());
			data.putInt("id", userChannelList.get(i).getId());
			NewsFragment newfragment = new NewsFragment();
			newfragment.setArguments(data);
			newfragment.setOnLoadingListener(new NewsFragment.OnLoadingListener() {
                @Override
                public void onLoadingStatus(int status) {
                    // Status 0 swaps the refresh icon for the progress bar; any other status swaps
                    // them back.
                    if (status == 0) {
                        // 正在加载
                        top_refresh.setVisibility(View.GONE);
                        top_progress.setVisibility(View.VISIBLE);
                    } else {
                        top_refresh.setVisibility(View.VISIBLE);
                        top_progress.setVisibility(View.GONE);
                    }
                }
            });
			fragments.add(newfragment);
		}
		mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		// The page limit equals the page count, so every page stays alive off screen and switching
		// tabs does not recreate fragments.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
		top_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh stops video, hides the guide, sets the application refresh flag and
				// sends the visible hint to the selected fragment again. columnSelectIndex must be
				// a valid index into both fragments and userChannelList.
				VideoAdapter.stopPlayer(0);
				if (text_guide.getVisibility()==View.VISIBLE){
					text_guide.setVisibility(View.GONE);
				}
				NewsApplication.sRefershType = true;
				((BaseFragment)fragments.get(columnSelectIndex)).setUserVisibleHint(true);
				listener = new UmengListener();
				map = new HashMap<String, String>();
				map.put("频道id", userChannelList.get(columnSelectIndex).getId()+"");
				map.put("频道名称", userChannelList.get(columnSelectIndex).getName());
				listener.titleRefreshListener(MainActivity.this);
			}
		});
		// The recent-title icon runs the same refresh steps as top_refresh.
		title_recent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoAdapter.stopPlayer(0);
				if (text_guide.getVisibility()==View.VISIBLE){
					text_guide.setVisibility(View.GONE);
				}
				NewsApplication.sRefershType = true;
				((BaseFragment)fragments.get(columnSelectIndex)).setUserVisibleHint(true);
				listener = new UmengListener();
				map = new HashMap<String, String>();
				map.put("频道id", userChannelList.get(columnSelectIndex).getId()+"");
				map.put("频道名称", userChannelList.get(columnSelectIndex).getName());
				listener.titleRefreshListener(MainActivity.this);			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_more_columns:
			int[] position = new int[2];
			v.getLocationOnScreen(position);
			int y = position[1];
			break;
		case R.id.btn_category:
			// The header and the top-left button both open or close the side menu.
			if (side_drawer.isMenuShowing()) {
				side_drawer.showContent();
			} else {
				side_drawer.showMenu();
			}
			break;
		case R.id.top_head_container:
			if (side_drawer.isMenuShowing()) {
				side_drawer.showContent();
			} else {
				side_drawer.showMenu();
			}
			break;
		case R.id.top_more:
			// Opens search with an empty query and logs the tap.
			ActivityJumpControl.getInstance(this).gotoSearchResult("");
			listener = new UmengListener();
			listener.titleSearchListener(MainActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void guide() {
		// Called by a NewsFragment through guideListener to show the refresh hint. Tapping the
		// hint hides it, as do a refresh and onStop.
		layout_refreshguide.setVisibility(View.VISIBLE);
		text_guide.setVisibility(View.VISIBLE);
		text_guide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				text_guide.setVisibility(View.GONE);
			}
		});
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Reloads user info in the drawer on every return. It also listens for network changes
	        // only while in the foreground; onPause removes the listener.
	        drawerView.LoadUserInfo();
	        NetBroadcastReceiver.addNetEventHandler(this);	       
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        NetBroadcastReceiver.removeNetEventHandler(this);
	        // Passes 1 to stopPlayer, as the exit path does, while page changes and refresh pass
	        // 0.
	        VideoAdapter.stopPlayer(1);
	        
	    }

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the guide hint so it is gone when the user returns.
		text_guide.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			Response.Listener<JSONObject> responseListener=new Response.Listener<JSONObject>() {
		        @Override
		        public void onResponse(JSONObject response) {
		        }
		    };
			Response.ErrorListener errorListener=new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        }
		    };
		    // Reports user action 2 with listeners that do nothing. Any exception is swallowed, so
		    // destruction always finishes.
		    UserApi.UserAction(2, responseListener, errorListener);
		}catch(Exception e){
			
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open side menu first; otherwise two presses within 2000 ms exit. Example:
		// a press at 10,000 ms shows the toast and stores that time, and a press at 11,500 ms is
		// 1,500 ms later, so the activity finishes. The menu key is consumed, and other keys go to
		// the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (side_drawer.isMenuShowing()) {
				side_drawer.showContent();
			} else {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出",
							Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					VideoAdapter.stopPlayer(1);
					finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 菜单键不做处理，直接消费
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
    @Override
    public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
        // Restyles for the current mode: the shades, every tab's text colour, and the header, dim
        // view, content and divider backgrounds. API 16 and up use setBackground and older
        // versions use setBackgroundDrawable. On KitKat and up, each event adds a new status bar
        // view.
        super.onEventMainThread(mThemeChangedEvent);
     // 设置当前应用主题
        if (!NewsApplication.getInstance().isNightModel) {
        	shade_left.setImageResource(R.color.detail_bg_titlebar_tt);
            shade_right.setImageResource(R.color.detail_bg_titlebar_tt);
            for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
         		TextView columnView = (TextView) mRadioGroup_content.getChildAt(i);
         		columnView.setTextColor(getResources()
         				.getColorStateList(R.color.top_category_scroll_text_color_day));
         	}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					initStatusbar(this, R.color.content_item_btn_text_color_clicked);
			        }
	    		titleheader.setBackground(getResources().getDrawable(R.color.detail_bg_titlebar_tt));
	    		darkView.setBackground(getResources().getDrawable(R.color.darkView));
	    		layout_fragment_item_main.setBackground(getResources().getDrawable(R.color.subscribe_bg));
	    		category_line.setBackground(getResources().getDrawable(R.color.detail_divider_day));
	        } else {
	    		titleheader.setBackgroundDrawable(getResources().getDrawable(R.color.detail_bg_titlebar_tt));
	    		darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView));
	    		layout_fragment_item_main.setBackgroundDrawable(getResources().getDrawable(R.color.subscribe_bg));
	    		category_line.setBackgroundDrawable(getResources().getDrawable(R.color.detail_divider_day));
        }
        	} else {
	    		shade_left.setImageResource(R.drawable.detail_bg_titlebar_night);
	            shade_right.setImageResource(R.drawable.detail_bg_titlebar_night);
    			for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
    	    		TextView columnView = (TextView) mRadioGroup_content.getChildAt(i);
    	    		columnView.setTextColor(getResources()
    	    				.getColorStateList(R.color.top_category_scroll_text_color_night));
    	    	}
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    				initStatusbar(this, R.color.immersivemode_night);
			        }
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	    		titleheader.setBackground(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
    	    		darkView.setBackground(getResources().getDrawable(R.color.darkView_night));
    	    		layout_fragment_item_main.setBackground(getResources().getDrawable(R.color.subscribe_bg_night));
    	    		category_line.setBackground(getResources().getDrawable(R.color.detail_divider_night));
    	        } else {
    	    		titleheader.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
    	    		darkView.setBackgroundDrawable(getResources().getDrawable(R.color.darkView_night));
    	    		layout_fragment_item_main.setBackgroundDrawable(getResources().getDrawable(R.color.subscribe_bg_night));
    	    		category_line.setBackgroundDrawable(getResources().getDrawable(R.color.detail_divider_night));
    	        }
        }
    }
    
    /** 
     *  使状态栏透明化，并在状态栏位置添加指定背景色的视图（4.4及以上）
     *
     * @param context
     */  
    public void initStatusbar(Context context, int statusbar_bg){  
       		// Works only on KitKat and up, and does nothing below that. It makes the status and
       		// navigation bars translucent, then adds a TextView as tall as the status bar with the
       		// given background onto the decor view. Each call adds another view, and statusBarView
       		// keeps only the latest.
       		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window window = ((Activity) context).getWindow();
				window.setFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				decorView = (ViewGroup) ((Activity) context).getWindow()
						.getDecorView();
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, getStatusBarHeight());
				statusBarView = new TextView(this);
				statusBarView.setBackgroundResource(statusbar_bg);
				statusBarView.setLayoutParams(lParams);
				decorView.addView(statusBarView);
			}
    
    }
    
    /**
     * 通过反射机制获取状态栏高度
     */
    public int getStatusBarHeight()
    {
        // Reads the status bar height by reflection on the internal dimen class and turns that
        // resource id into pixels. Any failure is printed and 0 is returned, which gives a bar
        // view of zero height.
        int statusBarHeight = 0;
        try
        {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = getResources().getDimensionPixelSize(height);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
    
    public void changeStatusBarColor(float alpha) {
		// Fades the bar inversely: alpha 0.3 gives the bar view 0.7 opacity, and alpha 1 makes it
		// fully transparent.
		statusBarView.setAlpha(1.0f - alpha);
	}

	@Override
	protected String getPageTag() {
		// Constant page tag returned to BaseFragmentActivity.
		return "MainActivity";
	}

	@Override
	public void onNetChange(int netstatus) {
        // Uses the same network codes as onCreate. On Wi-Fi, the mobile flag is cleared, a theme
        // event is posted, and a toast shows when picMode is off.
        switch (netstatus) {
        case 1:
        	// wifi环境
        	NewsApplication.mNetIsMobile = false;
        	EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
            if (!NewsApplication.getInstance().picMode){
            	Toast.makeText(this, "已切换为有图模式!", Toast.LENGTH_SHORT).show();
            }
            break;
        case 2:
        	//手机连网方式
            NewsApplication.mNetIsMobile = false;
            // Unlike onCreate, the prompt here depends only on the decline count, not on picMode.
            // Confirming also sets the mobile flag before turning images off.
            if (!NewsApplication.mNetIsMobile && NewsApplication.getInstance().getPreferenceController().getImageAlertClose() < 3) {
            	final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder.getInstance(this);
                builder.withContent("当前为非WiFi网络，需要开启无图模式吗？")
                        .setButtonNum(2)
                        .withConfirm_text("开启")
                        .withcancel_text("不需要").setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            	NewsApplication.mNetIsMobile = true;
                            	NewsApplication.getInstance().setPicMode(false);
                                EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
                                builder.dismiss();
                            }
                        }).setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                NewsApplication.getInstance().getPreferenceController().setImageAlertClose();
                                builder.dismiss();
                            }
                        }).show();
            }
            // Right after the dialog is shown, the mobile flag is set, and a theme event is posted
            // while image mode is still on.
            NewsApplication.mNetIsMobile = true;
            if (NewsApplication.getInstance().picMode) {
            	EventBus.getDefault().post(new ThemeChangedEvent(NewsApplication.getInstance().getCurrentTheme()));
            }
            break;
        default:
            break;
    }
	}
}
