/*
 * Builds share text for each platform from the article and hands it to the app-wide Umeng share
 * service, or sends it to a system chooser. For the three Umeng targets the content must be set on
 * the shared service first; postShare then sends whatever was set last, since both work on the
 * same service instance. Every button, cancel included, closes the dialog after its action.
 * Without an article the content setters do nothing, and both sending paths show a loading toast
 * instead.
 */
package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.config.OnLineConfigs;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;

/**
 * Shares an article to WeChat friends, WeChat moments, Qzone (through the Umeng share service)
 * or any other app that takes text. The pages also call setShareContent_* and postShare directly
 * without showing the dialog. Each share handed on is counted on the server.
 */
public class DialogShare extends Dialog implements View.OnClickListener {

  private final Context mContext;
  private final NewsDetailBean mNewsDetail;
  /**
   * This is a static service of the application, shared with every other user of it, so content
   * set here stays until the next setShareContent call.
   */
  private final UMSocialService mController = NewsApplication.umSocialService_Share;

  public DialogShare(Context context, NewsDetailBean newsDetail) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    mContext = context;
    mNewsDetail = newsDetail;
  }

  /**
   * The detail pages' form; sharing needs only the article.
   */
  public DialogShare(Context context, NewsDetailBean newsDetail, WebView webView) {
    // The WebView is not kept.
    this(context, newsDetail);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_share);
    // Stretches the window to the screen width; its height follows the layout.
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    findViewById(R.id.share_weixin).setOnClickListener(this);
    findViewById(R.id.share_wxpy).setOnClickListener(this);
    findViewById(R.id.share_qzone).setOnClickListener(this);
    findViewById(R.id.share_other).setOnClickListener(this);
    findViewById(R.id.share_cancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.share_weixin:
      setShareContent_Weixin();
      postShare(SHARE_MEDIA.WEIXIN);
      break;
    case R.id.share_wxpy:
      setShareContent_WxPy();
      postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
      break;
    case R.id.share_qzone:
      setShareContent_Qzone();
      postShare(SHARE_MEDIA.QZONE);
      break;
    case R.id.share_other:
      shareToOther();
      break;
    default:
      break;
    }
    // Runs after every button, while the share flows themselves continue outside the dialog.
    dismiss();
  }

  /** Friends see title, summary and link. */
  public void setShareContent_Weixin() {
    if (mNewsDetail != null) {
      // Title, summary and link go on three lines, and a missing summary leaves the middle line
      // empty.
      mController.setShareContent(mNewsDetail.getTitle() + "\n" + getSummary() + "\n" + getLink());
    }
  }

  /** Moments show one line: title and link. */
  public void setShareContent_WxPy() {
    if (mNewsDetail != null) {
      mController.setShareContent(mNewsDetail.getTitle() + " " + getLink());
    }
  }

  /** Qzone shows title, summary and link. */
  public void setShareContent_Qzone() {
    if (mNewsDetail != null) {
      mController.setShareContent(mNewsDetail.getTitle() + "\n" + getSummary() + "\n" + getLink());
    }
  }

  /**
   * Hands the content set last to the platform; its answer is shown as a toast.
   */
  public void postShare(SHARE_MEDIA media) {
    if (mNewsDetail == null) {
      Toast.makeText(mContext, "文章加载中，请稍后再试", Toast.LENGTH_SHORT).show();
      return;
    }
    // The listener reports the platform's result later, and the toast counts only
    // ST_CODE_SUCCESSED as success.
    mController.postShare(mContext, media, new UMSocialService.SnsPostListener() {
      @Override
      public void onComplete(SHARE_MEDIA platform, int eCode) {
        Toast.makeText(mContext,
            eCode == UMSocialService.ST_CODE_SUCCESSED ? "分享成功" : "分享失败",
            Toast.LENGTH_SHORT).show();
      }
    });
    // The share is counted as soon as it is handed over, before onComplete, so a failed or
    // cancelled share is counted too.
    countShare();
  }

  private void shareToOther() {
    if (mNewsDetail == null) {
      Toast.makeText(mContext, "文章加载中，请稍后再试", Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, mNewsDetail.getTitle());
    intent.putExtra(Intent.EXTRA_TEXT, mNewsDetail.getTitle() + " " + getLink());
    try {
      // createChooser lets the user pick the app, and countShare runs only when the chooser starts
      // without ActivityNotFoundException.
      mContext.startActivity(Intent.createChooser(intent, "分享到"));
      countShare();
    } catch (ActivityNotFoundException e) {
      Toast.makeText(mContext, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
    }
  }

  private void countShare() {
    // Both callbacks are empty, so the count's result and any errors are ignored and the user sees
    // nothing.
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    };
    // Called only from paths that have already checked that mNewsDetail is not null.
    UserApi.shareNews(mNewsDetail, listener, errorListener);
  }

  private String getSummary() {
    String summary = mNewsDetail.getNewsAbstract();
    return summary == null ? "" : summary;
  }

  /** The article on the share host, in the ?id= form the app itself opens. */
  private String getLink() {
    // The host name comes from the online configuration, so for news id 123 the link ends in
    // /?id=123.
    return "http://" + OnLineConfigs.getInstance(mContext).getShareHostUrl() + "/?id="
        + mNewsDetail.getNewsId();
  }
}
