/*
 * Shows a news item's source page in a WebView, with the URL in an address field where the title
 * would be. It also has a progress bar, back-key navigation through page history and a top-bar
 * menu dialog. The page URL and title come from the NewsBean passed as the "news" extra. onCreate
 * must read the extra before initView and initWebView, because both use mNewsBase.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.dialog.DialogWebAction;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.CommonUtil;

public class DetailViewActivity extends BaseActivity implements View.OnClickListener {

	WebView pageDetail;
	ProgressBar mHtmlProgress;
	TextView mTitle;
	TextView mAction;
	/**
	 * Set once in onCreate and used for the address text, the page load and the menu dialog.
	 */
	NewsBean mNewsBase;
	EditText addressUrl;
	/**
	 * Inflated on the first menu open and kept here, so later dialogs reuse the same view.
	 */
	FrameLayout pop_window_more_action_view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailview);
		mNewsBase = (NewsBean) getIntent().getSerializableExtra("news");
		initView();
		initWebView();

	}

	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mNewsBase.getTitle());
		// The title text is set but hidden; the address field takes its place.
		mTitle.setVisibility(View.GONE);
		addressUrl = (EditText) findViewById(R.id.address_edit);
		addressUrl.setVisibility(View.VISIBLE);
		// The field only shows the starting URL; nothing here reads it back or updates it as the
		// page moves on.
		addressUrl.setText(mNewsBase.getSource_url());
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
				boolean flag = false;
				// Only a key-down with page history left is consumed. Otherwise false is returned
				// and the activity's own back handling closes it.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && pageDetail.canGoBack()) {
					pageDetail.goBack(); // goBack()表示返回WebView的上一页面
					flag = true;
				}
				return flag;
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
			// Returning false keeps every link inside this WebView instead of passing it to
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
		return "DetailViewActivity";
	}

}
