/*
 * Base for main-screen fragments that reports page views to the analytics agent, starting the page
 * in onResume and ending it in onPause under the subclass's tag.
 */
package com.gallador.mobile.topnews.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseMainFragment extends Fragment {
	protected Activity			mActivity;

	public abstract String getFragmentTag();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getFragmentTag());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getFragmentTag());
	}
}
