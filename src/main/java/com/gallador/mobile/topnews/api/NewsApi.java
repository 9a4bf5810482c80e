/*
 * Builds the app's HTTP requests to the news service and decodes the JSON replies into bean
 * objects. Each request method reads the current user's token through UserStatusUtil, falling back
 * to an empty token, and builds a GET or POST URL from fixed paths plus query parameters, often
 * with the market and version fields from NewsApplication. It then hands a Volley request to the
 * queue from NewsApplication's data controller and returns at once. Results reach the caller's
 * listener later. The JSONObject overloads are the second step: a listener passes the response
 * object to them to get parsed beans.
 */
package com.gallador.mobile.topnews.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.api.bean.Client_cfg;
import com.gallador.mobile.topnews.api.bean.NewsBeanList;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.api.bean.ReplyList;
import com.gallador.mobile.topnews.api.bean.SearchKeyWord;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless holder of static methods. Every request shares the application-wide request queue,
 * so ordering and concurrency between calls are decided by that queue, not by this class.
 */
public class NewsApi {

	/**
	 * Unlike most requests here, this one sends no token and keeps Volley's default caching and
	 * retry policy, so a cached response may be delivered.
	 */
	public static void getClientConfig(
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		String url = "https://v1.api.news-service.example/ttapi/CheckClientCfg?";

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);

