package com.gallador.mobile.topnews.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the pager's fragments. A fragment loads lazily: each time it is made visible (also when
 * it already is, which is how the main screen forces a refresh) lazyLoad() runs, and lazyLoad
 * itself checks whether its view is ready.
 */
public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();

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
