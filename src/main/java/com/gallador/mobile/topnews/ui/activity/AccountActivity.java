/*
 * Shows the signed-in user's phone, nickname and signature from UserStatusUtil and lets the user
 * change the last two or log out. Nickname and signature changes are URL-encoded and sent through
 * UserApi; on success the server's returned user record replaces the stored one and the fields are
 * reloaded. Logout asks for confirmation first, then on success clears the stored account and
 * calls UserApi.Login. All three requests share one error listener that shows a network toast.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.UserStatusUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 我的账号：手机号、昵称、签名；修改昵称和签名；退出登录后换回匿名用户
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	TextView account_phone;
	EditText nick_input, sign_input;
	private MyAndroidDialogBuilder builder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initView();
		// Must follow initView, which assigns the three fields this fills.
		showUser();
	}

	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("我的账号");
		account_phone = (TextView) findViewById(R.id.account_phone);
		nick_input = (EditText) findViewById(R.id.nick_input);
		sign_input = (EditText) findViewById(R.id.sign_input);
		findViewById(R.id.nick_btn).setOnClickListener(this);
		findViewById(R.id.sign_btn).setOnClickListener(this);
		findViewById(R.id.logout_btn).setOnClickListener(this);
	}

	private void showUser() {
		UserBean mUser = UserStatusUtil.getUser();
		account_phone.setText("手机号：" + mUser.getMobile());
		nick_input.setText(mUser.getNickName());
		sign_input.setText(mUser.getSignature());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.nick_btn:		//修改昵称
			String nick = nick_input.getText().toString().trim();
			// Only the nickname is checked for emptiness after trimming; the signature may be sent
			// empty.
			if (nick.equals("")) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			} else {
				UserApi.UserUpdateNick(encode(nick), updateListener, errorListener);
			}
			break;
		case R.id.sign_btn:		//修改签名
			UserApi.UserUpdateSign(encode(sign_input.getText().toString().trim()), updateListener, errorListener);
			break;
		case R.id.logout_btn:	//退出登录
			// Kept in a field so the button listeners below can dismiss the same dialog.
			builder = MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("退出登录").setButtonNum(2)
			.withContent("确定要退出登录吗？")
			.withConfirm_text("退出").withcancel_text("取消")
			.setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					builder.dismiss();
					UserApi.UserLogOut(logoutListener, errorListener);
				}
			}).setCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					builder.dismiss();
				}
			}).show();
			break;
		}
	}

	/**
	 * For example, "Tom Lee" becomes "Tom+Lee" and Chinese text becomes %-escaped UTF-8 bytes; if
	 * UTF-8 were unsupported, the raw value would be sent.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** 昵称、签名修改成功后，服务器返回的用户信息替换本地保存的 */
	Response.Listener<JSONObject> updateListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A missing "ok" defaults to "", which counts as failure.
			if (JSONUtils.getString(response, "ok", "").equals("true")) {
				JSONObject info = response.optJSONObject("loginUserInfo");
				// Without a loginUserInfo object the stored record stays as it was, yet the
				// success toast still shows and showUser re-reads the old values.
				if (info != null) {
					NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(info.toString());
					NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
				}
				Toast.makeText(AccountActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				showUser();
			} else {
				Toast.makeText(AccountActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 退出成功后清除本地账号，重新获取匿名用户 */
	Response.Listener<JSONObject> logoutListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (JSONUtils.getString(response, "ok", "").equals("true")) {
				// The stored account is emptied first; Login then gets the application context,
				// which outlives this screen as it finishes.
				NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo("");
				UserApi.Login(NewsApplication.getInstance());
				Toast.makeText(AccountActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(AccountActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shared by the nickname, signature and logout requests.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(AccountActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected String getPageName() {
		return "AccountActivity";
	}
}
