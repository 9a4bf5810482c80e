package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.NewsBean;

/**
 * A web page's more-actions menu: refresh the page, copy its link, open it in the browser. The
 * caller gives the content view (layout pop_window_admore).
 */
public class DialogWebAction extends Dialog implements View.OnClickListener {

  private final Context mContext;
  private final NewsBean mNewsBase;
  private final WebView mWebView;

  public DialogWebAction(Context context, NewsBean newsBase, WebView webView) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    mContext = context;
    mNewsBase = newsBase;
    mWebView = webView;
  }

  /**
   * Callers keep one inflated menu and hand it to each new dialog, so it is first taken out of
   * the dialog that showed it before.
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
    findViewById(R.id.admore_refresh).setOnClickListener(this);
    findViewById(R.id.admore_copy).setOnClickListener(this);
    findViewById(R.id.admore_browser).setOnClickListener(this);
    findViewById(R.id.admore_cancel).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.admore_refresh:
      mWebView.reload();
      break;
    case R.id.admore_copy:
      ClipboardManager clipboard = (ClipboardManager) mContext
          .getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText("url", getUrl()));
      Toast.makeText(mContext, "链接已复制", Toast.LENGTH_SHORT).show();
      break;
    case R.id.admore_browser:
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
        mContext.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Toast.makeText(mContext, "没有可以打开链接的浏览器", Toast.LENGTH_SHORT).show();
      }
      break;
    default:
      break;
    }
    dismiss();
  }

  /** The page shown now, which may be a link followed from the first one. */
  private String getUrl() {
    String url = mWebView.getUrl();
    return url != null ? url : mNewsBase.getSource_url();
  }
}
