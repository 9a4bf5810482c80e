/*
 * Wraps an activity's content view in a frame that stacks three children: the content at the
 * bottom, a half-black shade, and the menu on top. showMenu fades the shade in and slides the menu
 * from off-screen left to x 0; showContent reverses both and hides the views when the animations
 * end. mMenuShowing changes at the start of each call, before the animation finishes. setMenu must
 * run before either call, since both use mMenu.
 */
package com.gallador.mobile.topnews.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：包住Activity的内容，菜单从左侧滑入盖在内容之上，内容上加一层半透明遮罩，点遮罩收起菜单
 */
public class SlidingMenu extends FrameLayout {

	private static final int DURATION = 250;

	private View mMenu;
	private final View mShade;
	/**
	 * For a 1080 px wide screen this is 864 px, leaving 216 px of shaded content beside the open
	 * menu.
	 */
	private final int mMenuWidth;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		// The menu takes four fifths of the screen width; the rest stays a strip of shaded content.
		mMenuWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		mShade = new View(context);
		mShade.setBackgroundColor(Color.argb(128, 0, 0, 0));
		mShade.setVisibility(View.GONE);
		mShade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置菜单视图 */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// Being clickable, the menu consumes taps, so a tap on it never reaches the shade
		// underneath and closes the menu.
		mMenu.setClickable(true);
		mMenu.setTranslationX(-mMenuWidth);
		mMenu.setVisibility(View.INVISIBLE);
		addView(mMenu, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT));
	}

	/** 把Activity当前的内容放进本视图，本视图接替它的位置 */
	public void attachToActivity(Activity activity) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** 滑出菜单 */
	public void showMenu() {
		mMenuShowing = true;
		// Starting from alpha 0 makes the shade fade in from clear each time it is shown.
		mShade.setAlpha(0f);
		mShade.setVisibility(View.VISIBLE);
		mShade.animate().alpha(1f).setDuration(DURATION);
		mMenu.setVisibility(View.VISIBLE);
		mMenu.animate().translationX(0).setDuration(DURATION);
	}

	/** 收起菜单，显示内容 */
	public void showContent() {
		mMenuShowing = false;
		mShade.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Gone after the fade, so the transparent shade stops catching taps meant for the
				// content.
				mShade.setVisibility(View.GONE);
			}
		});
		mMenu.animate().translationX(-mMenuWidth).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				mMenu.setVisibility(View.INVISIBLE);
			}
		});
	}
}
