/*
 * Shows one pushed article. onCreate works out an article id from the intent, and remoteData asks
 * NewsApi for that push's detail. An "ok" reply is parsed into mNewsDetail, and initWebView then
 * loads a local asset page that reads the detail through a JavaScript interface named "news". A
 * parse error, a non-ok reply or a network error shows a toast and reveals the reload view;
 * tapping it hides the view and sends the same request again. Each page that finishes loading gets
 * the dark stylesheet while night mode is on.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.NewsApi;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.ui.PushDetailPagejavaScriptInterface;
import com.gallador.mobile.topnews.utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 推送详情：按id取推送文章（"id"为String或int，缺省时取"mList"的第一条），在网页中经PushDetailPagejavaScriptInterface显示
 */
public class PushActivity extends BaseActivity implements View.OnClickListener {
	WebView pageDetail;
	TextView push_reload;
	NewsDetailBean mNewsDetail;
	PushDetailPagejavaScriptInterface js;
	/**
	 * Stays 0 when the intent has no "id" and no non-empty "mList"; the request is still sent,
	 * with id 0.
	 */
	int id = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);
		// MainActivity passes "id" as a String, ActivityJumpControl.gotoPushDetail as an int.
		Object mId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("id");
		if (mId instanceof Integer) {
			id = (Integer) mId;
		} else if (mId != null) {
			// A String id must hold a decimal integer, for example "1024".
			id = Integer.parseInt(mId.toString());
		} else {
			// Only the first item's id is used; the rest of the list is ignored.
			List<NewsBean> mList = (List<NewsBean>) getIntent().getSerializableExtra("mList");
			if (mList != null && mList.size() > 0) {
				id = mList.get(0).getNewsId();
			}
		}
		initView();
		remoteData();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("推送详情");
		push_reload = (TextView) findViewById(R.id.push_reload);
		push_reload.setOnClickListener(this);
		pageDetail = (WebView) findViewById(R.id.push_webview);
		pageDetail.getSettings().setJavaScriptEnabled(true);
		pageDetail.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The push page has no night copy; at night its stylesheet is switched instead.
				if (NewsApplication.getInstance().isNightModel) {
					view.loadUrl("javascript:loadCssFile('res/style_dark.css')");
				}
			}
		});
	}

	private void remoteData() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// optString yields the value's text form, so both a JSON boolean true and the
				// string "true" pass this check.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						// A parse failure lands in the catch below and is treated like a failed
						// request.
						mNewsDetail = NewsApi.getNewsDetail(response);
						initWebView();
					} catch (Exception e) {
						Toast.makeText(PushActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						push_reload.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PushActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
					push_reload.setVisibility(View.VISIBLE);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(PushActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
				push_reload.setVisibility(View.VISIBLE);
			}
		};
		// Volley delivers both callbacks on the main thread, which is why they change views
		// directly.
		NewsApi.getPushDetail(id, listener, errorListener);
	}

	private void initWebView() {
		// The interface gets the WebView and the parsed detail, which the asset page reads through
		// it.
		js = new PushDetailPagejavaScriptInterface(this, pageDetail, mNewsDetail);
		// The interface must be registered before the page loads.
		pageDetail.addJavascriptInterface(js, "news");
		pageDetail.loadUrl("file:///android_asset/pushcontent.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.push_reload:
			// Hidden while the request runs, so it can't be tapped twice; it comes back only on
			// another failure.
			push_reload.setVisibility(View.GONE);
			remoteData();
			break;
		}
	}

	@Override
	protected String getPageName() {
		return "PushActivity";
	}
}
