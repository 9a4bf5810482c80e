/*
 * Logs a user in by mobile number and password. The login button checks that both fields are
 * filled after trimming, then remoteLogin URL-encodes them, shows a progress dialog and calls
 * UserApi.UserLogin. The response listener dismisses the dialog and, when the returned user has a
 * positive id and a token, saves the user record, the update time and the phone number before
 * finishing. Register and forgot-password both open MobileInputActivity with a different type and
 * close this screen.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.dialog.DialogProgress;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 手机号登录：手机号+密码，登录成功后保存用户信息并关闭；可转到注册（type 1）或找回密码（type 2）
 */
public class LoginMobileActivity extends BaseActivity implements View.OnClickListener {
	EditText mobile_input, password_input;
	DialogProgress mProgress;
	private MyAndroidDialogBuilder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		TextView toRegister = (TextView) findViewById(R.id.top_more_title);
		toRegister.setOnClickListener(this);
		TextView forget = (TextView) findViewById(R.id.forget_password);
		forget.setOnClickListener(this);
		Button login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);

		mobile_input = (EditText) findViewById(R.id.mobile_input);
		password_input = (EditText) findViewById(R.id.password_input);
		// The saved phone prefills the field; both the empty string and the text "null" count as
		// no saved phone.
		String mobilephone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		if (!mobilephone.equals("") && !mobilephone.equals("null")) {
			mobile_input.setText(mobilephone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.top_more_title:	//注册
			// Finishing here leaves MobileInputActivity in this screen's place, so back does not
			// return to the login form.
			startActivity(new Intent(this, MobileInputActivity.class).putExtra("type", 1));
			finish();
			break;
		case R.id.forget_password:	//找回密码
			startActivity(new Intent(this, MobileInputActivity.class).putExtra("type", 2));
			finish();
			break;
		case R.id.login_btn:
			// The checks run in order, so with both fields empty only the phone prompt appears.
			if (mobile_input.getText().toString().trim().equals("")) {
				showAlertDialog("请输入手机号!");
			} else if (password_input.getText().toString().trim().equals("")) {
				showAlertDialog("请输入密码!");
			} else {
				remoteLogin();
			}
			break;
		}
	}

	private void remoteLogin() {
		// Final so the response listener can save the plain, unencoded number.
		final String userPhone = mobile_input.getText().toString().trim();
		String phone, password;
		try {
			phone = URLEncoder.encode(userPhone, "utf-8");
			password = URLEncoder.encode(password_input.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Returning here means no progress dialog is shown and no request is sent.
			return;
		}
		mProgress = new DialogProgress(this, "登录中...");
		mProgress.show();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed first, so the dialog closes on every outcome, including a parse error.
				mProgress.dismiss();
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						// getJSONObject throws when loginUserInfo is missing, which lands in the
						// catch and shows the format error.
						JSONObject info = response.getJSONObject("loginUserInfo");
						UserBean mUser = UserBean.parse(info);
						// For example, an id of 0 or an empty token counts as a failed login even
						// though ok was "true".
						if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
							//保存用户信息
							NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(info.toString());
							NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
							NewsApplication.getInstance().getPreferenceController().saveAccountUserPhoneInfo(userPhone);
							Toast.makeText(LoginMobileActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(LoginMobileActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(LoginMobileActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(LoginMobileActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(LoginMobileActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};
		// Both listeners were built just above and use mProgress, which is assigned before this
		// call.
		UserApi.UserLogin(phone, password, listener, errorListener);
	}

	private void showAlertDialog(String content) {
		// Held in a field so the confirm button's listener can dismiss it.
		builder = MyAndroidDialogBuilder.getInstance(this);
		builder.withTitle("登录提醒").setButtonNum(1)
		.withContent(content)
		.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		}).show();
	}

	@Override
	protected String getPageName() {
		return "LoginMobileActivity";
	}
}
