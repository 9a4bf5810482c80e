/*
 * Shows a list of recommended apps; tapping an entry downloads its APK through
 * DownloadManagerHelper. On platform versions up to HONEYCOMB_MR2, the first two entries open a
 * web page in the browser instead. Each download tap builds a new helper, starts the download,
 * then registers its receiver; back simply finishes.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.ui.BaseActivity;
import com.gallador.mobile.topnews.utils.DownloadManagerHelper;

public class MoreAppListActivity extends BaseActivity implements View.OnClickListener {
	
	TextView mTitle;
	
	LinearLayout setting_recommend_app_tiexuereader_layout;
	LinearLayout setting_recommend_app_pengfu_layout;
	/**
	 * Holds only the helper from the most recent tap; each tap replaces it.
	 */
	DownloadManagerHelper downloadHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moreapplist);	
		initView();
	}
	
    /**
     * 初始化组件
     */
	private void initView(){
		TextView mBack=(TextView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		setting_recommend_app_tiexuereader_layout=(LinearLayout)findViewById(R.id.setting_recommend_app_tiexuereader_layout);
		setting_recommend_app_tiexuereader_layout.setOnClickListener(this);
		
		setting_recommend_app_pengfu_layout=(LinearLayout)findViewById(R.id.setting_recommend_app_pengfu_layout);
		setting_recommend_app_pengfu_layout.setOnClickListener(this);
		
		LinearLayout setting_recommend_app_gallador_layout=(LinearLayout)findViewById(R.id.setting_recommend_app_tiexuetopnews_layout);
		setting_recommend_app_gallador_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.setting_recommend_app_tiexuetopnews_layout:
				// HONEYCOMB_MR2 is API 13, so the helper is used from API 14 up; return skips the
				// browser fallback below it.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					downloadHelper = new DownloadManagerHelper(MoreAppListActivity.this,"https://m.news-portal.example/download/app.apk","gallador.apk","铁血军事","铁血网出品，随时上铁血");
					downloadHelper.startDown();
					downloadHelper.registerReceiver();
					return;
				}
				// Fallback for older versions: an ACTION_VIEW intent hands the page to whatever
				// app handles web links.
				Uri uri = Uri.parse("http://www.news-portal.example/mobile/android.htm");        
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);        
				 startActivity(intent);  
				break;
			case R.id.setting_recommend_app_tiexuereader_layout:
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					downloadHelper = new DownloadManagerHelper(MoreAppListActivity.this,"https://m.book-portal.example/download/reader_android.apk","junshishu.apk","铁血读书","军事小说随时随地自由阅读");
					downloadHelper.startDown();
					downloadHelper.registerReceiver();
					return;
				}
				uri = Uri.parse("http://www.book-portal.example/client.htm");        
				 intent = new Intent(Intent.ACTION_VIEW, uri);        
				 startActivity(intent);   
				break;
			// Unlike the other two entries, this one has no version check and uses the helper on
			// every version.
			case R.id.setting_recommend_app_pengfu_layout:
				downloadHelper = new DownloadManagerHelper(MoreAppListActivity.this,"https://www.joke-portal.example/app/joke_v1.5.apk","pengfu.apk","捧腹笑话","捧腹开怀,乐享人生");
				downloadHelper.startDown();
				downloadHelper.registerReceiver();			
				break;
		}
	}

	@Override
	protected String getPageName() {
		return "MoreAppListActivity";
	}
}
