package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.controller.PreferenceController;

/**
 * The article page's settings: body font size (applied to the open page at once), day/night mode
 * (the screen restyles itself through the reload callback) and 举报, which opens the report
 * dialog.
 */
public class DialogDetailSetting extends Dialog implements View.OnClickListener {

  public interface ReloadPopListener {
    void reload(boolean isNight);
  }

  /** The font buttons in size order: index + 1 is the size saved (1 小, 2 中, 3 大). */
  private static final int[] FONT_IDS = { R.id.setting_font_small, R.id.setting_font_middle,
      R.id.setting_font_large };

  private final Context mContext;
  private final NewsDetailBean mNewsDetail;
  private final WebView mWebView;
  private final PreferenceController controller = NewsApplication.getInstance()
      .getPreferenceController();
  private ReloadPopListener mListener;

  public DialogDetailSetting(Context context, NewsDetailBean newsDetail, WebView webView) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    mContext = context;
    mNewsDetail = newsDetail;
    mWebView = webView;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_detail_setting);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    for (int id : FONT_IDS) {
      findViewById(id).setOnClickListener(this);
    }
    showFontSize(controller.getContentFontSize());
    TextView night = (TextView) findViewById(R.id.setting_night);
    night.setText(NewsApplication.getInstance().isNightModel ? "日间模式" : "夜间模式");
    night.setOnClickListener(this);
    findViewById(R.id.setting_report).setOnClickListener(this);
    findViewById(R.id.setting_cancel).setOnClickListener(this);
  }

  public void reloadpopUI(ReloadPopListener listener) {
    mListener = listener;
  }

  @Override
  public void onClick(View v) {
    for (int i = 0; i < FONT_IDS.length; i++) {
      if (v.getId() == FONT_IDS[i]) {
        controller.saveContentFontSize(i + 1);
        showFontSize(i + 1);
        // The open page takes the new size at once.
        mWebView.loadUrl("javascript:setTextSize()");
        return;
      }
    }
    switch (v.getId()) {
    case R.id.setting_night:
      // The saved setting and the running flag change together, as the detail screens' own
      // day/night button does.
      boolean isNight = !NewsApplication.getInstance().isNightModel;
      NewsApplication.getInstance().setDayNightModel(isNight);
      NewsApplication.getInstance().isNightModel = isNight;
      if (mListener != null) {
        mListener.reload(isNight);
      }
      break;
    case R.id.setting_report:
      new DialogDetailReport(mContext, R.style.umeng_socialize_popup_dialog, mNewsDetail).show();
      break;
    default:
      break;
    }
    dismiss();
  }

  private void showFontSize(int size) {
    for (int i = 0; i < FONT_IDS.length; i++) {
      findViewById(FONT_IDS[i]).setSelected(i + 1 == size);
    }
  }
}
