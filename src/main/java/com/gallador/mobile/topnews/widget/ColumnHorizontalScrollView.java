package com.gallador.mobile.topnews.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The main screen's channel tab strip. The left shade shows while tabs are hidden to the left,
 * the right shade while tabs are hidden to the right; both hide when all tabs fit.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private Activity activity;
	private int mScreenWidth;
	private LinearLayout ll_content;
	private ImageView leftImage;
	private ImageView rightImage;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The screen width stands for the strip's width until the strip has been laid out. The "more
	 * channels" box and the column box keep the places the layout gives them.
	 */
	public void setParam(Activity activity, int mScreenWidth, LinearLayout content,
			ImageView shadeLeft, ImageView shadeRight, LinearLayout moreColumns,
			RelativeLayout column) {
		this.activity = activity;
		this.mScreenWidth = mScreenWidth;
		ll_content = content;
		leftImage = shadeLeft;
		rightImage = shadeRight;
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		if (ll_content == null || activity == null || activity.isFinishing()) {
			return;
		}
		int visibleWidth = getWidth() > 0 ? getWidth() : mScreenWidth;
		int scrollX = getScrollX();
		boolean hiddenLeft = scrollX > 0;
		boolean hiddenRight = scrollX + visibleWidth < ll_content.getWidth();
		leftImage.setVisibility(hiddenLeft ? View.VISIBLE : View.GONE);
		rightImage.setVisibility(hiddenRight ? View.VISIBLE : View.GONE);
	}
}
