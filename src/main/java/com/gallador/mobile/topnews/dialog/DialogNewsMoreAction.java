package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;

/**
 * An article's more-actions menu: switches between day and night mode and lets the screen
 * restyle itself through the reload callback. The caller gives the content view (layout
 * pop_window_news_more_action).
 */
public class DialogNewsMoreAction extends Dialog implements View.OnClickListener {

  public interface ReloadListener {
    void reload(boolean isNight);
  }

  private ReloadListener mListener;

  public DialogNewsMoreAction(Context context, NewsDetailBean newsDetail, WebView webView) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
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
    TextView nightMode = (TextView) findViewById(R.id.more_night_mode);
    nightMode.setText(NewsApplication.getInstance().isNightModel ? "日间模式" : "夜间模式");
    nightMode.setOnClickListener(this);
    findViewById(R.id.more_cancel).setOnClickListener(this);
  }

  public void reloadUI(ReloadListener listener) {
    mListener = listener;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.more_night_mode) {
      // The saved setting and the running flag change together, as the detail screens' own
      // day/night button does.
      boolean isNight = !NewsApplication.getInstance().isNightModel;
      NewsApplication.getInstance().setDayNightModel(isNight);
      NewsApplication.getInstance().isNightModel = isNight;
      if (mListener != null) {
        mListener.reload(isNight);
      }
    }
    dismiss();
  }
}
