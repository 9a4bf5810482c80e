/*
 * Shows the startup screen and then hands control to MainActivity. onCreate first starts
 * asynchronous requests for the client configuration and for several ad lists, whose responses
 * fill lists held by NewsApplication. It also clears the adapter's exposure and post lists and
 * shows a full-screen house ad from a preference-cached JSON, if one is stored. It then leaves the
 * screen in one of two ways: when an online switch is on, a third-party SplashAd's callbacks leave
 * through jumpWhenCanClick or, if the ad fails, through jump; otherwise a fade animation plus a
 * delay leads to MainActivity. Tapping the house ad sets isGalladorAdClick, and the fields id,
 * title and url are filled by showGalladorSplashAd; the delayed navigation runnables read them to
 * also open the ad's detail page.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.adapter.NewsAdapter;
import com.gallador.mobile.topnews.api.ADApi;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.adbean.GalladorADList;
import com.gallador.mobile.topnews.api.bean.Client_cfg;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.gallador.mobile.topnews.widget.TestRelativeLayout;

import io.vov.vitamio.Vitamio;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页.
 */
public class StartLogoActivity extends BaseActivity {

	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread and can start activities and call finish().
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set to true only by the house ad image's click listener. The delayed navigation runnables
	 * read it after starting MainActivity.
	 */
	private Boolean isGalladorAdClick = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate before showGalladorSplashAd runs, which passes it to every displayImage
	 * call. It caches in memory and on disc and decodes to RGB_565.
	 */
	private DisplayImageOptions options;
	/**
	 * Filled asynchronously by the getClientConfig response and stays null until that response
	 * arrives and parses.
	 */
	private Client_cfg client_cfg;
	private UmengListener listener;
	private HashMap<String, String> map;
	private TextView textView_jump;
	/**
	 * Becomes true when jumpWhenCanClick is reached without window focus. onRestart then retries
	 * the jump.
	 */
	public boolean waitingOnRestart = false;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.activity_start, null);
		textView_jump = (TextView) view.findViewById(R.id.textView_jump);
		setContentView(view);

		NewsApplication.getInstance().setGPRSMode(false);

		// Both calls only queue network requests. Navigation never waits for their responses, so
		// the lists they fill may still be empty when MainActivity starts.
		initListAd();
		getClientConfig();

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.resetViewBeforeLoading(false).build();
		// Initialization runs off the UI thread. The first-launch flag is cleared only after
		// initialize returns without throwing, so a failed attempt is retried on the next launch.
		if (NewsApplication.getInstance().getPreferenceController()
				.isFirstDecoder()) {
			// 如果是第一次启动，则先把Vicamio启动
			new Thread(new Runnable() {
				public void run() {
					try {
						// getIdentifier returns 0 when no raw resource with that name exists in
						// this package.
						Vitamio.initialize(StartLogoActivity.this, getResources().getIdentifier("libarm",  
				                 "raw", getPackageName()));
						NewsApplication.getInstance().getPreferenceController()
						.setFirstDecoder(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		// 初始化时，清空曝光列表与统计列表
		try {
			// The lists are static and outlive this activity, so they are reset on each launch.
			// Exceptions are swallowed so that a failure here cannot stop startup.
			if (NewsAdapter.exposureList != null) {
				NewsAdapter.exposureList.clear();
			}
		} catch (Exception e) {
		}

		try {
			if (NewsAdapter.postList != null) {
				NewsAdapter.postList.clear();
			}
		} catch (Exception e) {
		}

		try {
			Listener<JSONObject> listener = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			// Both callbacks ignore the result, and the surrounding try/catch only catches
			// exceptions thrown while the request is being built.
			UserApi.UserAction(1, listener, errorListener);
		} catch (Exception e) {
		}
		TextView verInfo = (TextView) view
				.findViewById(R.id.start_version_info);
		verInfo.setText("铁血 军事头条 for Android "
				+ NewsApplication.getInstance().sVersionName);

		// Has to run after options is built, because it passes options to the image loader.
		showGalladorSplashAd();

		// The switch comes from the online configuration. When it is on, the third-party splash ad
		// decides when to leave; when it is off, the fade animation branch below does.
		if (OnLineConfigs.getInstance(this).isStartPageOnOff()) {
			TestRelativeLayout adsParent = (TestRelativeLayout) this
					.findViewById(R.id.adsRl);
			String adPlaceId = "YOUR_AD_PLACE_ID"; // 重要：请填上您的广告位ID，代码位错误会导致无法请求到广告
			// The ad renders into adsParent, and its callbacks drive navigation.
			new SplashAd(this, adsParent, new SplashAdListener() {

				@Override
				public void onAdDismissed() {
					jumpWhenCanClick();
				}

				@Override
				public void onAdFailed(String arg0) {
					// Reveals the house ad view, which showGalladorSplashAd may already have
					// filled, and then takes the animated route so that a tap on it still opens
					// the ad detail.
					ImageView start = (ImageView) findViewById(R.id.tiexuead);
					start.setVisibility(View.VISIBLE);
					jump(view);
				}

				@Override
				public void onAdPresent() {
					// The skip label is shown only once the ad is actually on screen. Tapping it
					// goes through the same focus check as dismissal.
					textView_jump.setVisibility(View.VISIBLE);
					textView_jump.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							jumpWhenCanClick();
						}
					});
				}

				@Override
				public void onAdClick() {
				}
			}, adPlaceId, true);
		} else {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.alpha);
			view.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Waits 1000 ms after the fade ends; the jump() path waits only 400 ms.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							String userStr = NewsApplication.getInstance()
									.getPreferenceController()
									.getAccountUserInfo();

							// A non-empty stored account JSON counts as logged in. An analytics
							// menu event is sent and the user is restored through UserBean.parse;
							// malformed JSON is only logged.
							if (StringUtils.isNotEmpty(userStr)) {
								listener = new UmengListener();
								map = new HashMap<String, String>();
								map.put("菜单名称", "头条");
								listener.menuClickListener(
										StartLogoActivity.this, map);
								try {
									JSONObject response = new JSONObject(
											userStr);
									// 登陆成功,解析数据
									UserBean.parse(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Intent intent = new Intent(StartLogoActivity.this,
									MainActivity.class);
							startActivity(intent);
							// 点击启动页的铁血广告位
							if (isGalladorAdClick) {
								NewsBean news = new NewsBean();
								news.setSource_url(url);
								news.setTitle(title);
								ActivityJumpControl.getInstance(
										StartLogoActivity.this).gotoAdDetail(
										news);
							}
							// Finishing removes the startup screen so that Back from MainActivity
							// does not return to it.
							finish();
						}
					}, 1000);
				}
			});
		}
	}

	// 窗口无焦点时等待onRestart后再跳转主页面
	private void jumpWhenCanClick() {
		// Example: when the ad is dismissed while this window lacks focus (for example, another
		// activity covers it), the first call only sets the flag. onRestart calls again with the
		// flag set, which takes the else branch. With focus, navigation happens immediately.
		if (!this.hasWindowFocus() && !waitingOnRestart) {
			waitingOnRestart = true;
		} else {
			this.startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}
	}

	// 没有广告状态下，直接进入主页面
	private void jump(View view){
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.alpha);
		view.startAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String userStr = NewsApplication.getInstance()
								.getPreferenceController()
								.getAccountUserInfo();

						if (StringUtils.isNotEmpty(userStr)) {
							listener = new UmengListener();
							map = new HashMap<String, String>();
							map.put("菜单名称", "头条");
							listener.menuClickListener(StartLogoActivity.this,
									map);
							try {
								JSONObject response = new JSONObject(userStr);
								// 登陆成功,解析数据
								UserBean.parse(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Intent intent = new Intent(StartLogoActivity.this,
								MainActivity.class);
						startActivity(intent);
						// 点击启动页的铁血广告位
						if (isGalladorAdClick) {
							NewsBean news = new NewsBean();
							news.setSource_url(url);
							news.setTitle(title);
							ActivityJumpControl.getInstance(
									StartLogoActivity.this).gotoAdDetail(news);
						}
						finish();
					}
				}, 400);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only retries a jump that was deferred, so an ordinary restart does not navigate.
		if (waitingOnRestart) {
			jumpWhenCanClick();
		}
	}

	protected String getPageName() {
		return "StartLogoActivity";
	}

	/**
	 * 获取客户端配置
	 */
	private void getClientConfig() {
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The response's "ok" field must be the string "true". A missing field defaults to
				// "" and the response is ignored.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					JSONObject data = JSONUtils.getJSONObject(response,
							"client_cfg", null);
					try {
						client_cfg = NewsApi.getClientConfig(data);
						// Persists the video switch from the parsed configuration for later
						// screens.
						NewsApplication
								.getInstance()
								.getPreferenceController()
								.setIsListPlay(
										client_cfg.isVideoOnOff());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		NewsApi.getClientConfig(listener, errorListener);
	}

	/**
	 * 加载列表页与内容页广告
	 */
	private void initListAd() {
		ADApi.getListAD(this);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Parsed items are appended to the application-wide list, which this method does
				// not clear before the request.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						GalladorADList mList = GalladorADList.parse(response);
						NewsApplication
								.getInstance()
								.refershListGalladorAd
								.addAll(mList
										.getDataList());
					} catch (JSONException e) {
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
		ADApi.getGalladorAD(this, listener, errorListener);

		Response.Listener<JSONObject> listenerRef = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						GalladorADList mList = GalladorADList.parse(response);
						NewsApplication
								.getInstance()
								.refershListGalladorRefAd
								.addAll(mList
										.getDataList());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListenerRef = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		ADApi.getGalladorRefAD(this, listenerRef, errorListenerRef);

		// 新闻内容页的大小图广告内容接口

		ADApi.getContentAD(this);
		// Both content lists are emptied before their requests are sent, so the responses from
		// this launch are what fill them.
		NewsApplication.getInstance().refershListGalladorContentBigAd.clear();
		NewsApplication.getInstance().refershListGalladorContentSmallAd.clear();

		Response.Listener<JSONObject> listenerBig = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						NewsApplication
								.getInstance()
								.refershListGalladorContentBigAd
								.addAll(GalladorADList.parse(response)
										.getDataList());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListenerBig = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		};
		ADApi.getGalladorContentBigAd(this, listenerBig, errorListenerBig);

		Response.Listener<JSONObject> listenerSmall = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						NewsApplication
								.getInstance()
								.refershListGalladorContentSmallAd
								.addAll(GalladorADList.parse(response)
										.getDataList());
						// When the online switch is on, the whole small-ad list is inserted at
						// index 0 of refershContentJDAd, ahead of its existing entries.
						if (OnLineConfigs.getInstance(StartLogoActivity.this)
								.getGalladorContentSmallAD()) {
							NewsApplication
									.getInstance()
									.refershContentJDAd
									.addAll(0,
											NewsApplication
													.getInstance().refershListGalladorContentSmallAd);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListenerSmall = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		};
		ADApi.getGalladorContentSmallAd(this, listenerSmall, errorListenerSmall);

	}

	// 全屏铁血广告
	String id = "1", title = "", url = "";

	/**
	 * 显示全屏广告
	 */

	private void showGalladorSplashAd() {
		// Reads only the cached JSON from preferences and fetches nothing. Empty content leaves
		// the house ad view untouched.
		String splashAdContent = NewsApplication.getInstance()
				.getPreferenceController().getGalladorSplashAdContent();
		if (StringUtils.isNotEmpty(splashAdContent)) {
			JSONObject contentJson = null;
			JSONArray adContentList = null;
			try {
				contentJson = new JSONObject(splashAdContent);
				adContentList = contentJson.getJSONArray("adContent_list");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// A parse failure above leaves one of the values null, and then nothing is shown.
			if (contentJson != null && adContentList != null
					&& adContentList.length() > 0) {
				String imagePath = "";
				try {
					// 新闻中心存在多条广告，则随机展示其中的一条广告
					if (adContentList.length() > 1) {
						// Picks one ad uniformly. For example, with 3 entries nextInt(3) yields 0,
						// 1 or 2.
						Random rand = new Random(System.currentTimeMillis());
						// 随机获得某一条广告数据 就广告数据中的任意一条
						JSONObject obj = adContentList.getJSONObject(rand
								.nextInt(adContentList.length()));
						// These fields are read later by the navigation runnables to build the
						// NewsBean for the ad detail.
						id = obj.optString("Id");
						title = obj.optString("Title");
						url = obj.optString("EventData");

						if (obj.has("Images")) {
							// "Images" can be JSON null (its toString is "null", which is
							// skipped), a real array, or a string holding an array. getJSONArray
							// throws on the string form, and the catch parses the text instead.
							// For example, a string value containing ["a.jpg"] yields "a.jpg".
							String temp=obj.get("Images").toString();
							if("null".equals(temp)){
								
							}else{
								try {
									JSONArray imageList = obj
											.getJSONArray("Images");
									if (imageList.length() > 0) {
										// 取第一张图片
										imagePath = imageList.getString(0);
									}
								} catch (Exception e) {
									JSONArray imageList=new JSONArray(temp);
									if (imageList.length() > 0) {
										// 取第一张图片
										imagePath = imageList.getString(0);
									}
								}
							}
							
						}
					} else {
						// With exactly one entry, that entry is used, with the same image handling
						// as above.
						JSONObject obj = adContentList.getJSONObject(0);
						id = obj.optString("Id");
						title = obj.optString("Title");
						url = obj.optString("EventData");
						if (obj.has("Images")) {
							String temp=obj.get("Images").toString();
							if("null".equals(temp)){
								
							}else{
								try {
									JSONArray imageList = obj
											.getJSONArray("Images");
									if (imageList.length() > 0) {
										// 取第一张图片
										imagePath = imageList.getString(0);
									}
								} catch (Exception e) {
									JSONArray imageList=new JSONArray(temp);
									if (imageList.length() > 0) {
										// 取第一张图片
										imagePath = imageList.getString(0);
									}
								}
							}
							
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An image that is not in the disc cache is loaded from its URL without a click
				// listener. A cached image is loaded from its file, and the tap handler is
				// attached only in that case.
				if (!StringUtils.isEmpty(imagePath)) {
					if (!(imageLoader.getDiscCache().get(imagePath).exists())) {
						imageLoader.displayImage(imagePath,
								(ImageView) findViewById(R.id.tiexuead),
								options);
					} else {
						String filePath = imageLoader.getDiscCache()
								.get(imagePath).getPath();
						String imageUrl = Scheme.FILE.wrap(filePath);

						ImageLoadingListener listener = new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView cImageView = (ImageView) view;
								// The bitmap is set only when decoding produced one; a null result
								// leaves the view as it was.
								if (loadedImage != null) {
									cImageView.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						};

						ImageView ad = (ImageView) findViewById(R.id.tiexuead);
						imageLoader.displayImage(imageUrl, ad, options, listener);
						// The tap only records the flag. The ad is opened later by a navigation
						// runnable, and only on the paths that read the flag.
						if (StringUtils.isNotEmpty(url)) {
							ad.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									isGalladorAdClick = true;

								}
							});
						}
					}
				}
			}
		}
	}
}
