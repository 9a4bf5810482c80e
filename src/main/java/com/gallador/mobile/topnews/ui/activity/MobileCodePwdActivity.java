/*
 * Screen where the user enters a verification code and a password for the phone number kept in
 * preferences, then submits both through UserApi.UserRegister. A one-second Timer posts messages
 * to a main-thread Handler, which counts down the static minute/second pair and shows the
 * remaining seconds on resend_btn. At 0:00 the Handler cancels the timer and turns the button into
 * a resend trigger. The type extra picks one of two flows, 1 or 2, which differ in title, progress
 * text and which numbered dialog showAlertDialog displays. Both network requests share mProgress,
 * and their callbacks dismiss it and report the result through toasts or dialogs.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.NewsApplication;
import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.UserBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.dialog.DialogProgress;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.JSONUtils;
import com.gallador.mobile.topnews.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MobileCodePwdActivity extends BaseActivity implements
		View.OnClickListener {
	TextView mTitle;
	Button resend_btn;
	EditText code_input,password_input;
	ImageView clear_password;
	Button mAction;
	/**
	 * Read from the "type" extra, defaulting to 0; for 0 or any value other than 1 and 2, the
	 * empty-field checks and the success callback show no dialog.
	 */
	private int type=0;
	/**
	 * Reassigned by every showAlertDialog case so that each confirm listener dismisses the dialog
	 * it belongs to.
	 */
	private MyAndroidDialogBuilder builder;
	/**
	 * Shared by both requests; each call with showProgress true replaces it, and callbacks dismiss
	 * whatever it holds when the response arrives.
	 */
	DialogProgress mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilecode_password);
		// Must be read before initView, because the title text depends on it.
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView(){
		TextView mBack = (TextView) this.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) this.findViewById(R.id.title);
		// Type 1 gets one title; every other value, including 0, gets the other.
		mTitle.setText(type==1?"设置密码":"密码设置");
		mTitle.setVisibility(View.VISIBLE);
		
		//验证码
		code_input = (EditText) this.findViewById(R.id.code_input);
		
		//密码
		password_input = (EditText) this.findViewById(R.id.password_input);
		password_input.addTextChangedListener(textWatcher);
		clear_password = (ImageView) this.findViewById(R.id.clear_password);
		clear_password.setOnClickListener(this);
		
		TextView tologin=(TextView)findViewById(R.id.top_more_title);
		tologin.setOnClickListener(this);
		
		//重新发送
		resend_btn = (Button)findViewById(R.id.resend_btn);
		//下一步
		Button next_btn = (Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		
		// -1/-1 is the reset state written by onDestroy and starts a fresh 0:60 countdown; any
		// other values already in the static fields are reused, so the countdown carries on from
		// where it stands.
		if(minute==-1&&second==-1){
			minute=0;
			second=60;
		}
		resend_btn.setText(""+second);
		
		timerTask = new TimerTask(){
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				MobileCodePwdActivity.this.handler.sendMessage(msg);
			}
		};
		timer = new Timer();
		// Zero initial delay makes the first tick run at once, so the button shows 59 almost
		// immediately rather than staying at 60 for a second.
		timer.schedule(timerTask, 0, 1000);
	}
	
	
	/**
	 * Static, so these persist beyond this instance until onDestroy sets them back to -1.
	 */
	static int minute=-1,second=-1;
	Timer timer;
	TimerTask timerTask;
	
	//每秒刷新一次重新发送按钮的倒计时
	Handler handler=new Handler(){
		// Runs on the main thread, where the Handler was created, so the timer thread can update
		// views only through these messages.
		@Override
		public void handleMessage(Message msg) {
			System.out.println("handle!");
			// Each tick lowers second, borrowing from minute when second is 0 (e.g. 1:00 becomes
			// 0:59). Every branch writes only the seconds, so the minute never appears. At 0:00
			// the countdown stops.
			if(minute==0){
				if(second==0){
					//显示重新发送
					resend_btn.setText("重新发送");
					// The resend listener is installed only once the countdown reaches zero, and
					// it requests a code whatever the type.
					resend_btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							remoteData(true);
							
						}
					});
					// Cancelling stops further ticks; nulling both fields leaves room for
					// remoteData to create a fresh Timer.
					if(timer!=null){
						timer.cancel();
						timer=null;
					}
					if(timerTask!=null){
						timerTask=null;
					}
				}else{
					second--;
					if(second>=10){
						resend_btn.setText(""+second);
					}else resend_btn.setText(""+second);
				}
				}else{
					if(second==0){
						second=59;
						minute--;
						if(minute>=10){
							resend_btn.setText(""+second);
						}else resend_btn.setText(""+second);
					}else{
						second--;
						if(second>=10){
							if(minute>=10){
								resend_btn.setText(""+second);
							}else resend_btn.setText(""+second);
						}else {
							if(minute>=10){
								resend_btn.setText(""+second);
							}else resend_btn.setText(""+second);
						}
					}
				}
		};
		};
	
	@Override
	protected void onDestroy() {
		// Stops the ticks before the views go away, then resets the static pair so that the next
		// instance starts again from 60.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(timerTask!=null){
			timerTask=null;
		}
		minute=-1;
		second=-1;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:				//返回
			finish();
			break;
			
		case R.id.top_more_title:	//去登录
			ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
			finish();
			break;
			
		case R.id.clear_password:	//清空密码
			password_input.setText("");
			break;
			
		case R.id.resend_btn:		//重新发送验证码
			// From this branch, only type 2 requests a new code.
			if(type==2){
				remoteData(true);
			}
			break;
			
		case R.id.next_btn:			//设置密码按钮
			String code=code_input.getText().toString();
			String password=password_input.getText().toString();
			// The code is checked first, then the password. Both checks compare untrimmed text, so
			// a password made only of spaces passes here; remoteRegisterData trims it before
			// sending.
			if(!code.equals("")){
				if(!password.equals("")){
					remoteRegisterData(true);
				}else{
					// Type 1 uses dialogs 1 and 2, and type 2 uses dialogs 5 and 6.
					if(type==1){
						showAlertDialog(2);
					}
					if(type==2){
						showAlertDialog(6);
					}
				}
			}else{
				if(type==1){
					showAlertDialog(1);
				}
				if(type==2){
					showAlertDialog(5);
				}
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void remoteData(boolean showProgress){

		// The phone number comes from stored preferences, not from any field on this screen.
		String mobile=NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		
		if(showProgress){
			mProgress=new DialogProgress(this,"发送验证码...");
			mProgress.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Success only when "ok" is the string "true"; a missing key defaults to "" and
				// takes the failure branch, which shows the server's "msg" in a toast.
				if(JSONUtils.getString(response, "ok", "").equals("true")){
				try {
					// For type 1, a successful send restarts the countdown and swaps in a no-op
					// listener, so taps on the button do nothing until the next 0:00.
					if(type==1){
						// -1/-1 before any countdown, 0/0 after one ended: either way a new one starts.
						if(minute<=0&&second<=0){
							minute=0;
							second=60;
						}
						// Shows "minute:second", e.g. "0:60", but the first tick replaces it at
						// once with seconds only.
						resend_btn.setText(minute+":"+second);
						resend_btn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								
							}
						});
						timerTask = new TimerTask(){
							public void run() {
								Message msg = new Message();
								msg.what = 0;
								MobileCodePwdActivity.this.handler.sendMessage(msg);
							}
						};
						timer = new Timer();
						timer.schedule(timerTask, 0, 1000);
						showAlertDialog(3);
					}
					if(type==2){
						showAlertDialog(7);
					}
				} catch (Exception e) {
					Toast.makeText(MobileCodePwdActivity.this,
							"数据格式错误!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				}else{
					Toast.makeText(MobileCodePwdActivity.this,
							"请求失败，"+JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				// Runs after both branches and relies on mProgress having been created; both
				// callers pass true.
				mProgress.dismiss();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(MobileCodePwdActivity.this,
						"请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};

		// Asynchronous; Volley later delivers the listener or errorListener on the main thread.
		UserApi.UserIdentifyingCode(mobile, listener, errorListener);
	}
	
	private void remoteRegisterData(boolean showProgress) {
		if (showProgress) {
			mProgress = new DialogProgress(this,type==1?"注册信息提交中...":"设置密码提交中...");
			mProgress.show();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						// A missing "loginUserInfo" makes getJSONObject throw, which lands in the
						// catch and shows the format-error toast.
						UserBean mUser = UserBean.parse(response.getJSONObject("loginUserInfo"));
						// The user info is stored only when it has a positive id and a non-empty
						// token, but the success dialog below is shown either way.
						if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
							//保存用户信息
							NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(response.getJSONObject("loginUserInfo").toString());
							NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
						}
						// Type 1 shows the registration success dialog, type 2 the set-password one.
						// Confirming either one closes this screen; confirming dialog 4 also opens
						// the account screen.
						if(type==1){
							showAlertDialog(4);
						}
						if(type==2){
							showAlertDialog(8);
						}
						
					} catch (Exception e) {
						Toast.makeText(MobileCodePwdActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MobileCodePwdActivity.this, "请求失败，"+JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				
				mProgress.dismiss();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(MobileCodePwdActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};

		String userPhone = "";
		String password = "";
		userPhone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		String code=code_input.getText().toString();
		
		// The phone and the trimmed password are URL-encoded as UTF-8; the code is sent exactly as
		// typed.
		try {
			userPhone=URLEncoder.encode(userPhone,"utf-8");
			password=URLEncoder.encode(password_input.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ;
		}

		UserApi.UserRegister(userPhone, password,code, 
				listener, errorListener);
	}

	@Override
	protected String getPageName() {
		// Returns null as this screen's page name.
		return null;
	}
	
	
	
	//密码输入框文字变化事件
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon shows only while the field has text; INVISIBLE keeps its layout
			// space, so the field does not shift.
			if(password_input.getText().toString() != null &&  !password_input.getText().toString().equals("")){
				clear_password.setVisibility(View.VISIBLE);
			}else{
				clear_password.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * From its callers: 1 to 4 belong to type 1 and 5 to 8 to type 2. In each group they cover, in
	 * order, a missing code, a missing password, a code sent, and success. Any other value shows
	 * nothing.
	 */
	private void showAlertDialog(int which){
		switch (which) {
		case 1:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("注册提醒").setButtonNum(1)
			.withContent("请输入手机验证码!")
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
				}
			}).show();
			break;

		case 2:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("注册提醒").setButtonNum(1)
			.withContent("请输入密码!")
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
				}
			}).show();
			break;
			
		case 3:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("注册提醒").setButtonNum(1)
			.withContent("验证码发送成功!")
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
				}
			}).show();
			break;
			
		case 4:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("注册提醒").setButtonNum(1)
			.withContent("注册成功!")
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
						// Success for type 1 moves on to the account screen and removes this one
						// from the back stack.
						ActivityJumpControl.getInstance(MobileCodePwdActivity.this).gotoAccountActivity();
						finish();
				}
			}).show();
			break;
			
		case 5:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("设置密码提醒").withContent("请输入手机验证码！")
			.setButtonNum(1)
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
				}
			}).show();
			break;

		case 6:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("设置密码提醒").withContent("请输入密码！")
			.setButtonNum(1)
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
				}
			}).show();
			break;
			
		case 7:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("设置密码提示").withContent("验证码发送成功！")
			.setButtonNum(1)
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
				}
			}).show();
			break;
			
		case 8:
			builder =MyAndroidDialogBuilder.getInstance(this);
			builder.withTitle("设置密码提示").withContent("设置密码成功！")
			.setButtonNum(1)
			.withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						builder.dismiss();
						// Success for type 2 only closes this screen.
						MobileCodePwdActivity.this.finish();
				}
			}).show();
			break;
		}
	}
}
