package com.gallador.mobile.topnews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while its data loads: show() puts up a spinner, hide() removes the cover, error()
 * shows a "tap to retry" text. A tap in the error state calls the reload listener.
 */
public class LoadingLayout extends FrameLayout implements View.OnClickListener {

	public interface OnReloadClickListener {
		/**
		 * @param v the loading layout
		 * @param type the state it was tapped in (always STATE_ERROR)
		 */
		void onReLoadClick(View v, int type);
	}

	public static final int STATE_LOADING = 0;
	public static final int STATE_ERROR = 1;

	private final ProgressBar mProgress;
	private final TextView mErrorText;
	private int mState = STATE_LOADING;
	private OnReloadClickListener mListener;

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgress = new ProgressBar(context);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mErrorText = new TextView(context);
		mErrorText.setText("加载失败，点击重试");
		mErrorText.setGravity(Gravity.CENTER);
		mErrorText.setVisibility(View.GONE);
		addView(mErrorText, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Clickable, so the cover also keeps taps from reaching the list behind it.
		setOnClickListener(this);
	}

	public void show() {
		mState = STATE_LOADING;
		mProgress.setVisibility(View.VISIBLE);
		mErrorText.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void error() {
		mState = STATE_ERROR;
		mProgress.setVisibility(View.GONE);
		mErrorText.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void setOnReloadClickListener(OnReloadClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mState == STATE_ERROR && mListener != null) {
			mListener.onReLoadClick(this, mState);
		}
	}
}
