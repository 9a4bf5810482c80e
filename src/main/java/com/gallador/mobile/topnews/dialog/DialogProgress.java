package com.gallador.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.gallador.mobile.topnews.R;

/**
 * A waiting dialog: a spinner and a message while a request runs. Only the caller closes it.
 */
public class DialogProgress extends Dialog {

  public DialogProgress(Context context, String message) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_progress);
    ((TextView) findViewById(R.id.progress_message)).setText(message);
    setCancelable(false);
  }
}
