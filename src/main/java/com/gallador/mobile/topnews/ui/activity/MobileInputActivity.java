/*
 * Collects a mobile number and asks the server to send a verification code, either for
 * registration (type 1) or password recovery (type 2), as chosen by the launching Intent's "type"
 * extra. The next button first checks the number is non-empty and matches an 11-digit pattern. For
 * registration, the server is then asked whether the number is already used, and the flow
 * continues only when the flag is "0"; recovery goes straight on. remoteData saves the number to
 * preferences, shows a progress dialog and requests the code. showAlertDialog maps numbered cases
 * to dialogs, and its two success dialogs open the next screen and finish this one.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.os.Bundle;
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
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.dialog.DialogProgress;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.gallador.mobile.topnews.utils.JSONUtils;

import org.json.JSONObject;

public class MobileInputActivity extends BaseActivity implements View.OnClickListener{
	private EditText mobile_input;
	private TextView mTitle;
	
	/**
	 * Holds 1 for registration and 2 for recovery; with any other value the title reads as
	 * recovery but the next button does nothing, since only types 1 and 2 are handled there.
	 */
	private int type = 0; //1-注册 2-找回密码
	private ImageView clear_mobile;
	private Button mAction;
	
	DialogProgress mProgress;
	/**
	 * Reassigned by every showAlertDialog case; each confirm listener dismisses through this
	 * field, so it acts on whichever dialog was built last.
	 */
	private MyAndroidDialogBuilder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobileinput);
		//获取输入类型
		type = getIntent().getIntExtra("type", 0);
		initView();
	}
	
    /**
     * 初始化组件
     */
	private void initView(){
		TextView mBack=(TextView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mTitle=(TextView)findViewById(R.id.title);
		// Any type other than 1, including the default 0, shows the recovery title.
		mTitle.setText(type == 1 ? "手机号注册" : "找回密码");
		mTitle.setVisibility(View.VISIBLE);
		
		mobile_input = (EditText) findViewById(R.id.mobile_input);
		mobile_input.addTextChangedListener(textWatcher);
		
		clear_mobile = (ImageView) findViewById(R.id.clear_mobile);
		clear_mobile.setOnClickListener(this);
		
		//顶部更多按钮
		TextView tologin = (TextView) findViewById(R.id.top_more_title);
		tologin.setOnClickListener(this);
		
		Button next_btn=(Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		// For recovery, the saved phone is pre-filled unless it is empty or the literal text
		// "null", and the user agreement section is hidden; other types keep it visible.
		if(type == 2){
			String mobilephone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
			if(!mobilephone.equals("")&&!mobilephone.equals("null")){
				mobile_input.setText(mobilephone);
			}
			
			findViewById(R.id.user_agreement_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Switches to the mobile login screen and closes this one, so back does not return
			// here.
			case R.id.top_more_title:
				ActivityJumpControl.getInstance(MobileInputActivity.this)
						.gotoLoginMobileActivity();
				finish();
				break;
			case R.id.clear_mobile:
				mobile_input.setText("");
				break;
			case R.id.next_btn:
				String userPhone = mobile_input.getText().toString();
				// type is checked by two separate ifs rather than else; a value of 1 or 2 runs
				// exactly one block, and any other value runs neither.
				if (type == 1) {
					if (userPhone.equals("")) {
						showAlertDialog(1, "");
					} else {
						// The pattern needs a 1, then a digit from 3 to 9, then nine more digits,
						// 11 in all: "13812345678" passes, while "12345678901" (second digit 2)
						// and the 10-digit "1381234567" both fail.
						if (userPhone.matches("^1[3456789][0-9]{9}$")) {
							Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// ok must be the string "true" for the check to count; a flag
									// of "0", which is also the default when the flag is absent,
									// means the number is free, so a code is requested. Any other
									// flag shows the server's msg, or a default text, in dialog
									// case 3.
									if (JSONUtils.getString(response, "ok", "")
											.equals("true")) {
										if ("0".equals(JSONUtils.getString(
												response, "flag", "0"))) {
											remoteData(true);
										} else {
											showAlertDialog(3, JSONUtils
													.getString(response, "msg",
															"手机号已被注册！"));
										}
									} else {
										Toast.makeText(
												MobileInputActivity.this,
												JSONUtils.getString(response,
														"msg", ""),
												Toast.LENGTH_SHORT).show();
									}
								}
							};
							UserApi.checkMobileUsed(userPhone, listener);
						} else {
							showAlertDialog(2, "");
						}
					}
				}
				if (type == 2) {
					if (userPhone.equals("")) {
						showAlertDialog(5, "");
					} else {
						if (userPhone.matches("^1[3456789][0-9]{9}$")) {
							remoteData(true);
						} else {
							showAlertDialog(6, "");
						}
					}
				}
				break;
		}
	}
	
	
    private void remoteData(boolean isShow){
    	// Stores the typed number in preferences before the request is sent, whatever the
    	// request's outcome.
    	NewsApplication.getInstance().getPreferenceController().saveAccountUserPhoneInfo(mobile_input.getText().toString());
    	// Every caller in this class passes true, so mProgress exists by the time the listeners
    	// below dismiss it.
    	if(isShow){
	    	mProgress = new DialogProgress(this,"发送验证码...");
	       	mProgress.show();
    	}
    	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// On ok "true" the dialog chosen by type (4 or 7) leads on to the next screen;
				// otherwise the server's msg is toasted. In both branches the progress dialog is
				// dismissed afterwards.
				if(JSONUtils.getString(response, "ok", "").equals("true")){
					try {
						if(type == 1){
							showAlertDialog(4, "");
						}
						if(type == 2){
							showAlertDialog(7, "");
						}
					} catch (Exception e) {
						Toast.makeText(MobileInputActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else {
	    			Toast.makeText(MobileInputActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
    			}
				mProgress.dismiss();
			}
        };
        
        // Runs on a network or server error from the code request; it closes the progress dialog
        // and shows a generic network message.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	mProgress.dismiss();
            	Toast.makeText(MobileInputActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        };
        
        // Reads the same field text that was just saved, so the stored number and the requested
        // number agree.
        UserApi.UserIdentifyingCode(mobile_input.getText().toString(), listener,errorListener);
    }
    
    /**
     * afterTextChanged shows the clear icon only while the field has text. It also fires on the
     * setText calls from pre-fill and from the clear button, so the icon follows those too.
     * INVISIBLE keeps the icon's layout space when hidden.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        	if (mobile_input.getText().toString() != null && !mobile_input.getText().toString().equals("")) {
    			clear_mobile.setVisibility(View.VISIBLE);
    		} else {
    			clear_mobile.setVisibility(View.INVISIBLE);
    		}
        }
    };

	@Override
	protected String getPageName() {
		return null;
	}
	
	/**
	 * Cases 1–3 cover registration input and already-used errors, 4 registration success, 5–6
	 * recovery input errors, and 7 recovery success. msg is read only by case 3, and any other
	 * value shows nothing.
	 */
	private void showAlertDialog(int which,String msg){
		switch (which) {
			case 1:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒")
				.withContent("请输入手机号！")
				.setButtonNum(1)
				.withConfirm_text("确定")
				.setConfirmClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						}).show();
				break;
			case 2:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒")
				.withContent("请输入正确的手机号！")
				.setButtonNum(1)
				.withConfirm_text("确定")
				.setConfirmClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						}).show();
				break;
			case 3:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒")
				.withContent(msg)
				.setButtonNum(1)
				.withConfirm_text("确定")
				.setConfirmClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						}).show();
				break;
			case 4:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提示")
				.withContent("验证码发送成功!")
				.withConfirm_text("确定")
				.setButtonNum(1)
				.setConfirmClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// After the code is sent for registration, opens the code and password
						// screen and finishes this one instead of only dismissing the dialog.
						ActivityJumpControl.getInstance(MobileInputActivity.this).gotoMobileCodePassWordActivity();
						finish();
					}
				}).show();
				break;
			case 5:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("找回提醒")
				.withContent("请输入手机号!")
				.withConfirm_text("确定")
				.setButtonNum(1)
				.setConfirmClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				}).show();
				break;
			case 6:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("找回提醒")
				.withContent("请输入正确的手机号!")
				.withConfirm_text("确定")
				.setButtonNum(1)
				.setConfirmClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				}).show();
				break;
			case 7:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("设置密码提示")
				.withContent("短信发送成功！")
				.withConfirm_text("确定")
				.setButtonNum(1)
				.setConfirmClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Recovery continues to a different code-entry screen than registration,
						// and also finishes this one.
						ActivityJumpControl.getInstance(MobileInputActivity.this).gotoMobileCodePwdInputActivity();
						finish();
					}
				}).show();
				break;

			default:
				break;
		}
	}
	
}
