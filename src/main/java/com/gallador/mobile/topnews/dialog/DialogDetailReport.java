package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.NewsDetailBean;
import com.gallador.mobile.topnews.controller.PreferenceController;
import com.gallador.mobile.topnews.listener.UmengListener;
import com.gallador.mobile.topnews.ui.dialog.Effectstype;
import com.gallador.mobile.topnews.ui.dialog.effects.BaseEffects;
import com.gallador.mobile.topnews.utils.JSONUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Bottom-sliding dialog that lists five report reasons for one news item and files the chosen one
 * through UserApi.UserReportAccusation, passing a code from 30 to 34. onClick limits sending per
 * calendar day using the last report time and report count kept by the shared
 * PreferenceController, shows a success toast when a report is held back, and dismisses the dialog
 * after any tap. The listener and errorListener fields turn the server reply into a toast. The
 * dialog sizes itself to 94% of the screen width in onCreate and plays an Effectstype animation on
 * the content layout each time it is shown.
 */
public class DialogDetailReport extends Dialog implements
    android.content.DialogInterface, View.OnClickListener {

  private View mDialogView;
  private LinearLayout mLinearLayoutView;
  /**
   * Animation for each show; stays null until the first onShow picks SlideBottom, which is then
   * kept for later shows.
   */
  private Effectstype type = null;
  /**
   * Animation length in ms; -1 leaves the animator's own duration, and any other value is used as
   * its absolute value.
   */
  private int mDuration = 200;
  /**
   * Only assigned here, so tapping the content layout always dismisses the dialog.
   */
  private boolean isCancelable = true;
  private TextView textView1, textView2, textView3, textView4, textView5;
  /**
   * Only the three-argument constructor sets this; the sending branches of onClick read its news
   * id, so a dialog built with another constructor must not reach them.
   */
  private NewsDetailBean mNewsBase;
  /**
   * Taken from the application singleton when the dialog is constructed; it holds the daily report
   * state read and written in onClick.
   */
  private PreferenceController controller = NewsApplication.getInstance()
      .getPreferenceController();
  private Context context;
  private UmengListener umengListener;
  private HashMap<String, String> map;

  public DialogDetailReport(Context context) {
    super(context);
    this.context = context;
    init(context);
  }

  public DialogDetailReport(Context context, int theme) {
    super(context, theme);
    this.context = context;
    init(context);
  }

  public DialogDetailReport(Context context, int theme, NewsDetailBean mItem) {
    super(context, theme);
    this.mNewsBase = mItem;
    this.context = context;
    init(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Example: a 1080 px wide screen gives (int)(1080*0.94) = 1015 px, with the height fitting the
    // content.
    params.width = (int) (screenWidth * 0.94);
    this.getWindow().setAttributes(params);
  }

  private void init(Context context) {
    // The layout is inflated and bound in the constructor, so the views and their click handlers
    // exist before show() runs onCreate.
    mDialogView = View.inflate(context, R.layout.popwindow_detail_report, null);
    this.mLinearLayoutView = (LinearLayout) mDialogView
        .findViewById(R.id.layout_dialog_report_main);
    textView1 = (TextView) mDialogView.findViewById(R.id.textView_text1);
    textView2 = (TextView) mDialogView.findViewById(R.id.textView_text2);
    textView3 = (TextView) mDialogView.findViewById(R.id.textView_text3);
    textView4 = (TextView) mDialogView.findViewById(R.id.textView_text4);
    textView5 = (TextView) mDialogView.findViewById(R.id.textView_text5);
    textView1.setOnClickListener(this);
    textView2.setOnClickListener(this);
    textView3.setOnClickListener(this);
    textView4.setOnClickListener(this);
    textView5.setOnClickListener(this);
    setContentView(mDialogView);

    this.setOnShowListener(new OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
        if (type == null) {
          type = Effectstype.SlideBottom;
        }
        start(type);
      }
    });

    // Taps on the content layout itself dismiss the dialog while isCancelable is true.
    mLinearLayoutView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isCancelable) {
          dismiss();
        }

      }
    });

  }

  private void start(Effectstype type) {
    BaseEffects animator = type.getAnimator();
    if (mDuration != -1) {
      // Math.abs keeps a negative duration other than -1 from reaching the animator.
      animator.setDuration(Math.abs(mDuration));
    }
    animator.start(mLinearLayoutView);
  }

  @Override
  public void show() {
    super.show();
  }

  Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

    @Override
    public void onResponse(JSONObject response) {
      // Unlike the config fetch, ok must be exactly the lowercase "true"; anything else shows the
      // server's msg after the failure text.
      if (JSONUtils.getString(response, "ok", "").equals("true")) {
        try {
          Toast.makeText(context, "举报成功!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          Toast.makeText(context, "数据格式错误!", Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(context,
            "请求失败，" + JSONUtils.getString(response, "msg", ""),
            Toast.LENGTH_SHORT).show();

      }

    }
  };

  Response.ErrorListener errorListener = new Response.ErrorListener() {

    @Override
    public void onErrorResponse(VolleyError error) {
      // A failed request only shows a toast; the report count and time already updated in onClick
      // stay as they are.
      Toast.makeText(context, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();

    }
  };

  @Override
  public void onClick(View v) {
    long lastReportTime = controller.getLastReportTime();
    SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
    // The stored report time and now are both formatted to yyyy-MM-dd and parsed back, truncating
    // them to midnight in the default time zone so that only calendar days are compared; if
    // parsing fails, the Date keeps the current instant.
    String lastReportTimeStr = time.format(controller.getLastReportTime());
    Date dateNow = new Date();
    Date dateLastReport = new Date();
    try {
      dateNow = time.parse(time.format(new Date()));
      dateLastReport = time.parse(lastReportTimeStr);
    } catch (ParseException e) {
    }
    switch (v.getId()) {
    case R.id.textView_text1:
      // Three cases by day: today later than the stored day saves a new report time, resets the
      // count and sends; a stored day later than today sends nothing; the same day sends and
      // counts while getReportCount() is under 10. Example: on the same day a count of 9 sends and
      // increments, while 10 calls addLastReportTime, resets the count and only shows the toast.
      if (dateNow.getTime() > dateLastReport.getTime()) {
        controller.saveLastReportTime();
        controller.resetReportCount();
        UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 30, "", listener,
            errorListener);
      } else if (dateNow.getTime() < dateLastReport.getTime()) {
        // The user sees the same success text whether or not anything was sent.
        Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
      } else {
        if (controller.getReportCount() < 10) {
          controller.addReportCount();
          UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 30, "",
              listener, errorListener);
        } else {
          controller.addLastReportTime();
          controller.resetReportCount();
          Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
        }
      }
      break;
    // The remaining options repeat the first option's daily logic and differ only in the code
    // sent: 31 here, then 32, 33 and 34.
    case R.id.textView_text2:
      if (dateNow.getTime() > dateLastReport.getTime()) {
        controller.saveLastReportTime();
        controller.resetReportCount();
        UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 31, "", listener,
            errorListener);
      } else if (dateNow.getTime() < dateLastReport.getTime()) {
        Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
      } else {
        if (controller.getReportCount() < 10) {
          controller.addReportCount();
          UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 31, "",
              listener, errorListener);
        } else {
          controller.addLastReportTime();
          controller.resetReportCount();
          Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
        }
      }
      break;
    // Same daily logic, sending code 32.
    case R.id.textView_text3:
      if (dateNow.getTime() > dateLastReport.getTime()) {
        controller.saveLastReportTime();
        controller.resetReportCount();
        UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 32, "", listener,
            errorListener);
      } else if (dateNow.getTime() < dateLastReport.getTime()) {
        Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
      } else {
        if (controller.getReportCount() < 10) {
          controller.addReportCount();
          UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 32, "",
              listener, errorListener);
        } else {
          controller.addLastReportTime();
          controller.resetReportCount();
          Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
        }
      }
      break;
    // Same daily logic, sending code 33.
    case R.id.textView_text4:
      if (dateNow.getTime() > dateLastReport.getTime()) {
        controller.saveLastReportTime();
        controller.resetReportCount();
        UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 33, "", listener,
            errorListener);
      } else if (dateNow.getTime() < dateLastReport.getTime()) {
        Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
      } else {
        if (controller.getReportCount() < 10) {
          controller.addReportCount();
          UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 33, "",
              listener, errorListener);
        } else {
          controller.addLastReportTime();
          controller.resetReportCount();
          Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
        }
      }
      break;
    // Same daily logic, sending code 34.
    case R.id.textView_text5:
      if (dateNow.getTime() > dateLastReport.getTime()) {
        controller.saveLastReportTime();
        controller.resetReportCount();
        UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 34, "", listener,
            errorListener);
      } else if (dateNow.getTime() < dateLastReport.getTime()) {
        Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
      } else {
        if (controller.getReportCount() < 10) {
          controller.addReportCount();
          UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, 34, "",
              listener, errorListener);
        } else {
          controller.addLastReportTime();
          controller.resetReportCount();
          Toast.makeText(context, "举报成功！", Toast.LENGTH_SHORT).show();
        }
      }
      break;
    default:
      break;
    }
    // Runs after every tap, so the dialog closes whether the report was sent, held back or the id
    // matched no option.
    this.dismiss();

  }
}
