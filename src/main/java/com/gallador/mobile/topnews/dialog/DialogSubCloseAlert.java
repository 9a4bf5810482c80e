package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.mobile.topnews.R;

/**
 * Modal alert that shows a message with an OK button and a close icon; OK cancels the dialog and
 * then calls the registered OnOKClickListener, while close only cancels. The views are looked up
 * in onCreate, so the constructor only stores the text. setMessage works only once the dialog has
 * been created, for example after show(); before that, mTextView is still null.
 */
public class DialogSubCloseAlert extends Dialog implements
    View.OnClickListener {

  public interface OnOKClickListener {
    public void onOKClick();
  }

  /**
   * Optional; when null, OK simply closes the dialog.
   */
  private OnOKClickListener mClickListener;

  private final Context mContext;
  private CharSequence mText;
  private TextView mTextView;
  private ImageView mClose;
  private Button mButtonOk;

  public DialogSubCloseAlert(Context context, String text) {
    super(context, R.style.umeng_socialize_popup_dialog);
    mContext = context;
    mText = text;
  }

  private void init() {
    setContentView(R.layout.dialog_sub_newalert);
    mTextView = (TextView) findViewById(R.id.text);
    mTextView.setText(mText);
    mClose = (ImageView) findViewById(R.id.close);
    mClose.setOnClickListener(this);
    mButtonOk = (Button) findViewById(R.id.button_ok);
    mButtonOk.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
    case R.id.button_ok: {
      // Cancel runs before the callback, so the listener is called with the dialog already
      // closing.
      cancel();
      if (mClickListener != null) {
        mClickListener.onOKClick();
      }
      break;
    }
    case R.id.close:
      cancel();
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window settings are applied before init sets the layout and binds the views.
    setBlurEffect();
    init();

  }

  protected void setBlurEffect() {
    Window window = getWindow();
    // Outside taps are ignored, so only the two buttons or the back key close the alert; the
    // window behind is dimmed to 0.6.
    setCanceledOnTouchOutside(false);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.dimAmount = 0.6f;
    window.setAttributes(lp);
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  }
  

  public void setMessage(CharSequence message) {
    mText = message;
    mTextView.setText(mText);
  }

  /**
   * Resolves the string resource through the stored context; like the other overload, it needs
   * onCreate to have run.
   */
  public void setMessage(int resId) {
    mText = mContext.getResources().getText(resId);
    mTextView.setText(mText);
  }

  public void setOnClickListener(OnOKClickListener clickListener) {
    mClickListener = clickListener;
  }

}
