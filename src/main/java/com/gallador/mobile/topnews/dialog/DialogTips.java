/*
 * A plain dialog built on the given Activity, whose content is the pop_window_tips layout; the
 * layout is attached in onCreate, so it is set only once the dialog is first created.
 */
package com.gallador.mobile.topnews.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.gallador.mobile.topnews.R;

public class DialogTips  extends Dialog implements View.OnClickListener{
	private Activity mActivity ;
	
	public DialogTips(Activity activity) {
		super(activity);
		this.mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pop_window_tips);
	}

	@Override
	public void onClick(View v) {
	}
}
