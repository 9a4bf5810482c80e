/*
 * Wraps the server's user endpoints as static methods. Each one builds a request URL, mostly a GET
 * query string carrying the current user's token and the app version. It wraps that URL in a
 * Volley request, sets caching and a retry policy, and adds it to the request queue held by
 * NewsApplication's data controller. Results reach the caller's listeners asynchronously, and no
 * method returns a value. Login is the only method that handles its own response: it saves a newly
 * created account into preferences, and the other methods read the user at call time through
 * UserStatusUtil.getUser().
 */
package com.gallador.mobile.topnews.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.StringUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关接口
 */
public class UserApi {

    /**
     * 用户行为通知接口
     * 
     * @param type
     *            类型
     */
    public static void UserAction(int type, Listener<JSONObject> listener, ErrorListener errorListener) {
        // The user is read at call time; when it is null nothing is queued and neither listener is
        // ever called.
        UserBean mUser = UserStatusUtil.getUser();
        if (mUser != null) {
            // The type, token and version are concatenated into the query as they are, with no
            // encoding step.
            String url = "https://v1.api.service.example/ttapi/Notify/?type=" + type + "&token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;

            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
            // With caching off, Volley neither answers from nor stores into its cache, so every
            // call reaches the server.
            mJsonObjectRequest.setShouldCache(false);
            // DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
            // multiplier. Here 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes. With 0
            // retries there is a single attempt, and the error listener may wait that long before
            // it hears of a timeout.
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding the request to the queue starts it in the background; the method returns at
            // once and the listeners fire later.
            NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
        }
    }

