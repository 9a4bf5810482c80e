/*
 * Sends the app's Umeng analytics events, one event per method, each a direct call to
 * MobclickAgent with a fixed event name. Methods that take a map pass it through as the event's
 * attributes. The stay-time and read-time methods use onEventValue, so the seconds become a
 * numeric value rather than a category. The five-argument readNewsTimeListener builds its event
 * name from the grouping key and adds the article's property to the attributes before sending. The
 * class holds no state, so any instance serves.
 */
package com.gallador.mobile.topnews.listener;

import android.content.Context;

import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The app's Umeng analytics events. Each method sends one event with the attributes the caller
 * gives; the *TimeListener methods send a duration in seconds as the event's value.
 */
public class UmengListener {
	/** readNewsTimeListener: group the reading time by the article's content type. */
	public static final String CONTENTTYPE = "contenttype";
	/** readNewsTimeListener: group the reading time by the article's platform id. */
	public static final String PLATFORMID = "platformid";

	// 推送
	public void pushUmengNum(Context context) {
		MobclickAgent.onEvent(context, "push_umeng_num");
	}

	public void pushUmengClick(Context context) {
		MobclickAgent.onEvent(context, "push_umeng_click");
	}

	public void pushXiaomiClick(Context context) {
		MobclickAgent.onEvent(context, "push_xiaomi_click");
	}

	// 主页面
	public void menuClickListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "menu_click", map);
	}

	public void titleRefreshListener(Context context) {
		MobclickAgent.onEvent(context, "title_refresh");
	}

	public void titleSearchListener(Context context) {
		MobclickAgent.onEvent(context, "title_search");
	}

	public void channelClickListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "channel_click", map);
	}

	public void downToRefreshListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "down_to_refresh", map);
	}

	public void upToRefreshListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "up_to_refresh", map);
	}

	public void openArticleListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "open_article", map);
	}

	public void videoListstayTimeListener(Context context, int sec, HashMap<String, String> map) {
		// The stay time goes in as the event value rather than as an attribute, so Umeng counts it
		// as a number, not as a string category.
		MobclickAgent.onEventValue(context, "video_list_stay_time", map, sec);
	}

	public void videostayTimeListener(Context context, int sec, HashMap<String, String> map) {
		MobclickAgent.onEventValue(context, "video_stay_time", map, sec);
	}

	// 详情页面
	public void checkDetailListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "check_detail", map);
	}

	public void commentingListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "commenting", map);
	}

	public void checkCommentListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "check_comment", map);
	}

	public void collectingListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "collecting", map);
	}

	public void sharingListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "sharing", map);
	}

	public void readedArticleListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "readed_article", map);
	}

	public void replyCommentListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "reply_comment", map);
	}

	public void dingDetailListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "ding_detail", map);
	}

	public void tagClickListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "tag_click", map);
	}

	public void bottomtagClickListener(Context context, HashMap<String, String> map) {
		MobclickAgent.onEvent(context, "bottom_tag_click", map);
	}

	public void detailPushRelationClickListener(Context context) {
		MobclickAgent.onEvent(context, "detail_push_relation_click");
	}

	public void readNewsTimeListener(Context context, int sec, HashMap<String, String> map) {
		MobclickAgent.onEventValue(context, "read_news_time", map, sec);
	}

	/**
	 * Reading time grouped by one property of the article: groupBy is CONTENTTYPE or PLATFORMID,
	 * and that property's value is added to the attributes (a null map starts empty).
	 */
	public void readNewsTimeListener(Context context, int sec, HashMap<String, String> map,
			String groupBy, NewsBean news) {
		// A non-null map is the caller's own object and receives the extra entry, so the caller
		// sees it afterwards.
		HashMap<String, String> attributes = map != null ? map : new HashMap<String, String>();
		if (CONTENTTYPE.equals(groupBy)) {
			// For example, groupBy "contenttype" with an article whose content type is 2 puts
			// "contenttype" -> "2" and sends the event "read_news_time_contenttype".
			attributes.put(groupBy, String.valueOf(news.getContentType()));
		} else {
			// Any groupBy other than CONTENTTYPE takes this branch, so an unexpected key still
			// records the platform id, stored under that key.
			attributes.put(groupBy, String.valueOf(news.getPlatformId()));
		}
		// The event name depends on groupBy, so each grouping is a separate event in Umeng, e.g.
		// "read_news_time_platformid".
		MobclickAgent.onEventValue(context, "read_news_time_" + groupBy, attributes, sec);
	}
}
