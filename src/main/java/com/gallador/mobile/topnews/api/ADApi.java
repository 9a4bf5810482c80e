/*
 * Fetches ads from the Baidu and GDT native ad SDKs and from the app's own ad endpoints, each
 * gated by a switch read from OnLineConfigs except the splash-ad fetch. SDK results are not
 * returned to callers: the load callbacks append them to ad lists held on the NewsApplication
 * singleton, shuffling as batches arrive, and screens read those lists later. The own-ad methods
 * only queue Volley GET requests on the shared request queue and pass replies to the caller's
 * listeners. The splash-ad method is the exception: it uses the static listener below, which
 * stores the reply in preferences. All methods except the splash one swallow exceptions.
 */
package com.gallador.mobile.topnews.api;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.gallador.mobile.topnews.utils.JSONUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ADApi {

    // 获取列表ad信息
    public static void getListAD(final Activity mActivity) {
        // When the list-page switch is off nothing is requested and refershlistAd, refershlistAd2
        // and refershlistAd3 keep their contents; otherwise both SDK requests below are started
        // and both feed the same refershlistAd.
        if (OnLineConfigs.getInstance(mActivity).isListPageOnOff()){
            try {
                // 初始化百度sdk
                BaiduNative baidu = new BaiduNative(mActivity, "BAIDU_LIST_AD_PLACE_ID",
                        new BaiduNative.BaiduNativeNetworkListener() {
                            @Override
                            public void onNativeFail(
                                    NativeErrorCode nativeErrorCode) {
                            }

                            // 广告加载成功回调
                            @Override
                            public void onNativeLoad(List<NativeResponse> list) {
                                if (list != null && list.size() > 0) {
                                    // Shuffling happens only if refershlistAd already held ads
                                    // before this batch: with 0 held and 3 arriving, the 3 stay in
                                    // SDK order and refershlistAd2/3 are left untouched; with 2
                                    // held and 3 arriving, all 5 are shuffled and copied on.
                                    boolean isshuffle = false;
                                    if (NewsApplication.getInstance().refershlistAd.size() > 0) {
                                        isshuffle = true;
                                    }
                                    NewsApplication.getInstance().refershlistAd.addAll(list);
                                    if (isshuffle) {
                                        Collections.shuffle(NewsApplication.getInstance().refershlistAd);
                                        Collections.shuffle(NewsApplication.getInstance().refershlistAd);
                                        // refershlistAd2 and refershlistAd3 are appended to, not
                                        // cleared, in this method, so each receives a full copy of
                                        // refershlistAd and then gets its own order; after two
                                        // such loads they hold both copies.
                                        NewsApplication.getInstance().refershlistAd2.addAll(NewsApplication.getInstance().refershlistAd);
                                        Collections.shuffle(NewsApplication.getInstance().refershlistAd2);
                                        NewsApplication.getInstance().refershlistAd3.addAll(NewsApplication.getInstance().refershlistAd);
                                        Collections.shuffle(NewsApplication.getInstance().refershlistAd3);
                                    }
                                }
                            }
                        });

                // The list request passes confirmDownloading(false) to Baidu; the content-extra
                // request further down passes true.
                RequestParameters requestParameters = new RequestParameters.Builder()
                        .confirmDownloading(false).build();
                // 发起广告请求
                baidu.makeRequest(requestParameters);

                NativeAD nativeAD = new NativeAD(mActivity, "GDT_APP_ID",
                        "GDT_LIST_AD_POS_ID", new NativeAD.NativeAdListener() {
                    @Override
                    public void onNoAD(int errorCode) {
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef ref) {

                    }

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        // Same rule as the Baidu callback: GDT ads are shuffled into refershlistAd
                        // only when it already held ads, but this path does not refresh
                        // refershlistAd2 or refershlistAd3.
                        boolean isshuffle = false;
                        if (NewsApplication.getInstance().refershlistAd.size() > 0) {
                            isshuffle = true;
                        }
                        NewsApplication.getInstance().refershlistAd.addAll(list);
                        if (isshuffle) {
                            Collections.shuffle(NewsApplication.getInstance().refershlistAd);
                            Collections.shuffle(NewsApplication.getInstance().refershlistAd);
                        }
                    }

                });
                // Asks GDT for 4 list ads, where the content request below asks for 1.
                nativeAD.loadAD(4);
            } catch (Exception e) {
            };
        }

    }


    // 获取详情ad信息
    public static void  getContentAD(final Activity mActivity) {
        // When the content-page switch is off no content ads are requested and no content list is
        // cleared.
        if (OnLineConfigs.getInstance(mActivity).isContentPageOnOff()){
            try {
                // Only refershContentBDAd is reset per call; refershContentJDAd keeps growing
                // across calls, so any later Baidu content batch takes the shuffle branch.
                NewsApplication.getInstance().refershContentBDAd.clear();
                // 初始化百度sdk
                BaiduNative baiduContent = new BaiduNative(mActivity, "BAIDU_CONTENT_AD_PLACE_ID",
                        new BaiduNative.BaiduNativeNetworkListener() {
                            @Override
                            public void onNativeFail(
                                    NativeErrorCode nativeErrorCode) {
                            }

                            // 广告加载成功回调
                            @Override
                            public void onNativeLoad(List<NativeResponse> list) {
                                if (list != null && list.size() > 0) {
                                    boolean isshuffle = false;
                                    if (NewsApplication.getInstance().refershContentJDAd.size() > 0) {
                                        isshuffle = true;
                                    }
                                    NewsApplication.getInstance().refershContentJDAd.addAll(list);
                                    if (isshuffle) {
                                        Collections.shuffle(NewsApplication.getInstance().refershContentJDAd);
                                        Collections.shuffle(NewsApplication.getInstance().refershContentJDAd);
                                    }
                                    // 添加自有广告
                                    if(OnLineConfigs.getInstance(mActivity).getGalladorContentSmallAD()) {
                                        // The own small ads are inserted at index 0 after the
                                        // shuffle, so they lead the list in their own order; since
                                        // refershContentJDAd is not cleared, each successful load
                                        // inserts them in front again.
                                        NewsApplication.getInstance().refershContentJDAd.addAll(0, NewsApplication.getInstance().refershListGalladorContentSmallAd);
                                    }
                                }
                            }
                        });

                RequestParameters contentRequestParameters = new RequestParameters.Builder()
                        .confirmDownloading(false).build();
                // 发起广告请求
                baiduContent.makeRequest(contentRequestParameters);

                NativeAD nativeAD = new NativeAD(mActivity, "GDT_APP_ID",
                        "GDT_CONTENT_AD_POS_ID", new NativeAD.NativeAdListener() {
                    @Override
                    public void onNoAD(int errorCode) {
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef ref) {

                    }

                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        // GDT content ads and the Baidu extra ads below both land in
                        // refershContentBDAd, which is reshuffled after every batch whatever its
                        // prior size.
                        NewsApplication.getInstance().refershContentBDAd.addAll(list);
                        Collections.shuffle(NewsApplication.getInstance().refershContentBDAd);
                    }

                });
                nativeAD.loadAD(1);


                BaiduNative baiduExtra = new BaiduNative(mActivity, "BAIDU_CONTENT_EXTRA_AD_PLACE_ID",
                        new BaiduNative.BaiduNativeNetworkListener() {
                            @Override
                            public void onNativeFail(
                                    NativeErrorCode nativeErrorCode) {
                            }

                            // 广告加载成功回调
                            @Override
                            public void onNativeLoad(List<NativeResponse> list) {
                                if (list != null && list.size() > 0) {
                                    NewsApplication.getInstance().refershContentBDAd.addAll(list);
                                    Collections.shuffle(NewsApplication.getInstance().refershContentBDAd);
                                }
                            }
                        });

                // confirmDownloading(true) is set only for this extra content request.
                RequestParameters extraRequestParameters = new RequestParameters.Builder()
                        .confirmDownloading(true).build();
                // 发起广告请求
                baiduExtra.makeRequest(extraRequestParameters);
            } catch (Exception e) {}
        }
    }

    /**
     * Queues a GET for the own ad list when the own-ad switch is on; the parameters shadow the
     * static listener fields, so the reply goes to the caller's callbacks, not to the
     * splash-storing listener.
     */
    public static void getGalladorAD(Activity mActivity,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        if (OnLineConfigs.getInstance(mActivity).getGalladorADOnOff()){
            try {
                JsonObjectRequest tencentAdReq = new JsonObjectRequest(
                        com.android.volley.Request.Method.GET, "https://api.newsfeed.example/ttapi/MerlinAdList", null, listener,errorListener);
                tencentAdReq.setShouldCache(false);
                // 20000 ms timeout with 0 retries, so one slow or failed attempt goes straight to
                // errorListener; setShouldCache(false) keeps Volley from serving a cached copy.
                tencentAdReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                NewsApplication.getInstance().getDataController().getRequestQueue().add(tencentAdReq);
            }catch (Exception e){}
        }
    }

    /**
     * Same endpoint, switch, timeout and no-cache setting as getGalladorAD; only the listeners the
     * caller passes tell the two uses apart.
     */
    public static void  getGalladorRefAD(Activity mActivity,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        if (OnLineConfigs.getInstance(mActivity).getGalladorADOnOff()){
            try {
                JsonObjectRequest tencentAdReq = new JsonObjectRequest(
                        com.android.volley.Request.Method.GET, "https://api.newsfeed.example/ttapi/MerlinAdList", null, listener, errorListener);
                tencentAdReq.setShouldCache(false);
                tencentAdReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                NewsApplication.getInstance().getDataController().getRequestQueue().add(tencentAdReq);
            }catch (Exception e){}
        }
    }
    // 闪屏页自有广告
    public static void getGalladorSplashAd(NewsApplication newsApplication) {
        // Fires only when the preference controller reports the stored splash data needs updating,
        // and routes the reply to the static listener and errorListener fields below.
        if(newsApplication.getPreferenceController().isGalladorSplashADDataNeedUpdate()){
            JsonObjectRequest tencentSplashAdReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, "https://api.newsfeed.example/ttapi/MerlinSplashAdList", null,listener, errorListener);
            // Unlike the other own-ad requests this one allows Volley caching and waits up to
            // 30000 ms, still with 0 retries.
            tencentSplashAdReq.setShouldCache(true);
            tencentSplashAdReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            NewsApplication.getInstance().getDataController().getRequestQueue().add(tencentSplashAdReq);
        }
    }

    // 闪屏广告数据返回后保存到本地
    private static Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

        @Override
        public void onResponse(final JSONObject response) {
            String ok = JSONUtils.getString(response, "ok", "");
            // Only a reply whose ok field equals true ignoring case, such as True or TRUE, is
            // saved: first the whole JSON text, then the last-update time.
            if (ok.toLowerCase().equals("true")){

                try {
                    NewsApplication.getInstance().getPreferenceController().saveGalladorSplashAdContent(response.toString());
                    NewsApplication.getInstance().getPreferenceController().saveGalladorSplashAdLastUpdateTime();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Errors are ignored, so after a failed fetch the stored splash content and update time stay
     * as they were, and the next call requests again if the need-update check still holds.
     */
    private static Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };




    // 获取详情大图片
    public static void getGalladorContentBigAd(Activity mActivity,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Fetches the own big detail ad from ApiConfig's URL under its own switch, with the same
        // 20000 ms, no-retry, no-cache settings as the other own-ad requests.
        if (OnLineConfigs.getInstance(mActivity).getGalladorContentBigAD()){
            try {
                // 获取详情大图片
                JsonObjectRequest tencentAdReqBigcontent = new JsonObjectRequest(com.android.volley.Request.Method.GET, ApiConfig.API_URL_AD_TIEXUECONTENT_BIG, null, listener, errorListener);
                tencentAdReqBigcontent.setShouldCache(false);
                tencentAdReqBigcontent.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                NewsApplication.getInstance().getDataController().getRequestQueue().add(tencentAdReqBigcontent);
            }catch (Exception e){}
        }
    }

    // 获取详情小图片
    public static void getGalladorContentSmallAd(Activity mActivity,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        // getContentAD reads this same small-ad switch before it prepends
        // refershListGalladorContentSmallAd.
        if (OnLineConfigs.getInstance(mActivity).getGalladorContentSmallAD()){
            try {
                // 获取详情小图片
                JsonObjectRequest tencentAdReqSmallcontent = new JsonObjectRequest(com.android.volley.Request.Method.GET, ApiConfig.API_URL_AD_TIEXUECONTENT_SMALL, null, listener, errorListener);
                tencentAdReqSmallcontent.setShouldCache(false);
                tencentAdReqSmallcontent.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                NewsApplication.getInstance().getDataController().getRequestQueue().add(tencentAdReqSmallcontent);
            }catch (Exception e){}

        }
    }
}
