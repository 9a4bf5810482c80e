/*
 * Shows an ad's page in a WebView. The page URL and title come from the NewsBean passed as the
 * "news" extra. A progress bar tracks loading, the back key walks the page history, and a menu
 * dialog opens from the top bar. Downloads started by the page become a GalladorADBean holding the
 * URL and a file name cut from the URL's last segment. downLoadAD then checks the active network
 * and the system downloads provider before handing the job to DownloadManagerHelper. onCreate must
 * read the extra before initView and initWebView, because both use mNewsBase.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.adbean.GalladorADBean;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.dialog.DialogWebAction;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.CommonUtil;
import com.gallador.mobile.topnews.utils.DownloadManagerHelper;

public class AdDetailActivity extends BaseActivity implements View.OnClickListener {
	WebView pageDetail;
	ProgressBar mHtmlProgress;
	TextView mTitle;
	TextView mAction;
	/**
	 * Set once in onCreate. It supplies the title, the page URL, the menu dialog's data and the
	 * fallback download name.
	 */
	NewsBean mNewsBase;
	/**
	 * Inflated on the first menu open and kept here, so later dialogs reuse the same view.
	 */
	FrameLayout pop_window_more_action_view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adview);
		// The intent must carry a NewsBean under "news"; initView reads its title straight away.
		mNewsBase = (NewsBean) getIntent().getSerializableExtra("news");
		initView();
		initWebView();

	}

	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mNewsBase.getTitle());
		mAction = (TextView) findViewById(R.id.top_more_title);
		pageDetail = (WebView) findViewById(R.id.pageWebView);
		mHtmlProgress = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
	}

	private void initWebView() {
		pageDetail.loadUrl(mNewsBase.getSource_url());
		pageDetail.getSettings().setUseWideViewPort(true);
		pageDetail.getSettings().setLoadWithOverviewMode(true);
		pageDetail.setInitialScale(100);
		pageDetail.clearCache(true);
		pageDetail.getSettings().setJavaScriptEnabled(true);
		// Colour value 0 is fully transparent, so the layout behind the WebView shows until the
		// page paints.
		pageDetail.setBackgroundColor(0);
		pageDetail.setVerticalScrollBarEnabled(false);
		pageDetail.setWebViewClient(new MyWebViewClient());
		pageDetail.setWebChromeClient(new MyWebChromeClient());
		pageDetail.requestFocus();
		pageDetail.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the key. Returning false, with no page history left,
				// lets the activity handle back and close.
				boolean flag = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && pageDetail.canGoBack()) {
					pageDetail.goBack(); // goBack()表示返回WebView的上一页面
					flag = true;
				}
				return flag;
			}
		});
		pageDetail.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// 下载链接交给下载管理器处理，文件名取URL最后一段
				GalladorADBean bean = new GalladorADBean();
				String apkString = mNewsBase.getTitle();
				// Example: a URL ending in "/files/game" gives "game". With no "/" in the URL the
				// news title is kept, and a URL ending in "/" gives an empty name.
				int start = url.lastIndexOf("/");
				if (start > -1) {
					apkString = url.substring(start + 1);
				}
				// EventData carries the download URL and Title the file name; Des is left unset.
				bean.EventData = url;
				bean.Title = apkString;
				downLoadAD(bean);
			}
		});
		mAction.setOnClickListener(this);
	}

	// 菜单操作
	private void initPopupWindow_Action() {
		DialogWebAction dialog = new DialogWebAction(this, mNewsBase, pageDetail);
		Window window = dialog.getWindow();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		int[] device = CommonUtil.getDeviceWH(this);
		lp.x = 0;
		// Puts the dialog's y at the device height taken from getDeviceWH, which has height at
		// index 1.
		lp.y = device[1];
		window.setAttributes(lp);

		if (pop_window_more_action_view == null) {
			pop_window_more_action_view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pop_window_admore, null);
		}
		dialog.setContentView(pop_window_more_action_view);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_more_title:
			// 弹出右上角菜单
			initPopupWindow_Action();
			break;
		default:
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load every link itself instead of passing it to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Example: progress 40 shows the bar (if hidden) at 40, and progress 100 hides it
			// until the next load starts.
			if (progress == 100) {
				mHtmlProgress.setVisibility(View.GONE);// 加载完网页进度条消失
			} else {
				if (mHtmlProgress.getVisibility() == View.GONE) {
					mHtmlProgress.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
				}
				mHtmlProgress.setProgress(progress);// 设置进度值
			}
		}
	}

	@Override
	protected String getPageName() {
		return "AdDetailActivity";
	}

	/**
	 * With no active network, this only shows a toast. On WiFi the download starts at once; on any
	 * other network the user must confirm first. Both paths need the system downloads provider
	 * installed and enabled. A missing package throws NameNotFoundException, which is caught and
	 * leaves downloadsEnabled false.
	 */
	private void downLoadAD(final GalladorADBean ad) {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no connection, so nothing is downloaded.
		if (info == null) {
			Toast.makeText(this, "当前没有可用网络，请检查网络状态", Toast.LENGTH_SHORT).show();
		} else {
			// Only TYPE_WIFI starts at once; mobile and every other type goes through the confirm
			// dialog below.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				ApplicationInfo downloadsInfo = null;
				try {
					// Asks for the system downloads provider package; if it is missing, the
					// exception leaves downloadsInfo null.
					downloadsInfo = getPackageManager().getApplicationInfo("com.android.providers.downloads", 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				boolean downloadsEnabled = downloadsInfo != null && downloadsInfo.enabled;
				String apkString = ad.Title;
				// Example: a title of "game" becomes "game.apk", while "game.apk" is kept as is.
				if (!apkString.endsWith(".apk")) {
					apkString = apkString + ".apk";
				}
				if (downloadsEnabled) {
					// The helper gets the URL, the file name, the title and the description, then
					// starts the download and registers its receiver.
					DownloadManagerHelper dmh = new DownloadManagerHelper(AdDetailActivity.this, ad.EventData, apkString, ad.Title, ad.Des);
					dmh.startDown(); // 开始下载
					dmh.registerReceiver();// 注册广播
				} else {
					Toast.makeText(AdDetailActivity.this, "出错了，请查看下载管理器是否处于停用状态!", Toast.LENGTH_SHORT).show();
				}

			} else {
				// On non-WiFi networks the provider check happens only after the user taps
				// confirm.
				final MyAndroidDialogBuilder builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("下载提示").withContent("当前为非WiFi网络，确认下载吗？").setButtonNum(2).withConfirm_text("确定").withcancel_text("取消")
						.setConfirmClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ApplicationInfo downloadsInfo = null;
								try {
									downloadsInfo = getPackageManager().getApplicationInfo("com.android.providers.downloads", 0);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								boolean downloadsEnabled = downloadsInfo != null && downloadsInfo.enabled;
								if (downloadsEnabled) {
									// This path always saves as "temp.apk", whatever name the URL
									// gives.
									DownloadManagerHelper dmh = new DownloadManagerHelper(AdDetailActivity.this, ad.EventData, "temp.apk",
											ad.Title, ad.Des);
									dmh.startDown(); // 开始下载
									dmh.registerReceiver();// 注册广播
								} else {
									Toast.makeText(AdDetailActivity.this, "出错了，请查看下载管理器是否处于停用状态!", Toast.LENGTH_SHORT).show();
								}
								// The dialog closes after either outcome of the confirm tap.
								builder.dismiss();
							}
						}).setCancelClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						}).show();
			}
		}
	}

}
