package com.gallador.mobile.topnews.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gallador.mobile.topnews.R;

/**
 * The app's message dialog: an optional title, a text and one or two buttons (confirm, and cancel
 * unless setButtonNum(1)). Each setter returns the dialog, so calls chain. A button without a
 * listener of its own closes the dialog.
 */
public class MyAndroidDialogBuilder extends Dialog {
	private final TextView mTitle;
	private final TextView mContent;
	private final Button mConfirm;
	private final Button mCancel;

	/**
	 * Each call makes a new dialog for the given context, so two dialogs shown one after the
	 * other each keep their own texts and listeners.
	 */
	public static MyAndroidDialogBuilder getInstance(Context context) {
		return new MyAndroidDialogBuilder(context);
	}

	private MyAndroidDialogBuilder(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_android_builder);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mContent = (TextView) findViewById(R.id.dialog_content);
		mConfirm = (Button) findViewById(R.id.dialog_confirm);
		mCancel = (Button) findViewById(R.id.dialog_cancel);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		mConfirm.setOnClickListener(close);
		mCancel.setOnClickListener(close);
	}

	public MyAndroidDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAndroidDialogBuilder withContent(CharSequence content) {
		mContent.setText(content);
		return this;
	}

	/**
	 * 1 shows only the confirm button; 2, the default, shows cancel and confirm.
	 */
	public MyAndroidDialogBuilder setButtonNum(int num) {
		mCancel.setVisibility(num < 2 ? View.GONE : View.VISIBLE);
		return this;
	}

	public MyAndroidDialogBuilder withConfirm_text(CharSequence text) {
		mConfirm.setText(text);
		return this;
	}

	public MyAndroidDialogBuilder withcancel_text(CharSequence text) {
		mCancel.setText(text);
		return this;
	}

	public MyAndroidDialogBuilder setConfirmClickListener(View.OnClickListener listener) {
		mConfirm.setOnClickListener(listener);
		return this;
	}

	public MyAndroidDialogBuilder setCancelClickListener(View.OnClickListener listener) {
		mCancel.setOnClickListener(listener);
		return this;
	}

	public MyAndroidDialogBuilder setContentClickListener(View.OnClickListener listener) {
		mContent.setOnClickListener(listener);
		return this;
	}
}