    /**
     * 登录接口，本地已有有效账号时直接返回，否则创建账号并保存
     */
    public static void Login(final NewsApplication mAppContext) {
        // The saved account is a JSON string in the preferences, written by the success branch
        // below.
        String account = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();

        JSONObject accountJson = null;
        // A null or empty saved string skips straight to creating a new account on the server.
        if (account != null && StringUtils.isNotEmpty(account)) {
            try {
                accountJson = new JSONObject(account);
                UserBean user = UserBean.parse(accountJson);

                // A stored user counts as valid only with a positive id and a non-empty token. In
                // that case nothing is sent. An id of 0 or an empty token falls through to account
                // creation.
                if (user.getId() > 0 && StringUtils.isNotEmpty(user.getToken())) {
                    return;
                }
            } catch (JSONException e) {
                // A corrupt saved string is only logged; control falls through to request a new
                // account, which then overwrites it.
                e.printStackTrace();
            }
        }

        // Unlike the other calls, this one carries no token, only the fixed from=2, the version
        // and the device code from NewsApplication.mPhoneIMEI.
        String url = "https://v1.api.service.example/ttapi/UserCreate?from=2&v=" + NewsApplication.sVersionName + "&DeviceCode=" + NewsApplication.mPhoneIMEI;
        // This listener consumes the response itself; callers of Login get no callback and learn
        // of the result only through what gets saved.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                // "ok" is read as a string with "" as the fallback and compared in lower case. So
                // "True" or "TRUE" pass, while a missing key gives "" and is treated as failure.
                final boolean ok = JSONUtils.getString(json, "ok", "").toLowerCase().equals("true");
                if (ok) {
                    UserBean mUser;
                    try {
                        // If "loginUserInfo" is absent, getJSONObject throws a JSONException,
                        // which the catch below absorbs, and nothing is saved.
                        mUser = UserBean.parse(json.getJSONObject("loginUserInfo"));
                        // The same id > 0 and non-empty token test used on the stored account
                        // guards the save. The next Login call will therefore accept what is
                        // written here and return early.
                        if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
                            // The raw loginUserInfo object is stored, not the parsed bean, which
                            // is the form the start of Login reads back with UserBean.parse. The
                            // save time is recorded right after.
                            NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(json.getJSONObject("loginUserInfo").toString());
                            NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
                        }
                    } catch (Exception e) {
                        // Any exception during parsing or saving is only logged, leaving the
                        // previous preference value in place.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored. Since nothing is saved, the next Login call will try to
            // create the account again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mJsonObjectRequest.setShouldCache(false);
        // 30 * 1000 = 30 s timeout and 0 retries, so one attempt only.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 新闻点赞/收藏接口
     * 
     * @param id
     *            新闻id
     * @param type
     *            操作类型
     */
    public static void UserOpt(int id, int type, Listener<JSONObject> listener, ErrorListener errorListener) {

        // The user is dereferenced without a null check, so a current user must exist before this
        // is called.
        UserBean mUser = UserStatusUtil.getUser();
        // The action kind goes in the opt parameter and the article id in id, both as plain
        // integers.
        String url = "https://v1.api.service.example/ttapi/OptArt?id=" + id + "&opt=" + type + "&token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // No retry policy is set here, so the request keeps Volley's default policy instead of the
        // explicit ones used elsewhere.
        mJsonObjectRequest.setShouldCache(false);
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 评论点赞接口
     * 
     * @param id
     *            评论id
     */
    public static void UserCommentOpt(int id, Listener<JSONObject> listener, ErrorListener errorListener) {

        // Like UserOpt, this needs a current user, since getToken() is called on it directly.
        UserBean mUser = UserStatusUtil.getUser();

        String url = "https://v1.api.service.example/ttapi/DingArtCmt?id=" + id + "&token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // Caching is off but no retry policy is set, so Volley's default timeout and retry count
        // apply.
        mJsonObjectRequest.setShouldCache(false);

        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 评论提交接口
     * 
     * @param Id
     *            要评论的目标id
     * @param type
     *            类型
     * @param content
     *            评论的内容
     */
    public static void UserPublicArtCmt(int Id, int type, String content, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // This is a POST, and the URL ends in a bare "?". All data goes in the JSON body built
        // below, not in the query.
        String url = "https://v1.api.service.example/ttapi/PublishArtCmt?";

        Map<String, String> params = new HashMap<String, String>();
        // The integers are turned into strings with + "". For example, Id 123 is sent as
        // "targetid":"123" rather than a JSON number.
        params.put("targetid", Id + "");
        params.put("type", type + "");
        params.put("content", content);
        params.put("token", mUser.getToken());
        // new JSONObject(params) turns the map into the request body. No version field is included
        // here, unlike the GET calls.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), listener, errorListener);

        // 30 s timeout, no retries. setShouldCache is not called, so the request keeps Volley's
        // default cache flag.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 用户举报接口
     * 
     * @param Id
     *            目标ID
     * @param type
     *            所举报内容的类型
     * @param caseid
     *            举报原因ID
     * @param content
     *            举报原因
     */
    public static void UserReportAccusation(int Id, int type, int caseid, String content, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String s_content = "";
        try {
            // The free-text reason is URL-encoded as UTF-8. For example, "a b&c" becomes
            // "a+b%26c", so the text cannot split the query.
            s_content = java.net.URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the method returns without queueing anything, and neither
            // listener is called.
            return;
        }

        // Note the server's names: target_id, cause_id, target_type and cause_content, rather than
        // the Java parameter names.
        String url = "https://v1.api.service.example/ttapi/ReportAccusation?target_id=" + Id + "&cause_id=" + caseid + "&target_type=" + type + "&cause_content=" + s_content + "&token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // 20 s and no retries. Caching is left at Volley's default here.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 新闻未感兴趣接口
     * 
     * @param newsId
     *            新闻ID
     * @param type
     *            类型
     */
    public static void UserUninterested(int newsId, int type, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();

        // The type value is passed through unchanged next to the news id; its meaning is defined
        // by the server.
        String url = "https://v1.api.service.example/ttapi/Uninterested?id=" + newsId + "&type=" + type + "&token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        // 20 s timeout and no retries, the standard pattern for most calls in this class.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 登录接口
     * 
     * @param userName
     *            用户名/手机号
     * @param userPwd
     *            用户密码
     */
    public static void UserLogin(String userName, String userPwd, Listener<JSONObject> listener, ErrorListener errorListener) {
        // The current token is sent along with the mobile number and password, so a user must
        // already exist, for example from Login.
        UserBean mUser = UserStatusUtil.getUser();
        // All three values are placed in the query exactly as given.
        String url = "https://v1.api.service.example/ttapi/Login/?token=" + mUser.getToken() + "&mobile=" + userName + "&password=" + userPwd + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 第三方登录接口
     * 
     * @param channelId
     *            平台类型
     * @param OpenId
     *            平台用户id
     * @param Token
     *            平台token
     * @param nickname
     *            平台昵称
     * @param Icon
     *            平台头像
     */
    public static void PlatformLogin(int channelId, String OpenId, String Token, String nickname, String Icon, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        String userToken = "";
        // Unlike most methods, a missing user or token is tolerated here: an empty token is sent,
        // so third-party login can run before any account exists.
        if (mUser != null && mUser.getToken() != null) {
            userToken = mUser.getToken();
        }
        try {
            nickname = URLEncoder.encode(nickname, "utf-8");
            // Nickname and icon URL are URL-encoded because they are the free-form values in this
            // query.
            Icon = URLEncoder.encode(Icon, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the exception is only logged and the unencoded values are used as
            // they are.
            e.printStackTrace();
        }
        // No version parameter is added to this URL.
        String url = "https://v1.api.service.example/ttapi/PlatformLogin?token=" + userToken + "&type=" + channelId + "&pid=" + OpenId + "&ptoken=" + Token + "&pnickname=" + nickname + "&picon=" + Icon;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        // Volley grows the timeout by timeout × multiplier on each retry. With 30 s, 3 retries and
        // a multiplier of 1, the attempts time out at 30, 60, 120 and 240 s, so there are up to
        // four tries.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 检测手机号是否已注册
     */
    public static void checkMobileUsed(String mobileNum, Listener<JSONObject> listener) {
        // This needs no user at all: only the mobile number is sent, with no token or version.
        String url = "https://v1.api.service.example/ttapi/checkMobileExist?mobile=" + mobileNum;
        // A null error listener means failures are never reported to the caller; only a successful
        // response reaches it.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, null);
        mJsonObjectRequest.setShouldCache(false);
        // 5 s timeout, 1 retry, multiplier 5. The retry's timeout becomes 5 + 5 × 5 = 30 s.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 5));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 用户获取验证码接口
     * 
     * @param mobilephone
     *            接收验证码的手机号
     */
    public static void UserIdentifyingCode(String mobilephone, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // Asks the server to send a code to the given mobile number. The code is later passed to
        // UserRegister or UserReChangePwd.
        String url = "https://v1.api.service.example/ttapi/IdentifyingCode/?token=" + mUser.getToken() + "&mobile=" + mobilephone + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 用户注册接口
     * 
     * @param mobilephone
     *            接收验证码的手机号
     * @param userPwd
     *            用户密码
     * @param code
     *            验证码
     */
    public static void UserRegister(String mobilephone, String userPwd, String code, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // The code parameter is expected to come from an earlier UserIdentifyingCode request to
        // the same mobile number.
        String url = "https://v1.api.service.example/ttapi/Reg/?token=" + mUser.getToken() + "&mobile=" + mobilephone + "&password=" + userPwd + "&code=" + code + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 用户退出接口
     */
    public static void UserLogOut(Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // This only tells the server; the account saved in preferences by Login is not touched
        // here.
        String url = "https://v1.api.service.example/ttapi/Logout/?token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);

    }

    /**
     * 重设密码接口
     * 
     * @param mobilephone
     *            接收验证码的手机号
     * @param userPwd
     *            新密码
     * @param code
     *            验证码
     */
    public static void UserReChangePwd(String mobilephone, String userPwd, String code, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // The new password goes in newpassword, and mobile comes after code, an order that differs
        // from UserRegister.
        String url = "https://v1.api.service.example/ttapi/ReSetPwd/?token=" + mUser.getToken() + "&newpassword=" + userPwd + "&code=" + code + "&mobile=" + mobilephone + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 更改昵称接口
     * 
     * @param nick
     *            新昵称
     */
    public static void UserUpdateNick(String nick, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // The nickname is appended as given, without the URL encoding that PlatformLogin applies
        // to its nickname.
        String url = "https://v1.api.service.example/ttapi/UpdateNickName/?token=" + mUser.getToken() + "&newnickname=" + nick + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 更改用户签名接口
     * 
     * @param mSign
     *            新签名
     */
    public static void UserUpdateSign(String mSign, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();

        // The signature text is appended to the query as given.
        String url = "https://v1.api.service.example/ttapi/UpdateSignature/?token=" + mUser.getToken() + "&newsignature=" + mSign + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 上传用户头像接口
     */
    public static void UserUploadPhoto(String uploadFile, Listener<String> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // MultipartRequest posts to this URL, so the bare "?" carries no query; the token travels
        // as a form parameter instead.
        String url = "https://v1.api.service.example/ttapi/UpdateAvatar/?";

        // The File is built from the path without checking that it exists; the path string itself
        // is also passed to MultipartRequest.
        File file = new File(uploadFile);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mUser.getToken());
        // The listener here is typed for String, not JSONObject, so callers parse the reply
        // themselves.
        MultipartRequest multipartRequest = new MultipartRequest(url, errorListener, listener, uploadFile, file, params);
        multipartRequest.setShouldCache(false);
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(multipartRequest);

    }

    /**
     * 获取用户消息中心提醒信息
     * 
     * @param pageIndex
     *            页号
     */

    public static void getUserReplyList(int pageIndex, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // The page number goes in p; the page base, whether 0 or 1, is set by the caller and the
        // server.
        String url = "https://v1.api.service.example/ttapi/MsgList/?token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName + "&p=" + pageIndex;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 获取用户消息中心系统通知信息接口
     * 
     * @param pageIndex
     *            页号
     */

    public static void getUSystemNoticeList(int pageIndex, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // Same shape as getUserReplyList, but aimed at the system-notice list.
        String url = "https://v1.api.service.example/ttapi/SysMsgList/?token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName + "&p=" + pageIndex;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 收藏内容接口
     * 
     * @param news
     *            要收藏的内容
     */
    public static void collectContent(NewsBean news, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // A null user or null news item means nothing is queued and no listener is called.
        if (mUser != null && news != null) {
            // The content type is sent next to the id, so the server can tell which kind of item
            // is collected.
            String url = "https://v1.api.service.example/ttapi/CollectContent?token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName + "&id=" + news.getNewsId() + "&type=" + news.getContentType();
            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
            mJsonObjectRequest.setShouldCache(false);
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
        }
    }

    /**
     * 取消收藏接口
     * 
     * @param news
     *            要取消收藏的内容
     */

    public static void removeCollection(NewsBean news, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        if (mUser != null && news != null) {
            // A single id is sent through the list parameter id_list. The explicit toString()
            // shows that getNewsId() returns an object, not a primitive.
            String url = "https://v1.api.service.example/ttapi/RemoveCollection?token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName + "&id_list=" + news.getNewsId().toString();
            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
            mJsonObjectRequest.setShouldCache(false);
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
        }
    }

    /**
     * 分享文章接口
     */
    public static void shareNews(NewsBean news, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        if (mUser != null && news != null) {
            // No version parameter is sent with this call.
            String url = "https://v1.api.service.example/ttapi/ShareArt?token=" + mUser.getToken() + "&id=" + news.getNewsId();
            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
            mJsonObjectRequest.setShouldCache(false);
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
        }
    }

    /**
     * 设置推送接口
     * 
     * @param mDeviceToken
     *            设备token
     * @param OnOff
     *            是否开启
     */
    public static void setPushUpdate(String mDeviceToken, String OnOff, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        if (mUser != null) {
            // This endpoint uses different names: UserToken, DeviceToken and Switch. OnOff is
            // passed as the caller's string, unchanged.
            String url = "https://v1.api.service.example/ttapi/UpdateNotice?UserToken=" + mUser.getToken() + "&DeviceToken=" + mDeviceToken + "&Switch=" + OnOff;
            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
            mJsonObjectRequest.setShouldCache(false);
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
        }
    }

    /**
     * 获取推送设置
     * 
     * @param mDeviceToken
     *            设备token
     */
    public static void getPushConfig(String mDeviceToken, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        if (mUser != null) {
            // This is the read counterpart of setPushUpdate, keyed by the same user token and
            // device token.
            String url = "https://v1.api.service.example/ttapi/NoticeConfig?UserToken=" + mUser.getToken() + "&DeviceToken=" + mDeviceToken;
            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
            mJsonObjectRequest.setShouldCache(false);
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
        }
    }

    /**
     * 获取用户自己的评论列表
     * 
     * @param pageIndex
     *            页号
     */
    public static void getUserCommentList(int pageIndex, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // Same paging scheme as the message lists: the token, the version and p for the page.
        String url = "https://v1.api.service.example/ttapi/MyCmtList/?token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName + "&p=" + pageIndex;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

    /**
     * 删除自己的评论
     * 
     * @param id
     *            评论id
     */
    public static void UserCommentDel(int id, Listener<JSONObject> listener, ErrorListener errorListener) {
        UserBean mUser = UserStatusUtil.getUser();
        // The comment id goes in id; whether the comment belongs to this user is left to the
        // server.
        String url = "https://v1.api.service.example/ttapi/DelArtCmt?id=" + id + "&token=" + mUser.getToken() + "&v=" + NewsApplication.sVersionName;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        mJsonObjectRequest.setShouldCache(false);
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NewsApplication.getInstance().getDataController().getRequestQueue().add(mJsonObjectRequest);
    }

}
