/*
 * Fetches the app's online configuration from a remote endpoint and answers key lookups from the
 * last stored copy. getConfigParams reads the JSON saved through the preference controller and
 * scans its client_cfg array for the requested key. Every lookup then calls updateOnlineConfig,
 * which starts a new fetch only when the fetch switch is on and at least 1000 ms have passed since
 * the last request time. The fetch runs on the application's Volley queue, and its success handler
 * replaces the stored JSON. A lookup therefore returns the result of an earlier fetch, never of
 * the one it triggers.
 */
package com.gallador.mobile.topnews.config;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取在线参数配置，调取工具api
 * 
 */
public class OnLineConfigSetting {

  // 开关打开且距上次请求已超过间隔时，重新拉取在线参数
  public void updateOnlineConfig(Context mContext) {
    // The switch is read first; while it is off no fetch starts, so lookups keep serving whatever
    // JSON is already stored.
    boolean isget =
        NewsApplication.getInstance().getPreferenceController()
            .getIsGetOnlineConfigSetting();
    if (isget&&System.currentTimeMillis()
        - NewsApplication.getInstance().getPreferenceController()
            .getOnlineConfigLastRequest() >= 1000L) {
      // The request time is saved right after queuing, not on success, so a failed or slow fetch
      // still holds back another attempt for the next 1000 ms.
      getOnLineConfigSetting();
      NewsApplication.getInstance().getPreferenceController()
          .saveOnlineConfigLastRequest();
    }
  }

  // 从后台获取参数
  @SuppressWarnings("deprecation")
  private void getOnLineConfigSetting() {
    String url =
        "https://v1.api.topnews.example/ttapi/GetClientCfgsByKeys?cfgKeys=ListStartPos,ListIntervalNum,ListDiscoverPos,ContentIntervalNum,OpenIntervalNum,OpenCannelNum,PushConfig,ShareHostUrl,ShareHostUrls,ArticleMonitorSwitch,PostArticleNum,ADDownLoadOnOff,VideoShowType,FilterADtext,ADListType,updatechecktime,ExpandChannelSwitch,ExpandChannel,ExpandChannelUrl,C_adcbst,C_adrtst,C_alrp,C_alrst";
    JsonObjectRequest request =
        new JsonObjectRequest(Request.Method.GET, url, null,
            new Response.Listener<JSONObject>() {

              @Override
              public void onResponse(JSONObject response) {
                // The ok field is compared case-insensitively, so "True" or "TRUE" also count; a
                // missing field defaults to "" and the response is ignored.
                if (JSONUtils.getString(response, "ok", "").toLowerCase()
                    .equals("true")) {
                  try {
                    NewsApplication.getInstance().getPreferenceController()
                        .saveOnlineConfigSetting(response.toString());
                    // The sync time is recorded only after the saved JSON reads back as non-empty.
                    if (!StringUtils.isEmpty(NewsApplication.getInstance()
                        .getPreferenceController().getOnlineConfigSetting())) {
                      NewsApplication.getInstance().getPreferenceController()
                          .saveOnlineConfigTime();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                }
              }

            }, new Response.ErrorListener() {

              @Override
              public void onErrorResponse(VolleyError error) {
              }
            });
    request.setShouldCache(false);
    // 30 s timeout, no retries, backoff multiplier 1.0; with caching off as well, each fetch goes
    // to the network once.
    request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    NewsApplication.getInstance().getDataController().getRequestQueue()
        .add(request);
  }

  /**
   * Returns "" when no JSON is stored, the CfgValue of the first entry whose CfgKey equals
   * paramName, or null when the key is absent or the JSON cannot be parsed; e.g. stored
   * {"client_cfg":[{"CfgKey":"ListStartPos","CfgValue":"3"}]} gives "3" for ListStartPos and null
   * for ListIntervalNum.
   */
  public String getConfigParams(Context mContext, String paramName) {
    String configStr =
        NewsApplication.getInstance().getPreferenceController()
            .getOnlineConfigSetting();
    String value = "";
    if (configStr != null && StringUtils.isNotEmpty(configStr)) {
      try {
        // Reset to null so that a stored config lacking the key is told apart from having no
        // config at all.
        value = null;
        JSONObject jsonObj = new JSONObject(configStr);
        JSONArray array = jsonObj.getJSONArray("client_cfg");
        for (int i = 0; i < array.length(); i++) {
          JSONObject item = (JSONObject) array.get(i);
          if (item.getString("CfgKey").equals(paramName)) {
            value = item.getString("CfgValue");
            break;
          }
        }
      } catch (JSONException e) {
        value = null;
        e.printStackTrace();
      }
      // Both branches ask for a refresh, so frequent lookups are throttled only by the 1000 ms
      // check in updateOnlineConfig.
      updateOnlineConfig(mContext);
    } else {
      // 如果本地配置不存在
      updateOnlineConfig(mContext);
    }
    return value;
  }
}
