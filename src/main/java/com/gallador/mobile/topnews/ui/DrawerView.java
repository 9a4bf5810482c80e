/*
 * Builds the home screen's left menu and handles its rows. initSlidingMenu inflates the menu
 * layout, wraps the activity's content in a SlidingMenu, wires the five rows to this listener and
 * shows the current user. Every click does its row's action and then closes the menu. Login state
 * is read from UserStatusUtil at each use, where a token type of "0" marks the anonymous user.
 */
package com.gallador.mobile.topnews.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.common.event.CacheDetailEvent;
import com.gallador.mobile.topnews.slidingmenu.SlidingMenu;
import com.gallador.mobile.topnews.ui.activity.MoreAppListActivity;
import com.gallador.mobile.topnews.ui.activity.MyCollectListActivity;
import com.gallador.mobile.topnews.ui.activity.NoticeActivity;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import de.greenrobot.event.EventBus;

/**
 * 首页左侧菜单：当前用户，我的收藏，消息，离线下载，推荐应用
 */
public class DrawerView implements View.OnClickListener {

	private final Activity activity;
	private SlidingMenu slidingMenu;
	private TextView drawer_user;

	public DrawerView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 初始化侧滑菜单，并把它挂到Activity上
	 */
	public SlidingMenu initSlidingMenu() {
		slidingMenu = new SlidingMenu(activity);
		View menu = LayoutInflater.from(activity).inflate(R.layout.drawer_menu, null);
		slidingMenu.setMenu(menu);
		// Attaching takes the activity's first content child, so the activity must already have
		// set its content view.
		slidingMenu.attachToActivity(activity);

		drawer_user = (TextView) menu.findViewById(R.id.drawer_user);
		drawer_user.setOnClickListener(this);
		menu.findViewById(R.id.drawer_collect).setOnClickListener(this);
		menu.findViewById(R.id.drawer_notice).setOnClickListener(this);
		menu.findViewById(R.id.drawer_cache).setOnClickListener(this);
		menu.findViewById(R.id.drawer_apps).setOnClickListener(this);
		// Runs last because it writes to drawer_user, which is assigned just above.
		LoadUserInfo();
		return slidingMenu;
	}

	/**
	 * 显示当前用户：匿名用户显示“登录”，已登录用户显示昵称
	 */
	public void LoadUserInfo() {
		// Public so the caller can refresh the label after a login or logout; it needs
		// initSlidingMenu to have run first, since drawer_user is assigned there.
		UserBean user = UserStatusUtil.getUser();
		if ("0".equals(user.getTokenType())) {
			drawer_user.setText("登录");
		} else {
			drawer_user.setText(user.getNickName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawer_user:
			// The state is read again at click time, so a login made since the label was set is
			// honoured even if the label is stale.
			if ("0".equals(UserStatusUtil.getUser().getTokenType())) {
				ActivityJumpControl.getInstance(activity).gotoLoginMobileActivity();
			} else {
				ActivityJumpControl.getInstance(activity).gotoAccountActivity();
			}
			break;
		case R.id.drawer_collect:
			activity.startActivity(new Intent(activity, MyCollectListActivity.class));
			break;
		case R.id.drawer_notice:
			activity.startActivity(new Intent(activity, NoticeActivity.class));
			break;
		case R.id.drawer_cache:
			// Each NewsFragment caches the details of its list in the background and toasts when done.
			EventBus.getDefault().post(new CacheDetailEvent());
			Toast.makeText(activity, "开始离线下载", Toast.LENGTH_SHORT).show();
			break;
		case R.id.drawer_apps:
			activity.startActivity(new Intent(activity, MoreAppListActivity.class));
			break;
		default:
			break;
		}
		// Reached for every row, including unknown ids, so the menu closes after any click.
		slidingMenu.showContent();
	}
}