		// Enqueuing is the only side effect; the method returns before any network activity, and
		// the outcome arrives only through listener or errorListener.
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);

	}

	/**
	 * 获取频道列表数据
	 * 
	 * @param channelId
	 * @param type
	 * @param timestamp
	 * @param listener
	 * @param errorListener
	 */
	public static void getNewsBeanList(int channelId, int type,
			String timestamp, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		// A missing user or a null token both leave the token as the empty string, so the request
		// still goes out with "token=" and no value.
		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		} else {
			// Login is only started here and is not waited for; this same request is still built
			// with the empty token set just above.
			UserApi.Login(NewsApplication.getInstance());
		}

		// Parameters are joined as plain text with no URL encoding, so timestamp must already be
		// URL-safe. For example, channelId 3, type 1 and timestamp "0" give
		// "...List/?token=&channelId=3&type=1&timestamp=0&market=..." when no user is logged in.
		String url = "https://v1.api.news-service.example/ttapi/List/" + "?token=" + token + "&channelId="
				+ channelId + "&type=" + type + "&timestamp=" + timestamp
				+ "&market=" + NewsApplication.sMarketName + "&v="
				+ NewsApplication.sVersionName;

		Log.v("123", channelId + url);

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		// Disabling the cache makes every call hit the network, so a refreshed list is never
		// served from an earlier stored response.
		jsonObjRequest.setShouldCache(false);
		// Volley's DefaultRetryPolicy takes (timeout, retries, multiplier) and grows the timeout
		// by timeout × multiplier after each failure, so a multiplier of 1 doubles it. That allows
		// up to 7 attempts with timeouts of 5, 10, 20, 40, 80, 160 and 320 seconds before
		// errorListener fires.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 6, 1));
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);

	}

	/**
	 * 精品推荐list列表数据
	 * 
	 * @param channelId
	 * @param type
	 * @param timestamp
	 * @param listener
	 * @param errorListener
	 */

	public static void getEssenceList(int channelId, int type,
			String timestamp, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		} else {
			UserApi.Login(NewsApplication.getInstance());
		}

		// channelId and type are accepted but only used in the log line below; the URL carries
		// just the token and the version.
		String url = "https://v1.api.news-service.example/ttapi/EssenceArticleList/" + "?token=" + token + "&v="
				+ NewsApplication.sVersionName;

		Log.v("123", channelId + url);

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		jsonObjRequest.setShouldCache(false);
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 6, 1));
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);

	}

	public static void getNewsDetail(int id,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		UserBean mUser = UserStatusUtil.getUser();

		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// Detail URLs also send market and version. The retry policy below gives a single
		// 20-second attempt with no retries, so any timeout goes straight to errorListener.
		String url = "https://v1.api.news-service.example/ttapi/Detailed" + "?id=" + id + "&token=" + token
				+ "&market=" + NewsApplication.sMarketName + "&v="
				+ NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		jsonObjRequest.setShouldCache(false);
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	public static void getPushDetail(int id,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		UserBean mUser = UserStatusUtil.getUser();

		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// Builds the same shape of URL as the article detail request but against the notice
		// endpoint, and adds a fixed count of 10.
		String url = "https://v1.api.news-service.example/ttapi/NoticeDetailed" + "?id=" + id + "&token=" + token
				+ "&count=10" + "&market=" + NewsApplication.sMarketName
				+ "&v=" + NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		jsonObjRequest.setShouldCache(false);
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 解析客户端配置数据
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static Client_cfg getClientConfig(JSONObject jsonObject)
			throws JSONException {

		// Parsing is delegated entirely to Client_cfg.parse; any JSONException it throws reaches
		// the caller unchanged.
		Client_cfg cfg = Client_cfg.parse(jsonObject);

		return cfg;

	}

	/**
	 * 获取频道列表数据
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static NewsBeanList getNewsBeanList(JSONObject jsonObject)
			throws JSONException {

		NewsBeanList mList = NewsBeanList.parse(jsonObject);

		return mList;

	}

	/**
	 * 精品推荐详情
	 * 
	 * @param id
	 * @param listener
	 * @param errorListener
	 */
	public static void getEssenceDetail(int id,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		UserBean mUser = UserStatusUtil.getUser();

		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		String url = "https://v1.api.news-service.example/ttapi/EssenceDetailed" + "?id=" + id + "&token="
				+ token + "&market=" + NewsApplication.sMarketName + "&v="
				+ NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		jsonObjRequest.setShouldCache(false);
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);

	}

	/**
	 * 获取新闻详情数据
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static NewsDetailBean getNewsDetail(JSONObject jsonObject)
			throws JSONException {

		// The detail response is decoded with NewsDetailBean.parse_2, not a plain parse method, so
		// changes to the detail JSON layout must be matched there.
		NewsDetailBean mDeatil = NewsDetailBean.parse_2(jsonObject);

		return mDeatil;

	}

	/**
	 * 获取新闻详情评论数据
	 * 
	 * @param id
	 * @param pageIndex
	 * @param listener
	 * @param errorListener
	 */
	public static void getNewsReplyList(int id, int pageIndex,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		// 获取用户登录状态
		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// Comment pages are chosen by pageIndex in the "p" parameter. No market is sent, and
		// caching and retry stay at Volley's defaults.
		String url = "https://v1.api.news-service.example/ttapi/MoreArtCmtList" + "?id=" + id + "&p="
				+ pageIndex + "&token=" + token + "&v=" + NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 更多相关资讯
	 * 
	 * @param pageIndex
	 * @param listener
	 * @param errorListener
	 */
	public static void getMoreRelationList(int pageIndex,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}
		// The query starts with "?&p=", so the first parameter is empty. This URL sends neither
		// version nor market.
		String url = "https://v1.api.news-service.example/ttapi/GetMoreRelation" + "?&p=" + pageIndex + "&token="
				+ token;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);

	}

	/**
	 * 转换评论列表
	 */
	public static ReplyList getNewsReplyList(JSONObject jsonObject)
			throws JSONException {

		// Converts a comment-list response such as the one requested by getNewsReplyList; parse
		// failures propagate as JSONException.
		ReplyList mList = ReplyList.parse(jsonObject);

		return mList;
	}

	/**
	 * 转换关键字信息
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static SearchKeyWord getKeywordsList(JSONObject jsonObject)
			throws JSONException {
		// Keyword data has no request method here, so the JSONObject passed in comes from
		// elsewhere.
		SearchKeyWord mKeyword = SearchKeyWord.parse(jsonObject);

		return mKeyword;

	}

	/**
	 * 获取搜索结果的接口，点击传递相应的关键字，参数采用URLEncoder定义的个字编码逻辑处理，传递前直接调用即可
	 * 
	 * @param keywords
	 * @param pageIndex
	 * @param listener
	 * @param errorListener
	 ***/
	public static void getSearchResult(String keywords, int pageIndex,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		UserBean mUser = UserStatusUtil.getUser();
		String mKeyWord = "";
		try {
			// Only the keyword is percent-encoded as UTF-8. For example, "top news" becomes
			// "top+news", and non-ASCII text becomes %XX byte sequences, so it can sit safely
			// inside the query string.
			mKeyWord = URLEncoder.encode(keywords, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If encoding fails, the method returns without enqueuing anything, so neither
			// listener is ever called. UTF-8 is a charset every Java platform must support, so
			// this branch does not run in practice.
			return;
		}
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}
		// Search results are paged by pageIndex. The token and the encoded tag come before the
		// page and version parameters.
		String url = "https://v1.api.news-service.example/ttapi/SearchTag" + "?token=" + token + "&tag="
				+ mKeyWord + "&p=" + pageIndex + "&v="
				+ NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 获取频道列表数据
	 * 
	 * @param listener
	 * @param errorListener
	 */
	public static void getChannelList(Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}
		// The channel list sends only the token and version. It keeps Volley's default caching and
		// retry.
		String url = "https://v1.api.news-service.example/ttapi/ChannelList" + "?token="
				+ token + "&v=" + NewsApplication.sVersionName;
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 接口发表评论详情;
	 * 
	 * @param id
	 * @param listener
	 * @param errorListener
	 */
	public static void getCommentDetail(int id,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// Requests the detail of a single comment by id. The path ends with "/" before the query,
		// as the list endpoints do.
		String url = "https://v1.api.news-service.example/ttapi/CommentDetail/" + "?token=" + token + "&id=" + id
				+ "&v=" + NewsApplication.sVersionName;
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 评论回复列表
	 * 
	 * @param id
	 * @param pageIndex
	 * @param listener
	 * @param errorListener
	 */
	public static void getCommentReplyList(int id, int pageIndex,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}
		// Builds the same parameters as getNewsReplyList, but against the reply-list endpoint, so
		// id here refers to a comment, not an article.
		String url = "https://v1.api.news-service.example/ttapi/ArtCmtReplyList" + "?id=" + id + "&p="
				+ pageIndex + "&token=" + token + "&v="
				+ NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 上报文章浏览、曝光及中断流水日志
	 *******/

	public static void postArticleInteractive(
			final String article_viewlist, final String article_Exposure,
			final String breakList, Response.Listener<String> listener) {

		UserBean mUser = UserStatusUtil.getUser();
		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// Only the token goes in the query string. The three log lists travel in the POST body
		// built by getParams below.
		final String url = "https://v1.api.news-service.example/ttapi/Log_articleInteractive" + "?token=" + token;

		// The error listener is null, so a failed upload is not reported to the caller. The
		// StringRequest delivers the raw response text to listener without parsing it as JSON.
		StringRequest request = new StringRequest(Request.Method.POST, url, listener,
				null) {

			// Volley calls this when it builds the body of a POST and form-encodes the returned
			// map. The final parameters are captured by this anonymous subclass and read at send
			// time.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("view_list", article_viewlist);
				params.put("exposure_list", article_Exposure);
				params.put("break_list", breakList);
				return params;
			}

		};

		// Turning caching off keeps each log upload a distinct network call. No retry policy is
		// set, so Volley's default applies.
		request.setShouldCache(false);

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(request);

	}

	/**
	 * 专题内的新闻详情，附带专题id
	 * 
	 * @param id
	 * @param listener
	 * @param errorListener
	 * @param subjectId
	 */
	public static void getNewsDetail(int id,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, int subjectId) {

		UserBean mUser = UserStatusUtil.getUser();

		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// Identical to the other getNewsDetail overload except for the added subjectid parameter,
		// which places the article inside a topic. Its response decodes with the same
		// getNewsDetail(JSONObject).
		String url = "https://v1.api.news-service.example/ttapi/Detailed" + "?id=" + id + "&subjectid=" + subjectId
				+ "&token=" + token + "&market=" + NewsApplication.sMarketName + "&v="
				+ NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		jsonObjRequest.setShouldCache(false);
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 投票新闻详情
	 * 
	 * @param id
	 * @param listener
	 * @param errorListener
	 */
	public static void getNewsVoteDetail(int id,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		UserBean mUser = UserStatusUtil.getUser();

		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// Vote articles use their own detail endpoint but the same token, market and version
		// parameters. They also use the same single 20-second attempt.
		String url = "https://v1.api.news-service.example/ttapi/VoteDetailed" + "?id=" + id + "&token=" + token
				+ "&market=" + NewsApplication.sMarketName + "&v="
				+ NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		jsonObjRequest.setShouldCache(false);
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

	/**
	 * 提交投票
	 * 
	 * @param newsId
	 * @param feedbackId 所选投票项id
	 * @param listener
	 * @param errorListener
	 */
	public static void newsPublicVote(int newsId, int feedbackId,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		UserBean mUser = UserStatusUtil.getUser();

		String token = "";
		if (mUser != null && mUser.getToken() != null) {
			token = mUser.getToken();
		}

		// The vote is submitted as a GET with both ids in the query. The server responds to the
		// listener as JSON like the other GET calls.
		String url = "https://v1.api.news-service.example/ttapi/PublishVote" + "?id=" + newsId + "&feedbackid="
				+ feedbackId + "&token=" + token + "&v=" + NewsApplication.sVersionName;

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, listener, errorListener);
		// Caching is off so a repeated vote reaches the server, but no retry policy is set,
		// leaving Volley's default retries.
		jsonObjRequest.setShouldCache(false);

		NewsApplication.getInstance().getDataController().getRequestQueue()
				.add(jsonObjRequest);
	}

}
