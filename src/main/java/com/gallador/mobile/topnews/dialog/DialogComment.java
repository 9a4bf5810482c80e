package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.ConstantApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Writes a comment on an article, or a reply to a comment (replyId > 0; the article and the
 * WebView may then be null). The caller gives the content view (layout pop_window_comment). The
 * dialog closes once the comment is published; the page in the given WebView then asks for more
 * comments (the first page when it had none yet, so a first comment shows at once).
 */
public class DialogComment extends Dialog implements View.OnClickListener {

  private final NewsDetailBean mNewsDetail;
  private final int mReplyId;
  private final String mReplyText;
  private final WebView mWebView;
  private EditText mEditText;

  public DialogComment(Context context, NewsDetailBean newsDetail) {
    this(context, newsDetail, 0, null, null);
  }

  public DialogComment(Context context, NewsDetailBean newsDetail, WebView webView) {
    this(context, newsDetail, 0, null, webView);
  }

  /**
   * @param replyId the comment replied to, 0 for a comment on the article
   * @param replyText that comment as "name:content", shown as the input's hint
   */
  public DialogComment(Context context, NewsDetailBean newsDetail, int replyId,
      String replyText, WebView webView) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    mNewsDetail = newsDetail;
    mReplyId = replyId;
    mReplyText = replyText;
    mWebView = webView;
  }

  /**
   * Callers keep one inflated view and hand it to each new comment dialog, so it is first taken
   * out of the dialog that showed it before.
   */
  @Override
  public void setContentView(View view) {
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    super.setContentView(view);
  }

  @Override
  public void onContentChanged() {
    mEditText = (EditText) findViewById(R.id.comment_edit);
    mEditText.setHint(mReplyId > 0 ? "回复 " + mReplyText : "写评论...");
    findViewById(R.id.comment_send).setOnClickListener(this);
    findViewById(R.id.comment_cancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.comment_send:
      publish();
      break;
    case R.id.comment_cancel:
      dismiss();
      break;
    default:
      break;
    }
  }

  private void publish() {
    String content = mEditText.getText().toString().trim();
    if (content.length() == 0) {
      Toast.makeText(getContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
      return;
    }
    // The gallery can open this dialog before its article has loaded.
    if (mReplyId == 0 && mNewsDetail == null) {
      Toast.makeText(getContext(), "文章加载中，请稍后再试", Toast.LENGTH_SHORT).show();
      return;
    }
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (JSONUtils.getString(response, "ok", "").equals("true")) {
          Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
          // The same input view comes back with the next dialog.
          mEditText.setText("");
          if (mReplyId == 0) {
            mNewsDetail.setCommentNum(mNewsDetail.getCommentNum() + 1);
          }
          if (mWebView != null) {
            mWebView.loadUrl("javascript:news.getData_Reply()");
          }
          dismiss();
        } else {
          // The dialog stays open with the text, to try again.
          Toast.makeText(getContext(),
              "评论失败，" + JSONUtils.getString(response, "msg", ""),
              Toast.LENGTH_SHORT).show();
        }
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Toast.makeText(getContext(), "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
      }
    };
    if (mReplyId > 0) {
      UserApi.UserPublicArtCmt(mReplyId, ConstantApi.REPLYCOMMENT, content, listener,
          errorListener);
    } else {
      UserApi.UserPublicArtCmt(mNewsDetail.getNewsId(), ConstantApi.REPLYNEWS, content,
          listener, errorListener);
    }
  }
}
