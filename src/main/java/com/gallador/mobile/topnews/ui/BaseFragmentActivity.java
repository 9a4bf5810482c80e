package com.gallador.mobile.topnews.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gallador.mobile.topnews.common.event.ThemeChangedEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens that hold fragments. It reports the page to Umeng analytics and is
 * registered with EventBus from onCreate to onDestroy, so theme changes reach the screen.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Page name for analytics. A null name is not reported as a page; the session still is.
	 */
	protected abstract String getPageTag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String pageTag = getPageTag();
		if (pageTag != null) {
			MobclickAgent.onPageStart(pageTag);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		String pageTag = getPageTag();
		if (pageTag != null) {
			MobclickAgent.onPageEnd(pageTag);
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers each ThemeChangedEvent here on the main thread. The base has no views of
	 * its own to restyle; a subclass overrides this, calls super and restyles its views.
	 */
	public void onEventMainThread(ThemeChangedEvent event) {
	}
}
