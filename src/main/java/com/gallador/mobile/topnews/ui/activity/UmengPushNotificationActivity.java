/*
 * Receives push content and routes it. It always starts MainActivity first and then opens a detail
 * screen chosen from the intent, either from a VIEW URI's "id" query parameter or from the "Id",
 * "Title" and "ContentType" extras. Every path ends in finish(), so this screen never stays on the
 * back stack.
 */
package com.gallador.mobile.topnews.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gallador.mobile.topnews.R;
import com.gallador.mobile.topnews.api.bean.NewsBean;
import com.gallador.mobile.topnews.assistant.ActivityJumpControl;
import com.gallador.mobile.topnews.config.NewsType;
import com.gallador.mobile.topnews.ui.BaseActivity;

/**
 *  Umeng 推送接收Activity
 * 用于接收PushSDK传递的内容
 */
public class UmengPushNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushnotice);
        // 友盟推送参数
        Bundle bun = getIntent().getExtras();

        //先启动主页面，然后再跳转详情页

        Intent intent = new Intent(UmengPushNotificationActivity.this,MainActivity.class);
        // MainActivity is started before any detail screen, so the detail opens above it and Back
        // lands on the main screen.
        startActivity(intent);
        // 隐藏推送
        Intent pushIntent = getIntent();
        String action = pushIntent.getAction();

        // A VIEW intent takes precedence over the extras. On this path only news detail is opened,
        // always with an empty title.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = pushIntent.getData();

            if (uri != null) {
                String sid = uri.getQueryParameter("id");

                int id = toInt(sid);
                String title = "";

                // A missing or non-numeric id parses to 0 and opens nothing, but the activity
                // still finishes.
                if (id > 0){
                    ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoNewsDetail(id, title);
                }
            }
            this.finish();
        } else if (bun != null) {
            String sid = bun.getString("Id");
            String title = bun.getString("Title");
            String stype = bun.getString("ContentType");
            int id = toInt(sid);
            int type = toInt(stype);

            // Both id and type must be positive. For example, a ContentType of "abc" gives 0, so
            // nothing opens.
            if (id > 0 && type > 0){
                NewsBean news;
                if (id > 0) {
                    // Topic and Thread both open topic detail. A type that matches no case opens
                    // nothing but still finishes.
                    switch (type) {
                        case NewsType.Topic:
                            ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoTopicDetail(id, title);
                            break;
                        case NewsType.Thread:
                            ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoTopicDetail(id, title);
                            break;
                        case NewsType.News:// 讨论贴
                            ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoPushDetail(id, title);
                            break;
                        case NewsType.AD:// 广告
                            // The ad's link is read from the "url" extra rather than from the id.
                            news = new NewsBean();
                            news.setSource_url(bun.getString("url"));
                            news.setTitle(title);

                            ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoAdDetail(news);
                            break;
                    }
                }
                this.finish();
            }else {
                this.finish();
            }
        }else {
            this.finish();
        }

    }

    /** The number in s, or 0 (which opens nothing) when s is missing or not a number. */
    private static int toInt(String s) {
        try {
            // Numbers outside the int range, such as 2147483648, also throw here and give 0.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected String getPageName() {
        return "UmengPushNotificationActivity";
    }
}
