/*
 * Routes the app's screen changes through one place. Each goto method builds an explicit Intent
 * for one target activity, puts in the extras that activity reads, and hands it to start. An
 * instance is created on every call from the caller's Context and holds nothing else, so no state
 * carries over between jumps.
 */
package com.gallador.mobile.topnews.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.ui.activity.AccountActivity;
import com.gallador.mobile.topnews.ui.activity.AdDetailActivity;
import com.gallador.mobile.topnews.ui.activity.DetailViewActivity;
import com.gallador.mobile.topnews.ui.activity.GallaryActivity;
import com.gallador.mobile.topnews.ui.activity.LoginMobileActivity;
import com.gallador.mobile.topnews.ui.activity.MobileCodePwdActivity;
import com.gallador.mobile.topnews.ui.activity.NewsDetailActivity;
import com.gallador.mobile.topnews.ui.activity.NewsVoteDetailActivity;
import com.gallador.mobile.topnews.ui.activity.PushActivity;
import com.gallador.mobile.topnews.ui.activity.SearchResultActivity;
import com.gallador.mobile.topnews.ui.activity.SubListActivity;
import com.gallador.mobile.topnews.ui.activity.SubListNewActivity;
import com.gallador.mobile.topnews.ui.activity.VideoDetailActivity;

/**
 * 页面跳转控制：所有离开当前页面的跳转都经过这里
 */
public class ActivityJumpControl {

	/**
	 * The context that starts every activity; a non-Activity context also works because start adds
	 * the new-task flag for it.
	 */
	private final Context mContext;

	private ActivityJumpControl(Context context) {
		this.mContext = context;
	}

	/**
	 * Bound to the caller on every call, since callers often finish right after the jump.
	 */
	public static ActivityJumpControl getInstance(Context context) {
		return new ActivityJumpControl(context);
	}

	private void start(Intent intent) {
		// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a context that
		// is not an Activity; from an Activity the new screen stays in the caller's task.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	private Intent intent(Class<?> cls) {
		return new Intent(mContext, cls);
	}

	/** 新闻详情 */
	public void gotoNewsDetail(NewsBean news) {
		start(intent(NewsDetailActivity.class).putExtra("news", news));
	}

	/** 按id打开新闻详情 */
	public void gotoNewsDetail(int id, String title) {
		// Unlike the overload above, no "news" bean is passed; "isid" set to true marks that only
		// "newsID" and "title" are given.
		start(intent(NewsDetailActivity.class).putExtra("isid", true)
				.putExtra("newsID", id).putExtra("title", title));
	}

	/** 新闻详情（投票、专题内文章） */
	public void gotoNewsDetailActivity(NewsBean news, int type) {
		// The vote and topic-article page receives the bean together with a "type" int that the
		// caller chooses.
		start(intent(NewsVoteDetailActivity.class).putExtra("news", news)
				.putExtra("type", type));
	}

	/** 网页详情 */
	public void gotoNewsDetailView(NewsBean news) {
		start(intent(DetailViewActivity.class).putExtra("news", news));
	}

	/** 广告详情 */
	public void gotoAdDetail(NewsBean news) {
		start(intent(AdDetailActivity.class).putExtra("news", news));
	}

	/** 专题 */
	public void gotoTopicDetail(NewsBean news) {
		start(intent(SubListActivity.class).putExtra("news", news));
	}

	/** 按id打开专题 */
	public void gotoTopicDetail(int id, String title) {
		// Opening a topic by id goes to SubListNewActivity with "id" and "name" extras, while the
		// bean overload above goes to SubListActivity.
		start(intent(SubListNewActivity.class).putExtra("id", id)
				.putExtra("name", title));
	}

	/** 图集：GallaryActivity reads "news" as a NewsBean (the detail bean is one) and loads the images itself */
	public void gotoImagePager(String url, NewsDetailBean detail) {
		// The detail bean is passed under the same "news" key as a plain NewsBean, which works
		// because NewsDetailBean extends NewsBean.
		start(intent(GallaryActivity.class).putExtra("news", detail));
	}

	/** 推送详情 */
	public void gotoPushDetail(int id, String title) {
		start(intent(PushActivity.class).putExtra("id", id));
	}

	/** 注册：输入验证码和密码 */
	public void gotoMobileCodePassWordActivity() {
		// Registration and password recovery share MobileCodePwdActivity: "type" 1 selects
		// registration and 2 selects recovery, as the next method shows.
		start(intent(MobileCodePwdActivity.class).putExtra("type", 1));
	}

	/** 找回密码：输入验证码和新密码 */
	public void gotoMobileCodePwdInputActivity() {
		start(intent(MobileCodePwdActivity.class).putExtra("type", 2));
	}

	/** 登录 */
	public void gotoLoginMobileActivity() {
		start(intent(LoginMobileActivity.class));
	}

	/** 账号信息 */
	public void gotoAccountActivity() {
		start(intent(AccountActivity.class));
	}

	/** 搜索 */
	public void gotoSearchResult(String keyword) {
		start(intent(SearchResultActivity.class).putExtra("keyword", keyword));
	}

	/** 视频详情 */
	public void gotoVideoDetail(NewsBean news) {
		start(intent(VideoDetailActivity.class).putExtra("news", news));
	}
}
