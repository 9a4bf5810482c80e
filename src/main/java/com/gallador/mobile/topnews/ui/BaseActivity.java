package com.gallador.mobile.topnews.ui;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: reports each page to Umeng analytics. It sets no content and touches
 * no window in onCreate, so a subclass may still call requestWindowFeature after super.onCreate.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Page name for analytics. A null name is not reported as a page; the session still is.
	 */
	protected abstract String getPageName();

	@Override
	protected void onResume() {
		super.onResume();
		String pageName = getPageName();
		if (pageName != null) {
			MobclickAgent.onPageStart(pageName);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		String pageName = getPageName();
		if (pageName != null) {
			MobclickAgent.onPageEnd(pageName);
		}
		MobclickAgent.onPause(this);
	}
}
