package com.gallador.mobile.topnews.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gallador.mobile.topnews.api.ConstantApi;
import com.gallador.mobile.topnews.api.UserApi;
import com.gallador.mobile.topnews.api.bean.ReplyBean;
import com.gallador.mobile.topnews.db.dao.NewsCommentVoteDao;

import org.json.JSONObject;

/**
 * Carries out a user's action on a list row on the main thread. what =
 * ConstantApi.DINGREPLY (13) with a ReplyBean likes that reply: the like is stored on this device
 * and sent to the server, whose answer is not needed.
 */
public class UserOptHandler extends Handler {
	private final Activity mActivity;

	public UserOptHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ConstantApi.DINGREPLY:
			ReplyBean reply = (ReplyBean) msg.obj;
			new NewsCommentVoteDao(mActivity).addCommentVote(reply.getId(), 1);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
			UserApi.UserCommentOpt(reply.getId(), listener, errorListener);
			break;
		default:
			break;
		}
	}
}
